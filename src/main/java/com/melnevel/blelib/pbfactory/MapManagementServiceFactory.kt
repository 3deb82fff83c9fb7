/*
 * Builds a map-service message with one data entry per MapData argument, copying only the non-null
 * fields of each, then serializes it and returns the bytes paired with the confirm command bytes.
 */
package com.melnevel.blelib.pbfactory

import com.melnevel.blelib.bean.Common
import com.melnevel.blelib.bean.Map
import com.melnevel.blelib.bean.MapData

class MapManagementServiceFactory : BaseFactory() {
    override val mainServiceType : Common.service_type_index get() {
        return Common.service_type_index.enum_SERVICE_TYPE_INDEX_MAP
    }

    fun getMessage(operationType : Map.MAP_OPERATE_TYPE, vararg mapData : MapData) : Pair<ByteArray, ByteArray> {

        val mapManagement = Map.map_msg.newBuilder()
            .setServiceType(mainServiceType).setMapOperateType(operationType)
        // With no mapData arguments the message carries only the service and operation type.
        // Entries keep argument order, so the first MapData becomes the first map_data_message.
        for (data in mapData) {

            val builder = Map.map_data_message.newBuilder()
            data.areaId?.let {
                builder.areaId = it
            }
            data.areaType?.let {
                builder.areaType = it
            }
            data.config?.let {
                builder.config = it
            }
            data.mapId?.let {
                builder.mapId = it
            }
            data.progress?.let {
                builder.progress = it
            }
            data.size?.let {
                builder.size = it
            }
            data.url?.let {
                builder.url = it
            }
            data.version?.let {
                builder.version = it
            }
            // A MapData whose fields are all null still adds an empty entry here rather than being
            // skipped.
            mapManagement.addMapDataMsg(builder.build())
        }
        val buildMessage = mapManagement.build()

        val data = buildMessage.toByteArray()
        this.data = data
        //secondOperateType
        secondOperateType = operationType.number.toByte()

        return Pair(this.data, confirmCommandByteArray())
    }
}
