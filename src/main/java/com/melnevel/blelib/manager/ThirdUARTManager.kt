/*
 * Repeats the UART characteristic lookup with this class's own service and characteristic UUIDs.
 * It stores the results in separate mThird fields and adds them to the optional-service result
 * after the inherited check. The fields are filled during the service check and cleared after the
 * superclass disconnect handling.
 */
package com.melnevel.blelib.manager

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import java.util.UUID

/**
 * uart 设备
 */
abstract class ThirdUARTManager<T : ThirdUARTManager.ThirdUARTManagerCallback>
    (context: Context) : ControlUARTManager<T>(context) {
    var mThirdTxCharacteristic: BluetoothGattCharacteristic? = null//发送UUID
    var mThirdRxCharacteristic: BluetoothGattCharacteristic? = null//收到UUID

    protected abstract inner class ThirdUARTManagerGattCallback : ControlUARTManagerGattCallback() {
        override fun isOptionalServiceSupported(gatt: BluetoothGatt): Boolean {
            val controlService = gatt.getService(UART_SERVICE_UUID)
            // If the service is absent, the mThird fields keep their current values, which are
            // null after a disconnect.
            if (controlService != null) {
                mThirdTxCharacteristic = controlService.getCharacteristic(TX_CHAR_UUID)//发送UUID
                mThirdRxCharacteristic = controlService.getCharacteristic(RX_CHAR_UUID)//收到UUID
            }

            // The inherited check runs first and always runs. The mThird fields decide the result
            // only when every parent lookup found nothing.
            return (super.isOptionalServiceSupported(gatt) || mThirdTxCharacteristic != null || mThirdRxCharacteristic != null)
        }

        override fun onDeviceDisconnected() {
            super.onDeviceDisconnected()
            mThirdTxCharacteristic = null
            mThirdRxCharacteristic = null
        }
    }

    interface ThirdUARTManagerCallback : ControlUARTManagerCallback {

    }

    companion object {
        /**
         * These values differ from UARTManager's constants only in the final hex digits.
         * Unqualified uses inside this class read these values.
         */
        internal val UART_SERVICE_UUID =
            UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca7e")
        internal val RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca7e")
        internal val TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca7e")

    }

}
