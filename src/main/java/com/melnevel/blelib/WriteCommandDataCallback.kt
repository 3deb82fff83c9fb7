/*
 * Parses each received BLE packet with the given function and stores the result in a shared
 * reference that the caller reads.
 */
package com.melnevel.blelib

import android.bluetooth.BluetoothDevice
import kotlin.jvm.internal.Ref
import no.nordicsemi.android.ble.callback.DataReceivedCallback
import no.nordicsemi.android.ble.data.Data

class WriteCommandDataCallback(
    private val ref: Ref.ObjectRef<Any?>,
    private val function: (ByteArray) -> Any?
) : DataReceivedCallback {
    override fun onDataReceived(device: BluetoothDevice, data: Data) {
        // Each new packet overwrites the previous result.
        ref.element = function.invoke(data.value!!)
    }
}
