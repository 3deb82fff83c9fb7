/*
 * Builds a cycling-data protobuf message and pairs its bytes with the confirm frame. File flags,
 * file content, auto-upload settings and list range are added only when they are given.
 */
package com.melnevel.blelib.pbfactory

import com.google.protobuf.ByteString
import com.melnevel.blelib.bean.Common
import com.melnevel.blelib.bean.CyclingData

/**
 * 骑行数据服务
 */
class CyclingDataServiceFactory constructor() : BaseFactory() {
    override val mainServiceType: Common.service_type_index
        get() = Common.service_type_index.enum_SERVICE_TYPE_INDEX_CYCLING_DATA

    /**
     * 获取消息
     * @param operationType 操作类型
     * @param cyclingData 文件索引
     * @param fileData 文件内容
     * @param wifiUploadData WiFi传输骑行数据
     * @param range 设置文件列表信息
     */
    fun getMessage(operationType: CyclingData.CYCLING_DATA_OPERATE_TYPE,
                   vararg cyclingData: CyclingData.cycling_data_file_flag_message,
                   fileData: ByteArray? = null,
                   wifiUploadData: CyclingData.cycling_data_auto_upload_message? = null,
                   range: Common.file_list_get_message? = null): Pair<ByteArray, ByteArray> {
        val builder = CyclingData.cycling_data_msg.newBuilder()
        builder.serviceType = mainServiceType
        // The file flag messages that follow are appended in the order passed. Passing none leaves
        // the list empty.
        builder.cyclingDataOperateType = operationType
        // 设置文件索引
        cyclingData.forEach { builder.addCyclingDataFileFlagMsg(it) }
        // 设置文件内容
        if (fileData != null) {
            // ByteString.copyFrom copies the array, so later changes to fileData do not reach the
            // message.
            builder.fileContent = ByteString.copyFrom(fileData)
        }

        // 设置WiFi传输骑行数据
        if (wifiUploadData != null) {
            builder.cyclingDataAutoUploadMsg = wifiUploadData
        }

        // 设置文件列表信息
        if (range != null) {
            builder.listMsg = range
        }
        data = builder.build().toByteArray()
        // Only the operation byte is set here. secondServiceType keeps the instance's current
        // value, which is 0xFF on a new factory.
        secondOperateType = operationType.number.toByte()
        return Pair(data, confirmCommandByteArray())
    }

}
