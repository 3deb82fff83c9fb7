/*
 * Runs the host end of the service: on start it binds a UDP discovery socket, a registration
 * server socket and a data server socket, then runs one loop for each on the jobs executor. The
 * discovery loop answers questions for hostData.serviceType, the registration loop keeps the one
 * client that registered last, and the data loop hands each connection to BackgroundServerDataJob.
 * sendCmd needs a registered client and fails until one registers. stopNetworkService closes all
 * three sockets, which ends each loop.
 */
package biz.garrivia.sonnet;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import biz.garrivia.sonnet.callbacks.SOnNetCallback;
import biz.garrivia.sonnet.callbacks.SOnNetDeviceCallback;

import org.json.JSONObject;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

/**
 * The host side: answers discovery (SOnNetWire.DISCOVERY_PORT) and registrations on registerPort, takes commands
 * on hostData.port and sends its replies to the registered client.
 */
public class SOnNetHost {
    private static final String TAG = "SOnNetHost";

    /** The protocol version a host reports to clients that register. */
    public static final int PROTOCOL_VERSION = 1;

    public SOnNetDataReceiver dataReceiver;
    public boolean isRunningAsHost = false;

    private final SOnNetHostData hostData;
    private final int registerPort;
    private final String filePath;
    private final ExecutorService jobs = SOnNetWire.newJobs();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DatagramSocket discoverySocket = null;
    private ServerSocket registerServer = null;
    private ServerSocket dataServer = null;
    /**
     * volatile because the registration loop writes it and sendCmd reads it on the caller's
     * thread; a newer registration replaces the older client.
     */
    private volatile SOnNetDevice registeredClient = null;

    /**
     * @param filePath directory for received files; null means the app's "storage/inroute".
     */
    public SOnNetHost(SOnNetDataReceiver dataReceiver, SOnNetHostData hostData, int registerPort, String filePath) {
        this.dataReceiver = dataReceiver;
        this.hostData = hostData;
        this.registerPort = registerPort;
        if (filePath == null) {
            // With no filePath, the default is built from dataReceiver's context, so that must be
            // set.
            filePath = dataReceiver.context.getExternalFilesDir("storage") + File.separator + "inroute";
        }
        this.filePath = filePath;
    }

