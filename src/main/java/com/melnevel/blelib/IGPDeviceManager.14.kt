package com.melnevel.blelib

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import com.garmin.fit.Decode
import com.google.protobuf.ByteString
import com.google.protobuf.InvalidProtocolBufferException
import com.melnevel.blelib.bean.Back
import com.melnevel.blelib.bean.Ble
import com.melnevel.blelib.bean.Common
import com.melnevel.blelib.bean.Common.file_list_get_message
import com.melnevel.blelib.bean.Config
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
import com.melnevel.blelib.bean.CyclingData.cycling_data_msg
import com.melnevel.blelib.bean.DevStatus
import com.melnevel.blelib.bean.DevStatus.dev_status_msg
import com.melnevel.blelib.bean.DevVerInfo
import com.melnevel.blelib.bean.DevVerInfo.dev_ver_info_msg
import com.melnevel.blelib.bean.Factory
import com.melnevel.blelib.bean.Factory.factory_msg
import com.melnevel.blelib.bean.Firmware
import com.melnevel.blelib.bean.Firmware.firmware_msg
import com.melnevel.blelib.bean.FitDecodeResult
import com.melnevel.blelib.bean.Ins
import com.melnevel.blelib.bean.LanguagePack
import com.melnevel.blelib.bean.LanguagePack.language_pack_info_msg
import com.melnevel.blelib.bean.LanguagePack.language_pack_msg
import com.melnevel.blelib.bean.Log.log_msg
import com.melnevel.blelib.bean.RealTimeTrace
import com.melnevel.blelib.bean.RealTimeTrace.real_time_trace_fit_message
import com.melnevel.blelib.bean.RealTimeTrace.real_time_trace_msg
import com.melnevel.blelib.bean.RoutePlan
import com.melnevel.blelib.bean.RoutePlan.route_plan_data_msg
import com.melnevel.blelib.bean.Sensor
import com.melnevel.blelib.bean.Sensor.sensor_data_message
import com.melnevel.blelib.bean.Sensor.sensor_message
import com.melnevel.blelib.bean.TeamInfo
import com.melnevel.blelib.bean.Training
import com.melnevel.blelib.bean.Training.training_message
import com.melnevel.blelib.bean.UserConfig
import com.melnevel.blelib.bean.Wifi
import com.melnevel.blelib.bean.Wifi.wifi_msg
import com.melnevel.blelib.device.IGPDevice
import com.melnevel.blelib.manager.CSCManager
import com.melnevel.blelib.parser.FitDecoder
import com.melnevel.blelib.pbfactory.BaseFactory
import com.melnevel.blelib.pbfactory.ConfirmCommand
import com.melnevel.blelib.pbfactory.TransmitCompleteCommand
import com.melnevel.blelib.pbfactory.toData
import com.melnevel.blelib.utils.CRC8
import com.melnevel.blelib.utils.ErrorCode
import com.melnevel.blelib.utils.FitUtil
import com.melnevel.blelib.utils.StringUtils
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.util.LinkedHashMap
import java.util.LinkedList
import no.nordicsemi.android.ble.data.Data

/**
 * The class is compiled with these warnings suppressed.
 */
@Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS", "NAME_SHADOWING",
    "BooleanMethodIsAlwaysInverted", "DEPRECATION"
)
/**
 * Handles frames from the device's control characteristic and sends acknowledgements on the same
 * characteristic. Each characteristic has a TaskContainer that buffers incoming payload and drives
 * a queue of pending commands.
 */
class IGPDeviceManager : CSCManager<IGPBleManagerCallback>() {

    /**
     * Holds the current real-time trace timestamp, which names the file that trace parts are
     * stored in.
     */
    private var lastCommandSentTime = 0L

    /**
     * When true, failed confirmations are retried, and the flag is passed to continueDrive after
     * activity and log files.
     */
    private var strictMode = false

    private var deviceStatusListener: DeviceStatusListener?= null
    private var sendWorkoutProgressListener:SendWorkoutProgressListener?=null
    private var navigationMapListener: NavigationMapListener?=null

    private var connectedDevice :IGPDevice?=null

    private var commandIdCounter = 0L
    private var commandSequence = 0L
    private var lastReceivedSequence = 0L
    /**
     * The id of the requested activity file. Each finished file's flag timestamp is compared with
     * it.
     */
    private var activityFitId = 0L
    private var currentRoutePlanId = 0L
    /**
     * The route plan progress base. It grows by roadPlanTotal on each confirmed part and is reset
     * when the file completes.
     */
    private var baseProgressOffset = 0L
    private var roadPlanTotal = 0L
    /**
     * Passed to the workout listener on completion, then reset to 0.
     */
    private var receiveStartTime = 0L
    /**
     * The sum of acknowledged workout part sizes. It is reset when the workout completes.
     */
    private var lastAckTime = 0L
    private var currentFileBytesSent = 0L
    /**
     * One TaskContainer per characteristic. A frame from a characteristic with no container makes
     * the lookup below throw.
     */
    private val taskContainers: MutableMap<BluetoothGattCharacteristic, TaskContainer> = LinkedHashMap()
    /**
     * Reported with the route plan completion and then cleared.
     */
    private var currentFileType = ""
    /**
     * Reset to INVALIDE after each completed workout transfer.
     */
    private var workoutFileType = Training.TRAINING_FILE_TYPE.enum_TRAINING_FILE_TYPE_INVALIDE
    /**
     * Holds the parts of the activity FIT file being read until its final part arrives.
     */
    private val pendingBytes = LinkedList<Byte>()
    /**
     * Holds log parts until the final part arrives.
     */
    private val logDataBuffer = LinkedList<Byte>()
    /**
     * When false, finished activity files are passed on raw and never decoded.
     */
    private var commandSendEnabled = true

