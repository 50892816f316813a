package welvevia.android.bullseyegame.remoteplay.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import welvevia.android.bullseyegame.ActivityResultListener;
import welvevia.android.bullseyegame.license.CodeVerifier;
import welvevia.android.bullseyegame.license.LicenseService;

/**
 * The Bluetooth link of the two-player game: one RFCOMM connection to the other device.
 * <p>
 * Either side can connect: each device listens on {@link #SERVICE_UUID} (server side) and can
 * connect to a chosen device (client side). The first connection made wins; the other attempts
 * are dropped. Each message travels as a frame: a 2-byte big-endian length, then the message
 * bytes. The reading thread reassembles whole messages and hands them, and every connection
 * change, to the {@link CodeVerifier} on the main thread.
 */
public class BluetoothService implements LicenseService, ActivityResultListener {
    /** The game's RFCOMM service UUID; both devices use the same one. */
    public static final UUID SERVICE_UUID = UUID.fromString("9bca1f80-dd73-4d49-9bce-f3fe4cc4f958");
    /** The service name registered for the listening socket. */
    public static final String SERVICE_NAME = "BullseyeGame";
    /** Request code of the "switch Bluetooth on" activity. */
    public static final int REQUEST_ENABLE = 7301;
    /** Request code of the "make this device discoverable" activity. */
    public static final int REQUEST_DISCOVERABLE = 7302;
    /** Request code of the runtime permission request (Android 12 and later). */
    public static final int REQUEST_PERMISSIONS = 7303;
    /** State given to CodeVerifier.isValidCode when a connection is established. */
    public static final int STATE_CONNECTED = 1;
    /** State given to CodeVerifier.isValidCode when a connection is lost, closed or fails. */
    public static final int STATE_LOST = 2;
    /** How long, in seconds, connect() asks this device to stay discoverable. */
    private static final int DISCOVERABLE_SECONDS = 300;
    /** The largest message the 2-byte length prefix can carry. */
    private static final int MAX_MESSAGE = 0xFFFF;

    /** The activity that starts the system dialogs; null before checkLicense and after release. */
    private volatile Activity activity;
    /** Receives the messages and the connection changes. */
    private volatile CodeVerifier listener;
    /** The device's Bluetooth adapter; null when it has none. */
    private volatile BluetoothAdapter adapter;
    /** Runs the listener calls and dialogs on the main thread. */
    private volatile Handler mainHandler;
    /** The listening socket of the accept thread; null when not listening. */
    private BluetoothServerSocket serverSocket;
    /** Waits for the peer to connect to us (server side). */
    private AcceptThread acceptThread;
    /** Connects to a chosen device (client side). */
    private ConnectThread connectThread;
    /** Reads the open connection; null when there is none. */
    private ConnectedThread connectedThread;
    /** Address of the connected or being-connected device; "" when none. */
    private String deviceAddress = "";
    /** Name of the connected device; "" when none. */
    private String deviceName = "";

    /** Creates an idle link; checkLicense starts it. */
    public BluetoothService() {
    }

