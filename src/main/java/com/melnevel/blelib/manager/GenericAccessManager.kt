/*
 * Fetches the device-name characteristic of the generic access service during the required-service
 * check, and makes that check pass only when the characteristic is found. The nested GATT callback
 * sets deviceNameCharacteristic during the check and clears it after the parent's disconnect
 * handling, so it is usable only between those two events.
 */
package com.melnevel.blelib.manager

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import java.util.UUID

abstract class GenericAccessManager<T : GenericAccessManager.GenericAccessManagerCallback>(
    context: Context
) : DeviceInformationManager<T>(context) {

    /**
     * Null until the required-service check finds the characteristic, and set back to null on
     * disconnect.
     */
    protected var deviceNameCharacteristic: BluetoothGattCharacteristic? = null

    protected abstract inner class GenericAccessManagerGattCallback :
        DeviceInformationManager<T>.DeviceInformationManagerGattCallback() {

        /**
         * Does not call the superclass check, so the result depends only on this lookup. If the
         * service is absent the field keeps its current value, which is null after a disconnect.
         */
        override fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean {
            val genericAccessService = gatt.getService(GENERIC_ACCESS_SERVICE)
            if (genericAccessService != null) {
                deviceNameCharacteristic =
                    genericAccessService.getCharacteristic(DEVICE_NAME)
            }

            return deviceNameCharacteristic != null
        }

        override fun onDeviceDisconnected() {
            super.onDeviceDisconnected()
            deviceNameCharacteristic = null
        }
    }

    interface GenericAccessManagerCallback : DeviceInformationManagerCallback {
        fun onDeviceNameDataReceived(device: BluetoothDevice, name: String)
    }

    companion object {
        internal val GENERIC_ACCESS_SERVICE =
            UUID.fromString("00001800-0000-1000-8000-00805f9b34fb")

        internal val DEVICE_NAME = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb")

    }

}
