/*
 * Finds pairing servers by listening for UDP JSON announcements on two ports, then pairs with a
 * chosen one over TCP. start() takes a multicast lock, clears the shared server list and launches
 * one ReceiveUDPThread per port. Each thread parses the name, uniqueID and optional pairedID, adds
 * any server whose uniqueID is new, and notifies the listener. connectToPair() runs one
 * ConnectToPair thread that sends this phone's name and ID as a single JSON line, reads one reply
 * line and reports success or failure. stop() closes both sockets and releases the lock, and mList
 * is guarded by synchronizing on the list itself.
 */
package com.belleria.connect.device.wifi;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;

import org.json.JSONObject;

public class WiFiPairClient {

    private static final String TAG = "Tool_WiFiPairClient";
    private static final boolean UDP_LOG = false;
    /**
     * How long the pairing reply may take. A server that accepts but never answers then ends the
     * attempt as a failure instead of holding it, and every later attempt, forever. 5 s, as the
     * X5E's sync connection allows.
     */
    private static final int PAIR_REPLY_TIMEOUT_MS = 5000;

    private Context mContext = null;

    /**
     * Acquired in start() and released in stop() only if still held; while held, the Wi-Fi stack
     * keeps delivering multicast packets to this app.
     */
    private WifiManager.MulticastLock mMulticastLock = null;
    /**
     * Servers heard since the last start(), at most one per uniqueID; both receive threads and
     * getServerList() touch it, so every access synchronizes on the list.
     */
    private ArrayList<WiFiPairServerInfo> mList = new ArrayList<>();
    private ReceiveUDPThread mReceiveUDP, mReceiveUDP2;
    /**
     * Non-null while a pairing attempt runs; ConnectToPair clears it as the last step of run().
     */
    private Thread mConnectToPair = null;
    /**
     * Fetched from WiFiUtility on first need, by start() or by a pairing attempt; while it is
     * empty, the next of those fetches it again.
     */
    private String mUniqueID = "";
    private WiFiPairStateListener mWiFiPairStateListener = null;

    /**
     * WiFiPairStateListener
     *
     * WiFi pairing states
     */
    public interface WiFiPairStateListener {
        /**
         * Called on the ConnectToPair thread, not the caller's thread, once per attempt with the
         * server that was tried.
         */
        void onWiFiPairSuccess(WiFiPairServerInfo wiFiPairServerInfo);
        void onWiFiPairFail(WiFiPairServerInfo wiFiPairServerInfo);
        /**
         * Called on a ReceiveUDPThread while it holds the lock on mList; calling getServerList()
         * from here still works because Java monitors are reentrant.
         */
        void onServerListChanged();
    }

    public WiFiPairClient(Context context, @Nullable WiFiPairStateListener listener) {
        mContext = context;
        mWiFiPairStateListener = listener;
    }

    /**
     * Get pairing server list
     *
     * @return ArrayList of pairing servers
     */
    public ArrayList<WiFiPairServerInfo> getServerList() {
        // Returns a copy, so callers can iterate it while the receive threads keep adding servers.
        synchronized (mList) {
            return new ArrayList<>(mList);
        }
    }

    /**
     * Start WiFiPairClient
     *
     * Start receiving UDP packet
     */
    public void start() {

        try {

            WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            mMulticastLock = wm.createMulticastLock("WiFiPairClient");
            mMulticastLock.acquire();

            synchronized (mList) {
                // Because the list is cleared on each start, servers from an earlier session are
                // listed again only after they announce again.
                mList.clear();
            }

            if (mUniqueID.length() == 0)
                mUniqueID = WiFiUtility.getUniqueID(mContext);

            // One receiver per pairing port; a server heard on both ports is listed once, with the
            // port of whichever packet arrived first.
            mReceiveUDP = new ReceiveUDPThread(WiFiPairConstant.PORT_PAIR);
            mReceiveUDP2 = new ReceiveUDPThread(WiFiPairConstant.PORT_PAIR_2);

            mReceiveUDP.start();
            mReceiveUDP2.start();

        } catch (Exception e) {
            // A failure here is only logged, which can leave the client partly started; stop()
            // still copes with null threads or an unheld lock.
            Log.e(TAG, "[start]Error: " + e.toString());
        }

    }

