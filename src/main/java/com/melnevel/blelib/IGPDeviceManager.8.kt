package com.melnevel.blelib

import android.util.Log
import com.melnevel.blelib.bean.Common.service_type_index
import com.melnevel.blelib.bean.Config.CONFIG_OPERATE_TYPE
import com.melnevel.blelib.bean.Config.CONFIG_SERVICE_TYPE
import com.melnevel.blelib.bean.Config.bike_msg
import com.melnevel.blelib.bean.Config.config_msg
import com.melnevel.blelib.bean.Config.page_msg
import com.melnevel.blelib.bean.Config.unit_msg
import com.melnevel.blelib.bean.Config.user_data_msg
import com.melnevel.blelib.bean.Sensor.SENSOR_OPERATE_TYPE
import com.melnevel.blelib.bean.Sensor.sensor_data_message
import com.melnevel.blelib.bean.Sensor.sensor_message
import com.melnevel.blelib.manager.CSCManager
import com.melnevel.blelib.pbfactory.ComputerConfigureServiceFactory
import com.melnevel.blelib.pbfactory.SensorConnectionServiceFactory

// Reads and writes device configuration (user, unit, page, bike and sensor settings) by queuing a WriteCommand.
class IGPDeviceManager : CSCManager<IGPBleManagerCallback>() {

    private var commandIdCounter: Long = 0L