    /**
     * Synchronized so that frames are handled one at a time. The shared buffers, counters and
     * transfer state below are only touched from inside this method.
     */
    @Synchronized
    fun onControlTxReceived(
        device: BluetoothDevice,
        data: Data,
        characteristic: BluetoothGattCharacteristic
    ) {
        // Route plan frames whose first byte is 0x02 and whose byte 4 is 0x02 or 0x01 are dropped
        // here. They return before the sequence counter moves and before the container's buffered
        // payload is read or reset. The check reads bytes 0, 1 and 4, so every control frame is
        // expected to hold at least five bytes.
        if (data.value!![0] == 0x02.toByte() && data.value!![1] == Common.service_type_index.enum_SERVICE_TYPE_INDEX_ROUTE_PLAN.number.toByte() && data.value!![4] == 0x02.toByte()) {
            return
        }
        if (data.value!![0] == 0x02.toByte() && data.value!![1] == Common.service_type_index.enum_SERVICE_TYPE_INDEX_ROUTE_PLAN.number.toByte() && data.value!![4] == 0x01.toByte()) {
            return
        }
        // lastReceivedSequence is post-incremented, so commandSequence takes the old value and the
        // counter moves on. For example, with lastReceivedSequence at 5, commandSequence becomes 5
        // and lastReceivedSequence becomes 6. The route plan frames filtered out above return
        // before this line and do not advance either counter.
        commandSequence = lastReceivedSequence++
        val transmitCompleteCommand = TransmitCompleteCommand(data.value!!)
        // The container must already be registered for this characteristic.
        val container = taskContainers[characteristic]!!
        // Frames starting with 3 are requests the device starts on its own. They are handled
        // without reading the container's buffered payload and without calling continueDrive, so
        // the queued command is left waiting for its own reply.
        if (data.value!![0] == 3.toByte()) {
            log(
                "TX2 received:",
                StringUtils.bytesToHexString(data.value)
            )
            val service = transmitCompleteCommand.mainService
            //后台命令
            if (service == Common.service_type_index.enum_SERVICE_TYPE_INDEX_BACK.number.toByte()) {
                // Only weather and ephemeris requests are handled, and other background requests
                // are ignored. Neither path sends a reply here.
                log("Computer request background service", "")
                val command = transmitCompleteCommand.secondService
                if (command == Back.BACK_SERVICE_TYPE.enum_BACK_SERVICE_TYPE_WEATHER.number.toByte()) {
                    mReceivedCallback?.onRequestEnvironmentInformation(device)
                } else if (command == Back.BACK_SERVICE_TYPE.enum_BACK_SERVICE_TYPE_EPHEMERIS.number.toByte()) {
                    mReceivedCallback?.onRequestEphemerisInformation(device)
                }
            }else if (service == Common.service_type_index.enum_SERVICE_TYPE_INDEX_DEV_STATUS.number.toByte()) {
                // The status is read from the frame as if it were a confirmation.
                val status=ConfirmCommand(data.value!!).status
                // Any cycling status byte outside the three known values maps to Unknown.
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

            // The payload gathered on this characteristic's container is taken and the stream is
            // reset before any branch runs. Every path below, including early returns, therefore
            // leaves the buffer empty for the next transfer.
            val value = container.containerByteArrayOutputStream.toByteArray()
            container.containerByteArrayOutputStream.reset()
            // While an activity FIT file is being read, only the running size is logged, not the
            // hex of the payload. For example, 8192 bytes already buffered plus a 4096-byte part
            // logs 12288.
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
            // The header frame itself is always logged in hex.
            log("TX2 received:", StringUtils.bytesToHexString(data.value))

            // isFail is set only for frames starting with 0x02 whose status byte is 1. Any other
            // status counts as success for the strict-mode check.
            var isFail = false
            val value1 = data.value
            if (value1 != null) {
                if (value1[0] == 0x02.toByte()) {
                    val command = ConfirmCommand(value1)
                    isFail = command.status == 0x01.toByte()
                }
                log("Device decode status：", if (isFail) "fail" else "success")
                // A failed confirmation triggers a retry only in strict mode and never for route
                // plan file sends. Those are handled by status in the route plan branch below.
                if (
                    isFail
                    &&
                    transmitCompleteCommand.mainOperation != RoutePlan.ROUTE_PLAN_OPERATE_TYPE.enum_ROUTE_PLAN_OPERATE_TYPE_FILE_SEND.number.toByte()
                    &&
                    strictMode
                ) {
                    // The counter is post-incremented: the operation takes the current value and
                    // the counter moves on.
                    container.containerCurrentOperation?.commandID = commandIdCounter++
                    log(
                        "Strict Mode ",
                        "Retry...\n"
                    )
                    container.continueDrive()
                    return
                }
            }

            // From here on, value is the reassembled payload and data.value is the header frame
            // that describes it.
            if (transmitCompleteCommand.mainService ==
                Common.service_type_index.enum_SERVICE_TYPE_INDEX_CYCLING_DATA.number.toByte()
            ) {

                if (transmitCompleteCommand.mainOperation ==
                    CyclingData.CYCLING_DATA_OPERATE_TYPE.enum_CYCLING_DATA_OPERATE_TYPE_LIST_SEND.number.toByte()
                ) {
                    // The activity list is passed on and then acknowledged with status 0.
                    mReceivedCallback?.onReadActivityReceived(
                        device,
                        connectedDevice!!.parseActivityList(value)
                    )
                    writeCharacteristic(
                        getControlCharacteristic(),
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

                    // Status 23 is reported as WiFiUsing. Any other status gives no callback here
                    // and reaches the shared continueDrive.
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
                    // A part is accepted only if both hold: the CRC8 of the reassembled payload
                    // equals the CRC in the header frame, and the payload length equals the
                    // header's dataSize. Either mismatch leads to the status-1 acknowledgement in
                    // the else branch.
                    val fileMatch =
                        CRC8.calcCrc8(value) == transmitCompleteCommand.protoBufCRC&&value.size==transmitCompleteCommand.dataSize
                    log("4k check success: ", fileMatch.toString())
                    if (fileMatch) {
                        val cyclingData: cycling_data_msg
                        // A protobuf decode failure is acknowledged with status 0, not 1, and
                        // returns without continueDrive. The bytes of this part are not added to
                        // pendingBytes.
                        try {
                            cyclingData = cycling_data_msg.parseFrom(value)
                        } catch (e: InvalidProtocolBufferException) {
                            log("PB decode failed", " this file will be repeat sync")
                            writeCharacteristic(
                                getControlCharacteristic(),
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
                        val fileHexPartByteArray =
                            cyclingData.fileContent.toByteArray()

                        // The first file flag's timestamp identifies the file. An empty flag list
                        // makes first() throw, and nothing here catches that exception.
                        val fileFlag =
                            cyclingData.cyclingDataFileFlagMsgList.first().timestamp

                        val isIdMatched = fileFlag == activityFitId
                        log(
                            "received fit id: ",
                            FitUtil.convertFitTimeToFilenameString(fileFlag)
                        )
                        log("is fit id match: ", "$isIdMatched\n")

                        // Every valid part is appended whether or not its id matches the requested
                        // file. The id and the contents are only judged once the final part
                        // arrives.
                        pendingBytes.addAll(fileHexPartByteArray.toTypedArray())

                        // endType 0x03 marks the last part of the file. The whole file is taken
                        // from pendingBytes and the buffer is cleared before any check runs. A
                        // file rejected below therefore never carries bytes into the next request.
                        if (transmitCompleteCommand.endType == 0x03.toByte()) {
                            val fullByteArray =
                                pendingBytes.toByteArray()
                            pendingBytes.clear()
                            // The finished file is not the one requested in activityFitId. The
                            // current operation gets a new id from the counter, the part is
                            // acknowledged, and the queue is driven again without passing
                            // strictMode.
                            if (!isIdMatched) {
                                container.containerCurrentOperation?.commandID =
                                    commandIdCounter++
                                writeCharacteristic(
                                    getControlCharacteristic(),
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
                            // This checks only the content of the final part, not the assembled
                            // file. A file whose last part is empty is treated like an id
                            // mismatch.
                            if (fileHexPartByteArray.isEmpty()) {
                                container.containerCurrentOperation?.commandID =
                                    commandIdCounter++
                                writeCharacteristic(
                                    getControlCharacteristic(),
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

                            // With commandSendEnabled false, the raw file goes to the callback
                            // with a null decode result. The FIT check and the decoder below are
                            // skipped.
                            if (!commandSendEnabled) {
                                mReceivedCallback?.onReadActivityFitFileComplete(
                                    device,
                                    fileFlag,
                                    fullByteArray,
                                    null
                                )
                                writeCharacteristic(
                                    getControlCharacteristic(),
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

                            val fitFileIsComplete = Decode().isFileFit(
                                ByteArrayInputStream(
                                    fullByteArray
                                )
                            )

                            // A file that fails the FIT SDK check is still passed to the callback
                            // as raw bytes with a null result before the queue is driven with
                            // true. Unlike the decoder-failure path below, the operation's
                            // commandID is left unchanged here.
                            if (!fitFileIsComplete) {
                                mReceivedCallback?.onReadActivityFitFileComplete(
                                    device,
                                    fileFlag,
                                    fullByteArray,
                                    null
                                )
                                writeCharacteristic(
                                    getControlCharacteristic(),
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

                            // Any exception from the decoder is handled like an incomplete file.
                            // The raw bytes go out with a null result, the operation gets a new
                            // commandID, and the queue is driven with true.
                            try {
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
                                    getControlCharacteristic(),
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

                            mReceivedCallback?.onReadActivityFitFileComplete(
                                device,
                                fileFlag,
                                fullByteArray,
                                fitDecodeResult
                            )
                        }
                        // Every valid part is acknowledged with status 0, whether or not it is the
                        // final one.
                        writeCharacteristic(
                            getControlCharacteristic(),
                            ConfirmCommand(
                                transmitCompleteCommand.mainService,
                                0xFF.toByte(),
                                transmitCompleteCommand.mainOperation,
                                0xFF.toByte(),
                                0x00
                            ).byte
                        ).await()
                        // Only the final part advances the queue. Earlier parts return at the end
                        // of this branch without continueDrive, so the same read operation stays
                        // current while further parts arrive.
                        if (transmitCompleteCommand.endType == 0x03.toByte()) {
                            container.continueDrive(strictMode)
                            return
                        }
                    } else {
                        // A CRC or length mismatch is answered with status 1. pendingBytes keeps
                        // the parts received so far.
                        writeCharacteristic(
                            getControlCharacteristic(),
                            ConfirmCommand(
                                transmitCompleteCommand.mainService,
                                0xFF.toByte(),
                                transmitCompleteCommand.mainOperation,
                                0xFF.toByte(),
                                0x01
                            ).byte
                        ).await()
                    }
                    // This return skips the shared continueDrive at the end of the method for
                    // every FILE_SEND frame, valid or not.
                    return
                } else if (transmitCompleteCommand.mainOperation ==
                    CyclingData.CYCLING_DATA_OPERATE_TYPE.enum_CYCLING_DATA_OPERATE_TYPE_FILE_DEL.number.toByte()
                ) {
                    // Deleting one file and deleting all files report through the same callback.
                    mReceivedCallback?.onDeleteActivityFitFile(
                        device,
                        isConfirmSuccess(data)
                    )

                } else if (transmitCompleteCommand.mainOperation ==
                    CyclingData.CYCLING_DATA_OPERATE_TYPE.enum_CYCLING_DATA_OPERATE_TYPE_ALL_DEL.number.toByte()
                ) {
                    mReceivedCallback?.onDeleteActivityFitFile(
                        device,
                        isConfirmSuccess(data)
                    )

                } else if (transmitCompleteCommand.mainOperation ==
                    CyclingData.CYCLING_DATA_OPERATE_TYPE.enum_CYCLING_DATA_OPERATE_TYPE_LIST_NUM_GET.number.toByte()
                ) {

                    // A payload that fails to parse is reported as an empty list summary, not as
                    // an error.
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

                        // The reject is passed on, then acknowledged by echoing all four header
                        // fields with status 0.
                        mReceivedCallback?.onPhoneCallReject(device)
                        writeCharacteristic(
                            getControlCharacteristic(),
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
                // This is a separate if, not an else-if, so an ephemeris SEND frame is still
                // checked below after this test.
                if (transmitCompleteCommand.mainOperation ==
                    Back.BACK_OPERATE_TYPE.enum_BACK_OPERATE_TYPE_GET.number.toByte()
                ) {
                    mReceivedCallback?.onRequestEnvironmentInformation(
                        device
                    )
                }

                if (transmitCompleteCommand.secondService ==
                    Back.BACK_SERVICE_TYPE.enum_BACK_SERVICE_TYPE_EPHEMERIS.number.toByte()
                    && transmitCompleteCommand.mainOperation ==
                    Back.BACK_OPERATE_TYPE.enum_BACK_OPERATE_TYPE_SEND.number.toByte()
                ) {

                    // Ephemeris data goes out in queued parts. A non-zero status drives the queue
                    // without true. An acknowledged part moves on to the next one, and only the
                    // completion command reports to the callback. Any other current command falls
                    // through to the shared continueDrive.
                    val ackStatus = ConfirmCommand(data.value!!)

                    if (ackStatus.status != 0x00.toByte()) {
                        container.continueDrive()
                        return
                    }

                    if (container.containerCurrentOperation == null) {
                        container.continueDrive(true)
                        return
                    }

                    if (container.containerCurrentOperation!!.command == WriteCommand.SendEphemeris) {
                        container.continueDrive(true)
                        return
                    }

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
                    // Each trace part waits 100 ms before it is checked and acknowledged.
                    sleep(100L).await()
                    val fileMatch =
                        CRC8.calcCrc8(value) == transmitCompleteCommand.protoBufCRC&&value.size==transmitCompleteCommand.dataSize
                    if(fileMatch){
                        val realTimeTrace: real_time_trace_msg = real_time_trace_msg.parseFrom(value)
                        /*data*/
                        val dataMsg :real_time_trace_fit_message= realTimeTrace.realTimeTraceFitMsg
                        // Only the FIT content of the message is stored. Its timestamp is read
                        // separately below.
                        val hexContent:ByteArray=dataMsg.fitContent.toByteArray()

                        /*timeStamp*/
                        val timestampMsg :real_time_trace_fit_message= realTimeTrace.realTimeTraceFitMsg
                        // This field holds the trace timestamp from the message, which serves as
                        // the key for the trace file. The FINISH and END branches depend on it
                        // being set by an earlier FIT part.
                        lastCommandSentTime =timestampMsg.timestamp

                        // The file path is the external files directory path with the timestamp
                        // appended directly. Every part of one trace therefore goes to the same
                        // file, and FINISH and END find it through lastCommandSentTime.
                        val currentTimeStamp=File(context.getExternalFilesDir(null)?.absolutePath.toString()+lastCommandSentTime.toString())

                        if(currentTimeStamp.exists().not())
                            currentTimeStamp.createNewFile()
                        // The stream is opened in append mode, so parts are written in arrival
                        // order. use closes the stream even if the write throws.
                        val outputStream: FileOutputStream = FileOutputStream(currentTimeStamp, true)
                        outputStream.use { stream -> stream.write(hexContent) }
                        log(
                            "SDK revice part RTT data ",
                            "reply OK to computer"
                        )

                        // The part is acknowledged with status 0 only after it has been written to
                        // the file.
                        writeCharacteristic(
                            getControlCharacteristic(),
                            ConfirmCommand(
                                transmitCompleteCommand.mainService,
                                0xff.toByte(),
                                transmitCompleteCommand.mainOperation,
                                0xff.toByte(),
                                0x00.toByte()
                            ).byte
                        ).await()

                        return
                    }else{
                        log(
                            "SDK revice part RTT data ",
                            "reply Fail to computer"
                        )
                        // A CRC or length mismatch is answered with status 1, and nothing is
                        // written to the file.
                        writeCharacteristic(
                            getControlCharacteristic(),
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
                // FINISH hands the whole stored trace to the callback. No acknowledgement is sent,
                // and the method falls through to the shared continueDrive.
                if (transmitCompleteCommand.mainOperation ==
                    RealTimeTrace.REAL_TIME_TRACE_OPERATE_TYPE.enum_REAL_TIME_TRACE_OPERATE_TYPE_FINISH.number.toByte()
                ){
                    val currentTimeStamp = File(context.getExternalFilesDir(null)?.absolutePath.toString()+lastCommandSentTime.toString())

                    mReceivedCallback?.onRealTimeTrackingDataReceived(device,lastCommandSentTime,currentTimeStamp.readBytes())
                }
                // The end message carries a FIT fragment that replaces the first bytes of the
                // stored trace file. The file is then rewritten in full, not appended to, and read
                // back for the callback.
                if (transmitCompleteCommand.mainOperation ==
                    RealTimeTrace.REAL_TIME_TRACE_OPERATE_TYPE.enum_REAL_TIME_TRACE_OPERATE_TYPE_END.number.toByte()
                ) {

                     /*data*/
                     val realTimeTrace: real_time_trace_msg = real_time_trace_msg.parseFrom(value)
                     val realTimeTraceFit: real_time_trace_fit_message =
                         realTimeTrace.realTimeTraceFitMsg
                     val partiallyfileHexContent: ByteArray = realTimeTraceFit.fitContent.toByteArray()
                     val currentTimeStamp = File(context.getExternalFilesDir(null)?.absolutePath.toString()+lastCommandSentTime.toString())
                     val storedBytes = currentTimeStamp.readBytes()
                     // copyOf pads with zero bytes when the stored file is shorter than the
                     // fragment, so the loop never writes past the end. For example, 100 stored
                     // bytes and a 14-byte fragment give 100 bytes with indexes 0 to 13 replaced.
                     // 10 stored bytes and the same fragment give 14 bytes, all taken from the
                     // fragment.
                     val allTimeStamp = if (storedBytes.size < partiallyfileHexContent.size) storedBytes.copyOf(partiallyfileHexContent.size) else storedBytes
                     // the end message carries the file header, which overwrites the start of the stored file
                     var p=0
                     // p always equals i, so fragment byte i lands at file index i.
                     for (i in 0 until partiallyfileHexContent.size){
                         allTimeStamp[i]= partiallyfileHexContent[p]
                         p++
                     }

                     val outputStream: FileOutputStream = FileOutputStream(currentTimeStamp)
                     outputStream.use { stream -> stream.write(allTimeStamp) }
                     mReceivedCallback?.onRealTimeTrackEnd(device,lastCommandSentTime,currentTimeStamp.readBytes())
                     return
                 }
              }
            else if (transmitCompleteCommand.mainService ==
                Common.service_type_index.enum_SERVICE_TYPE_INDEX_WIFI.number.toByte()
            ) {


                if (transmitCompleteCommand.mainOperation ==
                    Wifi.WIFI_OPERATE_TYPE.enum_WIFI_OPERATE_TYPE_STATUS_SEND.number.toByte()
                ) {



                    // Only the first WiFi entry is read, and status 1 means enabled. An empty list
                    // makes the index throw.
                    val status = wifi_msg.parseFrom(value).wifiDataMsgOrBuilderList[0].status == 1
                    mReceivedCallback?.onReadWiFiStatus(
                        device,
                        status
                    )
                    writeCharacteristic(
                        getControlCharacteristic(),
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
                    mReceivedCallback?.onReadWiFiList(
                        device,
                        connectedDevice!!.parseWiFiList(value)
                    )


                    writeCharacteristic(
                        getControlCharacteristic(),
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
                    mReceivedCallback?.onConnectWiFiResult(
                        device,
                        ConfirmCommand(data.value!!).status
                    )
                } else if (transmitCompleteCommand.mainOperation ==
                    Wifi.WIFI_OPERATE_TYPE.enum_WIFI_OPERATE_TYPE_AUTO_STATUS_SEND.number.toByte()
                ) {

                    // Replies to both setting and reading the auto status arrive with the same
                    // operation type. The container's containerCommandStatus decides which
                    // callback runs. Only the read reply is acknowledged.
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
                            getControlCharacteristic(),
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
                if (transmitCompleteCommand.mainOperation ==
                    RoutePlan.ROUTE_PLAN_OPERATE_TYPE.enum_ROUTE_PLAN_OPERATE_TYPE_LIST_SEND.number.toByte()
                ) {

                    val roadPlanListData = route_plan_data_msg.parseFrom(value)
                    mReceivedCallback?.onReadRoutePlanList(
                        device,
                        roadPlanListData
                    )
                    // This is the only acknowledgement passed through BaseFactory.updateCRC before
                    // it is written.
                    writeCharacteristic(
                        getControlCharacteristic(),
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

                    mReceivedCallback?.onDeleteRoutePlanFile(
                        device,
                        ConfirmCommand(data.value!!).status
                    )
                    writeCharacteristic(
                        getControlCharacteristic(),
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
                    // Route plan files go out in several queued parts, and each device
                    // confirmation is matched against the command that is current in the
                    // container.
                    val sendRoutePlanFileStatus = ConfirmCommand(
                        data.value!!
                    ).status
                    if (sendRoutePlanFileStatus == 0x00.toByte()) {

                        if (container.containerCurrentOperation == null) {
                            // Each acknowledged part adds its size to the running progress base.
                            // For example, if roadPlanTotal is 4096 when each of two parts is
                            // confirmed, baseProgressOffset goes from 0 to 4096 to 8192.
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

                            // The completion callback reports the id and file type set for this
                            // transfer. All route plan transfer state is then cleared, so the next
                            // file starts from zero.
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
                        while (container.containerQueue.poll().command != WriteCommand.SendRoadPanFileComplete) {

                        }
                        mReceivedCallback?.onSendRoutePlanFileStatus(
                            device,
                            ConfirmCommand(data.value!!).status
                        )
                    }
                } else if (transmitCompleteCommand.mainOperation ==
                    RoutePlan.ROUTE_PLAN_OPERATE_TYPE.enum_ROUTE_PLAN_OPERATE_TYPE_FILE_USE.number.toByte()
                ) {

                    mReceivedCallback?.onRoutePlanFileSet(
                        device,
                        ConfirmCommand(data.value!!).status
                    )
                } else if (transmitCompleteCommand.mainOperation ==
                    RoutePlan.ROUTE_PLAN_OPERATE_TYPE.enum_ROUTE_PLAN_OPERATE_TYPE_LIST_NUM_GET.number.toByte()
                ) {

                    // A parse failure gives an empty list summary, as it does for activity files.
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
                    // Rename replies always report true, whatever status the device returns.
                    callBackFunction().onResponse.invoke(device, true)

                }
            }else if (transmitCompleteCommand.mainService ==
                Common.service_type_index.enum_SERVICE_TYPE_INDEX_FIRMWARE.number.toByte()
            ) {
                if (transmitCompleteCommand.mainOperation ==
                    Firmware.FIRMWARE_OPERATE_TYPE.enum_FIRMWARE_OPERATE_TYPE_SEND_VERSION.number.toByte()
                ) {
                    val firmwareMessage=firmware_msg.parseFrom(value).firmwareDataMsg.toByteArray()
                    mReceivedCallback?.onFirmwareVersionDataReceived(device,firmwareMessage.toData())

                }else if (transmitCompleteCommand.mainOperation ==
                    Firmware.FIRMWARE_OPERATE_TYPE.enum_FIRMWARE_OPERATE_TYPE_PROGRESS.number.toByte()
                ) {
                    val firmwareMessage=firmware_msg.parseFrom(value)
                    mReceivedCallback?.onFirmwareUpdateProgress(device,firmwareMessage.firmwareDataMsg.process)
                    // Progress messages return without continueDrive, so they never advance the
                    // queue.
                    return

                }else if (transmitCompleteCommand.mainOperation ==
                    Firmware.FIRMWARE_OPERATE_TYPE.enum_FIRMWARE_OPERATE_TYPE_MCU_UPDATE.number.toByte()
                ) {
                    mReceivedCallback?.onFirmwareUpdateStatus(device,ConfirmCommand(data.value!!).status)

                }else if (transmitCompleteCommand.mainOperation ==
                    Firmware.FIRMWARE_OPERATE_TYPE.enum_FIRMWARE_OPERATE_TYPE_BLE_UPDATE.number.toByte()
                ) {
                    mReceivedCallback?.onEnterDFU(device,ConfirmCommand(data.value!!).status)

                }
            }
            else if (transmitCompleteCommand.mainService ==
                Common.service_type_index.enum_SERVICE_TYPE_INDEX_DEV_VER_INFO.number.toByte()
            ) {
                if (transmitCompleteCommand.mainOperation ==
                    DevVerInfo.OPERATE_TYPE.enum_OPERATE_TYPE_SEND.number.toByte()
                ) {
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
                    // The map list is parsed once for each listener, and the navigation listener
                    // is called first.
                    navigationMapListener?.onMapListReceived(
                        connectedDevice!!.parseMapList(value)
                    )

                    mReceivedCallback?.onMapListReceived(
                        device,
                        connectedDevice!!.parseMapList(value)
                    )
                    writeCharacteristic(
                        getControlCharacteristic(),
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
                    // A frame starting with 2 is a bare confirmation carrying only a status. It is
                    // reported and returns without an acknowledgement or continueDrive. Any other
                    // frame carries a map list payload, which is parsed and acknowledged.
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
                        getControlCharacteristic(),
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

                    val status = ConfirmCommand(data.value!!).status

                    navigationMapListener?.onMapUpdateStatus(status)
                    mReceivedCallback?.onMapUpdateStatus(device, status)
                    writeCharacteristic(
                        getControlCharacteristic(),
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

                    navigationMapListener?.onMapProgressReceived(
                        connectedDevice!!.parseMapList(value)
                    )

                    mReceivedCallback?.onMapProgressReceived(
                        device,
                        connectedDevice!!.parseMapList(value)
                    )
                    writeCharacteristic(
                        getControlCharacteristic(),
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
                    navigationMapListener?.onMapDeleteReceived(
                        ConfirmCommand(data.value!!).status
                    )
                    mReceivedCallback?.onMapDeleteReceived(
                        device,
                        ConfirmCommand(data.value!!).status
                    )
                    writeCharacteristic(
                        getControlCharacteristic(),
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
                    navigationMapListener?.onAllMapInSpecifiedIslandDeleteReceived(
                        ConfirmCommand(data.value!!).status
                    )
                    mReceivedCallback?.onAllMapInSpecifiedIslandDeleteReceived(
                        device,
                        ConfirmCommand(data.value!!).status
                    )
                    writeCharacteristic(
                        getControlCharacteristic(),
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
                    navigationMapListener?.onConfigMapRotation(isConfirmSuccess(data))

                    mReceivedCallback?.onConfigMapRotation(device,isConfirmSuccess(data))
                    writeCharacteristic(
                        getControlCharacteristic(),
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

                    mReceivedCallback?.onWriteDeviceInformation(device,isConfirmSuccess(data))

                }else if (transmitCompleteCommand.mainOperation ==
                    UserConfig.USER_CONFIG_OPERATE_TYPE.enum_USER_CONFIG_OPERATE_TYPE_GET.number.toByte()
                ) {

                    mReceivedCallback?.onReadDeviceInformation(device,connectedDevice!!.parseUserConfig(value))
                }
            }
            else if (transmitCompleteCommand.mainService ==
                Common.service_type_index.enum_SERVICE_TYPE_INDEX_BLE.number.toByte()
            ) {
                if (transmitCompleteCommand.mainOperation ==
                    Ble.BLE_OPERATE_TYPE.enum_BLE_OPERATE_TYPE_BOND_INFO.number.toByte()
                ) {
                    mReceivedCallback?.onReadBondingInformation(device,connectedDevice!!.parseBondingInformation(value))

                    writeCharacteristic(
                        getControlCharacteristic(),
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

                    mReceivedCallback?.onCancelBondingStatus(device,isConfirmSuccess(data))
                    // Unbond is the only BLE reply that drives the queue with true.
                    container.continueDrive(true)
                    return


                }
            }else if (transmitCompleteCommand.mainService ==
                Common.service_type_index.enum_SERVICE_TYPE_INDEX_FACTORY.number.toByte()
            ) {
                if (transmitCompleteCommand.mainOperation ==
                    Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_SN_SET.number.toByte()
                ) {

                    mReceivedCallback?.onWriteSerialNumber(device,isConfirmSuccess(data))


                }else if (transmitCompleteCommand.mainOperation ==
                    Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_SN_SEND.number.toByte()
                ) {
                    // This default is reported when the payload fails to parse. Only
                    // InvalidProtocolBufferException is caught, so an empty serial number list
                    // makes first() throw past this block.
                    var sn = "NO SN FOUND"
                    try {
                        sn = factory_msg.parseFrom(value).factorySnMsgOrBuilderList.first().sn
                    } catch (_: InvalidProtocolBufferException) {

                    }
                    mReceivedCallback?.onReadSerialNumber(device,sn)
                    writeCharacteristic(
                        getControlCharacteristic(),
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
                    // Any factory operation not matched above is treated as a debug message. A
                    // payload that fails to parse becomes a message with operation type NONE.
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


                        // This passes the same isPeak argument the shared tail would, and returns
                        // early.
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
                        // The payload is parsed twice. The page list and the page status each fall
                        // back on their own if parsing fails.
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
                        val languageMessage = try {
                            config_msg.parseFrom(value).languageMessage
                        } catch (_: InvalidProtocolBufferException) {
                            // The fallback is marked with the INVALID language type, so a receiver
                            // can tell a failed parse from a real reading.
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
                        val lapMessageList = try {
                            config_msg.parseFrom(value).lapMessageList
                        } catch (e: InvalidProtocolBufferException) {
                            e.printStackTrace()
                            // The fallback carries LAP_TYPE_INVALID for the same reason.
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
                        // The sound reply passes on the whole config message, not one field. A
                        // parse failure gives an empty message.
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
                    val devStatusMsg = try {
                        dev_status_msg.parseFrom(value)
                    } catch (e: InvalidProtocolBufferException) {
                        dev_status_msg.newBuilder().setServiceType(Common.service_type_index.enum_SERVICE_TYPE_INDEX_DEV_STATUS)
                                .setOpType(DevStatus.DEV_STATUS_OPERATE_TYPE.enum_DEV_STATUS_OPERATE_TYPE_NONE).build()
                    }
                    mReceivedCallback?.onReadDeviceStatus(device,devStatusMsg)
                    // The device status goes to the manager callback first, then to the optional
                    // listener.
                    deviceStatusListener?.onReadDeviceStatus(devStatusMsg)

                }
            } else if (transmitCompleteCommand.mainService ==
                Common.service_type_index.enum_SERVICE_TYPE_INDEX_SENSOR.number.toByte()
            ) {
                if (transmitCompleteCommand.mainOperation ==
                    Sensor.SENSOR_OPERATE_TYPE.enum_SENSOR_OPERATE_TYPE_SEND.number.toByte()
                ){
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

                    mReceivedCallback?.onConnectSensorResult(device,isConfirmSuccess(data))
                    // A sensor connect result drives the queue with true, unlike the other sensor
                    // replies.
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


                // Training replies are told apart by secondOperation, not mainOperation.
                if (transmitCompleteCommand.secondOperation ==
                    Training.TRAINING_SUB_OPERATE_TYPE.enum_TRAINING_SUB_OPERATE_TYPE_ADD_FILE.number.toByte()
                ) {

                    val ackStatus = ConfirmCommand(
                        data.value!!
                    )

                    // A failed workout part reports the raw status to the progress listener and
                    // discards the size of the pending part. lastAckTime keeps what was already
                    // confirmed.
                    if (ackStatus.status != 0x00.toByte()) {
                        sendWorkoutProgressListener?.onError(ConfirmCommand(data.value!!).status)
                        currentFileBytesSent = 0
                        container.continueDrive()
                        return
                    }

                    if (container.containerCurrentOperation == null) {
                        // lastAckTime sums the bytes of every acknowledged part. For example,
                        // parts of 2048 and 1024 bytes leave it at 3072 before the completion
                        // command.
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
                        // The listener gets receiveStartTime before it is reset. All workout
                        // transfer state is then cleared for the next file.
                        sendWorkoutProgressListener?.onFinish(receiveStartTime)
                        receiveStartTime=0
                        workoutFileType = Training.TRAINING_FILE_TYPE.enum_TRAINING_FILE_TYPE_INVALIDE
                        lastAckTime = 0
                        currentFileBytesSent = 0
                        container.continueDrive(true)
                        return
                    }
                }
                // This is a new if, not an else-if. An ADD_FILE frame whose current command is
                // neither a part nor the completion falls through to these checks.
                if (transmitCompleteCommand.secondOperation ==
                    Training.TRAINING_SUB_OPERATE_TYPE.enum_TRAINING_SUB_OPERATE_TYPE_SET_USE.number.toByte()
                ) {

                    mReceivedCallback?.onSendUseWorkout(device,isConfirmSuccess(data))
                } else if (transmitCompleteCommand.secondOperation ==
                    Training.TRAINING_SUB_OPERATE_TYPE.enum_TRAINING_SUB_OPERATE_TYPE_GET_MODULE_INFO.number.toByte()
                ) {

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

                    val workoutListInformation: file_list_get_message = try {
                        training_message.parseFrom(value).trainingListGetMsg
                    } catch (e: InvalidProtocolBufferException) {
                        file_list_get_message.newBuilder().build()
                    }
                    mReceivedCallback?.onReadWorkoutListInformation(device,workoutListInformation)
                } else if (transmitCompleteCommand.secondOperation ==
                    Training.TRAINING_SUB_OPERATE_TYPE.enum_TRAINING_SUB_OPERATE_TYPE_DEL_FILE.number.toByte()
                ) {
                    mReceivedCallback?.onDeleteWorkout(device,isConfirmSuccess(data))
                }else if (transmitCompleteCommand.secondOperation ==
                    Training.TRAINING_SUB_OPERATE_TYPE.enum_TRAINING_SUB_OPERATE_TYPE_SET_NAME.number.toByte()
                ) {

                    // Workout rename replies always report true, whatever status the device
                    // returns.
                    callBackFunction().onResponse.invoke(device, true)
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
                    // Status 0 reports success. A failure is reported only when the current
                    // command matches the check below. Otherwise no callback runs.
                    if (sendTeamInfoStatus == 0x00.toByte()) {

                        mReceivedCallback?.onSendTeamInformation(device,true)
                    }
                    else if (container.containerCurrentOperation!!.command == WriteCommand.SendWorkoutFileComplete) {
                        mReceivedCallback?.onSendTeamInformation(device,false)
                    }
                }
            }
            else if (transmitCompleteCommand.mainService ==
                Common.service_type_index.enum_SERVICE_TYPE_INDEX_LANGUAGE.number.toByte()
            ) {
                if (transmitCompleteCommand.secondOperation ==
                    LanguagePack.LANGUAGE_PACK_SUB_OPERATE_TYPE.enum_LANG_SUB_OPERATE_TYPE_SET_DOWNLOAD_URL.number.toByte()
                ){
                    mReceivedCallback?.onWriteLanguagePackDownloadUrl(device,isConfirmSuccess(data))
                }
                else if (transmitCompleteCommand.secondOperation ==
                    LanguagePack.LANGUAGE_PACK_SUB_OPERATE_TYPE.enum_LANG_SUB_OPERATE_TYPE_GET_MODULE_INFO.number.toByte()
                ){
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
                    // A failed language pack part is reported at once through onAddLanguagePack
                    // with a false result, and the queue is driven without true. A successful run
                    // reports only on the completion command.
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
                        mReceivedCallback?.onAddLanguagePack(device,isConfirmSuccess(data))
                        container.continueDrive(true)
                        return
                    }
                }
                else if (transmitCompleteCommand.secondOperation ==
                    LanguagePack.LANGUAGE_PACK_SUB_OPERATE_TYPE.enum_LANG_SUB_OPERATE_TYPE_DEL_PACK.number.toByte()
                ){
                    mReceivedCallback?.onDeleteLanguagePack(device,isConfirmSuccess(data))
                }
            }
            else if (transmitCompleteCommand.mainService ==
                Common.service_type_index.enum_SERVICE_TYPE_INDEX_LOG.number.toByte()
            ){
                if (transmitCompleteCommand.secondOperation ==
                    com.melnevel.blelib.bean.Log.LOG_SUB_OPERATE_TYPE.enum_LOG_NUMBER_GET.number.toByte()
                ) {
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
                    // Log parts follow the same scheme as activity files: a CRC8 and length check,
                    // buffering in logDataBuffer, and one callback after the part with endType
                    // 0x03.
                    val fileMatch =
                        CRC8.calcCrc8(value) == transmitCompleteCommand.protoBufCRC&&value.size==transmitCompleteCommand.dataSize
                    log("packet check success: ", fileMatch.toString())
                    if (fileMatch) {
                        val logMsg: log_msg
                        try {
                            logMsg=com.melnevel.blelib.bean.Log.log_msg.parseFrom(value)
                        } catch (e: InvalidProtocolBufferException) {
                            // A decode failure is acknowledged with status 0 and returns without
                            // continueDrive, and the part is not buffered.
                            log("PB decode failed", " this file will be repeat sync")
                            writeCharacteristic(
                                getControlCharacteristic(),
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

                        // Parts build up across calls until the final part arrives. A failed check
                        // leaves the buffer as it is.
                        logDataBuffer.addAll(content.toTypedArray())

                        if (transmitCompleteCommand.endType == 0x03.toByte()) {
                            val fullByteArray = logDataBuffer.toByteArray()
                            logDataBuffer.clear()

                            // The returned message takes service, operate, subOperate and logName
                            // from the final part, and its content from all buffered parts. The
                            // buffer is cleared before the build, so the next log starts empty.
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
                            getControlCharacteristic(),
                            ConfirmCommand(
                                transmitCompleteCommand.mainService,
                                0xFF.toByte(),
                                transmitCompleteCommand.mainOperation,
                                0xFF.toByte(),
                                0x00
                            ).byte
                        ).await()
                        // Only the final log part advances the queue. Earlier parts return below
                        // after their acknowledgement.
                        if (transmitCompleteCommand.endType == 0x03.toByte()) {
                            container.continueDrive(strictMode)
                            return
                        }
                    } else {
                        // A CRC or length mismatch is answered with status 1.
                        writeCharacteristic(
                            getControlCharacteristic(),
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

            // Every branch that does not return ends here. The queue is driven with the current
            // operation's isPeak flag, or with false when no operation is current.
            container.continueDrive(
                container.containerCurrentOperation?.isPeak
                    ?: false
            )
        }

    }

}
