/*
 * Builds a device-status request that holds only the main service and the operation type, and
 * returns its bytes together with the confirm frame.
 */
package com.melnevel.blelib.pbfactory

import com.melnevel.blelib.bean.Common
import com.melnevel.blelib.bean.DevStatus

/**
 * 设备状态服务
 */
class DeviceStatusServiceFactory : BaseFactory() {
    override val mainServiceType: Common.service_type_index
        get() = Common.service_type_index.enum_SERVICE_TYPE_INDEX_DEV_STATUS

    /**
     * 获取消息
     * @param operationType 操作类型
     */
    fun getMessage(operationType: DevStatus.DEV_STATUS_OPERATE_TYPE): Pair<ByteArray, ByteArray> {
        val builder = DevStatus.dev_status_msg.newBuilder()
        builder.serviceType = mainServiceType
        builder.opType = operationType
        data = builder.build().toByteArray()
        // secondServiceType is not set here, so the frame carries the instance's current value,
        // which is 0xFF on a new factory.
        secondOperateType = operationType.number.toByte()
        return Pair(data, confirmCommandByteArray())
    }
}
