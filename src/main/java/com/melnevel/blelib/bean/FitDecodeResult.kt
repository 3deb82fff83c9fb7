package com.melnevel.blelib.bean

import java.util.Date

//解码后的活动 FIT 文件：文件长度（文件头 + 数据 + 2 字节 CRC）
// Points are (latitude, longitude) in degrees; times are FIT times as Dates; timeZoneOffset is
// local minus UTC in seconds. A value the file doesn't hold stays null.
class FitDecodeResult(val fileLength: Long) {
    var createTime: Date? = null
    var product: Int? = null
    var serial: Long? = null
    var rideActivity: String? = null
    var startTime: Date? = null
    var timeZoneOffset: Long? = null
    var startPoint: Pair<Double, Double>? = null
    var endPoint: Pair<Double, Double>? = null
    var northeast: Pair<Double, Double>? = null
    var southwest: Pair<Double, Double>? = null
    var centerPoint: Pair<Double, Double>? = null
    var waypoints: List<Pair<Double, Double>> = emptyList()
}
