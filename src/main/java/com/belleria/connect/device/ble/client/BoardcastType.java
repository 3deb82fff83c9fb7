/*
 * Holds string constants: a broadcast message name and the key of its error_type extra.
 */
package com.belleria.connect.device.ble.client;

public class BoardcastType {
    public static final String BLETRACKCLIENT_MESSAGE = "BLETrackClient_Message";

    public static final String BLETRACKCLIENT_MESSAGE_ERROR_TYPE = "error_type";
}
