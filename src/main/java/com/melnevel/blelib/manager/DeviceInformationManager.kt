/*
 * Extends the battery manager chain with the standard Bluetooth Device Information service,
 * caching its manufacturer name and its software, hardware and firmware revision characteristics
 * for the current connection. The inner GATT callback fills the four fields during service
 * discovery and clears them on disconnect. The callback interface adds one receiver per
 * characteristic, each carrying raw Data.
 */
package com.melnevel.blelib.manager

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import no.nordicsemi.android.ble.data.Data
import java.util.UUID

@SuppressLint("MissingPermission")
abstract class DeviceInformationManager<T : DeviceInformationManager.DeviceInformationManagerCallback> : BatteryManager<T> {
    /**
     * Manufacturer Name String characteristic; null when the device lacks it or after disconnect,
     * like the three revision fields below.
     */
    @JvmField
    protected var manufacturerNameCharacteristic: BluetoothGattCharacteristic? = null
    @JvmField
    protected var softwareRevisionCharacteristic: BluetoothGattCharacteristic? = null
    @JvmField
    protected var hardwareRevisionCharacteristic: BluetoothGattCharacteristic? = null
    @JvmField
    protected var firmwareRevisionCharacteristic: BluetoothGattCharacteristic? = null

    /**
     * Secondary constructor that only forwards the context to BatteryManager.
     */
    constructor(context: Context) : super(context)

    protected abstract inner class DeviceInformationManagerGattCallback : BatteryManagerGattCallback() {
        override fun isOptionalServiceSupported(gatt: BluetoothGatt): Boolean {
            // Each getCharacteristic call can return null independently, so a device may expose
            // some revision strings and not others.
            gatt.getService(DEVICE_INFORMATION_SERVICE)?.apply {
                manufacturerNameCharacteristic = getCharacteristic(MANUFACTURER_NAME_CHARACTERISTIC)
                softwareRevisionCharacteristic = getCharacteristic(SOFTWARE_REVISION)
                hardwareRevisionCharacteristic = getCharacteristic(HARDWARE_REVISION)
                firmwareRevisionCharacteristic = getCharacteristic(FIRMWARE_REVISION)
            }
            // Support is reported when the parent succeeds or when any one of the four
            // characteristics was found.
            return (super.isOptionalServiceSupported(gatt) || manufacturerNameCharacteristic != null || manufacturerNameCharacteristic != null
                    || softwareRevisionCharacteristic != null || hardwareRevisionCharacteristic != null || firmwareRevisionCharacteristic != null)
        }

        // Clears all four handles after the parent's cleanup so stale ones never carry over into
        // the next connection.
        override fun onDeviceDisconnected() {
            super.onDeviceDisconnected()
            manufacturerNameCharacteristic = null
            softwareRevisionCharacteristic = null
            hardwareRevisionCharacteristic = null
            firmwareRevisionCharacteristic = null
        }
    }

    interface DeviceInformationManagerCallback : BatteryManagerCallback {
        /**
         * All four receivers must be implemented; each gets the characteristic value as undecoded
         * Data.
         */
        fun onManufacturerNameDataReceived(device: BluetoothDevice, data: Data)
        fun onSoftwareVersionDataReceived(device: BluetoothDevice, data: Data)
        fun onHardwareVersionDataReceived(device: BluetoothDevice, data: Data)
        fun onFirmwareVersionDataReceived(device: BluetoothDevice, data: Data)
    }

    companion object {
        /**
         * Bluetooth SIG 16-bit assigned numbers expanded onto the standard base UUID: 0x180A for
         * the service, and 0x2A29, 0x2A28, 0x2A27 and 0x2A26 for the four strings.
         */
        internal val DEVICE_INFORMATION_SERVICE: UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb")
        internal val MANUFACTURER_NAME_CHARACTERISTIC: UUID =
            UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb")
        internal val SOFTWARE_REVISION: UUID = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb")
        internal val HARDWARE_REVISION: UUID = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb")
        internal val FIRMWARE_REVISION: UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb")
    }
}
