/*
 * Lets an app act as a client of a service host on the local network: a UDP broadcast asks for
 * hosts of hostData.serviceType, a TCP exchange on the host's registerPort registers or
 * unregisters, and commands go out through BackgroundClientCmdSendJob while replies arrive as
 * connections on the client's own listening port. All network work runs on the jobs executor, and
 * results that change foundDevices or registeredHost are posted to the main looper. Discovery
 * needs no registration, but sendCmd reads registeredHost, so registerWithHost must have succeeded
 * first. unregisterClient forgets the host and closes the reply port before it tells the host.
 */
package biz.garrivia.sonnet;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import biz.garrivia.sonnet.callbacks.SOnNetCallback;
import biz.garrivia.sonnet.callbacks.SOnNetVersionCallback;

import org.json.JSONObject;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * The client side: finds hosts of a service (SOnNetWire), registers with one, sends it commands
 * and receives its replies on the client's port (hostData.port). Discovery and registration
 * results are delivered on the main thread; received commands reach dataReceiver from the job
 * that read them.
 */
public class SOnNetClient {
    private static final String TAG = "SOnNetClient";
    private static final int DISCOVERY_REPEAT_MS = 1000;

    /**
     * Changed on the main thread only, in the order answers arrive; seenHosts keeps repeats out of
     * it.
     */
    public ArrayList<SOnNetDevice> foundDevices = new ArrayList<>();
    /**
     * Set on the main thread after a registration succeeds and cleared by unregisterClient;
     * sendCmd refuses to send while it is null.
     */
    public SOnNetDevice registeredHost = null;
    /**
     * Cleared by stopServiceDiscovery; the main-thread step checks it, so answers posted after a
     * stop are dropped.
     */
    public boolean isDiscovering = false;
    public SOnNetDataReceiver dataReceiver;

    private final String clientUniqueId;
    private final SOnNetHostData hostData;
    private final String filePath;
    /**
     * One executor for all network work of this client: discovery, registration, the reply port's
     * accept loop, each received connection and each send.
     */
    private final ExecutorService jobs = SOnNetWire.newJobs();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keys of hosts already reported, as uniqueId@ip:servicePort; they are kept across discovery
     * runs unless stopServiceDiscovery(true) clears them, so a new discovery does not report a
     * host found before.
     */
    private final Set<String> seenHosts = new HashSet<>();

    /**
     * The current discovery socket; closing it ends the discovery loop that reads it.
     */
    private DatagramSocket discoverySocket = null;
    /**
     * Listening socket of the reply port, null while closed; it is opened and closed under the
     * object lock.
     */
    private ServerSocket dataServer = null;

    /**
     * @param filePath directory for received files; null means the app's "storage/tracks_in".
     */
    public SOnNetClient(String clientUniqueId, SOnNetDataReceiver dataReceiver, SOnNetHostData hostData, String filePath) {
        this.clientUniqueId = clientUniqueId;
        this.dataReceiver = dataReceiver;
        this.hostData = hostData;
        // With no filePath, dataReceiver and its context are read here, so both must be set.
        if (filePath == null) {
            filePath = dataReceiver.context.getExternalFilesDir("storage") + File.separator + "tracks_in";
        }
        this.filePath = filePath;
    }

