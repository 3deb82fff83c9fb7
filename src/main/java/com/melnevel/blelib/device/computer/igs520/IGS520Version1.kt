package com.melnevel.blelib.device.computer.igs520

import com.melnevel.blelib.device.computer.IGSDevice

/**
 * 描述 iGS520 (the X2): a generation 3 protobuf device, as DeviceInfoHelper sets it up for "iGS520".
 */
class IGS520Version1 : IGSDevice() {

    override val generation: Int = 3

    override val sendFileMtuSize: Int = 4096

    override val dataReceiveTimeOut: Long = 6000L
}
