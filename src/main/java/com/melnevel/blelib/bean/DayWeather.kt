/*
 * One day's forecast: weather index, temperature range, rain probability and a text field.
 */
package com.melnevel.blelib.bean

data class DayWeather(
    val weatherIndex: Int,
    val maxTemp: Int,
    val minTemp: Int,
    val rainProb: Int,
    val data: String
)
