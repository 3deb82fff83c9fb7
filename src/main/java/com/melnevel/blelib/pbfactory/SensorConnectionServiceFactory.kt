/*
 * Serializes a sensor message and returns its bytes paired with the confirm command bytes. When
 * the caller passes null, it falls back to a message holding only the service type and the NONE
 * operation.
 */
package com.melnevel.blelib.pbfactory

import com.melnevel.blelib.bean.Common
import com.melnevel.blelib.bean.Sensor

class SensorConnectionServiceFactory : BaseFactory() {
    override val mainServiceType : Common.service_type_index get() {
        return Common.service_type_index.enum_SERVICE_TYPE_INDEX_SENSOR
    }

    fun getMessage(sensorMsg : Sensor.sensor_message? = null) : Pair<ByteArray, ByteArray> {
        val sensorMessage : Sensor.sensor_message
        if (sensorMsg == null) {
            val builder = Sensor.sensor_message.newBuilder()
            builder.serviceType = mainServiceType
            builder.sensorOperateType = Sensor.SENSOR_OPERATE_TYPE.enum_SENSOR_OPERATE_TYPE_NONE
            sensorMessage = builder.build()
        } else {
            sensorMessage = sensorMsg
        }
        val data = sensorMessage.toByteArray()
        this.data = data

        // secondOperateType is read back from whichever message is sent, so a caller-built message
        // supplies its own operation type.
        secondOperateType = sensorMessage.sensorOperateType.number.toByte()

        return Pair(this.data, confirmCommandByteArray())
    }
}
