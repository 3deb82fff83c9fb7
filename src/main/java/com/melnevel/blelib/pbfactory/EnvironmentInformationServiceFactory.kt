/*
 * Builds a weather and environment protobuf message under the BACK main service and pairs its
 * bytes with the confirm frame. Each part of weatherData is added only when that part is non-null:
 * the three-day forecast, the current weather, the three-hour forecast, the air pressure and the
 * ephemeris file. A null weatherData therefore sends only the service and operation types.
 */
package com.melnevel.blelib.pbfactory

import com.google.protobuf.ByteString
import com.melnevel.blelib.bean.Back
import com.melnevel.blelib.bean.Common
import com.melnevel.blelib.bean.WeatherData

/**
 * 环境信息服务
 */
class EnvironmentInformationServiceFactory : BaseFactory() {
    override val mainServiceType: Common.service_type_index
        get() = Common.service_type_index.enum_SERVICE_TYPE_INDEX_BACK

    /**
     * 获取消息
     * @param secondServiceType 服务类型
     * @param operationType 操作类型
     * @param weatherData 天气信息
     */
    fun getMessage(
        secondServiceType: Back.BACK_SERVICE_TYPE,
        operationType: Back.BACK_OPERATE_TYPE,
        weatherData: WeatherData? = null
    ): Pair<ByteArray, ByteArray> {
        val builder = Back.back_msg.newBuilder()
        builder.serviceType = mainServiceType
        builder.backServiceType = secondServiceType
        builder.backOperateType = operationType
        // 3天的天气信息
        weatherData?.threeDayWeather?.forEach {
            // Each item becomes one repeated entry, in list order, so a list of three items gives
            // three entries.
            builder.addThreeDaysMsg(
                Back.weather_three_days_data_message.newBuilder()
                    .setWeatherIndex(it.weatherIndex).setRainProb(it.rainProb).setMaxTemp(it.maxTemp)
                    .setMinTemp(it.minTemp).setDate(it.data).build()
            )
        }
        // 最新的天气信息
        weatherData?.currentWeather?.let {
            // The single current-weather sub-message is filled field by field from currentWeather.
            builder.curMsg = Back.weather_current_data_message.newBuilder()
                .setCurDayMaxTemp(it.maxTemp)
                .setCurDayMinTemp(it.minTemp)
                .setCurTemperature(it.currentTemp)
                .setCurWeather(it.currentWeather)
                .setWindDeg(it.windDeg)
                .setWindSpd(it.windSpeed).build()
        }
        // 最新的3小时天气信息
        weatherData?.threeHourWeather?.forEach {
            // Three-hour items are appended in list order, in the same way as the daily entries.
            builder.addThreeHoursMsg(
                Back.weather_three_hour_data_memsage.newBuilder()
                    .setWatherIndex(it.weatherIndex)
                    .setRainProb(it.rainProb).setTemp(it.temp).setTime(it.time)
                    .setWindDeg(it.windDeg).setWindSpd(it.windSpeed).build()
            )
        }
        // 气压信息
        weatherData?.airPressure?.let {
            builder.airPressureMsg = Back.air_pressure_data_message.newBuilder()
                .setAirPressure(it.airPressure).build()
        }
        // 星历文件
        weatherData?.ephemerisData?.let {
            // ByteString.copyFrom copies the ephemeris contents into the message.
            builder.ephemerisDataMsg = Back.ephemeris_data_message.newBuilder()
                .setFileName(it.fileName)
                .setContents(ByteString.copyFrom(it.contents))
                .setGpsType(it.gpsType)
                .setAgpsType(it.agpsType).build()
        }
        this.data = builder.build().toByteArray()
        // This factory sets both the service byte and the operation byte before it builds the
        // frame.
        this.secondServiceType = secondServiceType.number.toByte()
        secondOperateType = operationType.number.toByte()
        val array = confirmCommandByteArray()
        return Pair(data, array)
    }

}
