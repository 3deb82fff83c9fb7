package com.melnevel.blelib

import android.Manifest.permission
import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresPermission
import com.garmin.fit.Decode
import com.google.protobuf.ByteString
import com.google.protobuf.InvalidProtocolBufferException
import com.melnevel.blelib.bean.Back
import com.melnevel.blelib.bean.Ble
import com.melnevel.blelib.bean.BleData
import com.melnevel.blelib.bean.Common
import com.melnevel.blelib.bean.Common.SERVICE_OPERATE_TYPE
import com.melnevel.blelib.bean.Common.file_list_get_message
import com.melnevel.blelib.bean.Common.service_type_index
import com.melnevel.blelib.bean.Config
import com.melnevel.blelib.bean.Config.CONFIG_OPERATE_TYPE
import com.melnevel.blelib.bean.Config.CONFIG_SERVICE_TYPE
import com.melnevel.blelib.bean.Config.LANGUAGE_TYPE
import com.melnevel.blelib.bean.Config.alarm_msg
import com.melnevel.blelib.bean.Config.auto_set_msg
import com.melnevel.blelib.bean.Config.bike_msg
import com.melnevel.blelib.bean.Config.config_msg
import com.melnevel.blelib.bean.Config.cur_page_status_msg
import com.melnevel.blelib.bean.Config.key_set_msg
import com.melnevel.blelib.bean.Config.language_msg
import com.melnevel.blelib.bean.Config.lap_msg
import com.melnevel.blelib.bean.Config.page_msg
import com.melnevel.blelib.bean.Config.unit_msg
import com.melnevel.blelib.bean.Config.user_data_msg
import com.melnevel.blelib.bean.CyclingData
import com.melnevel.blelib.bean.CyclingData.CYCLING_DATA_OPERATE_TYPE
import com.melnevel.blelib.bean.CyclingData.cycling_data_file_flag_message
import com.melnevel.blelib.bean.CyclingData.cycling_data_msg
import com.melnevel.blelib.bean.DevStatus
import com.melnevel.blelib.bean.DevStatus.dev_status_msg
import com.melnevel.blelib.bean.DevVerInfo
import com.melnevel.blelib.bean.DevVerInfo.dev_ver_info_msg
import com.melnevel.blelib.bean.DeviceSettings
import com.melnevel.blelib.bean.Ephemeris
import com.melnevel.blelib.bean.Factory
import com.melnevel.blelib.bean.Factory.factory_msg
import com.melnevel.blelib.bean.Firmware
import com.melnevel.blelib.bean.Firmware.firmware_msg
import com.melnevel.blelib.bean.FirmwareData
import com.melnevel.blelib.bean.FitDecodeResult
import com.melnevel.blelib.bean.Ins
import com.melnevel.blelib.bean.LanguagePack
import com.melnevel.blelib.bean.LanguagePack.LANGUAGE_PACK_SUB_OPERATE_TYPE
import com.melnevel.blelib.bean.LanguagePack.language_pack_info_msg
import com.melnevel.blelib.bean.LanguagePack.language_pack_msg
import com.melnevel.blelib.bean.Log.LOG_SUB_OPERATE_TYPE
import com.melnevel.blelib.bean.Log.log_msg
import com.melnevel.blelib.bean.Map.MAP_OPERATE_TYPE
import com.melnevel.blelib.bean.MapData
import com.melnevel.blelib.bean.RealTimeTrace
import com.melnevel.blelib.bean.RealTimeTrace.real_time_trace_fit_message
import com.melnevel.blelib.bean.RealTimeTrace.real_time_trace_msg
import com.melnevel.blelib.bean.RoutePlan
import com.melnevel.blelib.bean.RoutePlan.route_plan_data_msg
import com.melnevel.blelib.bean.RoutePlanData
import com.melnevel.blelib.bean.Sensor
import com.melnevel.blelib.bean.Sensor.SENSOR_OPERATE_TYPE
import com.melnevel.blelib.bean.Sensor.sensor_data_message
import com.melnevel.blelib.bean.Sensor.sensor_message
import com.melnevel.blelib.bean.TeamInfo
import com.melnevel.blelib.bean.TeamInformationBean
import com.melnevel.blelib.bean.Training
import com.melnevel.blelib.bean.Training.training_message
import com.melnevel.blelib.bean.UserConfig
import com.melnevel.blelib.bean.UserConfigBean
import com.melnevel.blelib.bean.UserPhone
import com.melnevel.blelib.bean.WeatherData
import com.melnevel.blelib.bean.WiFiData
import com.melnevel.blelib.bean.Wifi
import com.melnevel.blelib.bean.Wifi.wifi_msg
import com.melnevel.blelib.bean.WorkoutFileData
import com.melnevel.blelib.device.IGPDevice
import com.melnevel.blelib.manager.CSCManager
import com.melnevel.blelib.manager.LoggerCallBack
import com.melnevel.blelib.parser.FitDecoder
import com.melnevel.blelib.pbfactory.AlertNotificationServiceFactory
import com.melnevel.blelib.pbfactory.BaseFactory
import com.melnevel.blelib.pbfactory.ComputerConfigureServiceFactory
import com.melnevel.blelib.pbfactory.ConfirmCommand
import com.melnevel.blelib.pbfactory.CyclingDataServiceFactory
import com.melnevel.blelib.pbfactory.DeviceStatusServiceFactory
import com.melnevel.blelib.pbfactory.EnvironmentInformationServiceFactory
import com.melnevel.blelib.pbfactory.FirmwareUpgradeServiceFactory
import com.melnevel.blelib.pbfactory.LanguagePackServiceFactory
import com.melnevel.blelib.pbfactory.LogServiceFactory
import com.melnevel.blelib.pbfactory.ManufacturerServiceFactory
import com.melnevel.blelib.pbfactory.MapManagementServiceFactory
import com.melnevel.blelib.pbfactory.PairBondServiceFactory
import com.melnevel.blelib.pbfactory.RealTimeTraceServiceFactory
import com.melnevel.blelib.pbfactory.RoutePlanServiceFactory
import com.melnevel.blelib.pbfactory.SensorConnectionServiceFactory
import com.melnevel.blelib.pbfactory.TeamInformationServiceFactory
import com.melnevel.blelib.pbfactory.TransmitCompleteCommand
import com.melnevel.blelib.pbfactory.UserConfigureServiceFactory
import com.melnevel.blelib.pbfactory.WiFiSettingServiceFactory
import com.melnevel.blelib.pbfactory.WorkoutServiceFactory
import com.melnevel.blelib.pbfactory.toData
import com.melnevel.blelib.utils.CRC8
import com.melnevel.blelib.utils.Command
import com.melnevel.blelib.utils.ErrorCode
import com.melnevel.blelib.utils.FitUtil
import com.melnevel.blelib.utils.StringUtils
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashMap
import java.util.LinkedList
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.Pair
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref
import kotlin.text.Charsets
import no.nordicsemi.android.ble.Request
import no.nordicsemi.android.ble.callback.DataReceivedCallback
import no.nordicsemi.android.ble.data.Data
import no.nordicsemi.android.ble.data.DataSplitter
import no.nordicsemi.android.ble.exception.BluetoothDisabledException
import no.nordicsemi.android.ble.exception.DeviceDisconnectedException
import no.nordicsemi.android.ble.exception.InvalidRequestException
import no.nordicsemi.android.ble.exception.RequestFailedException
import no.nordicsemi.android.dfu.DfuBaseService
import no.nordicsemi.android.dfu.DfuProgressListener
import no.nordicsemi.android.dfu.DfuServiceInitiator
import no.nordicsemi.android.dfu.DfuServiceListenerHelper

/**
 * Each public call queues one or more commands. Each handler builds a protobuf message, or a
 * legacy byte command, once the device type is known.
 */
// Reads and writes device configuration (user, unit, page, bike and sensor settings) by queuing a WriteCommand.
@Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS", "NAME_SHADOWING",
    "BooleanMethodIsAlwaysInverted", "DEPRECATION"
)
/**
 * State is shared in three layers: pendingOperations before the channels are ready, one
 * TaskContainer per RX characteristic afterwards, and the single-slot counters and callbacks
 * below, which multi-part transfers update. Battery, name, version and RSSI reads skip the task
 * queue and go straight to the BLE request queue. They never wait for a TaskContainer to become
 * free, and they never hold one.
 */
