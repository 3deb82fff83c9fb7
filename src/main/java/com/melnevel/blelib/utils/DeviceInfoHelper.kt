/*
 * Builds a DeviceInfo either by wrapping the protobuf details it is given or by assembling a
 * details message from defaults, the device name and an optional generation.
 */
package com.melnevel.blelib.utils

import com.melnevel.blelib.bean.DeviceInformation
import com.melnevel.blelib.device.DeviceInfo

object DeviceInfoHelper {

    /**
     * [devGeneration] 未获取到设备信息时使用的设备代数
     */
    fun getDeviceInfo(
        deviceName: String,
        devDetailsInfo: DeviceInformation.DeviceInfo? = null,
        devGeneration: Int? = null,
    ): DeviceInfo {
        // Supplied details take priority, so deviceName and devGeneration are then ignored.
        if (devDetailsInfo != null) {
            return DeviceInfo(devDetailsInfo)
        }
        // A null generation becomes 1, and protobuf support is true only above 1: null gives
        // false, 2 gives true.
        var devDetailsInfoTemp = DeviceInformation.DeviceInfo
            .newBuilder()
            .setDevName(deviceName)
            .setSendFileMtuSize(4096)
            .setGeneration(devGeneration ?: 1)
            .setIsSupportProtoBuf(devGeneration?.let { it > 1 } ?: false)
            .setDataReceiveTimeOut(6 * 1000)
        // Listed names override generation and protobuf support whatever devGeneration says; e.g.
        // "iGS620" with null gives generation 2, protobuf true, MTU 4096, timeout 6000.
        when (deviceName) {
            "iGS50S", "iGS320", "iGS10S", "GPS03", "iGET C200" -> {
                devDetailsInfoTemp = devDetailsInfoTemp.setGeneration(3).setSendFileMtuSize(512)
                    .setIsSupportProtoBuf(true)
            }
            "iGS520", "iGS130S", "iGET C220" -> {
                devDetailsInfoTemp = devDetailsInfoTemp.setGeneration(3)
                    .setIsSupportProtoBuf(true)
            }
            "iGS620" -> {
                devDetailsInfoTemp = devDetailsInfoTemp.setGeneration(2)
                    .setIsSupportProtoBuf(true)
            }
            else -> {
                // 未知设备：沿用传入的代数，缩短接收超时
                devDetailsInfoTemp = devDetailsInfoTemp.setDataReceiveTimeOut(1500)
            }
        }
        return DeviceInfo(
            devDetailsInfoTemp.build()
        )
    }

}
