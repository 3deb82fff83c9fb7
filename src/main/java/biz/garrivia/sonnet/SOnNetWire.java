package biz.garrivia.sonnet;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * How clients find and register with hosts, for both sides (commands themselves are SOnNetCmd).
 * <ul>
 * <li>Discovery: the client sends a UDP datagram {"sonnet":"discover","type":..} to the discovery
 * address on DISCOVERY_PORT; each host of that service type answers the sender with
 * {"sonnet":"host","type","name","instance","uniqueId","servicePort","registerPort"}.</li>
 * <li>Registration: one JSON line over TCP to the host's register port,
 * {"sonnet":"register","uniqueId":..,"port":<client's reply port>}, answered with
 * {"protocolVersion":..,"romVersion":..}; {"sonnet":"unregister","uniqueId":..} is answered
 * {"ok":true}.</li>
 * <li>Commands go over TCP to the host's service port; the host's replies go over TCP to the port
 * the client registered.</li>
 * </ul>
 */
final class SOnNetWire {

    static final Charset UTF_8 = Charset.forName("UTF-8");

    /** Well-known UDP port hosts listen on for discovery. */
    static final int DISCOVERY_PORT = 27500;

    /** Setting: where discovery datagrams are sent; the local broadcast address unless set. */
    static final String DISCOVERY_ADDRESS_SETTING = "sonnet.discovery.address";
    static final String DISCOVERY_ADDRESS_DEFAULT = "255.255.255.255";

    static final String KEY = "sonnet";
    static final String DISCOVER = "discover";
    static final String HOST = "host";
    static final String REGISTER = "register";
    static final String UNREGISTER = "unregister";

    static final int CONNECT_TIMEOUT_MS = 5000;

    private SOnNetWire() {
    }

    /** Threads for the network jobs; they do not keep the process alive. */
    static ExecutorService newJobs() {
        return Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "sonnet");
                t.setDaemon(true);
                return t;
            }
        });
    }

    static InetAddress discoveryAddress() throws UnknownHostException {
        return InetAddress.getByName(System.getProperty(DISCOVERY_ADDRESS_SETTING, DISCOVERY_ADDRESS_DEFAULT));
    }

    static JSONObject parse(byte[] data, int len) {
        try {
            return new JSONObject(new String(data, 0, len, UTF_8));
        } catch (JSONException e) {
            return null;
        }
    }

    static byte[] discover(String serviceType) throws JSONException {
        return new JSONObject().put(KEY, DISCOVER).put("type", serviceType).toString().getBytes(UTF_8);
    }

    static byte[] hostAnswer(SOnNetHostData data, int registerPort) throws JSONException {
        return new JSONObject().put(KEY, HOST)
                .put("type", data.serviceType)
                .put("name", data.name)
                .put("instance", data.instanceName)
                .put("uniqueId", data.uniqueId)
                .put("servicePort", data.port)
                .put("registerPort", registerPort)
                .toString().getBytes(UTF_8);
    }

    /** Sends one JSON line and reads the one-line answer. */
    static JSONObject request(Socket socket, JSONObject message) throws IOException, JSONException {
        OutputStream out = socket.getOutputStream();
        out.write((message.toString() + "\n").getBytes(UTF_8));
        out.flush();
        String line = readLine(socket);
        if (line == null) {
            throw new IOException("No answer");
        }
        return new JSONObject(line);
    }

    static String readLine(Socket socket) throws IOException {
        return new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8)).readLine();
    }

    static void writeLine(Socket socket, JSONObject message) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write((message.toString() + "\n").getBytes(UTF_8));
        out.flush();
    }
}
