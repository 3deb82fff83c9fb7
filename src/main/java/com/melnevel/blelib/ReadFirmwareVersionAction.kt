/*
 * Builds a version-read protobuf request chosen by the device's generation and passes it to the
 * manager to write with the caller's timeout; the command and extra object arguments are not used.
 */
package com.melnevel.blelib

import com.melnevel.blelib.bean.DevVerInfo
import com.melnevel.blelib.bean.Firmware
import com.melnevel.blelib.device.IGPDevice
import com.melnevel.blelib.pbfactory.DeviceVersionInfoServiceFactory
import com.melnevel.blelib.pbfactory.FirmwareUpgradeServiceFactory

class ReadFirmwareVersionAction(
    private val device: IGPDevice,
    private val manager: IGPDeviceManager
) : (WriteCommand, Any?, Long) -> Unit {
    override operator fun invoke(
        writeCommand: WriteCommand,
        obj: Any?,
        timeout: Long
    ) {
        var messageEntity: Pair<ByteArray, ByteArray>? = null
        when (device.generation) {
            2 -> {
                messageEntity =
                    FirmwareUpgradeServiceFactory().getMessage(Firmware.FIRMWARE_OPERATE_TYPE.enum_FIRMWARE_OPERATE_TYPE_GET_VERSION)
            }
            3, 4 -> {
                messageEntity =
                    DeviceVersionInfoServiceFactory().getMessage(DevVerInfo.OPERATE_TYPE.enum_OPERATE_TYPE_GET)
            }
        }
        // Generation 2 uses the firmware upgrade service and 3 or 4 the version info service; any
        // other generation leaves the message null, so this throws before writing.
        manager.writeProtoBufWithControlCommand(messageEntity!!, timeout)
    }
}
