/*
 * Adds Cycling Speed and Cadence support on top of FourthUARTManager. When optional services are
 * checked, the GATT callback finds the CSC service, keeps its measurement and feature
 * characteristics, and queues a read of the feature flags that sets cscType. Wheel and crank
 * tracking values are public fields, most exposed to Java through @JvmField. The callback
 * interface adds distance and crank-cadence reports for listeners.
 */
package com.melnevel.blelib.manager

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context

import java.util.UUID

import no.nordicsemi.android.ble.callback.DataReceivedCallback
import no.nordicsemi.android.ble.data.Data

/**
 * 计算速度和踏频
 */
abstract class CSCManager<T: CSCManager.CSCManagerCallback>(context: Context) : FourthUARTManager<T>(context){

    /**
     * Set during discovery and cleared on disconnect; its presence decides whether the optional
     * CSC check passes.
     */
    protected var measurementCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * Internal so other code in the module can read the feature characteristic.
     */
    internal var featureCharacteristic: BluetoothGattCharacteristic? = null

    // 周长
    var wheelSize: Float = 0.0f

    // 记录蓝牙属性
    var cscType = CSCType.Unknown

    // 用来控制测量速度和踏频
    @JvmField
    var mInitialWheelRevolutions = -1L
    @JvmField
    var mLastWheelRevolutions = -1L
    @JvmField
    var mLastWheelEventTime = -1
    @JvmField
    var mLastCrankRevolutions = -1
    @JvmField
    var mLastCrankEventTime = -1
    @JvmField
    var mWheelCadence = -1.0f
    /**
     * A constant default kept apart from wheelSize, which starts at 0.0f.
     */
    @JvmField
    val WHEEL_CIRCUMFERENCE_DEFAULT = 2340.0f

    /**
     * Derived from the two low bits of the CSC Feature value.
     */
    enum class CSCType{
        Unknown,
        Speed,
        Cadence,
        SpeedAndCadence
    }

    protected abstract inner class CSCManagerGattCallback : FourthUARTManagerGattCallback(){

        override fun isOptionalServiceSupported(gatt: BluetoothGatt): Boolean {
            val service = gatt.getService(CYCLING_SPEED_AND_CADENCE_SERVICE_UUID)
            if (service != null) {
                measurementCharacteristic = service.getCharacteristic(CSC_MEASUREMENT_CHARACTERISTIC_UUID)
                featureCharacteristic = service.getCharacteristic(CSC_FEATURE_CHARACTERISTIC_UUID)

                if(featureCharacteristic != null) {
                    // The read is queued rather than awaited, so cscType stays Unknown until the
                    // response arrives after this method returns.
                    readCharacteristic(featureCharacteristic)
                        .with(object : DataReceivedCallback{
                            override fun onDataReceived(
                                device: BluetoothDevice,
                                data: Data
                            ) {
                                // Bit 0 of the feature flags marks wheel revolution data.
                                val speedSupported = (data.getIntValue(Data.FORMAT_UINT8, 0)!! and 1) == 1
                                // Bit 1 marks crank revolution data.
                                val cadenceSupported = ((data.getIntValue(Data.FORMAT_UINT8, 0)!! shr 1) and 1) == 1
                                // For example, flags 0x03 give SpeedAndCadence, 0x01 gives Speed,
                                // 0x02 gives Cadence and 0x00 gives Unknown.
                                cscType = when {
                                    speedSupported && cadenceSupported -> CSCType.SpeedAndCadence
                                    speedSupported -> CSCType.Speed
                                    cadenceSupported -> CSCType.Cadence
                                    else -> CSCType.Unknown
                                }
                            }

                        })
                        .enqueue()
                }

            }
            // Only the measurement characteristic counts here; a service offering just the feature
            // characteristic does not pass.
            return super.isOptionalServiceSupported(gatt) || measurementCharacteristic != null
        }

        override fun onDeviceDisconnected() {
            super.onDeviceDisconnected()
            // Only the measurement reference is reset here; featureCharacteristic and cscType keep
            // their values.
            measurementCharacteristic = null
        }

    }


    interface CSCManagerCallback : FourthUARTManagerCallback{

        fun onDistanceChanged(device: BluetoothDevice, totalDistance: Float, distance: Float, speed: Float)

        fun onCrankDataChanged(device: BluetoothDevice, crankCadence: Float, gearRatio: Float)

    }

    companion object {
        /**
         * Standard Cycling Speed and Cadence service (0x1816), CSC Measurement (0x2A5B) and CSC
         * Feature (0x2A5C) on the Bluetooth base UUID.
         */
        private val cyclingSpeedAndCadenceServiceUuid = UUID.fromString("00001816-0000-1000-8000-00805f9b34fb")
        internal val CYCLING_SPEED_AND_CADENCE_SERVICE_UUID: UUID
            get() = cyclingSpeedAndCadenceServiceUuid

        private val cscMeasurementCharacteristicUuid = UUID.fromString("00002A5B-0000-1000-8000-00805f9b34fb")
        internal val CSC_MEASUREMENT_CHARACTERISTIC_UUID: UUID
            get() = cscMeasurementCharacteristicUuid

        private val cscFeatureCharacteristicUuid = UUID.fromString("00002A5C-0000-1000-8000-00805f9b34fb")
        internal val CSC_FEATURE_CHARACTERISTIC_UUID: UUID
            get() = cscFeatureCharacteristicUuid

    }

}
