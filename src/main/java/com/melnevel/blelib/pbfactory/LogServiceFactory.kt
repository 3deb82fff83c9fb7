/*
 * Builds a log request for the log service from a main and a sub operation, serializes it, and
 * returns the bytes paired with the confirm command bytes.
 */
package com.melnevel.blelib.pbfactory

import com.melnevel.blelib.bean.Common
import com.melnevel.blelib.bean.Log

class LogServiceFactory : BaseFactory() {
    override val mainServiceType : Common.service_type_index get() {
        return Common.service_type_index.enum_SERVICE_TYPE_INDEX_LOG
    }

    fun getMessage(
        serviceOperationType : Common.SERVICE_OPERATE_TYPE,
        subOperationType : Log.LOG_SUB_OPERATE_TYPE
    ) : Pair<ByteArray, ByteArray> {
        val logMessage = Log.log_msg.newBuilder()

        logMessage.service = mainServiceType
        logMessage.operate = serviceOperationType
        logMessage.subOperate = subOperationType

        val message = logMessage.build()

        val data = message.toByteArray()
        this.data = data
        //secondOperateType
        secondOperateType = serviceOperationType.number.toByte()

        // The sub operation travels only inside the encoded message, while secondOperateType takes
        // the main operation's enum number narrowed to a byte.
        return Pair(this.data, confirmCommandByteArray())
    }
}
