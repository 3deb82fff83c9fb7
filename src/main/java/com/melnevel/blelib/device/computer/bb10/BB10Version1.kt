/*
 * Configures the BB10 computer device without protobuf, keeping the inherited DFU command and
 * ignoring writes to it.
 */
package com.melnevel.blelib.device.computer.bb10

import com.melnevel.blelib.device.computer.IGSDevice

/**
 * 描述 BB10
 */
class BB10Version1: IGSDevice() {

    override var isSupportProtoBuf: Boolean = false

    override var enterDfuCommand: Any
        get() = super.enterDfuCommand
        set(value) {}
}
