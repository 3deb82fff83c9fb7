/*
 * Groups current weather with integer temperatures, plus time and wind kept as text.
 */
package com.melnevel.blelib.bean

data class CurrentWeather(
    val currentWeather: Int,
    val currentTemp: Int,
    val maxTemp: Int,
    val minTemp: Int,
    val time: String,
    val windDeg: String,
    val windSpeed: String
)
