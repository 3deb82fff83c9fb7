package com.melnevel.blelib

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import com.melnevel.blelib.bean.Common
import com.melnevel.blelib.bean.Config
import com.melnevel.blelib.bean.Factory
import com.melnevel.blelib.manager.CSCManager
import com.melnevel.blelib.pbfactory.ComputerConfigureServiceFactory
import com.melnevel.blelib.pbfactory.ManufacturerServiceFactory
import com.melnevel.blelib.utils.Command
import java.util.LinkedList
import no.nordicsemi.android.ble.data.Data

/**
 * Queues protobuf config and factory requests and gathers their replies from Tx notifications,
 * with one TaskContainer per Rx characteristic.
 */
class IGPDeviceManager : CSCManager<IGPBleManagerCallback>() {
    private var commandIdCounter: Long = 0L

    private var lastReceivedSequence: Long = 0L
    /**
     * After each buffered packet, commandSequence holds that packet's number and
     * lastReceivedSequence is one ahead of it.
     */
    private var commandSequence: Long = 0L
    /**
     * The key is the Rx characteristic. Notifications from its paired Tx characteristic are routed
     * to the same container.
     */
    private val taskContainers = mutableMapOf<BluetoothGattCharacteristic, TaskContainer>()
    private val pendingBytes = LinkedList<Byte>()
    private var activityFitId: Long = 0L
    fun setFilter(message: Factory.filter_message) {
        enqueueCommand(
            WriteCommand.SetFilter,
            value = message,
        ) { _, _, tag ->
            val pair = ManufacturerServiceFactory().getMessage(
                Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_FILTER_SET,
                filterMessage = message
            )
            // The filter message is built on every run, but it is only sent while iGPDeviceType is
            // non-null.
            if (iGPDeviceType != null) {
                sendMessage(pair, tag)
            }
        }

    }

    fun setControlCommand(message: Factory.control_message) {
        enqueueCommand(
            WriteCommand.SetControlCommand,
            value = message,
        ) { _, _, tag ->
            val pair = ManufacturerServiceFactory().getMessage(
                Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_CONTROL_SET,
                controlMessage = message
            )
            // The control message is built on every run, but it is only sent while iGPDeviceType
            // is non-null.
            if (iGPDeviceType != null) {
                sendMessage(pair, tag)
            }
        }

    }

