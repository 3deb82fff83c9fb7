/*
 * Builds an alert-notification protobuf message and pairs its serialized bytes with the confirm
 * frame from BaseFactory. getMessage must set the shared data, secondServiceType and
 * secondOperateType fields before it calls confirmCommandByteArray, because that method reads all
 * three.
 */
package com.melnevel.blelib.pbfactory

import com.google.protobuf.ByteString
import com.melnevel.blelib.bean.Common
import com.melnevel.blelib.bean.Ins
import com.melnevel.blelib.bean.UserPhone

/**
 * 警报通知服务
 */
class AlertNotificationServiceFactory : BaseFactory() {
    override val mainServiceType: Common.service_type_index
        get() = Common.service_type_index.enum_SERVICE_TYPE_INDEX_INS

    /**
     * 获取消息
     * @param secondServiceType 服务类型
     * @param operationType 操作类型
     * @param userPhone 手机信息
     * @param isOpen 开关
     */
    fun getMessage(
        secondServiceType: Ins.INS_SERVICE_TYPE,
        operationType: Ins.INS_OPERATE_TYPE,
        userPhone: UserPhone? = null,
        isOpen: Boolean? = null
    ): Pair<ByteArray, ByteArray> {
        val builder = Ins.ins_msg.newBuilder()
        builder.serviceType = mainServiceType
        builder.insServiceType = secondServiceType
        builder.insOperateType = operationType

        // 设置电话号码用户信息
        if (userPhone != null) {
            // Phone details go into a nested message only when userPhone is given. The number is
            // stored as its UTF-8 bytes, and a null uuid or index is sent as 0.
            val insDataMessageBuilder = Ins.ins_data_message.newBuilder()
            insDataMessageBuilder.telNum = ByteString.copyFromUtf8(userPhone.telNumber)
            insDataMessageBuilder.name = userPhone.name
            insDataMessageBuilder.content = userPhone.content
            insDataMessageBuilder.time = userPhone.time
            insDataMessageBuilder.uid = userPhone.uuid ?: 0
            insDataMessageBuilder.count = userPhone.index ?: 0
            builder.insDataMsg = insDataMessageBuilder.build()
        }

        // 设置开关
        if (isOpen != null) {
            // True is sent as 1 and false as 0. A null isOpen leaves config unset in the message.
            val config = if (isOpen) 1 else 0
            builder.config = config
        }

        data = builder.build().toByteArray()
        // toByte keeps only the low 8 bits of the enum number, so a number of 300 would appear as
        // 44 in the frame.
        this.secondServiceType = secondServiceType.number.toByte()
        secondOperateType = operationType.number.toByte()
        return Pair(data, confirmCommandByteArray())
    }

}
