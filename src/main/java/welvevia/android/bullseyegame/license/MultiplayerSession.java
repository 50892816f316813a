/*
 * Runs one side of a two-player game over the link given to attach, exchanging byte messages whose
 * first byte selects the kind: 1 greeting, 2 status reply, 3 settings proposal, 4 code, 5 guess
 * with score, 6 stage change. Incoming data arrives through verifySignature, which dispatches
 * under the instance lock. Connection changes arrive through isValidCode, which sends the greeting
 * on first connect. Code and guess bodies are XORed with key bytes chosen by a random index in
 * byte 1. Each one received is acknowledged with a type 2 message, and that acknowledgement moves
 * the sender from sessionMode 1 to 2.
 */
package welvevia.android.bullseyegame.license;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;

import welvevia.android.bullseyegame.GameConstants;
import welvevia.android.bullseyegame.GameData;
import welvevia.android.bullseyegame.GameSettings;
import welvevia.android.bullseyegame.Registry;
import welvevia.android.bullseyegame.board.BoardView;
import welvevia.android.bullseyegame.geometry.MathUtils;
import welvevia.android.bullseyegame.geometry.Rect2;
import welvevia.android.bullseyegame.geometry.ResourceHelper;
import welvevia.android.bullseyegame.logic.GameBoard;
import welvevia.android.bullseyegame.remoteplay.bluetooth.BluetoothService;

import java.io.UnsupportedEncodingException;

public class MultiplayerSession implements CodeVerifier {
    /**
     * Shows the peer's guesses: handleMove submits decrypted guesses to it, and sendMove stores
     * the code on its logic.
     */
    private final BoardView board = new BoardView();
    /**
     * Set by attach. Every send and every licensed check dereferences it, so attach must run
     * before any traffic.
     */
    private LicenseService link = null;
    private final Rect2 outerBox = new Rect2();
    private final Rect2 innerBox = new Rect2();
    private boolean connected = false;
    private boolean handshakeDone = false;
    private boolean rematchRequested = false;
    /**
     * Set from type 6 messages and locally: 0 while a proposal dialog is pending, 1 after
     * accepting or receiving a code, and 4 ends the session. isInProgress tests for 2, 3 and 4.
     */
    private int stage = 0;
    /**
     * handleStatus uses this to treat a decline as a rematch request only when the last message
     * sent was a proposal (type 3).
     */
    private int lastSentType = 0;
    /**
     * 0 means idle and blocks sendMessage. startRound or an accepted proposal sets 1, which allows
     * sendMove. The peer's acknowledgement of the code sets 2, which allows sendConfirmedMove.
     */
    private int sessionMode = 0;
    /**
     * Becomes 1 when this side sends a proposal. It travels in byte 1 of the proposal and
     * handleChallenge compares it with the peer's value.
     */
    private int localOption = 0;
    /**
     * True while the accept dialog is open, so further proposals get no reply.
     */
    private boolean dialogShowing = false;
    /**
     * Holds the settings from the latest proposal; the dialog's accept handler starts the game
     * with them.
     */
    private GameSettings pendingSettings = null;

    /**
     * The last code or guess decrypted by receiveTokens; the cols array stays null when sound is
     * off.
     */
    private int[] remoteNums = null;
    private int[] remoteCols = null;

    /**
     * Kept by handleAccept until releaseSaved passes it to Registry.solver.
     */
    private int[] savedNums = null;
    private int[] savedCols = null;

    /**
     * Layout: byte 0 is the type, byte 1 the key index, bytes 2..4 an optional little-endian
     * score, then nums and then cols, each value truncated to a byte. Without a score the body
     * starts at byte 2. For example, 4 nums and 4 cols give 2+4+4 = 10 bytes, or 5+4+4 = 13 with a
     * score.
     */
    private void sendMessage(int type, int[] nums, int[] cols, int score) {
        if (sessionMode == 0) {
            return;
        }

        int dataLen = nums.length + 2;
        int headerLen = 2;

        if (score != -1) {
            dataLen += 3;
            headerLen = 5;
        }

        if (cols != null) {
            dataLen += cols.length;
        }

        byte[] payload = new byte[dataLen];
        payload[0] = (byte) type;

        if (score != -1) {
            payload[2] = (byte) (score & 0xFF);
            payload[3] = (byte) ((score >> 8) & 0xFF);
            payload[4] = (byte) ((score >> 16) & 0xFF);
        }

        for (int i = 0; i < nums.length; i++) {
            payload[headerLen + i] = (byte) nums[i];
        }

        if (cols != null) {
            int offset = headerLen + nums.length;
            for (int i = 0; i < cols.length; i++) {
                payload[offset + i] = (byte) cols[i];
            }
        }

        // Encryption starts at headerLen, so the score bytes stay in plain form; handleMove reads
        // them directly.
        encryptPayload(payload, headerLen);
        send(payload);
    }

