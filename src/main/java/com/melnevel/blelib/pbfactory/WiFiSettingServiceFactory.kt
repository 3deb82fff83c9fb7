/*
 * Builds the Wi-Fi protobuf request for one operation, stores its bytes in the inherited data
 * field and the operation number as secondOperateType, then returns them paired with
 * confirmCommandByteArray().
 */
package com.melnevel.blelib.pbfactory

import com.melnevel.blelib.bean.Common
import com.melnevel.blelib.bean.Wifi

class WiFiSettingServiceFactory : BaseFactory() {

    override val mainServiceType : Common.service_type_index get() {
        return Common.service_type_index.enum_SERVICE_TYPE_INDEX_WIFI
    }

    fun getMessage(
            operationType: Wifi.WIFI_OPERATE_TYPE,
            wifiData: Wifi.wifi_data_message? = null
    ): Pair<ByteArray, ByteArray> {
        val wifiMsgBuilder = Wifi.wifi_msg.newBuilder().apply {
            serviceType = mainServiceType
            wifiOperateType = operationType
            // At most one Wi-Fi data entry is added; with null the message holds only the service
            // type and the operation type.
            wifiData?.let { addWifiDataMsg(it) }
        }.build()
        this.data = wifiMsgBuilder.toByteArray()
        secondOperateType = operationType.number.toByte()
        return Pair(this.data, confirmCommandByteArray())
    }

}
