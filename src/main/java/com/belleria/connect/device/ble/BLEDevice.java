/*
 * Pairs a Bluetooth device with an int type code; the nested saved class keeps the name, address
 * and type of a stored device without holding the device object.
 */
package com.belleria.connect.device.ble;

import android.bluetooth.BluetoothDevice;

public class BLEDevice {

    public final BluetoothDevice device;
    public final int type;

    public BLEDevice(BluetoothDevice device, int type){
        this.device = device;
        this.type = type;
    }

    public static class saved{
        public final String name;
        public final String address;
        public final int type;

        public saved(String name, String address, int type){
            this.name = name;
            this.address = address;
            this.type = type;
        }
    }
}
