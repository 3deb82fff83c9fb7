package com.melnevel.blelib

/**
 * Status byte sent in the confirm frame of IGPDeviceManager.sendWeatherError.
 */
enum class WeatherErrorType(val code: Byte)
