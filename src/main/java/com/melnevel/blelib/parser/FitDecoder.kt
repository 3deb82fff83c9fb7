package com.melnevel.blelib.parser

import com.garmin.fit.Decode
import com.garmin.fit.FitRuntimeException
import com.melnevel.blelib.bean.FitDecodeResult
import java.io.ByteArrayInputStream

/**
 * Checks a whole activity FIT file received from the device. startDecode throws when the file is
 * incomplete or its CRC is wrong; getDecodeResult then gives its length. The manager passes false
 * as the flag, whose meaning the callers don't show; it is not used.
 */
class FitDecoder(private val fitBytes: ByteArray, @Suppress("UNUSED_PARAMETER") flag: Boolean) {

    private var result: FitDecodeResult? = null

    fun startDecode() {
        if (!Decode().checkFileIntegrity(ByteArrayInputStream(fitBytes))) {
            throw FitRuntimeException("FIT file incomplete or CRC error")
        }
        // Header size (byte 0) + data size (bytes 4..7, little-endian) + 2 CRC bytes.
        val headerSize = fitBytes[0].toLong() and 0xFF
        var dataSize = 0L
        for (i in 7 downTo 4) {
            dataSize = (dataSize shl 8) or (fitBytes[i].toLong() and 0xFF)
        }
        result = FitDecodeResult(headerSize + dataSize + 2)
    }

    fun getDecodeResult(): FitDecodeResult {
        return result ?: throw IllegalStateException("startDecode not run")
    }
}
