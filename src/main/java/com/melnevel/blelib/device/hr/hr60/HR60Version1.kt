/*
 * Gives HR60 version 1 its own battery voltage table and a DFU command built by
 * Command.sendDfuCommand() on every read.
 */
package com.melnevel.blelib.device.hr.hr60

import android.content.Context

import com.melnevel.blelib.R
import com.melnevel.blelib.device.IGPDevice
import com.melnevel.blelib.utils.Command

import no.nordicsemi.android.ble.data.Data

/**
 * HR60 版本1
 */
class HR60Version1(val context: Context) : IGPDevice() {

    /**
     * 转换成电压值
     */
    override fun readBatteryOnVolt(data: Data): Int {
        // The first byte is read unsigned, giving an index of 0 to 255.
        val index = data.getIntValue(Data.FORMAT_UINT8, 0)!!
        // Uses the shared batteryArray table rather than the HR40 one.
        return context.resources?.getIntArray(R.array.batteryArray)!![index]
    }

    /**
     * 继承父类方法
     */
    override var enterDfuCommand: Any
        get() = Command.sendDfuCommand()
        set(value) {}
}
