/*
 * Builds a BLE pairing message for one operation, optionally with a single data entry taken from
 * BleData, and returns its bytes paired with the confirm command bytes.
 */
package com.melnevel.blelib.pbfactory

import com.melnevel.blelib.bean.Ble
import com.melnevel.blelib.bean.BleData
import com.melnevel.blelib.bean.Common

class PairBondServiceFactory : BaseFactory() {
    override val mainServiceType : Common.service_type_index get() {
        return Common.service_type_index.enum_SERVICE_TYPE_INDEX_BLE
    }

    fun getMessage(operationType : Ble.BLE_OPERATE_TYPE, bleData: BleData? = null) : Pair<ByteArray, ByteArray> {
        val bleMsg = Ble.ble_msg.newBuilder()
            .setServiceType(mainServiceType).setBleOperateType(operationType)
        bleData?.let { data ->
            val bleDataBuilder = Ble.ble_data_message.newBuilder()
            data.memberID?.let {
                bleDataBuilder.memberId = it
            }

            // a missing status fails here
            val statusBuilder = data.status?.let {
                // Protobuf setters return the same builder, so statusBuilder is bleDataBuilder
                // with the member id already set. It is built as the only data entry.
                bleDataBuilder.setStatus(it)
            }
            bleMsg.addBleDataMsg(statusBuilder!!.build())
        }

        val data = bleMsg.build().toByteArray()
        this.data = data
        secondOperateType = operationType.number.toByte()
        return Pair(this.data, confirmCommandByteArray())
    }
}
