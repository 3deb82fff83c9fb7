package com.melnevel.blelib.bean

import java.util.Date

/**
 * One activity in the device's list. Kotlin builds it with named arguments; Java reads the public
 * fields. Open, so that Java callbacks may take a List<? extends HistoryActivity>.
 */
open class HistoryActivity(
    name: String? = null,
    timeValue: Long = 0L,
    date: Date? = null,
    fileSize: Double = 0.0,
    fileId: Long = 0L
) {
    @JvmField
    var displayTime: String? = name

    @JvmField
    var localTime: Long = timeValue

    @JvmField
    var dateTime: Date? = date

    @JvmField
    var size: Double = fileSize

    @JvmField
    var fileId: Long = fileId

    @JvmField
    var timeOffset: Long = 0L
}
