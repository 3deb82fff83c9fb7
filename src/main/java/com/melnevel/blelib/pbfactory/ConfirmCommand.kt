/*
 * Models a 20-byte confirm frame, either parsed from received bytes or built from fields and then
 * encoded through byte.
 */
package com.melnevel.blelib.pbfactory

import com.melnevel.blelib.utils.CRC8

/**
 * 确认指令
 */
class ConfirmCommand(
    mainService: Byte,
    secondService: Byte,
    mainOperation: Byte,
    secondOperation: Byte = 0xFF.toByte(),
    status: Byte,
    crc: Byte = 0
) {
    val mainService: Byte = mainService
    val secondService: Byte = secondService
    val mainOperation: Byte = mainOperation
    val secondOperation: Byte = secondOperation
    val status: Byte = status
    val crc: Byte = crc

    /**
     * Reads fixed offsets up to index 19, so data must hold at least 20 bytes or indexing throws.
     * Bytes 0, 3 and 6 are skipped, and crc keeps byte 19 as received.
     */
    constructor(data: ByteArray) : this(
        mainService = data[1],
        secondService = data[2],
        mainOperation = data[4],
        secondOperation = data[5],
        status = data[7],
        crc = data[19]
    )

    val byte: ByteArray
        get() {
            val versionByte0: Byte = 0x02.toByte()
            val misc: Byte = 0xFF.toByte()
            // The frame is 0x02, main service, second service, 0xFF, main operation, second
            // operation, 0xFF and status, with 0xFF filling the rest up to index 18.
            val temp: ByteArray = byteArrayOf(
                versionByte0,
                mainService,
                secondService,
                misc,
                mainOperation,
                secondOperation,
                misc,
                status,
                misc,
                misc,
                misc,
                misc,
                misc,
                misc,
                misc,
                misc,
                misc,
                misc,
                misc
            )
            val result = ByteArray(20)
            temp.copyInto(result)
            // Byte 19 is the CRC8 of the 19 bytes before it, not the stored crc field.
            result[19] = CRC8.calcCrc8(temp)
            return result
        }

    companion object
}
