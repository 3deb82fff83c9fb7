package com.melnevel.blelib

/**
 * Progress of a workout file sent with IGPDeviceManager.sendWorkout.
 */
interface SendWorkoutProgressListener {
    fun onError(result: Byte)

    fun onFinish(id: Long)

    fun onProgressChange(id: Long, bytesSent: Long)
}
