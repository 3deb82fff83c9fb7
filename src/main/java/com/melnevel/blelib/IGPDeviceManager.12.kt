package com.melnevel.blelib

import com.melnevel.blelib.bean.Common
import com.melnevel.blelib.bean.Factory
import com.melnevel.blelib.bean.Log.LOG_SUB_OPERATE_TYPE
import com.melnevel.blelib.manager.CSCManager
import com.melnevel.blelib.pbfactory.LogServiceFactory
import com.melnevel.blelib.pbfactory.ManufacturerServiceFactory

/**
 * Each public method queues one WriteCommand. Its request is built and written only when the queue
 * invokes the closure, which receives the id used to tag that request.
 */
class IGPDeviceManager : CSCManager<IGPBleManagerCallback>() {

    private var commandIdCounter: Long = 0

    /**
     * 获取 通信文件
     */
    fun readLog() {
        enqueueCommand<Any>(WriteCommand.ReadLog) { _, _, id ->
            val pair: Pair<ByteArray, ByteArray> = LogServiceFactory().getMessage(
                Common.SERVICE_OPERATE_TYPE.enum_SERVICE_OPERATE_TYPE_GET,
                LOG_SUB_OPERATE_TYPE.enum_LOG_GET
            )
            // The device type is read when the queued closure runs, not when readLog is called, so
            // the routing follows the device known at send time.
            val igpDeviceType = getIGPDeviceType()
            // With no known device type, nothing is written for this id and the pair built above
            // is dropped.
            if (igpDeviceType != null) {
                // 第三代以上设备通过第三个 Rx 特征值发送
                if (igpDeviceType.generation > 2) {
                    // Generation 3 and later devices take the log request on the third Rx
                    // characteristic. The !! requires mThirdRxCharacteristic to be set by the time
                    // this closure runs, and throws if it is still null.
                    sendPairRequest(pair, id, characteristic = mThirdRxCharacteristic!!)
                } else {
                    // Generation 1 and 2 devices use sendPairRequest's default characteristic.
                    sendPairRequest(pair, id)
                }
            }
        }
    }

    /**
     * 获取 Sensor 信息
     */
    fun readSenorInformation() {
        enqueueCommand<Any>(WriteCommand.ReadSensorInformation) { _, _, id ->
            val pair = ManufacturerServiceFactory().getMessage(Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_SENSOR_GET)
            // The same rule holds for every factory command below: a request goes out only while
            // getIGPDeviceType() returns a type. Unlike readLog, these always use the default
            // characteristic, whatever the generation.
            if (getIGPDeviceType() != null) {
                sendPairRequest(pair, id)
            }
        }
    }

    /**
     * 获取 内存信息
     */
    fun readMemoryInformation() {
        enqueueCommand<Any>(WriteCommand.ReadMemoryInformation) { _, _, id ->
            val pair = ManufacturerServiceFactory().getMessage(Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_MEMORY_GET)
            if (getIGPDeviceType() != null) {
                sendPairRequest(pair, id)
            }
        }
    }

    /**
     * 获取 电池信息
     */
    fun readBatteryInformation() {
        enqueueCommand<Any>(WriteCommand.ReadBatteryInformation) { _, _, id ->
            val pair = ManufacturerServiceFactory().getMessage(Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_BATTARY_GET)
            if (getIGPDeviceType() != null) {
                sendPairRequest(pair, id)
            }
        }
    }

    /**
     * 获取 日出 日落 时间
     */
    fun readSunriseAndSunsetTime() {
        enqueueCommand<Any>(WriteCommand.ReadSunriseAndSunsetTime) { _, _, id ->
            val pair = ManufacturerServiceFactory().getMessage(Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_SUN_TIME_GET)
            if (getIGPDeviceType() != null) {
                sendPairRequest(pair, id)
            }
        }
    }

    /**
     * 获取 RTC
     */
    fun readRTC() {
        enqueueCommand<Any>(WriteCommand.ReadRTC) { _, _, id ->
            val pair = ManufacturerServiceFactory().getMessage(Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_RTC_GET)
            if (getIGPDeviceType() != null) {
                sendPairRequest(pair, id)
            }
        }
    }