    /**
     * Starts answering. onRegistered is called (on the main thread) with each client that
     * registers; onSuccess once the ports are open, onFail if they can not be.
     */
    public void startNetworkService(final SOnNetDeviceCallback onRegistered, SOnNetCallback onSuccess, SOnNetCallback onFail) {
        try {
            // Created unbound so reuse can be set before bind, letting the discovery port be bound
            // again soon after a close.
            discoverySocket = new DatagramSocket(null);
            discoverySocket.setReuseAddress(true);
            discoverySocket.bind(new InetSocketAddress(SOnNetWire.DISCOVERY_PORT));
            registerServer = listen(registerPort);
            // If any bind fails, stopNetworkService closes the sockets already open, and onFail
            // runs on the caller's thread.
            dataServer = listen(hostData.port);
        } catch (Exception e) {
            Log.e(TAG, "Can not start the host: " + e);
            stopNetworkService();
            if (onFail != null) {
                onFail.call();
            }
            return;
        }
        // Set only once all three ports are open.
        isRunningAsHost = true;

        final DatagramSocket udp = discoverySocket;
        jobs.execute(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[1024];
                while (!udp.isClosed()) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        udp.receive(packet);
                        JSONObject ask = SOnNetWire.parse(packet.getData(), packet.getLength());
                        // Questions of another kind or for another service type get no answer.
                        if (ask != null && SOnNetWire.DISCOVER.equals(ask.optString(SOnNetWire.KEY))
                                && hostData.serviceType.equals(ask.optString("type"))) {
                            byte[] answer = SOnNetWire.hostAnswer(hostData, registerPort);
                            // The answer goes back to the address and port the question came from,
                            // which is the asker's own socket.
                            udp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                        }
                    } catch (Exception e) {
                        if (!udp.isClosed()) {
                            Log.e(TAG, "Discovery: " + e);
                        }
                    }
                }
            }
        });

        final ServerSocket reg = registerServer;
        jobs.execute(new Runnable() {
            @Override
            public void run() {
                while (!reg.isClosed()) {
                    // One JSON line per connection; the read waits at most CONNECT_TIMEOUT_MS, and
                    // try-with-resources closes the socket after the answer.
                    try (Socket socket = reg.accept()) {
                        socket.setSoTimeout(SOnNetWire.CONNECT_TIMEOUT_MS);
                        String line = SOnNetWire.readLine(socket);
                        JSONObject message = line == null ? null : new JSONObject(line);
                        // A connection that closes without sending a line is skipped.
                        if (message == null) {
                            continue;
                        }
                        String what = message.optString(SOnNetWire.KEY);
                        if (SOnNetWire.REGISTER.equals(what)) {
                            // The client's servicePort is the reply port it named and its address
                            // is the connection's; registerPort stays 0.
                            final SOnNetDevice client = new SOnNetDevice(null, message.optString("uniqueId"),
                                    socket.getInetAddress(), message.getInt("port"), 0);
                            registeredClient = client;
                            SOnNetWire.writeLine(socket, new JSONObject()
                                    .put("protocolVersion", PROTOCOL_VERSION)
                                    .put("romVersion", hostData.instanceName));
                            // onRegistered is posted to the main thread after the answer has been
                            // written.
                            if (onRegistered != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onRegistered.call(client);
                                    }
                                });
                            }
                        } else if (SOnNetWire.UNREGISTER.equals(what)) {
                            SOnNetDevice client = registeredClient;
                            // Only the registered client can unregister itself; any other id
                            // leaves it in place, yet the answer is ok true either way.
                            if (client != null && client.uniqueId.equals(message.optString("uniqueId"))) {
                                registeredClient = null;
                            }
                            SOnNetWire.writeLine(socket, new JSONObject().put("ok", true));
                        }
                    } catch (Exception e) {
                        if (!reg.isClosed()) {
                            Log.e(TAG, "Registration: " + e);
                        }
                    }
                }
            }
        });

        final ServerSocket data = dataServer;
        jobs.execute(new Runnable() {
            @Override
            public void run() {
                while (!data.isClosed()) {
                    try {
                        // Each accepted connection is handed to its own job, and the loop goes
                        // back to accept.
                        Socket socket = data.accept();
                        final BackgroundServerDataJob job = new BackgroundServerDataJob(SOnNetHost.this, socket, filePath);
                        jobs.execute(new Runnable() {
                            @Override
                            public void run() {
                                job.doOnBackground();
                            }
                        });
                    } catch (Exception e) {
                        if (!data.isClosed()) {
                            Log.e(TAG, "Data port: " + e);
                        }
                    }
                }
            }
        });

        // Called on the caller's thread once the three loops are queued.
        if (onSuccess != null) {
            onSuccess.call();
        }
    }

    /**
     * Binds with reuse on all local addresses; on failure the socket is closed before the error
     * goes on.
     */
    private static ServerSocket listen(int port) throws Exception {
        ServerSocket server = new ServerSocket();
        try {
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(port));
        } catch (Exception e) {
            server.close();
            throw e;
        }
        return server;
    }

    /**
     * Can be called when nothing is open; closing a socket makes its loop's blocked receive or
     * accept throw, and since the socket is then closed the loop ends without logging.
     */
    public void stopNetworkService() {
        isRunningAsHost = false;
        // Cleared so that sendCmd fails at once after a stop.
        registeredClient = null;
        if (discoverySocket != null) {
            discoverySocket.close();
            discoverySocket = null;
        }
        for (ServerSocket server : new ServerSocket[]{registerServer, dataServer}) {
            try {
                if (server != null) {
                    server.close();
                }
            } catch (Exception e) {
            }
        }
        registerServer = null;
        dataServer = null;
    }

    /**
     * Sends a command to the registered client.
     */
    public void sendCmd(SOnNetCmd cmd, SOnNetCallback onSuccess, SOnNetCallback onFail) {
        SOnNetDevice client = registeredClient;
        if (client == null) {
            // This onFail runs on the caller's thread and is not posted to the main thread.
            if (onFail != null) {
                onFail.call();
            }
            return;
        }
        final BackgroundServerDataSendJob job = new BackgroundServerDataSendJob(client, this, cmd, onSuccess, onFail);
        jobs.execute(new Runnable() {
            @Override
            public void run() {
                job.doOnBackground();
            }
        });
    }
}
