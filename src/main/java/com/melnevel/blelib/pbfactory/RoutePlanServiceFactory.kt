/*
 * Builds a route-plan message listing one entry per line id. It can also carry raw file content
 * and a list range. It then serializes the message and pairs it with the confirm command bytes.
 */
package com.melnevel.blelib.pbfactory

import com.google.protobuf.ByteString
import com.melnevel.blelib.bean.Common
import com.melnevel.blelib.bean.RoutePlan

class RoutePlanServiceFactory : BaseFactory() {
    override val mainServiceType : Common.service_type_index get() {
        return Common.service_type_index.enum_SERVICE_TYPE_INDEX_ROUTE_PLAN
    }

    fun getMessage(operationType : RoutePlan.ROUTE_PLAN_OPERATE_TYPE,
                   vararg lineID : String,
                   fileType : Array<String>? = null,
                   fileData : ByteArray? = null,
                   fileName : String? = null,
                   fileDistance : Int? = null,
                   range : Common.file_list_get_message? = null
    ) : Pair<ByteArray, ByteArray> {
        val routePlanDataMessage = RoutePlan.route_plan_data_msg.newBuilder()
            .setServiceType(mainServiceType).setRoutePlanOperateType(operationType)
        // count walks fileType in step with lineID. Any call that passes line ids therefore needs
        // a non-null fileType at least as long as lineID. With no ids, fileType is never read.
        var count = 0
        for(lineId in lineID) {
            // Each line id is also listed with its extension, for example "12" with "gpx" becomes
            // "12.gpx".
            routePlanDataMessage.addLineId("$lineId.${fileType!![count]}")

            // lineId.toInt() throws NumberFormatException for a non-numeric id.
            val lineIdBuilder = RoutePlan.route_plan_info_message.newBuilder().setId(lineId.toInt())
                .setFileType(fileType(fileType[count]))
            routePlanDataMessage.addRoutePlanInfoMsg(
                lineIdBuilder.setName(fileName ?: lineId)
                .setTotalDistance(fileDistance ?: 0).build())
            count ++
        }
        fileData?.let {
            routePlanDataMessage.setFileContent(ByteString.copyFrom(fileData))
        }

        range?.let {
            routePlanDataMessage.setRouteListGetMsg(range)
        }

        val message = routePlanDataMessage.build()

        val data = message.toByteArray()
        this.data = data
        //secondOperateType
        secondOperateType = operationType.number.toByte()

        return Pair(this.data, confirmCommandByteArray())
    }

    /**
     * Maps a lowercase extension to the route-plan file type. Matching is exact, so "GPX" or any
     * unknown string yields the invalid type.
     */
    fun fileType(typeString : String) : RoutePlan.ROUTE_PLAN_FILE_TYPE {
        return when(typeString) {
            "fit" -> RoutePlan.ROUTE_PLAN_FILE_TYPE.enum_ROUTE_PLAN_FILE_TYPE_FIT
            "gpx" -> RoutePlan.ROUTE_PLAN_FILE_TYPE.enum_ROUTE_PLAN_FILE_TYPE_GPX
            "tcx" -> RoutePlan.ROUTE_PLAN_FILE_TYPE.enum_ROUTE_PLAN_FILE_TYPE_TCX
            "cnx" -> RoutePlan.ROUTE_PLAN_FILE_TYPE.enum_ROUTE_PLAN_FILE_TYPE_CNX
            "xml" -> RoutePlan.ROUTE_PLAN_FILE_TYPE.enum_ROUTE_PLAN_FILE_TYPE_XML
            else -> RoutePlan.ROUTE_PLAN_FILE_TYPE.enum_ROUTE_PLAN_FILE_TYPE_INVALID
        }
    }
}
