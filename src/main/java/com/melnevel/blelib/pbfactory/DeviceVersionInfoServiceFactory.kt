/*
 * Builds a device-version-info request that holds only the main service and the operation type,
 * and returns its bytes together with the confirm frame.
 */
package com.melnevel.blelib.pbfactory

import com.melnevel.blelib.bean.Common
import com.melnevel.blelib.bean.DevVerInfo

/**
 * 设备版本信息服务
 */
class DeviceVersionInfoServiceFactory : BaseFactory() {
    override val mainServiceType: Common.service_type_index
        get() = Common.service_type_index.enum_SERVICE_TYPE_INDEX_DEV_VER_INFO

    /**
     * 获取消息
     * @param mOperationType 操作类型
     */
    fun getMessage(mOperationType: DevVerInfo.OPERATE_TYPE): Pair<ByteArray, ByteArray> {
        val builder = DevVerInfo.dev_ver_info_msg.newBuilder()
        builder.serviceType = mainServiceType
        builder.operateType = mOperationType
        this.data = builder.build().toByteArray()
        secondOperateType = mOperationType.number.toByte()
        // This call comes after data and secondOperateType are set, because
        // confirmCommandByteArray reads both of them.
        val commandData = confirmCommandByteArray()
        return Pair(data, commandData)
    }

}
