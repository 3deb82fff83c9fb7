/*
 * Serializes a real-time trace request that holds only the service type and the operation. Stores
 * the bytes and the operation number on the factory, then returns them paired with the confirm
 * command bytes.
 */
package com.melnevel.blelib.pbfactory

import com.melnevel.blelib.bean.Common
import com.melnevel.blelib.bean.RealTimeTrace

class RealTimeTraceServiceFactory : BaseFactory() {
    override val mainServiceType : Common.service_type_index get() {
        return Common.service_type_index.enum_SERVICE_TYPE_INDEX_REAL_TIME_TRACE
    }

    fun getMessage(operationType: RealTimeTrace.REAL_TIME_TRACE_OPERATE_TYPE) : Pair<ByteArray, ByteArray> {

        val realTimeTrace = RealTimeTrace.real_time_trace_msg.newBuilder()
        //构建message
        realTimeTrace.serviceType = mainServiceType
        realTimeTrace.realTimeTraceOperateType = operationType

        val buildMessage = realTimeTrace.build()

        val data = buildMessage.toByteArray()
        this.data = data
        //secondOperateType
        secondOperateType = operationType.number.toByte()

        // Reusing one instance overwrites the data and secondOperateType left by the earlier call.
        return Pair(this.data, confirmCommandByteArray())
    }
}
