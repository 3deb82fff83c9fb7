package biz.garrivia.sonnet;

import java.net.InetAddress;

/**
 * A peer on the network: a host found by a client (registerPort is where it takes registrations,
 * servicePort where it takes commands), or a client registered with a host (servicePort is where
 * it takes replies).
 */
public class SOnNetDevice {
    public String name;
    public String uniqueId;
    public InetAddress ipAddress;
    public int servicePort;
    public int registerPort;

    public SOnNetDevice(String name, String uniqueId, InetAddress ipAddress, int servicePort, int registerPort) {
        this.name = name;
        this.uniqueId = uniqueId;
        this.ipAddress = ipAddress;
        this.servicePort = servicePort;
        this.registerPort = registerPort;
    }

    public String getIpAddress() {
        return ipAddress == null ? null : ipAddress.getHostAddress();
    }
}
