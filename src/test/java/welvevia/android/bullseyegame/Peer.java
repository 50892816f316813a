/*
 * Acts as the second device of Bluetooth play by driving Robolectric's Bluetooth shadows. The
 * steps run in order: turnOn, pair, then connect, or socket() takes the game's own outgoing
 * socket. After that, send writes length-prefixed frames into the game's input, and poll collects
 * the game's frames from its output. Received messages wait in inbox until expect takes one or
 * takeSent drains them all, and both record them in words. Codes and guesses pass through the
 * game's cipher by reflection, and open stores the game's last code in code and colours.
 */
package welvevia.android.bullseyegame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.shadows.ShadowActivity;

import welvevia.android.bullseyegame.license.MultiplayerSession;
import welvevia.android.bullseyegame.remoteplay.bluetooth.BluetoothService;

/**
 * Plays the other device of a two-player game on Robolectric's Bluetooth shadows: it switches the
 * radio on, is paired, connects to the listening game (or is connected to by it), writes framed
 * protocol messages into the connected socket and reads back whole messages the game wrote.
 * Codes and guesses are enciphered and read with the game's own cipher (MultiplayerSession).
 */
public class Peer {
    public static final String ADDRESS = "00:11:22:33:44:55";
    /** The key row the peer enciphers with. */
    private static final int KEY = 77;

    private final GameDriver game;
    private BluetoothSocket socket;
    /**
     * Holds bytes read from the game that do not yet make a whole frame; poll keeps them for its
     * next read.
     */
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private final List<byte[]> inbox = new ArrayList<>();
    /** What the game sent and a test took, described, for takeSent. */
    private final List<String> taken = new ArrayList<>();
    /** The game's code and colours, as read from its last code message. */
    public int[] code;
    public int[] colours;

    public Peer(GameDriver game) {
        this.game = game;
    }

