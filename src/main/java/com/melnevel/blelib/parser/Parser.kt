package com.melnevel.blelib.parser

import com.melnevel.blelib.bean.DeviceSettings
import com.melnevel.blelib.bean.HistoryActivity
import com.melnevel.fitwrapper.parser.DeviceInfoParser
import com.melnevel.fitwrapper.parser.HistoryResultParser

/**
 * FIT replies of generation-1 devices, read with the FIT parsers of com.melnevel.fitwrapper.
 */
object Parser {

    @JvmStatic
    fun parseActivityList(data: ByteArray): List<HistoryActivity> {
        return HistoryResultParser().parse(data).map {
            HistoryActivity(
                name = it.displayTime,
                timeValue = it.localTime,
                date = it.dateTime,
                fileSize = it.size,
                fileId = it.localTime
            ).apply { timeOffset = it.timeOffset }
        }
    }

    @JvmStatic
    fun parseDeviceInformation(data: ByteArray): DeviceSettings {
        return DeviceInfoParser().parse(data)
    }
}