    /**
     * A single user_data_msg is set with setUserDataMessage, not added as a list the way units,
     * pages and bikes are.
     */
    fun writeUserInformation(config: user_data_msg) = enqueueCommand(WriteCommand.WriteUserInformation, config) { _, userDataMsg, id ->
        val factory = ComputerConfigureServiceFactory()
        val configMsg = config_msg.newBuilder()
            .setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_USER)
            .setConfigOperateType(CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SET)
            .setUserDataMessage(userDataMsg)
            .build()
        val bytes = factory.getMessage(configMsg)
        // The id is the one enqueueCommand supplies to the lambda, and every request here passes
        // it unchanged to sendRequest.
        sendRequest(bytes, id)
    }

    /**
     * Read requests pass null as the payload and ignore it in the lambda. Only the service type,
     * config service type and GET operate type go into the message.
     */
    fun readUserInformation() = enqueueCommand(WriteCommand.ReadUserInformation, null) { _, _, id ->
        val factory = ComputerConfigureServiceFactory()
        val configMsg = config_msg.newBuilder()
            .setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_USER)
            .setConfigOperateType(CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_GET)
            .build()
        val bytes = factory.getMessage(configMsg)
        sendRequest(bytes, id)
    }

    /**
     * With no arguments this still enqueues a SET whose config_msg carries zero unit messages,
     * because nothing here rejects an empty call. The same holds for writePage and the three bike
     * methods.
     */
    fun writeUnit(vararg config: unit_msg) = enqueueCommand(WriteCommand.WriteUnit, config) { _, unitMsgs, id ->
        val factory = ComputerConfigureServiceFactory()
        // The lambda gets its payload as a nullable value. A vararg array is never null, so the !!
        // below depends on that array coming back as the lambda's second argument.
        val configMsg = config_msg.newBuilder()
            .setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_UNIT)
            .setConfigOperateType(CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SET)
            .addAllUnitMessage(unitMsgs!!.asIterable())
            .build()
        val bytes = factory.getMessage(configMsg)
        sendRequest(bytes, id)
    }

    fun readUnit() = enqueueCommand(WriteCommand.ReadUnit, null) { _, _, id ->
        val factory = ComputerConfigureServiceFactory()
        val configMsg = config_msg.newBuilder()
            .setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_UNIT)
            .setConfigOperateType(CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_GET)
            .build()
        val bytes = factory.getMessage(configMsg)
        sendRequest(bytes, id)
    }

    fun writePage(vararg config: page_msg) = enqueueCommand(WriteCommand.WritePage, config) { _, pageMsgs, id ->
        val factory = ComputerConfigureServiceFactory()
        val configMsg = config_msg.newBuilder()
            .setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_PAGE)
            .setConfigOperateType(CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SET)
            .addAllPageMessage(pageMsgs!!.asIterable())
            .build()
        val bytes = factory.getMessage(configMsg)
        sendRequest(bytes, id)
    }

    fun readPage() = enqueueCommand(WriteCommand.ReadPage, null) { _, _, id ->
        val factory = ComputerConfigureServiceFactory()
        val configMsg = config_msg.newBuilder()
            .setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_PAGE)
            .setConfigOperateType(CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_GET)
            .build()
        val bytes = factory.getMessage(configMsg)
        sendRequest(bytes, id)
    }

    /**
     * This uses the same PAGE service as readPage but sends GET_MODULE_INFO instead of GET, so the
     * two reads make different requests under one service type.
     */
    fun readPageInformation() = enqueueCommand(WriteCommand.ReadPageInformation, null) { _, _, id ->
        val factory = ComputerConfigureServiceFactory()
        val configMsg = config_msg.newBuilder()
            .setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_PAGE)
            .setConfigOperateType(CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_GET_MODULE_INFO)
            .build()
        val bytes = factory.getMessage(configMsg)
        sendRequest(bytes, id)
    }

    fun writeBikeInformation(vararg config: bike_msg) = enqueueCommand(WriteCommand.WriteBikeInformation, config) { _, bikeMsgs, id ->
        val factory = ComputerConfigureServiceFactory()
        val configMsg = config_msg.newBuilder()
            .setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_BIKE)
            .setConfigOperateType(CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SET)
            .addAllBikeMessage(bikeMsgs!!.asIterable())
            .build()
        val bytes = factory.getMessage(configMsg)
        sendRequest(bytes, id)
    }

    /**
     * The write, add and delete methods for bikes build identical messages except for the operate
     * type (SET, ADD, DEL). That one field alone selects the action.
     */
    fun addBikeInformation(vararg config: bike_msg) = enqueueCommand(WriteCommand.AddBikeInformation, config) { _, bikeMsgs, id ->
        val factory = ComputerConfigureServiceFactory()
        val configMsg = config_msg.newBuilder()
            .setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_BIKE)
            .setConfigOperateType(CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_ADD)
            .addAllBikeMessage(bikeMsgs!!.asIterable())
            .build()
        val bytes = factory.getMessage(configMsg)
        sendRequest(bytes, id)
    }

    fun deleteBikeInformation(vararg config: bike_msg) = enqueueCommand(WriteCommand.DeleteBikeInformation, config) { _, bikeMsgs, id ->
        val factory = ComputerConfigureServiceFactory()
        val configMsg = config_msg.newBuilder()
            .setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_BIKE)
            .setConfigOperateType(CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_DEL)
            .addAllBikeMessage(bikeMsgs!!.asIterable())
            .build()
        val bytes = factory.getMessage(configMsg)
        sendRequest(bytes, id)
    }

    fun readBikeInformation() = enqueueCommand(WriteCommand.ReadBikeInformation, null) { _, _, id ->
        val factory = ComputerConfigureServiceFactory()
        val configMsg = config_msg.newBuilder()
            .setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
            .setConfigSeviceType(CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_BIKE)
            .setConfigOperateType(CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_GET)
            .build()
        val bytes = factory.getMessage(configMsg)
        sendRequest(bytes, id)
    }

    /**
     * Sensor requests pair SensorConnectionServiceFactory with sensor_message and the SENSOR
     * service index. Config requests pair ComputerConfigureServiceFactory with config_msg and the
     * CONFIG index. Each factory gets only its own message type.
     */
    fun readSensorList() = enqueueCommand(WriteCommand.ReadSensorList, null) { _, _, id ->
        val factory = SensorConnectionServiceFactory()
        val conigMsg = sensor_message.newBuilder()
            .setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_SENSOR)
            .setSensorOperateType(SENSOR_OPERATE_TYPE.enum_SENSOR_OPERATE_TYPE_GET)
            .build()
        val bytes = factory.getMessage(conigMsg)
        sendRequest(bytes, id)
    }

    /**
     * Unlike the expression-bodied methods, this one has a block body and returns Unit, so the
     * value from enqueueCommand is dropped.
     */
    fun connectSensor(sensorDataMsg: sensor_data_message) {
        // This log runs when connectSensor is called, before the command is handed to
        // enqueueCommand.
        Log.e("connectSensor","start connect sensor+"+sensorDataMsg.sensorType)
        // The lambda's sensorDataMsg shadows the method parameter, and the message built below
        // reads the lambda argument.
        enqueueCommand(WriteCommand.ConnectSensor, sensorDataMsg){_,sensorDataMsg,id->
            val factory = SensorConnectionServiceFactory()
            val conigMsg = sensor_message.newBuilder()
                .setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_SENSOR)
                .setSensorOperateType(SENSOR_OPERATE_TYPE.enum_SENSOR_OPERATE_TYPE_CONNECT)
                .addSensorDataMsg(sensorDataMsg)
                .build()
            val bytes = factory.getMessage(conigMsg)
            sendRequest(bytes, id)
        }

    }

    fun setSensor(sensorDataMsg: sensor_data_message) = enqueueCommand(WriteCommand.SetSensor, sensorDataMsg) { _, sensorDataMsg, id ->
        val factory = SensorConnectionServiceFactory()
        val conigMsg = sensor_message.newBuilder()
            .setServiceType(service_type_index.enum_SERVICE_TYPE_INDEX_SENSOR)
            .setSensorOperateType(SENSOR_OPERATE_TYPE.enum_SENSOR_OPERATE_TYPE_SET)
            .addSensorDataMsg(sensorDataMsg)
            .build()
        val bytes = factory.getMessage(conigMsg)
        sendRequest(bytes, id)
    }

}
