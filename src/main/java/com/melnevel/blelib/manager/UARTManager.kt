/*
 * Forms the base UART layer for these managers. On the optional-service check it fetches the
 * transmit and receive characteristics of one UART service into public fields, and it drops them
 * on disconnect. Events go to a separately held callback of type T, set through
 * setReceivedCallback, rather than through the BleManagerCallbacks type given to
 * LoggableBleManager. UARTDataReceivedCallback lists every event an implementer must handle:
 * device settings and names, activity history, FIT file transfer, raw UART traffic and RSSI.
 */
package com.melnevel.blelib.manager

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import com.melnevel.blelib.bean.DeviceSettings
import com.melnevel.blelib.bean.FitDecodeResult
import com.melnevel.blelib.bean.HistoryActivity
import com.melnevel.blelib.utils.ErrorCode
import java.util.UUID
import no.nordicsemi.android.ble.data.Data

abstract class UARTManager<T : UARTManager.UARTDataReceivedCallback>
    (context: Context) : LoggableBleManager<no.nordicsemi.android.ble.BleManagerCallbacks>(context) {
    /**
     * Null until set, so every dispatch must null-check it. Because the var is public, assigning
     * it directly has the same effect as setReceivedCallback.
     */
    var mReceivedCallback: T? = null // UARTDataReceivedCallback


    var mTxCharacteristic: BluetoothGattCharacteristic? = null//发送UUID
    var mRxCharacteristic: BluetoothGattCharacteristic? = null//收到UUID

    protected abstract inner class UARTManagerGattCallback : BleManagerGattCallback() {
        override fun isOptionalServiceSupported(gatt: BluetoothGatt): Boolean {
            val controlService = gatt.getService(UART_SERVICE_UUID)
            if (controlService != null) {
                mTxCharacteristic = controlService.getCharacteristic(TX_CHAR_UUID)//发送UUID
                mRxCharacteristic = controlService.getCharacteristic(RX_CHAR_UUID)//收到UUID
            }

            // True when at least one of the two characteristics exists, so a service offering only
            // one still counts. If the service is absent, both fields keep their current values.
            return (mRxCharacteristic != null || mTxCharacteristic != null)
        }

        /**
         * Does not call super and only resets the two fields, so the next service check starts
         * from null.
         */
        override fun onDeviceDisconnected() {
            mTxCharacteristic = null
            mRxCharacteristic = null
        }
    }

    fun setReceivedCallback(callback: T?) {
        this.mReceivedCallback = callback
    }

    /**
     * 初始化UUID
     */
    companion object {
        /**
         * Subclasses declare constants with these same names but different values. Unqualified
         * uses in this class read these.
         */
        internal val UART_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e")
        internal val RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e")
        internal val TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e")

    }

    /**
     * 实现接口,负责实现收到服务发来的信息后接收和发送以何种方式去处理
     */
    interface UARTDataReceivedCallback {
        fun onReadDeviceInformation(device: BluetoothDevice, settings: DeviceSettings)
        fun onReadActivityReceived(device: BluetoothDevice, activityList: List<HistoryActivity>)
        fun onParsingPBException(device: BluetoothDevice, errMsg: String)
        fun onDeleteActivityFitFile(device: BluetoothDevice, isSuccess: Boolean)
        fun onManufacturerIDReceived(device: BluetoothDevice, id: String)
        fun onWriteManufacturerIDReceived(device: BluetoothDevice, isSuccess: Boolean)
        /**
         * Progress, error and completion reports all carry the same fileID, so one file transfer
         * can be tracked across the three events.
         */
        fun onReadActivityFitFileProgress(device: BluetoothDevice, fileID: Long, size: Int)
        fun onReadActivityFitFileError(
            device: BluetoothDevice,
            fileID: Long,
            error: ErrorCode.CyclingDataError
        )


        fun onWriteDeviceInformation(device: BluetoothDevice, isSuccess: Boolean)
        fun onWriteDeviceNameReceived(device: BluetoothDevice, name: String)
        fun onWriteManufacturerNameReceived(device: BluetoothDevice, isSuccess: Boolean)

        /**
         * fitDecodeResult is nullable, so a finished transfer can deliver the raw FIT bytes
         * without a decoded result.
         */
        fun onReadActivityFitFileComplete(
            device: BluetoothDevice,
            fileID: Long,
            fitByteArray: ByteArray,
            fitDecodeResult: FitDecodeResult?
        )

        fun onUARTDataSent(device: BluetoothDevice, data: Data)
        fun onUARTDataReceived(device: BluetoothDevice, data: Data)
        fun onReadRssi(device: BluetoothDevice, rssi: Int)
    }

}