    fun readKeySetting() {
        val m = Config.config_msg.newBuilder()
            .setServiceType(Common.service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(Config.CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_KEY)
            .setConfigOperateType(Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_GET)
            .build()
        // The lambda's m shadows the outer m. It is the value enqueueCommand passes to the
        // callback, and m!! throws if that value is null.
        enqueueCommand(
            WriteCommand.ReadKeySetting,
            value = m,
        ) { _, m, tag ->
            val pair = ComputerConfigureServiceFactory().getMessage(
                configMsg = m!!
            )
            sendMessage(pair, tag)
        }
    }
    fun readAutomaticSetting() {
        val m = Config.config_msg.newBuilder()
            .setServiceType(Common.service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(Config.CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_AUTO)
            .setConfigOperateType(Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_GET)
            .build()
        enqueueCommand(
            WriteCommand.ReadAutomaticSetting,
            value = m,
        ) { _, m, tag ->
            val pair = ComputerConfigureServiceFactory().getMessage(
                configMsg = m!!
            )
            sendMessage(pair, tag)
        }
    }
    /**
     * No value is queued here. The GET message is built inside the callback when the task runs.
     */
    fun readSoundSetting() {
        enqueueCommand(
            WriteCommand.ReadSoundSetting,
        ) { _, _, tag ->
            val pair = ComputerConfigureServiceFactory().getMessage(
                Config.config_msg.newBuilder()
                    .setServiceType(Common.service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
                    .setConfigSeviceType(Config.CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_SOUND)
                    .setConfigOperateType(Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_GET)
                    .build()
            )
            sendMessage(pair, tag)
        }
    }
    /**
     * With no configs, the SET message is still sent, with an empty key list.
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
            value = m,
        ) { _, m, tag ->
            val pair = ComputerConfigureServiceFactory().getMessage(
                configMsg = m!!
            )
            sendMessage(pair, tag)
        }
    }
    fun writeSoundSetting(soundSetMsg: Config.sound_set_msg) {
        val m = Config.config_msg.newBuilder()
            .setServiceType(Common.service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(Config.CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_SOUND)
            .setConfigOperateType(Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SET)
            .addSoundSetMessage(soundSetMsg)
            .build()
        enqueueCommand(
            WriteCommand.WriteSoundSetting,
            value = m,
        ) { _, m, tag ->
            val pair = ComputerConfigureServiceFactory().getMessage(
                configMsg = m
            )
            sendMessage(pair, tag)
        }
    }
    /**
     * With no configs, the SET message is still sent, with an empty auto list.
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
            value = m,
        ) { _, m, tag ->
            val pair = ComputerConfigureServiceFactory().getMessage(
                configMsg = m!!
            )
            sendMessage(pair, tag)
        }
    }
    override fun onDataTxReceived(device: BluetoothDevice, data: Data, characteristic: BluetoothGattCharacteristic) {
        // Incoming data is collected in the task container of the matching Rx characteristic
        val rxCharacteristic = when (characteristic) {
            // Any characteristic other than the third or fourth Tx falls back to
            // mRxCharacteristic.
            mThirdTxCharacteristic -> mThirdRxCharacteristic
            mFourthTxCharacteristic -> mFourthRxCharacteristic
            else -> mRxCharacteristic
        }
        // Throws if no container is registered for the Rx characteristic, so the container must be
        // in taskContainers before notifications arrive.
        val container = taskContainers[rxCharacteristic]!!

        // This runs on every notification, including each packet of a multi-packet reply, so the
        // counter grows per packet, not per command. It is skipped when no operation is current.
        container.containerCurrentOperation?.commandID = commandIdCounter++
        when (container.containerCommandStatus) {
            WriteCommand.IDLE -> {
                // Post-increment gives each packet its own number. Starting from 0, three packets
                // get 0, 1 and 2, and lastReceivedSequence ends at 3.
                commandSequence = lastReceivedSequence++
                data.value!!.let {
                    container.containerByteArrayOutputStream.write(it, 0, it.size)
                }
                // Returning here skips continueDrive for this packet. Only the newest sequence
                // number is passed to the timeout.
                scheduleReceiveTimeout(container, device, commandSequence, WriteCommand.Received)
                return
            }
            // These multi-packet reads and writes pass their own status to the timeout instead of
            // Received.
            WriteCommand.ReadActivity -> {
                commandSequence = lastReceivedSequence++
                data.value!!.let {
                    container.containerByteArrayOutputStream.write(it, 0, it.size)
                }
                scheduleReceiveTimeout(container, device, commandSequence, WriteCommand.ReadActivity)
                return
            }
            WriteCommand.ReadActivityFitFile -> {
                commandSequence = lastReceivedSequence++
                data.value!!.let {
                    container.containerByteArrayOutputStream.write(it, 0, it.size)
                }
                // Progress counts the bytes already buffered plus the bytes in pendingBytes. For
                // example, 400 buffered and 20 pending reports 420.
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
            // All of these share one path. Each packet is appended to the buffer, and the timeout
            // is scheduled with Received rather than the command's own status.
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
                // Same numbering as above, so a reply spread over several notifications keeps only
                // its last packet's sequence in commandSequence.
                commandSequence = lastReceivedSequence++
                data.value!!.let {
                    container.containerByteArrayOutputStream.write(it, 0, it.size)
                }
                scheduleReceiveTimeout(container, device, commandSequence, WriteCommand.Received)
                return
            }
            // Single-packet replies are handled at once and reach continueDrive at the end, unlike
            // the buffered cases above.
            WriteCommand.ReadID -> {
                log("read id", "succes")
                // data.value!! throws if the notification carries no value.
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
            // Rest only logs and then reaches continueDrive.
            WriteCommand.Rest -> {
                log("rest", "succes")
            }
            else -> {
            }
        }
        // Reached only by cases that do not return above, including else for any status not
        // listed.
        container.continueDrive()
    }
}
