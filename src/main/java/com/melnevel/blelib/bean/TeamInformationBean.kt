package com.melnevel.blelib.bean

/**
 * 描述: 组队消息
 */

data class TeamInformationBean(
    val nick_name: String,  //昵称
    val latitude: Double,   //纬度
    val longitude: Double,  //经度
    val status: Int       //状态
)
