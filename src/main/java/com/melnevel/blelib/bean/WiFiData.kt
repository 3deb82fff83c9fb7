package com.melnevel.blelib.bean

//设备的 WiFi 状态或扫描到的 WiFi
data class WiFiData(
    val status: Int? = null,
    val ssid: String? = null,
    val password: String? = null,
    val openStatus: Int? = null,
    val level: Int? = null
)
