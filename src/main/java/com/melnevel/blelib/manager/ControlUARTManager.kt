/*
 * Adds an optional UART-style control channel to the BLE manager chain built on
 * GenericAccessManager, and declares the full callback contract for control-channel traffic.
 * During service discovery the inner GATT callback looks up one custom service and stores its two
 * characteristics in manager fields, which subclasses read to write commands and receive
 * responses. Those fields last for one connection only: they are filled at discovery and nulled on
 * disconnect, so any use must fall between those two points and must handle null. The generic
 * parameter T ties each concrete manager to a callback type extending ControlUARTManagerCallback,
 * so results reach typed listener methods.
 */
package com.melnevel.blelib.manager

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import com.melnevel.blelib.CyclingStatus
import com.melnevel.blelib.WriteCommand
import com.melnevel.blelib.bean.BleData
import com.melnevel.blelib.bean.Common
import com.melnevel.blelib.bean.Config
import com.melnevel.blelib.bean.DevStatus
import com.melnevel.blelib.bean.Factory
import com.melnevel.blelib.bean.LanguagePack
import com.melnevel.blelib.bean.Log
import com.melnevel.blelib.bean.MapData
import com.melnevel.blelib.bean.RoutePlan
import com.melnevel.blelib.bean.Sensor
import com.melnevel.blelib.bean.Training
import com.melnevel.blelib.bean.WiFiData
import no.nordicsemi.android.ble.data.Data
import java.util.UUID

/**
 * The lint suppression only hides the missing-permission warning; callers still need the runtime
 * Bluetooth permissions before any GATT operation made through this class or its subclasses.
 */
@SuppressLint("MissingPermission")
abstract class ControlUARTManager<T :ControlUARTManager.ControlUARTManagerCallback>(context: Context) : GenericAccessManager<T>(context) {
    /**
     * Characteristic found under Control_TX_CHAR_UUID; null until discovery finds it and null
     * again after disconnect, so every reader must null-check it.
     */
    @JvmField
    protected var controlTxCharacteristic: BluetoothGattCharacteristic? = null
    @JvmField
    var mControlRxCharacteristic: BluetoothGattCharacteristic? = null

    /**
     * Protected accessor over the same field; it returns null when the service is absent or the
     * device has disconnected.
     */
    protected fun getControlRxCharacteristic(): BluetoothGattCharacteristic? = mControlRxCharacteristic

    /**
     * 定义Callback接口
     */
    interface ControlUARTManagerCallback : GenericAccessManagerCallback {

        //接收远程发送的指令的类型~
        fun onReadBondingInformation(device: BluetoothDevice, bleData: BleData) {}
        /**
         * Methods with a default empty body, like this one, may be left unimplemented; the
         * body-less ones further down, such as onWriteUserInformation, onBondingRequest and
         * onReadLog, must be implemented by every callback class.
         */
        fun onSetControlCommand(device: BluetoothDevice, isSuccess: Boolean) {}
        fun onSimulateFitFile(device: BluetoothDevice, isSuccess: Boolean) {}
        fun onPhoneCallReject(device: BluetoothDevice) {}
        fun onRequestEphemerisInformation(device: BluetoothDevice) {}
        fun onSendEphemerisComplete(device: BluetoothDevice) {}
        fun onDeleteWorkout(device: BluetoothDevice, isSuccess: Boolean) {}
        fun onCancelBondingStatus(device: BluetoothDevice, isSuccess: Boolean) {}
        fun onCyclingStatusChange(device: BluetoothDevice, cyclingStatus: CyclingStatus) {}
        fun onMapListReceived(device: BluetoothDevice, mapList: List<MapData>) {}
        fun onMapDownloadReceived(device: BluetoothDevice, downloadingMapInfoList: List<MapData>) {}
        /**
         * Results in this group arrive as raw Byte error codes rather than success flags; this
         * class does not interpret them.
         */
        fun onRoutePlanFileSet(device: BluetoothDevice, errorCode: Byte) {}
        fun onDeleteRoutePlanFile(device: BluetoothDevice, errorCode: Byte) {}
        /**
         * Hands over the undecoded Data payload; no parsing happens here.
         */
        fun onDeviceVersionDataReceived(device: BluetoothDevice, data: Data) {}
        fun onExitSensorPageResult(device: BluetoothDevice, isSuccess: Boolean) {}
        fun onSetSensorResult(device: BluetoothDevice, isSuccess: Boolean) {}
        fun onConfigMapRotation(device: BluetoothDevice, isSuccess: Boolean) {}
        fun onReadWorkoutListByRange(device: BluetoothDevice, message: Training.training_message) {}
        fun onRoutePlanFileProgress(device: BluetoothDevice, id: Long, size: Long) {}


