package com.melnevel.blelib.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * FIT timestamps count seconds from 1989-12-31 00:00 UTC, 631065600 s after the Unix epoch.
 */
object FitUtil {

    private const val FIT_EPOCH_OFFSET = 631065600L

    /** Formats a FIT timestamp (seconds) with [pattern] in the phone's time zone. */
    @JvmStatic
    fun convertFitTimeToString(fitSeconds: Long, pattern: String): String {
        return SimpleDateFormat(pattern, Locale.US).format(Date((fitSeconds + FIT_EPOCH_OFFSET) * 1000))
    }

    /** A FIT timestamp as a file name part, e.g. "2021-05-01-08-30-00". */
    @JvmStatic
    fun convertFitTimeToFilenameString(fitSeconds: Long): String {
        return convertFitTimeToString(fitSeconds, "yyyy-MM-dd-HH-mm-ss")
    }
}
