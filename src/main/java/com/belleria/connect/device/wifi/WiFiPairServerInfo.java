/*
 * Holds one discovered pairing server: its announced name and uniqueID, a pairedID that is null
 * when not announced, the sender's address, and the port the announcement arrived on, which is
 * also the TCP port dialled for pairing.
 */
package com.belleria.connect.device.wifi;

import java.net.InetAddress;

public class WiFiPairServerInfo {
    public String serverName;
    public String uniqueID;
    public String pairedID;
    public InetAddress serverAddress;
    public int port;

    public WiFiPairServerInfo(String serverName, String uniqueID, String pairedID, InetAddress serverAddress, int port) {
        this.serverName = serverName;
        this.uniqueID = uniqueID;
        this.pairedID = pairedID;
        this.serverAddress = serverAddress;
        this.port = port;
    }
}