    /**
     * Records the type before passing the bytes to link.validateData.
     */
    private void send(byte[] data) {
        lastSentType = data[0];
        link.validateData(data);
    }

    // ===== Inbound tokens: decrypt and acknowledge with a type 2 message =====
    private boolean receiveTokens(int type, int headerLen, byte[] raw, int rawLen) {
        if (!link.isLicensed()) {
            return false;
        }

        // The expected body length follows this side's own settings: level values, doubled when
        // sound adds a colour per value. For example, level 4 with sound gives 8. A peer using
        // other settings fails here.
        GameSettings cfg = Registry.settings;
        int expected = cfg.level;
        if (cfg.sound) {
            expected *= 2;
        }

        if (expected != rawLen - headerLen) {
            return false;
        }

        // Checks the key index before applyCipher indexes keyBytes with it.
        if (!isKeyIndexInRange(raw[1], expected)) {
            return false;
        }

        applyCipher(raw, expected, headerLen);

        // Decrypted bytes are read as signed values, nums first and then cols.
        int digits = Registry.settings.level;
        int[] nums = new int[digits];
        for (int i = 0; i < digits; i++) {
            nums[i] = raw[headerLen + i];
        }

        int[] cols = null;
        if (Registry.settings.sound) {
            cols = new int[digits];
            for (int i = 0; i < digits; i++) {
                cols[i] = raw[headerLen + digits + i];
            }
        }

        // The acknowledgement echoes the received type and the body length. For type 4, the peer's
        // handleStatus checks that length and then enters mode 2.
        send(new byte[]{2, (byte) type, (byte) expected});
        remoteNums = nums;
        remoteCols = cols;
        return true;
    }

    /**
     * Index i selects keyBytes from i*8 onward, and up to 8 bytes are needed from there. An index
     * from a byte above 127 is negative as a signed byte and fails the first test.
     */
    private boolean isKeyIndexInRange(byte index, int count) {
        int keySeed = index * 8;
        return keySeed >= 0 && keySeed + Math.min(count, 8) <= KeyData.keyBytes.length;
    }

    /**
     * XORs each byte with an 8-byte key window picked by data[1], repeating every 8 bytes. Because
     * XOR is its own inverse, the same step decrypts what encryptPayload produced.
     */
    private byte[] applyCipher(byte[] data, int count, int offset) {
        int keySeed = data[1] * 8;
        int keyIdx;

        for (int i = offset; i < offset + count; i++) {
            keyIdx = (i - offset) % 8;
            data[i] ^= KeyData.keyBytes[keySeed + keyIdx];
        }

        return data;
    }

    private byte[] encryptPayload(byte[] data, int offset) {
        // A random index of 0..127 keeps data[1] non-negative as a signed byte, which
        // isKeyIndexInRange requires on the receiving side.
        data[1] = (byte) MathUtils.randomIntInclusive(0, 127);
        int keySeed = data[1] * 8;
        int keyIdx;

        for (int i = offset; i < data.length; i++) {
            keyIdx = (i - offset) % 8;
            data[i] ^= KeyData.keyBytes[keySeed + keyIdx];
        }

        return data;
    }

    private String getText(int id) {
        return Registry.rules.getString(id);
    }

