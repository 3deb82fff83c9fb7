/*
 * Integer result codes, zero meaning success, for connect, track-list, track-file and send-out
 * failures.
 */
package com.belleria.connect.device.ble.client;

public class ErrorType {

    public static final int OK = 0;
    public static final int FAILED_TO_CONNECT = 1;
    public static final int FAILED_TO_GET_TRACK_LIST = 2;
    public static final int FAILED_TO_GET_TRACK_FILE = 3;
    public static final int FAILED_TO_SEND_OUT = 4;
}