class IGPDeviceManager(context: Context) :
    CSCManager<IGPBleManagerCallback>(context) {
    /** Passed to [TaskContainer.continueDrive] when a task container is released. */
    private var strictMode = false

    /**
     * drive reports each command start to this listener, and clearLeftTask reports the trimmed
     * queue. continueDrive sets it to null when a container's queue runs empty, so a caller that
     * wants progress for a later batch must set it again.
     */
    var iGPDeviceProgressListener: IGPDeviceProgressListener? = null

    /**
     * Gets the parsed dev_status_msg after mReceivedCallback, when a DEV_STATUS SEND reply arrives
     * on the control channel.
     */
    var deviceStatusListener: DeviceStatusListener? = null

    /**
     * Gets workout upload progress (acknowledged bytes plus bytes written for the current chunk),
     * onError with the device status when a chunk ack is non-zero, and onFinish with the file id
     * after the last chunk is acknowledged.
     */
    var sendWorkoutProgressListener: SendWorkoutProgressListener? = null

    /**
     * Gets the map list, download, update, progress, delete and rotation results next to
     * mReceivedCallback. It also gets onTimeOut from both the command timeout and the receive
     * timeout.
     */
    var navigationMapListener:NavigationMapListener? = null

    /**
     * This device profile supplies the generation, protobuf support, file chunk size, receive
     * timeout and the reply parsers. initCharacteristic creates task containers only while it is
     * set, and dispatchOperation dereferences it with !!. It must therefore be set before
     * connecting and before any queued request is dispatched.
     */
    var connectedDevice: IGPDevice? = null

    /**
     * Request lambdas call this when they run, not when they are queued, to choose the
     * generation-specific characteristic. A device swapped between enqueue and run therefore
     * changes the route.
     */
    fun getIGPDeviceType(): IGPDevice? = connectedDevice

    fun setIGPDeviceType(device: IGPDevice?) {
        connectedDevice = device
    }

    /**
     * Source of operation ids. enqueueCommand takes the next value for each WriteOperation. Each
     * incoming data packet, strict-mode retry or rejected FIT file also gives the current
     * operation a fresh value, so a command timeout armed with the old id finds no match and does
     * nothing.
     */
    var commandIdCounter = 0L

    /**
     * Sequence number of the most recent received packet. scheduleReceiveTimeout acts only if this
     * still equals the value it was armed with, so any later data or control packet disarms the
     * pending receive timeout.
     */
    var commandSequence = 0L

    /**
     * Post-incremented on every received packet to feed commandSequence, so the sequences run 0,
     * 1, 2 and so on.
     */
    private var lastReceivedSequence = 0L

    /**
     * Timestamp of the FIT file being read. The ReadActivityFitFile task sets it when it runs. It
     * is then used in progress callbacks and compared against the file flag of each FILE_SEND
     * reply.
     */
    var activityFitId = 0L

    /**
     * Id of the route plan being uploaded, used in progress and completion callbacks. It is
     * cleared after the completing ack or a timeout of the transfer.
     */
    var currentRoutePlanId = 0L

    /**
     * Bytes of earlier route-plan chunks that the device has acknowledged. Progress is reported as
     * this plus roadPlanTotal. With 4096-byte chunks, progress during the second chunk runs from
     * 4096 to 8192.
     */
    var baseProgressOffset = 0L

    /**
     * Bytes of the current route-plan chunk handed to the BLE layer so far, counted by
     * SendDataSplitter. A successful ack folds it into baseProgressOffset, and a failure or
     * timeout zeroes it.
     */
    var roadPlanTotal = 0L

    /**
     * Holds the id of the workout file being uploaded. It is passed to the progress and finish
     * callbacks and reset to 0 after the final ack or a timeout.
     */
    var receiveStartTime = 0L

    /**
     * Sum of workout bytes acknowledged so far. Each successful chunk ack adds
     * currentFileBytesSent to it, and the last ack or a timeout resets it to 0.
     */
    var lastAckTime = 0L

    /**
     * Workout bytes handed to the BLE layer for the current chunk. Each SendDataSplitter piece
     * adds its size, and an ack or error resets it.
     */
    var currentFileBytesSent = 0L

    /**
     * File type of the route plan being uploaded, echoed back in onSendRoutePlanFileComplete and
     * cleared after that callback or a timeout.
     */
    private var currentFileType = ""

    /** 课表上传类型 */
    private var workoutFileType = Training.TRAINING_FILE_TYPE.enum_TRAINING_FILE_TYPE_INVALIDE

    /***************************************************************************
     * The main task container will be used to change status or get status
     */
    val taskContainers = mutableMapOf<BluetoothGattCharacteristic, TaskContainer>()

    /**
     * Collects the FIT content of successive FILE_SEND parts until a part with end type 3
     * completes the file. Its size is also added to the byte count in read progress callbacks.
     */
    private val pendingBytes = LinkedList<Byte>()

    /**
     * Collects log content across LOG_GET parts in the same way until the end-type-3 part arrives.
     */
    private val logDataBuffer = LinkedList<Byte>()

    /**
     * Serialises notification handling with queue driving. The data TX callbacks run
     * onDataTxReceived under it, and dispatchOperation holds it while starting drive.
     */
    private val lock = Any()

    /**
     * One non-daemon timer thread for all command-send timeouts. Tasks are never cancelled, so
     * each armed task compares the operation id it was given with the container's current one
     * before acting.
     */
    private val commandSendTimeoutTimer = Timer("Command Send Timeout Timer", false)

    /**
     * Separate non-daemon timer for the receive timeouts that onDataTxReceived arms after each
     * data packet.
     */
    private val dataReceiveTimer = Timer("Data received Timeout Timer", false)

    //是否使能了control channel
    private var controlChannelEnabled: Boolean = false

    //是否使能了alldata channel
    var allDataChannelReady: Boolean = false

    /**
     * Holds the real-time-trace timestamp from the latest FIT part. It names the file that later
     * FIT, FINISH and END packets write to and read from.
     */
    private var lastCommandSentTime = 0L

    /**
     * GATT callback whose initialize step also builds the task containers and turns on
     * notifications. An exception from initCharacteristic is printed and swallowed, so connection
     * setup goes on without the missing channels.
     */
    private inner class IGPGattCallBack : CSCManagerGattCallback() {
        /**
         * Invalidated services leave taskContainers, the ready flags and the queues as they are.
         * clearStatus and clearAllTask are the calls in this class that reset them.
         */
        override fun onServicesInvalidated() {}

        override fun initialize() {
            super.initialize()
            try {
                initCharacteristic()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A new callback object is returned on every call, so no state is kept between connections in
     * the callback itself.
     */
    override fun getGattCallback(): BleManagerGattCallback {
        return IGPGattCallBack()
    }

    /**
     * Operations queued while allDataChannelReady is false. flushPendingOperations drains it in
     * FIFO order once the channels come up.
     */
    private val pendingOperations = ConcurrentLinkedQueue<WriteOperation<*>>()

    /**
     * Set through setIsDecodeFitDefault. When false, a completed FIT file is passed to
     * onReadActivityFitFileComplete raw with a null decode result, and the FIT check and decode
     * are skipped.
     */
    private var commandSendEnabled = true

    /**
     * Decodes a Cycling Speed and Cadence measurement. Byte 0 holds the flags. Optional wheel data
     * follows (UINT32 revolutions, UINT16 event time), then optional crank data (UINT16
     * revolutions, UINT16 event time). Derived values need two samples with different event times:
     * the first sample only primes the stored counters and times.
     */
    private fun onCSCDataReceived(device: BluetoothDevice, data: Data) {
        if (data.size() < 1) {
            mReceivedCallback?.onInvalidDataReceived(device, data)
            return
        }
        // Bit 0 of the flags marks wheel data and bit 1 marks crank data. Any other bits are
        // ignored.
        val flags = data.getByte(0)!!.toInt()
        val wheelRevPresent = flags and 0x01 != 0
        val crankRevPresent = flags and 0x02 != 0
        // The packet must hold 1 flag byte, plus 6 bytes for wheel data and 4 for crank data. With
        // flags 0x03 at least 11 bytes are needed; a shorter packet goes to onInvalidDataReceived.
        if (data.size() < 1 + (if (wheelRevPresent) 6 else 0) + (if (crankRevPresent) 4 else 0)) {
            mReceivedCallback?.onInvalidDataReceived(device, data)
            return
        }
        var offset = 1
        if (wheelRevPresent) {
            val wheelRevolutions = data.getIntValue(Data.FORMAT_UINT32, offset)!! and 0xFFFFFFFF.toInt()
            val lastWheelEventTime = data.getIntValue(Data.FORMAT_UINT16, offset + 4)!!
            // The first wheel count seen becomes the baseline, so distance below is measured from
            // that moment and totalDistance from the sensor's own zero.
            if (mInitialWheelRevolutions < 0) {
                mInitialWheelRevolutions = wheelRevolutions.toLong()
            }
            val revolutions = wheelRevolutions.toLong()
            // An unchanged event time means no new wheel event, so the sample is skipped and the
            // stored counters stay as they are.
            if (mLastWheelEventTime != lastWheelEventTime) {
                if (mLastWheelRevolutions >= 0) {
                    // A zero wheelSize falls back to WHEEL_CIRCUMFERENCE_DEFAULT.
                    val circumference = if (wheelSize == 0f) WHEEL_CIRCUMFERENCE_DEFAULT else wheelSize
                    // 事件时间单位为 1/1024 秒，16 位计数会回绕
                    val timeDifference = if (lastWheelEventTime < mLastWheelEventTime)
                        (lastWheelEventTime + 65535 - mLastWheelEventTime) / 1024f
                    else
                        (lastWheelEventTime - mLastWheelEventTime) / 1024f
                    // Example with circumference 2100: the previous sample is 100 revolutions at
                    // time 1024 and this one is 103 at time 2048. That gives timeDifference 1.0,
                    // distanceDifference 3 * 2100 / 1000 = 6.3, speed 6.3 per second and wheel
                    // cadence 180 per minute. After a wrap, for example from 65000 to 500,
                    // timeDifference is (500 + 65535 - 65000) / 1024, about 1.01.
                    val distanceDifference = (revolutions - mLastWheelRevolutions) * circumference / 1000f
                    val totalDistance = revolutions * circumference / 1000f
                    val distance = (revolutions - mInitialWheelRevolutions) * circumference / 1000f
                    val speed = distanceDifference / timeDifference
                    // The wheel cadence is kept so that a crank sample in the same or a later
                    // packet can compute the gear ratio.
                    mWheelCadence = (revolutions - mLastWheelRevolutions) * 60f / timeDifference
                    mReceivedCallback?.onDistanceChanged(device, totalDistance, distance, speed)
                }
                // The new sample becomes the reference for the next one only when the event time
                // changed.
                mLastWheelRevolutions = revolutions
                mLastWheelEventTime = lastWheelEventTime
            }
            // Crank data starts after the 6 wheel bytes, so at offset 7 when both are present and
            // at offset 1 when only crank data is sent.
            offset += 6
        }
        if (crankRevPresent) {
            val crankRevolutions = data.getIntValue(Data.FORMAT_UINT16, offset)!!
            offset += 2
            val lastCrankEventTime = data.getIntValue(Data.FORMAT_UINT16, offset)!!
            // Like the wheel path, an unchanged crank event time skips the sample.
            if (mLastCrankEventTime != lastCrankEventTime) {
                if (mLastCrankRevolutions >= 0) {
                    val timeDifference = if (lastCrankEventTime < mLastCrankEventTime)
                        (lastCrankEventTime + 65535 - mLastCrankEventTime) / 1024f
                    else
                        (lastCrankEventTime - mLastCrankEventTime) / 1024f
                    // Example: from 50 to 52 crank revolutions over 1024 time units (1 s), the
                    // cadence is 2 * 60 / 1 = 120 per minute.
                    val crankCadence = (crankRevolutions - mLastCrankRevolutions) * 60f / timeDifference
                    // Only a positive cadence is reported. A zero or backwards count is dropped,
                    // but the sample is still stored below.
                    if (crankCadence > 0) {
                        // The ratio is wheel cadence over crank cadence, for example 180 / 90 =
                        // 2.0. A negative stored wheel cadence gives 0.
                        val gearRatio = if (mWheelCadence >= 0) mWheelCadence / crankCadence else 0f
                        mReceivedCallback?.onCrankDataChanged(device, crankCadence, gearRatio)
                    }
                }
                mLastCrankRevolutions = crankRevolutions
                mLastCrankEventTime = lastCrankEventTime
            }
        }
    }

    /**
     * Decodes a Heart Rate Measurement: a flag byte, then the heart rate as UINT8 or UINT16, an
     * optional UINT16 energy value and any number of UINT16 RR intervals filling the rest of the
     * packet. The raw packet is logged at error level before the checks.
     */
    private fun onHeartDataReceived(device: BluetoothDevice, data: Data) {
        Log.e("onHeartDataReceived", "data = " + data.toString())
        // One flag byte and at least one value byte are needed before the flags are read.
        if (data.size() < 2) {
            mReceivedCallback?.onInvalidDataReceived(device, data)
            return
        }
        var offset = 0
        val flags = data.getIntValue(Data.FORMAT_UINT8, offset)!!
        // Flag bit 0 picks the heart-rate width: clear means one byte, set means two.
        val hearRateType = if (flags and 0x01 == 0) Data.FORMAT_UINT8 else Data.FORMAT_UINT16
        // Bits 1 and 2 give the contact status. Values 2 and 3 mean contact detection is
        // supported, with 3 meaning contact, so 0 or 1 report a null contact below.
        val sensorContactStatus = flags and 0x06 shr 1
        val sensorContactSupported = sensorContactStatus == 2 || sensorContactStatus == 3
        val sensorContactDetected = sensorContactStatus == 3
        val energyExpandedPresent = flags and 0x08 != 0
        val rrIntervalsPresent = flags and 0x10 != 0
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
        // The offset then moves past the heart rate by its width, to 2 or 3.
        val heartRate = data.getIntValue(hearRateType, offset)!!
        offset += hearRateType and 0x0F
        var energyExpanded: Int? = null
        if (energyExpandedPresent) {
            energyExpanded = data.getIntValue(Data.FORMAT_UINT16, offset)
            offset += 2
        }
        var rrIntervals: List<Int>? = null
        if (rrIntervalsPresent) {
            // Every remaining pair of bytes is one interval. Six bytes left after the energy field
            // give three intervals, and an odd trailing byte is ignored.
            val count = (data.size() - offset) / 2
            val intervals: MutableList<Int> = ArrayList(count)
            for (i in 0 until count) {
                intervals.add(data.getIntValue(Data.FORMAT_UINT16, offset)!!)
                offset += 2
            }
            // The list is wrapped read-only before it goes to the callback.
            rrIntervals = Collections.unmodifiableList(intervals)
        }
        mReceivedCallback?.onHeartRateMeasurementReceived(device, heartRate, sensorContact, energyExpanded, rrIntervals)
    }



  @get:JvmName("getIGPDeviceType")
  @set:JvmName("setIGPDeviceType")

  private var timestamp: Long = 0


  /***************************************************************************
   * Initialize characteristic
   */
  fun initCharacteristic() {
    // Builds the task containers and turns on every notification that exists. Containers are
    // created only while connectedDevice is set, so it must be known when this runs from the GATT
    // initialize step. Generation 3 devices get two extra containers, which dispatchOperation uses
    // for activity and log traffic (third) and route, workout, language and ephemeris traffic
    // (fourth).
    connectedDevice?.let {
      if (it.generation == 3) {
        taskContainers[mThirdRxCharacteristic!!] = TaskContainer()
        taskContainers[mFourthRxCharacteristic!!] = TaskContainer()
      }
      // The main container exists for every known device and is the default target of
      // dispatchOperation and writeProtoBufWithControlCommand.
      if (mRxCharacteristic != null) {
        taskContainers[mRxCharacteristic!!] = TaskContainer() // RxCharacteristic
      }
    }
    // DataChannels
    if (mTxCharacteristic != null) {
      // Each data TX notification goes raw to onUARTDataReceived first. It is then buffered under
      // lock into the container of the matching RX characteristic.
      setNotificationCallback(mTxCharacteristic)
        .with { device, data ->
          mReceivedCallback?.onUARTDataReceived(device,data)
          synchronized(lock) {
            onDataTxReceived(device, data, mTxCharacteristic!!)
          }
        }
      // Enabling notifications on a data channel marks only its own container ready. Devices
      // without protobuf start sending queued requests once every container is ready.
      enableNotifications(mTxCharacteristic)
        .done { device -> onDataChannelEnable(device, mRxCharacteristic!!) }
        .enqueue()
    }

    // protobuf control channel
    if (controlTxCharacteristic != null) {
      // Replies on the control channel carry the headers and confirms that finish each queued
      // command.
      setNotificationCallback(controlTxCharacteristic).with { device, data ->
        synchronized(lock) {
          // Each control notification is handled on a new thread, because onControlTxReceived
          // blocks on await for its acks. The lock is held only while the thread is started, and
          // the handler itself is serialised by its Synchronized annotation.
          thread {
            // The reply's main service decides which container it answers, mirroring the routing
            // in dispatchOperation.
            val characteristic = checkDataChannel(data)
            try {
              onControlTxReceived(device, data, characteristic)
            } catch (e: Exception) {
              when (e) {
                // A reply whose list is empty (no file flag, no WiFi entry) is as unreadable as a
                // malformed one.
                is InvalidProtocolBufferException, is IndexOutOfBoundsException, is NoSuchElementException -> {
                  mReceivedCallback?.onParsingPBException(device, e.toString())
                  // The unreadable reply still releases the container. The head of the queue is
                  // dropped only in strict mode, where every operation stays queued while it runs.
                  taskContainers[characteristic]?.continueDrive(strictMode)
                }
                is RequestFailedException -> {
                  // A failed ack write or wait also moves the queue on, but no callback reports
                  // it.
                  taskContainers[characteristic]?.continueDrive(strictMode)
                }
                else -> throw e
              }
            }
          }
        }
      }
      // Once the control channel is on, devices with protobuf flush the requests that were held
      // back.
      enableNotifications(controlTxCharacteristic)
        .done { onControlChannelEnabled(it) }
        .enqueue()
    }

    // Third TX channel: the device's activity and log data arrives here on generation 3 devices
    // and is buffered for the third RX container.
    if (mThirdTxCharacteristic != null) {
      setNotificationCallback(mThirdTxCharacteristic)
        .with { device, data ->
          mReceivedCallback?.onUARTDataReceived(device,data)
          synchronized(lock) {
            onDataTxReceived(device, data, mThirdTxCharacteristic!!)
          }
        }
      enableNotifications(mThirdTxCharacteristic)
        .done { device -> onDataChannelEnable(device, mThirdRxCharacteristic!!) }
        .enqueue()
    }
    // Fourth TX channel: route, workout, language and ephemeris data arrives here and is buffered
    // for the fourth RX container.
    if (mFourthTxCharacteristic != null) {
      setNotificationCallback(mFourthTxCharacteristic)
        .with { device, data ->
          mReceivedCallback?.onUARTDataReceived(device,data)
          synchronized(lock) {
            onDataTxReceived(device, data, mFourthTxCharacteristic!!)
          }
        }
      enableNotifications(mFourthTxCharacteristic)
        .done { device -> onDataChannelEnable(device, mFourthRxCharacteristic!!) }
        .enqueue()
    }
    // CSC measurements go to the speed and cadence decoder and do not touch the task queue.
    if (measurementCharacteristic != null) {
      setNotificationCallback(measurementCharacteristic)
        .with { device, data ->
          onCSCDataReceived(device, data)
        }
      enableNotifications(measurementCharacteristic).enqueue()
    }
    // Battery notifications pass the raw value through unchanged.
    if (batteryLevelCharacteristic != null) {
      setNotificationCallback(batteryLevelCharacteristic)
        .with { device, data -> mReceivedCallback?.onBatteryDataReceived(device, data) }
      enableNotifications(batteryLevelCharacteristic).enqueue()
    }
    // Heart-rate notifications go to the heart-rate decoder.
    if (heartRateCharacteristic != null) {
      setNotificationCallback(heartRateCharacteristic)
        .with { device, data ->
          onHeartDataReceived(device, data)
        }
      enableNotifications(heartRateCharacteristic).enqueue()
    }
  }

  /**
   * Reads the battery level straight from the BLE queue. The raw value is always reported, and a
   * volt figure from the device profile follows only when connectedDevice is known.
   */
  fun readBattery() {
    readCharacteristic(batteryLevelCharacteristic)
      .with { device, data ->
        mReceivedCallback?.onBatteryDataReceived(device, data)
        if (connectedDevice == null) return@with
        mReceivedCallback?.onBatteryOnVoltReceived(device, connectedDevice!!.readBatteryOnVolt(data))
      }
      .fail { _: BluetoothDevice, _: Int -> log(Log.WARN, "Battery Level characteristic not found") }
      .enqueue()
  }

  /**
   * Nothing happens while no device is known. Devices with protobuf ask through the task queue,
   * and the reply comes back through the firmware SEND_VERSION branch of onControlTxReceived.
   * Others read the firmware revision characteristic directly.
   */
  fun readFirmwareVersion() {
    val device =
      connectedDevice ?: return
    if (device.isSupportProtoBuf) {
      // The request for this generation is built by ReadFirmwareVersionAction.
      enqueueCommand(WriteCommand.ReadFirmwareVersionByPB, null, false, ReadFirmwareVersionAction(device, this))
    } else {
      readCharacteristic(firmwareRevisionCharacteristic)
        .with { device, data -> mReceivedCallback?.onFirmwareVersionDataReceived(device, data) }
        .fail { _: BluetoothDevice, _: Int -> log(Log.WARN, "device characteristic not found") }
        .enqueue()
    }
  }

  /**
   * The device profile's enterDfuCommand is a payload-and-header pair on devices with protobuf and
   * a plain byte command on others, so the cast follows isSupportProtoBuf. Nothing is sent while
   * no device is known.
   */
  fun sendEnterDFU() {
    enqueueCommand(WriteCommand.EnterDFU) { _, _: Any?, commandId ->
      connectedDevice?.let { device ->
        if (device.isSupportProtoBuf) {
          @Suppress("UNCHECKED_CAST")
          writeProtoBufWithControlCommand(device.enterDfuCommand as Pair<ByteArray, ByteArray>, commandId)
        } else {
          // On the legacy path the timeout is armed in before, so it counts from when the write
          // starts and uses the id this task was queued with.
          writeCharacteristic(mRxCharacteristic, device.enterDfuCommand as ByteArray).before {
            scheduleCommandTimeout(taskContainers[mRxCharacteristic]!!, commandId) }
          .enqueue()
        }
      }
    }
  }

  /**
   * Sends the legacy reset command on the main RX characteristic, whatever the device type.
   */
  fun sendRest() {
    enqueueCommand(WriteCommand.Rest) { _, _: Any?, commandId ->
      writeCharacteristic(mRxCharacteristic, Command.sendResetCommand()).before {
        // The command status is set before scheduleCommandTimeout, so the container already holds Rest when the
        // task starts.
        taskContainers[mRxCharacteristic]!!.containerCommandStatus = WriteCommand.Rest
        scheduleCommandTimeout(taskContainers[mRxCharacteristic]!!, commandId)}
      .enqueue()
    }
  }

  /**
   * Direct read outside the task queue. A missing characteristic only logs a warning.
   */
  fun readManufacturerName() {
    readCharacteristic(manufacturerNameCharacteristic)
      .with { device, data ->
        mReceivedCallback?.onManufacturerNameDataReceived(device, data)
      }
      .fail { _: BluetoothDevice, _: Int -> log(Log.WARN, "device characteristic not found") }
      .enqueue()
  }



    /**
     * The read number of software version
     */
    fun readSoftwareVersion() {
        readCharacteristic(softwareRevisionCharacteristic).with { device, data ->
            mReceivedCallback?.onSoftwareVersionDataReceived(device, data)
        }.fail { _, _ ->
            log(Log.WARN, "device characteristic not found")
        }.enqueue()
    }

    /**
     * The read number of Hardware
     */
    fun readHardwareVersion() {
        readCharacteristic(hardwareRevisionCharacteristic).with { device, data ->
            mReceivedCallback?.onHardwareVersionDataReceived(device, data)
        }.fail { _, _ ->
            log(Log.WARN, "device characteristic not found")
        }.enqueue()
    }

    /**
     * The read  device name  by BLe
     */
    fun readDeviceName() {
        // Reads the name without reporting a write result.
        requestDeviceName(false)
    }


    /**
     * The request to update the  device Name by BLe
     */
    private fun requestDeviceName(write: Boolean) {
        // The name is first reported as a hex string of the raw bytes. Only after a write is it
        // also decoded as a string and reported through onWriteDeviceNameReceived.
        readCharacteristic(deviceNameCharacteristic).with { device, data ->
            mReceivedCallback?.onDeviceNameDataReceived(device, StringUtils.bytesToHexString(data.value))
            if (write) {
                mReceivedCallback?.onWriteDeviceNameReceived(device, data.getStringValue(0) + "")
            }
        }.fail { _, _ ->
            log(Log.WARN, "device characteristic not found")
        }.enqueue()
    }

    /**
     * The read  Manufacturer ID name   by UART 读取厂商ID
     */
    fun readManufacturerID() {
        // Legacy UART request. The container status is set in before, so the ReadID branch of
        // onDataTxReceived decodes the reply packet and then releases the container.
        enqueueCommand(WriteCommand.ReadID, null) { _, _, commandId ->
            log("writeUART", "ReadID")
            writeCharacteristic(mRxCharacteristic, Command.readFactoryIdCommand())
                .before {
                    taskContainers[mRxCharacteristic]!!.containerCommandStatus = WriteCommand.ReadID
                    scheduleCommandTimeout(taskContainers[mRxCharacteristic]!!, commandId)
                }
                .enqueue()
        }

    }

    /**
     * The write  Manufacturer ID name   by UART 设置厂商ID
     * @param id ID name
     */
    fun writeManufacturerID(id: String) {
        // The id is sent through the legacy command builder. A reply packet reaching
        // onDataTxReceived while WriteID is the status is reported as success without reading its
        // content.
        enqueueCommand(WriteCommand.WriteID, id) { _, id, commandId ->
            log("writeUART", "WriteID")
            writeCharacteristic(mRxCharacteristic, Command.modifyFactoryId(id!!))
                .before {
                    taskContainers[mRxCharacteristic]!!.containerCommandStatus = WriteCommand.WriteID
                    scheduleCommandTimeout(taskContainers[mRxCharacteristic]!!, commandId)
                }
                .enqueue()
        }


    }

    /**
     * The write  Manufacturer name   by UART 设置厂商名称
     * @param name Manufacturer name
     */
    fun writeManufacturerName(name: String) {
        // Like writeManufacturerID, any reply while WriteManufacturerName is current is reported
        // as success.
        enqueueCommand(WriteCommand.WriteManufacturerName, name) { _, name, commandId ->
            log("writeUART", "WriteManufacturerName")
            writeCharacteristic(mRxCharacteristic, Command.modifyFactoryName(name!!))
                .before {
                    taskContainers[mRxCharacteristic]!!.containerCommandStatus = WriteCommand.WriteManufacturerName
                    scheduleCommandTimeout(taskContainers[mRxCharacteristic]!!, commandId)
                }
                .enqueue()
        }

    }

    /**
     * The write  device name  by BLe  更新手机BLE设备广播名称
     * @param name name
     */
    fun writeDeviceName(name: String) {
        // The write and the read-back are queued in order on the BLE request queue, so the read
        // returns the value just written and is reported as a write result.
        writeCharacteristic(deviceNameCharacteristic, name.toByteArray()).enqueue()
        requestDeviceName(true)
    }

    /**
     * The read activity information
     */
    fun readActivityListInformation() {
        // Generation 3 and later send on the third RX characteristic, which is also the container
        // dispatchOperation chose for this command, so the timeout watches the container running
        // it. The reply is parsed in the LIST_NUM_GET branch.
        enqueueCommand(WriteCommand.ReadActivityListInformation, null) { _, _, commandId ->
            val data = CyclingDataServiceFactory().getMessage(
                CYCLING_DATA_OPERATE_TYPE.enum_CYCLING_DATA_OPERATE_TYPE_LIST_NUM_GET
            )
            getIGPDeviceType()?.let {
                if (it.generation > 2) {
                    val mThirdRxCharacteristic = mThirdRxCharacteristic!!
                    writeProtoBufWithControlCommand(data, commandId, characteristic = mThirdRxCharacteristic)
                } else {
                    writeProtoBufWithControlCommand(data, commandId)
                }
            }


        }

    }

    /**
     * The read activity list
     */
    fun readActivityList(range: Common.file_list_get_message? = null) {
        // A null range is passed on to the message builder as it is. On the legacy path the byte
        // command is split to the link size, no command timeout is armed, and the reply ends
        // through the ReadActivity receive timeout.
        enqueueCommand(WriteCommand.ReadActivity, range) { _, range, commandId ->
            getIGPDeviceType()?.let {
                if (it.isSupportProtoBuf) {
                    val data = CyclingDataServiceFactory().getMessage(
                        CYCLING_DATA_OPERATE_TYPE.enum_CYCLING_DATA_OPERATE_TYPE_LIST_GET,
                        range = range
                    )
                    if (it.generation > 2) {
                        val mThirdRxCharacteristic = mThirdRxCharacteristic!!
                        writeProtoBufWithControlCommand(data, commandId, characteristic = mThirdRxCharacteristic)
                    } else {
                        writeProtoBufWithControlCommand(data, commandId)
                    }
                    return@enqueueCommand
                }
                writeCharacteristic(mRxCharacteristic, Command.sendReadActivityCommand())
                    ?.split()?.enqueue()
            }
        }
    }

    /**
     * The read activity fit File
     * @param timestamp activity Timestamp
     */
    fun readActivityFitFile(timestamp: Long) {
        // activityFitId is set when the task runs, not when it is queued, so several queued reads
        // each set their own id in turn.
        enqueueCommand(WriteCommand.ReadActivityFitFile, timestamp) { _, timestamp, commandId ->
            activityFitId = timestamp!!
            getIGPDeviceType()?.let {
                if (it.isSupportProtoBuf) {
                    val data = CyclingDataServiceFactory().getMessage(
                        CYCLING_DATA_OPERATE_TYPE.enum_CYCLING_DATA_OPERATE_TYPE_FILE_GET,
                        cycling_data_file_flag_message.newBuilder().setTimestamp(timestamp)
                            .build()
                    )
                    if (it.generation > 2) {
                        val mThirdRxCharacteristic = mThirdRxCharacteristic!!
                        writeProtoBufWithControlCommand(data, commandId, characteristic = mThirdRxCharacteristic)
                    } else {
                        writeProtoBufWithControlCommand(data, commandId)
                    }
                    // The timestamp is logged as the file name it maps to.
                    log("getActivity:", FitUtil.convertFitTimeToFilenameString(timestamp))
                    return@enqueueCommand
                }
                writeCharacteristic(mRxCharacteristic, Command.sendReadActivityFitFile(timestamp))
                    ?.split()?.enqueue()
            }

        }
    }

    /**
     * The Delete activity fit File
     */
    fun deleteActivityFitFile(vararg ids: Long) {
        // One file flag is sent per id, so deleting two ids sends one message with two flags.
        // Legacy devices get the byte command with all ids.
        enqueueCommand(WriteCommand.DeleteActivityFitFile, ids) { _, ids, commandId ->
            getIGPDeviceType()?.let {
                if (it.isSupportProtoBuf) {
                    val data = CyclingDataServiceFactory().getMessage(
                        CYCLING_DATA_OPERATE_TYPE.enum_CYCLING_DATA_OPERATE_TYPE_FILE_DEL,
                        *ids!!.map { cycling_data_file_flag_message.newBuilder().setTimestamp(it).build() }.toTypedArray()
                    )
                    if (it.generation > 2) {
                        val mThirdRxCharacteristic = mThirdRxCharacteristic!!
                        writeProtoBufWithControlCommand(data, commandId, characteristic = mThirdRxCharacteristic)
                    } else {
                        writeProtoBufWithControlCommand(data, commandId)
                    }
                    return@enqueueCommand
                }
                writeCharacteristic(mRxCharacteristic, Command.sendDeleteActivityFitFile(*ids!!))
                    ?.split()
                    ?.enqueue()
            }

        }
    }



    private var lastCommandId: Long = 0

    /**
     * On a device without protobuf nothing is written. On a protobuf device the message carries no
     * file flags.
     */
    fun deleteAllActivityFitFile() {
        enqueueCommand<Any>(WriteCommand.DeleteAllActivityFitFile) { _, _, commandId ->
            val device = getIGPDeviceType() ?: return@enqueueCommand
            if (device.isSupportProtoBuf) {
                val message = CyclingDataServiceFactory().getMessage(
                    operationType = CyclingData.CYCLING_DATA_OPERATE_TYPE.enum_CYCLING_DATA_OPERATE_TYPE_ALL_DEL,
                    cyclingData = *arrayOf()
                )
                // Newer device generations take file commands on the third RX characteristic
                if (device.generation > 2) {
                    writeProtoBufWithControlCommand(
                        message,
                        commandId,
                        characteristic = mThirdRxCharacteristic!!
                    )
                } else {
                    writeProtoBufWithControlCommand(message, commandId)
                }
            }
        }
    }

    /**
     * Protobuf devices get a USER_CONFIG GET whose reply is parsed by the USER_CONFIG branch.
     * Legacy devices get a byte command whose reply ends through the ReadDeviceInformation receive
     * timeout.
     */
    fun readDeviceInformation() {
        enqueueCommand<Any>(WriteCommand.ReadDeviceInformation) { _, _, commandId ->
            val device = getIGPDeviceType() ?: return@enqueueCommand
            when (device.isSupportProtoBuf) {
                true -> {
                    val message = UserConfigureServiceFactory().getMessage(
                        operationType = UserConfig.USER_CONFIG_OPERATE_TYPE.enum_USER_CONFIG_OPERATE_TYPE_GET
                    )
                    writeProtoBufWithControlCommand(message, commandId)
                }

                else -> {
                    writeCharacteristic(
                        mRxCharacteristic, Command.sendReadDeviceInformation()
                    ).split().enqueue()
                }
            }
        }
    }

    /**
     * The settings are converted when this is called, using connectedDevice at that moment, and
     * the task checks protobuf support again when it runs. Numbers are cut to Int, so a weight of
     * 70.9 becomes 70, and gender true becomes 1. On protobuf devices memberID must not be null,
     * because it is dereferenced with !!.
     */
    fun writeDeviceInformation(settings: DeviceSettings, memberID: String? = "") {
        val bike = connectedDevice
        var extra: Any = settings
        if (bike?.isSupportProtoBuf == true) {
             extra = UserConfigBean(
                sex = if (settings.isGendar) 1 else 0,
                weight = settings.weight.toInt(),
                age = settings.age,
                height = settings.height.toInt(),
                wheelDia = settings.wheelSize.toInt(),
                bikeWeight = settings.bikeWeight.toInt(),
                timeZone = settings.timezone,
                memberId = memberID!!
            )
        }
        enqueueCommand(WriteCommand.WriteDeviceInformation, extra) { _, extra, commandId ->
            val device = getIGPDeviceType() ?: return@enqueueCommand
            when (device.isSupportProtoBuf) {
                true -> {
                    // The cast holds only when both protobuf checks agree. The legacy branch below
                    // likewise expects the unconverted DeviceSettings.
                    val deviceSettingsProto = (extra as UserConfigBean)
                    val message = UserConfigureServiceFactory().getMessage(
                        operationType = UserConfig.USER_CONFIG_OPERATE_TYPE.enum_USER_CONFIG_OPERATE_TYPE_SET,
                        userConfigBean = deviceSettingsProto
                    )
                    writeProtoBufWithControlCommand(message, commandId)
                }

                else -> {
                    writeCharacteristic(
                        mRxCharacteristic,
                        Command.sendWriteDeviceInformation(extra as DeviceSettings)
                    ).split().enqueue()
                }
            }
        }
    }

    /**
     * Opens or closes the device's notification service. The flag is carried as the queued data
     * and read back in the lambda.
     */
    fun startAlertNotificationService(isOpen: Boolean) {
        enqueueCommand(WriteCommand.StartNotificationService, isOpen) { _, extra, commandId ->
            val message = AlertNotificationServiceFactory().getMessage(
                secondServiceType = Ins.INS_SERVICE_TYPE.enum_INS_SERVICE_TYPE_MAIN,
                operationType = Ins.INS_OPERATE_TYPE.enum_INS_OPERATE_TYPE_CTRL,
                isOpen = extra!!
            )
            writeProtoBufWithControlCommand(message, commandId)
        }
    }

    /**
     * Sends an incoming-call alert. The reply is reported through
     * onSendPhoneCallIncomingNotification.
     */
    fun sendPhoneCallIncomingNotification(
        name: String?, tel: String?, content: String?, time: String?
    ) {
        enqueueCommand(
            WriteCommand.PhoneCallIncomingNotification,
            UserPhone(
                telNumber = tel,
                name = name,
                content = content,
                time = time
            )
        ) { _, phone, commandId ->
            val message = AlertNotificationServiceFactory().getMessage(
                secondServiceType = Ins.INS_SERVICE_TYPE.enum_INS_SERVICE_TYPE_CALL,
                operationType = Ins.INS_OPERATE_TYPE.enum_INS_OPERATE_TYPE_INCOMING_CALL,
                userPhone = phone!!
            )
            writeProtoBufWithControlCommand(message, commandId)
        }
    }

    /**
     * The operation type travels inside UserPhone, so the queued data alone decides which call
     * operation is sent.
     */
    fun sendPhoneCallOperation(
        name: String?,
        tel: String?,
        content: String?,
        time: String?,
        operationType: Ins.INS_OPERATE_TYPE
    ) {
        enqueueCommand(
            WriteCommand.PhoneCallOperation,
            UserPhone(
                telNumber = tel,
                name = name,
                content = content,
                time = time,
                operationType = operationType
            )
        ) { _, phone, commandId ->
            val message = AlertNotificationServiceFactory().getMessage(
                secondServiceType = Ins.INS_SERVICE_TYPE.enum_INS_SERVICE_TYPE_CALL,
                operationType = phone!!.operationType,
                userPhone = phone
            )
            writeProtoBufWithControlCommand(message, commandId)
        }
    }

    fun sendMessageIncomingNotification(
        name: String?, tel: String?, content: String?, time: String?
    ) {
        // The message text is sent in chunks of up to 150 bytes, each tagged with its index. A
        // chunk never ends inside a character: its end moves back past UTF-8 continuation bytes
        // (10xxxxxx), so each chunk decodes on its own.
        val contentBytes = content?.toByteArray()
        val list = mutableListOf<ByteArray>()
        var start = 0
        while (contentBytes != null && start < contentBytes.size) {
            var end = minOf(start + 150, contentBytes.size)
            // Example: a three-byte character in bytes 149 to 151. A first end of 150 lands on a
            // continuation byte and moves back to 149, so the first chunk holds 149 bytes and the
            // next one starts at that character.
            while (end < contentBytes.size && (contentBytes[end].toInt() and 0xC0) == 0x80) end--
            list.add(contentBytes.copyOfRange(start, end))
            start = end
        }
        // Null or empty content queues nothing. For 320 bytes of one-byte characters, three
        // commands are queued with chunks of 150, 150 and 20 bytes and spcLength 0, 1 and 2.
        list.forEachIndexed { index, bytes ->
            enqueueCommand(
                WriteCommand.MessageIncomingNotification,
                UserPhone(
                    telNumber = tel,
                    name = name,
                    content = bytes.toString(Charsets.UTF_8),
                    time = time,
                    index = index
                )
            ) { _, phone, commandId ->
                val message = AlertNotificationServiceFactory().getMessage(
                    secondServiceType = Ins.INS_SERVICE_TYPE.enum_INS_SERVICE_TYPE_NOTE,
                    operationType = Ins.INS_OPERATE_TYPE.enum_INS_OPERATE_TYPE_INCOMING_NOTE,
                    userPhone = phone!!
                )
                // Every chunk is a separate queued command with its own timeout. A failed chunk
                // does not stop the ones after it.
                writeProtoBufWithControlCommand(message, commandId)
            }
        }
    }

    /**
     * Like sendPhoneCallOperation, the operation type comes from the queued UserPhone.
     */
    fun sendMessageOperation(
        name: String?,
        tel: String?,
        content: String?,
        time: String?,
        operationType: Ins.INS_OPERATE_TYPE
    ) {
        enqueueCommand(
            WriteCommand.MessageOperation,
            UserPhone(
                telNumber = tel,
                name = name,
                content = content,
                time = time,
                operationType = operationType
            )
        ) { _, phone, commandId ->
            val message = AlertNotificationServiceFactory().getMessage(
                secondServiceType = Ins.INS_SERVICE_TYPE.enum_INS_SERVICE_TYPE_NOTE,
                operationType = phone!!.operationType,
                userPhone = phone
            )
            writeProtoBufWithControlCommand(message, commandId)
        }
    }

    /**
     * The reply is handled in the REAL_TIME_TRACE branch, where a GET reply triggers no callback
     * and the trace data arrives through the FIT, FINISH and END operations.
     */
    fun readRealTimeTrackData() {
        enqueueCommand<Any>(WriteCommand.ReadRealTimeTrackData) { _, _, commandId ->
            val message = RealTimeTraceServiceFactory().getMessage(
                operationType = RealTimeTrace.REAL_TIME_TRACE_OPERATE_TYPE.enum_REAL_TIME_TRACE_OPERATE_TYPE_GET
            )
            writeProtoBufWithControlCommand(message, commandId)
        }
    }

    /**
     * The log line dereferences threeDayWeather and airPressure with !! and reads day 0. The
     * weather must therefore carry both, with at least one day, or this throws before anything is
     * queued.
     */
    fun sendWeatherInformation(weather: WeatherData) {
        log(
            Log.DEBUG,
            "sendWeatherInformation" + "weatherIndex = " + weather.threeDayWeather!![0].weatherIndex.toString()
                    + " , Pres = " + weather.airPressure!!.airPressure.toString()
        )
        enqueueCommand(WriteCommand.WeatherInformation, weather) { _, data, commandId ->
            val message = EnvironmentInformationServiceFactory().getMessage(
                secondServiceType = Back.BACK_SERVICE_TYPE.enum_BACK_SERVICE_TYPE_WEATHER,
                operationType = Back.BACK_OPERATE_TYPE.enum_BACK_OPERATE_TYPE_SEND,
                weatherData = data!!
            )
            writeProtoBufWithControlCommand(message, commandId)
        }
    }




    /**
     * Send weather error
     */
    fun sendWeatherError(weatherErrorType: WeatherErrorType) {
        // No protobuf payload is sent: the first part is empty, so writeProtoBufWithControlCommand
        // writes only the control packet. That packet is a ConfirmCommand for the BACK service and
        // SEND operation, with -1 in the secondary fields and the error code as its status.
        log(Log.DEBUG, "sendWeatherError${weatherErrorType}")
        enqueueCommand(
            command = WriteCommand.WeatherInformation,
            data = weatherErrorType.code,
        ) { _, value, id ->
            val pair = ConfirmCommand(
                Common.service_type_index.enum_SERVICE_TYPE_INDEX_BACK.number.toByte(),
                -1,
                Back.BACK_OPERATE_TYPE.enum_BACK_OPERATE_TYPE_SEND.number.toByte(),
                -1,
                value!!
            ).byte
            writeProtoBufWithControlCommand(Pair(ByteArray(0), pair), id)
        }
    }

    /**
     * Read WiFi status
     */
    @Deprecated("Don't Use")
    fun readWiFiStatus() {
        // The reply is parsed in the WiFi STATUS_SEND branch, which reads the first WiFi entry.
        enqueueCommand<Any>(command = WriteCommand.ReadWiFiStatus) { _, _, id ->
            val pair = WiFiSettingServiceFactory().getMessage(
                Wifi.WIFI_OPERATE_TYPE.enum_WIFI_OPERATE_TYPE_STATUS_GET
            )
            writeProtoBufWithControlCommand(pair, id)
        }
    }

    /**
     * Write WiFi status
     * @param isOpen status
     */
    @Deprecated("Don't Use")
    fun writeWiFiStatus(isOpen: Boolean) {
        enqueueCommand(
            command = WriteCommand.SetWiFiStatus,
            data = isOpen,
        ) { _, value, id ->
            // The device expects 0 for open and 1 for closed
            val pair = WiFiSettingServiceFactory().getMessage(
                Wifi.WIFI_OPERATE_TYPE.enum_WIFI_OPERATE_TYPE_CTRL,
                wifiData = Wifi.wifi_data_message.newBuilder().setStatus(if (value!!) 0 else 1).build()
            )
            // Sent on the main RX characteristic. The confirm is reported through onSetWiFiStatus.
            writeProtoBufWithControlCommand(pair, id)
        }
    }

    /**
     * Read WiFi list
     */
    fun readWiFiList() {
        // The list reply is parsed by the device profile and acknowledged with status 0.
        enqueueCommand<Any>(command = WriteCommand.ReadWiFiList) { _, _, id ->
            val pair = WiFiSettingServiceFactory().getMessage(
                Wifi.WIFI_OPERATE_TYPE.enum_WIFI_OPERATE_TYPE_LIST_GET
            )
            writeProtoBufWithControlCommand(pair, id)
        }
    }

    /**
     * Connect WiFi
     * @param ssid 'SSID' name
     * @param password password
     */
    fun sendConnectWiFi(ssid: String, password: String?) {
        // The password is passed to the generated protobuf setter, which does not accept null, so
        // it must be non-null by the time the task runs.
        enqueueCommand(
            command = WriteCommand.ConnectWiFi,
            data = WiFiData(ssid = ssid, password = password),
        ) { _, wiFiData, id ->
            val pair = WiFiSettingServiceFactory().getMessage(
                Wifi.WIFI_OPERATE_TYPE.enum_WIFI_OPERATE_TYPE_ASSIGN_SSID,
                wifiData = Wifi.wifi_data_message.newBuilder()
                    .setSsid(wiFiData!!.ssid)
                    .setKey(wiFiData.password)
                    .build()
            )
            writeProtoBufWithControlCommand(pair, id)
        }
    }

    /**
     * Read WiFi auto connect status
     */
    fun readWiFiAutoStatus() {
        // The AUTO_STATUS_SEND reply is read as a status payload because ReadWiFiAutoStatus is the
        // container's current command.
        enqueueCommand<Any>(command = WriteCommand.ReadWiFiAutoStatus) { _, _, id ->
            val pair = WiFiSettingServiceFactory().getMessage(
                Wifi.WIFI_OPERATE_TYPE.enum_WIFI_OPERATE_TYPE_AUTO_STATUS_GET
            )
            writeProtoBufWithControlCommand(pair, id)
        }
    }

    /**
     * Write WiFi auto connect status
     * @param isOpen auto connect status
     */
    fun writeWiFiAutoStatus(isOpen: Boolean) {
        enqueueCommand(
            command = WriteCommand.SetWiFiAutoStatus,
            data = isOpen,
        ) { _, value, id ->
            // The device expects 0 for open and 1 for closed
            val pair = WiFiSettingServiceFactory().getMessage(
                Wifi.WIFI_OPERATE_TYPE.enum_WIFI_OPERATE_TYPE_AUTO_STATUS_SEND,
                wifiData = Wifi.wifi_data_message.newBuilder().setOpenStatus(if (value!!) 0 else 1)
                    .build()
            )
            // With SetWiFiAutoStatus current, the same reply operation is read as a confirm
            // instead.
            writeProtoBufWithControlCommand(pair, id)
        }
    }

    /**
     * Read Road Plan Files
     */
    fun readRoutePlanList(range: Common.file_list_get_message? = null) {
        // No file names are sent, only the optional range. The message goes on the same
        // characteristic whose container dispatchOperation uses for ReadRoadPlanList.
        enqueueCommand(
            command = WriteCommand.ReadRoadPlanList,
            data = range
        ) { _, value, id ->
            val pair = RoutePlanServiceFactory().getMessage(
                RoutePlan.ROUTE_PLAN_OPERATE_TYPE.enum_ROUTE_PLAN_OPERATE_TYPE_LIST_GET,
                *arrayOf<String>(),
                range = value
            )
            val igpDeviceType: IGPDevice = getIGPDeviceType()!!
            // Newer device generations use the fourth RX characteristic
            val characteristic: BluetoothGattCharacteristic = if (igpDeviceType.generation > 2) {
                mFourthRxCharacteristic!!
            } else {
                mRxCharacteristic!!
            }
            writeProtoBufWithControlCommand(pair, id, characteristic = characteristic)
        }
    }

    /**
     * Delete Road Plan Files
     */
    fun deleteRoutePlanFile(vararg roadNames: String) {
        // Each name is split at its dots: "ride.gpx" sends name "ride" and type "gpx", and
        // "a.b.gpx" sends "a" and "b". A name without a dot makes get(1) throw when the task runs.
        enqueueCommand(
            command = WriteCommand.DeleteRoadPlanFile,
            data = roadNames,
        ) { _, value, id ->
            val fileNames = arrayListOf<String>()
            val extensions = arrayListOf<String>()
            value!!.forEach {
                fileNames.add(it.split('.').get(0))
                extensions.add(it.split('.').get(1))
            }
            val pair = RoutePlanServiceFactory().getMessage(
                RoutePlan.ROUTE_PLAN_OPERATE_TYPE.enum_ROUTE_PLAN_OPERATE_TYPE_FILES_DEL,
                *fileNames.toTypedArray(),
                fileType = extensions.toTypedArray()
            )
            val igpDeviceType: IGPDevice = getIGPDeviceType()!!
            // Newer device generations use the fourth RX characteristic
            val characteristic: BluetoothGattCharacteristic = if (igpDeviceType.generation > 2) {
                mFourthRxCharacteristic!!
            } else {
                mRxCharacteristic!!
            }
            // The reply's FILES_DEL branch reports the status and acknowledges it.
            writeProtoBufWithControlCommand(pair, id, characteristic = characteristic)
        }
    }



    // 按最大长度切片，并回调每片发送的字节数
    inner class SendDataSplitter(private val onDataSend: (Int) -> Unit) :
        DataSplitter {
        /**
         * Returns piece index of the message, at most maxLength bytes, and reports its size as it
         * is produced. For a 50-byte message and maxLength 20, indices 0, 1 and 2 give 20, 20 and
         * 10 bytes, and index 3 returns null, which ends splitting. The count is made when the
         * piece is cut, before it is written.
         */
        override fun chunk(message: ByteArray, index: Int, maxLength: Int): ByteArray? {
            val startPos = index * maxLength
            val chunkSize = Math.min(maxLength, message.size - startPos)
            
            return if (chunkSize > 0) {
                val chunk = ByteArray(chunkSize)
                System.arraycopy(message, startPos, chunk, 0, chunkSize)
                
                onDataSend(chunkSize)

                chunk
            } else {
                null
            }
        }
    }


    /**
     * 发送路书文件，自动分割数据
     * @param id 路书ID
     * @param fileType 文件类型
     * @param data 完整的路书文件数据
     * @param fileName 文件名
     * @param fileDistance 文件距离
     */
    fun sendRoutePlanFile(id:Long,fileType:String,data: ByteArray,fileName:String?,fileDistance:Int?){

        // Cuts the file into pieces of the device's file chunk size, or 4096 while no device is
        // known. 10000 bytes become 4096, 4096 and 1808. Each piece is queued as its own command
        // with responseNeeded true, so it stays at the head of its queue while running, and the
        // last piece is queued as the completing command.
        val mtuSize = connectedDevice?.sendFileMtuSize ?:4096

        val dataList = data.toList()

        val chunkSize = mtuSize

        // 分割数据为多个字节数组
        val dataChunks: List<List<Byte>> = dataList.chunked(chunkSize)

        // 逐片加入写入队列
        dataChunks.forEachIndexed { index,it->

            val command = if(index == dataChunks.size-1){
                WriteCommand.SendRoadPanFileComplete
            }else{
                WriteCommand.SendRoadPlanFile
            }

            // Every piece carries the full id, type, name and distance, and only its own slice of
            // data.
            enqueueCommand(command,RoutePlanData(id, fileType, fileName, fileDistance, it.toByteArray()),true) { cmd, data, commandId ->
                val factory = RoutePlanServiceFactory()
                val message = factory.getMessage(
                    RoutePlan.ROUTE_PLAN_OPERATE_TYPE.enum_ROUTE_PLAN_OPERATE_TYPE_FILE_SEND,
                    fileType = arrayOf(data!!.fileType),
                    fileData = data.fileData,
                    fileName = data.fileName,
                    fileDistance = data.fileDistance,
                    lineID = *arrayOf(data.id.toString()),
                )

                // End type 2 marks an intermediate piece and 3 the last one. The value is written
                // into the header packet that follows the payload.
                val endType = if(cmd == WriteCommand.SendRoadPlanFile){
                    2
                }else{
                    3
                }
                // 创建TransmitCompleteCommand
                val command = TransmitCompleteCommand(message.second)
                // The header is rebuilt from the message's own header bytes with the new end type.
                // Its CRC is recomputed with updateCRC when it is sent below.
                command.setEndType(endType.toByte())
                val completeCmdData = command.getByteArray()

                // 保存当前发送的数据信息用于进度计算
                currentRoutePlanId = data.id
                // These are set when the piece runs, so the completion callback reports the file
                // of the last piece that ran.
                currentFileType = data.fileType

                // The payload is split by SendDataSplitter, which counts progress. The header goes
                // on the control RX characteristic only after every payload piece has been
                // written.
                writeCharacteristic(if(getIGPDeviceType()!!.generation>2) mFourthRxCharacteristic else mRxCharacteristic,message.first).split(
                    SendDataSplitter { progress ->
                        roadPlanTotal = roadPlanTotal + progress
                        // The reported progress is cumulative over the whole file: acknowledged
                        // bytes plus bytes written for this piece.
                        mReceivedCallback?.onRoutePlanFileProgress(getBluetoothDevice()!!,currentRoutePlanId,baseProgressOffset+roadPlanTotal)
                    }).done {
                    // 发送TransmitCompleteCommand
                    writeCharacteristic(mControlRxCharacteristic,
                        BaseFactory.updateCRC(completeCmdData)
                    ).done { completeDevice ->
                        // 添加6秒超时检测
                        val container = if(getIGPDeviceType()!!.generation>2) taskContainers[mFourthRxCharacteristic]!! else taskContainers[mRxCharacteristic]!!
                        // The 6 s timeout starts only after the header write completes, on the
                        // same container dispatchOperation chose for route-plan pieces.
                        scheduleCommandTimeout(container, commandId, 6000)
                    }.enqueue()
                }.enqueue()
            }
        }
    }

    /**
     * 设置指定路书文件
     */
    fun setRoutePlanFile(id:Long,fileType:String){
        // The route id is sent as a string line id. The FILE_USE reply reports the raw confirm
        // status through onRoutePlanFileSet.
        enqueueCommand(WriteCommand.SetRoadPlanFile,RoutePlanData(id, fileType)){_,data,commandId->
            val factory = RoutePlanServiceFactory()
            val message = factory.getMessage(
                RoutePlan.ROUTE_PLAN_OPERATE_TYPE.enum_ROUTE_PLAN_OPERATE_TYPE_FILE_USE,
                fileType = arrayOf(data!!.fileType),
                lineID = *arrayOf(data.id.toString()),
            )
            writeProtoBufWithControlCommand(message,commandId,characteristic = if(getIGPDeviceType()!!.generation>2) mFourthRxCharacteristic!! else mRxCharacteristic!!)
        }
    }

    /**
     * 读取路书列表信息
     */
    fun readRoutPlanListInformation(){
        // The list count reply is parsed in the route LIST_NUM_GET branch. A parse failure reports
        // an empty file_list_get_message.
        enqueueCommand<Any>(WriteCommand.ReadRoutPlanListInformation){_,data,commandId->
            val factory = RoutePlanServiceFactory()
            val message = factory.getMessage(
                RoutePlan.ROUTE_PLAN_OPERATE_TYPE.enum_ROUTE_PLAN_OPERATE_TYPE_LIST_NUM_GET,
            )
            writeProtoBufWithControlCommand(message,commandId,characteristic = if(getIGPDeviceType()!!.generation>2) mFourthRxCharacteristic!! else mRxCharacteristic!!)
        }
    }

    /**
     * 修改路书文件名
     */
    fun modifyRoutPlanFileName(id:Long,fileType:String,fileName:String,modifyResult:(BluetoothDevice,Boolean)->Unit){
        // callBackFunction holds one response slot, shared with modifyWorkoutFileName, so a later
        // rename call replaces the earlier callback before the first reply arrives. The RENAME
        // reply always invokes it with true.
        callBackFunction.onResponse = modifyResult
        enqueueCommand(WriteCommand.ModifyRoutPlanFileName,RoutePlanData(id, fileType, fileName)){_,data,commandId->
            val factory = RoutePlanServiceFactory()
            val message = factory.getMessage(
                RoutePlan.ROUTE_PLAN_OPERATE_TYPE.enum_ROUTE_PLAN_OPERATE_TYPE_RENAME,
                fileName = data!!.fileName,
                fileType = arrayOf(data.fileType),
                lineID = *arrayOf(data.id.toString())
            )
            writeProtoBufWithControlCommand(message,commandId,characteristic = if(getIGPDeviceType()!!.generation>2) mFourthRxCharacteristic!! else mRxCharacteristic!!)
        }
    }

    /**
     * 更新固件
     */
    fun updateFirmware(firmwareData: FirmwareData){
        // The MCU_UPDATE confirm is reported through onFirmwareUpdateStatus, and upload progress
        // is read separately with readFirmwareUpdateProgress.
        enqueueCommand(WriteCommand.UpdateFirmware,firmwareData){_,data,commandId->
            val factory = FirmwareUpgradeServiceFactory()
            val message = factory.getMessage(
                Firmware.FIRMWARE_OPERATE_TYPE.enum_FIRMWARE_OPERATE_TYPE_MCU_UPDATE,
                data
            )

            writeProtoBufWithControlCommand(message,commandId)
        }
    }

    /**
     * 读取地图列表
     */
    fun readMapList(){
        // The map list goes to both navigationMapListener and mReceivedCallback, and is then
        // acknowledged.
        enqueueCommand<Any>(WriteCommand.ReadMapList){_,data,commandId->
            val factory = MapManagementServiceFactory()
            val message = factory.getMessage(com.melnevel.blelib.bean.Map.MAP_OPERATE_TYPE.enum_MAP_OPERATE_TYPE_LIST_GET)
            writeProtoBufWithControlCommand(message,commandId)
        }
    }

    /**
     * 下载地图
     */
    fun sendDownloadMap(vararg mapData: MapData){
        // The third argument is the timeout, so a download waits 6000 ms instead of the default
        // 3000 ms.
        enqueueCommand(WriteCommand.DownloadMap,mapData){_,data,commandId->
            val factory = MapManagementServiceFactory()
            val downloadMapData = data!!
            val message = factory.getMessage(
                com.melnevel.blelib.bean.Map.MAP_OPERATE_TYPE.enum_MAP_OPERATE_TYPE_DOWNLOAD,
                *downloadMapData
            )
            writeProtoBufWithControlCommand(message,commandId,6000)
        }
    }

    /**
     * 更新地图
     */
    fun sendUpdateMap(vararg mapData: MapData){
        // Update requests use the default 3000 ms timeout. The ASSIGN_UPDATE confirm is reported
        // to both listeners.
        enqueueCommand(WriteCommand.UpdateMap,mapData){_,data,commandId->
            val factory = MapManagementServiceFactory()
            val downloadMapData = data!!
            val message = factory.getMessage(
                com.melnevel.blelib.bean.Map.MAP_OPERATE_TYPE.enum_MAP_OPERATE_TYPE_ASSIGN_UPDATE,
                *downloadMapData
            )
            writeProtoBufWithControlCommand(message,commandId)
        }
    }



    /**
     * clearAllTask resets these sequence counters together with the queues.
     */
    private var writeSequence = 0L
    private var recordSequence = 0L
    private var recordSequenceOld = 0L
    private var retrySequence = 0L
    private var lastSequence = 0L


    fun deleteMap(vararg mapData: MapData) {
        enqueueCommand(WriteCommand.DeleteMap, mapData) { _, datas, requestId ->
            val message = MapManagementServiceFactory().getMessage(
                MAP_OPERATE_TYPE.enum_MAP_OPERATE_TYPE_ASSIGN_DEL,
                *datas!!
            )
            // Every write task hands its requestId on to writeProtoBufWithControlCommand along with the built
            // message.
            writeProtoBufWithControlCommand(message, requestId)
        }
    }

    /**
     * 删除指定岛屿的所有地图
     * @param areaType 线路区域
     */
    fun deleteAllMapInSpecifiedIsland(areaType: Int) {
        // Only the area type is set in the MapData sent with the ALL_DEL operation.
        enqueueCommand(WriteCommand.DeleteAllMapInInSpecifiedIsland, MapData(areaType = areaType)) { _, data, requestId ->
            val command = MapManagementServiceFactory()
                .getMessage(
                    MAP_OPERATE_TYPE.enum_MAP_OPERATE_TYPE_ALL_DEL,
                    data!!
                )
            writeProtoBufWithControlCommand(command, requestId)
        }
    }

    /**
     * 读取地图升级进度
     */
    fun readMapUpdateProgress() {
        // The device answers with PROGRESS_UPLOAD packets, which both map listeners receive and
        // which are acknowledged.
        enqueueCommand<Any>(WriteCommand.MapUpdateProgress) { _, _, requestId ->
            val command = MapManagementServiceFactory()
                .getMessage(
                    MAP_OPERATE_TYPE.enum_MAP_OPERATE_TYPE_PROGRESS_GET
                )
            writeProtoBufWithControlCommand(command, requestId)
        }
    }

    /**
     * 取消地图下载
     */
    fun cancelDownloadMap() {
        // The cancel operation is sent with no map data.
        enqueueCommand<Any>(WriteCommand.CancelDownloadMap) { _, _, requestId ->
            val command = MapManagementServiceFactory().getMessage(
                MAP_OPERATE_TYPE.enum_MAP_OPERATE_YPTE_CANCEL_DOWNLOAD
            )
            writeProtoBufWithControlCommand(command, requestId)
        }
    }

    /**
     * 配置地图旋转方式
     * @param isAutoRotation 是否自动旋转
     */
    fun configMapRotation(isAutoRotation: Boolean) {
        // Automatic rotation is sent as config 0 and fixed rotation as 1.
        enqueueCommand(WriteCommand.ConfigMapRotation, isAutoRotation) { _, autoRotation, requestId ->
            val rotation = if (autoRotation!!) {
                0
            } else {
                1
            }
            val command = MapManagementServiceFactory().getMessage(
                MAP_OPERATE_TYPE.enum_MAP_CONFIG_CMD,
                MapData(config = rotation)
            )
            writeProtoBufWithControlCommand(command, requestId)
        }
    }

    /**
     * 读取 rssi
     */
    fun sendReadRssi() {
        // The RSSI read goes straight to the request queue instead of through enqueueCommand. Its
        // result is forwarded only if mReceivedCallback is set.
        readRssi().with { device, rssi ->
            mReceivedCallback?.onReadRssi(device, rssi)
        }.enqueue()
    }


    /**
     * 查询固件状态升级进度
     * */
    fun readFirmwareUpdateProgress() {
        // A PROGRESS reply reports its process value and returns without releasing the container.
        enqueueCommand<Any>(WriteCommand.UpdateFirmwareProgress) { _, _, requestId ->
            val command = FirmwareUpgradeServiceFactory().getMessage(
                Firmware.FIRMWARE_OPERATE_TYPE.enum_FIRMWARE_OPERATE_TYPE_PROGRESS
            )
            writeProtoBufWithControlCommand(command, requestId)
        }
    }


    /**
     * 取消注册[dfuProgressListener]
     * @param dfuProgressListener 为 null 时不做任何操作
     */
    fun unregisterProgressListener(dfuProgressListener: DfuProgressListener? = null) {
        // Only a listener registered through upgradeByDFU's helper is removed. A null argument
        // does nothing.
        if (dfuProgressListener == null) return
        DfuServiceListenerHelper.unregisterProgressListener(context, dfuProgressListener)
    }

    /**
     * 清空所有任务
     */
    fun clearAllTask() {
        // Empties every queue, buffer and partial FIT file. It then calls continueDrive(true) on
        // each container, which clears the current operation and status. With empty queues this
        // also ends progress reporting and sets the progress listener to null. A timeout still
        // pending finds no current operation and does nothing.
        taskContainers.forEach {
            it.value.containerQueue.clear()
        }

        recordSequence = 0L
        recordSequenceOld = 0L
        retrySequence = 0L

        taskContainers.forEach {
            it.value.containerByteArrayOutputStream.reset()
        }
        pendingBytes.clear()
        taskContainers.forEach {
            it.value.continueDrive(true)
        }
    }

    /**
     * 清除队列中除正在发送的包之外的任务
     */
    fun clearLeftTask() {
        // The running operation stays current and its reply or timeout still releases it. Only the
        // waiting ones are dropped, and the listener is told of the current command and the now
        // empty main queue.
        taskContainers.forEach {
            it.value.containerQueue.clear()
        }

        iGPDeviceProgressListener?.onProgressChange(
            taskContainers[mRxCharacteristic]?.containerCurrentOperation?.command,
            taskContainers[mRxCharacteristic]!!.containerQueue.map { it.command }
        )
    }

    /**
     * 获取当前的任务数量
     */
    fun getTaskSize(): Int = taskContainers.values.sumBy { it.containerQueue.size }

    /**
     * 获取所有的任务
     */
    fun getAllTask(): List<WriteCommand> {
        // Lists queued commands from all containers, each container's queue in order, with the
        // same counting rule as getTaskSize.
        return taskContainers.values.flatMap { container ->
            container.containerQueue.map { //获取常规队列中的任务
                it.command
            }
        }
    }

    /**
     * 清除所有状态
     */
    fun clearStatus() {

        // After this, enqueueCommand holds new requests in pendingOperations until the channels
        // are enabled again and flushed. Queues and current operations are kept.
        for (container in taskContainers.values) {
            container.isContainerReady = false
        }

        allDataChannelReady = false
        controlChannelEnabled = false
    }

    /**
     * 获取当前状态
     */
    fun getCurrentTaskStatus(): WriteCommand {
        // Looks only at the main RX container. A command running on the third or fourth container
        // is not seen, and IDLE is returned while the main one is free.
        if (taskContainers[mRxCharacteristic]!!.containerCurrentOperation == null) {
            return WriteCommand.IDLE
        }

        return taskContainers[mRxCharacteristic]!!.containerCurrentOperation!!.command
    }

    /**
     * 将严格模式设置为true,
     * 默认为false
     */
    fun enableStrictMode() {
        // In strict mode every new operation stays at the head of its queue while running. A
        // control reply with failure status re-runs it, except route-plan FILE_SEND replies, and
        // releases and timeouts drop the head.
        strictMode = true
    }

    /**
     * 将严格模式设置为false,
     * 默认为false
     */
    fun disableStrictMode() {
        // Operations already queued keep the isPeak value they got when queued.
        strictMode = false

    }

    /**
     * 读取绑定信息
     */
    fun readBondingInformation() {
        // The bond information reply is parsed by the device profile and acknowledged with status
        // 0.
        enqueueCommand<Any>(WriteCommand.ReadBondingInformation) { _, _, requestId ->
            val cmd = PairBondServiceFactory().getMessage(
                Ble.BLE_OPERATE_TYPE.enum_BLE_OPERATE_TYPE_BOND_INFO
            )
            writeProtoBufWithControlCommand(cmd, requestId)
        }
    }

    /**
     * 发送解绑请求
     */
    fun sendCancelBonding() {
        // The UNBOND confirm is reported and the container released with a poll of the head.
        enqueueCommand<Any>(WriteCommand.SendCancelBonding) { _, _, requestId ->
            val cmd = PairBondServiceFactory().getMessage(
                Ble.BLE_OPERATE_TYPE.enum_BLE_OPERATE_TYPE_UNBOND
            )
            writeProtoBufWithControlCommand(cmd, requestId)
        }
    }

    /**
     * 请求绑定
     */
    fun requestBonding() {
        // The BOND_REQ confirm is reported through onBondingRequest.
        enqueueCommand<Any>(WriteCommand.RequestBonding) { _, _, requestId ->
            val cmd = PairBondServiceFactory().getMessage(
                Ble.BLE_OPERATE_TYPE.enum_BLE_OPERATE_TYPE_BOND_REQ
            )
            writeProtoBufWithControlCommand(cmd, requestId)
        }
    }


    /**
     * 上报绑定状态
     * @param bleData 绑定状态数据
     */
    fun sendBondingStatus(bleData: BleData) {
        // The connect status is sent as BleData. Its confirm comes back through
        // onSendBondingStatus.
        enqueueCommand(WriteCommand.SendBondingStatus, bleData) { _, data, requestId ->
            val cmd = PairBondServiceFactory().getMessage(
                Ble.BLE_OPERATE_TYPE.enum_BLE_OPERATE_TYPE_CONNECT_STATUS,
                data
            )
            writeProtoBufWithControlCommand(cmd, requestId)
        }
    }

    override fun refreshDeviceCache(): Request {
        return super.refreshDeviceCache()
    }

    /**
     * The logger is stored in the inherited loggerCallBack field.
     */
    fun setLoggerCallBack(logger: LoggerCallBack){
        this.loggerCallBack = logger
    }

    override fun removeBond(): Request {
        return super.removeBond()
    }


    /**
     * 设置是否默认解码 FIT
     * @param isDecode
     */
    fun setIsDecodeFitDefault(isDecode: Boolean) {
        // Passing false makes completed FIT files reach onReadActivityFitFileComplete raw with a
        // null decode result. Passing true runs the FIT check and FitDecoder first.
        commandSendEnabled = isDecode
    }


    /**
     * 读取车头的 SN 号
     */
    fun readSerialNumber() {
        // The SN_SEND reply reports the first serial number, or "NO SN FOUND" when the payload
        // fails to parse.
        enqueueCommand<Any>(WriteCommand.ReadSerialNumber) { _, _, requestId ->
            val cmd = ManufacturerServiceFactory().getMessage(
                Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_SN_GET
            )
            writeProtoBufWithControlCommand(cmd, requestId)
        }
    }

    /**
     * 将sn写入车头
     * @param sn serial number
     */
    fun writeSerialNumber(sn: String) {
        // The SN_SET confirm is reported through onWriteSerialNumber.
        enqueueCommand(WriteCommand.WriteSerialNumber, sn) { _, serialNumber, requestId ->
            val cmd = ManufacturerServiceFactory().getMessage(
                Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_SN_SET,
                serialNumber
            )
            writeProtoBufWithControlCommand(cmd, requestId)
        }
    }

    /**
     * The file is stored in the inherited logFile field.
     */
    fun setLogFile(file: File) {
        this.logFile = file
    }



    /**
     * The message is a CONFIG request for the USER sub-service with SET. The queued user data is
     * added to it, and the reply is reported through onWriteUserInformation.
     */
    fun writeUserInformation(config: user_data_msg) = enqueueCommand(WriteCommand.WriteUserInformation, config) { _, userDataMsg, id ->
        val factory = ComputerConfigureServiceFactory()
        val configMsg = config_msg.newBuilder()
            .setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_USER)
            .setConfigOperateType(CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SET)
            .setUserDataMessage(userDataMsg)
            .build()
        val bytes = factory.getMessage(configMsg)
        // The id is the one enqueueCommand supplies to the lambda, and every request here passes
        // it unchanged to writeProtoBufWithControlCommand.
        writeProtoBufWithControlCommand(bytes, id)
    }

    /**
     * A USER GET request. The device answers with a CONFIG SEND whose user data is reported, or an
     * empty user_data_msg when it fails to parse.
     */
    fun readUserInformation() = enqueueCommand(WriteCommand.ReadUserInformation, null) { _, _, id ->
        val factory = ComputerConfigureServiceFactory()
        val configMsg = config_msg.newBuilder()
            .setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_USER)
            .setConfigOperateType(CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_GET)
            .build()
        val bytes = factory.getMessage(configMsg)
        writeProtoBufWithControlCommand(bytes, id)
    }

    /**
     * Every unit setting passed is sent in one message. An empty call sends a SET with no entries.
     */
    fun writeUnit(vararg config: unit_msg) = enqueueCommand(WriteCommand.WriteUnit, config) { _, unitMsgs, id ->
        val factory = ComputerConfigureServiceFactory()
        val configMsg = config_msg.newBuilder()
            .setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_UNIT)
            .setConfigOperateType(CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SET)
            .addAllUnitMessage(unitMsgs!!.asIterable())
            .build()
        val bytes = factory.getMessage(configMsg)
        writeProtoBufWithControlCommand(bytes, id)
    }

    /**
     * The SEND reply's unit list is reported. A parse failure reports a list holding one empty
     * unit_msg.
     */
    fun readUnit() = enqueueCommand(WriteCommand.ReadUnit, null) { _, _, id ->
        val factory = ComputerConfigureServiceFactory()
        val configMsg = config_msg.newBuilder()
            .setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_UNIT)
            .setConfigOperateType(CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_GET)
            .build()
        val bytes = factory.getMessage(configMsg)
        writeProtoBufWithControlCommand(bytes, id)
    }

    /**
     * All pages go in one SET message on the main RX characteristic.
     */
    fun writePage(vararg config: page_msg) = enqueueCommand(WriteCommand.WritePage, config) { _, pageMsgs, id ->
        val factory = ComputerConfigureServiceFactory()
        val configMsg = config_msg.newBuilder()
            .setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_PAGE)
            .setConfigOperateType(CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SET)
            .addAllPageMessage(pageMsgs!!.asIterable())
            .build()
        val bytes = factory.getMessage(configMsg)
        writeProtoBufWithControlCommand(bytes, id)
    }

    /**
     * The reply is parsed twice, once for the page list and once for the current page status.
     */
    fun readPage() = enqueueCommand(WriteCommand.ReadPage, null) { _, _, id ->
        val factory = ComputerConfigureServiceFactory()
        val configMsg = config_msg.newBuilder()
            .setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_PAGE)
            .setConfigOperateType(CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_GET)
            .build()
        val bytes = factory.getMessage(configMsg)
        writeProtoBufWithControlCommand(bytes, id)
    }

    /**
     * GET_MODULE_INFO returns only the page status, reported through onReadPageInformation.
     */
    fun readPageInformation() = enqueueCommand(WriteCommand.ReadPageInformation, null) { _, _, id ->
        val factory = ComputerConfigureServiceFactory()
        val configMsg = config_msg.newBuilder()
            .setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_PAGE)
            .setConfigOperateType(CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_GET_MODULE_INFO)
            .build()
        val bytes = factory.getMessage(configMsg)
        writeProtoBufWithControlCommand(bytes, id)
    }

    /**
     * SET replaces bike entries. The confirm is reported through onWriteBikeInformation.
     */
    fun writeBikeInformation(vararg config: bike_msg) = enqueueCommand(WriteCommand.WriteBikeInformation, config) { _, bikeMsgs, id ->
        val factory = ComputerConfigureServiceFactory()
        val configMsg = config_msg.newBuilder()
            .setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_BIKE)
            .setConfigOperateType(CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SET)
            .addAllBikeMessage(bikeMsgs!!.asIterable())
            .build()
        val bytes = factory.getMessage(configMsg)
        writeProtoBufWithControlCommand(bytes, id)
    }

    /**
     * The ADD reply releases the container early, dropping the head only if this operation stayed
     * queued while running.
     */
    fun addBikeInformation(vararg config: bike_msg) = enqueueCommand(WriteCommand.AddBikeInformation, config) { _, bikeMsgs, id ->
        val factory = ComputerConfigureServiceFactory()
        val configMsg = config_msg.newBuilder()
            .setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_BIKE)
            .setConfigOperateType(CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_ADD)
            .addAllBikeMessage(bikeMsgs!!.asIterable())
            .build()
        val bytes = factory.getMessage(configMsg)
        writeProtoBufWithControlCommand(bytes, id)
    }

    /**
     * DEL sends the bikes to remove. The confirm is reported through onDeleteBikeInformation.
     */
    fun deleteBikeInformation(vararg config: bike_msg) = enqueueCommand(WriteCommand.DeleteBikeInformation, config) { _, bikeMsgs, id ->
        val factory = ComputerConfigureServiceFactory()
        val configMsg = config_msg.newBuilder()
            .setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_BIKE)
            .setConfigOperateType(CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_DEL)
            .addAllBikeMessage(bikeMsgs!!.asIterable())
            .build()
        val bytes = factory.getMessage(configMsg)
        writeProtoBufWithControlCommand(bytes, id)
    }

    /**
     * The SEND reply's bike list is reported. A parse failure reports one empty bike_msg.
     */
    fun readBikeInformation() = enqueueCommand(WriteCommand.ReadBikeInformation, null) { _, _, id ->
        val factory = ComputerConfigureServiceFactory()
        val configMsg = config_msg.newBuilder()
            .setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_BIKE)
            .setConfigOperateType(CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_GET)
            .build()
        val bytes = factory.getMessage(configMsg)
        writeProtoBufWithControlCommand(bytes, id)
    }

    /**
     * The SENSOR SEND reply lists the known sensors. A parse failure reports a list with one empty
     * entry.
     */
    fun readSensorList() = enqueueCommand(WriteCommand.ReadSensorList, null) { _, _, id ->
        val factory = SensorConnectionServiceFactory()
        val conigMsg = sensor_message.newBuilder()
            .setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_SENSOR)
            .setSensorOperateType(SENSOR_OPERATE_TYPE.enum_SENSOR_OPERATE_TYPE_GET)
            .build()
        val bytes = factory.getMessage(conigMsg)
        writeProtoBufWithControlCommand(bytes, id)
    }

    /**
     * The CONNECT confirm is reported and then the container is released with a poll of its head,
     * even for an operation that was already polled.
     */
    fun connectSensor(sensorDataMsg: sensor_data_message) {
        Log.e("connectSensor","start connect sensor+"+sensorDataMsg.sensorType)
        enqueueCommand(WriteCommand.ConnectSensor, sensorDataMsg){_,sensorDataMsg,id->
            val factory = SensorConnectionServiceFactory()
            val conigMsg = sensor_message.newBuilder()
                .setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_SENSOR)
                .setSensorOperateType(SENSOR_OPERATE_TYPE.enum_SENSOR_OPERATE_TYPE_CONNECT)
                .addSensorDataMsg(sensorDataMsg)
                .build()
            val bytes = factory.getMessage(conigMsg)
            writeProtoBufWithControlCommand(bytes, id)
        }

    }

    /**
     * The SET confirm is reported through onSetSensorResult.
     */
    fun setSensor(sensorDataMsg: sensor_data_message) = enqueueCommand(WriteCommand.SetSensor, sensorDataMsg) { _, sensorDataMsg, id ->
        val factory = SensorConnectionServiceFactory()
        val conigMsg = sensor_message.newBuilder()
            .setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_SENSOR)
            .setSensorOperateType(SENSOR_OPERATE_TYPE.enum_SENSOR_OPERATE_TYPE_SET)
            .addSensorDataMsg(sensorDataMsg)
            .build()
        val bytes = factory.getMessage(conigMsg)
        writeProtoBufWithControlCommand(bytes, id)
    }




    fun deleteSensor(sensorDataMsg: Sensor.sensor_data_message) {
        // The queue supplies commandId, which is passed on to writeProtoBufWithControlCommand.
        enqueueCommand(WriteCommand.DeleteSensor, sensorDataMsg) { _, data, commandId ->
            val msg = Sensor.sensor_message.newBuilder()
                .setServiceType(Common.service_type_index.enum_SERVICE_TYPE_INDEX_SENSOR)
                .setSensorOperateType(Sensor.SENSOR_OPERATE_TYPE.enum_SENSOR_OPERATE_TYPE_DEL)
                .addSensorDataMsg(data)
                .build()
            val sendMessage = SensorConnectionServiceFactory().getMessage(msg)

            writeProtoBufWithControlCommand(sendMessage, commandId)
        }
    }

    /**
     * The EXIT confirm is reported through onExitSensorPageResult.
     */
    fun exitSensorPage() {
        enqueueCommand<Any>(WriteCommand.ExitSensorPage) { _, _, commandId ->
            val msg = Sensor.sensor_message.newBuilder()
                .setServiceType(Common.service_type_index.enum_SERVICE_TYPE_INDEX_SENSOR)
                .setSensorOperateType(Sensor.SENSOR_OPERATE_TYPE.enum_SENSOR_OPERATE_TYPE_EXIT)
                .build()
            val sendMessage = SensorConnectionServiceFactory().getMessage(msg)

            writeProtoBufWithControlCommand(sendMessage, commandId)
        }
    }

    /**
     * The SEND reply is parsed as dev_status_msg and goes to both mReceivedCallback and
     * deviceStatusListener.
     */
    fun readDeviceStatus() {
        enqueueCommand<Any>(WriteCommand.ReadDeviceStatus) { _, _, commandId ->
            val sendMessage = DeviceStatusServiceFactory().getMessage(DevStatus.DEV_STATUS_OPERATE_TYPE.enum_DEV_STATUS_OPERATE_TYPE_GET)
            writeProtoBufWithControlCommand(sendMessage, commandId)
        }
    }

    /**
     * Nothing is queued unless ephemeris data and its contents are present. Each chunk is wrapped
     * in a new WeatherData that carries only the ephemeris, with the same file name and GPS and
     * AGPS types and its own slice of the content.
     */
    @SuppressLint("MissingPermission")
    fun writeEphemerisData(weatherData: WeatherData) {
        val contents = weatherData.ephemerisData?.contents?.toList()
            ?.chunked(connectedDevice?.sendFileMtuSize ?: 4096)
        contents?.forEachIndexed { index, byteArray ->
            val commandType =
                if (index == contents.size - 1) WriteCommand.SendEphemerisComplete else WriteCommand.SendEphemeris

            enqueueCommand(commandType, WeatherData(null, null, null, null, Ephemeris(weatherData.ephemerisData!!.fileName,byteArray.toByteArray(),weatherData.ephemerisData!!.gpsType,weatherData.ephemerisData!!.agpsType)), true) { type, data, commandId ->
                val msg = EnvironmentInformationServiceFactory().getMessage(Back.BACK_SERVICE_TYPE.enum_BACK_SERVICE_TYPE_EPHEMERIS, Back.BACK_OPERATE_TYPE.enum_BACK_OPERATE_TYPE_SEND, data)

                // End type 2 marks an intermediate ephemeris chunk and 3 the last one, as for
                // route-plan files.
                val endType = if (type == WriteCommand.SendEphemeris) 2 else 3
                val transmitCompleteCommand = TransmitCompleteCommand(msg.second)
                transmitCompleteCommand.setEndType(endType.toByte())
                val sendCompleteCommand = transmitCompleteCommand.getByteArray()
                // The packet and its timeout use the same characteristic's container.
                val dataCharacteristic = if (getIGPDeviceType()!!.generation > 2) mFourthRxCharacteristic else mRxCharacteristic

                //发送的数据包
                writeCharacteristic(
                    dataCharacteristic,
                    msg.first
                )
                    .split()
                    .done {
                        // The header follows the payload, and its CRC is recomputed before it is
                        // sent.
                        writeCharacteristic(
                            mControlRxCharacteristic,
                            BaseFactory.updateCRC(sendCompleteCommand)
                        )
                            .done {
                                // The 6 s timeout starts when the header write is done. A chunk
                                // the device rejects is sent again by the ack handler, and a
                                // timeout drops the rest of the file.
                                scheduleCommandTimeout(taskContainers[dataCharacteristic]!!, commandId, 1000 * 6)
                            }
                            .enqueue()
                    }
                    .enqueue()
            }
        }
    }

    /**
     * The AUTO_UPLOAD request sends no file flags and no file data, only the upload settings.
     */
    @SuppressLint("MissingPermission")
    fun setWiFiUpload(wifiUploadData: CyclingData.cycling_data_auto_upload_message) {
        enqueueCommand(
            WriteCommand.SetWiFiUpload,
            wifiUploadData
        ) { _, wifiUploadData, commandId ->
            val msg = CyclingDataServiceFactory().getMessage(
                CyclingData.CYCLING_DATA_OPERATE_TYPE.enum_CYCLING_DATA_OPERATE_TYPE_AUTO_UPLOAD,
                *arrayOf(),
                fileData = null,
                wifiUploadData = wifiUploadData
            )
            writeProtoBufWithControlCommand(msg, commandId)
        }
    }

    /**
     * Works like sendRoutePlanFile. The file is cut to the device chunk size, or 4096, each chunk
     * carries the full workout metadata with its slice, and the last one is queued as
     * SendWorkoutFileComplete. All chunks stay at the head of the queue while they run, and only
     * an ack with status 0 removes them.
     */
    @SuppressLint("MissingPermission")
    fun sendWorkout(
        id: Long,
        name: String,
        period: Int,
        trainingObjectMsg: Training.training_object_msg? = null,
        type: Training.TRAINING_TYPE,
        time: Int,
        fileType: Training.TRAINING_FILE_TYPE = Training.TRAINING_FILE_TYPE.enum_TRAINING_FILE_TYPE_FIT,
        fileContent: ByteArray,
    ) {
        val mtuSize = connectedDevice?.sendFileMtuSize ?: 4096
        val fileChunks = fileContent.toList().chunked(mtuSize)
        fileChunks.forEachIndexed { index, contentByteArray ->
            val commandType =
                if (index == fileChunks.size - 1) WriteCommand.SendWorkoutFileComplete else WriteCommand.SendWorkoutFile

            enqueueCommand(commandType, WorkoutFileData(id,name,fileType,contentByteArray.toByteArray(),period,trainingObjectMsg,type,time),true) { type, workoutFileData, commandId ->


                val workoutServiceFactory = WorkoutServiceFactory()
                val msg = workoutServiceFactory.getMessage(
                    Common.SERVICE_OPERATE_TYPE.enum_SERVICE_OPERATE_TYPE_ADD,
                    Training.TRAINING_SUB_OPERATE_TYPE.enum_TRAINING_SUB_OPERATE_TYPE_ADD_FILE,
                    workoutFileData!!.id,
                    workoutFileData.name,
                    workoutFileData.period,
                    workoutFileData.training_object_message,
                    workoutFileData.type,
                    workoutFileData.time,
                    workoutFileData.fileType,
                    workoutFileData.fileData
                )

                // End type 2 for intermediate chunks and 3 for the last, written into the header.
                val endType = if (type == WriteCommand.SendWorkoutFile) 2 else 3
                val transmitCompleteCommand = TransmitCompleteCommand(msg.second)
                transmitCompleteCommand.setEndType(endType.toByte())
                val sendCompleteCommand = transmitCompleteCommand.getByteArray()

                // The file id and type are taken from the chunk that is running, for the progress
                // and finish callbacks.
                receiveStartTime = workoutFileData.id
                workoutFileType = workoutFileData.fileType

                //发送的数据包
                writeCharacteristic(
                    if (getIGPDeviceType()!!.generation > 2) mFourthRxCharacteristic else mRxCharacteristic,
                    msg.first
                )
                    .split(SendDataSplitter {
                        // Progress is acknowledged bytes plus bytes written for this chunk. With
                        // 4096 acknowledged and 1000 written, 5096 is reported.
                        currentFileBytesSent += it
                        sendWorkoutProgressListener?.onProgressChange(
                            receiveStartTime,
                            lastAckTime + currentFileBytesSent
                        )

                    })

                    .done {
                        writeCharacteristic(
                            mControlRxCharacteristic,
                            BaseFactory.updateCRC(sendCompleteCommand)
                        )
                            .done {
                                // The timeout is armed on the same container dispatchOperation
                                // chose for workout chunks, after the header is written.
                                scheduleCommandTimeout(
                                    if (getIGPDeviceType()!!.generation > 2) taskContainers[mFourthRxCharacteristic]!! else taskContainers[mRxCharacteristic]!! ,
                                    commandId,
                                    1000 * 6
                                )

                            }
                            .enqueue()
                    }
                    .enqueue()
            }
        }
    }

    /**
     * The GET_LIST reply is parsed as training_message. A parse failure reports a stub with the
     * INAVLIDE sub-operation.
     */
    fun readWorkoutListByRange(range: Common.file_list_get_message) {
        enqueueCommand(WriteCommand.ReadWorkoutListByRange, range) { _, rangeMessage, commandId ->
            val workoutData = WorkoutServiceFactory().getMessage(
                Common.SERVICE_OPERATE_TYPE.enum_SERVICE_OPERATE_TYPE_GET,
                Training.TRAINING_SUB_OPERATE_TYPE.enum_TRAINING_SUB_OPERATE_TYPE_GET_LIST,
                trainListGetMessage = rangeMessage
            )
            writeProtoBufWithControlCommand(workoutData, commandId,
                characteristic=if (getIGPDeviceType()!!.generation>2)
                    mFourthRxCharacteristic!!
                else
                    mRxCharacteristic!!)
        }
    }

    /**
     * Every workout field is sent with SET_USE. The confirm is reported through onSendUseWorkout.
     */
    fun sendUseWorkout(workout: WorkoutFileData){
        enqueueCommand(WriteCommand.SendUseWorkout, workout) { _, data , commandId ->
            val workoutData = WorkoutServiceFactory().getMessage(
                Common.SERVICE_OPERATE_TYPE.enum_SERVICE_OPERATE_TYPE_SET,
                Training.TRAINING_SUB_OPERATE_TYPE.enum_TRAINING_SUB_OPERATE_TYPE_SET_USE,
                fileID=data!!.id, name=data.name, period=data.period, fileType=data.fileType,
                fileData=data.fileData, training_object_message=data.training_object_message,
                type=data.type,time= data.time)
            writeProtoBufWithControlCommand(workoutData,commandId,
                characteristic=if (getIGPDeviceType()!!.generation>2)
                    mFourthRxCharacteristic!!
                else
                    mRxCharacteristic!!)
        }
    }

    /**
     * The GET_MODULE_INFO reply is parsed and reported the same way as the list reply.
     */
    fun readWorkoutModuleInformation(){
        enqueueCommand<Any>(WriteCommand.ReadWorkoutModuleInformation) { _, _ , commandId ->
            val workoutData = WorkoutServiceFactory().getMessage(
                Common.SERVICE_OPERATE_TYPE.enum_SERVICE_OPERATE_TYPE_GET,
                Training.TRAINING_SUB_OPERATE_TYPE.enum_TRAINING_SUB_OPERATE_TYPE_GET_MODULE_INFO)
            writeProtoBufWithControlCommand(workoutData,commandId,
                characteristic=if (getIGPDeviceType()!!.generation>2)
                    mFourthRxCharacteristic!!
                else
                    mRxCharacteristic!!)
        }
    }

    /**
     * The GET_LIST_NUM reply's list information is reported. A parse failure reports an empty one.
     */
    fun readWorkoutListInformation(){
        enqueueCommand<Any>(WriteCommand.ReadWorkoutListInformation) { _, _ , commandId ->
            val workoutData = WorkoutServiceFactory().getMessage(
                Common.SERVICE_OPERATE_TYPE.enum_SERVICE_OPERATE_TYPE_GET,
                Training.TRAINING_SUB_OPERATE_TYPE.enum_TRAINING_SUB_OPERATE_TYPE_GET_LIST_NUM)
            writeProtoBufWithControlCommand(workoutData,commandId,
                characteristic=if (getIGPDeviceType()!!.generation>2)
                    mFourthRxCharacteristic!!
                else
                    mRxCharacteristic!!)
        }
    }

    /**
     * The lambda sends the captured trainingList instead of its data argument. Both hold the same
     * list.
     */
    fun deleteWorkout(trainingList: List<Training.training_list_message>) {
        enqueueCommand(WriteCommand.DeleteWorkout,trainingList) { _, _ , commandId ->
            val workoutData = WorkoutServiceFactory().getMessage(
                Common.SERVICE_OPERATE_TYPE.enum_SERVICE_OPERATE_TYPE_DEL,
                Training.TRAINING_SUB_OPERATE_TYPE.enum_TRAINING_SUB_OPERATE_TYPE_DEL_FILE,
                trainingListMessages=trainingList)
            writeProtoBufWithControlCommand(workoutData,commandId,
                characteristic=if (getIGPDeviceType()!!.generation>2)
                    mFourthRxCharacteristic!!
                else
                    mRxCharacteristic!!)
        }
    }

    /**
     * The response slot is the one modifyRoutPlanFileName also uses, and the SET_NAME reply always
     * invokes it with true.
     */
    fun modifyWorkoutFileName(fileId : Long, fileType:Training.TRAINING_FILE_TYPE, fileName:String, modifyResult:(BluetoothDevice, Boolean) -> Unit) {
        callBackFunction.onResponse = modifyResult
        enqueueCommand(WriteCommand.ModifyWorkoutFileName, WorkoutFileData(fileId, fileName, fileType)) { _, data , commandId ->
            val workoutData = WorkoutServiceFactory().getMessage(
                Common.SERVICE_OPERATE_TYPE.enum_SERVICE_OPERATE_TYPE_SET,
                Training.TRAINING_SUB_OPERATE_TYPE.enum_TRAINING_SUB_OPERATE_TYPE_SET_NAME,
                fileID=data?.id, fileType=data?.fileType,name=data?.name)
            writeProtoBufWithControlCommand(workoutData,commandId,
                characteristic=if (getIGPDeviceType()!!.generation>2)
                    mFourthRxCharacteristic!!
                else
                    mRxCharacteristic!!)
        }
    }

    /**
     * The whole list is converted by TeamInformationServiceFactory into one payload-and-header
     * pair.
     */
    fun sendTeamInformationData(teamInformationList: List<TeamInformationBean>) {
        enqueueCommand(WriteCommand.SendTeamInformation,teamInformationList) { _, bean , commandId ->
            val byteArrays = TeamInformationServiceFactory().getMessage(bean!!)
            // The characteristic is not passed here, so this request takes writeProtoBufWithControlCommand's default
            // whatever the device generation, unlike the workout and language pack requests.
            writeProtoBufWithControlCommand(byteArrays,commandId)
        }
    }

    /**
     * The request carries one info entry whose language type is INVALID. It is built when this is
     * called and passed as the queued data.
     */
    fun readLanguagePackInformation() {
        val languagePackByteArrays = LanguagePack.language_pack_msg.newBuilder()
            .setServiceType(Common.service_type_index.enum_SERVICE_TYPE_INDEX_LANGUAGE)
            .setOperateType(Common.SERVICE_OPERATE_TYPE.enum_SERVICE_OPERATE_TYPE_GET)
            .setLanguageSubOperate(LanguagePack.LANGUAGE_PACK_SUB_OPERATE_TYPE.enum_LANG_SUB_OPERATE_TYPE_GET_MODULE_INFO)
            .addLanguagePackInfoMessage(
                LanguagePack.language_pack_info_msg.newBuilder()
                    .setLanguageType(Config.LANGUAGE_TYPE.enum_LANGUAGE_TYPE_INVALID)
                    .build()).build()
        enqueueCommand(WriteCommand.ReadLanguageInformation,languagePackByteArrays) { _, msg , commandId ->
            val byteArrays = LanguagePackServiceFactory().getMessage(msg!!)
            writeProtoBufWithControlCommand(byteArrays,commandId,
                characteristic=if (getIGPDeviceType()!!.generation>2)
                    mFourthRxCharacteristic!!
                else
                    mRxCharacteristic!!)
        }
    }

    /**
     * Same request shape as the module information read, with the GET_LIST sub-operation.
     */
    fun readLanguagePackList() {
        val languagePackByteArrays = LanguagePack.language_pack_msg.newBuilder()
            .setServiceType(Common.service_type_index.enum_SERVICE_TYPE_INDEX_LANGUAGE)
            .setOperateType(Common.SERVICE_OPERATE_TYPE.enum_SERVICE_OPERATE_TYPE_GET)
            .setLanguageSubOperate(LanguagePack.LANGUAGE_PACK_SUB_OPERATE_TYPE.enum_LANG_SUB_OPERATE_TYPE_GET_LIST)
            .addLanguagePackInfoMessage(LanguagePack.language_pack_info_msg.newBuilder()
                .setLanguageType(Config.LANGUAGE_TYPE.enum_LANGUAGE_TYPE_INVALID)
                .build()).build()
        enqueueCommand(WriteCommand.ReadLanguagePackList,languagePackByteArrays) { _, msg , commandId ->
            val byteArrays = LanguagePackServiceFactory().getMessage(msg!!)
            writeProtoBufWithControlCommand(byteArrays,commandId,
                characteristic=if (getIGPDeviceType()!!.generation>2)
                    mFourthRxCharacteristic!!
                else
                    mRxCharacteristic!!)
        }
    }



    /**写入语言包下载链接地址*/
    fun writeLanguagePackDownloadUrl(languageType: LANGUAGE_TYPE, url: String) {
        // The URL goes in a single info entry for the given language. The reply is reported
        // through onWriteLanguagePackDownloadUrl.
        val messageLanguage = language_pack_msg.newBuilder()
            .setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_LANGUAGE)
            .setOperateType(SERVICE_OPERATE_TYPE.enum_SERVICE_OPERATE_TYPE_SET)
            .setLanguageSubOperate(LANGUAGE_PACK_SUB_OPERATE_TYPE.enum_LANG_SUB_OPERATE_TYPE_SET_DOWNLOAD_URL)
            .addLanguagePackInfoMessage(
                language_pack_info_msg.newBuilder()
                    .setLanguageType(languageType)
                    .setUrl(url).build()
            ).build()
        enqueueCommand(WriteCommand.SetLanguageDownloadUrl, messageLanguage) { command, request, id ->
            writeProtoBufWithControlCommand(LanguagePackServiceFactory().getMessage(request!!), id, characteristic = if (getIGPDeviceType()!!.generation > 2) mFourthRxCharacteristic!! else mRxCharacteristic!!)
        }
    }

    /**
     * 添加语言包
     *
     * @param type：类型
     * @param content:内容
     * @param md5Code：md5验证
     * @param onLanguagePackProgress : 进度
     */
    fun addLanguagePack(
        type: LANGUAGE_TYPE,
        content: ByteArray,
        md5Code: String? = null,
        onLanguagePackProgress: ((BluetoothDevice, Int, Boolean) -> Unit)? = null
    ) {
        // 按设备的文件发送包大小分片，未知设备时每片4096字节
        val ls = content.toList().chunked(connectedDevice?.sendFileMtuSize ?: 4096)
        // Every chunk carries the same info entry. When an MD5 is given, that entry also holds the
        // whole pack size, not the chunk size, and the hex string converted to bytes.
        ls.forEachIndexed { index, bytes ->
            val commandType = if (index == ls.size - 1) { WriteCommand.AddLanguagePackComplete } else {
                WriteCommand.AddLanguagePack
            }
            val languagePackInfoMessage = if (md5Code == null) {
                language_pack_info_msg.newBuilder().setLanguageType(type)
            } else {
                language_pack_info_msg.newBuilder().setLanguageType(type)
                    .setPackSize(content.size).setMd5Code(ByteString.copyFrom(StringUtils.byteFormHex(md5Code)))
            }.build()
            enqueueCommand(commandType, language_pack_msg.newBuilder()
                .setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_LANGUAGE)
                .setOperateType(SERVICE_OPERATE_TYPE.enum_SERVICE_OPERATE_TYPE_ADD)
                .setLanguageSubOperate(LANGUAGE_PACK_SUB_OPERATE_TYPE.enum_LANG_SUB_OPERATE_TYPE_ADD_PACK)
                .addLanguagePackInfoMessage(
                    languagePackInfoMessage
                )
                .setContent(ByteString.copyFrom(bytes.toByteArray())).build(), true
            ) { command, request, id ->
                writeProtoBufWithControlCommand(LanguagePackServiceFactory().getMessage(request!!), id, characteristic = if (getIGPDeviceType()!!.generation > 2) mFourthRxCharacteristic!! else mRxCharacteristic!!)
                bluetoothDevice?.let {
                    // Progress is reported when the chunk's write task runs, before the device
                    // acknowledges it. For three chunks that is 33, 66 and 100, and the flag is
                    // true only for the last. Nothing is reported while no device is connected.
                    onLanguagePackProgress?.invoke(it, (index + 1) * 100 / ls.size, index == ls.size - 1)
                }
            }
        }
    }

    /**删除语言包*/
    fun deleteLanguagePack(vararg type: LANGUAGE_TYPE) {
        // Each language passed becomes one info entry in a single DEL_PACK message.
        val message = language_pack_msg.newBuilder()
            .setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_LANGUAGE)
            .setOperateType(SERVICE_OPERATE_TYPE.enum_SERVICE_OPERATE_TYPE_DEL)
            .setLanguageSubOperate(LANGUAGE_PACK_SUB_OPERATE_TYPE.enum_LANG_SUB_OPERATE_TYPE_DEL_PACK)
            .addAllLanguagePackInfoMessage(type.map {
                language_pack_info_msg.newBuilder().setLanguageType(it).build()
            }).build()
        enqueueCommand(WriteCommand.DeleteLanguagePack, message) { command, request, id ->
            writeProtoBufWithControlCommand(LanguagePackServiceFactory().getMessage(request!!), id, characteristic = if (getIGPDeviceType()!!.generation > 2) mFourthRxCharacteristic!! else mRxCharacteristic!!)
        }
    }

    /**设置语言包*/
    fun setLanguagePack(type: LANGUAGE_TYPE) {
        // The current language is set through the CONFIG service, so it goes on the main RX
        // characteristic and not the one used for language-pack transfers.
        val message = config_msg.newBuilder().setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_LANG)
            .setConfigOperateType(CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SET)
            .setLanguageMessage(language_msg.newBuilder().setCurLanguage(type).build()).build()
        enqueueCommand(WriteCommand.SetLanguagePack, message) { command, request, id ->
            writeProtoBufWithControlCommand(ComputerConfigureServiceFactory().getMessage(request!!), id)
        }
    }

    /**读取语言包*/
    fun readLanguagePack() {
        // The GET request carries INVALID as the current language, and the reply's language
        // message is reported.
        val message = config_msg.newBuilder().setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_LANG)
            .setConfigOperateType(CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_GET)
            .setLanguageMessage(
                language_msg.newBuilder().setCurLanguage(LANGUAGE_TYPE.enum_LANGUAGE_TYPE_INVALID).build()
            ).build()
        enqueueCommand(WriteCommand.ReadLanguagePack, message) { command, request, id ->
            writeProtoBufWithControlCommand(ComputerConfigureServiceFactory().getMessage(request!!), id)
        }
    }

    /**读取闹钟配置*/
    fun readAlarmConfig() {
        // The ALARM GET reply's payload is logged in hex before it is parsed.
        val message = config_msg.newBuilder().setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_ALARM)
            .setConfigOperateType(CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_GET).build()
        enqueueCommand(WriteCommand.ReadAlarmConfig, message) { command, request, id ->
            writeProtoBufWithControlCommand(ComputerConfigureServiceFactory().getMessage(request!!), id)
        }
    }

    /**写入闹钟配置*/
    fun writeAlarmConfig(vararg configs: alarm_msg) {
        // All alarm entries are sent in one SET message.
        val message = config_msg.newBuilder().setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_ALARM)
            .setConfigOperateType(CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SET)
            .addAllAlarmMessage(configs.asIterable())
            .build()
        enqueueCommand(WriteCommand.WriteAlarmConfig, message) { command, request, id ->
            writeProtoBufWithControlCommand(ComputerConfigureServiceFactory().getMessage(request!!), id)
        }
    }

    /**读取圈配置*/
    fun readLapConfig() {
        // A parse failure of the LAP reply reports one entry with LAP_TYPE_INVALID.
        val message = config_msg.newBuilder().setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_LAP)
            .setConfigOperateType(CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_GET).build()
        enqueueCommand(WriteCommand.ReadLapConfig, message) { command, request, id ->
            writeProtoBufWithControlCommand(ComputerConfigureServiceFactory().getMessage(request!!), id)
        }
    }


    /**写入圈配置*/
    fun writeLapConfig(vararg configs: lap_msg) {
        // All lap entries are sent in one SET message.
        val message = config_msg.newBuilder().setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_LAP)
            .setConfigOperateType(CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SET)
            .addAllLapMessage(configs.asIterable())
            .build()
        enqueueCommand(WriteCommand.WriteLapConfig, message) { command, request, id ->
            writeProtoBufWithControlCommand(ComputerConfigureServiceFactory().getMessage(request!!), id)
        }
    }

    /**读取日志条数*/
    fun readLogNumber() {
        // Generation 3 devices take log requests on the third RX characteristic, the container
        // dispatchOperation uses for ReadLogNumber.
        enqueueCommand<Any>(WriteCommand.ReadLogNumber) { command, request, id ->
            val message = LogServiceFactory().getMessage(SERVICE_OPERATE_TYPE.enum_SERVICE_OPERATE_TYPE_GET, LOG_SUB_OPERATE_TYPE.enum_LOG_NUMBER_GET)
            getIGPDeviceType()?.let {
                if (it.generation > 2) {
                    writeProtoBufWithControlCommand(message, id, characteristic = mThirdRxCharacteristic!!)
                } else {
                    writeProtoBufWithControlCommand(message, id)
                }
            }
        }
    }



    /**
     * 获取 通信文件
     */
    fun readLog() {
        enqueueCommand<Any>(WriteCommand.ReadLog) { _, _, id ->
            val pair: Pair<ByteArray, ByteArray> = LogServiceFactory().getMessage(
                Common.SERVICE_OPERATE_TYPE.enum_SERVICE_OPERATE_TYPE_GET,
                LOG_SUB_OPERATE_TYPE.enum_LOG_GET
            )
            val igpDeviceType = getIGPDeviceType()
            if (igpDeviceType != null) {
                // 第三代以上设备通过第三个 Rx 特征值发送
                if (igpDeviceType.generation > 2) {
                    writeProtoBufWithControlCommand(pair, id, characteristic = mThirdRxCharacteristic!!)
                } else {
                    // Generation 1 and 2 devices use writeProtoBufWithControlCommand's default characteristic.
                    writeProtoBufWithControlCommand(pair, id)
                }
            }
        }
    }

    /**
     * 获取 Sensor 信息
     */
    fun readSenorInformation() {
        // Factory reads are built every time but sent only while a device type is known. The reply
        // falls into the factory branch's default case, which parses a factory_msg and reports it
        // through onReadFactoryDebugMessage.
        enqueueCommand<Any>(WriteCommand.ReadSensorInformation) { _, _, id ->
            val pair = ManufacturerServiceFactory().getMessage(Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_SENSOR_GET)
            if (getIGPDeviceType() != null) {
                writeProtoBufWithControlCommand(pair, id)
            }
        }
    }

    /**
     * 获取 内存信息
     */
    fun readMemoryInformation() {
        // Same pattern for the memory read.
        enqueueCommand<Any>(WriteCommand.ReadMemoryInformation) { _, _, id ->
            val pair = ManufacturerServiceFactory().getMessage(Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_MEMORY_GET)
            if (getIGPDeviceType() != null) {
                writeProtoBufWithControlCommand(pair, id)
            }
        }
    }

    /**
     * 获取 电池信息
     */
    fun readBatteryInformation() {
        // Same pattern for the battery information read.
        enqueueCommand<Any>(WriteCommand.ReadBatteryInformation) { _, _, id ->
            val pair = ManufacturerServiceFactory().getMessage(Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_BATTARY_GET)
            if (getIGPDeviceType() != null) {
                writeProtoBufWithControlCommand(pair, id)
            }
        }
    }

    /**
     * 获取 日出 日落 时间
     */
    fun readSunriseAndSunsetTime() {
        // Same pattern for the sunrise and sunset read.
        enqueueCommand<Any>(WriteCommand.ReadSunriseAndSunsetTime) { _, _, id ->
            val pair = ManufacturerServiceFactory().getMessage(Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_SUN_TIME_GET)
            if (getIGPDeviceType() != null) {
                writeProtoBufWithControlCommand(pair, id)
            }
        }
    }

    /**
     * 获取 RTC
     */
    fun readRTC() {
        // Same pattern for the RTC read.
        enqueueCommand<Any>(WriteCommand.ReadRTC) { _, _, id ->
            val pair = ManufacturerServiceFactory().getMessage(Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_RTC_GET)
            if (getIGPDeviceType() != null) {
                writeProtoBufWithControlCommand(pair, id)
            }
        }
    }

    /**
     * 获取 过滤器
     */
    fun readFilter() {
        // Same pattern for the filter read.
        enqueueCommand<Any>(WriteCommand.ReadFilter) { _, _, id ->
            val pair = ManufacturerServiceFactory().getMessage(Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_FILTER_GET)
            if (getIGPDeviceType() != null) {
                writeProtoBufWithControlCommand(pair, id)
            }
        }
    }

    /**
     * 获取 GPS 控制
     */
    fun readGPSControlCommand() {
        // Same pattern for the GPS control command read.
        enqueueCommand<Any>(WriteCommand.ReadGPSControlCommand) { _, _, id ->
            val pair = ManufacturerServiceFactory().getMessage(Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_GPS_CONTROL_CMD_GET)
            if (getIGPDeviceType() != null) {
                writeProtoBufWithControlCommand(pair, id)
            }
        }
    }

    /**
     * 获取 GPS GNSS
     */
    fun readGPSGNSS() {
        // Same pattern for the GNSS read.
        enqueueCommand<Any>(WriteCommand.ReadGPSGNSS) { _, _, id ->
            val pair = ManufacturerServiceFactory().getMessage(Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_GPS_GNSS_GET)
            if (getIGPDeviceType() != null) {
                writeProtoBufWithControlCommand(pair, id)
            }
        }
    }

    /**
     * 写 GPS GNSS
     */
    fun setGPSGNSS(message: Factory.gps_gnss_message) {
        // The lambda sends the captured message, not its data argument, which holds the same
        // object.
        enqueueCommand(WriteCommand.SetGPSGNSS, message) { _, _, id ->
            val pair = ManufacturerServiceFactory().getMessage(Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_GPS_GNSS_SET, gnss = message)
            if (getIGPDeviceType() != null) {
                writeProtoBufWithControlCommand(pair, id)
            }
        }
    }

    /**
     * 读 GPS Dynamic
     */
    fun readGPSDynamic() {
        // Same pattern for the GPS dynamic read.
        enqueueCommand<Any>(WriteCommand.ReadGPSDynamic) { _, _, id ->
            val pair = ManufacturerServiceFactory().getMessage(Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_GPS_DYNAMIC_GET)
            if (getIGPDeviceType() != null) {
                writeProtoBufWithControlCommand(pair, id)
            }
        }
    }

    /**
     * 模拟 Fit 文件
     */
    fun simulateFitFile(message: Factory.sim_fit_message) {
        // The SIM_FIT_SET confirm is reported through onSimulateFitFile.
        enqueueCommand(WriteCommand.SimulateFitFile, message) { _, _, id ->
            val pair = ManufacturerServiceFactory().getMessage(Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_SIM_FIT_SET, sim = message)
            if (getIGPDeviceType() != null) {
                writeProtoBufWithControlCommand(pair, id)
            }
        }
    }

    /**
     * 写 坐标
     */
    fun setCoordinate(message: Factory.gps_coordinate_message) {
        // The coordinate reply has no branch of its own, so it is reported through
        // onReadFactoryDebugMessage.
        enqueueCommand(WriteCommand.SetCoordinate, message) { _, _, id ->
            val pair = ManufacturerServiceFactory().getMessage(Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_GPS_COORDINATE_SET, gps = message)
            if (getIGPDeviceType() != null) {
                writeProtoBufWithControlCommand(pair, id)
            }
        }
    }

    /**
     * 设置 日出日落
     */
    fun setSunTime(message: Factory.sun_time_message) {
        // Like setCoordinate, the reply reaches onReadFactoryDebugMessage.
        enqueueCommand(WriteCommand.SetSunTime, message) { _, _, id ->
            val pair = ManufacturerServiceFactory().getMessage(Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_SUN_TIME_SET, sun = message)
            if (getIGPDeviceType() != null) {
                writeProtoBufWithControlCommand(pair, id)
            }
        }
    }

    /**
     * 设置 省电时间
     */
    fun setPowerSavingTime(message: Factory.power_save_message) {
        // Like setCoordinate, the reply reaches onReadFactoryDebugMessage.
        enqueueCommand(WriteCommand.SetPowerSavingTime, message) { _, _, id ->
            val pair = ManufacturerServiceFactory().getMessage(Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_POWER_SAVE_TIME_SET, power = message)
            if (getIGPDeviceType() != null) {
                writeProtoBufWithControlCommand(pair, id)
            }
        }
    }

    /**
     * 设置 时间
     */
    fun setRTC(message: Factory.rtc_message) {
        // Like setCoordinate, the reply reaches onReadFactoryDebugMessage.
        enqueueCommand(WriteCommand.SetRTC, message) { _, _, id ->
            val pair = ManufacturerServiceFactory().getMessage(Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_RTC_SET, rtc = message)
            if (getIGPDeviceType() != null) {
                writeProtoBufWithControlCommand(pair, id)
            }
        }
    }


    fun setFilter(message: Factory.filter_message) {
        enqueueCommand(
            WriteCommand.SetFilter,
            data = message,
        ) { _, _, tag ->
            val pair = ManufacturerServiceFactory().getMessage(
                Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_FILTER_SET,
                filter = message
            )
            // The filter message is built on every run, but it is only sent while connectedDevice is
            // non-null.
            if (connectedDevice != null) {
                writeProtoBufWithControlCommand(pair, tag)
            }
        }

    }

    fun setControlCommand(message: Factory.control_message) {
        enqueueCommand(
            WriteCommand.SetControlCommand,
            data = message,
        ) { _, _, tag ->
            val pair = ManufacturerServiceFactory().getMessage(
                Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_CONTROL_SET,
                command = message
            )
            // The control message is built on every run, but it is only sent while connectedDevice
            // is non-null.
            if (connectedDevice != null) {
                writeProtoBufWithControlCommand(pair, tag)
            }
        }

    }

    /**
     * The config message is built when this is called and passed as the queued data. The KEY GET
     * reply reports the key list.
     */
    fun readKeySetting() {
        val m = Config.config_msg.newBuilder()
            .setServiceType(Common.service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(Config.CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_KEY)
            .setConfigOperateType(Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_GET)
            .build()
        enqueueCommand(
            WriteCommand.ReadKeySetting,
            data = m,
        ) { _, m, tag ->
            val pair = ComputerConfigureServiceFactory().getMessage(
                computerConfig = m!!
            )
            writeProtoBufWithControlCommand(pair, tag)
        }
    }
    /**
     * The AUTO GET reply reports the automatic settings list, or one empty entry on a parse
     * failure.
     */
    fun readAutomaticSetting() {
        val m = Config.config_msg.newBuilder()
            .setServiceType(Common.service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(Config.CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_AUTO)
            .setConfigOperateType(Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_GET)
            .build()
        enqueueCommand(
            WriteCommand.ReadAutomaticSetting,
            data = m,
        ) { _, m, tag ->
            val pair = ComputerConfigureServiceFactory().getMessage(
                computerConfig = m!!
            )
            writeProtoBufWithControlCommand(pair, tag)
        }
    }
    /**
     * Unlike the other reads, this message is built inside the lambda. The SOUND GET reply reports
     * the whole config_msg.
     */
    fun readSoundSetting() {
        enqueueCommand<Any>(
            WriteCommand.ReadSoundSetting,
        ) { _, _, tag ->
            val pair = ComputerConfigureServiceFactory().getMessage(
                Config.config_msg.newBuilder()
                    .setServiceType(Common.service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
                    .setConfigSeviceType(Config.CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_SOUND)
                    .setConfigOperateType(Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_GET)
                    .build()
            )
            writeProtoBufWithControlCommand(pair, tag)
        }
    }
    /**
     * All key settings passed are sent in one SET message.
     */
    fun writeKeySetting(vararg configs: Config.key_set_msg) {
        val m = Config.config_msg.newBuilder()
            .setServiceType(Common.service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(Config.CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_KEY)
            .setConfigOperateType(Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SET)
            .addAllKeySetMessage(configs.asIterable())
            .build()
        enqueueCommand(
            WriteCommand.WriteKeySetting,
            data = m,
        ) { _, m, tag ->
            val pair = ComputerConfigureServiceFactory().getMessage(
                computerConfig = m!!
            )
            writeProtoBufWithControlCommand(pair, tag)
        }
    }
    /**
     * A single sound setting is sent. The confirm is reported through onWriteSoundSetting.
     */
    fun writeSoundSetting(soundSetMsg: Config.sound_set_msg) {
        val m = Config.config_msg.newBuilder()
            .setServiceType(Common.service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(Config.CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_SOUND)
            .setConfigOperateType(Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SET)
            .addSoundSetMessage(soundSetMsg)
            .build()
        enqueueCommand(
            WriteCommand.WriteSoundSetting,
            data = m,
        ) { _, m, tag ->
            val pair = ComputerConfigureServiceFactory().getMessage(
                computerConfig = m
            )
            writeProtoBufWithControlCommand(pair, tag)
        }
    }
    /**
     * All automatic settings passed are sent in one SET message.
     */
    fun writeAutomaticSetting(vararg configs: Config.auto_set_msg) {
        val m = Config.config_msg.newBuilder()
            .setServiceType(Common.service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(Config.CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_AUTO)
            .setConfigOperateType(Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SET)
            .addAllAutoSetMessage(configs.asIterable())
            .build()
        enqueueCommand(
            WriteCommand.WriteAutomaticSetting,
            data = m,
        ) { _, m, tag ->
            val pair = ComputerConfigureServiceFactory().getMessage(
                computerConfig = m!!
            )
            writeProtoBufWithControlCommand(pair, tag)
        }
    }
    /**
     * Buffers every data-channel packet into its container's stream. The container's current
     * command decides which receive timeout is armed. Protobuf commands only buffer and return,
     * leaving the control reply to parse the buffer and release the container. The legacy commands
     * ReadID, WriteID, WriteManufacturerName and Rest report at once and release the container at
     * the end.
     */
    fun onDataTxReceived(device: BluetoothDevice, data: Data, characteristic: BluetoothGattCharacteristic) {
        // Incoming data is collected in the task container of the matching Rx characteristic
        val rxCharacteristic = when (characteristic) {
            mThirdTxCharacteristic -> mThirdRxCharacteristic
            mFourthTxCharacteristic -> mFourthRxCharacteristic
            else -> mRxCharacteristic
        }
        // A container missing for this characteristic makes this throw, so notifications must not
        // arrive before initCharacteristic created it.
        val container = taskContainers[rxCharacteristic]!!

        // Each packet gives the running operation a fresh id, so a command timeout armed for the
        // old id is ignored while data keeps arriving.
        container.containerCurrentOperation?.commandID = commandIdCounter++
        when (container.containerCommandStatus) {
            // Data that arrives with no command running is still buffered, and a Received timeout
            // later drops it.
            WriteCommand.IDLE -> {
                // The sequence is taken before the increment, so the first packet gets 0 and the
                // next 1.
                commandSequence = lastReceivedSequence++
                data.value!!.let {
                    container.containerByteArrayOutputStream.write(it, 0, it.size)
                }
                // On a protobuf device the timeout only fires if neither data nor a control reply
                // follows within dataReceiveTimeOut.
                scheduleReceiveTimeout(container, device, commandSequence, WriteCommand.Received)
                return
            }
            WriteCommand.ReadActivity -> {
                commandSequence = lastReceivedSequence++
                data.value!!.let {
                    container.containerByteArrayOutputStream.write(it, 0, it.size)
                }
                scheduleReceiveTimeout(container, device, commandSequence, WriteCommand.ReadActivity)
                return
            }
            // Progress is the bytes buffered for this part plus those of earlier parts waiting in
            // pendingBytes.
            WriteCommand.ReadActivityFitFile -> {
                commandSequence = lastReceivedSequence++
                data.value!!.let {
                    container.containerByteArrayOutputStream.write(it, 0, it.size)
                }
                mReceivedCallback?.onReadActivityFitFileProgress(
                    device,
                    activityFitId,
                    container.containerByteArrayOutputStream.size() + pendingBytes.size
                )
                scheduleReceiveTimeout(container, device, commandSequence, WriteCommand.ReadActivityFitFile)
                return
            }
            WriteCommand.DeleteActivityFitFile -> {
                commandSequence = lastReceivedSequence++
                data.value!!.let {
                    container.containerByteArrayOutputStream.write(it, 0, it.size)
                }
                scheduleReceiveTimeout(container, device, commandSequence, WriteCommand.DeleteActivityFitFile)
                return
            }
            WriteCommand.ReadDeviceInformation -> {
                commandSequence = lastReceivedSequence++
                data.value!!.let {
                    container.containerByteArrayOutputStream.write(it, 0, it.size)
                }
                scheduleReceiveTimeout(container, device, commandSequence, WriteCommand.ReadDeviceInformation)
                return
            }
            WriteCommand.WriteDeviceInformation -> {
                commandSequence = lastReceivedSequence++
                data.value!!.let {
                    container.containerByteArrayOutputStream.write(it, 0, it.size)
                }
                scheduleReceiveTimeout(container, device, commandSequence, WriteCommand.WriteDeviceInformation)
                return
            }
            // These commands all finish through the control channel. The bytes wait in the stream
            // for onControlTxReceived, and the Received timeout reports a stall if the reply never
            // comes.
            WriteCommand.UpdateFirmware,
            WriteCommand.UpdateFirmwareProgress,
            WriteCommand.ReadMapList,
            WriteCommand.DownloadMap,
            WriteCommand.UpdateMap,
            WriteCommand.DeleteMap,
            WriteCommand.DeleteAllMapInInSpecifiedIsland,
            WriteCommand.MapUpdateProgress,

            WriteCommand.ReadRealTimeTrackData,

            WriteCommand.ReadWiFiStatus,

            WriteCommand.ReadWiFiList,
            WriteCommand.ReadRoadPlanList,
            WriteCommand.DeleteAllActivityFitFile,
            WriteCommand.ReadBondingInformation,
            WriteCommand.RequestBonding,
            WriteCommand.SendBondingStatus,
            WriteCommand.WriteSerialNumber,
            WriteCommand.ReadSerialNumber,
            WriteCommand.WriteUserInformation,
            WriteCommand.ReadUserInformation,
            WriteCommand.WritePage,
            WriteCommand.ReadPage,
            WriteCommand.ReadPageInformation,
            WriteCommand.WriteUnit,
            WriteCommand.ReadUnit,
            WriteCommand.WriteBikeInformation,
            WriteCommand.AddBikeInformation,
            WriteCommand.DeleteBikeInformation,
            WriteCommand.ReadBikeInformation,
            WriteCommand.ReadDeviceStatus,
            WriteCommand.ReadSensorList,
            WriteCommand.ConnectSensor,
            WriteCommand.SetSensor,
            WriteCommand.DeleteSensor,
            WriteCommand.ExitSensorPage,
            WriteCommand.SendWorkoutFile,
            WriteCommand.SendWorkoutFileComplete,
            WriteCommand.SendTeamInformation,
            WriteCommand.ReadLanguageInformation,
            WriteCommand.ReadLanguagePackList,
            WriteCommand.SetLanguageDownloadUrl,
            WriteCommand.AddLanguagePack,
            WriteCommand.DeleteLanguagePack,
            WriteCommand.SetLanguagePack,
            WriteCommand.ReadLanguagePack,
            WriteCommand.ReadRoutPlanListInformation,
            WriteCommand.ReadWorkoutListByRange,
            WriteCommand.ReadFirmwareVersionByPB,
            WriteCommand.SendUseWorkout,
            WriteCommand.ReadWorkoutModuleInformation,
            WriteCommand.ReadWorkoutListInformation,
            WriteCommand.DeleteWorkout,
            WriteCommand.SendEphemeris,
            WriteCommand.SendEphemerisComplete,
            WriteCommand.ReadActivityListInformation,
            WriteCommand.ReadAlarmConfig,
            WriteCommand.WriteAlarmConfig,
            WriteCommand.ReadLapConfig,
            WriteCommand.WriteLapConfig,
            WriteCommand.ReadLogNumber,
            WriteCommand.ReadLog,
            WriteCommand.ReadSensorInformation,
            WriteCommand.ReadMemoryInformation,
            WriteCommand.ReadBatteryInformation,
            WriteCommand.ReadSunriseAndSunsetTime,
            WriteCommand.ReadRTC,
            WriteCommand.ReadFilter,
            WriteCommand.ReadGPSControlCommand,
            WriteCommand.ReadGPSGNSS,
            WriteCommand.SetGPSGNSS,
            WriteCommand.ReadGPSSetting,
            WriteCommand.ReadGPSDynamic,
            WriteCommand.SimulateFitFile,
            WriteCommand.SetCoordinate,
            WriteCommand.SetSunTime,
            WriteCommand.SetFilter,
            WriteCommand.SetPowerSavingTime,
            WriteCommand.SetControlCommand,
            WriteCommand.SetRTC,
            WriteCommand.ReadKeySetting,
            WriteCommand.ReadSoundSetting,
            WriteCommand.ReadPowerSetting,
            WriteCommand.ReadDisplayColorSetting,
            WriteCommand.ReadBackgroundLightSetting,
            WriteCommand.ReadAutomaticSetting,
            WriteCommand.WriteKeySetting,
            WriteCommand.WriteGPSSetting,
            WriteCommand.WriteSoundSetting,
            WriteCommand.WritePowerSetting,
            WriteCommand.WriteDisplayColorSetting,
            WriteCommand.WriteBackgroundLightSetting,
            WriteCommand.WriteAutomaticSetting -> {
                commandSequence = lastReceivedSequence++
                data.value!!.let {
                    container.containerByteArrayOutputStream.write(it, 0, it.size)
                }
                scheduleReceiveTimeout(container, device, commandSequence, WriteCommand.Received)
                return
            }
            // The factory id is decoded from this packet alone, and the container is released
            // below.
            WriteCommand.ReadID -> {
                log("read id", "succes")
                mReceivedCallback?.onManufacturerIDReceived(
                    device, Command.convertFactoryId(data.value!!)
                )
            }
            WriteCommand.WriteID -> {
                log("write manu id", "succes")
                mReceivedCallback?.onWriteManufacturerIDReceived(device, true)
            }
            WriteCommand.WriteManufacturerName -> {
                log("write manu name", "succes")
                mReceivedCallback?.onWriteManufacturerNameReceived(device, true)
            }
            // A reply to the reset is only logged before the container is released.
            WriteCommand.Rest -> {
                log("rest", "succes")
            }
            else -> {
            }
        }
        // Only the legacy branches and unlisted commands reach this point. The release does not
        // poll, because these operations were polled when they started.
        container.continueDrive()
    }



    /**
     * Handles a control-channel packet. Packets starting with 3 are requests from the device and
     * neither touch the buffer nor release the queue. Every other packet is a reply: it takes the
     * container's buffered payload, checks the confirm status for strict-mode retries, dispatches
     * on main service, secondary service and operation, acknowledges where needed and, unless a
     * branch returned, releases the container. Multi-part transfers return early so their
     * operation stays current until the final part.
     */
    @Synchronized
    fun onControlTxReceived(
        device: BluetoothDevice,
        data: Data,
        characteristic: BluetoothGattCharacteristic
    ) {
        // These route-plan packets are dropped before the sequence counter moves, so they do not
        // disarm a pending receive timeout.
        if (data.value!![0] == 0x02.toByte() && data.value!![1] == Common.service_type_index.enum_SERVICE_TYPE_INDEX_ROUTE_PLAN.number.toByte() && data.value!![4] == 0x02.toByte()) {
            return
        }
        if (data.value!![0] == 0x02.toByte() && data.value!![1] == Common.service_type_index.enum_SERVICE_TYPE_INDEX_ROUTE_PLAN.number.toByte() && data.value!![4] == 0x01.toByte()) {
            return
        }
        // Taking a new sequence here also disarms the receive timeout armed by the last data
        // packet, since that timer acts only while the sequence still matches.
        commandSequence = lastReceivedSequence++
        val transmitCompleteCommand = TransmitCompleteCommand(data.value!!)
        val container = taskContainers[characteristic]!!
        // Packets starting with 3 come from the device without a request, so they are logged and
        // reported and the queue is left alone.
        if (data.value!![0] == 3.toByte()) {
            log(
                "TX2 received:",
                StringUtils.bytesToHexString(data.value)
            )
            val service = transmitCompleteCommand.mainService
            //后台命令
            if (service == Common.service_type_index.enum_SERVICE_TYPE_INDEX_BACK.number.toByte()) {
                log("Computer request background service", "")
                val command = transmitCompleteCommand.secondService
                if (command == Back.BACK_SERVICE_TYPE.enum_BACK_SERVICE_TYPE_WEATHER.number.toByte()) {
                    mReceivedCallback?.onRequestEnvironmentInformation(device)
                } else if (command == Back.BACK_SERVICE_TYPE.enum_BACK_SERVICE_TYPE_EPHEMERIS.number.toByte()) {
                    mReceivedCallback?.onRequestEphemerisInformation(device)
                }
            }else if (service == Common.service_type_index.enum_SERVICE_TYPE_INDEX_DEV_STATUS.number.toByte()) {
                // The device's cycling status is mapped to CyclingStatus, and any other value
                // gives Unknown.
                val status=ConfirmCommand(data.value!!).status
                val deviceStatus=when(status){
                    DevStatus.DEV_CYCLING_STATUS.DEV_CYCLING_STATUS_FREE.number.toByte()->{
                        CyclingStatus.IDLE
                    }
                    DevStatus.DEV_CYCLING_STATUS.DEV_CYCLING_STATUS_PAUSE.number.toByte()->{
                        CyclingStatus.Pause
                    }
                    DevStatus.DEV_CYCLING_STATUS.DEV_CYCLING_STATUS_DOING.number.toByte()->{
                        CyclingStatus.Started
                    }
                    else->{
                        CyclingStatus.Unknown
                    }
                }
                mReceivedCallback?.onCyclingStatusChange(device,deviceStatus)
            }
        } else {

            // The payload gathered since the last reply is taken and the stream cleared first, so
            // each reply consumes exactly what the data channel delivered before it.
            val value = container.containerByteArrayOutputStream.toByteArray()
            container.containerByteArrayOutputStream.reset()
            if (container.containerCurrentOperation != null)
                if (container.containerCurrentOperation!!.command != WriteCommand.ReadActivityFitFile) {
                    log(
                        "\nTX received:",
                        StringUtils.bytesToHexString(value)
                    )
                } else {
                    log(
                        "\nTX1 received:",
                        "cycling data received:" + (pendingBytes.size + value.size).toString()
                    )
                }
            log("TX2 received:", StringUtils.bytesToHexString(data.value))

            var isFail = false
            val value1 = data.value
            if (value1 != null) {
                // Only packets starting with 0x02 are read as confirms, and status 0x01 marks a
                // failure.
                if (value1[0] == 0x02.toByte()) {
                    val command = ConfirmCommand(value1)
                    isFail = command.status == 0x01.toByte()
                }
                log("Device decode status：", if (isFail) "fail" else "success")
                // In strict mode a failed confirm gets a fresh id and continueDrive without
                // polling. Because strict mode keeps every operation at the queue head, the same
                // request runs again. Route-plan FILE_SEND is excluded because its own branch
                // handles status 1.
                if (
                    isFail
                    &&
                    transmitCompleteCommand.mainOperation != RoutePlan.ROUTE_PLAN_OPERATE_TYPE.enum_ROUTE_PLAN_OPERATE_TYPE_FILE_SEND.number.toByte()
                    &&
                    strictMode
                ) {
                    container.containerCurrentOperation?.commandID = commandIdCounter++
                    log(
                        "Strict Mode ",
                        "Retry...\n"
                    )
                    container.continueDrive()
                    return
                }
            }

            if (transmitCompleteCommand.mainService ==
                Common.service_type_index.enum_SERVICE_TYPE_INDEX_CYCLING_DATA.number.toByte()
            ) {

                if (transmitCompleteCommand.mainOperation ==
                    CyclingData.CYCLING_DATA_OPERATE_TYPE.enum_CYCLING_DATA_OPERATE_TYPE_LIST_SEND.number.toByte()
                ) {
                    // The list is parsed by the device profile, then acknowledged with 0xFF in the
                    // secondary fields and status 0.
                    mReceivedCallback?.onReadActivityReceived(
                        device,
                        connectedDevice!!.parseActivityList(value)
                    )
                    // await blocks this worker thread until the ack is written. It runs on the
                    // thread started for this notification, not on the BLE callback thread.
                    writeCharacteristic(
                        getControlRxCharacteristic(),
                        ConfirmCommand(
                            transmitCompleteCommand.mainService,
                            0xFF.toByte(),
                            transmitCompleteCommand.mainOperation,
                            0xFF.toByte(),
                            0x00
                        ).byte
                    ).await()

                } else if (transmitCompleteCommand.mainOperation ==
                    CyclingData.CYCLING_DATA_OPERATE_TYPE.enum_CYCLING_DATA_OPERATE_TYPE_FILE_GET.number.toByte()
                ) {

                    // Status 23 is reported as ErrorCode.CyclingDataError.WiFiUsing. The container
                    // is released at the end of the method either way.
                    if (ConfirmCommand(data.value!!).status == 23.toByte()) {
                        mReceivedCallback?.onReadActivityFitFileError(
                            device,
                            activityFitId,
                            ErrorCode.CyclingDataError.WiFiUsing
                        )
                    }
                } else if (transmitCompleteCommand.mainOperation ==
                    CyclingData.CYCLING_DATA_OPERATE_TYPE.enum_CYCLING_DATA_OPERATE_TYPE_FILE_SEND.number.toByte()
                ) {
                    // A part counts only if its CRC8 and length match the header. A mismatch is
                    // answered with status 0x01 and returns without releasing the container.
                    val fileMatch =
                        CRC8.calcCrc8(value) == transmitCompleteCommand.protoBufCRC&&value.size==transmitCompleteCommand.dataSize
                    log("4k check success: ", fileMatch.toString())
                    if (fileMatch) {
                        val cyclingData: cycling_data_msg
                        try {
                            cyclingData = cycling_data_msg.parseFrom(value)
                        } catch (e: InvalidProtocolBufferException) {
                            log("PB decode failed", " this file will be repeat sync")
                            writeCharacteristic(
                                getControlRxCharacteristic(),
                                ConfirmCommand(
                                    transmitCompleteCommand.mainService,
                                    0xFF.toByte(),
                                    transmitCompleteCommand.mainOperation,
                                    0xFF.toByte(),
                                    0x00
                                ).byte
                            ).await()
                            // A part that fails to parse is still acknowledged with 0, and the
                            // container stays busy.
                            return
                        }
                        val fileHexPartByteArray =
                            cyclingData.fileContent.toByteArray()

                        // The first file flag's timestamp identifies the file. An empty flag list
                        // makes first() throw, and the reply is then handled as a parse failure.
                        val fileFlag =
                            cyclingData.cyclingDataFileFlagMsgList.first().timestamp

                        val isIdMatched = fileFlag == activityFitId
                        log(
                            "received fit id: ",
                            FitUtil.convertFitTimeToFilenameString(fileFlag)
                        )
                        log("is fit id match: ", "$isIdMatched\n")

                        // Every part's content is appended until a part with end type 3 completes
                        // the file.
                        pendingBytes.addAll(fileHexPartByteArray.toTypedArray())

                        if (transmitCompleteCommand.endType == 0x03.toByte()) {
                            val fullByteArray =
                                pendingBytes.toByteArray()
                            pendingBytes.clear()
                            // A file whose flag differs from activityFitId is dropped after an
                            // ack. The read gets a fresh id and continueDrive without polling, so
                            // it runs again only if it stayed at the head (strict mode); otherwise
                            // the queue moves on.
                            if (!isIdMatched) {
                                container.containerCurrentOperation?.commandID =
                                    commandIdCounter++
                                writeCharacteristic(
                                    getControlRxCharacteristic(),
                                    ConfirmCommand(
                                        transmitCompleteCommand.mainService,
                                        0xFF.toByte(),
                                        transmitCompleteCommand.mainOperation,
                                        0xFF.toByte(),
                                        0x00
                                    ).byte
                                ).await()
                                log(
                                    "received id and request id not match",
                                    "repeat sync now"
                                )
                                container.continueDrive()
                                return
                            }
                            // An empty last part is handled the same way as an id mismatch.
                            if (fileHexPartByteArray.isEmpty()) {
                                container.containerCurrentOperation?.commandID =
                                    commandIdCounter++
                                writeCharacteristic(
                                    getControlRxCharacteristic(),
                                    ConfirmCommand(
                                        transmitCompleteCommand.mainService,
                                        0xFF.toByte(),
                                        transmitCompleteCommand.mainOperation,
                                        0xFF.toByte(),
                                        0x00
                                    ).byte
                                ).await()
                                log(
                                    "received content is empty",
                                    "repeat sync now"
                                )
                                container.continueDrive()
                                return
                            }

                            // With decoding turned off the raw file is reported and acknowledged,
                            // and the container released, dropping the head only in strict mode.
                            if (!commandSendEnabled) {
                                mReceivedCallback?.onReadActivityFitFileComplete(
                                    device,
                                    fileFlag,
                                    fullByteArray,
                                    null
                                )
                                writeCharacteristic(
                                    getControlRxCharacteristic(),
                                    ConfirmCommand(
                                        transmitCompleteCommand.mainService,
                                        0xFF.toByte(),
                                        transmitCompleteCommand.mainOperation,
                                        0xFF.toByte(),
                                        0x00
                                    ).byte
                                ).await()
                                container.continueDrive(strictMode)

                                return
                            }

                            // The FIT SDK's Decode checks the bytes as a FIT file before they are
                            // decoded.
                            val fitFileIsComplete = Decode().isFileFit(
                                ByteArrayInputStream(
                                    fullByteArray
                                )
                            )

                            // A file that fails the check is still reported raw. After the ack the
                            // container is released with a poll of the head, even when the read
                            // was already polled.
                            if (!fitFileIsComplete) {
                                mReceivedCallback?.onReadActivityFitFileComplete(
                                    device,
                                    fileFlag,
                                    fullByteArray,
                                    null
                                )
                                writeCharacteristic(
                                    getControlRxCharacteristic(),
                                    ConfirmCommand(
                                        transmitCompleteCommand.mainService,
                                        0xFF.toByte(),
                                        transmitCompleteCommand.mainOperation,
                                        0xFF.toByte(),
                                        0x00
                                    ).byte
                                ).await()
                                log("fit file not completed", "repeat sync now")
                                container.continueDrive(true)
                                return
                            }
                            val fitDecodeResult: FitDecodeResult

                            try {
                                // Any exception from the decoder reports the raw file, refreshes
                                // the operation id and acknowledges. The container is then
                                // released with a poll.
                                val fitDecoder = FitDecoder(fullByteArray,false)
                                fitDecoder.startDecode()
                                fitDecodeResult = fitDecoder.getDecodeResult()
                            } catch (e: Exception) {
                                mReceivedCallback?.onReadActivityFitFileComplete(
                                    device,
                                    fileFlag,
                                    fullByteArray,
                                    null
                                )
                                e.printStackTrace()
                                container.containerCurrentOperation?.commandID =
                                    commandIdCounter++
                                writeCharacteristic(
                                    getControlRxCharacteristic(),
                                    ConfirmCommand(
                                        transmitCompleteCommand.mainService,
                                        0xFF.toByte(),
                                        transmitCompleteCommand.mainOperation,
                                        0xFF.toByte(),
                                        0x00
                                    ).byte
                                ).await()
                                log("fit file not completed", "repeat sync now")
                                container.continueDrive(true)
                                return
                            }

                            // A decoded file is reported with its decode result, and the ack and
                            // release follow below.
                            mReceivedCallback?.onReadActivityFitFileComplete(
                                device,
                                fileFlag,
                                fullByteArray,
                                fitDecodeResult
                            )
                        }
                        // Every good part is acknowledged with status 0, whether it is
                        // intermediate or last.
                        writeCharacteristic(
                            getControlRxCharacteristic(),
                            ConfirmCommand(
                                transmitCompleteCommand.mainService,
                                0xFF.toByte(),
                                transmitCompleteCommand.mainOperation,
                                0xFF.toByte(),
                                0x00
                            ).byte
                        ).await()
                        // Only the last part releases the container. Intermediate parts return
                        // below and leave the read current.
                        if (transmitCompleteCommand.endType == 0x03.toByte()) {
                            container.continueDrive(strictMode)
                            return
                        }
                    } else {
                        // A part failing the CRC or length check is answered with status 0x01.
                        writeCharacteristic(
                            getControlRxCharacteristic(),
                            ConfirmCommand(
                                transmitCompleteCommand.mainService,
                                0xFF.toByte(),
                                transmitCompleteCommand.mainOperation,
                                0xFF.toByte(),
                                0x01
                            ).byte
                        ).await()
                    }
                    // Every FILE_SEND packet returns here, so only the end-type-3 path above
                    // releases the container.
                    return
                } else if (transmitCompleteCommand.mainOperation ==
                    CyclingData.CYCLING_DATA_OPERATE_TYPE.enum_CYCLING_DATA_OPERATE_TYPE_FILE_DEL.number.toByte()
                ) {
                    // Single-file deletes report whether the confirm status is 0.
                    mReceivedCallback?.onDeleteActivityFitFile(
                        device,
                        isConfirmSuccess(data)
                    )

                } else if (transmitCompleteCommand.mainOperation ==
                    CyclingData.CYCLING_DATA_OPERATE_TYPE.enum_CYCLING_DATA_OPERATE_TYPE_ALL_DEL.number.toByte()
                ) {
                    // Delete-all uses the same callback as single-file deletes.
                    mReceivedCallback?.onDeleteActivityFitFile(
                        device,
                        isConfirmSuccess(data)
                    )

                } else if (transmitCompleteCommand.mainOperation ==
                    CyclingData.CYCLING_DATA_OPERATE_TYPE.enum_CYCLING_DATA_OPERATE_TYPE_LIST_NUM_GET.number.toByte()
                ) {

                    // A parse failure reports an empty list message instead of throwing.
                    val fileInformation: file_list_get_message = try {
                        cycling_data_msg.parseFrom(value).listMsg
                    } catch (e: InvalidProtocolBufferException) {
                        file_list_get_message.newBuilder().build()
                    }
                    mReceivedCallback?.onReadActivityListInformation(
                        device,
                        fileInformation
                    )
                }

            } else if (transmitCompleteCommand.mainService ==
                Common.service_type_index.enum_SERVICE_TYPE_INDEX_INS.number.toByte()
            ) {
                // Call confirms are reported for incoming-call alerts. Check and answer operations
                // are received and ignored, and the container is released at the end.
                if (transmitCompleteCommand.secondService ==
                    Ins.INS_SERVICE_TYPE.enum_INS_SERVICE_TYPE_CALL.number.toByte()
                ) {
                    if (transmitCompleteCommand.mainOperation ==
                        Ins.INS_OPERATE_TYPE.enum_INS_OPERATE_TYPE_INCOMING_CALL.number.toByte()
                    ) {
                        mReceivedCallback?.onSendPhoneCallIncomingNotification(
                            device,
                            isConfirmSuccess(data)
                        )
                    } else if (transmitCompleteCommand.mainOperation ==
                        Ins.INS_OPERATE_TYPE.enum_INS_OPERATE_TYPE_CHECK_CALL.number.toByte()
                    ) {
                    } else if (transmitCompleteCommand.mainOperation ==
                        Ins.INS_OPERATE_TYPE.enum_INS_OPERATE_TYPE_REJECT_CALL.number.toByte()
                    ) {

                        // A call rejected on the device is reported, then acknowledged with the
                        // packet's own service and operation bytes.
                        mReceivedCallback?.onPhoneCallReject(device)
                        writeCharacteristic(
                            getControlRxCharacteristic(),
                            ConfirmCommand(
                                transmitCompleteCommand.mainService,
                                transmitCompleteCommand.secondService,
                                transmitCompleteCommand.mainOperation,
                                transmitCompleteCommand.secondOperation,
                                0x00
                            ).byte
                        ).await()

                    } else if (transmitCompleteCommand.mainOperation ==
                        Ins.INS_OPERATE_TYPE.enum_INS_OPERATE_TYPE_ANSWER_CALL.number.toByte()
                    ) {
                    }
                } else if (transmitCompleteCommand.secondService ==
                    Ins.INS_SERVICE_TYPE.enum_INS_SERVICE_TYPE_NOTE.number.toByte()
                ) {

                    // Note confirms are reported only for incoming-message alerts.
                    if (transmitCompleteCommand.mainOperation ==
                        Ins.INS_OPERATE_TYPE.enum_INS_OPERATE_TYPE_INCOMING_NOTE.number.toByte()
                    ) {
                        mReceivedCallback?.onSendMessageIncomingNotification(
                            device,
                            isConfirmSuccess(data)
                        )

                    } else if (transmitCompleteCommand.mainOperation ==
                        Ins.INS_OPERATE_TYPE.enum_INS_OPERATE_TYPE_CHECK_NOTE.number.toByte()
                    ) {

                    }
                }
            } else if (transmitCompleteCommand.mainService ==
                Common.service_type_index.enum_SERVICE_TYPE_INDEX_BACK.number.toByte()
            ) {
                // A BACK GET from the device asks for weather data, reported as an environment
                // request.
                if (transmitCompleteCommand.mainOperation ==
                    Back.BACK_OPERATE_TYPE.enum_BACK_OPERATE_TYPE_GET.number.toByte()
                ) {
                    mReceivedCallback?.onRequestEnvironmentInformation(
                        device
                    )
                }

                // Ephemeris chunk acks follow the file-transfer rules. A non-zero status releases
                // without polling, so the chunk, still at the head, is sent again. Status 0 polls
                // it and moves on.
                if (transmitCompleteCommand.secondService ==
                    Back.BACK_SERVICE_TYPE.enum_BACK_SERVICE_TYPE_EPHEMERIS.number.toByte()
                    && transmitCompleteCommand.mainOperation ==
                    Back.BACK_OPERATE_TYPE.enum_BACK_OPERATE_TYPE_SEND.number.toByte()
                ) {

                    val ackStatus = ConfirmCommand(data.value!!)

                    if (ackStatus.status != 0x00.toByte()) {
                        container.continueDrive()
                        return
                    }

                    // With no running operation the head is still polled.
                    if (container.containerCurrentOperation == null) {
                        container.continueDrive(true)
                        return
                    }

                    if (container.containerCurrentOperation!!.command == WriteCommand.SendEphemeris) {
                        container.continueDrive(true)
                        return
                    }

                    // Only the last chunk's ack reports completion.
                    if (container.containerCurrentOperation!!.command == WriteCommand.SendEphemerisComplete) {
                        mReceivedCallback?.onSendEphemerisComplete(
                            device
                        )
                        container.continueDrive(true)
                        return
                    }
                }
            } else if (transmitCompleteCommand.mainService ==
                Common.service_type_index.enum_SERVICE_TYPE_INDEX_REAL_TIME_TRACE.number.toByte()
            ) {
                if (transmitCompleteCommand.mainOperation ==
                    RealTimeTrace.REAL_TIME_TRACE_OPERATE_TYPE.enum_REAL_TIME_TRACE_OPERATE_TYPE_GET.number.toByte()
                ){

                }
                if (transmitCompleteCommand.mainOperation ==
                    RealTimeTrace.REAL_TIME_TRACE_OPERATE_TYPE.enum_REAL_TIME_TRACE_OPERATE_TYPE_FIT.number.toByte()
                ){
                    // The 100 ms pause goes through the BLE request queue, and this thread waits
                    // for it.
                    sleep(100L).await()
                    // A trace part counts only when its CRC8 and length match the header.
                    val fileMatch =
                        CRC8.calcCrc8(value) == transmitCompleteCommand.protoBufCRC&&value.size==transmitCompleteCommand.dataSize
                    if(fileMatch){
                        val realTimeTrace: real_time_trace_msg = real_time_trace_msg.parseFrom(value)
                        /*data*/
                        val dataMsg :real_time_trace_fit_message= realTimeTrace.realTimeTraceFitMsg
                        val hexContent:ByteArray=dataMsg.fitContent.toByteArray()

                        /*timeStamp*/
                        val timestampMsg :real_time_trace_fit_message= realTimeTrace.realTimeTraceFitMsg
                        // The part's timestamp names the file that this and later parts are
                        // appended to.
                        lastCommandSentTime =timestampMsg.timestamp

                        // The file sits directly under the path of the app's external files
                        // directory.
                        val currentTimeStamp=File(context.getExternalFilesDir(null)?.absolutePath.toString()+lastCommandSentTime.toString())

                        if(currentTimeStamp.exists().not())
                            currentTimeStamp.createNewFile()
                        // Parts are appended in order of arrival, opening the file in append mode
                        // each time.
                        val outputStream: FileOutputStream = FileOutputStream(currentTimeStamp, true)
                        outputStream.use { stream -> stream.write(hexContent) }
                        log(
                            "SDK revice part RTT data ",
                            "reply OK to computer"
                        )

                        writeCharacteristic(
                            getControlRxCharacteristic(),
                            ConfirmCommand(
                                transmitCompleteCommand.mainService,
                                0xff.toByte(),
                                transmitCompleteCommand.mainOperation,
                                0xff.toByte(),
                                0x00.toByte()
                            ).byte
                        ).await()

                        // Trace parts return without releasing the container, so they never
                        // complete a queued command.
                        return
                    }else{
                        // A part failing the check is answered with status 1 and not stored.
                        log(
                            "SDK revice part RTT data ",
                            "reply Fail to computer"
                        )
                        writeCharacteristic(
                            getControlRxCharacteristic(),
                            ConfirmCommand(
                                transmitCompleteCommand.mainService,
                                0xff.toByte(),
                                transmitCompleteCommand.mainOperation,
                                0xff.toByte(),
                                0x01.toByte()
                            ).byte
                        ).await()

                        return
                    }
                }
                // FINISH reports the whole stored file, then falls through to release the
                // container.
                if (transmitCompleteCommand.mainOperation ==
                    RealTimeTrace.REAL_TIME_TRACE_OPERATE_TYPE.enum_REAL_TIME_TRACE_OPERATE_TYPE_FINISH.number.toByte()
                ){
                    val currentTimeStamp = File(context.getExternalFilesDir(null)?.absolutePath.toString()+lastCommandSentTime.toString())

                    mReceivedCallback?.onRealTimeTrackingDataReceived(device,lastCommandSentTime,currentTimeStamp.readBytes())
                }
                if (transmitCompleteCommand.mainOperation ==
                    RealTimeTrace.REAL_TIME_TRACE_OPERATE_TYPE.enum_REAL_TIME_TRACE_OPERATE_TYPE_END.number.toByte()
                ) {

                     /*data*/
                     val realTimeTrace: real_time_trace_msg = real_time_trace_msg.parseFrom(value)
                     // The END packet's FIT content is written over the start of the stored file.
                     val realTimeTraceFit: real_time_trace_fit_message =
                         realTimeTrace.realTimeTraceFitMsg
                     val partiallyfileHexContent: ByteArray = realTimeTraceFit.fitContent.toByteArray()
                     val currentTimeStamp = File(context.getExternalFilesDir(null)?.absolutePath.toString()+lastCommandSentTime.toString())
                     val storedBytes = currentTimeStamp.readBytes()
                     // A stored file shorter than the content is padded with zeros first. Ten
                     // stored bytes and a 14-byte header give 14 bytes.
                     val allTimeStamp = if (storedBytes.size < partiallyfileHexContent.size) storedBytes.copyOf(partiallyfileHexContent.size) else storedBytes
                     // the end message carries the file header, which overwrites the start of the stored file
                     var p=0
                     for (i in 0 until partiallyfileHexContent.size){
                         allTimeStamp[i]= partiallyfileHexContent[p]
                         p++
                     }

                     // Without append mode the file is rewritten whole with the patched bytes.
                     val outputStream: FileOutputStream = FileOutputStream(currentTimeStamp)
                     outputStream.use { stream -> stream.write(allTimeStamp) }
                     mReceivedCallback?.onRealTimeTrackEnd(device,lastCommandSentTime,currentTimeStamp.readBytes())
                     // END returns without releasing the container.
                     return
                 }
              }
            else if (transmitCompleteCommand.mainService ==
                Common.service_type_index.enum_SERVICE_TYPE_INDEX_WIFI.number.toByte()
            ) {


                // WiFi replies: status and list payloads are acknowledged, confirms only reported.
                if (transmitCompleteCommand.mainOperation ==
                    Wifi.WIFI_OPERATE_TYPE.enum_WIFI_OPERATE_TYPE_STATUS_SEND.number.toByte()
                ) {


                    // Only the first WiFi entry is read, and status 1 means enabled. An empty list
                    // makes the index throw, and the reply is then handled as a parse failure.
                    val status = wifi_msg.parseFrom(value).wifiDataMsgOrBuilderList[0].status == 1
                    mReceivedCallback?.onReadWiFiStatus(
                        device,
                        status
                    )
                    writeCharacteristic(
                        getControlRxCharacteristic(),
                        ConfirmCommand(
                            transmitCompleteCommand.mainService,
                            transmitCompleteCommand.secondService,
                            transmitCompleteCommand.mainOperation,
                            transmitCompleteCommand.secondOperation,
                            0x00
                        ).byte
                    ).await()

                } else if (transmitCompleteCommand.mainOperation ==
                    Wifi.WIFI_OPERATE_TYPE.enum_WIFI_OPERATE_TYPE_CTRL.number.toByte()
                ) {
                    mReceivedCallback?.onSetWiFiStatus(
                        device,
                        isConfirmSuccess(data)
                    )
                } else if (transmitCompleteCommand.mainOperation ==
                    Wifi.WIFI_OPERATE_TYPE.enum_WIFI_OPERATE_TYPE_LIST_SEND.number.toByte()
                ) {
                    // The list is parsed by the device profile before the ack.
                    mReceivedCallback?.onReadWiFiList(
                        device,
                        connectedDevice!!.parseWiFiList(value)
                    )


                    writeCharacteristic(
                        getControlRxCharacteristic(),
                        ConfirmCommand(
                            transmitCompleteCommand.mainService,
                            transmitCompleteCommand.secondService,
                            transmitCompleteCommand.mainOperation,
                            transmitCompleteCommand.secondOperation,
                            0x00
                        ).byte
                    ).await()

                } else if (transmitCompleteCommand.mainOperation ==
                    Wifi.WIFI_OPERATE_TYPE.enum_WIFI_OPERATE_TYPE_ASSIGN_SSID.number.toByte()
                ) {
                    // The raw confirm status is passed on, so callers see the device's own result
                    // code.
                    mReceivedCallback?.onConnectWiFiResult(
                        device,
                        ConfirmCommand(data.value!!).status
                    )
                } else if (transmitCompleteCommand.mainOperation ==
                    Wifi.WIFI_OPERATE_TYPE.enum_WIFI_OPERATE_TYPE_AUTO_STATUS_SEND.number.toByte()
                ) {

                    // The same operation code answers both the read and the set, so the
                    // container's current command decides whether it is a confirm or a payload.
                    // With any other command current it is ignored.
                    if (container.containerCommandStatus == WriteCommand.SetWiFiAutoStatus) {
                        mReceivedCallback?.onSetWiFiAutoStatus(
                            device,
                            isConfirmSuccess(data)
                        )

                    } else if (container.containerCommandStatus == WriteCommand.ReadWiFiAutoStatus) {
                        val status = wifi_msg.parseFrom(value).wifiDataMsgOrBuilderList[0].status == 1
                        mReceivedCallback?.onReadWiFiAutoStatus(
                            device,
                            status
                        )
                        writeCharacteristic(
                            getControlRxCharacteristic(),
                            ConfirmCommand(
                                transmitCompleteCommand.mainService,
                                transmitCompleteCommand.secondService,
                                transmitCompleteCommand.mainOperation,
                                transmitCompleteCommand.secondOperation,
                                0x00
                            ).byte
                        ).await()
                    }
                }

            } else if (transmitCompleteCommand.mainService ==
                Common.service_type_index.enum_SERVICE_TYPE_INDEX_ROUTE_PLAN.number.toByte()
            ) {
                // The route list is acknowledged with a header whose CRC is recomputed, unlike
                // most acks here.
                if (transmitCompleteCommand.mainOperation ==
                    RoutePlan.ROUTE_PLAN_OPERATE_TYPE.enum_ROUTE_PLAN_OPERATE_TYPE_LIST_SEND.number.toByte()
                ) {

                    val roadPlanListData = route_plan_data_msg.parseFrom(value)
                    mReceivedCallback?.onReadRoutePlanList(
                        device,
                        roadPlanListData
                    )
                    writeCharacteristic(
                        getControlRxCharacteristic(),
                        BaseFactory.updateCRC(
                            ConfirmCommand(
                                transmitCompleteCommand.mainService,
                                transmitCompleteCommand.secondService,
                                transmitCompleteCommand.mainOperation,
                                transmitCompleteCommand.secondOperation,
                                0x00
                            ).byte
                        )
                    ).await()

                } else if (transmitCompleteCommand.mainOperation ==
                    RoutePlan.ROUTE_PLAN_OPERATE_TYPE.enum_ROUTE_PLAN_OPERATE_TYPE_FILES_DEL.number.toByte()
                ) {

                    // The raw delete status is reported, then acknowledged.
                    mReceivedCallback?.onDeleteRoutePlanFile(
                        device,
                        ConfirmCommand(data.value!!).status
                    )
                    writeCharacteristic(
                        getControlRxCharacteristic(),
                        ConfirmCommand(
                            transmitCompleteCommand.mainService,
                            transmitCompleteCommand.secondService,
                            transmitCompleteCommand.mainOperation,
                            transmitCompleteCommand.secondOperation,
                            0x00
                        ).byte
                    ).await()

                } else if (transmitCompleteCommand.mainOperation ==
                    RoutePlan.ROUTE_PLAN_OPERATE_TYPE.enum_ROUTE_PLAN_OPERATE_TYPE_FILE_SEND.number.toByte()
                ) {
                    // Route-plan chunk acks. Status 0 folds this chunk's bytes into the offset,
                    // polls the chunk and moves on, or reports completion after the last one.
                    // Status 1 reports the failure, zeroes this chunk's count and re-runs the
                    // chunk still at the head.
                    val sendRoutePlanFileStatus = ConfirmCommand(
                        data.value!!
                    ).status
                    if (sendRoutePlanFileStatus == 0x00.toByte()) {

                        if (container.containerCurrentOperation == null) {
                            // With 4096 already acknowledged and 4096 written for this chunk, the
                            // offset becomes 8192 and the count restarts at 0.
                            baseProgressOffset += roadPlanTotal
                            roadPlanTotal = 0
                            container.continueDrive(true)
                            return
                        }
                        if (container.containerCurrentOperation!!.command == WriteCommand.SendRoadPlanFile) {
                            baseProgressOffset += roadPlanTotal
                            roadPlanTotal = 0
                            container.continueDrive(true)
                            return
                        } else if (container.containerCurrentOperation!!.command == WriteCommand.SendRoadPanFileComplete) {

                            // The completion reports the id and type recorded when the last chunk
                            // ran. The success flag is read from the same confirm status.
                            mReceivedCallback?.onSendRoutePlanFileComplete(
                                device,
                                currentRoutePlanId,
                                currentFileType,
                                isConfirmSuccess(data)
                            )
                            baseProgressOffset = 0
                            roadPlanTotal = 0
                            currentRoutePlanId = 0
                            currentFileType = ""
                            container.continueDrive(true)
                            return
                        }
                    } else if (ConfirmCommand(data.value!!).status == 0x01.toByte()) {
                        mReceivedCallback?.onSendRoutePlanFileStatus(
                            device,
                            ConfirmCommand(data.value!!).status
                        )
                        roadPlanTotal = 0
                        container.continueDrive()
                        return
                    } else if (ConfirmCommand(data.value!!).status == 4.toByte()) {

                        // drop the queued parts of this file up to its completion command
                        while (container.containerQueue.poll()?.command.let { it != null && it != WriteCommand.SendRoadPanFileComplete }) {

                        }
                        mReceivedCallback?.onSendRoutePlanFileStatus(
                            device,
                            ConfirmCommand(data.value!!).status
                        )
                        // The running part was dropped above with the rest of its file, so the
                        // queue moves on without polling again, and the next file starts from zero.
                        baseProgressOffset = 0
                        roadPlanTotal = 0
                        container.continueDrive()
                        return
                    }
                } else if (transmitCompleteCommand.mainOperation ==
                    RoutePlan.ROUTE_PLAN_OPERATE_TYPE.enum_ROUTE_PLAN_OPERATE_TYPE_FILE_USE.number.toByte()
                ) {

                    // The raw FILE_USE status goes to onRoutePlanFileSet.
                    mReceivedCallback?.onRoutePlanFileSet(
                        device,
                        ConfirmCommand(data.value!!).status
                    )
                } else if (transmitCompleteCommand.mainOperation ==
                    RoutePlan.ROUTE_PLAN_OPERATE_TYPE.enum_ROUTE_PLAN_OPERATE_TYPE_LIST_NUM_GET.number.toByte()
                ) {

                    // A parse failure reports an empty list message.
                    val fileInformation: file_list_get_message = try {
                        route_plan_data_msg.parseFrom(value).routeListGetMsg
                    } catch (_: InvalidProtocolBufferException) {
                        file_list_get_message.newBuilder().build()
                    }
                    mReceivedCallback?.onReadRoutePlanListInformation(
                        device,
                        fileInformation
                    )
                } else if (transmitCompleteCommand.mainOperation ==
                    RoutePlan.ROUTE_PLAN_OPERATE_TYPE.enum_ROUTE_PLAN_OPERATE_TYPE_RENAME.number.toByte()
                ) {
                    // Any RENAME reply invokes the shared response slot with true.
                    callBackFunction.onResponse.invoke(device, true)

                }
            }else if (transmitCompleteCommand.mainService ==
                Common.service_type_index.enum_SERVICE_TYPE_INDEX_FIRMWARE.number.toByte()
            ) {
                if (transmitCompleteCommand.mainOperation ==
                    Firmware.FIRMWARE_OPERATE_TYPE.enum_FIRMWARE_OPERATE_TYPE_SEND_VERSION.number.toByte()
                ) {
                    // The firmware data message is re-serialised and handed on as Data.
                    val firmwareMessage=firmware_msg.parseFrom(value).firmwareDataMsg.toByteArray()
                    mReceivedCallback?.onFirmwareVersionDataReceived(device,firmwareMessage.toData())

                }else if (transmitCompleteCommand.mainOperation ==
                    Firmware.FIRMWARE_OPERATE_TYPE.enum_FIRMWARE_OPERATE_TYPE_PROGRESS.number.toByte()
                ) {
                    // Progress replies return without releasing the container.
                    val firmwareMessage=firmware_msg.parseFrom(value)
                    mReceivedCallback?.onFirmwareUpdateProgress(device,firmwareMessage.firmwareDataMsg.process)
                    return

                }else if (transmitCompleteCommand.mainOperation ==
                    Firmware.FIRMWARE_OPERATE_TYPE.enum_FIRMWARE_OPERATE_TYPE_MCU_UPDATE.number.toByte()
                ) {
                    mReceivedCallback?.onFirmwareUpdateStatus(device,ConfirmCommand(data.value!!).status)

                }else if (transmitCompleteCommand.mainOperation ==
                    Firmware.FIRMWARE_OPERATE_TYPE.enum_FIRMWARE_OPERATE_TYPE_BLE_UPDATE.number.toByte()
                ) {
                    // BLE_UPDATE confirms are reported through onEnterDFU with the raw status.
                    mReceivedCallback?.onEnterDFU(device,ConfirmCommand(data.value!!).status)

                }
            }
            else if (transmitCompleteCommand.mainService ==
                Common.service_type_index.enum_SERVICE_TYPE_INDEX_DEV_VER_INFO.number.toByte()
            ) {
                if (transmitCompleteCommand.mainOperation ==
                    DevVerInfo.OPERATE_TYPE.enum_OPERATE_TYPE_SEND.number.toByte()
                ) {
                    // The version message is re-serialised and handed on as Data.
                    val versionMsg=dev_ver_info_msg.parseFrom(value).versionMessage.toByteArray()
                    mReceivedCallback?.onDeviceVersionDataReceived(device,versionMsg.toData())

                }
            }
            else if (transmitCompleteCommand.mainService ==
                Common.service_type_index.enum_SERVICE_TYPE_INDEX_MAP.number.toByte()
            ) {
                if (transmitCompleteCommand.mainOperation ==
                    com.melnevel.blelib.bean.Map.MAP_OPERATE_TYPE.enum_MAP_OPERATE_TYPE_LIST_SEND.number.toByte()
                ) {
                    // The map list is parsed once for each listener before the ack.
                    navigationMapListener?.onMapListReceived(
                        connectedDevice!!.parseMapList(value)
                    )

                    mReceivedCallback?.onMapListReceived(
                        device,
                        connectedDevice!!.parseMapList(value)
                    )
                    writeCharacteristic(
                        getControlRxCharacteristic(),
                        ConfirmCommand(
                            transmitCompleteCommand.mainService,
                            transmitCompleteCommand.secondService,
                            transmitCompleteCommand.mainOperation,
                            transmitCompleteCommand.secondOperation,
                            0x00
                        ).byte
                    ).await()
                }
                else if (transmitCompleteCommand.mainOperation ==
                    com.melnevel.blelib.bean.Map.MAP_OPERATE_TYPE.enum_MAP_OPERATE_TYPE_DOWNLOAD.number.toByte()
                ) {
                    val status = ConfirmCommand(
                        data.value!!
                    ).status
                    // A confirm-type packet (first byte 2) reports only the status and returns
                    // without releasing. A payload packet carries the map list, which is reported,
                    // acknowledged and then releases the container.
                    if (data.value!![0] == 2.toByte()) {
                        navigationMapListener?.onMapDownloadStatus(status)
                        mReceivedCallback?.onMapDownloadStatus(device, status)
                        return
                    }
                    navigationMapListener?.onMapDownloadReceived(
                        connectedDevice!!.parseMapList(value)
                    )

                    mReceivedCallback?.onMapDownloadReceived(
                        device,
                        connectedDevice!!.parseMapList(value)
                    )
                    writeCharacteristic(
                        getControlRxCharacteristic(),
                        ConfirmCommand(
                            transmitCompleteCommand.mainService,
                            transmitCompleteCommand.secondService,
                            transmitCompleteCommand.mainOperation,
                            transmitCompleteCommand.secondOperation,
                            0x00
                        ).byte
                    ).await()

                }
                else if (transmitCompleteCommand.mainOperation ==
                    com.melnevel.blelib.bean.Map.MAP_OPERATE_TYPE.enum_MAP_OPERATE_TYPE_ASSIGN_UPDATE.number.toByte()
                ) {

                    // The update status goes to both listeners and is acknowledged.
                    val status = ConfirmCommand(data.value!!).status

                    navigationMapListener?.onMapUpdateStatus(status)
                    mReceivedCallback?.onMapUpdateStatus(device, status)
                    writeCharacteristic(
                        getControlRxCharacteristic(),
                        ConfirmCommand(
                            transmitCompleteCommand.mainService,
                            transmitCompleteCommand.secondService,
                            transmitCompleteCommand.mainOperation,
                            transmitCompleteCommand.secondOperation,
                            0x00
                        ).byte
                    ).await()

                }
                else if (transmitCompleteCommand.mainOperation ==
                    com.melnevel.blelib.bean.Map.MAP_OPERATE_TYPE.enum_MAP_OPERATE_TYPE_PROGRESS_UPLOAD.number.toByte()
                ) {

                    // Progress uploads are parsed as map lists for both listeners.
                    navigationMapListener?.onMapProgressReceived(
                        connectedDevice!!.parseMapList(value)
                    )

                    mReceivedCallback?.onMapProgressReceived(
                        device,
                        connectedDevice!!.parseMapList(value)
                    )
                    writeCharacteristic(
                        getControlRxCharacteristic(),
                        ConfirmCommand(
                            transmitCompleteCommand.mainService,
                            transmitCompleteCommand.secondService,
                            transmitCompleteCommand.mainOperation,
                            transmitCompleteCommand.secondOperation,
                            0x00
                        ).byte
                    ).await()

                }
                else if (transmitCompleteCommand.mainOperation ==
                    com.melnevel.blelib.bean.Map.MAP_OPERATE_TYPE.enum_MAP_OPERATE_TYPE_ASSIGN_DEL.number.toByte()
                ) {
                    // The delete status goes to both listeners before the ack.
                    navigationMapListener?.onMapDeleteReceived(
                        ConfirmCommand(data.value!!).status
                    )
                    mReceivedCallback?.onMapDeleteReceived(
                        device,
                        ConfirmCommand(data.value!!).status
                    )
                    writeCharacteristic(
                        getControlRxCharacteristic(),
                        ConfirmCommand(
                            transmitCompleteCommand.mainService,
                            transmitCompleteCommand.secondService,
                            transmitCompleteCommand.mainOperation,
                            transmitCompleteCommand.secondOperation,
                            0x00
                        ).byte
                    ).await()
                }
                else if (transmitCompleteCommand.mainOperation ==
                    com.melnevel.blelib.bean.Map.MAP_OPERATE_TYPE.enum_MAP_OPERATE_TYPE_ALL_DEL.number.toByte()
                ) {
                    // The island delete status goes to both listeners before the ack.
                    navigationMapListener?.onAllMapInSpecifiedIslandDeleteReceived(
                        ConfirmCommand(data.value!!).status
                    )
                    mReceivedCallback?.onAllMapInSpecifiedIslandDeleteReceived(
                        device,
                        ConfirmCommand(data.value!!).status
                    )
                    writeCharacteristic(
                        getControlRxCharacteristic(),
                        ConfirmCommand(
                            transmitCompleteCommand.mainService,
                            transmitCompleteCommand.secondService,
                            transmitCompleteCommand.mainOperation,
                            transmitCompleteCommand.secondOperation,
                            0x00
                        ).byte
                    ).await()
                }
                else if (transmitCompleteCommand.mainOperation ==
                    com.melnevel.blelib.bean.Map.MAP_OPERATE_TYPE.enum_MAP_CONFIG_CMD.number.toByte()
                ) {
                    // Rotation config success is true when the confirm status is 0.
                    navigationMapListener?.onConfigMapRotation(isConfirmSuccess(data))

                    mReceivedCallback?.onConfigMapRotation(device,isConfirmSuccess(data))
                    writeCharacteristic(
                        getControlRxCharacteristic(),
                        ConfirmCommand(
                            transmitCompleteCommand.mainService,
                            transmitCompleteCommand.secondService,
                            transmitCompleteCommand.mainOperation,
                            transmitCompleteCommand.secondOperation,
                            0x00
                        ).byte
                    ).await()
                }


            }else if (transmitCompleteCommand.mainService ==
                Common.service_type_index.enum_SERVICE_TYPE_INDEX_USER_CONFIG.number.toByte()
            ) {
                if (transmitCompleteCommand.mainOperation ==
                    UserConfig.USER_CONFIG_OPERATE_TYPE.enum_USER_CONFIG_OPERATE_TYPE_SET.number.toByte()
                ) {

                    // The USER_CONFIG SET reports the confirm.
                    mReceivedCallback?.onWriteDeviceInformation(device,isConfirmSuccess(data))

                }else if (transmitCompleteCommand.mainOperation ==
                    UserConfig.USER_CONFIG_OPERATE_TYPE.enum_USER_CONFIG_OPERATE_TYPE_GET.number.toByte()
                ) {

                    // The USER_CONFIG GET payload is parsed by the device profile.
                    mReceivedCallback?.onReadDeviceInformation(device,connectedDevice!!.parseUserConfig(value))
                }
            }
            else if (transmitCompleteCommand.mainService ==
                Common.service_type_index.enum_SERVICE_TYPE_INDEX_BLE.number.toByte()
            ) {
                if (transmitCompleteCommand.mainOperation ==
                    Ble.BLE_OPERATE_TYPE.enum_BLE_OPERATE_TYPE_BOND_INFO.number.toByte()
                ) {
                    // Bond information is parsed by the device profile and acknowledged.
                    mReceivedCallback?.onReadBondingInformation(device,connectedDevice!!.parseBondingInformation(value))

                    writeCharacteristic(
                        getControlRxCharacteristic(),
                        ConfirmCommand(
                            transmitCompleteCommand.mainService,
                            transmitCompleteCommand.secondService,
                            transmitCompleteCommand.mainOperation,
                            transmitCompleteCommand.secondOperation,
                            0x00
                        ).byte
                    ).await()

                }else if (transmitCompleteCommand.mainOperation ==
                    Ble.BLE_OPERATE_TYPE.enum_BLE_OPERATE_TYPE_BOND_REQ.number.toByte()
                ) {

                    mReceivedCallback?.onBondingRequest(device,isConfirmSuccess(data))
                }else if (transmitCompleteCommand.mainOperation ==
                    Ble.BLE_OPERATE_TYPE.enum_BLE_OPERATE_TYPE_CONNECT_STATUS.number.toByte()
                ) {

                    mReceivedCallback?.onSendBondingStatus(device,isConfirmSuccess(data))
                }else if (transmitCompleteCommand.mainOperation ==
                    Ble.BLE_OPERATE_TYPE.enum_BLE_OPERATE_TYPE_UNBOND.number.toByte()
                ) {

                    // UNBOND polls the head on release, whether or not the operation stayed
                    // queued.
                    mReceivedCallback?.onCancelBondingStatus(device,isConfirmSuccess(data))
                    container.continueDrive(true)
                    return


                }
            }else if (transmitCompleteCommand.mainService ==
                Common.service_type_index.enum_SERVICE_TYPE_INDEX_FACTORY.number.toByte()
            ) {
                if (transmitCompleteCommand.mainOperation ==
                    Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_SN_SET.number.toByte()
                ) {

                    // The SN_SET confirm is reported.
                    mReceivedCallback?.onWriteSerialNumber(device,isConfirmSuccess(data))


                }else if (transmitCompleteCommand.mainOperation ==
                    Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_SN_SEND.number.toByte()
                ) {
                    // This default is reported when the payload fails to parse. Only
                    // InvalidProtocolBufferException is caught here, so an empty serial number
                    // list makes first() throw past this block, to be handled as a parse failure.
                    var sn = "NO SN FOUND"
                    try {
                        sn = factory_msg.parseFrom(value).factorySnMsgOrBuilderList.first().sn
                    } catch (_: InvalidProtocolBufferException) {

                    }
                    // The serial number, or the default, is reported, then acknowledged.
                    mReceivedCallback?.onReadSerialNumber(device,sn)
                    writeCharacteristic(
                        getControlRxCharacteristic(),
                        ConfirmCommand(
                            transmitCompleteCommand.mainService,
                            transmitCompleteCommand.secondService,
                            transmitCompleteCommand.mainOperation,
                            transmitCompleteCommand.secondOperation,
                            0x00
                        ).byte
                    ).await()

                }else if (transmitCompleteCommand.mainOperation ==
                    Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_SIM_FIT_SET.number.toByte()
                ) {
                    mReceivedCallback?.onSimulateFitFile(device,isConfirmSuccess(data))
                }else if (transmitCompleteCommand.mainOperation ==
                    Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_CONTROL_SET.number.toByte()
                ) {

                    mReceivedCallback?.onSetControlCommand(device,isConfirmSuccess(data))
                }
                else {
                    // Every other factory operation is parsed as a factory_msg. Any exception
                    // gives a message with the NONE operation.
                    val factoryMessage: factory_msg = try {
                        factory_msg.parseFrom(value)
                    } catch (e: Exception) {
                        factory_msg.newBuilder().setServiceType(Common.service_type_index.enum_SERVICE_TYPE_INDEX_FACTORY).setFactoryOperateType(
                            Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_NONE).build()
                    }
                    mReceivedCallback?.onReadFactoryDebugMessage(
                        device,
                        factoryMessage
                    )

                }
            } else if (transmitCompleteCommand.mainService ==
                Common.service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG.number.toByte()
            ) {
                // Each sub-service has its own if, and a reply matches at most one of them.
                if (transmitCompleteCommand.secondService ==
                    Config.CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_USER.number.toByte()
                ) {
                    if (transmitCompleteCommand.mainOperation ==
                        Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SET.number.toByte()
                    ) {
                        mReceivedCallback?.onWriteUserInformation(
                            device,
                            isConfirmSuccess(data)
                        )

                    } else if (transmitCompleteCommand.mainOperation ==
                        Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SEND.number.toByte()
                    ) {
                        // A user payload that fails to parse is printed and reported as an empty
                        // user_data_msg.
                        val userDataMessage =
                            try {
                                config_msg.parseFrom(value).userDataMessage
                            } catch (e: InvalidProtocolBufferException) {
                                e.printStackTrace()
                                user_data_msg.newBuilder().build()
                            }
                        mReceivedCallback?.onReadUserInformation(
                            device,
                            userDataMessage
                        )

                    }
                }
                if (transmitCompleteCommand.secondService ==
                    Config.CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_BIKE.number.toByte()
                ) {
                    if (transmitCompleteCommand.mainOperation ==
                        Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SET.number.toByte()
                    ) {
                        mReceivedCallback?.onWriteBikeInformation(
                            device,
                            isConfirmSuccess(data)
                        )

                    } else if (transmitCompleteCommand.mainOperation ==
                        Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SEND.number.toByte()
                    ) {
                        // A parse failure reports one empty bike_msg.
                        val bikeMessageList =
                            try {
                                config_msg.parseFrom(value).bikeMessageList
                            } catch (e: InvalidProtocolBufferException) {
                                listOf(bike_msg.newBuilder().build())
                            }
                        mReceivedCallback?.onReadBikeInformation(
                            device,
                            bikeMessageList
                        )


                    } else if (transmitCompleteCommand.mainOperation ==
                        Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_ADD.number.toByte()
                    ) {
                        mReceivedCallback?.onAddBikeInformation(
                            device,
                            isConfirmSuccess(data)
                        )


                        // The release polls only if the operation stayed queued while running.
                        container.continueDrive(
                            container.containerCurrentOperation?.isPeak
                                ?: false
                        )
                        return

                    } else if (transmitCompleteCommand.mainOperation ==
                        Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_DEL.number.toByte()
                    ) {
                        mReceivedCallback?.onDeleteBikeInformation(
                            device,
                            isConfirmSuccess(data)
                        )

                    }
                }
                if (transmitCompleteCommand.secondService ==
                    Config.CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_PAGE.number.toByte()
                ) {
                    if (transmitCompleteCommand.mainOperation ==
                        Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SET.number.toByte()
                    ) {
                        mReceivedCallback?.onWritePage(device,isConfirmSuccess(data))

                    } else if (transmitCompleteCommand.mainOperation ==
                        Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SEND.number.toByte()
                    ) {
                        // The payload is parsed once for pages and again for status. Each falls
                        // back on its own.
                        val pageMessageList = try {
                            config_msg.parseFrom(value).pageMessageList
                        } catch (_: InvalidProtocolBufferException) {
                            listOf(page_msg.newBuilder().build())
                        }
                        val curPageStatus = try {
                            config_msg.parseFrom(value).pageStatusMessage
                        } catch (_: InvalidProtocolBufferException) {

                            cur_page_status_msg.newBuilder().build()
                        }
                        mReceivedCallback?.onReadPage(
                            device,
                            pageMessageList,
                            curPageStatus
                        )
                    } else if (transmitCompleteCommand.mainOperation ==
                        Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_GET_MODULE_INFO.number.toByte()
                    ) {
                        // Module information carries only the page status.
                        val curPageStatus = try {
                            config_msg.parseFrom(value).pageStatusMessage
                        } catch (_: InvalidProtocolBufferException) {
                            cur_page_status_msg.newBuilder().build()
                        }
                        mReceivedCallback?.onReadPageInformation(
                            device,
                            curPageStatus
                        )
                    }
                }
                if (transmitCompleteCommand.secondService ==
                    Config.CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_UNIT.number.toByte()
                ) {
                    if (transmitCompleteCommand.mainOperation ==
                        Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SET.number.toByte()
                    ) {
                        mReceivedCallback?.onWriteUnit(device,isConfirmSuccess(data))

                    } else if (transmitCompleteCommand.mainOperation ==
                        Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SEND.number.toByte()
                    ) {
                        // A parse failure reports one empty unit_msg.
                        val unitMessageList = try {
                            config_msg.parseFrom(value).unitMessageList
                        } catch (_: InvalidProtocolBufferException) {
                            listOf(unit_msg.newBuilder().build())
                        }
                        mReceivedCallback?.onReadUnit(device,unitMessageList)


                    }
                }
                if (transmitCompleteCommand.secondService ==
                    Config.CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_LANG.number.toByte()
                ) {
                    if (transmitCompleteCommand.mainOperation ==
                        Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SET.number.toByte()
                    ) {
                        mReceivedCallback?.onSetLanguagePack(device,isConfirmSuccess(data))

                    } else if (transmitCompleteCommand.mainOperation ==
                        Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_GET.number.toByte()
                    ) {
                        // A parse failure reports INVALID as the current language.
                        val languageMessage = try {
                            config_msg.parseFrom(value).languageMessage
                        } catch (_: InvalidProtocolBufferException) {
                            language_msg.newBuilder().setCurLanguage(Config.LANGUAGE_TYPE.enum_LANGUAGE_TYPE_INVALID).build()
                        }
                        mReceivedCallback?.onReadLanguagePack(device,languageMessage)

                    }
                }
                if (transmitCompleteCommand.secondService ==
                    Config.CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_ALARM.number.toByte()
                ) {
                    if (transmitCompleteCommand.mainOperation ==
                        Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SET.number.toByte()
                    ) {
                        mReceivedCallback?.onWriteAlarmConfig(device,isConfirmSuccess(data))

                    } else if (transmitCompleteCommand.mainOperation ==
                        Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_GET.number.toByte()
                    ) {
                        // The raw alarm payload is logged before parsing.
                        val alarmMessageList = try {
                            log("content: ", StringUtils.bytesToHexString(value))
                            config_msg.parseFrom(value).alarmMessageList
                        } catch (e: InvalidProtocolBufferException) {
                            e.printStackTrace()
                            listOf(alarm_msg.newBuilder().build())
                        }
                        mReceivedCallback?.onReadAlarmConfig(device,alarmMessageList)

                    }
                }
                if (transmitCompleteCommand.secondService ==
                    Config.CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_LAP.number.toByte()
                ) {
                    if (transmitCompleteCommand.mainOperation ==
                        Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SET.number.toByte()
                    ) {
                        mReceivedCallback?.onWriteLapConfig(device,isConfirmSuccess(data))

                    } else if (transmitCompleteCommand.mainOperation ==
                        Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_GET.number.toByte()
                    ) {
                        // A parse failure reports one lap entry with LAP_TYPE_INVALID.
                        val lapMessageList = try {
                            config_msg.parseFrom(value).lapMessageList
                        } catch (e: InvalidProtocolBufferException) {
                            e.printStackTrace()
                            listOf(lap_msg.newBuilder().setLapType(Config.LAP_TYPE.LAP_TYPE_INVALID).build())
                        }
                        mReceivedCallback?.onReadLapConfig(device,lapMessageList)

                    }
                }
                if (transmitCompleteCommand.secondService ==
                    Config.CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_KEY.number.toByte()
                ) {
                    if (transmitCompleteCommand.mainOperation ==
                        Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SET.number.toByte()
                    ) {
                        mReceivedCallback?.onWriteKeySetting(device,isConfirmSuccess(data))

                    } else if (transmitCompleteCommand.mainOperation ==
                        Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_GET.number.toByte()
                    ) {
                        // A parse failure reports one empty key_set_msg.
                        val keySettingMessage = try {
                            config_msg.parseFrom(value).keySetMessageList
                        } catch (e: InvalidProtocolBufferException) {
                            e.printStackTrace()
                            listOf(key_set_msg.newBuilder().build())
                        }
                        mReceivedCallback?.onReadKeySetting(device,keySettingMessage)

                    }
                }
                if (transmitCompleteCommand.secondService ==
                    Config.CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_AUTO.number.toByte()
                ) {
                    if (transmitCompleteCommand.mainOperation ==
                        Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SET.number.toByte()
                    ) {
                        mReceivedCallback?.onWriteAutomaticSetting(device,isConfirmSuccess(data))

                    } else if (transmitCompleteCommand.mainOperation ==
                        Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_GET.number.toByte()
                    ) {
                        // A parse failure reports one empty auto_set_msg.
                        val autoSettingMessageList = try {
                            config_msg.parseFrom(value).autoSetMessageList
                        } catch (e: InvalidProtocolBufferException) {
                            e.printStackTrace()
                            listOf(auto_set_msg.newBuilder().build())
                        }
                        mReceivedCallback?.onReadAutomaticSetting(device,autoSettingMessageList)


                    }
                }
                if (transmitCompleteCommand.secondService ==
                    Config.CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_SOUND.number.toByte()
                ) {
                    if (transmitCompleteCommand.mainOperation ==
                        Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SET.number.toByte()
                    ) {
                        mReceivedCallback?.onWriteSoundSetting(device,isConfirmSuccess(data))

                    } else if (transmitCompleteCommand.mainOperation ==
                        Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_GET.number.toByte()
                    ) {
                        // The whole config_msg is reported, so the caller reads the sound fields
                        // itself.
                        val soundMsg = try {
                            config_msg.parseFrom(value)
                        } catch (e: InvalidProtocolBufferException) {
                            e.printStackTrace()
                            config_msg.newBuilder().build()
                        }
                        mReceivedCallback?.onReadSoundSetting(device,soundMsg)
                    }
                }
            } else if (transmitCompleteCommand.mainService ==
                Common.service_type_index.enum_SERVICE_TYPE_INDEX_DEV_STATUS.number.toByte()
            ) {

                if (transmitCompleteCommand.mainOperation ==
                    DevStatus.DEV_STATUS_OPERATE_TYPE.enum_DEV_STATUS_OPERATE_TYPE_SEND.number.toByte()
                ) {
                    // A parse failure reports a message with the NONE operation.
                    val devStatusMsg = try {
                        dev_status_msg.parseFrom(value)
                    } catch (e: InvalidProtocolBufferException) {
                        dev_status_msg.newBuilder().setServiceType(Common.service_type_index.enum_SERVICE_TYPE_INDEX_DEV_STATUS)
                                .setOpType(DevStatus.DEV_STATUS_OPERATE_TYPE.enum_DEV_STATUS_OPERATE_TYPE_NONE).build()
                    }
                    mReceivedCallback?.onReadDeviceStatus(device,devStatusMsg)
                    deviceStatusListener?.onReadDeviceStatus(devStatusMsg)

                }
            } else if (transmitCompleteCommand.mainService ==
                Common.service_type_index.enum_SERVICE_TYPE_INDEX_SENSOR.number.toByte()
            ) {
                if (transmitCompleteCommand.mainOperation ==
                    Sensor.SENSOR_OPERATE_TYPE.enum_SENSOR_OPERATE_TYPE_SEND.number.toByte()
                ){
                    // A parse failure reports one empty sensor entry.
                    val sensorMsg: List<sensor_data_message> = try {
                        sensor_message.parseFrom(value).sensorDataMsgList
                    } catch (e: InvalidProtocolBufferException) {
                        listOf(sensor_data_message.newBuilder().build())
                    }
                    mReceivedCallback?.onReadSensorList(device,sensorMsg)
                }
                else if (transmitCompleteCommand.mainOperation ==
                    Sensor.SENSOR_OPERATE_TYPE.enum_SENSOR_OPERATE_TYPE_CONNECT.number.toByte()
                ){

                    // CONNECT polls the head on release, like UNBOND.
                    mReceivedCallback?.onConnectSensorResult(device,isConfirmSuccess(data))
                    container.continueDrive(true)
                    return
                }
                else if (transmitCompleteCommand.mainOperation ==
                        Sensor.SENSOR_OPERATE_TYPE.enum_SENSOR_OPERATE_TYPE_SET.number.toByte()
                ){
                    mReceivedCallback?.onSetSensorResult(device,isConfirmSuccess(data))

                }
                else if (transmitCompleteCommand.mainOperation ==
                    Sensor.SENSOR_OPERATE_TYPE.enum_SENSOR_OPERATE_TYPE_DEL.number.toByte()
                ){
                    mReceivedCallback?.onDelSensorResult(device,isConfirmSuccess(data))
                }
                else if (transmitCompleteCommand.mainOperation ==
                    Sensor.SENSOR_OPERATE_TYPE.enum_SENSOR_OPERATE_TYPE_EXIT.number.toByte()
                ){
                    mReceivedCallback?.onExitSensorPageResult(device,isConfirmSuccess(data))
                }
            } else if (transmitCompleteCommand.mainService ==
                Common.service_type_index.enum_SERVICE_TYPE_INDEX_TRAINING.number.toByte()
            ) {


                // Training replies are told apart by their sub-operation. ADD_FILE acks drive the
                // workout upload like route-plan chunk acks.
                if (transmitCompleteCommand.secondOperation ==
                    Training.TRAINING_SUB_OPERATE_TYPE.enum_TRAINING_SUB_OPERATE_TYPE_ADD_FILE.number.toByte()
                ) {

                    val ackStatus = ConfirmCommand(
                        data.value!!
                    )

                    // A non-zero status reports the error and discards this chunk's count. The
                    // chunk, still at the head, is sent again.
                    if (ackStatus.status != 0x00.toByte()) {
                        sendWorkoutProgressListener?.onError(ConfirmCommand(data.value!!).status)
                        currentFileBytesSent = 0
                        container.continueDrive()
                        return
                    }

                    if (container.containerCurrentOperation == null) {
                        // Acknowledged bytes grow by this chunk's count. After 4096 and then 1808,
                        // lastAckTime is 5904.
                        lastAckTime += currentFileBytesSent
                        currentFileBytesSent = 0
                        container.continueDrive(true)
                        return
                    }
                    if (container.containerCurrentOperation!!.command == WriteCommand.SendWorkoutFile) {
                        lastAckTime += currentFileBytesSent
                        currentFileBytesSent = 0
                        container.continueDrive(true)
                        return
                    } else if (container.containerCurrentOperation!!.command == WriteCommand.SendWorkoutFileComplete) {
                        // The final ack ends the upload and resets every workout counter.
                        sendWorkoutProgressListener?.onFinish(receiveStartTime)
                        receiveStartTime=0
                        workoutFileType = Training.TRAINING_FILE_TYPE.enum_TRAINING_FILE_TYPE_INVALIDE
                        lastAckTime = 0
                        currentFileBytesSent = 0
                        container.continueDrive(true)
                        return
                    }
                }
                if (transmitCompleteCommand.secondOperation ==
                    Training.TRAINING_SUB_OPERATE_TYPE.enum_TRAINING_SUB_OPERATE_TYPE_SET_USE.number.toByte()
                ) {

                    mReceivedCallback?.onSendUseWorkout(device,isConfirmSuccess(data))
                } else if (transmitCompleteCommand.secondOperation ==
                    Training.TRAINING_SUB_OPERATE_TYPE.enum_TRAINING_SUB_OPERATE_TYPE_GET_MODULE_INFO.number.toByte()
                ) {

                    // A parse failure reports a training_message with NONE and INAVLIDE.
                    val trainingModuleInformation = try {
                        training_message.parseFrom(value)
                    } catch (e: InvalidProtocolBufferException) {
                        training_message.newBuilder().setServiceType(Common.service_type_index.enum_SERVICE_TYPE_INDEX_TRAINING)
                                .setOperateType(Common.SERVICE_OPERATE_TYPE.enum_SERVICE_OPERATE_TYPE_NONE)
                                .setTrainingSubOperateType(Training.TRAINING_SUB_OPERATE_TYPE.enum_TRAINING_SUB_OPERATE_TYPE_INAVLIDE)
                                .build()
                    }
                    mReceivedCallback?.onReadWorkoutModuleInformation(device,trainingModuleInformation)

                } else if (transmitCompleteCommand.secondOperation ==
                    Training.TRAINING_SUB_OPERATE_TYPE.enum_TRAINING_SUB_OPERATE_TYPE_GET_LIST.number.toByte()
                ) {

                    // A parse failure reports the same stub message.
                    val workoutList = try {
                        training_message.parseFrom(value)
                    } catch (e: InvalidProtocolBufferException) {
                        training_message.newBuilder().setServiceType(Common.service_type_index.enum_SERVICE_TYPE_INDEX_TRAINING)
                                .setOperateType(Common.SERVICE_OPERATE_TYPE.enum_SERVICE_OPERATE_TYPE_NONE)
                                .setTrainingSubOperateType(Training.TRAINING_SUB_OPERATE_TYPE.enum_TRAINING_SUB_OPERATE_TYPE_INAVLIDE)
                                .build()
                    }
                    mReceivedCallback?.onReadWorkoutListByRange(device,workoutList)

                } else if (transmitCompleteCommand.secondOperation ==
                    Training.TRAINING_SUB_OPERATE_TYPE.enum_TRAINING_SUB_OPERATE_TYPE_GET_LIST_NUM.number.toByte()
                ) {

                    // A parse failure reports an empty list message.
                    val workoutListInformation: file_list_get_message = try {
                        training_message.parseFrom(value).trainingListGetMsg
                    } catch (e: InvalidProtocolBufferException) {
                        file_list_get_message.newBuilder().build()
                    }
                    mReceivedCallback?.onReadWorkoutListInformation(device,workoutListInformation)
                } else if (transmitCompleteCommand.secondOperation ==
                    Training.TRAINING_SUB_OPERATE_TYPE.enum_TRAINING_SUB_OPERATE_TYPE_DEL_FILE.number.toByte()
                ) {
                    // The DEL_FILE confirm is reported.
                    mReceivedCallback?.onDeleteWorkout(device,isConfirmSuccess(data))
                }else if (transmitCompleteCommand.secondOperation ==
                    Training.TRAINING_SUB_OPERATE_TYPE.enum_TRAINING_SUB_OPERATE_TYPE_SET_NAME.number.toByte()
                ) {

                    // SET_NAME invokes the shared response slot with true.
                    callBackFunction.onResponse.invoke(device, true)
                }
            }
            else if (transmitCompleteCommand.mainService ==
                Common.service_type_index.enum_SERVICE_TYPE_INDEX_TEAM_INFO.number.toByte()
            ){

                if (transmitCompleteCommand.mainOperation ==
                    TeamInfo.TEAM_INFO_OPERATE_TYPE.enum_TEAM_INFO_OPERATE_TYPE_SET.number.toByte()
                ){
                    val sendTeamInfoStatus = ConfirmCommand(
                        data.value!!
                    ).status
                    // Status 0 reports success. A failure is reported only while the team
                    // information command is the current one. Otherwise no callback runs.
                    if (sendTeamInfoStatus == 0x00.toByte()) {

                        mReceivedCallback?.onSendTeamInformation(device,true)
                    }
                    else if (container.containerCurrentOperation?.command == WriteCommand.SendTeamInformation) {
                        mReceivedCallback?.onSendTeamInformation(device,false)
                    }
                }
            }
            else if (transmitCompleteCommand.mainService ==
                Common.service_type_index.enum_SERVICE_TYPE_INDEX_LANGUAGE.number.toByte()
            ) {
                // Language replies are told apart by their sub-operation.
                if (transmitCompleteCommand.secondOperation ==
                    LanguagePack.LANGUAGE_PACK_SUB_OPERATE_TYPE.enum_LANG_SUB_OPERATE_TYPE_SET_DOWNLOAD_URL.number.toByte()
                ){
                    mReceivedCallback?.onWriteLanguagePackDownloadUrl(device,isConfirmSuccess(data))
                }
                else if (transmitCompleteCommand.secondOperation ==
                    LanguagePack.LANGUAGE_PACK_SUB_OPERATE_TYPE.enum_LANG_SUB_OPERATE_TYPE_GET_MODULE_INFO.number.toByte()
                ){
                    // A parse failure reports a stub message holding one INVALID entry.
                    val moduleMessage: language_pack_msg = try {
                        language_pack_msg.parseFrom(value)
                    } catch (e: InvalidProtocolBufferException) {
                        language_pack_msg.newBuilder().setServiceType(Common.service_type_index.enum_SERVICE_TYPE_INDEX_LANGUAGE)
                                .setOperateType(Common.SERVICE_OPERATE_TYPE.enum_SERVICE_OPERATE_TYPE_NONE)
                                .setLanguageSubOperate(LanguagePack.LANGUAGE_PACK_SUB_OPERATE_TYPE.enum_LANG_SUB_OPERATE_TYPE_INVALID)
                                .addLanguagePackInfoMessage(language_pack_info_msg.newBuilder().setLanguageType(Config.LANGUAGE_TYPE.enum_LANGUAGE_TYPE_INVALID).build()).build()
                    }
                    mReceivedCallback?.onReadLanguagePackInformation(device,moduleMessage)
                }
                else if (transmitCompleteCommand.secondOperation ==
                        LanguagePack.LANGUAGE_PACK_SUB_OPERATE_TYPE.enum_LANG_SUB_OPERATE_TYPE_GET_LIST.number.toByte()
                ){
                    // A parse failure reports the same stub message.
                    val packList: language_pack_msg = try {
                        language_pack_msg.parseFrom(value)
                    } catch (e: InvalidProtocolBufferException) {
                        language_pack_msg.newBuilder().setServiceType(Common.service_type_index.enum_SERVICE_TYPE_INDEX_LANGUAGE)
                                .setOperateType(Common.SERVICE_OPERATE_TYPE.enum_SERVICE_OPERATE_TYPE_NONE)
                                .setLanguageSubOperate(LanguagePack.LANGUAGE_PACK_SUB_OPERATE_TYPE.enum_LANG_SUB_OPERATE_TYPE_INVALID)
                                .addLanguagePackInfoMessage(language_pack_info_msg.newBuilder().setLanguageType(Config.LANGUAGE_TYPE.enum_LANGUAGE_TYPE_INVALID).build()).build()
                    }
                    mReceivedCallback?.onReadLanguagePackList(device,packList)
                }
                else if (transmitCompleteCommand.secondOperation ==
                    LanguagePack.LANGUAGE_PACK_SUB_OPERATE_TYPE.enum_LANG_SUB_OPERATE_TYPE_ADD_PACK.number.toByte()
                ){
                    val addLanguagePackStatus = ConfirmCommand(
                        data.value!!
                    ).status
                    // A non-zero status reports failure and re-runs the chunk still at the head.
                    // Status 0 polls it and moves on.
                    if (addLanguagePackStatus != 0x00.toByte()) {
                        mReceivedCallback?.onAddLanguagePack(device,isConfirmSuccess(data))
                        container.continueDrive()
                        return
                    }
                    if (container.containerCurrentOperation == null) {
                        container.continueDrive(true)
                        return
                    }
                    if (container.containerCurrentOperation!!.command == WriteCommand.AddLanguagePack) {
                        container.continueDrive(true)
                        return
                    } else if (container.containerCurrentOperation!!.command == WriteCommand.AddLanguagePackComplete) {
                        // Only the last chunk's ack reports success.
                        mReceivedCallback?.onAddLanguagePack(device,isConfirmSuccess(data))
                        container.continueDrive(true)
                        return
                    }
                }
                else if (transmitCompleteCommand.secondOperation ==
                    LanguagePack.LANGUAGE_PACK_SUB_OPERATE_TYPE.enum_LANG_SUB_OPERATE_TYPE_DEL_PACK.number.toByte()
                ){
                    // The DEL_PACK confirm is reported.
                    mReceivedCallback?.onDeleteLanguagePack(device,isConfirmSuccess(data))
                }
            }
            else if (transmitCompleteCommand.mainService ==
                Common.service_type_index.enum_SERVICE_TYPE_INDEX_LOG.number.toByte()
            ){
                if (transmitCompleteCommand.secondOperation ==
                    com.melnevel.blelib.bean.Log.LOG_SUB_OPERATE_TYPE.enum_LOG_NUMBER_GET.number.toByte()
                ) {
                    // Any exception while parsing the count gives a log_msg with LOG_INVALID.
                    val logMsg: log_msg = try {
                        log_msg.parseFrom(value)
                    }catch (e: Exception) {
                        e.printStackTrace()
                        log_msg.newBuilder().setService(Common.service_type_index.enum_SERVICE_TYPE_INDEX_LOG).setOperate(Common.SERVICE_OPERATE_TYPE.enum_SERVICE_OPERATE_TYPE_NONE)
                                .setSubOperate(com.melnevel.blelib.bean.Log.LOG_SUB_OPERATE_TYPE.enum_LOG_INVALID).build()
                    }
                    mReceivedCallback?.onReadLogNumber(device,logMsg)
                }
                else if (transmitCompleteCommand.secondOperation ==
                        com.melnevel.blelib.bean.Log.LOG_SUB_OPERATE_TYPE.enum_LOG_GET.number.toByte()
                ){
                    // Log parts are checked, gathered and acknowledged like FIT file parts.
                    val fileMatch =
                        CRC8.calcCrc8(value) == transmitCompleteCommand.protoBufCRC&&value.size==transmitCompleteCommand.dataSize
                    log("packet check success: ", fileMatch.toString())
                    if (fileMatch) {
                        val logMsg: log_msg
                        try {
                            // A part that fails to parse is acknowledged with 0 and returns,
                            // leaving the container busy.
                            logMsg=com.melnevel.blelib.bean.Log.log_msg.parseFrom(value)
                        } catch (e: InvalidProtocolBufferException) {
                            log("PB decode failed", " this file will be repeat sync")
                            writeCharacteristic(
                                getControlRxCharacteristic(),
                                ConfirmCommand(
                                    transmitCompleteCommand.mainService,
                                    0xFF.toByte(),
                                    transmitCompleteCommand.mainOperation,
                                    0xFF.toByte(),
                                    0x00
                                ).byte
                            ).await()
                            return
                        }
                        val content = logMsg.content.toByteArray()

                        logDataBuffer.addAll(content.toTypedArray())

                        // The last part rebuilds the message with the same fields and the full
                        // gathered content.
                        if (transmitCompleteCommand.endType == 0x03.toByte()) {
                            val fullByteArray = logDataBuffer.toByteArray()
                            logDataBuffer.clear()

                            val returnMessage= com.melnevel.blelib.bean.Log.log_msg.newBuilder().run {
                                service=logMsg.service
                                operate=logMsg.operate
                                subOperate=logMsg.subOperate
                                logName=logMsg.logName
                                this.content=ByteString.copyFrom(fullByteArray)


                                build()
                            }
                            mReceivedCallback?.onReadLog(device,returnMessage)
                        }
                        writeCharacteristic(
                            getControlRxCharacteristic(),
                            ConfirmCommand(
                                transmitCompleteCommand.mainService,
                                0xFF.toByte(),
                                transmitCompleteCommand.mainOperation,
                                0xFF.toByte(),
                                0x00
                            ).byte
                        ).await()
                        // Only the last part releases the container. It polls the head in strict
                        // mode.
                        if (transmitCompleteCommand.endType == 0x03.toByte()) {
                            container.continueDrive(strictMode)
                            return
                        }
                    } else {
                        // A failed check is answered with status 0x01 and the read stays current.
                        writeCharacteristic(
                            getControlRxCharacteristic(),
                            ConfirmCommand(
                                transmitCompleteCommand.mainService,
                                0xFF.toByte(),
                                transmitCompleteCommand.mainOperation,
                                0xFF.toByte(),
                                0x01
                            ).byte
                        ).await()
                    }
                    return
                }
                 }

            // Default release for every branch that did not return. The head is polled only if the
            // operation stayed queued while running, so a strict-mode request leaves the queue
            // here. Others were polled when they started.
            container.continueDrive(
                container.containerCurrentOperation?.isPeak
                    ?: false
            )
        }

    }



    /**
     * Marks the control channel on and reports readiness. For devices with protobuf the held-back
     * requests are flushed. A 500 ms sleep is queued on the BLE request queue first, so their
     * writes, enqueued later from worker threads, follow it.
     */
    fun onControlChannelEnabled(device: BluetoothDevice) {

        controlChannelEnabled = true

        // With no containers, all() is true, so readiness is reported as complete.
        mReceivedCallback?.onChannelEnable(
            device,
            taskContainers.values.all { it.isContainerReady }, controlChannelEnabled
        )

        connectedDevice?.let {
            sleep(500).enqueue()

            log("SDK", "Channel Ready,Time:" + System.currentTimeMillis() + "\n")

            if (it.isSupportProtoBuf && controlChannelEnabled) {

                flushPendingOperations()

            }
        }
    }

    /**
     * Marks this characteristic's container ready and reports readiness. Legacy devices flush once
     * every container is ready. Devices with protobuf wait for the control channel instead.
     */
    fun onDataChannelEnable(
        device: BluetoothDevice,
        characteristic: BluetoothGattCharacteristic
    ) {

        taskContainers[characteristic]?.let {
            it.isContainerReady = true
        }

        mReceivedCallback?.onChannelEnable(
            device,
            taskContainers.values.all { it.isContainerReady }, controlChannelEnabled
        )

        connectedDevice?.let { device ->

            if (!device.isSupportProtoBuf && taskContainers.values.all { it.isContainerReady }) {

                flushPendingOperations()
            }
        }
    }


    private fun flushPendingOperations() {
        allDataChannelReady = true
        // Execute all pending operations in FIFO order, taking each off as it goes, so a later
        // flush (after clearStatus) doesn't send it again
        while (true) {
            val operation = pendingOperations.poll() ?: break
            dispatchOperation(operation)
        }
    }


    // Holds the command until the channels are ready, then hands it to its task container
    private fun <T> enqueueCommand(
        command: WriteCommand,
        data: T? = null,
        responseNeeded: Boolean = false,
        writeRequestFactory: (WriteCommand, T?, Long) -> Unit
    ) {

        // Strict mode makes every operation stay at its queue head while it runs, as file chunks
        // always do.
        val res = responseNeeded || strictMode

        // The id is taken when the operation is queued. Timeouts are later armed with this id
        // unless data or a retry refreshes it.
        val operation =
            WriteOperation(command, data, commandIdCounter++, res, writeRequestFactory)

        // Once the channels are ready, operations skip pendingOperations and go straight to a
        // container on the caller's thread.
        if (allDataChannelReady) {
            dispatchOperation(operation)
            return
        }

        pendingOperations.add(operation)
    }

    /**
     * Puts the operation in a container and starts it if the container is free. On generation 3
     * devices workout, language, route-plan and ephemeris commands go to the fourth RX container,
     * activity and log commands to the third, and the rest to the main one. This routing must
     * match the characteristic each request lambda writes on and the one checkDataChannel picks
     * for its replies, or timeouts and replies reach the wrong container.
     */
    private fun <T> dispatchOperation(operation: WriteOperation<T>) {

        var currentTaskContainer = if (connectedDevice!!.generation > 2) {

            when (operation.command) {
                WriteCommand.SendUseWorkout,
                WriteCommand.ReadWorkoutModuleInformation,
                WriteCommand.ReadWorkoutListInformation,
                WriteCommand.ReadWorkoutListByRange,
                WriteCommand.ModifyWorkoutFileName,
                WriteCommand.DeleteWorkout,

                WriteCommand.AddLanguagePack,
                WriteCommand.AddLanguagePackComplete,
                WriteCommand.DeleteLanguagePack,
                WriteCommand.SetLanguageDownloadUrl,
                WriteCommand.ReadLanguageInformation,
                WriteCommand.ReadLanguagePackList,

                WriteCommand.ModifyRoutPlanFileName,
                WriteCommand.ReadRoutPlanListInformation,
                WriteCommand.DeleteRoadPlanFile,
                WriteCommand.ReadRoadPlanList,

                WriteCommand.SendRoadPlanFile,
                WriteCommand.SendRoadPanFileComplete,
                WriteCommand.SetRoadPlanFile,

                WriteCommand.SendWorkoutFile,
                WriteCommand.SendWorkoutFileComplete,

                WriteCommand.SendEphemeris,
                WriteCommand.SendEphemerisComplete -> {

                    taskContainers[mFourthRxCharacteristic]!!
                }

                WriteCommand.ReadActivityListInformation,
                WriteCommand.ReadActivity,
                WriteCommand.ReadActivityFitFile,
                WriteCommand.DeleteActivityFitFile,
                WriteCommand.DeleteAllActivityFitFile,
                WriteCommand.ReadLog,
                WriteCommand.ReadLogNumber -> {
                    taskContainers[mThirdRxCharacteristic]!!
                }

                else -> taskContainers[mRxCharacteristic]!!
            }

        } else {
            taskContainers[mRxCharacteristic]!!
        }


        currentTaskContainer.containerQueue.add(operation)

        // A busy container starts the new operation itself when continueDrive frees it.
        if (currentTaskContainer.containerCurrentOperation == null) {
            synchronized(lock) {
                currentTaskContainer.drive()
            }
        }
    }

    @Synchronized
    @Throws(
        BluetoothDisabledException::class,
        DeviceDisconnectedException::class,
        InvalidRequestException::class,
        RequestFailedException::class
    )
    /**
     * Sends one request synchronously, outside the task queues. The payload goes in 20-byte writes
     * on the main RX characteristic, then the header on the control RX characteristic, then it
     * waits for a control notification. The atomic queue keeps other requests from slipping in
     * between. The result is decodeReply of the reply, or null when the reply has no value.
     */
    private fun <R> writeCommand(
        byteData: Pair<ByteArray, ByteArray>,
        decodeReply: (ByteArray) -> R?
    ): R? {

        // A mutable holder lets the notification callback pass the decoded value out of the
        // lambda.
        val objectRef: Ref.ObjectRef<R?> = Ref.ObjectRef<R?>()
        objectRef.element = null

        beginAtomicRequestQueue()
            .also { queue ->
                byteData.first.toList().chunked(20).forEach { sendData ->
                    queue.add(
                        writeCharacteristic(
                            this.mRxCharacteristic,
                            sendData.toByteArray()
                        )
                    )
                }

            }
            .add(writeCharacteristic(this.mControlRxCharacteristic, byteData.second))
            .add(
                this.waitForNotification(this.controlTxCharacteristic!!).with(
                    DataReceivedCallback { _, data ->
                        objectRef.element = data.value?.let { decodeReply(it) }
                    }
                )
            ).await()

        return objectRef.element
    }


    @Throws(
        BluetoothDisabledException::class,
        DeviceDisconnectedException::class,
        InvalidRequestException::class,
        RequestFailedException::class
    )
    /**
     * Blocks the calling thread until the device replies. The result is true when the reply is
     * non-empty. A null result means no value came back, and either case is only logged.
     */
    fun sendWeatherInformation2(weather: WeatherData) {
        val byteData =
            EnvironmentInformationServiceFactory().getMessage(
                Back.BACK_SERVICE_TYPE.enum_BACK_SERVICE_TYPE_WEATHER,
                Back.BACK_OPERATE_TYPE.enum_BACK_OPERATE_TYPE_SEND,
                weather
            )

        val result = writeCommand(byteData) { response -> response.isNotEmpty() }

        Log.e("boolean null", (result == null).toString())

        if (result != null) {
            Log.e("boolean null", result.toString())
        }
    }

    /**
     * Writes on a new thread. The payload goes in 20-byte pieces on the given RX characteristic,
     * then the header on the control RX characteristic, in one atomic queue. A 45-byte payload
     * becomes writes of 20, 20 and 5 bytes, and an empty one only the header. The timeout is armed
     * on the container for that same characteristic, so callers must pass the characteristic whose
     * container runs the command.
     */
    internal fun writeProtoBufWithControlCommand(
        byteData: Pair<ByteArray, ByteArray>,
        commandId: Long,
        timeout: Long = 3000L,
        characteristic: BluetoothGattCharacteristic = mRxCharacteristic!!
    ) {
        log(
            "SDK Send" + when (characteristic) {
                mRxCharacteristic -> "Rx 1:"
                mThirdRxCharacteristic -> "Rx 3:"
                mFourthRxCharacteristic -> "Rx 4:"
                else -> "Rx unknown:"
            },
            StringUtils.bytesToHexString(byteData.first)
        )

        thread {
            beginAtomicRequestQueue()
                .also { queue ->
                    byteData.first.toList().chunked(20).forEach { sendData ->
                        queue.add(writeCharacteristic(characteristic, sendData.toByteArray()))
                    }
                }
                .add(writeCharacteristic(mControlRxCharacteristic, byteData.second))
                .enqueue()

            // The timeout starts when the writes are queued, not when they finish. The default of
            // 3000 ms must cover the whole transfer.
            taskContainers[characteristic]?.let {
                scheduleCommandTimeout(it, commandId, timeout)
            }
        }
    }


    /**
     * After delay ms, acts only if the container's current operation still carries commandId. Then
     * it reports the timeout, drops the rest of an interrupted multi-part transfer, resets that
     * transfer's counters and releases the container. Timer.purge only removes cancelled tasks,
     * and none are cancelled here, so old tasks stay queued and rely on the id check.
     */
    internal fun scheduleCommandTimeout(container: TaskContainer, commandId: Long, delay: Long = 3000L) {
        commandSendTimeoutTimer.purge()

        commandSendTimeoutTimer.schedule(object : TimerTask() {
            override fun run() {

                container.containerCurrentOperation?.let {

                    if (it.commandID == commandId) {

                        mReceivedCallback?.onSendCommandTimeOut(
                            bluetoothDevice,
                            it.command
                        )

                        iGPDeviceProgressListener?.onProgressError()

                        navigationMapListener?.onTimeOut()

                        // Drop the rest of an interrupted transfer from the queue
                        if (it.command == WriteCommand.SendRoadPanFileComplete || it.command == WriteCommand.SendRoadPlanFile) {

                            while (true) {
                                // The running chunk is still at the head, so the loop removes it
                                // and every following chunk through the completing command. A
                                // queue of chunk2, chunk3, complete, other leaves only other.
                                val dropped = container.containerQueue.poll() ?: break

                                if (dropped.command == WriteCommand.SendRoadPanFileComplete) {
                                    break
                                }

                            }

                            baseProgressOffset = 0

                            roadPlanTotal = 0

                            currentRoutePlanId = 0L

                            currentFileType = ""

                        }

                        // Workout uploads are dropped the same way, and their progress counters
                        // are reset.
                        if (it.command == WriteCommand.SendWorkoutFileComplete || it.command == WriteCommand.SendWorkoutFile) {

                            while (true) {
                                val dropped = container.containerQueue.poll() ?: break

                                if (dropped.command == WriteCommand.SendWorkoutFileComplete) {
                                    break
                                }

                            }

                            lastAckTime = 0
                            currentFileBytesSent = 0
                            receiveStartTime = 0
                            workoutFileType = Training.TRAINING_FILE_TYPE.enum_TRAINING_FILE_TYPE_INVALIDE
                        }

                        // Language-pack chunks are dropped through AddLanguagePackComplete. No
                        // counters are kept for them.
                        if (it.command == WriteCommand.AddLanguagePackComplete || it.command == WriteCommand.AddLanguagePack) {
                            while (true) {
                                val dropped = container.containerQueue.poll() ?: break
                                if (dropped.command == WriteCommand.AddLanguagePackComplete) {
                                    break
                                }
                            }
                        }


                        // Ephemeris chunks are dropped through SendEphemerisComplete.
                        if (it.command == WriteCommand.SendEphemerisComplete || it.command == WriteCommand.SendEphemeris )
                        {
                            while (true)
                            {
                                val dropped = container.containerQueue.poll() ?: break
                                if (dropped.command == WriteCommand.SendEphemerisComplete)
                                {
                                    break
                                }
                            }
                        }

                        // The head is polled only in strict mode.
                        container.continueDrive(strictMode)

                    }
                }

            }
        }, delay)

    }

    /**
     * One response slot, created on first use, shared by the route-plan and workout rename
     * requests.
     */
    private val callBackFunction: CallBackFunction by lazy { CallBackFunction() }

    /**
     * 五种命令进入接收队列的策略
     * */
    private enum class DataReceivePolicy {
        REPEATED,
        APPEND,
        PEAK,
        IDLE,
        BLOCK_ONE
    }

    /**
     * The queued unit of work. isPeak keeps the operation at the head of its queue while it runs,
     * so continueDrive(true) removes it on success and continueDrive(false) runs it again.
     * commandID is var so that data packets and retries can retire timeouts armed for the old id.
     */
    data class WriteOperation<T>(
        val command: WriteCommand,
        val data: T,
        var commandID: Long,
        val isPeak: Boolean = false,
        val executor: (WriteCommand, T, Long) -> Unit
    ) {
        /**
         * Runs the request lambda with the command, the queued data and the current id.
         */
        fun execute(){
            executor(command,data,commandID)
        }
    }

    /**
     * After the device's dataReceiveTimeOut, acts only if no packet arrived since it was armed. On
     * devices with protobuf the silence is a stall: the buffer is dropped, the command reported as
     * timed out and the container released. On legacy devices the silence marks the end of the
     * reply: the buffer is parsed according to the command, and the container is released in
     * finally.
     */
    private fun scheduleReceiveTimeout(container: TaskContainer,device: BluetoothDevice,sequence: Long,command: WriteCommand) {
        dataReceiveTimer.purge()
        // The delay comes from the device profile, so connectedDevice must be set when data
        // arrives.
        val dataReceiveTimeOut: Long = connectedDevice!!.dataReceiveTimeOut
        dataReceiveTimer.schedule(object : TimerTask() {
            override fun run() {
                if (commandSequence != sequence){
                    return
                }
                if (connectedDevice?.isSupportProtoBuf == true) {
                    container.containerByteArrayOutputStream.reset()
                    mReceivedCallback?.onSendCommandTimeOut(device,command)
                    iGPDeviceProgressListener?.onProgressError()
                    navigationMapListener?.onTimeOut()
                    container.continueDrive(strictMode)
                } else {
                    var tempBuffer: ByteArray? = null
                    try {
                        when (command) {
                            // The legacy activity list is everything buffered since the command
                            // ran.
                            WriteCommand.ReadActivity -> {
                                tempBuffer =
                                    container.containerByteArrayOutputStream.toByteArray()
                                container.containerByteArrayOutputStream.reset()
                                mReceivedCallback?.onReadActivityReceived(device,connectedDevice!!.parseActivityList(tempBuffer))
                            }
                            // The legacy FIT file is reported raw, with no decode result.
                            WriteCommand.ReadActivityFitFile -> {
                                tempBuffer =
                                    container.containerByteArrayOutputStream.toByteArray()
                                container.containerByteArrayOutputStream.reset()
                                mReceivedCallback?.onReadActivityFitFileComplete(device, activityFitId,tempBuffer, null)
                            }
                            // Legacy deletes and device information writes report success without
                            // reading the buffer.
                            WriteCommand.DeleteActivityFitFile -> {
                                tempBuffer =
                                    container.containerByteArrayOutputStream.toByteArray()
                                container.containerByteArrayOutputStream.reset()
                                mReceivedCallback?.onDeleteActivityFitFile(device,true)
                            }
                            WriteCommand.ReadDeviceInformation -> {
                                tempBuffer =
                                    container.containerByteArrayOutputStream.toByteArray()
                                container.containerByteArrayOutputStream.reset()
                                mReceivedCallback?.onReadDeviceInformation(device,connectedDevice!!.parseUserConfig(tempBuffer))
                            }
                            WriteCommand.WriteDeviceInformation -> {
                                tempBuffer =
                                    container.containerByteArrayOutputStream.toByteArray()
                                container.containerByteArrayOutputStream.reset()
                                mReceivedCallback?.onWriteDeviceInformation(device,true)
                            }
                            // Data that nothing asked for is dropped and reported as a timeout.
                            WriteCommand.Received -> {
                                tempBuffer =
                                    container.containerByteArrayOutputStream.toByteArray()
                                container.containerByteArrayOutputStream.reset()
                                mReceivedCallback?.onTimeOut(device)
                                iGPDeviceProgressListener?.onProgressError()
                                if (container.containerCommandStatus == WriteCommand.IDLE) {

                                }
                            }
                            else -> {

                            }
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A parse exception is reported as a transmission error with code 1, and
                        // the container is still released in finally.
                        mReceivedCallback?.onTransmissionError(device,"Data transmission is abnormal, please restart the device",1)
                    } finally {
                        log(
                            "onDataTxReceived",
                            StringUtils.bytesToHexString(tempBuffer)
                        )
                        container.continueDrive(strictMode)
                    }
                }
            }
        }, dataReceiveTimeOut)
    }

    /**
     * 按数据包的主服务选择接收通道
     * */
    private fun checkDataChannel(data: Data): BluetoothGattCharacteristic {
        // Picks the container a control reply belongs to. Devices before generation 3 always use
        // the main one. Later ones use the third for log and cycling data, the fourth for route
        // plan, training, language and ephemeris, and the main one for everything else.
        val command = TransmitCompleteCommand(data.value!!)
        if (connectedDevice!!.generation < 3) {
            return mRxCharacteristic!!
        }
        return when (command.mainService) {
            Common.service_type_index.enum_SERVICE_TYPE_INDEX_BACK.number.toByte() -> {
                // BACK packets go to the fourth characteristic only for ephemeris, which is sent
                // there. Weather and other BACK packets stay on the main one, where they are sent.
                if (command.secondService == Back.BACK_SERVICE_TYPE.enum_BACK_SERVICE_TYPE_EPHEMERIS.number.toByte()) {
                    mFourthRxCharacteristic!!
                } else {
                    mRxCharacteristic!!
                }
            }
            Common.service_type_index.enum_SERVICE_TYPE_INDEX_LOG.number.toByte(),
            Common.service_type_index.enum_SERVICE_TYPE_INDEX_CYCLING_DATA.number.toByte() -> mThirdRxCharacteristic!!
            Common.service_type_index.enum_SERVICE_TYPE_INDEX_ROUTE_PLAN.number.toByte(),
            Common.service_type_index.enum_SERVICE_TYPE_INDEX_TRAINING.number.toByte(),
            Common.service_type_index.enum_SERVICE_TYPE_INDEX_LANGUAGE.number.toByte() -> mFourthRxCharacteristic!!
            else -> mRxCharacteristic!!
        }
    }

    fun readBackgroundLightSetting() {

    }


    /**
     * 写入背光设置
     * */
    fun writeBackgroundLightSetting() {

    }

    /**
     * 读取GPS设置
     * */
    fun readGPSSetting() {

    }

    /**
     * 写入GPS设置
     * */
    fun writeGPSSetting() {

    }


    fun readDisplayColorSetting() {

    }


    fun writeDisplayColorSetting() {

    }

    /**
     * 读取电源设置
     * */
    fun readPowerSetting() {

    }

    /**
     * 写入电源设置
     * */
    fun writePowerSetting() {
    }

    val version = 111

    /**
     * Success means confirm status 0. The confirm is read from the raw packet.
     */
    private fun isConfirmSuccess(it: Data): Boolean {
        return ConfirmCommand(it.value!!).status == 0.toByte()
    }



    // 1，命令队列，所有的命令均需要添加到队列，然后按队列顺序执行
    // 2，基上而论，写入命令的执行分以下几步：【1】，添加命令到队列，【2】启动drive，取出队列头命令，执行；【3】指令完成后调用 continueDrive，将取出的命令移出队列，设置 containerCurrentOperation 为 null，队列非空时继续 drive.
    inner class TaskContainer(
        var containerCommandStatus: WriteCommand = WriteCommand.IDLE,
        val containerQueue: ConcurrentLinkedQueue<WriteOperation<*>> = ConcurrentLinkedQueue(),
        var containerCurrentOperation: WriteOperation<*>? = null,
        val containerByteArrayOutputStream: ByteArrayOutputStream = ByteArrayOutputStream(),
        var isContainerReady: Boolean = false,
    ) {

        /**
         * Starts the head of the queue if nothing is running. A normal operation is polled at
         * once, while a peak operation stays queued until continueDrive(true). The queue must not
         * be empty: peek then gives null and the !! throws. dispatchOperation adds first and
         * continueDrive checks first. The lambda runs on the calling thread.
         */
        fun drive() {
            if (containerCurrentOperation != null) {
                return
            }
            containerCurrentOperation = containerQueue.peek()
            if (!containerCurrentOperation!!.isPeak) {
                containerQueue.poll()
            }
            containerCommandStatus = containerCurrentOperation!!.command
            log("Current Command: ", containerCommandStatus.toString())
            // The listener gets the starting command and the commands still waiting. A running
            // peak operation is also listed among the waiting ones.
            iGPDeviceProgressListener?.onProgressChange(containerCommandStatus, containerQueue.map { it.command })
            containerCurrentOperation?.execute()
        }

        /**
         * Frees the slot and starts the next operation. isPollOver removes the head, which is the
         * running operation only if it is a peak one: releasing peak A with true runs B, and with
         * false runs A again. Releasing a non-peak operation with true drops the next waiting
         * operation unrun.
         */
        fun continueDrive(isPollOver: Boolean = false) {
            if (isPollOver) {
                containerQueue.poll()
            }
            containerCurrentOperation = null
            containerCommandStatus = WriteCommand.IDLE

            if (containerQueue.isNotEmpty()) {
                log("Queue", "next command\n")
                drive()
            } else {
                iGPDeviceProgressListener?.onProgressClear()
                // When the queue empties, progress ends and the listener is set to null, so each
                // batch needs a new one.
                iGPDeviceProgressListener = null
            }
        }
    }


    /**
     * Starts a firmware upgrade through the DFU library's service for the given address. It
     * registers the optional progress listener, creates the notification channel on Android 8 and
     * later, then starts DFU with the zip, forced DFU, the experimental buttonless service in
     * Secure DFU enabled, packet receipt notifications off and three retries.
     */
    companion object {
        /**
         * 通过蓝牙进行固件升级
         *
         * @param context                         上下文
         * @param filePath                        zip文件路径
         * @param dfuProgressListener             升级回调
         */
        @RequiresPermission(permission.BLUETOOTH)
        @JvmStatic
        fun upgradeByDFU(
            context: Context,
            filePath: String,
            service: Class<out DfuBaseService>,
            dfuProgressListener: DfuProgressListener? = null,
            name: String = "",
            address: String = "",
        ) {
            dfuProgressListener?.let { DfuServiceListenerHelper.registerProgressListener(context, it) }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                DfuServiceInitiator.createDfuNotificationChannel(context.applicationContext)
            }
            DfuServiceInitiator(address)
                .setZip(filePath)
                .setForceDfu(true)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)
                .setPacketsReceiptNotificationsEnabled(false)
                .setNumberOfRetries(3)
                .start(context, service)
        }
    }

    /**
     * Runnable that sends one payload-and-header pair in blocking steps: a 500 ms pause, the
     * payload split to the link size if non-empty, a zero pause, then the header on the control
     * characteristic. firstTimeout is passed to scheduleCommandTimeout as the command id and
     * secondTimeout as the delay. A disconnect is reported as link loss for a bonded device and as
     * a plain disconnect otherwise, and other errors are printed.
     */
    class WriteProtoBufControlTask(
        private val manager: IGPDeviceManager,
        private val pair: Pair<ByteArray, ByteArray>,
        private val characteristic: BluetoothGattCharacteristic,
        private val firstTimeout: Long,
        private val secondTimeout: Long
    ) : () -> Unit {
        override fun invoke() {
            try {
                manager.sleep(500).await()
                if (pair.first.isNotEmpty()) {
                    manager.writeCharacteristic(characteristic, pair.first).split()
                        .await();
                    // The zero-length sleep runs through the BLE queue, so the header is queued
                    // only after every payload piece has been handled.
                    manager.sleep(0).await();
                }
                manager.log("SDK Send Tx2", StringUtils.bytesToHexString(pair.second))
                manager.writeCharacteristic(
                    manager.mControlRxCharacteristic,
                    pair.second
                ).await();
                // The container for the characteristic written must exist, or the lookup throws
                // inside the catch-all below.
                manager.scheduleCommandTimeout(
                    manager.taskContainers[characteristic]!!,
                    firstTimeout,
                    secondTimeout
                )
            } catch (e: Exception) {
                if (e is DeviceDisconnectedException) {
                    val device = manager.bluetoothDevice
                    if (device != null) {
                        // A bonded device reports link loss, an unbonded one a disconnect.
                        if (device.bondState == BluetoothDevice.BOND_BONDED)
                            manager.mCallbacks.onLinkLossOccurred(device)
                        else
                            manager.mCallbacks.onDeviceDisconnected(device)
                    }
                } else {
                    e.printStackTrace()
                }
            }
        }

    }
}
