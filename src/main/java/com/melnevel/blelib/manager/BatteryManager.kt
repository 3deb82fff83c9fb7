/*
 * Adds Battery Service discovery on top of HRSManager so subclasses can read battery level. The
 * GATT callback looks up the battery level characteristic while optional services are checked,
 * stores it in a field shared with subclasses, and clears it on disconnect. The callback interface
 * adds raw battery data and voltage reports alongside the heart-rate callbacks.
 */
package com.melnevel.blelib.manager

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context

import java.util.UUID

import no.nordicsemi.android.ble.data.Data

/**
 * 为了获取电池电量
 */
abstract class BatteryManager<T: BatteryManager.BatteryManagerCallback>(context: Context) : HRSManager<T>(context){

    /**
     * Null until discovery finds the characteristic, and null again after disconnect.
     */
    protected var batteryLevelCharacteristic: BluetoothGattCharacteristic? = null

    // 电量notify差异
    interface BatteryManagerCallback : HRSManager.HRSManagerCallback {

        fun onBatteryDataReceived(device: BluetoothDevice, data: Data);

        fun onBatteryOnVoltReceived(device: BluetoothDevice, data: Int);

    }

    protected abstract inner class BatteryManagerGattCallback: HRSManager<T>.HRSManagerGattCallback(){

        override fun isOptionalServiceSupported(gatt: BluetoothGatt): Boolean {
            val service  = gatt.getService(BATTERY_SERVICE_UUID)
            batteryLevelCharacteristic = service?.getCharacteristic(BATTERY_LEVEL_CHARACTERISTIC_UUID)
            // Optional services count as present when the parent's check passes or the battery
            // level characteristic exists; a missing service leaves the field null.
            return super.isOptionalServiceSupported(gatt) || batteryLevelCharacteristic!=null
        }

        override fun onDeviceDisconnected() {
            super.onDeviceDisconnected()
            // Cleared so a characteristic from an earlier connection is not reused.
            batteryLevelCharacteristic = null
        }

    }

    companion object {
        /**
         * Standard Battery Service (0x180F) and Battery Level characteristic (0x2A19) on the
         * Bluetooth base UUID.
         */
        private val batteryServiceUuid = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb")
        internal val BATTERY_SERVICE_UUID: UUID
            get() = batteryServiceUuid

        private val batteryLevelCharacteristicUuid = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb")
        internal val BATTERY_LEVEL_CHARACTERISTIC_UUID: UUID
            get() = batteryLevelCharacteristicUuid

    }

}
