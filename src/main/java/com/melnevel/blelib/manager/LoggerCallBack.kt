package com.melnevel.blelib.manager

/**
 * Receives every line the manager logs through LoggableBleManager.log(tag, msg).
 */
interface LoggerCallBack {
    fun onLog(tag: String, msg: String)
}