    /**
     * Looks for hosts matching hostData; onFound is called for each new one after it is added to
     * foundDevices. With keepSearching the question is repeated until stopServiceDiscovery.
     */
    public void discoverNetworkServices(final SOnNetCallback onFound, final boolean keepSearching) {
        // Closes any earlier discovery socket first, which ends its loop, so only one discovery
        // runs; found hosts are kept.
        stopServiceDiscovery();
        final DatagramSocket socket;
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            // The short receive timeout lets the loop wake every 200 ms, both to repeat the
            // question when due and to notice that the socket was closed.
            socket.setSoTimeout(200);
        } catch (Exception e) {
            Log.e(TAG, "Can not start discovery: " + e);
            return;
        }
        discoverySocket = socket;
        isDiscovering = true;
        jobs.execute(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[1024];
                long lastAsk = 0;
                // Runs until a stop or a later discovery closes this socket; receive on the closed
                // socket then throws, and the loop ends without logging.
                while (!socket.isClosed()) {
                    try {
                        // The question goes out on the first pass, and with keepSearching again
                        // once DISCOVERY_REPEAT_MS has passed; for example after an ask at 0 ms,
                        // passes end by timeout every 200 ms and the next ask leaves on the pass
                        // near 1000 ms.
                        if (lastAsk == 0 || (keepSearching && System.currentTimeMillis() - lastAsk >= DISCOVERY_REPEAT_MS)) {
                            byte[] ask = SOnNetWire.discover(hostData.serviceType);
                            socket.send(new DatagramPacket(ask, ask.length, SOnNetWire.discoveryAddress(), SOnNetWire.DISCOVERY_PORT));
                            lastAsk = System.currentTimeMillis();
                        }
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        socket.receive(packet);
                        // buf is reused for every packet, so the answer is parsed before the next
                        // receive overwrites it.
                        JSONObject answer = SOnNetWire.parse(packet.getData(), packet.getLength());
                        // An answer without servicePort or registerPort makes getInt throw; that
                        // is logged and the loop goes on.
                        if (answer != null && matches(answer)) {
                            final SOnNetDevice device = new SOnNetDevice(answer.optString("name", null),
                                    answer.optString("uniqueId", null), packet.getAddress(),
                                    answer.getInt("servicePort"), answer.getInt("registerPort"));
                            // The device is built on this job, but the repeat check and the list
                            // change are posted to the main thread, the only place foundDevices
                            // and seenHosts grow.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String key = device.uniqueId + "@" + device.getIpAddress() + ":" + device.servicePort;
                                    // isDiscovering is read when the post runs, so an answer
                                    // queued just before a stop is not added after it.
                                    if (isDiscovering && seenHosts.add(key)) {
                                        foundDevices.add(device);
                                        if (onFound != null) {
                                            onFound.call();
                                        }
                                    }
                                }
                            });
                        }
                    } catch (SocketTimeoutException e) {
                        // ask again or wait on
                    } catch (Exception e) {
                        if (!socket.isClosed()) {
                            Log.e(TAG, "Discovery: " + e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Accepts only host answers of the same service type; hostData.name and hostData.uniqueId
     * narrow the match only when set and not empty. For example, with name null and uniqueId
     * "abc", any host of that type whose uniqueId is "abc" matches.
     */
    private boolean matches(JSONObject answer) {
        if (!SOnNetWire.HOST.equals(answer.optString(SOnNetWire.KEY))
                || !hostData.serviceType.equals(answer.optString("type"))) {
            return false;
        }
        if (hostData.name != null && !hostData.name.isEmpty() && !hostData.name.equals(answer.optString("name"))) {
            return false;
        }
        return hostData.uniqueId == null || hostData.uniqueId.isEmpty()
                || hostData.uniqueId.equals(answer.optString("uniqueId"));
    }

    public void stopServiceDiscovery() {
        stopServiceDiscovery(false);
    }

    /**
     * @param forgetFound also drop the hosts found so far.
     */
    public void stopServiceDiscovery(boolean forgetFound) {
        // Cleared first, so posts still queued from the closed loop are ignored.
        isDiscovering = false;
        if (discoverySocket != null) {
            discoverySocket.close();
            discoverySocket = null;
        }
        // Clearing seenHosts too lets the next discovery report the same hosts again.
        if (forgetFound) {
            foundDevices.clear();
            seenHosts.clear();
        }
    }

    /**
     * Opens the client's reply port and registers with the host. The host's versions go to
     * onVersion; onFail is called if the host can not be reached.
     */
    public void registerWithHost(final SOnNetDevice host, final SOnNetVersionCallback onVersion, final SOnNetCallback onFail) {
        jobs.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The reply port is listening before the host learns of it, so an early reply
                    // finds it open; if it is already open it is reused.
                    openDataServer();
                    final JSONObject answer;
                    try (Socket socket = new Socket()) {
                        // Connect and each read wait at most CONNECT_TIMEOUT_MS, so an unreachable
                        // host ends in onFail rather than in a blocked job.
                        socket.connect(new InetSocketAddress(host.ipAddress, host.registerPort), SOnNetWire.CONNECT_TIMEOUT_MS);
                        socket.setSoTimeout(SOnNetWire.CONNECT_TIMEOUT_MS);
                        answer = SOnNetWire.request(socket, new JSONObject()
                                .put(SOnNetWire.KEY, SOnNetWire.REGISTER)
                                .put("uniqueId", clientUniqueId)
                                .put("port", hostData.port));
                    }
                    // registeredHost is set on the main thread and only after the host has
                    // answered.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            registeredHost = host;
                            if (onVersion != null) {
                                onVersion.onVersionCheck(answer.optInt("protocolVersion"), answer.optString("romVersion"));
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any failure, from binding the port to reading the answer, lands here; the
                    // reply port is closed again before onFail is posted.
                    Log.e(TAG, "Can not register with " + host.getIpAddress() + ": " + e);
                    closeDataServer();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (onFail != null) {
                                onFail.call();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Synchronized with closeDataServer, so registration and unregister on different threads do
     * not change dataServer at the same time; a call while the port is open does nothing.
     */
    private synchronized void openDataServer() throws Exception {
        if (dataServer != null) {
            return;
        }
        final ServerSocket server = new ServerSocket();
        try {
            // Reuse is set before bind, so the port can be bound again soon after an earlier
            // socket on it was closed.
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(hostData.port));
        } catch (Exception e) {
            // The socket is closed before the error goes on, so a failed bind leaves nothing open.
            server.close();
            throw e;
        }
        dataServer = server;
        jobs.execute(new Runnable() {
            @Override
            public void run() {
                // Each accepted connection is handed to BackgroundClientDataJob in its own job,
                // and the loop goes back to accept; it ends once closeDataServer closes the
                // socket.
                while (!server.isClosed()) {
                    try {
                        Socket socket = server.accept();
                        final BackgroundClientDataJob job = new BackgroundClientDataJob(SOnNetClient.this, socket, filePath);
                        jobs.execute(new Runnable() {
                            @Override
                            public void run() {
                                job.doOnBackground();
                            }
                        });
                    } catch (Exception e) {
                        if (!server.isClosed()) {
                            Log.e(TAG, "Data port: " + e);
                        }
                    }
                }
            }
        });
    }

    private synchronized void closeDataServer() {
        if (dataServer != null) {
            try {
                dataServer.close();
            } catch (Exception e) {
            }
            dataServer = null;
        }
    }

    /**
     * Tells the host this client leaves and closes the reply port.
     */
    public void unregisterClient(final SOnNetCallback onSuccess, final SOnNetCallback onFail) {
        // The host is taken and cleared before anything else, so sendCmd already refuses while the
        // unregister is still under way.
        final SOnNetDevice host = registeredHost;
        registeredHost = null;
        closeDataServer();
        // With no registered host, neither callback is called.
        if (host == null) {
            return;
        }
        jobs.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(host.ipAddress, host.registerPort), SOnNetWire.CONNECT_TIMEOUT_MS);
                    socket.setSoTimeout(SOnNetWire.CONNECT_TIMEOUT_MS);
                    // Success needs the host to answer with ok true; a timeout, a refused
                    // connection or any other answer leads to onFail.
                    ok = SOnNetWire.request(socket, new JSONObject()
                            .put(SOnNetWire.KEY, SOnNetWire.UNREGISTER)
                            .put("uniqueId", clientUniqueId)).optBoolean("ok");
                } catch (Exception e) {
                    ok = false;
                }
                final SOnNetCallback callback = ok ? onSuccess : onFail;
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.call();
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends a command to the registered host; the host's reply arrives through dataReceiver.
     */
    public void sendCmd(SOnNetCmd cmd, SOnNetCallback onSuccess, SOnNetCallback onFail) {
        // Read once into a local, so an unregister on another thread can not clear it between the
        // check and the job.
        SOnNetDevice host = registeredHost;
        if (host == null) {
            // This onFail runs on the caller's thread and is not posted to the main thread.
            if (onFail != null) {
                onFail.call();
            }
            return;
        }
        final BackgroundClientCmdSendJob job = new BackgroundClientCmdSendJob(host, this, cmd, onSuccess, onFail);
        jobs.execute(new Runnable() {
            @Override
            public void run() {
                job.doOnBackground();
            }
        });
    }
}
