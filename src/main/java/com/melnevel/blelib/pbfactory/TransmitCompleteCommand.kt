/*
 * Wraps a raw frame of at least 20 bytes and reads its header fields at fixed indexes.
 */
package com.melnevel.blelib.pbfactory

import no.nordicsemi.android.ble.data.Data

fun ByteArray.toData() =
    this.let {
        Data(it)
    }

class TransmitCompleteCommand(private val byteArray: ByteArray) {

    val commandType = byteArray[0] // 命令类型

    val mainService = byteArray[1] // 主服务类型

    val secondService = byteArray[2] // 二级服务类型

    val mainOperation = byteArray[4] // 主操作类型

    val secondOperation = byteArray[5] // 二级操作类型

    val protoBufCRC = byteArray[9] // proto校验码

    val endType = byteArray[10] // 分包收包

    val totalCRC = byteArray[19] // 数据的总校验码

    val dataSize: Int
        get() { // 数据的总大小
            // Each byte is made unsigned, then bytes 7 and 8 form a big-endian size. For example,
            // 0x01 and 0xF4 (signed -12, which becomes 244 after adding 256) give 1*256+244 = 500.
            val high = byteArray[7].let { it + if (it < 0) 256 else 0 }
            val low = byteArray[8].let { it + if (it < 0) 256 else 0 }
            return high * 256 + low
        }

    fun getByteArray() : ByteArray {
        return byteArray
    }

    fun toData() : Data {
        return byteArray.toData()
    }

    /**
     * Edits the same array that getByteArray() returns.
     */
    fun setEndType(endType : Byte) {
        byteArray[10] = endType
    }
}
