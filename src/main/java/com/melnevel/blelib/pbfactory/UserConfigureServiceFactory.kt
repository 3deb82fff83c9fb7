/*
 * Builds the user-configuration protobuf request for one operation. It stores the serialized bytes
 * in the inherited data field and the operation number as secondOperateType. Only after both are
 * set does it call confirmCommandByteArray(), and it returns the two byte arrays as a pair.
 */
package com.melnevel.blelib.pbfactory

import com.melnevel.blelib.bean.Common
import com.melnevel.blelib.bean.UserConfig
import com.melnevel.blelib.bean.UserConfigBean

class UserConfigureServiceFactory : BaseFactory() {

    override val mainServiceType : Common.service_type_index get() {
        return Common.service_type_index.enum_SERVICE_TYPE_INDEX_USER_CONFIG
    }

    fun getMessage(
            operationType: UserConfig.USER_CONFIG_OPERATE_TYPE,
            userConfigBean: UserConfigBean? = null
    ): Pair<ByteArray, ByteArray> {

        val userConfigMsgBuilder = UserConfig.user_config_msg.newBuilder().apply {
            serviceType = mainServiceType
            userConfigOperateType = operationType
            // With a null bean no user data message is attached, so only the service type and the
            // operation type are encoded.
            userConfigBean?.apply {
                val configDataMessage = UserConfig.user_config_data_msg.newBuilder().apply {
                    sex = userConfigBean.sex
                    // Weight and bike weight are sent times ten, so 72 becomes 720; the other
                    // fields pass through unchanged.
                    weight = userConfigBean.weight * 10
                    age = userConfigBean.age
                    height = userConfigBean.height
                    wheelDia = userConfigBean.wheelDia
                    bikeWeight = userConfigBean.bikeWeight * 10
                    timeZone = userConfigBean.timeZone
                    memberId = userConfigBean.memberId

                }
                userConfigDataMessage = configDataMessage.build()
            }

        }.build()

        this.data = userConfigMsgBuilder.toByteArray()
        secondOperateType = operationType.number.toByte()
        return Pair(this.data, confirmCommandByteArray())
    }

}