        //回调发送命令超时的指令类型~
        fun onSendCommandTimeOut(device: BluetoothDevice?, writeCommand: WriteCommand) {}

        //回调传输错误~
        fun onTransmissionError(device: BluetoothDevice, msg: String, errorCode: Int) {}

        //回调发送 用户信息 的结果
        fun onWriteUserInformation(device: BluetoothDevice, isSuccess: Boolean)

        //回调设置 单位 的结果
        fun onWriteUnit(device: BluetoothDevice, isSuccess: Boolean)

        //回调设置 按键 的结果
        fun onWriteKeySetting(device: BluetoothDevice, isSuccess: Boolean)

        //回调设置 页面 的结果
        fun onWritePage(device: BluetoothDevice, isSuccess: Boolean)

        //回调设置 背光 的结果
        fun onWriteBackgroundLightSetting(device: BluetoothDevice, isSuccess: Boolean)

        //回调设置 排圈 的结果
        fun onWriteLapConfig(device: BluetoothDevice, isSuccess: Boolean)

        //回调设置 自动 的结果
        fun onWriteAutomaticSetting(device: BluetoothDevice, isSuccess: Boolean)

        //回调设置 声音 的结果
        fun onWriteSoundSetting(device: BluetoothDevice, isSuccess: Boolean)

        //回调设置 显示颜色 的结果
        fun onWriteDisplayColorSetting(device: BluetoothDevice, isSuccess: Boolean)

        //回调设置 功率设置 的结果
        fun onWritePowerSetting(device: BluetoothDevice, isSuccess: Boolean)

        //回调设置 GPS设置 的结果
        fun onWriteGPSSetting(device: BluetoothDevice, isSuccess: Boolean)

        //回调设置 车辆信息 的结果
        fun onWriteBikeInformation(device: BluetoothDevice, isSuccess: Boolean)

        //回调设置 设备序列号 的结果
        fun onWriteSerialNumber(device: BluetoothDevice, isSuccess: Boolean)

        //回调 删除车辆信息 的结果
        fun onDeleteBikeInformation(device: BluetoothDevice, isSuccess: Boolean)

        //回调设置 设置语言包下载地址 的结果
        fun onWriteLanguagePackDownloadUrl(device: BluetoothDevice, isSuccess: Boolean)

        //回调设置 报警 的结果
        fun onWriteAlarmConfig(device: BluetoothDevice, isSuccess: Boolean)


        //回调上传和读取【用户数据】响应内容~
        fun onReadUserInformation(device: BluetoothDevice, msg: Config.user_data_msg) {}

        //回调上传和读取【单位信息】响应内容~
        fun onReadUnit(device: BluetoothDevice, msg: List<Config.unit_msg>) {}

        //回调【按键设置】响应内容~
        fun onReadKeySetting(device: BluetoothDevice, message: List<Config.key_set_msg>) {}

        //回调上传和读取【页面信息】响应内容~
        fun onReadPage(device: BluetoothDevice, msg: List<Config.page_msg>, pageStatus: Config.cur_page_status_msg) {}

        //回调读取页面信息的响应内容~
        fun onReadPageInformation(device: BluetoothDevice, pageStatus: Config.cur_page_status_msg) {}

        //回调上传和读取【传感器】响应内容~
        fun onReadSensorList(device: BluetoothDevice, msg: List<Sensor.sensor_data_message>) {}

        //回调上传和读取【环圈设置】响应内容~
        fun onReadLapConfig(device: BluetoothDevice, message: List<Config.lap_msg>) {}

        //回调上传和读取【自动设置】响应内容~
        fun onReadAutomaticSetting(device: BluetoothDevice, message: List<Config.auto_set_msg>) {}

        //回调上传和读取【报警】响应内容~
        fun onReadAlarmConfig(device: BluetoothDevice, message: List<Config.alarm_msg>) {}

        //回调上传和读取【语言】响应内容~
        fun onReadLanguagePack(device: BluetoothDevice, message: Config.language_msg) {}

        //回调上传和读取【声音设置】响应内容~
        fun onReadSoundSetting(device: BluetoothDevice, message: Config.config_msg) {}

        //回调上传和读取【显示颜色设置】响应内容~
        fun onReadDisplayColorSetting(device: BluetoothDevice, message: Config.config_msg) {}

        //回调上传和读取【功率设置】响应内容~
        fun onReadPowerSetting(device: BluetoothDevice, message: Config.config_msg) {}

