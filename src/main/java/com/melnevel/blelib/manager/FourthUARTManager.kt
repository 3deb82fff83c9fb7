/*
 * Adds a fourth UART-style service on top of ThirdUARTManager, storing its RX and TX
 * characteristics on service discovery and clearing them on disconnect. Its callback interface
 * adds nothing beyond ThirdUARTManagerCallback.
 */
package com.melnevel.blelib.manager

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import java.util.UUID

@SuppressLint("MissingPermission")
abstract class FourthUARTManager<T : FourthUARTManager.FourthUARTManagerCallback>(context: Context) :
    ThirdUARTManager<T>(context) {
    @JvmField
    var mFourthRxCharacteristic: BluetoothGattCharacteristic? = null
    @JvmField
    var mFourthTxCharacteristic: BluetoothGattCharacteristic? = null

    /**
     * 定义Callback接口
     */
    interface FourthUARTManagerCallback : ThirdUARTManagerCallback

    companion object {
        /**
         * Same layout as the control service UUIDs in ControlUARTManager but with a different
         * final group, which keeps the two lookups from matching each other's service.
         */
        internal val UART_SERVICE_UUID: UUID = java.util.UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca6e")
        internal val RX_CHAR_UUID: UUID = java.util.UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca6e")
        internal val TX_CHAR_UUID: UUID = java.util.UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca6e")
    }

    protected abstract inner class FourthUARTManagerGattCallback : ThirdUARTManagerGattCallback() {

        override fun isOptionalServiceSupported(gatt: BluetoothGatt): Boolean {
            gatt.getService(UART_SERVICE_UUID)?.apply {
                mFourthTxCharacteristic = getCharacteristic(TX_CHAR_UUID)
                mFourthRxCharacteristic = getCharacteristic(RX_CHAR_UUID)
            }
            // True if any ancestor check succeeds or either characteristic exists, so the
            // individual fields may still be null.
            return super.isOptionalServiceSupported(gatt) || mFourthTxCharacteristic != null || mFourthRxCharacteristic != null
        }

        /**
         * Parent cleanup runs first, then both handles are nulled so the next session starts
         * without stale characteristics.
         */
        override fun onDeviceDisconnected() {
            super.onDeviceDisconnected()
            mFourthRxCharacteristic = null
            mFourthTxCharacteristic = null
        }
    }
}
