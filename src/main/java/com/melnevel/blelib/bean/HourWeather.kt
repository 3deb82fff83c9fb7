/*
 * One hourly forecast entry: numeric weather, temperature and rain, with time and wind as text.
 */
package com.melnevel.blelib.bean

data class HourWeather(
    val weatherIndex: Int,
    val temp: Int,
    val rainProb: Int,
    val time: String,
    val windDeg: String,
    val windSpeed: String
)
