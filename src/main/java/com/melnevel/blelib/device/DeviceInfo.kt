/*
 * Adapts a DeviceInformation.DeviceInfo record to the IGSDevice contract. Function checks and
 * image lookups read the record on each call, while the four settings are copied into properties
 * when the object is built. Changes made to the record later do not reach those properties.
 */
package com.melnevel.blelib.device

import com.melnevel.blelib.bean.DeviceInformation
import com.melnevel.blelib.device.computer.IGSDevice

class DeviceInfo(private val devDetailsInfo: DeviceInformation.DeviceInfo) : IGSDevice() {

    override fun isContainFunction(functionType: DeviceInformation.FunctionType): Boolean {
        return devDetailsInfo.functionTypeListList.contains(functionType)
    }

    override fun getDeviceImage(imageType: DeviceInformation.DeviceImage.ImageType): String? {
        // Returns the url of the first image whose type matches. It returns null when there is no
        // match or when deviceImageList is null.
        devDetailsInfo.deviceImageList?.forEach { deviceImg ->
            if (imageType == deviceImg.imageType) {
                return deviceImg.url
            }
        }
        return null
    }

    override var isSupportProtoBuf: Boolean = devDetailsInfo.isSupportProtoBuf

    override var dataReceiveTimeOut: Long = devDetailsInfo.dataReceiveTimeOut.toLong()

    /**
     * This value picks the parse path in IGSDevice. A value of 1 selects the legacy Parser, and
     * any other value selects protobuf decoding.
     */
    override var generation: Int = devDetailsInfo.generation

    override var sendFileMtuSize: Int = devDetailsInfo.sendFileMtuSize

}