    /**
     * 获取 过滤器
     */
    fun readFilter() {
        enqueueCommand<Any>(WriteCommand.ReadFilter) { _, _, id ->
            val pair = ManufacturerServiceFactory().getMessage(Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_FILTER_GET)
            if (getIGPDeviceType() != null) {
                sendPairRequest(pair, id)
            }
        }
    }

    /**
     * 获取 GPS 控制
     */
    fun readGPSControlCommand() {
        enqueueCommand<Any>(WriteCommand.ReadGPSControlCommand) { _, _, id ->
            val pair = ManufacturerServiceFactory().getMessage(Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_GPS_CONTROL_CMD_GET)
            if (getIGPDeviceType() != null) {
                sendPairRequest(pair, id)
            }
        }
    }

    /**
     * 获取 GPS GNSS
     */
    fun readGPSGNSS() {
        enqueueCommand<Any>(WriteCommand.ReadGPSGNSS) { _, _, id ->
            val pair = ManufacturerServiceFactory().getMessage(Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_GPS_GNSS_GET)
            if (getIGPDeviceType() != null) {
                sendPairRequest(pair, id)
            }
        }
    }

    /**
     * 写 GPS GNSS
     */
    fun setGPSGNSS(message: Factory.gps_gnss_message) {
        // The message is passed to the queue with the command and is also captured here to build
        // the SET request.
        enqueueCommand(WriteCommand.SetGPSGNSS, message) { _, _, id ->
            val pair = ManufacturerServiceFactory().getMessage(Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_GPS_GNSS_SET, gps_gnss = message)
            if (getIGPDeviceType() != null) {
                sendPairRequest(pair, id)
            }
        }
    }

    /**
     * 读 GPS Dynamic
     */
    fun readGPSDynamic() {
        enqueueCommand<Any>(WriteCommand.ReadGPSDynamic) { _, _, id ->
            val pair = ManufacturerServiceFactory().getMessage(Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_GPS_DYNAMIC_GET)
            if (getIGPDeviceType() != null) {
                sendPairRequest(pair, id)
            }
        }
    }

    /**
     * 模拟 Fit 文件
     */
    fun simulateFitFile(message: Factory.sim_fit_message) {
        enqueueCommand(WriteCommand.SimulateFitFile, message) { _, _, id ->
            val pair = ManufacturerServiceFactory().getMessage(Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_SIM_FIT_SET, sim_fit = message)
            if (getIGPDeviceType() != null) {
                sendPairRequest(pair, id)
            }
        }
    }

    /**
     * 写 坐标
     */
    fun setCoordinate(message: Factory.gps_coordinate_message) {
        enqueueCommand(WriteCommand.SetCoordinate, message) { _, _, id ->
            val pair = ManufacturerServiceFactory().getMessage(Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_GPS_COORDINATE_SET, gps_coordinate = message)
            if (getIGPDeviceType() != null) {
                sendPairRequest(pair, id)
            }
        }
    }

    /**
     * 设置 日出日落
     */
    fun setSunTime(message: Factory.sun_time_message) {
        enqueueCommand(WriteCommand.SetSunTime, message) { _, _, id ->
            val pair = ManufacturerServiceFactory().getMessage(Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_SUN_TIME_SET, sun_time = message)
            if (getIGPDeviceType() != null) {
                sendPairRequest(pair, id)
            }
        }
    }

    /**
     * 设置 省电时间
     */
    fun setPowerSavingTime(message: Factory.power_save_message) {
        enqueueCommand(WriteCommand.SetPowerSavingTime, message) { _, _, id ->
            val pair = ManufacturerServiceFactory().getMessage(Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_POWER_SAVE_TIME_SET, power_save = message)
            if (getIGPDeviceType() != null) {
                sendPairRequest(pair, id)
            }
        }
    }

    /**
     * 设置 时间
     */
    fun setRTC(message: Factory.rtc_message) {
        enqueueCommand(WriteCommand.SetRTC, message) { _, _, id ->
            val pair = ManufacturerServiceFactory().getMessage(Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_RTC_SET, rtc = message)
            if (getIGPDeviceType() != null) {
                sendPairRequest(pair, id)
            }
        }
    }


}
