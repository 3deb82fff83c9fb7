package com.melnevel.blelib

import android.util.Log
import com.melnevel.blelib.bean.Back
import com.melnevel.blelib.bean.CyclingData
import com.melnevel.blelib.bean.DeviceSettings
import com.melnevel.blelib.bean.Ins
import com.melnevel.blelib.bean.RealTimeTrace
import com.melnevel.blelib.bean.UserConfig
import com.melnevel.blelib.bean.UserConfigBean
import com.melnevel.blelib.bean.UserPhone
import com.melnevel.blelib.bean.WeatherData
import com.melnevel.blelib.device.IGPDevice
import com.melnevel.blelib.manager.CSCManager
import com.melnevel.blelib.pbfactory.AlertNotificationServiceFactory
import com.melnevel.blelib.pbfactory.CyclingDataServiceFactory
import com.melnevel.blelib.pbfactory.EnvironmentInformationServiceFactory
import com.melnevel.blelib.pbfactory.RealTimeTraceServiceFactory
import com.melnevel.blelib.pbfactory.UserConfigureServiceFactory
import com.melnevel.blelib.utils.Command
import kotlin.text.Charsets

/**
 * Each public call queues one or more commands. Each handler builds a protobuf message, or a
 * legacy byte command, once the device type is known.
 */
class IGPDeviceManager : CSCManager<IGPBleManagerCallback>() {

    private var connectedDevice: IGPDevice? = null

    private var commandIdCounter: Long = 0

    private var lastCommandId: Long = 0

    fun deleteAllActivityFitFile() {
        enqueueCommand(WriteCommand.DeleteAllActivityFitFile) { _, _, commandId ->
            val device = getIGPDeviceType() ?: return@enqueueCommand
            // Devices without protobuf support get no delete request at all.
            if (device.isSupportProtoBuf) {
                val message = CyclingDataServiceFactory().getMessage(
                    cycling_data_operate_type = CyclingData.CYCLING_DATA_OPERATE_TYPE.enum_CYCLING_DATA_OPERATE_TYPE_ALL_DEL,
                    file_flags = arrayOf()
                )
                // Newer device generations take file commands on the third RX characteristic
                if (device.generation > 2) {
                    // For generation 3 and up, mThirdRxCharacteristic must already be set, or this
                    // throws inside the queued handler.
                    sendRequest(
                        message,
                        commandId,
                        mRxCharacteristic = mThirdRxCharacteristic!!
                    )
                } else {
                    sendRequest(message, commandId)
                }
            }
        }
    }

    fun readDeviceInformation() {
        enqueueCommand(WriteCommand.ReadDeviceInformation) { _, _, commandId ->
            val device = getIGPDeviceType() ?: return@enqueueCommand
            when (device.isSupportProtoBuf) {
                true -> {
                    val message = UserConfigureServiceFactory().getMessage(
                        user_config_operate_type = UserConfig.USER_CONFIG_OPERATE_TYPE.enum_USER_CONFIG_OPERATE_TYPE_GET
                    )
                    sendRequest(message, commandId)
                }

                else -> {
                    // Devices without protobuf support take the byte-level Command format on the
                    // main RX characteristic. split() breaks the value into packets that fit the
                    // link.
                    writeCharacteristic(
                        mRxCharacteristic, Command.sendReadDeviceInformation()
                    ).split().enqueue()
                }
            }
        }
    }

