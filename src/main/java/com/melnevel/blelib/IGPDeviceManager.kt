package com.melnevel.blelib

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.util.Log
import com.melnevel.blelib.bean.Training
import com.melnevel.blelib.device.IGPDevice
import com.melnevel.blelib.manager.CSCManager
import no.nordicsemi.android.ble.data.Data
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedList
import java.util.Timer

class IGPDeviceManager(context: Context) :
    CSCManager<IGPBleManagerCallback>(context) {
    private var strictMode = false

    var iGPDeviceProgressListener: IGPDeviceProgressListener? = null

    var deviceStatusListener: DeviceStatusListener? = null

    var sendWorkoutProgressListener: SendWorkoutProgressListener? = null

    var navigationMapListener:NavigationMapListener? = null

    var connectedDevice: IGPDevice? = null

    var commandIdCounter = 0L

    var commandSequence = 0L

    private var mCurrentReceivedID = 0L

    var activityFitId = 0L

    var currentRoutePlanId = 0L

    var baseProgressOffset = 0L

    var roadPlanTotal = 0L

    var receiveStartTime = 0L

    var lastAckTime = 0L

    var currentFileBytesSent = 0L

    private var mCurrentSendRoutePlanType = ""

    private var mCurrentSendWorkoutType = Training.TRAINING_FILE_TYPE.enum_TRAINING_FILE_TYPE_INVALIDE

    val taskContainers = mutableMapOf<BluetoothGattCharacteristic, TaskContainer>()

    private val dataBuffer = LinkedList<Byte>()

    private val tempDataBuffer = LinkedList<Byte>()

    private val lock = Any()

    private val commandSendTimeoutTimer = Timer("Command Send Timeout Timer", false)

    private val dataReceiveTimer = Timer("Data received Timeout Timer", false)

    private var controlChannelEnabled: Boolean = false

    var isAllDataChannelReady: Boolean = false

    private var lastCommandSentTime = 0L

    inner class IGPGattCallBack : CSCManagerGattCallback() {
        override fun initialize() {
            super.initialize()
            try {
                // Setup errors are printed and swallowed, so the base initialization that already
                // ran is kept.
                initCharacteristic()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun getGattCallback(): BleManagerGattCallback {
        return IGPGattCallBack()
    }

    private val pendingOperations = mutableListOf<WriteOperation<*>>()

    private var commandSendEnabled = true

    private fun onCSCDataReceived(device: BluetoothDevice, data: Data) {
        if (data.size() < 1) {
            mReceivedCallback?.onInvalidDataReceived(device, data)
            return
        }
        val flags = data.getByte(0)!!.toInt()
        val wheelRevPresent = flags and 0x01 != 0
        val crankRevPresent = flags and 0x02 != 0
        // Minimum length is 1 flags byte, plus 6 for wheel data (UINT32 revolutions, UINT16 event
        // time) and 4 for crank data (two UINT16 values). With both flags set that is 11 bytes.
        if (data.size() < 1 + (if (wheelRevPresent) 6 else 0) + (if (crankRevPresent) 4 else 0)) {
            mReceivedCallback?.onInvalidDataReceived(device, data)
            return
        }
        var offset = 1
        if (wheelRevPresent) {
            val wheelRevolutions = data.getIntValue(Data.FORMAT_UINT32, offset)!! and 0xFFFFFFFF.toInt()
            val lastWheelEventTime = data.getIntValue(Data.FORMAT_UINT16, offset + 4)!!
            // The first wheel count seen becomes the baseline, so distance is counted from here
            // while totalDistance uses the sensor's absolute count.
            if (mInitialWheelRevolutions < 0) {
                mInitialWheelRevolutions = wheelRevolutions.toLong()
            }
            val revolutions = wheelRevolutions.toLong()
            // The same event time means no new revolution event, so this sample is skipped. This
            // keeps timeDifference from being zero.
            if (mLastWheelEventTime != lastWheelEventTime) {
                // A negative last count means no earlier sample yet. The first sample only stores
                // the count and time.
                if (mLastWheelRevolutions >= 0) {
                    val circumference = if (wheelSize == 0f) WHEEL_CIRCUMFERENCE_DEFAULT else wheelSize
                    // 事件时间单位为 1/1024 秒，16 位计数会回绕
                    val timeDifference = if (lastWheelEventTime < mLastWheelEventTime)
                        (lastWheelEventTime + 65535 - mLastWheelEventTime) / 1024f
                    else
                        (lastWheelEventTime - mLastWheelEventTime) / 1024f
                    // Example: 2 revolutions with circumference 2100 give 4.2; over 1024 ticks (1
                    // s) speed is 4.2.
                    val distanceDifference = (revolutions - mLastWheelRevolutions) * circumference / 1000f
                    val totalDistance = revolutions * circumference / 1000f
                    val distance = (revolutions - mInitialWheelRevolutions) * circumference / 1000f
                    val speed = distanceDifference / timeDifference
                    // Revolutions per minute: 2 revolutions over 512 ticks (0.5 s) gives 2 * 60 /
                    // 0.5 = 240.
                    mWheelCadence = (revolutions - mLastWheelRevolutions) * 60f / timeDifference
                    mReceivedCallback?.onDistanceChanged(device, totalDistance, distance, speed)
                }
                mLastWheelRevolutions = revolutions
                mLastWheelEventTime = lastWheelEventTime
            }
            offset += 6
        }
        if (crankRevPresent) {
            val crankRevolutions = data.getIntValue(Data.FORMAT_UINT16, offset)!!
            offset += 2
            val lastCrankEventTime = data.getIntValue(Data.FORMAT_UINT16, offset)!!
            if (mLastCrankEventTime != lastCrankEventTime) {
                if (mLastCrankRevolutions >= 0) {
                    val timeDifference = if (lastCrankEventTime < mLastCrankEventTime)
                        (lastCrankEventTime + 65535 - mLastCrankEventTime) / 1024f
                    else
                        (lastCrankEventTime - mLastCrankEventTime) / 1024f
                    val crankCadence = (crankRevolutions - mLastCrankRevolutions) * 60f / timeDifference
                    // Zero or negative cadence is dropped, so the gear ratio never divides by
                    // zero.
                    if (crankCadence > 0) {
                        // Wheel revolutions per crank revolution; 0 when wheel cadence is
                        // negative.
                        val gearRatio = if (mWheelCadence >= 0) mWheelCadence / crankCadence else 0f
                        mReceivedCallback?.onCrankDataChanged(device, crankCadence, gearRatio)
                    }
                }
                mLastCrankRevolutions = crankRevolutions
                mLastCrankEventTime = lastCrankEventTime
            }
        }
    }

    private fun onHeartDataReceived(device: BluetoothDevice, data: Data) {
        Log.e("onHeartDataReceived", "data = " + data.toString())
        if (data.size() < 2) {
            mReceivedCallback?.onInvalidDataReceived(device, data)
            return
        }
        var offset = 0
        val flags = data.getIntValue(Data.FORMAT_UINT8, offset)!!
        val hearRateType = if (flags and 0x01 == 0) Data.FORMAT_UINT8 else Data.FORMAT_UINT16
        // Bits 1-2: value 2 means contact is supported but not detected, 3 means detected. For 0
        // or 1, sensorContact is passed as null.
        val sensorContactStatus = flags and 0x06 shr 1
        val sensorContactSupported = sensorContactStatus == 2 || sensorContactStatus == 3
        val sensorContactDetected = sensorContactStatus == 3
        val energyExpandedPresent = flags and 0x08 != 0
        val rrIntervalsPresent = flags and 0x10 != 0
        // The following check also needs 2 bytes when RR intervals are flagged, so at least one
        // interval must be present. A UINT8 rate with RR needs 4 bytes.
        offset += 1
        // 格式常量的低 4 位为字节长度
        if (data.size() < 1 + (hearRateType and 0x0F)
            + (if (energyExpandedPresent) 2 else 0)
            + (if (rrIntervalsPresent) 2 else 0)
        ) {
            mReceivedCallback?.onInvalidDataReceived(device, data)
            return
        }
        val sensorContact: Boolean? = if (sensorContactSupported) sensorContactDetected else null
        val heartRate = data.getIntValue(hearRateType, offset)!!
        offset += hearRateType and 0x0F
        var energyExpanded: Int? = null
        if (energyExpandedPresent) {
            energyExpanded = data.getIntValue(Data.FORMAT_UINT16, offset)
            offset += 2
        }
        var rrIntervals: List<Int>? = null
        if (rrIntervalsPresent) {
            // All remaining bytes are read as UINT16 intervals; an odd trailing byte is ignored.
            val count = (data.size() - offset) / 2
            val intervals: MutableList<Int> = ArrayList(count)
            for (i in 0 until count) {
                intervals.add(data.getIntValue(Data.FORMAT_UINT16, offset))
                offset += 2
            }
            rrIntervals = Collections.unmodifiableList(intervals)
        }
        mReceivedCallback?.onHeartRateMeasurementReceived(device, heartRate, sensorContact, energyExpanded, rrIntervals)
    }


}