    // ===== Type 2: status =====
    private boolean handleStatus(byte[] data, int len) {
        // Any status message clears the rematch flag before the code below may set it again.
        rematchRequested = false;

        // Subtype 1 is the handshake reply, a UTF-8 token from byte 2 onward. Only an exact match
        // with the fixed token completes the handshake.
        if (data[1] == 1) {
            String token = null;
            try {
                token = new String(data, 2, len - 2, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
                return false;
            }

            if (token.equals("RIMABEPGLR")) {
                handshakeDone = true;
            }

            return handshakeDone;
        }

        // Subtype 3 answers our proposal. A 1 accepts and puts this side into mode 1; a decline
        // counts as a rematch request only if our last message was type 3.
        if (data[1] == 3) {
            localOption = 0;
            if (data[2] == 1) {
                sessionMode = 1;
            } else if (lastSentType == 3) {
                rematchRequested = true;
            }
        } else if (data[1] == 4) {
            GameSettings cfg = Registry.settings;
            int expected = cfg.level;
            if (cfg.sound) {
                expected *= 2;
            }

            // Enters mode 2 only if the peer's acknowledged length matches the length this side
            // expects.
            if (data[2] != expected) {
                return false;
            }

            sessionMode = 2;
        }

        // Other subtypes, including 5, are accepted without effect.
        return true;
    }

    /**
     * Sends status subtype 3 with 1 for accept or 0 for decline.
     */
    private boolean sendChallengeReply(boolean accept) {
        if (!link.isLicensed()) {
            return false;
        }

        send(new byte[]{2, 3, (byte) (accept ? 1 : 0)});
        return true;
    }

    // ===== Type 6: stage =====
    private boolean handleState(byte[] data, int len) {
        // A type 6 message is exactly two bytes: the type and the stage.
        if (len != 2) {
            return false;
        }

        stage = data[1];

        // Stage 4 ends the session through the controller and requests menu state 5, the same
        // state requested on connect.
        if (stage == 4) {
            Registry.controller.endSession();
            Registry.menu.requestState(5);
        }

        return true;
    }

    // ===== Type 3: game settings request =====
    private boolean handleChallenge(byte[] data, int len) {
        // While a dialog is open, further proposals count as handled but get no reply.
        if (dialogShowing) {
            return true;
        }

        // sendSettings puts 1 in byte 1, so with localOption 0 an incoming proposal opens the
        // dialog. If this side has also proposed (localOption 1), it declines at once.
        if (localOption != data[1] && localOption != 1) {
            GameSettings incoming = new GameSettings();
            // The settings start at byte 2, after the type and option bytes.
            incoming.readFrom(data, 2);
            pendingSettings = incoming;

            AlertDialog.Builder dialog = new AlertDialog.Builder(Registry.activity);
            dialogShowing = true;
            // Accept proceeds only if stage is still 0 when pressed. A type 6 message or a
            // received code arriving meanwhile changes stage, and the press then declines with a
            // toast.
            stage = 0;
            dialog.setTitle(getText(127));

            String soundLabel = getText(incoming.sound ? 129 : 130);
            dialog.setMessage(getText(128) + " " + incoming.level + "/" + incoming.hardness + " (" + soundLabel + ")?");

            dialog.setPositiveButton(getText(131), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dlg, int which) {
                    if (stage == 0) {
                        sendChallengeReply(true);
                        boolean keepProgress;
                        // keepProgress is false only when the controller is already in mode 3, the
                        // mode passed to startRemoteGame below.
                        if (Registry.controller.getMode() != 3) {
                            keepProgress = true;
                        } else {
                            keepProgress = false;
                        }
                        Registry.controller.saveGame(keepProgress);
                        Registry.controller.startRemoteGame(3, pendingSettings);
                        // Clears our own proposal flag and marks the accepted game as stage 1.
                        localOption = 0;
                        stage = 1;
                    } else {
                        ResourceHelper.showToast(getText(115), 2500);
                        sendChallengeReply(false);
                    }

                    dialogShowing = false;
                    dlg.dismiss();
                }
            });

            dialog.setNegativeButton(getText(132), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dlg, int which) {
                    sendChallengeReply(false);
                    dialogShowing = false;
                    dlg.dismiss();
                }
            });

            dialog.create().show();
            return true;
        } else {
            sendChallengeReply(false);
            return false;
        }
    }

    // ===== Type 1: greeting =====
    private boolean handleGreeting(byte[] data, int len) {
        if (!link.isLicensed()) return false;

        String token = null;

        try {
            // The token is the UTF-8 text after the type byte.
            token = new String(data, 1, len - 1, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

        // Only the exact greeting token is answered. The 12-byte reply is type 2, subtype 1, then
        // the 10-byte token that handleStatus checks.
        if (!token.equals("HIMBEPGAYR")) {
            return false;
        }

        byte[] response = new byte[12];
        response[0] = 2;
        response[1] = 1;
        System.arraycopy("RIMABEPGLR".getBytes(), 0, response, 2, 10);
        send(response);
        // This side marks the handshake done when it sends the reply; the greeting side marks it
        // when the reply arrives.
        handshakeDone = true;
        return true;
    }

    // ===== Type 5: guess result =====
    private boolean handleMove(byte[] data, int len) {
        // Type 5 bodies start at byte 5, after the plain score.
        if (receiveTokens(5, 5, data, len)) {
            // score is stored little-endian in bytes 2..4; byte 1 holds the key index
            int points = (data[2] & 0xFF) + ((data[3] & 0xFF) << 8) + ((data[4] & 0xFF) << 16);
            // Any guess that decrypts correctly locks the turn, whether or not the board then
            // accepts it.
            setTurnLocked(true);

            if (board.submitGuess(remoteNums, remoteCols, -1)) {
                // The score sent by the peer replaces the board's score.
                board.getLogic().setScore(points);

                // On a solved board, text 111 is placed in a band spanning 10–90% of the width and
                // 40–55% of the height. On a 1000x2000 screen that runs from (100,800) to
                // (900,1100). innerBox starts as a copy of it and is passed to inflate(15, 15).
                if (board.getLogic().isSolved()) {
                    double left = 0.1 * Registry.screen.width;
                    double top = 0.4 * Registry.screen.height;
                    outerBox.setTopLeft((int) left, (int) top);
                    left = 0.9 * Registry.screen.width;
                    top = 0.55 * Registry.screen.height;
                    outerBox.setBottomRight((int) left, (int) top);
                    innerBox.copyFrom(outerBox);
                    innerBox.inflate(15, 15);
                    Registry.textManager.placeBetween(getText(111), 5000, Color.YELLOW, outerBox, innerBox);
                } else if (Registry.settings.tutorial) {
                    int offset = Registry.painter.getBoard().bottom + 40;
                    Registry.textManager.placeText(114, 5000, Color.WHITE, 30.0f, offset, offset);
                }

                return true;
            }
        }

        // Reached when decryption fails or the board rejects the guess.
        return false;
    }

    // ===== Type 4: first guess =====
    private boolean handleAccept(byte[] data, int len) {
        // Type 4 bodies start at byte 2 and carry no score.
        if (receiveTokens(4, 2, data, len)) {
            // Resets the solver for the new round and keeps the received code until releaseSaved
            // passes it on.
            Registry.solver.reset(Registry.settings.mode);
            savedNums = remoteNums;
            savedCols = remoteCols;
            stage = 1;
            int startY = Registry.painter.getBoard().bottom + 70;
            Registry.textManager.placeText(113, 5000, Color.WHITE, 0.06f, startY, startY + 30);
            return true;
        }

        return false;
    }

    /**
     * Builds a proposal by looking up each menu index in the matching GameConstants table. Byte 0
     * is type 3 and byte 1 is localOption, which setLocalOption has just set to 1.
     */
    private boolean sendSettings() {
        GameSettings s = new GameSettings();
        GameData.TextInfo info = Registry.gameData.info;

        s.speed = GameConstants.roundCounts[info.ratioIndex];
        s.tutorial = info.toggleIndex == 1;
        s.level = GameConstants.codeLengths[info.smallSizeIndex];
        s.hardness = GameConstants.symbolCounts[info.largeSizeIndex];
        s.sound = info.soundOption == 1;
        s.mode = GameConstants.guessLimits[info.pointsIndex];
        s.highScore = info.timeLimitEnabled ? GameConstants.timeLimits[info.timeLimitIndex] : 0;
        s.vibrate = info.timerOptionEnabled;

        byte[] payload = s.toBytes(2);
        payload[0] = 3;
        payload[1] = (byte) localOption;
        send(payload);
        return true;
    }

    /**
     * Sends 11 bytes: type 1, then the 10-byte greeting token that handleGreeting expects.
     */
    private boolean sendHello() {
        if (!link.isLicensed()) return false;
        byte[] payload = new byte[11];
        payload[0] = 1;
        System.arraycopy("HIMBEPGAYR".getBytes(), 0, payload, 1, 10);
        send(payload);
        return true;
    }

    public BoardView getBoard() {
        return board;
    }

    /**
     * The bye (stage 4) goes out only after a handshake and makes the peer's handleState end its
     * session. sessionMode returns to 0 in every case.
     */
    public void reset(boolean sendBye) {
        if (sendBye && handshakeDone) {
            send(new byte[]{6, 4});
        }

        sessionMode = 0;
    }

    /**
     * Only in mode 1: resets the board logic, stores the code as its secret, then sends it as type
     * 4 without a score (-1).
     */
    public void sendMove(int[] nums, int[] cols) {
        if (sessionMode == 1) {
            GameBoard b = board.getLogic();
            b.reset(Registry.settings.mode);
            b.setSecrets(nums, cols);
            sendMessage(4, nums, cols, -1);
        }
    }

    /**
     * Only in mode 2: sends the guess as type 5, with its score in the plain header.
     */
    public void sendConfirmedMove(int[] nums, int[] cols, int pts) {
        if (sessionMode == 2) {
            sendMessage(5, nums, cols, pts);
        }
    }

    @Override
    public boolean isValidCode(int state) {
        // A lost connection clears both flags before reset(true). Because handshakeDone is then
        // false, no bye message is sent.
        if (state != BluetoothService.STATE_CONNECTED) {
            if (state == BluetoothService.STATE_LOST) {
                connected = false;
                handshakeDone = false;
                reset(true);
            }
        } else {
            // On connect, copies the link's token and device name into the menu data. The cast
            // requires the link to be a BluetoothService.
            GameData.TextInfo peer = Registry.gameData.info;
            peer.token = link.getToken();
            peer.customLabel = ((BluetoothService) link).getDeviceName();
            Registry.menu.requestState(5);
            // Greets only on the first connect report, before any handshake.
            if (!connected && !handshakeDone) {
                sendHello();
            }

            connected = true;
        }

        // Returns true for every state.
        return true;
    }


    /**
     * Must run before any traffic because link is used without a null check. It also sets the
     * board's row and gradient colours.
     */
    public boolean attach(LicenseService source) {
        link = source;
        board.setRowColors(Color.rgb(70, 20, 170), Color.rgb(120, 30, 70));
        board.setGradientColors(Color.rgb(50, 20, 80), Color.rgb(120, 40, 240));
        return true;
    }

    @Override
    public boolean verifySignature(byte[] data, int len) {
        // Synchronized so incoming handlers run one at a time. An unknown type leaves ok false.
        synchronized (this) {
            boolean ok = false;

            switch (data[0]) {
                case 1:
                    ok = handleGreeting(data, len);
                    break;
                case 2:
                    ok = handleStatus(data, len);
                    break;
                case 3:
                    ok = handleChallenge(data, len);
                    break;
                case 4:
                    ok = handleAccept(data, len);
                    break;
                case 5:
                    ok = handleMove(data, len);
                    break;
                case 6:
                    ok = handleState(data, len);
                    break;
            }

            return ok;
        }
    }

    public int getStage() {
        return stage;
    }

    /**
     * Sends type 6 with the stage byte, but only after the handshake.
     */
    public void sendState(int st) {
        if (!handshakeDone) {
            return;
        }

        send(new byte[]{6, (byte) st});
    }

    /**
     * turnLocked is declared further down; handleMove sets it when a guess arrives.
     */
    public void setTurnLocked(boolean val) {
        turnLocked = val;
    }

    public int getLocalOption() {
        return localOption;
    }

    /**
     * Ignored unless canStart holds. Selecting sends the proposal; deselecting only clears the
     * flag locally.
     */
    public void setLocalOption(boolean select) {
        if (canStart()) {
            if (select) {
                localOption = 1;
                sendSettings();
            } else {
                localOption = 0;
            }
        }
    }

    /**
     * Clears the board and puts this side in mode 1, so sendMove is allowed.
     */
    public void startRound() {
        board.initialize();
        stage = 0;
        sessionMode = 1;
    }

    /**
     * Returns the flag set by a declined proposal and clears it, so each request is reported once.
     */
    public boolean takeRematchRequest() {
        boolean had = rematchRequested;
        if (had) {
            rematchRequested = false;
        }

        return had;
    }

    /**
     * True only when the session is idle, connected and past the handshake.
     */
    public boolean canStart() {
        return sessionMode == 0 && connected && handshakeDone;
    }

    public boolean isBusy() {
        return sessionMode != 0;
    }

    public boolean isInProgress() {
        // The stage is autoboxed and compared by identity; for these small values Integer's
        // well-known cache yields the same objects.
        return MathUtils.isAnyOf3(stage, 2, 4, 3);
    }

    public boolean isTurnLocked() {
        return turnLocked;
    }

    private boolean turnLocked = false;

    /**
     * Passes the code kept by handleAccept to the solver once and then drops it; it does nothing
     * if no code is kept.
     */
    public void releaseSaved() {
        if (savedNums != null) {
            Registry.solver.setSecrets(savedNums, savedCols);
            savedNums = null;
            savedCols = null;
        }
    }
}