        //回调上传和读取【GPS设置】响应内容~
        fun onReadGPSSetting(device: BluetoothDevice, message: Config.config_msg) {}

        //回调上传和读取【背光设置】响应内容~
        fun onReadBackgroundLightSetting(device: BluetoothDevice, message: Config.config_msg) {}

        //回调上传和读取【自行车信息】响应内容~
        fun onReadBikeInformation(device: BluetoothDevice, msg: List<Config.bike_msg>) {}

        //回调【添加车辆信息】响应内容~
        fun onAddBikeInformation(device: BluetoothDevice, isSuccess: Boolean) {}

        //回调上传和读取【训练信息】响应内容~
        fun onReadWorkoutModuleInformation(device: BluetoothDevice, message: Training.training_message) {}

        //回调训练文件列表的响应内容~
        fun onReadWorkoutListInformation(device: BluetoothDevice, listInformation: Common.file_list_get_message) {}

        //回调读取指定活动文件（训练文件）的响应内容~
        fun onReadActivityListInformation(device: BluetoothDevice, listInformation: Common.file_list_get_message) {}

        //回调读取指定路书列表文件（路书列表文件）的响应内容~
        fun onReadRoutePlanListInformation(device: BluetoothDevice, listInformation: Common.file_list_get_message) {}

        //回调【地图下载状态】相应内容~
        fun onMapDownloadStatus(device: BluetoothDevice, errorCode: Byte) {}

        //回调【删除指定区域全部地图】相应内容~
        fun onAllMapInSpecifiedIslandDeleteReceived(device: BluetoothDevice, errorCode: Byte) {}

        //回调【删除地图】相应内容~
        fun onMapDeleteReceived(device: BluetoothDevice, errorCode: Byte) {}

        //回调固件升级状态的相应内容~
        fun onEnterDFU(device: BluetoothDevice, errorCode: Byte) {}

        //回调固件升级进度~
        fun onFirmwareUpdateProgress(device: BluetoothDevice, progress: Int) {}

        //回调固件升级最终结果~
        fun onFirmwareUpdateStatus(device: BluetoothDevice, errorCode: Byte) {}

        //回调地图升级状态的相应内容~
        fun onMapUpdateReceived(device: BluetoothDevice, mapList: List<MapData>) {}

        //回调地图升级进度~
        fun onMapProgressReceived(device: BluetoothDevice, mapList: List<MapData>) {}

        //回调地图升级错误~
        fun onMapUpdateError(device: BluetoothDevice, errorCode: Byte) {}

        //回调地图升级最终结果~
        fun onMapUpdateStatus(device: BluetoothDevice, errorCode: Byte) {}

        //回调绑定请求结果~
        fun onBondingRequest(device: BluetoothDevice, isSuccess: Boolean)

        //回调发送绑定结果~
        fun onSendBondingStatus(device: BluetoothDevice, isSuccess: Boolean)

        //回调WiFi连接结果~
        fun onConnectWiFiResult(device: BluetoothDevice, errorCode: Byte) {}

        //回调传感器连接结果~
        fun onConnectSensorResult(device: BluetoothDevice, isSuccess: Boolean) {}

        //回调删除传感器结果~
        fun onDelSensorResult(device: BluetoothDevice, isSuccess: Boolean) {}

        //回调发送上传路书到设备的结果~
        fun onSendRoutePlanFileStatus(device: BluetoothDevice, errorCode: Byte)

        //回调路书上传完成通知，通知APP路书上传结果~
        fun onSendRoutePlanFileComplete(device: BluetoothDevice, id: Long, fileType: String, isSuccess: Boolean)

        //回调接收蓝牙读取路书列表指令的结果~
        fun onReadRoutePlanList(device: BluetoothDevice, message: RoutePlan.route_plan_data_msg)

        //回调发送使用训练结果~
        fun onSendUseWorkout(device: BluetoothDevice, isSuccess: Boolean)

        //回调接收电话通知结果~
        fun onSendPhoneCallIncomingNotification(device: BluetoothDevice, isSuccess: Boolean)

        //回调接收短信通知结果~
        fun onSendMessageIncomingNotification(device: BluetoothDevice, isSuccess: Boolean)

        //回调接收团队信息发送结果~
        fun onSendTeamInformation(device: BluetoothDevice, isSuccess: Boolean)

        //回调接收请求实时数据结果~
        fun onStartNotificationReceived(device: BluetoothDevice, isSuccess: Boolean)

        //回调实时追踪数据
        fun onRealTimeTrackingDataReceived(device: BluetoothDevice, id: Long, fitContent: ByteArray)

        //回调实时追踪结束
        fun onRealTimeTrackEnd(device: BluetoothDevice, id: Long, fitContent: ByteArray)

