/*
 * Builds the byte commands sent to the device in two formats. Fixed 20-byte frames start with
 * 0xAA, then a command byte and a parameter byte built from bit strings, and for factory commands
 * a length byte. They pad unused bytes with 0xFF and end with a CRC8 of the first 19 bytes. FIT
 * commands go through getEncoderByEventType, which writes a file id and an event whose type
 * selects the request; callers may append messages, and close() yields the bytes.
 */
package com.melnevel.blelib.utils

import android.util.Log
import com.garmin.fit.ActivityMesg
import com.garmin.fit.BikeProfileMesg
import com.garmin.fit.BufferEncoder
import com.garmin.fit.DateTime
import com.garmin.fit.DeviceSettingsMesg
import com.garmin.fit.Event
import com.garmin.fit.EventMesg
import com.garmin.fit.EventType
import com.garmin.fit.File
import com.garmin.fit.FileIdMesg
import com.garmin.fit.Fit
import com.garmin.fit.Gender
import com.garmin.fit.UserProfileMesg
import com.melnevel.blelib.bean.DeviceSettings

class Command {

    companion object {
        var TAG: String = "command class"
            private set
        /**
         * 获取查询厂商信息的指令
         * 查询厂商名称
         */
        val readFactoryIdCommand = {
            val data = ByteArray(20)
            val crcData = ByteArray(19)
            data[0] = 0xAA.toByte()

            // 设置指令类型
            data[1] = getCommandType(0, 0, "100")

            //设置参数类型
            data[2] = getParameterCommand(2, 0)

            //设置厂商字段
            data[3] = getFactoryInfoCmd(0, 0)

            //剩余位填充0xFF
            for (i in 4..18) {
                // Bytes 4 to 18 are padding; crcData takes the first 19 bytes so that byte 19
                // holds their CRC8. Each call of this lambda builds a new array.
                data[i] = 0xFF.toByte()
            }
            //计算校验码
            System.arraycopy(data, 0, crcData, 0, 19)
            data[19] = CRC8.calcCrc8(crcData)
            data
        }

        /**
         * 获取DFU升级的指令
         */
        val sendDfuCommand = {

            val data = ByteArray(20)
            val crcData = ByteArray(19)

            data[0] = 0xAA.toByte()
            // 设置指令类型
            data[1] = getCommandType(0, 0, "011")

            data[2] = 0x00.toByte()

            for (i in 3..18) {
                // Padding starts at byte 3 because this frame has no field after byte 2.
                data[i] = 0xFF.toByte()
            }
            //计算校验码
            System.arraycopy(data, 0, crcData, 0, 19)
            data[19] = CRC8.calcCrc8(crcData)
            Log.i(TAG, "sendDfuCommand: ${StringUtils.bytesToHexString(data)}")
            data
        }

        /**
         * Identical to sendDfuCommand except that byte 2 is 0x01, the only byte besides the CRC
         * that tells the two frames apart.
         */
        val sendResetCommand = {

            val data = ByteArray(20)
            val crcData = ByteArray(19)

            data[0] = 0xAA.toByte()
            // 设置指令类型
            data[1] = getCommandType(0, 0, "011")

            data[2] = 0x01.toByte()

            for (i in 3..18) {
                data[i] = 0xFF.toByte()
            }
            //计算校验码
            System.arraycopy(data, 0, crcData, 0, 19)
            data[19] = CRC8.calcCrc8(crcData)
            Log.i(TAG, "sendResetCommand: ${StringUtils.bytesToHexString(data)}")
            data
        }

        /**
         * 获取到骑行活动列表的指令
         */
        fun sendReadActivityCommand(): ByteArray {
            // Event type 1 with no timestamps, so the FIT data holds only the file id and event
            // messages; close() finishes the encoding and returns the bytes.
            val encoder = getEncoderByEventType(1)
            return encoder.close()
        }

        /**
         * 获取骑行活动的Fit文件的指令
         * @param ids 骑行活动的开始时间戳
         */
        fun sendReadActivityFitFile(vararg ids: Long): ByteArray {
            // Each id becomes one activity message after the event, so n ids yield n activity
            // messages in argument order.
            val encoder = getEncoderByEventType(2, *ids)
            return encoder.close()
        }


        /**
         * 获取删除骑行活动fit文件的指令
         * @param ids 需要删除的骑行活动fit文件的开始时间戳
         */
        fun sendDeleteActivityFitFile(vararg ids: Long): ByteArray {
            val encoder = getEncoderByEventType(4, *ids)
            return encoder.close()
        }

        /**
         * 获取读取设备信息fit文件的指令
         */
        fun sendReadDeviceInformation(): ByteArray {
            val encoder = getEncoderByEventType(5)
            return encoder.close()
        }

        fun sendWriteDeviceInformation(settings: DeviceSettings): ByteArray {
            val deviceSettingsMesg = DeviceSettingsMesg()
            deviceSettingsMesg.utcOffset = settings.timezone.toLong()
            val bikeProfileMesg = BikeProfileMesg()
            // Integer division drops the remainder, so a wheelSize of 2100 is sent as 2 in both
            // wheel size fields.
            bikeProfileMesg.autoWheelsize = settings.wheelSize / 1000
            bikeProfileMesg.customWheelsize = settings.wheelSize / 1000
            bikeProfileMesg.bikeWeight = settings.bikeWeight
            val userProfileMesg = UserProfileMesg()
                // isGendar true maps to MALE, and false maps to FEMALE.
                userProfileMesg.gender = if (settings.isGendar) Gender.MALE else Gender.FEMALE
            userProfileMesg.age = settings.age.toShort()
            // Height is divided by 100 as a float, so 175 becomes 1.75.
            userProfileMesg.height = settings.height / 100
            userProfileMesg.weight = settings.weight

            // The header uses event type 6, and the three settings messages follow it in device,
            // bike, user order before close() returns the bytes.
            val encoder = getEncoderByEventType(6)
            encoder.write(deviceSettingsMesg)
            encoder.write(bikeProfileMesg)
            encoder.write(userProfileMesg)
            return encoder.close()
        }

        /**
         * Writes the FIT header shared by every FIT command: a file id of type ACTIVITY_SUMMARY,
         * one event message whose event type is the caller's code, and one activity message per
         * timestamp. The encoder is returned unclosed so callers can append more messages.
         */
        @Suppress("LocalVariableName")
        private fun getEncoderByEventType(
            event_type:Short,
            vararg timestampList: Long
        ):BufferEncoder {
            val fileId = FileIdMesg()
            fileId.type = File.ACTIVITY_SUMMARY
            val mesgEvent = EventMesg()
            // The event timestamp is fixed at DateTime(0L), so only the event type and the
            // activity timestamps vary between commands.
            mesgEvent.timestamp = DateTime(0L)
            mesgEvent.event = Event.getByValue(32.toShort())
            mesgEvent.eventType = EventType.getByValue(event_type)

            val mesgActivityList = ArrayList<ActivityMesg>(timestampList.size)
            timestampList.forEach {
                val activityMesg = ActivityMesg()
                activityMesg.timestamp = DateTime(it)
                activityMesg.localTimestamp = it
                mesgActivityList.add(activityMesg)
            }
            val encoder = BufferEncoder(Fit.ProtocolVersion.V1_0)
            encoder.write(fileId)
            encoder.write(mesgEvent)
            mesgActivityList.forEach {
                encoder.write(it)
            }
            return encoder
        }


        /**
         * Concatenates sn, isEncrypted, the three command bits and three zeros into one bit
         * string; with 0, 0 and "100" it is "00100000".
         */
        private fun getCommandType(sn: Int, isEncrypted: Int, commandType: String): Byte {

            val flag = sn.toString() +
                    isEncrypted +
                    commandType +
                    "000"
            return StringUtils.bitToByte(flag)
        }

        /**
         * Builds a modify bit followed by seven type bits: (2, 1) gives "10000010" and (2, 0)
         * gives "00000010". Values other than 0 or 1 for isModify, or 1 or 2 for paramType, append
         * nothing for that part.
         */
        private fun getParameterCommand(paramType: Int, isModify: Int): Byte {

            val sb = StringBuffer()
            if (isModify == 1) {
                sb.append("1")
            } else if (isModify == 0) {
                sb.append("0")
            }

            if (paramType == 1) {
                sb.append("0000001")
            } else if (paramType == 2) {
                sb.append("0000010")
            }

            return StringUtils.bitToByte(sb.toString())
        }


        /**
         * Puts the dataLength string before the factoryIdLength string, the reverse of the
         * parameter order; convertFactoryId reads its length from the last four bits of this byte.
         */
        private fun getFactoryInfoCmd(factoryIdLength: Int, dataLength: Int): Byte {
            val flag = StringBuffer()
                    .append(StringUtils.toBinaryString(dataLength, 4))
                    .append(StringUtils.toBinaryString(factoryIdLength, 4))
                    .toString()
            return StringUtils.bitToByte(flag)
        }


        /**
         * 获取修改厂商名称的指令
         * @param factoryName 厂商名称 UTF-8编码后最多15个字节
         */

        fun modifyFactoryName(factoryName: String): ByteArray {


            val factoryNameByteArray = factoryName.toByteArray(Charsets.UTF_8)
            val factoryNameLength = factoryNameByteArray.size
            // Bytes 4 to 18 leave 15 slots for the name, so a longer UTF-8 encoding returns an
            // empty array after printing to standard output rather than Log.
            if (factoryNameLength > 15) {
                print("厂家名称格式错误")
                return byteArrayOf()
            }
            val data = ByteArray(20)
            val crcData = ByteArray(19)
            //将命令值放入字节数组中
            data[0] = 0xAA.toByte()
            // 设置指令类型
            data[1] = getCommandType(0, 0, "100")

            //设置参数类型
            data[2] = getParameterCommand(2, 1)

            //设置厂商字段
            data[3] = getFactoryInfoCmd(factoryNameLength, 1)

            //复制厂家名到总的字段中去
            System.arraycopy(factoryNameByteArray, 0, data, 4, factoryNameLength)

            //剩余位填充0xFF
            for (i in (4 + factoryNameLength)..18) {
                // For a 3-byte name, padding runs from 7 to 18; at exactly 15 bytes the range
                // 19..18 is empty and nothing is padded.
                data[i] = 0xFF.toByte()
            }

            //计算校验码
            System.arraycopy(data, 0, crcData, 0, 19)
            data[19] = CRC8.calcCrc8(crcData)
            Log.i(TAG, "modifyFactoryName: $factoryName${StringUtils.bytesToHexString(data)}")
            return data
        }

        /**
         * 获取修改厂商id的指令
         */

        fun modifyFactoryId(etFactoryId: String): ByteArray {
            // toInt() throws NumberFormatException for text that is not a decimal integer, so no
            // frame is built in that case.
            val factoryId = StringUtils.intToByte4(etFactoryId.toInt())
            Log.i(TAG, "modifyFactoryId: factoryId = ${StringUtils.bytesToHexString(factoryId)}")
            val data = ByteArray(20)
            val crcData = ByteArray(19)
            //将命令值放入字节数组中
            data[0] = 0xAA.toByte()
            // 设置指令类型
            data[1] = getCommandType(0, 0, "100")

            //设置参数类型
            data[2] = getParameterCommand(2, 1)

            //设置厂商字段
            data[3] = getFactoryInfoCmd(1, 0)

            //复制厂商id的第一个字节到总的字段中去
            System.arraycopy(factoryId, 0, data, 4, 1)

            //剩余位填充0xFF
            for (i in 5..18) {
                // Only the first of the four bytes from intToByte4 is placed at index 4, so
                // padding starts at 5, matching the factoryIdLength of 1 passed above.
                data[i] = 0xFF.toByte()
            }
            //计算校验码
            System.arraycopy(data, 0, crcData, 0, 19)
            data[19] = CRC8.calcCrc8(crcData)
            Log.i(TAG, "modifyFactoryId: ${StringUtils.bytesToHexString(data)}")
            return data
        }

        /**
         * 厂商信息转换，将返回的厂商信息字段转换为String
         * @param data 厂商信息字段的byte字节数组
         */

        fun convertFactoryId(data: ByteArray): String {
            // data[1] and the length read from data[3] are only logged; the result depends solely
            // on data[4], so data needs at least five bytes.
            val bit = StringUtils.byteToBit(data[1])
            Log.i(TAG, "refreshFactoryId: bit = $bit")
            val bit1 = StringUtils.byteToBit(data[3])
            Log.i(TAG, "refreshFactoryId: bit1 = $bit1")
            val bit2 = bit1.substring(4, 8)
            val dataLength = StringUtils.binaryToDecimal(bit2)
            Log.i(TAG, "refreshFactoryId: dataLength = $dataLength")
            // and 0.inv() is an and with -1 and leaves the byte unchanged, so the value stays
            // signed: 0xC8 returns "-56" and 0x05 returns "5".
            val factoryId = (data[4].toInt() and 0.inv()).toByte()
            Log.i(TAG, "refreshFactoryId: factoryId = ${factoryId.toString()}")
            return factoryId.toString()
        }
    }

}