    public BluetoothAdapter adapter() {
        Context c = game.controller.get();
        return ((BluetoothManager) c.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public BluetoothDevice device() {
        return adapter().getRemoteDevice(ADDRESS);
    }

    /** The system's "turn Bluetooth on?" request is answered yes: the radio goes on. */
    public void turnOn() {
        ShadowActivity a = shadowOf(game.controller.get());
        ShadowActivity.IntentForResult r;
        // Earlier started activities are skipped until the enable request turns up. If none is
        // found, r ends as null: the radio is still switched on, but no result is delivered.
        do {
            r = a.getNextStartedActivityForResult();
        } while (r != null && !BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(r.intent.getAction()));
        shadowOf(adapter()).setEnabled(true);
        if (r != null) {
            a.receiveResult(r.intent, Activity.RESULT_OK, null);
        }
        // The wait lets the game react to the result before the next step.
        game.waitMs(300);
    }

    /** This device is paired with the game's under the given name. */
    public void pair(String name) {
        shadowOf(device()).setName(name);
        // The bonded set is replaced by this one device, so it is the only paired device the game
        // sees.
        shadowOf(adapter()).setBondedDevices(Collections.singleton(device()));
    }

    /** This device connects to the game, which listens once Bluetooth is on. */
    public void connect() throws ReflectiveOperationException {
        // The listening server socket is a private field, read by reflection from
        // Registry.preferences, which must therefore be a BluetoothService.
        Field f = BluetoothService.class.getDeclaredField("serverSocket");
        f.setAccessible(true);
        BluetoothServerSocket server = (BluetoothServerSocket) f.get(Registry.preferences);
        socket = shadowOf(server).deviceConnected(device());
        game.waitMs(300);
    }

    /** The hello exchange: answers the game's hello and says its own. */
    public void handshake() throws IOException {
        // Waits for the game's hello, a message starting with byte 1, then answers it and sends
        // its own greeting, and last takes the game's reply starting with 2, 1. Either expect
        // returns null after three seconds rather than failing.
        expect(1);
        send(text(2, 1, "RIMABEPGLR"));
        send(text(1, -1, "HIMBEPGAYR"));
        expect(2, 1);
    }

    /** Writes one message as a frame and lets the game take it. */
    public void send(byte[] message) throws IOException {
        OutputStream in = shadowOf(socket()).getInputStreamFeeder();
        // The frame header is the length in two bytes, high byte first, so a 3-byte message goes
        // out as 0, 3 and then its bytes.
        in.write(new byte[] { (byte) (message.length >> 8), (byte) message.length });
        in.write(message);
        in.flush();
        game.waitMs(250);
    }

    public void send(int... bytes) throws IOException {
        byte[] m = new byte[bytes.length];
        for (int i = 0; i < m.length; ++i) {
            m[i] = (byte) bytes[i];
        }
        send(m);
    }

    /** Sends this device's code (message 4), enciphered. */
    public void sendCode(int[] nums, int[] cols) throws IOException {
        send(sealed(4, 2, -1, nums, cols));
    }

    /** Sends a guess of this device with its score (message 5), enciphered. */
    public void sendGuess(int score, int[] nums, int[] cols) throws IOException {
        send(sealed(5, 5, score, nums, cols));
    }

    /** A message of the given type and header length with the symbols enciphered behind it. */
    public static byte[] sealed(int type, int header, int score, int[] nums, int[] cols) {
        int n = nums.length + (cols == null ? 0 : cols.length);
        byte[] m = new byte[header + n];
        m[0] = (byte) type;
        m[1] = KEY;
        // Code messages pass -1 with a two-byte header, so score bytes are written only for
        // guesses. A score goes in low byte first: 300 becomes 44, 1, 0.
        if (score >= 0) {
            m[2] = (byte) score;
            m[3] = (byte) (score >> 8);
            m[4] = (byte) (score >> 16);
        }
        for (int i = 0; i < n; ++i) {
            m[header + i] = (byte) (i < nums.length ? nums[i] : cols[i - nums.length]);
        }
        return cipher(m, n, header);
    }

    /** The connection breaks: the game reads the end of its stream. */
    public void drop() throws IOException {
        shadowOf(socket()).getInputStreamFeeder().close();
        game.waitMs(500);
    }

    /**
     * Waits up to three seconds for a message from the game that starts with the given bytes,
     * and takes it; null if none came. Messages before it stay for later.
     */
    public byte[] expect(int... start) {
        long end = System.currentTimeMillis() + 3000;
        do {
            poll();
            for (byte[] m : inbox) {
                boolean match = m.length >= start.length;
                for (int i = 0; match && i < start.length; ++i) {
                    match = m[i] == (byte) start[i];
                }
                if (match) {
                    inbox.remove(m);
                    taken.add(describe(m));
                    return m;
                }
            }
            game.waitMs(100);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Reads the game's code message: its code, and its colours in the two-code style. */
    public void expectCode() {
        // A code message has a two-byte header, type and key; open stores the symbols in code and
        // colours rather than returning them here.
        open(expect(4), 2);
    }

    /** Reads the game's guess message: its score, then its symbols. */
    public int[] expectGuess() {
        byte[] m = expect(5);
        int[] symbols = open(m, 5);
        // out[0] holds the score and the symbols follow, so score 120 with symbols 3, 1 gives
        // [120, 3, 1].
        int[] out = new int[symbols.length + 1];
        out[0] = score(m);
        System.arraycopy(symbols, 0, out, 1, symbols.length);
        return out;
    }

    /** Every message the game sent since the last call, one line each; code messages are read. */
    public List<String> takeSent() {
        poll();
        // Messages already taken come first, then untaken ones in the order they arrived. Clearing
        // both lists means an untaken message is no longer there for a later expect.
        List<String> out = new ArrayList<>(taken);
        for (byte[] m : inbox) {
            out.add(describe(m));
        }
        taken.clear();
        inbox.clear();
        return out;
    }

    /** One message in words: its bytes, with codes and guesses deciphered and hello words as text. */
    private String describe(byte[] m) {
        String line = Arrays.toString(m);
        if (m[0] == 4 || m[0] == 5) {
            // A clone is deciphered so the stored message keeps its received bytes; reading a code
            // message here also updates code and colours.
            int[] s = open(m.clone(), m[0] == 4 ? 2 : 5);
            line = (m[0] == 4 ? "code " : "guess ") + Arrays.toString(s) + (m[0] == 5 ? " score " + score(m) : "");
        } else if (m[0] == 1 || (m[0] == 2 && m[1] == 1)) {
            // For hello messages, m[0] is also the header length: one byte for type 1 and two for
            // 2, 1, matching text(). The rest is read as ASCII.
            line = Arrays.toString(Arrays.copyOf(m, m[0])) + " " + new String(m, m[0], m.length - m[0],
                    StandardCharsets.US_ASCII);
        }
        return "game sent: " + line;
    }

    private BluetoothSocket socket() throws IOException {
        if (socket == null) {
            // The socket the game connected with: the shadow device hands out one socket.
            socket = device().createRfcommSocketToServiceRecord(BluetoothService.SERVICE_UUID);
        }
        return socket;
    }

    /** Deciphers the symbols behind the header; a code message's become the game's code. */
    private int[] open(byte[] m, int header) {
        int n = m.length - header;
        cipher(m, n, header);
        int[] s = new int[n];
        for (int i = 0; i < n; ++i) {
            s[i] = m[header + i];
        }
        if (m[0] == 4) {
            // With Registry.settings.sound on, the symbols are split in half, so eight symbols
            // give a four-symbol code and four colours; otherwise every symbol is code and colours
            // is null.
            int k = Registry.settings.sound ? n / 2 : n;
            code = Arrays.copyOf(s, k);
            colours = k < n ? Arrays.copyOfRange(s, k, n) : null;
        }
        return s;
    }

    /** Reads all whole frames the game has written so far. */
    private void poll() {
        // Before any socket exists, and while isLicensed() is false, there is nothing to read, so
        // poll returns without touching the sink.
        if (socket == null && !Registry.preferences.isLicensed()) {
            return;
        }
        try {
            InputStream out = shadowOf(socket()).getOutputStreamSink();
            // Drains everything available now into pending; a read error returns and leaves
            // pending and inbox as they were.
            while (out.available() > 0) {
                byte[] b = new byte[out.available()];
                pending.write(b, 0, out.read(b));
            }
        } catch (IOException e) {
            return;
        }
        byte[] all = pending.toByteArray();
        int at = 0;
        // A frame is taken only when its two length bytes and its whole body are present. With 0,
        // 3, a, b, c, 0, 5, x pending, the first frame is taken and 0, 5, x stays behind.
        while (all.length - at >= 2 && all.length - at - 2 >= (((all[at] & 0xFF) << 8) | (all[at + 1] & 0xFF))) {
            int len = ((all[at] & 0xFF) << 8) | (all[at + 1] & 0xFF);
            inbox.add(Arrays.copyOfRange(all, at + 2, at + 2 + len));
            at += 2 + len;
        }
        // Only the unparsed tail is kept, so the next poll starts at a frame header.
        pending.reset();
        pending.write(all, at, all.length - at);
    }

    private static int score(byte[] m) {
        // The score is three unsigned bytes, low byte first, so 44, 1, 0 reads as 300.
        return (m[2] & 0xFF) + ((m[3] & 0xFF) << 8) + ((m[4] & 0xFF) << 16);
    }

    private static byte[] text(int b0, int b1, String s) {
        byte[] t = s.getBytes(StandardCharsets.US_ASCII);
        int head = b1 < 0 ? 1 : 2;
        byte[] m = new byte[head + t.length];
        m[0] = (byte) b0;
        if (b1 >= 0) {
            m[1] = (byte) b1;
        }
        System.arraycopy(t, 0, m, head, t.length);
        return m;
    }

    /** The game's own cipher: the key row in byte 1, count symbols from offset. */
    private static byte[] cipher(byte[] m, int count, int offset) {
        try {
            // applyCipher is private to MultiplayerSession and is invoked on Registry.storage; a
            // missing or failing method ends the test with an AssertionError.
            Method apply = MultiplayerSession.class.getDeclaredMethod("applyCipher", byte[].class, int.class,
                    int.class);
            apply.setAccessible(true);
            return (byte[]) apply.invoke(Registry.storage, m, count, offset);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