        //回调环境信息指令
        fun onRequestEnvironmentInformation(device: BluetoothDevice)

        //回调通道反馈
        fun onChannelEnable(device: BluetoothDevice, isDataChannelEnable: Boolean, isControlChannelEnable: Boolean)

        //回调超时
        fun onTimeOut(device: BluetoothDevice)


        //回调读取序列号的响应内容~
        fun onReadSerialNumber(device: BluetoothDevice, serialNumber: String) {}

        // 回调添加语言包
        fun onAddLanguagePack(device: BluetoothDevice, isSuccess: Boolean)

        // 回调删除语言包
        fun onDeleteLanguagePack(device: BluetoothDevice, isSuccess: Boolean)

        // 回调读取设备状态
        fun onReadDeviceStatus(device: BluetoothDevice, msg: DevStatus.dev_status_msg)

        // 回调写入语言包
        fun onSetLanguagePack(device: BluetoothDevice, isSuccess: Boolean)

        //回调读取语言包信息
        fun onReadLanguagePackInformation(device: BluetoothDevice, languagePackMessage: LanguagePack.language_pack_msg)

        //回调读取语言包列表
        fun onReadLanguagePackList(device: BluetoothDevice, languagePackMessage: LanguagePack.language_pack_msg)

        //回调WiFi开关状态
        fun onReadWiFiStatus(device: BluetoothDevice, isOpen: Boolean) {}



        //回调设置WiFi开关的响应内容~
        fun onSetWiFiStatus(device: BluetoothDevice, isSuccess: Boolean) {}

        //回调读取WiFi自动开关的响应内容~
        fun onReadWiFiAutoStatus(device: BluetoothDevice, isOpen: Boolean) {}

        //回调设置WiFi自动开关的响应内容~
        fun onSetWiFiAutoStatus(device: BluetoothDevice, isSuccess: Boolean) {}

        //回调读取WiFi列表的响应内容~
        fun onReadWiFiList(device: BluetoothDevice, wiFiInformationList: List<WiFiData>) {}

        //回调读取工厂调试信息的响应内容~
        fun onReadFactoryDebugMessage(device: BluetoothDevice, message: Factory.factory_msg)


        //回调读取日志数目的响应内容~
        fun onReadLogNumber(device: BluetoothDevice, message: Log.log_msg)

        //回调读取日志内容的响应内容~
        fun onReadLog(device: BluetoothDevice, message: Log.log_msg)
    }


    /**
     * Declared internal, so these UUIDs are visible only to code in the same module.
     */
    companion object {
        /**
         * All three share one base and differ only in the first group (0001 for the service, 0002
         * and 0003 for the characteristics); FourthUARTManager uses the same pattern with a
         * different final group, and that suffix is what tells the two services apart.
         */
        internal val Control_UART_SERVICE_UUID: UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca8e")
        /**
         * Its characteristic is stored in mControlRxCharacteristic.
         */
        internal val Control_RX_CHAR_UUID: UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca8e")
        /**
         * Its characteristic is stored in controlTxCharacteristic.
         */
        internal val Control_TX_CHAR_UUID: UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca8e")
    }

    /**
     * Declared inner so its overrides can write the enclosing manager's characteristic fields;
     * abstract, so a concrete manager must subclass it to complete the callback chain.
     */
    protected abstract inner class ControlUARTManagerGattCallback : GenericAccessManagerGattCallback() {


        /**
         * The lookup runs before the parent check, so the fields are filled even when the parent
         * already reports support.
         */
        override fun isOptionalServiceSupported(gatt: BluetoothGatt): Boolean {
            // If the service is missing, apply is skipped and the fields keep their current
            // values, which are null on a first connection and after onDeviceDisconnected.
            gatt.getService(Control_UART_SERVICE_UUID)?.apply {
                controlTxCharacteristic = getCharacteristic(Control_TX_CHAR_UUID)
                mControlRxCharacteristic = getCharacteristic(Control_RX_CHAR_UUID)
            }
            // Returns true when the parent reports support or when at least one of the two
            // characteristics exists, so a device exposing only TX still counts as supported;
            // callers must still check each field for null.
            return super.isOptionalServiceSupported(gatt) || mControlRxCharacteristic != null || controlTxCharacteristic != null
        }

        /**
         * Parent cleanup runs first, then both handles are dropped so a later connection cannot
         * reuse characteristics from the old GATT session.
         */
        override fun onDeviceDisconnected() {
            super.onDeviceDisconnected()
            mControlRxCharacteristic = null
            controlTxCharacteristic = null
        }

    }
}
