package com.melnevel.blelib.bean

import java.io.Serializable

//地图相关实体类
data class MapData(
    val mapId: Int? = null,
    val areaId: String? = null, //唯一标识
    val version: Int? = null, //地图版本

    val url: String? = null, //地图下载路径

    val size: Int? = null, //地图大小

    val areaType: Int? = null, // 是否是 全球地图0/机油或者额外1

    val progress: Int? = null,//下载进度

    val config: Int ?= null//配置
    ): Serializable
