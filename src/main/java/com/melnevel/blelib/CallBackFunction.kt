/*
 * Holds one callback, set by the caller, that takes a Bluetooth device and a running flag.
 */
package com.melnevel.blelib

import android.bluetooth.BluetoothDevice

class CallBackFunction {
    /**
     * Assign this before invoking it, because reading an unset lateinit property throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onResponse : (device: BluetoothDevice, isRunning: Boolean) -> Unit
}
