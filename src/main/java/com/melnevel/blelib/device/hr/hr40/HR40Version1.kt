/*
 * Converts an HR40 battery notification into a voltage by looking its first byte up in an
 * HR40-specific resource table.
 */
package com.melnevel.blelib.device.hr.hr40

import android.content.Context

import com.melnevel.blelib.R
import com.melnevel.blelib.device.IGPDevice

import no.nordicsemi.android.ble.data.Data

/**
 * HR40 版本1
 */
class HR40Version1(val context: Context) : IGPDevice() {

    /**
     * 转换成电压值
     */
    override fun readBatteryOnVolt(data: Data): Int {
        // The first byte is read as unsigned, so the index runs from 0 to 255.
        val index = data.getIntValue(Data.FORMAT_UINT8, 0)!!
        // An index past the array's end throws.
        return context.resources?.getIntArray(R.array.batterArrayHR40)!![index]
    }
}
