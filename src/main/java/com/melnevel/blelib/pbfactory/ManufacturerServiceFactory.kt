/*
 * Assembles a factory-service message from an operation type and whichever optional sub-messages
 * the caller passes, serializes it, and returns the bytes paired with the confirm command bytes.
 * Each null argument leaves its field unset, so a caller names only the parts the chosen operation
 * needs. The encoded bytes and the operation number are stored on the instance, so each call
 * replaces what the previous call left there.
 */
package com.melnevel.blelib.pbfactory

import com.melnevel.blelib.bean.Common
import com.melnevel.blelib.bean.Factory

class ManufacturerServiceFactory : BaseFactory() {
    override val mainServiceType : Common.service_type_index get() {
        return Common.service_type_index.enum_SERVICE_TYPE_INDEX_FACTORY
    }

    fun getMessage(
        operationType: Factory.FACTORY_OPERATE_TYPE,
        snNumber: String? = null,
        sim: Factory.sim_fit_message? = null,
        gps: Factory.gps_coordinate_message? = null,
        gnss: Factory.gps_gnss_message? = null,
        sun: Factory.sun_time_message? = null,
        power: Factory.power_save_message? = null,
        rtc: Factory.rtc_message? = null,
        filter: Factory.filter_message? = null,
        command: Factory.control_message? = null,
    ) : Pair<ByteArray, ByteArray> {

        val factoryMessage = Factory.factory_msg.newBuilder()
        factoryMessage.serviceType = mainServiceType
        factoryMessage.factoryOperateType = operationType
        // A serial number is wrapped in its own sub-message and appended to a repeated list, so
        // one call adds at most one entry.
        snNumber?.let {
            var factorySnMessageBuild = Factory.factory_sn_message.newBuilder()
            factorySnMessageBuild.sn = it

            factoryMessage.addFactorySnMsg(factorySnMessageBuild.build())
        }
        sim?.let {
            factoryMessage.simFitMsg = sim
        }
        gps?.let {
            factoryMessage.gpsCoordinateMsg = gps
        }
        gnss?.let {
            factoryMessage.gpsGnssMsg = gnss
        }
        sun?.let {
            factoryMessage.sunTimeMsg = sun
        }
        power?.let {
            factoryMessage.powerSaveMsg = power
        }
        rtc?.let {
            factoryMessage.rtcMsg = rtc
        }
        filter?.let {
            factoryMessage.filterMsg = filter
        }
        command?.let {
            factoryMessage.controlMsg = command
        }

        val buildMessage = factoryMessage.build()

        val data = buildMessage.toByteArray()
        // secondOperateType is set from the operation's enum number, narrowed to a byte.
        this.data = data
        //secondOperateType
        secondOperateType = operationType.number.toByte()

        return Pair(this.data, confirmCommandByteArray())
    }
}