    /**
     * Starts the link: keeps the activity and the listener, finds the adapter and, when Bluetooth
     * is on, listens for the peer. Returns false when the device has no Bluetooth adapter.
     */
    @Override
    public boolean checkLicense(Activity a, CodeVerifier v) {
        BluetoothAdapter found = findAdapter(a);
        synchronized (this) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            listener = v;
            adapter = found;
            activity = a;
        }
        if (found == null) {
            return false;
        }
        startListening();
        return true;
    }

    /** Returns true when the device has a Bluetooth adapter and it is switched on. */
    @Override
    public boolean isChecking() {
        BluetoothAdapter ad = adapter;
        try {
            return ad != null && ad.isEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * With true, asks the user to switch Bluetooth on (the result comes back through
     * onActivityResult), or listens at once when it is on already. With false, closes the link.
     */
    @Override
    public void setAllowed(boolean allowed) {
        if (!allowed) {
            stopAll();
        } else if (isChecking()) {
            startListening();
        } else {
            startForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE);
        }
    }

    /** Makes this device discoverable and listens for the peer to connect (server side). */
    public void connect() {
        startListening();
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, DISCOVERABLE_SECONDS);
        startForResult(intent, REQUEST_DISCOVERABLE);
    }

    /**
     * Connects to the device with the given MAC address (client side). With null, lets the user
     * choose one of the paired devices first.
     */
    @Override
    public void storeToken(String address) {
        if (address == null) {
            chooseDevice();
        } else {
            connectTo(address);
        }
    }

    /** Returns true when a socket to the peer is connected. */
    @Override
    public synchronized boolean isLicensed() {
        return connectedThread != null && connectedThread.socket.isConnected();
    }

    /** Sends one message to the peer as a frame. Returns true if it was written. */
    @Override
    public boolean validateData(byte[] message) {
        if (message == null || message.length == 0 || message.length > MAX_MESSAGE) {
            return false;
        }
        ConnectedThread link;
        synchronized (this) {
            link = connectedThread;
        }
        return link != null && link.write(message);
    }

    /** Returns the address of the connected or being-connected device; "" when none. */
    @Override
    public synchronized String getToken() {
        return deviceAddress;
    }

    /** Returns the name of the connected device (its address when it has no name); "" when none. */
    public synchronized String getDeviceName() {
        return deviceName;
    }

    /** Stops all threads and closes the sockets; checkLicense starts the link again. */
    @Override
    public synchronized void release() {
        stopAll();
        activity = null;
    }

    /**
     * Takes the results of the enable and discoverable requests and listens when they succeeded.
     * Returns true when the request code was one of this link's.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE) {
            if (resultCode == Activity.RESULT_OK) {
                startListening();
            }
            return true;
        }
        if (requestCode == REQUEST_DISCOVERABLE) {
            // A granted request gives the discoverable duration as its result code.
            if (resultCode != Activity.RESULT_CANCELED) {
                startListening();
            }
            return true;
        }
        return false;
    }

    /** Returns the device's Bluetooth adapter, or null when it has none. */
    private static BluetoothAdapter findAdapter(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= 18) {
                BluetoothManager manager =
                        (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                return manager != null ? manager.getAdapter() : null;
            }
            return BluetoothAdapter.getDefaultAdapter();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** Starts the accept thread, unless already listening or connected, or Bluetooth is off. */
    private synchronized void startListening() {
        if (activity == null || connectedThread != null || !isChecking()
                || (acceptThread != null && acceptThread.isAlive())) {
            return;
        }
        try {
            serverSocket = adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, SERVICE_UUID);
        } catch (IOException | SecurityException e) {
            serverSocket = null;
            acceptThread = null;
            return;
        }
        acceptThread = new AcceptThread(serverSocket);
        acceptThread.start();
    }

    /** Stops the accept thread and closes the listening socket. */
    private synchronized void stopListening() {
        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }
        serverSocket = null;
    }

    /** Closes the open connection, if any, and tells the listener it is lost. */
    private synchronized void dropConnection() {
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
            postState(STATE_LOST);
        }
    }

    /** Stops listening, connecting and the open connection. */
    private synchronized void stopAll() {
        stopListening();
        dropLinks();
    }

    /** Stops connecting and the open connection, and forgets the peer. */
    private synchronized void dropLinks() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        dropConnection();
        deviceAddress = "";
        deviceName = "";
    }

    /** Drops any other link and starts a connect thread to the given address. */
    private void connectTo(String address) {
        boolean denied = false;
        synchronized (this) {
            String wanted = address.toUpperCase(Locale.ROOT);
            if (wanted.equals(deviceAddress) && (connectThread != null || connectedThread != null)) {
                return;
            }
            dropLinks();

            BluetoothDevice device = null;
            BluetoothSocket socket = null;
            if (activity != null && isChecking() && BluetoothAdapter.checkBluetoothAddress(wanted)) {
                try {
                    device = adapter.getRemoteDevice(wanted);
                    socket = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
                } catch (IOException | IllegalArgumentException e) {
                    socket = null;
                } catch (SecurityException e) {
                    socket = null;
                    denied = true;
                }
            }
            if (socket == null) {
                postState(STATE_LOST);
            } else {
                deviceAddress = device.getAddress();
                connectThread = new ConnectThread(device, socket);
                connectThread.start();
            }
            startListening();
        }
        if (denied) {
            askPermissions();
        }
    }

    /**
     * Shows the paired devices in a list dialog and connects to the chosen one. Opens the system
     * Bluetooth settings when nothing is paired yet.
     */
    private void chooseDevice() {
        final Activity a = activity;
        BluetoothAdapter ad = adapter;
        if (a == null || !isChecking()) {
            return;
        }
        Set<BluetoothDevice> bonded;
        try {
            bonded = ad.getBondedDevices();
        } catch (SecurityException e) {
            askPermissions();
            return;
        }
        final List<String> addresses = new ArrayList<>();
        final List<String> labels = new ArrayList<>();
        if (bonded != null) {
            for (BluetoothDevice device : bonded) {
                addresses.add(device.getAddress());
                labels.add(nameOf(device));
            }
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (a.isFinishing()) {
                    return;
                }
                if (addresses.isEmpty()) {
                    try {
                        a.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                    } catch (ActivityNotFoundException | SecurityException e) {
                        // Nothing to offer.
                    }
                    return;
                }
                new AlertDialog.Builder(a)
                        .setItems(labels.toArray(new String[0]),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        connectTo(addresses.get(which));
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });
    }

    /** Returns the device's name, or its address when the name is unknown or not allowed. */
    private static String nameOf(BluetoothDevice device) {
        String name = null;
        try {
            name = device.getName();
        } catch (SecurityException e) {
            // Treated as an unknown name.
        }
        return name != null && name.length() > 0 ? name : device.getAddress();
    }

    /**
     * Takes a socket that has just connected, unless another connection won or its thread was
     * cancelled; then stops listening and connecting and starts reading it.
     */
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device, Thread from) {
        boolean current = from == acceptThread || from == connectThread;
        if (!current || activity == null || connectedThread != null) {
            closeQuietly(socket);
            return;
        }
        if (from == connectThread) {
            connectThread = null;
        } else if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        stopListening();

        ConnectedThread link;
        try {
            link = new ConnectedThread(socket);
        } catch (IOException e) {
            closeQuietly(socket);
            deviceAddress = "";
            deviceName = "";
            postState(STATE_LOST);
            startListening();
            return;
        }
        deviceAddress = device != null ? device.getAddress() : "";
        deviceName = device != null ? nameOf(device) : "";
        connectedThread = link;
        postState(STATE_CONNECTED);
        link.start();
    }

    /** Ends a failed client connection, unless it was cancelled meanwhile. */
    private synchronized void connectFailed(ConnectThread from) {
        if (from != connectThread) {
            return;
        }
        connectThread = null;
        deviceAddress = "";
        deviceName = "";
        postState(STATE_LOST);
        startListening();
    }

    /** Ends a connection that broke or that the peer closed, and listens again. */
    private synchronized void connectionLost(ConnectedThread from) {
        if (from != connectedThread) {
            return;
        }
        connectedThread = null;
        closeQuietly(from.socket);
        from.interrupt();
        deviceAddress = "";
        deviceName = "";
        postState(STATE_LOST);
        startListening();
    }

    /** Hands one received message to the listener on the main thread. */
    private void deliver(final ConnectedThread from, final byte[] message) {
        final CodeVerifier target = listener;
        Handler handler = mainHandler;
        if (target != null && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!from.cancelled) {
                        target.verifySignature(message, message.length);
                    }
                }
            });
        }
    }

    /** Tells the listener about a connection change on the main thread. */
    private void postState(final int state) {
        final CodeVerifier target = listener;
        Handler handler = mainHandler;
        if (target != null && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    target.isValidCode(state);
                }
            });
        }
    }

    /** Runs the task now on the main thread, or posts it there from another thread. */
    private void runOnUi(Runnable task) {
        Handler handler = mainHandler;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else if (handler != null) {
            handler.post(task);
        }
    }

    /** Starts a system activity whose result comes back through onActivityResult. */
    private void startForResult(final Intent intent, final int requestCode) {
        final Activity a = activity;
        if (a == null || adapter == null) {
            return;
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                try {
                    a.startActivityForResult(intent, requestCode);
                } catch (SecurityException e) {
                    askPermissions();
                } catch (ActivityNotFoundException e) {
                    // No system dialog for this request.
                }
            }
        });
    }

    /**
     * Asks for the Bluetooth runtime permissions after Android refused an action (Android 12 and
     * later). The user repeats the action once they are granted.
     */
    private void askPermissions() {
        final Activity a = activity;
        if (a == null || Build.VERSION.SDK_INT < 31) {
            return;
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                a.requestPermissions(new String[] {
                        Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.BLUETOOTH_ADVERTISE }, REQUEST_PERMISSIONS);
            }
        });
    }

    /** Closes a socket, ignoring errors. */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // Already closed or broken.
        }
    }

    /** Waits for the peer to connect to the listening socket. */
    private class AcceptThread extends Thread {
        /** The listening socket. */
        private final BluetoothServerSocket server;

        AcceptThread(BluetoothServerSocket server) {
            super("BluetoothAccept");
            this.server = server;
            setDaemon(true);
        }

        @Override
        public void run() {
            while (!isInterrupted()) {
                BluetoothSocket socket;
                try {
                    socket = server.accept();
                } catch (IOException | RuntimeException e) {
                    break;
                }
                if (socket != null) {
                    connected(socket, socket.getRemoteDevice(), this);
                }
            }
            closeQuietly(server);
        }

        /** Stops waiting and closes the listening socket. */
        void cancel() {
            interrupt();
            closeQuietly(server);
        }
    }

    /** Connects to one device as a client. */
    private class ConnectThread extends Thread {
        /** The device connected to. */
        private final BluetoothDevice device;
        /** The socket to it. */
        private final BluetoothSocket socket;

        ConnectThread(BluetoothDevice device, BluetoothSocket socket) {
            super("BluetoothConnect");
            this.device = device;
            this.socket = socket;
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                socket.connect();
            } catch (IOException | RuntimeException e) {
                closeQuietly(socket);
                connectFailed(this);
                return;
            }
            connected(socket, device, this);
        }

        /** Aborts the connection attempt by closing its socket. */
        void cancel() {
            closeQuietly(socket);
        }
    }

    /** Reads framed messages from the open connection and writes framed messages to it. */
    private class ConnectedThread extends Thread {
        /** The connected socket. */
        final BluetoothSocket socket;
        /** Its input stream. */
        private final InputStream in;
        /** Its output stream; also the lock for writing whole frames. */
        private final OutputStream out;
        /** Set when this side closed the connection; messages still queued are then dropped. */
        volatile boolean cancelled;

        ConnectedThread(BluetoothSocket socket) throws IOException {
            super("BluetoothConnected");
            this.socket = socket;
            this.in = socket.getInputStream();
            this.out = socket.getOutputStream();
            setDaemon(true);
        }

        @Override
        public void run() {
            DataInputStream frames = new DataInputStream(in);
            try {
                while (!cancelled) {
                    int length = frames.readUnsignedShort();
                    byte[] message = new byte[length];
                    frames.readFully(message);
                    if (length > 0) {
                        deliver(this, message);
                    }
                }
            } catch (IOException | RuntimeException e) {
                // The connection ended.
            }
            connectionLost(this);
        }

        /** Writes one message as a frame. Returns true if it was written. */
        boolean write(byte[] message) {
            if (cancelled) {
                return false;
            }
            byte[] frame = new byte[message.length + 2];
            frame[0] = (byte) (message.length >> 8);
            frame[1] = (byte) message.length;
            System.arraycopy(message, 0, frame, 2, message.length);
            try {
                synchronized (out) {
                    out.write(frame);
                    out.flush();
                }
                return true;
            } catch (IOException e) {
                connectionLost(this);
                return false;
            }
        }

        /** Closes the connection from this side. */
        void cancel() {
            cancelled = true;
            interrupt();
            closeQuietly(socket);
        }
    }
}
