package com.melnevel.blelib

import android.bluetooth.BluetoothDevice
import com.google.protobuf.ByteString
import com.melnevel.blelib.bean.Common.SERVICE_OPERATE_TYPE
import com.melnevel.blelib.bean.Common.service_type_index
import com.melnevel.blelib.bean.Config.CONFIG_OPERATE_TYPE
import com.melnevel.blelib.bean.Config.CONFIG_SERVICE_TYPE
import com.melnevel.blelib.bean.Config.LANGUAGE_TYPE
import com.melnevel.blelib.bean.Config.alarm_msg
import com.melnevel.blelib.bean.Config.config_msg
import com.melnevel.blelib.bean.Config.language_msg
import com.melnevel.blelib.bean.Config.lap_msg
import com.melnevel.blelib.bean.LanguagePack.LANGUAGE_PACK_SUB_OPERATE_TYPE
import com.melnevel.blelib.bean.LanguagePack.language_pack_info_msg
import com.melnevel.blelib.bean.LanguagePack.language_pack_msg
import com.melnevel.blelib.bean.Log.LOG_SUB_OPERATE_TYPE
import com.melnevel.blelib.device.IGPDevice
import com.melnevel.blelib.manager.CSCManager
import com.melnevel.blelib.pbfactory.ComputerConfigureServiceFactory
import com.melnevel.blelib.pbfactory.LanguagePackServiceFactory
import com.melnevel.blelib.pbfactory.LogServiceFactory
import com.melnevel.blelib.utils.StringUtils

/**
 * Queues protobuf commands for the connected device and picks the RX characteristic by device
 * generation.
 */
class IGPDeviceManager: CSCManager<IGPBleManagerCallback>() {

    /**
     * When this is null, language packs are chunked at 4096 bytes.
     */
    private var connectedDevice: IGPDevice? = null

    private var commandIdCounter: Long = 0


