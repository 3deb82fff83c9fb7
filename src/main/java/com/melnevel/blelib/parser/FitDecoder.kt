package com.melnevel.blelib.parser

import com.garmin.fit.ActivityMesgListener
import com.garmin.fit.Decode
import com.garmin.fit.FileIdMesgListener
import com.garmin.fit.FitRuntimeException
import com.garmin.fit.MesgBroadcaster
import com.garmin.fit.RecordMesgListener
import com.garmin.fit.SessionMesgListener
import com.melnevel.blelib.bean.FitDecodeResult
import java.io.ByteArrayInputStream
import java.io.File

/**
 * Checks a whole activity FIT file received from the device. startDecode throws when the file is
 * incomplete or its CRC is wrong; getDecodeResult then gives its length and what the file says
 * about the ride (creator, start, track). The manager passes false as the flag, whose meaning
 * the callers don't show; it is not used. The X3 service passes the path of the saved file.
 */
class FitDecoder private constructor(private val fitBytes: ByteArray?, private val filePath: String?) {

    constructor(fitBytes: ByteArray, @Suppress("UNUSED_PARAMETER") flag: Boolean) : this(fitBytes, null)

    constructor(filePath: String) : this(null, filePath)

    private var result: FitDecodeResult? = null

    fun startDecode() {
        val fitBytes = this.fitBytes ?: File(filePath!!).readBytes()
        if (!Decode().checkFileIntegrity(ByteArrayInputStream(fitBytes))) {
            throw FitRuntimeException("FIT file incomplete or CRC error")
        }
        // Header size (byte 0) + data size (bytes 4..7, little-endian) + 2 CRC bytes.
        val headerSize = fitBytes[0].toLong() and 0xFF
        var dataSize = 0L
        for (i in 7 downTo 4) {
            dataSize = (dataSize shl 8) or (fitBytes[i].toLong() and 0xFF)
        }
        val decodeResult = FitDecodeResult(headerSize + dataSize + 2)
        val points = ArrayList<Pair<Double, Double>>()
        val broadcaster = MesgBroadcaster(Decode())
        broadcaster.addListener(FileIdMesgListener { mesg ->
            decodeResult.createTime = mesg.timeCreated?.date
            decodeResult.product = mesg.product
            decodeResult.serial = mesg.serialNumber
        })
        broadcaster.addListener(SessionMesgListener { mesg ->
            decodeResult.startTime = mesg.startTime?.date
            decodeResult.rideActivity = mesg.sport?.name
        })
        broadcaster.addListener(ActivityMesgListener { mesg ->
            val local = mesg.localTimestamp
            val utc = mesg.timestamp
            if (local != null && utc != null) decodeResult.timeZoneOffset = local - utc.timestamp
        })
        broadcaster.addListener(RecordMesgListener { mesg ->
            val lat = mesg.positionLat
            val lon = mesg.positionLong
            if (lat != null && lon != null) points.add(Pair(toDegrees(lat), toDegrees(lon)))
        })
        broadcaster.run(ByteArrayInputStream(fitBytes))

        if (points.isNotEmpty()) {
            decodeResult.waypoints = points
            decodeResult.startPoint = points.first()
            decodeResult.endPoint = points.last()
            val north = points.maxOf { it.first }
            val south = points.minOf { it.first }
            val east = points.maxOf { it.second }
            val west = points.minOf { it.second }
            decodeResult.northeast = Pair(north, east)
            decodeResult.southwest = Pair(south, west)
            decodeResult.centerPoint = Pair((north + south) / 2, (east + west) / 2)
        }
        result = decodeResult
    }

    fun getDecodeResult(): FitDecodeResult {
        return result ?: throw IllegalStateException("startDecode not run")
    }

    // FIT positions are semicircles: 2^31 of them make 180 degrees.
    private fun toDegrees(semicircles: Int): Double = semicircles * (180.0 / 2147483648.0)
}
