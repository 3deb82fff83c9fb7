/*
 * Shared constants for Wi-Fi pairing: the two UDP ports the client listens on, the exact reply
 * that marks pairing success, and the JSON keys used in announcements and in the pairing request.
 */
package com.belleria.connect.device.wifi;

public class WiFiPairConstant {

    public static final int PORT_PAIR = 62800;
    public static final int PORT_PAIR_2 = 17703;
    public static final String ACTION_WIFI_PAIR_CHANGED = "WiFi.Pair.Changed";
    public static final String PAIR_OK = "OK";
    public static final int UDP_BROADCAST_INTERVAL_MS = 500; // UDP broadcasting interval(ms)

    public static final String JSON_KEY_NAME = "name";
    public static final String JSON_KEY_UNIQUE_ID = "uniqueID";
    public static final String JSON_KEY_PAIRED_ID = "pairedID";

}
