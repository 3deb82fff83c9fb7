/*
 * Builds a firmware-upgrade protobuf message, with an optional nested firmware-data part, and
 * pairs its bytes with the confirm frame.
 */
package com.melnevel.blelib.pbfactory

import com.melnevel.blelib.bean.Common
import com.melnevel.blelib.bean.Firmware
import com.melnevel.blelib.bean.FirmwareData

/**
 * 固件升级服务
 */
class FirmwareUpgradeServiceFactory : BaseFactory() {
    override val mainServiceType: Common.service_type_index
        get() = Common.service_type_index.enum_SERVICE_TYPE_INDEX_FIRMWARE

    /**
     * 获取消息
     * @param operationType 操作类型
     * @param firmwareData 固件信息
     */
    fun getMessage(
        operationType: Firmware.FIRMWARE_OPERATE_TYPE,
        firmwareData: FirmwareData? = null
    ): Pair<ByteArray, ByteArray> {
        val builder = Firmware.firmware_msg.newBuilder()
        builder.serviceType = mainServiceType
        builder.firmwareOperateType = operationType
        // 设置固件信息
        firmwareData?.let {
            // The nested message is attached whenever firmwareData is given, even if all of its
            // fields are null. Each field is copied only when it is non-null, so unset fields keep
            // their protobuf defaults.
            val subBuilder = Firmware.firmware_data_message.newBuilder()
            // 设置BLE版本信息
            it.bleVersion?.let { subBuilder.bleFirmwareVer = it }
            // 设置固件大小
            it.firmwareSize?.let { subBuilder.firmwareSize = it }
            // 设置MCU版本信息
            it.mcuVersion?.let { subBuilder.mcuFirmwareVer = it }
            // 设置固件进度
            it.progress?.let { subBuilder.process = it }
            // 设置固件URL
            it.url?.let { subBuilder.url = it }
            builder.firmwareDataMsg = subBuilder.build()
        }
        this.data = builder.build().toByteArray()
        // secondServiceType is left unchanged, so a new factory sends 0xFF in that position.
        secondOperateType = operationType.number.toByte()
        val array = confirmCommandByteArray()
        return Pair(data, array)
    }

}
