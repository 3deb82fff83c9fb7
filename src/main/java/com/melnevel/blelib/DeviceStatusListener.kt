/*
 * Declares a single-method callback that implementers use to receive a DevStatus.dev_status_msg
 * message.
 */
package com.melnevel.blelib

import com.melnevel.blelib.bean.DevStatus

interface DeviceStatusListener {
    fun onReadDeviceStatus(msg: DevStatus.dev_status_msg)
}
