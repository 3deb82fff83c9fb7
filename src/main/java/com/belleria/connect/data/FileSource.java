/*
 * Five plain constants, BLE to CONNECT, with no fields or methods.
 */
package com.belleria.connect.data;

public enum FileSource {
    BLE, WIFI, X3, X2, CONNECT;
}
