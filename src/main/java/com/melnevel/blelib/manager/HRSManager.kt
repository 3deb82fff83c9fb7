/*
 * Adds optional heart-rate measurement support on top of the UART layer. During the
 * optional-service check it looks up the measurement characteristic and reports support when
 * either the UART side or heart rate is present. The characteristic stays in
 * heartRateCharacteristic until disconnect, and results reach implementers through
 * HRSManagerCallback.
 */
package com.melnevel.blelib.manager

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import java.util.UUID
import no.nordicsemi.android.ble.data.Data

/**
 * 心率设备
 */
abstract class HRSManager<T : HRSManager.HRSManagerCallback>(context: Context) :
    UARTManager<T>(context) {

    companion object {
        /**
         * Declared as var, so any code in this module can reassign these UUIDs; the lookup reads
         * whatever value they hold at check time.
         */
        internal var HR_SERVICE_UUID = UUID.fromString("0000180D-0000-1000-8000-00805f9b34fb")
        internal var HEART_RATE_MEASUREMENT_CHARACTERISTIC_UUID =
            UUID.fromString("00002A37-0000-1000-8000-00805f9b34fb")
    }

    protected var heartRateCharacteristic: BluetoothGattCharacteristic? = null

    protected abstract inner class HRSManagerGattCallback : UARTManagerGattCallback() {
        override fun isOptionalServiceSupported(gatt: BluetoothGatt): Boolean {
            val hrService = gatt.getService(HR_SERVICE_UUID)
            heartRateCharacteristic =
                hrService?.getCharacteristic(HEART_RATE_MEASUREMENT_CHARACTERISTIC_UUID)

            // super is evaluated first in the ||, so the UART lookup always runs and the
            // heart-rate field is already assigned. For example, with no UART service but a
            // heart-rate characteristic, super returns false, the field is non-null, and the
            // result is true.
            return super.isOptionalServiceSupported(gatt) || heartRateCharacteristic != null
        }

        override fun onDeviceDisconnected() {
            super.onDeviceDisconnected()
            heartRateCharacteristic = null
        }
    }

    interface HRSManagerCallback : UARTDataReceivedCallback {
        /**
         * contactDetected, energyExpanded and rrIntervals are nullable, so implementations must
         * handle them being absent; heartRate is always supplied.
         */
        fun onHeartRateMeasurementReceived(
            device: BluetoothDevice?,
            heartRate: Int,
            contactDetected: Boolean?,
            energyExpanded: Int?,
            rrIntervals: List<Int>?
        )

        fun onInvalidDataReceived(device: BluetoothDevice, data: Data)
    }
}
