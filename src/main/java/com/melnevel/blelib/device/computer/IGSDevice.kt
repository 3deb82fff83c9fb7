/*
 * Decodes device payloads into the library's beans. When generation is 1, activity lists and user
 * config are decoded by the legacy Parser; for any other generation they are decoded as protobuf
 * messages. WiFi, map and bonding data are always decoded as protobuf, whatever the generation. It
 * also turns on protobuf support, lengthens the receive timeout, and builds the BLE firmware
 * update command used to enter DFU. Malformed bytes make the generated parseFrom throw, and the
 * exception propagates to the caller.
 */
package com.melnevel.blelib.device.computer

import com.garmin.fit.DateTime
import com.melnevel.blelib.bean.Ble
import com.melnevel.blelib.bean.CyclingData
import com.melnevel.blelib.bean.DeviceSettings
import com.melnevel.blelib.bean.Firmware
import com.melnevel.blelib.bean.HistoryActivity
import com.melnevel.blelib.bean.Map
import com.melnevel.blelib.bean.MapData
import com.melnevel.blelib.bean.UserConfig
import com.melnevel.blelib.bean.WiFiData
import com.melnevel.blelib.bean.Wifi
import com.melnevel.blelib.device.IGPDevice
import com.melnevel.blelib.parser.Parser
import com.melnevel.blelib.pbfactory.FirmwareUpgradeServiceFactory
import com.melnevel.blelib.utils.FitUtil

open class IGSDevice : IGPDevice() {

    override fun parseActivityList(data: ByteArray): List<HistoryActivity> {
        // The generation property is open, so a subclass such as DeviceInfo can supply a value
        // that switches this method to the protobuf branch.
        if (generation == 1) {
            return Parser.parseActivityList(data)
        }
        data.let {
            val cyclingDataMsg = CyclingData.cycling_data_msg.parseFrom(it)
            // A file flag with timestamp T and fileSize 2048 yields timeValue T, fileId T and
            // fileSize 2.0. Its name is formatted from T minus 28800. Two flags that share a
            // timestamp therefore share a fileId.
            return cyclingDataMsg.cyclingDataFileFlagMsgList.map { flag ->
                HistoryActivity(
                    // name is formatted from the timestamp shifted back by 8 hours
                    name = FitUtil.convertFitTimeToString(
                        flag.timestamp - 8 * 3600,
                        "yyyy-MM-dd HH:mm:ss"
                    ),
                    timeValue = flag.timestamp,
                    date = DateTime(flag.timestamp).date,
                    fileSize = flag.fileSize / 1024.0,
                    fileId = flag.timestamp
                )
            }
        }
    }

    override fun parseWiFiList(data: ByteArray): List<WiFiData> {
        // Each protobuf WiFi entry maps to one WiFiData in the same order. signalStrength becomes
        // level.
        data.let {
            val wifiDataMsg = Wifi.wifi_msg.parseFrom(it)
            return wifiDataMsg.wifiDataMsgList.map { wifi ->
                WiFiData(wifi.status, wifi.ssid, openStatus = wifi.openStatus, level = wifi.signalStrength)
            }
        }
    }

    override fun parseMapList(data: ByteArray): List<MapData> {
        data.let {
            val mapDataMsg = Map.map_msg.parseFrom(data)
            return mapDataMsg.mapDataMsgList.map { map ->
                MapData(
                    mapId = map.mapId,
                    areaId = map.areaId,
                    version = map.version,
                    url = map.url,
                    size = map.size,
                    areaType = map.areaType,
                    progress = map.progress,
                    config = map.config
                )
            }
        }
    }

    override fun parseUserConfig(data: ByteArray): DeviceSettings {
        if (generation == 1) {
            return Parser.parseDeviceInformation(data)
        }
        data.let {
            val userConfigMsg = UserConfig.user_config_msg.parseFrom(it).userConfigDataMessage
            val settings = DeviceSettings()
            settings.setAge(userConfigMsg.age)
            settings.setTimezone(userConfigMsg.timeZone)
            // Gender is true only when sex equals 1. Every other value gives false.
            settings.setGendar(userConfigMsg.sex == 1)
            settings.setBikeWeight(userConfigMsg.bikeWeight)
            settings.setWheelSize(userConfigMsg.wheelDia)
            settings.setHeight(userConfigMsg.height)
            settings.setWeight(userConfigMsg.weight)
            return settings
        }
    }

    override fun parseBondingInformation(data: ByteArray): com.melnevel.blelib.bean.BleData {
        if (data.isEmpty()) {
            return com.melnevel.blelib.bean.BleData()
        }
        // Only the first bleDataMsg entry is read, so a non-empty payload must decode to at least
        // one entry. An empty payload returns the default BleData from the check above.
        val nowInfo = Ble.ble_msg.parseFrom(data).bleDataMsgList[0]
        return com.melnevel.blelib.bean.BleData(nowInfo.status, nowInfo.memberId)
    }

    override val isSupportProtoBuf: Boolean = true

    override val dataReceiveTimeOut: Long = 6000L

    /**
     * Each read asks a new factory for the message, so every access yields a freshly built BLE
     * update command.
     */
    override val enterDfuCommand: Any
        get() = FirmwareUpgradeServiceFactory().getMessage(Firmware.FIRMWARE_OPERATE_TYPE.enum_FIRMWARE_OPERATE_TYPE_BLE_UPDATE)

}