    /**写入语言包下载链接地址*/
    fun writeLanguagePackDownloadUrl(languageType: LANGUAGE_TYPE, url: String) {
        val messageLanguage = language_pack_msg.newBuilder()
            .setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_LANGUAGE)
            .setOperateType(SERVICE_OPERATE_TYPE.enum_SERVICE_OPERATE_TYPE_SET)
            .setLanguageSubOperate(LANGUAGE_PACK_SUB_OPERATE_TYPE.enum_LANG_SUB_OPERATE_TYPE_SET_DOWNLOAD_URL)
            .addLanguagePackInfoMessage(
                language_pack_info_msg.newBuilder()
                    .setLanguageType(languageType)
                    .setUrl(url).build()
            ).build()
        // Devices above generation 2 take language-pack traffic on the fourth RX characteristic
        // and older ones on the default. An unknown device type or missing characteristic throws
        // inside the queued command.
        enqueueCommand(WriteCommand.SetLanguageDownloadUrl, messageLanguage) { command, request, id ->
            writeRequest(LanguagePackServiceFactory().getMessage(request!!), id, characteristic = if (getIGPDeviceType()!!.generation > 2) mFourthRxCharacteristic!! else mRxCharacteristic!!)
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
        // Each chunk is queued as its own command, and only the final chunk uses
        // AddLanguagePackComplete. Empty content yields no chunks, so nothing is queued and
        // progress is never reported. For example, 10000 bytes at 4096 per chunk gives chunks of
        // 4096, 4096 and 1808 bytes.
        ls.forEachIndexed { index, bytes ->
            val commandType = if (index == ls.size - 1) { WriteCommand.AddLanguagePackComplete } else {
                WriteCommand.AddLanguagePack
            }
            // With an MD5, every chunk repeats the whole pack's size and digest, not the chunk's.
            // The hex string is converted to raw bytes before sending.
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
                writeRequest(LanguagePackServiceFactory().getMessage(request!!), id, characteristic = if (getIGPDeviceType()!!.generation > 2) mFourthRxCharacteristic!! else mRxCharacteristic!!)
                bluetoothDevice?.let {
                    // Progress uses integer division, so the last chunk always reports 100 and
                    // earlier ones round down (three chunks give 33, 66, 100). It is reported only
                    // after the write is issued, and only while bluetoothDevice is non-null.
                    onLanguagePackProgress?.invoke(it, (index + 1) * 100 / ls.size, index == ls.size - 1)
                }
            }
        }
    }

    /**删除语言包*/
    fun deleteLanguagePack(vararg type: LANGUAGE_TYPE) {
        val message = language_pack_msg.newBuilder()
            .setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_LANGUAGE)
            .setOperateType(SERVICE_OPERATE_TYPE.enum_SERVICE_OPERATE_TYPE_DEL)
            .setLanguageSubOperate(LANGUAGE_PACK_SUB_OPERATE_TYPE.enum_LANG_SUB_OPERATE_TYPE_DEL_PACK)
            .addAllLanguagePackInfoMessage(type.map {
                // Each type becomes its own entry. With no types given, the delete message carries
                // no entries.
                language_pack_info_msg.newBuilder().setLanguageType(it).build()
            }).build()
        enqueueCommand(WriteCommand.DeleteLanguagePack, message) { command, request, id ->
            writeRequest(LanguagePackServiceFactory().getMessage(request!!), id, characteristic = if (getIGPDeviceType()!!.generation > 2) mFourthRxCharacteristic!! else mRxCharacteristic!!)
        }
    }

    /**设置语言包*/
    fun setLanguagePack(type: LANGUAGE_TYPE) {
        val message = config_msg.newBuilder().setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_LANG)
            .setConfigOperateType(CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SET)
            .setLanguageMessage(language_msg.newBuilder().setCurLanguage(type).build()).build()
        // Config commands always use the default characteristic, whatever the device generation.
        enqueueCommand(WriteCommand.SetLanguagePack, message) { command, request, id ->
            writeRequest(ComputerConfigureServiceFactory().getMessage(request!!), id)
        }
    }

    /**读取语言包*/
    fun readLanguagePack() {
        val message = config_msg.newBuilder().setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_LANG)
            .setConfigOperateType(CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_GET)
            .setLanguageMessage(
                language_msg.newBuilder().setCurLanguage(LANGUAGE_TYPE.enum_LANGUAGE_TYPE_INVALID).build()
            ).build()
        enqueueCommand(WriteCommand.ReadLanguagePack, message) { command, request, id ->
            writeRequest(ComputerConfigureServiceFactory().getMessage(request!!), id)
        }
    }

    /**读取闹钟配置*/
    fun readAlarmConfig() {
        val message = config_msg.newBuilder().setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_ALARM)
            .setConfigOperateType(CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_GET).build()
        enqueueCommand(WriteCommand.ReadAlarmConfig, message) { command, request, id ->
            writeRequest(ComputerConfigureServiceFactory().getMessage(request!!), id)
        }
    }

    /**写入闹钟配置*/
    fun writeAlarmConfig(vararg configs: alarm_msg) {
        val message = config_msg.newBuilder().setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_ALARM)
            .setConfigOperateType(CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SET)
            .addAllAlarmMessage(configs.asIterable())
            .build()
        enqueueCommand(WriteCommand.WriteAlarmConfig, message) { command, request, id ->
            writeRequest(ComputerConfigureServiceFactory().getMessage(request!!), id)
        }
    }

    /**读取圈配置*/
    fun readLapConfig() {
        val message = config_msg.newBuilder().setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_LAP)
            .setConfigOperateType(CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_GET).build()
        enqueueCommand(WriteCommand.ReadLapConfig, message) { command, request, id ->
            writeRequest(ComputerConfigureServiceFactory().getMessage(request!!), id)
        }
    }


    /**写入圈配置*/
    fun writeLapConfig(vararg configs: lap_msg) {
        val message = config_msg.newBuilder().setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_LAP)
            .setConfigOperateType(CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SET)
            .addAllLapMessage(configs.asIterable())
            .build()
        enqueueCommand(WriteCommand.WriteLapConfig, message) { command, request, id ->
            writeRequest(ComputerConfigureServiceFactory().getMessage(request!!), id)
        }
    }

    /**读取日志条数*/
    fun readLogNumber() {
        enqueueCommand<Any>(WriteCommand.ReadLogNumber) { command, request, id ->
            val message = LogServiceFactory().getMessage(SERVICE_OPERATE_TYPE.enum_SERVICE_OPERATE_TYPE_GET, LOG_SUB_OPERATE_TYPE.enum_LOG_NUMBER_GET)
            getIGPDeviceType()?.let {
                if (it.generation > 2) {
                    // Log requests on devices above generation 2 go to the third RX
                    // characteristic. If the device type is unknown, nothing is written for this
                    // command.
                    writeRequest(message, id, characteristic = mThirdRxCharacteristic!!)
                } else {
                    writeRequest(message, id)
                }
            }
        }
    }
}
