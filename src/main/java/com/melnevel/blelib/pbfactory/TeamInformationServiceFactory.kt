/*
 * Packs a list of team members' positions, nicknames and statuses into a team-info SET message and
 * returns its bytes paired with the confirm command bytes.
 */
package com.melnevel.blelib.pbfactory

import com.melnevel.blelib.bean.Common
import com.melnevel.blelib.bean.TeamInfo
import com.melnevel.blelib.bean.TeamInformationBean

class TeamInformationServiceFactory : BaseFactory() {
    override val mainServiceType : Common.service_type_index get() {
        return Common.service_type_index.enum_SERVICE_TYPE_INDEX_TEAM_INFO
    }

    fun getMessage(teamInformationDataList : List<TeamInformationBean>) : Pair<ByteArray, ByteArray> {

        val builder = TeamInfo.team_info_msg.newBuilder()
            .setServiceType(mainServiceType)
            .setTeamInfoOperateType(TeamInfo.TEAM_INFO_OPERATE_TYPE.enum_TEAM_INFO_OPERATE_TYPE_SET)
            .addAllTeamInfoDataMessage(
                teamInformationDataList.map {
                    TeamInfo.team_info_data_msg.newBuilder().run {
                        longitude = it.longitude
                        latitude = it.latitude
                        nickName = it.nick_name
                        status = it.status
                        build()
                    }
                }
            )

        val message = builder.build()

        val data = message.toByteArray()
        this.data = data
        //secondOperateType
        secondOperateType = message.teamInfoOperateType.number.toByte()

        // secondOperateType is taken from the built message, so it is always the SET operation's
        // number.
        return Pair(this.data, confirmCommandByteArray())
    }
}