    /**
     * The payload is chosen here from connectedDevice, but the handler picks the branch from
     * getIGPDeviceType(). The casts below only hold when both agree on protobuf support. On the
     * protobuf path memberID must be non-null, and it is stored as birthDate.
     */
    fun writeDeviceInformation(settings: DeviceSettings, memberID: String? = "") {
        val bike = connectedDevice
        var extra: Any = settings
        if (bike?.isSupportProtoBuf == true) {
             // The settings values are truncated to whole numbers, so a weight of 72.9 is sent as
             // 72.
             extra = UserConfigBean(
                sex = if (settings.isGendar) 1 else 0,
                weight = settings.weight.toInt(),
                age = settings.age,
                height = settings.height.toInt(),
                wheelSize = settings.wheelSize.toInt(),
                bikeWeight = settings.bikeWeight.toInt(),
                timezone = settings.timezone,
                birthDate = memberID!!
            )
        }
        enqueueCommand(WriteCommand.WriteDeviceInformation, extra) { _, extra, commandId ->
            val device = getIGPDeviceType() ?: return@enqueueCommand
            when (device.isSupportProtoBuf) {
                true -> {
                    // This cast relies on the protobuf check at queue time having built a
                    // UserConfigBean.
                    val deviceSettingsProto = (extra as UserConfigBean)
                    val message = UserConfigureServiceFactory().getMessage(
                        user_config_operate_type = UserConfig.USER_CONFIG_OPERATE_TYPE.enum_USER_CONFIG_OPERATE_TYPE_SET,
                        other = deviceSettingsProto
                    )
                    sendRequest(message, commandId)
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

    fun startAlertNotificationService(isOpen: Boolean) {
        // isOpen travels as the command's extra, so the handler always gets a non-null value.
        enqueueCommand(WriteCommand.StartNotificationService, isOpen) { _, extra, commandId ->
            val message = AlertNotificationServiceFactory().getMessage(
                service_type = Ins.INS_SERVICE_TYPE.enum_INS_SERVICE_TYPE_MAIN,
                operate_type = Ins.INS_OPERATE_TYPE.enum_INS_OPERATE_TYPE_CTRL,
                remindSwitch = extra!!
            )
            sendRequest(message, commandId)
        }
    }

    fun sendPhoneCallIncomingNotification(
        name: String?, tel: String?, content: String?, time: String?
    ) {
        enqueueCommand(
            WriteCommand.PhoneCallIncomingNotification,
            UserPhone(
                phoneNumber = tel,
                callName = name,
                msg = content,
                time = time
            )
        ) { _, phone, commandId ->
            val message = AlertNotificationServiceFactory().getMessage(
                service_type = Ins.INS_SERVICE_TYPE.enum_INS_SERVICE_TYPE_CALL,
                operate_type = Ins.INS_OPERATE_TYPE.enum_INS_OPERATE_TYPE_INCOMING_CALL,
                userPhone = phone!!
            )
            sendRequest(message, commandId)
        }
    }

    fun sendPhoneCallOperation(
        name: String?,
        tel: String?,
        content: String?,
        time: String?,
        operationType: Ins.INS_OPERATE_TYPE
    ) {
        // The operation type rides inside UserPhone, and the handler reads it back as the
        // message's operate type.
        enqueueCommand(
            WriteCommand.PhoneCallOperation,
            UserPhone(
                phoneNumber = tel,
                callName = name,
                msg = content,
                time = time,
                operationType = operationType
            )
        ) { _, phone, commandId ->
            val message = AlertNotificationServiceFactory().getMessage(
                service_type = Ins.INS_SERVICE_TYPE.enum_INS_SERVICE_TYPE_CALL,
                operate_type = phone!!.operationType,
                userPhone = phone
            )
            sendRequest(message, commandId)
        }
    }

    fun sendMessageIncomingNotification(
        name: String?, tel: String?, content: String?, time: String?
    ) {
        // The message text is sent in chunks of 150 bytes, each tagged with its index
        val list = content?.toByteArray()?.toList()?.chunked(150)
        // Null or empty content queues nothing. For 320 bytes of content, three commands are
        // queued with chunks of 150, 150 and 20 bytes and spcLength 0, 1 and 2.
        list?.forEachIndexed { index, bytes ->
            enqueueCommand(
                WriteCommand.MessageIncomingNotification,
                UserPhone(
                    phoneNumber = tel,
                    callName = name,
                    msg = bytes.toByteArray().toString(Charsets.UTF_8),
                    time = time,
                    spcLength = index
                )
            ) { _, phone, commandId ->
                val message = AlertNotificationServiceFactory().getMessage(
                    service_type = Ins.INS_SERVICE_TYPE.enum_INS_SERVICE_TYPE_NOTE,
                    operate_type = Ins.INS_OPERATE_TYPE.enum_INS_OPERATE_TYPE_INCOMING_NOTE,
                    userPhone = phone!!
                )
                sendRequest(message, commandId)
            }
        }
    }

    fun sendMessageOperation(
        name: String?,
        tel: String?,
        content: String?,
        time: String?,
        operationType: Ins.INS_OPERATE_TYPE
    ) {
        // Same as the phone call operation, but under the note service type.
        enqueueCommand(
            WriteCommand.MessageOperation,
            UserPhone(
                phoneNumber = tel,
                callName = name,
                msg = content,
                time = time,
                operationType = operationType
            )
        ) { _, phone, commandId ->
            val message = AlertNotificationServiceFactory().getMessage(
                service_type = Ins.INS_SERVICE_TYPE.enum_INS_SERVICE_TYPE_NOTE,
                operate_type = phone!!.operationType,
                userPhone = phone
            )
            sendRequest(message, commandId)
        }
    }

    fun readRealTimeTrackData() {
        enqueueCommand(WriteCommand.ReadRealTimeTrackData) { _, _, commandId ->
            val message = RealTimeTraceServiceFactory().getMessage(
                real_time_trace_operate_type = RealTimeTrace.REAL_TIME_TRACE_OPERATE_TYPE.enum_REAL_TIME_TRACE_OPERATE_TYPE_GET
            )
            sendRequest(message, commandId)
        }
    }

    fun sendWeatherInformation(weather: WeatherData) {
        // This dereferences threeDayWeather!![0] and airPressure!! before anything is queued.
        // Missing weather data, or an empty three-day list, throws here and no command is sent.
        log(
            Log.DEBUG,
            "sendWeatherInformation" + "weatherIndex = " + weather.threeDayWeather!![0].weatherIndex.toString()
                    + " , Pres = " + weather.airPressure!!.airPressure.toString()
        )
        enqueueCommand(WriteCommand.WeatherInformation, weather) { _, data, commandId ->
            val message = EnvironmentInformationServiceFactory().getMessage(
                back_service_type = Back.BACK_SERVICE_TYPE.enum_BACK_SERVICE_TYPE_WEATHER,
                back_operate_type = Back.BACK_OPERATE_TYPE.enum_BACK_OPERATE_TYPE_SEND,
                weatherData = data!!
            )
            sendRequest(message, commandId)
        }
    }

    companion object
}
