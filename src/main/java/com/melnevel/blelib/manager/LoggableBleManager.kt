package com.melnevel.blelib.manager

import android.content.Context
import android.util.Log
import java.io.File
import no.nordicsemi.android.ble.BleManagerCallbacks
import no.nordicsemi.android.ble.LegacyBleManager

/**
 * Base of the manager chain: Nordic's LegacyBleManager plus a tagged log that goes to Logcat and,
 * when set, to [loggerCallBack] and to the end of [logFile].
 */
abstract class LoggableBleManager<T : BleManagerCallbacks>(context: Context) : LegacyBleManager<T>(context) {

    @JvmField
    var loggerCallBack: LoggerCallBack? = null

    @JvmField
    var logFile: File? = null

    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
        loggerCallBack?.onLog(tag, msg)
        try {
            logFile?.appendText("$tag: $msg\n")
        } catch (e: Exception) {
            Log.w(tag, "log file not written: $e")
        }
    }
}
