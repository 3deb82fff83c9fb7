package com.melnevel.blelib

import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log
import com.melnevel.blelib.bean.Back
import com.melnevel.blelib.bean.Common
import com.melnevel.blelib.bean.RoutePlan
import com.melnevel.blelib.bean.WiFiData
import com.melnevel.blelib.bean.Wifi
import com.melnevel.blelib.device.IGPDevice
import com.melnevel.blelib.manager.CSCManager
import com.melnevel.blelib.pbfactory.ConfirmCommand
import com.melnevel.blelib.pbfactory.RoutePlanServiceFactory
import com.melnevel.blelib.pbfactory.WiFiSettingServiceFactory
import kotlin.Pair

class IGPDeviceManager : CSCManager<IGPBleManagerCallback>() {

    private var commandIdCounter: Long = 0

    /**
     * Send weather error
     */
    fun sendWeatherError(weatherErrorType: WeatherErrorType) {
        log(Log.DEBUG, "sendWeatherError${weatherErrorType}")
        enqueueCommand(
            command = WriteCommand.WeatherInformation,
            data = weatherErrorType.code,
        ) { _, value, id ->
            val pair = ConfirmCommand(
                Common.service_type_index.enum_SERVICE_TYPE_INDEX_BACK.number.toByte(),
                -1,
                Back.BACK_OPERATE_TYPE.enum_BACK_OPERATE_TYPE_SEND.number.toByte(),
                -1,
                value!!
            ).byte
            sendPacket(Pair(ByteArray(0), pair), id)
        }
    }

    /**
     * Read WiFi status
     */
    @Deprecated("Don't Use")
    fun readWiFiStatus() {
        enqueueCommand(command = WriteCommand.ReadWiFiStatus) { _, _, id ->
            val pair = WiFiSettingServiceFactory().getMessage(
                Wifi.WIFI_OPERATE_TYPE.enum_WIFI_OPERATE_TYPE_STATUS_GET
            )
            sendPacket(pair, id)
        }
    }

    /**
     * Write WiFi status
     * @param isOpen status
     */
    @Deprecated("Don't Use")
    fun writeWiFiStatus(isOpen: Boolean) {
        enqueueCommand(
            command = WriteCommand.SetWiFiStatus,
            data = isOpen,
        ) { _, value, id ->
            // The device expects 0 for open and 1 for closed
            val pair = WiFiSettingServiceFactory().getMessage(
                Wifi.WIFI_OPERATE_TYPE.enum_WIFI_OPERATE_TYPE_CTRL,
                data = Wifi.wifi_data_message.newBuilder().setStatus(if (value!!) 0 else 1).build()
            )
            sendPacket(pair, id)
        }
    }

    /**
     * Read WiFi list
     */
    fun readWiFiList() {
        enqueueCommand(command = WriteCommand.ReadWiFiList) { _, _, id ->
            val pair = WiFiSettingServiceFactory().getMessage(
                Wifi.WIFI_OPERATE_TYPE.enum_WIFI_OPERATE_TYPE_LIST_GET
            )
            sendPacket(pair, id)
        }
    }

    /**
     * Connect WiFi
     * @param ssid 'SSID' name
     * @param password password
     */
    fun sendConnectWiFi(ssid: String, password: String?) {
        enqueueCommand(
            command = WriteCommand.ConnectWiFi,
            data = WiFiData(ssid = ssid, password = password),
        ) { _, wiFiData, id ->
            val pair = WiFiSettingServiceFactory().getMessage(
                Wifi.WIFI_OPERATE_TYPE.enum_WIFI_OPERATE_TYPE_ASSIGN_SSID,
                data = Wifi.wifi_data_message.newBuilder()
                    .setSsid(wiFiData!!.ssid)
                    .setKey(wiFiData.password)
                    .build()
            )
            sendPacket(pair, id)
        }
    }

    /**
     * Read WiFi auto connect status
     */
    fun readWiFiAutoStatus() {
        enqueueCommand(command = WriteCommand.ReadWiFiAutoStatus) { _, _, id ->
            val pair = WiFiSettingServiceFactory().getMessage(
                Wifi.WIFI_OPERATE_TYPE.enum_WIFI_OPERATE_TYPE_AUTO_STATUS_GET
            )
            sendPacket(pair, id)
        }
    }

    /**
     * Write WiFi auto connect status
     * @param isOpen auto connect status
     */
    fun writeWiFiAutoStatus(isOpen: Boolean) {
        enqueueCommand(
            command = WriteCommand.SetWiFiAutoStatus,
            data = isOpen,
        ) { _, value, id ->
            // The device expects 0 for open and 1 for closed
            val pair = WiFiSettingServiceFactory().getMessage(
                Wifi.WIFI_OPERATE_TYPE.enum_WIFI_OPERATE_TYPE_AUTO_STATUS_SEND,
                data = Wifi.wifi_data_message.newBuilder().setOpenStatus(if (value!!) 0 else 1)
                    .build()
            )
            sendPacket(pair, id)
        }
    }

    /**
     * Read Road Plan Files
     */
    fun readRoutePlanList(range: Common.file_list_get_message? = null) {
        enqueueCommand(
            command = WriteCommand.ReadRoadPlanList,
            data = range
        ) { _, value, id ->
            val pair = RoutePlanServiceFactory().getMessage(
                RoutePlan.ROUTE_PLAN_OPERATE_TYPE.enum_ROUTE_PLAN_OPERATE_TYPE_LIST_GET,
                *arrayOf<String>(),
                range = value
            )
            val igpDeviceType: IGPDevice = getIGPDeviceType()!!
            // Newer device generations use the fourth RX characteristic
            val characteristic: BluetoothGattCharacteristic = if (igpDeviceType.generation > 2) {
                mFourthRxCharacteristic!!
            } else {
                mRxCharacteristic!!
            }
            sendPacket(pair, id, characteristic = characteristic)
        }
    }

    /**
     * Delete Road Plan Files
     */
    fun deleteRoutePlanFile(vararg roadNames: String) {
        enqueueCommand(
            command = WriteCommand.DeleteRoadPlanFile,
            data = roadNames,
        ) { _, value, id ->
            val fileNames = arrayListOf<String>()
            val extensions = arrayListOf<String>()
            value!!.forEach {
                fileNames.add(it.split(*charArrayOf()).get(0))
                extensions.add(it.split(*charArrayOf()).get(1))
            }
            val pair = RoutePlanServiceFactory().getMessage(
                RoutePlan.ROUTE_PLAN_OPERATE_TYPE.enum_ROUTE_PLAN_OPERATE_TYPE_FILES_DEL,
                *fileNames.toTypedArray(),
                extensions = extensions.toTypedArray()
            )
            val igpDeviceType: IGPDevice = getIGPDeviceType()!!
            // Newer device generations use the fourth RX characteristic
            val characteristic: BluetoothGattCharacteristic = if (igpDeviceType.generation > 2) {
                mFourthRxCharacteristic!!
            } else {
                mRxCharacteristic!!
            }
            sendPacket(pair, id, characteristic = characteristic)
        }
    }

}