    /**
     * Stop WiFiPairClient
     *
     * Stop receiving UDP packet
     */
    public void stop() {

        try {

            if(mReceiveUDP != null) {
                // close() sets the thread's closed flag before touching the socket, so a thread
                // that has not bound yet closes its socket as soon as it does.
                mReceiveUDP.close();
            }
            if(mReceiveUDP2 != null) {
                mReceiveUDP2.close();
            }

            if (mMulticastLock != null && mMulticastLock.isHeld()) {
                mMulticastLock.release();
            }

        } catch (Exception e) {
            Log.e(TAG, "[stop]Error: " + e.toString());
        }

    }

    /**
     * Connect to pairing server
     *
     * @param server Desired pairing server
     */
    public void connectToPair(WiFiPairServerInfo server) {
        // Only one attempt runs at a time; a call made while one is running is dropped and gets no
        // callback.
        if (mConnectToPair == null) {
            mConnectToPair = new ConnectToPair(server);
            mConnectToPair.start();
        }
    }

    /**
     * ReceiveUDPThread
     *
     * Constantly receives UDP packets from pairing servers, then adds new ones to mList
     */
    private class ReceiveUDPThread extends Thread {

        /**
         * Null until run() binds it. A close() made before then is applied once it is set.
         */
        private volatile DatagramSocket mUdpSocket = null;
        /**
         * Written by close() on the caller's thread and read by run(), so it is volatile.
         */
        private volatile boolean mClosed = false;
        private int mPort;

        private ReceiveUDPThread(int port) {
            mPort = port;
        }

        public void close() {
            mClosed = true;
            if(mUdpSocket != null) {
                mUdpSocket.close();
            }
        }

        @Override
        public void run() {
            try {

                // Setting "connect.wifi.pair.address" (e.g. 127.0.0.1 for a device on this machine).
                InetAddress hostAddr = InetAddress.getByName(System.getProperty("connect.wifi.pair.address", "255.255.255.255"));
                mUdpSocket = new DatagramSocket(mPort, hostAddr);
                mUdpSocket.setBroadcast(true);
                // A close() that ran before the socket existed found it null; this check applies
                // it now, and the loop below then exits at once.
                if (mClosed) {
                    mUdpSocket.close();
                }

                // A datagram longer than 256 bytes is cut to this size, which leaves broken JSON;
                // parsing then throws and that packet is skipped.
                byte[] message = new byte[256];
                DatagramPacket datagramPacket = new DatagramPacket(message, message.length);

                // After close(), receive() throws, and the inner catch logs it; this check then
                // ends the loop, so closing the socket is how the thread stops.
                while (!mUdpSocket.isClosed()) {

                    try {

                        // receive() shrinks the packet length, so restore the full buffer each time
                        datagramPacket.setLength(message.length);
                        mUdpSocket.receive(datagramPacket);
                        // trim() drops surrounding whitespace, such as a trailing newline, before
                        // the text is parsed.
                        String text = new String(datagramPacket.getData(), 0, datagramPacket.getLength()).trim();

                        JSONObject receivedObject = new JSONObject(text);
                        // If name or uniqueID is missing, getString throws, so the packet is
                        // logged and ignored.
                        String serverName = receivedObject.getString(WiFiPairConstant.JSON_KEY_NAME);
                        String uniqueID = receivedObject.getString(WiFiPairConstant.JSON_KEY_UNIQUE_ID);
                        String pairedID = null;
                        // isNull is true both when the key is absent and when it holds JSON null;
                        // either way pairedID stays null.
                        if (!receivedObject.isNull(WiFiPairConstant.JSON_KEY_PAIRED_ID))
                            pairedID = receivedObject.getString(WiFiPairConstant.JSON_KEY_PAIRED_ID);

                        InetAddress from = datagramPacket.getAddress();

                        synchronized (mList) {
                            // Servers are told apart by uniqueID alone; a repeated announcement
                            // leaves the first entry unchanged, even if its name, pairedID or
                            // address differ.
                            boolean isNewServer = true;
                            if (mList.size() > 0) {
                                for (WiFiPairServerInfo server : mList) {
                                    if (server.uniqueID.equals(uniqueID)) {
                                        isNewServer = false;
                                        break;
                                    }
                                }
                            }

                            if (isNewServer) {
                                // The sender's address and this receiver's port become the TCP
                                // endpoint that ConnectToPair dials.
                                mList.add(new WiFiPairServerInfo(serverName, uniqueID, pairedID, from, mPort));
                                if (mWiFiPairStateListener != null)
                                    mWiFiPairStateListener.onServerListChanged();

                                Log.i(TAG, "[ReceiveUDPThread]New server found. Name: " + serverName + ", uniqueID: " + uniqueID + ", pairedID: " + pairedID + ", address: " + from.getHostAddress() + ":" + mPort);
                            }
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "[while@ReceiveUDPThread]Error: " + e.toString());
                    }

                }

            } catch (Exception e) {
                Log.e(TAG, "[ReceiveUDPThread]Error: " + e.toString());
            }
        }
    }

