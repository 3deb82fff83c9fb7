/*
 * Holds the state shared by the service factories and turns it into a 20-byte confirm frame that
 * goes with each serialized payload. Subclasses set data and the second service and operation
 * bytes, then call confirmCommandByteArray.
 */
package com.melnevel.blelib.pbfactory

import com.melnevel.blelib.bean.Common
import com.melnevel.blelib.utils.CRC8
import com.melnevel.blelib.utils.StringUtils

/**
 * base工厂
 */
open class BaseFactory {
    private val version = 0x01.toByte()
    open val mainServiceType: Common.service_type_index = Common.service_type_index.enum_SERVICE_TYPE_INDEX_INS
    var secondServiceType = 0xFF.toByte()
    var secondOperateType = 0xFF.toByte()
    private var status = 0xFF.toByte()
    /**
     * This must be assigned before confirmCommandByteArray runs; otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var data: ByteArray

    /**
     * 获取发送消息的的确认指令的字节数组
     */
    fun confirmCommandByteArray(): ByteArray {
        val dataSize = StringUtils.unsignedShortToByte2(data.size)
        val misc = kotlin.ByteArray(8) { (0xFF).toByte() }
        // The layout is version, main service ordinal, second service, 0xFF, operation, status,
        // 0xFF, payload length, CRC8 of the payload, 0x01, then eight 0xFF bytes.
        val result = byteArrayOf(
            version,
            mainServiceType.ordinal.toByte(),
            secondServiceType,
            0xFF.toByte(),
            secondOperateType,
            status,
            0xFF.toByte()
        ) + dataSize + byteArrayOf(CRC8.calcCrc8(data), 0x01.toByte()) + misc

        return updateCRC(result)
    }

    companion object {
        /**
         * Copies the first 19 bytes and appends their CRC8 as the 20th byte. Input shorter than 19
         * bytes makes copyInto throw.
         */
        fun updateCRC(data: ByteArray): ByteArray {
            val array = ByteArray(19)
            data.copyInto(
                array, 0, 0, 19
            )
            val crc = CRC8.calcCrc8(array)
            return array + crc
        }
    }
}
