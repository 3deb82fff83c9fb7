/*
 * Builds a configuration protobuf message and its confirm frame. The frame's second service and
 * operation bytes are taken from the message itself.
 */
package com.melnevel.blelib.pbfactory

import com.melnevel.blelib.bean.Common
import com.melnevel.blelib.bean.Config

/**
 * 电脑配置服务
 */
class ComputerConfigureServiceFactory : BaseFactory() {
    override val mainServiceType: Common.service_type_index
        get() = Common.service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG
    /**
     * This fallback message sets the main service and gives both config types the value NONE.
     * getMessage uses it when no config is passed.
     */
    private fun conf() = Config.config_msg.newBuilder()
        .apply {
            serviceType = mainServiceType
            configSeviceType = Config.CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_NONE
            configOperateType = Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_NONE
        }.build()

    /**
     * 获取消息，未传配置时使用空配置
     */
    fun getMessage(computerConfig: Config.config_msg? = null): Pair<ByteArray, ByteArray> {
        // A config that is passed in is sent unchanged, including whatever serviceType it already
        // holds.
        val protoMessage = computerConfig ?: conf()
        data = protoMessage.toByteArray()
        secondServiceType = protoMessage.configSeviceType.number.toByte()
        secondOperateType = protoMessage.configOperateType.number.toByte()
        return Pair(data, confirmCommandByteArray())
    }
}
