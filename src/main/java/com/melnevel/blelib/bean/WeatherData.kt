package com.melnevel.blelib.bean

//发送给设备的天气与星历数据
data class WeatherData(
    val threeDayWeather: List<DayWeather>? = null,
    val currentWeather: CurrentWeather? = null,
    val threeHourWeather: List<HourWeather>? = null,
    val airPressure: AirPressure? = null,
    val ephemerisData: Ephemeris? = null
)
