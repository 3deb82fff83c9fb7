/*
 * Base device contract whose operations all return neutral defaults: empty lists, freshly built
 * default beans, null, false or -1. Subclasses override only what their hardware supports, so
 * callers can use any device without checking types. The trailing properties hold the base
 * protocol settings that subclasses replace.
 */
package com.melnevel.blelib.device

import com.melnevel.blelib.bean.DeviceInformation
import com.melnevel.blelib.bean.DeviceSettings
import com.melnevel.blelib.bean.HistoryActivity
import com.melnevel.blelib.bean.MapData
import com.melnevel.blelib.bean.WiFiData
import no.nordicsemi.android.ble.data.Data

open class IGPDevice {

    open fun parseActivityList(data: ByteArray): List<HistoryActivity> {
        return listOf()
    }

    open fun parseWiFiList(data: ByteArray): List<WiFiData> {
        return listOf()
    }

    open fun parseMapList(data: ByteArray): List<MapData> {
        return listOf()
    }

    open fun parseUserConfig(data: ByteArray): DeviceSettings {
        return DeviceSettings()
    }

    open fun parseBondingInformation(data: ByteArray): com.melnevel.blelib.bean.BleData {
        return com.melnevel.blelib.bean.BleData()
    }

    /**
     * The getter builds a new plain Any on each read, so two reads never return the same instance.
     */
    open val enterDfuCommand: Any
        get() = Any()

    open fun getDeviceImage(imageType: DeviceInformation.DeviceImage.ImageType): String? {
        return null
    }

    open fun isContainFunction(functionType: DeviceInformation.FunctionType): Boolean {
        return false
    }

    /**
     * The value -1 marks a battery level that could not be read.
     */
    open fun readBatteryOnVolt(data: Data): Int {
        return -1
    }

    open val isSupportProtoBuf: Boolean = false

    /**
     * The unit is not stated here.
     */
    open val dataReceiveTimeOut: Long = 1500L

    open val generation: Int = 1

    open val sendFileMtuSize: Int = 4096

}