    /**
     * ConnectToPair
     *
     * Send phone name and uniqueID to the pairing server
     */
    private class ConnectToPair extends Thread {

        private WiFiPairServerInfo mServer = null;

        public ConnectToPair(WiFiPairServerInfo server) {
            mServer = server;
        }

        @Override
        public void run() {

            boolean pairResult = false;
            Socket socket = null;
            try {

                Log.d(TAG, "[connectToPair]Connecting to server " + mServer.serverAddress.getHostName() + ":" + mServer.port);

                // Dials the announcing address on the same port number the UDP announcement
                // arrived on; the constructor returns only once connected, or throws.
                socket = new Socket(mServer.serverAddress, mServer.port);
                boolean socketIsConnected = false;
                // Since the constructor has already connected, this loop ends after its first 50
                // ms sleep.
                while (!socketIsConnected) {
                    SystemClock.sleep(50);
                    socketIsConnected = socket.isConnected();
                }
                Log.d(TAG, "[connectToPair]Connected");

                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
                // Fetched here as well, for the case where start() never ran or failed before
                // fetching the ID.
                if (mUniqueID.length() == 0)
                    mUniqueID = WiFiUtility.getUniqueID(mContext);

                // getDefaultAdapter() returns null on a device without Bluetooth; the exception
                // that follows ends the attempt as a failure.
                JSONObject sentObject = new JSONObject()
                        .put(WiFiPairConstant.JSON_KEY_NAME, BluetoothAdapter.getDefaultAdapter().getName())
                        .put(WiFiPairConstant.JSON_KEY_UNIQUE_ID, mUniqueID);

                Log.d(TAG, "[connectToPair]Writing data: " + sentObject);
                bufferedWriter.write(sentObject.toString());
                // The request is one JSON object on one line; flush() sends it before the read
                // below starts waiting for the reply.
                bufferedWriter.newLine();
                bufferedWriter.flush();

                socket.setSoTimeout(PAIR_REPLY_TIMEOUT_MS);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                String result = bufferedReader.readLine();
                if (result != null) {
                    Log.d(TAG, "[connectToPair]Response received: " + result);
                    // Pairing succeeds only when the reply equals PAIR_OK exactly. A null reply
                    // from a closed connection, no reply within PAIR_REPLY_TIMEOUT_MS (the read
                    // throws), or any other text, counts as failure.
                    if (result.equals(WiFiPairConstant.PAIR_OK)) {
                        pairResult = true;
                        Log.i(TAG, "[connectToPair]WiFi paired successfully.");
                    } else {
                        Log.i(TAG, "[connectToPair]Unable to pair WiFi.");
                    }
                }

                // Closing here and again in finally is harmless, because a second close() on a
                // Socket has no effect.
                socket.close();

            } catch (Exception e) {
                Log.e(TAG, "[connectToPair]Error: " + e.toString());
            } finally {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (Exception ignored) {
                    }
                }
            }

            // Runs after the socket is closed, whatever the outcome; any exception above leaves
            // pairResult false, so failure is reported.
            if (mWiFiPairStateListener != null) {
                if (pairResult)
                    mWiFiPairStateListener.onWiFiPairSuccess(mServer);
                else
                    mWiFiPairStateListener.onWiFiPairFail(mServer);
            }

            // Cleared only after the callback returns, so a connectToPair() call made from inside
            // onWiFiPairSuccess or onWiFiPairFail is ignored.
            mConnectToPair = null;
        }
    }

}
