/*
 * Merges the callbacks of CSCManager.CSCManagerCallback and the Nordic library's
 * BleManagerCallbacks into one listener type, and gives each member declared in this body an empty
 * default. An implementer can therefore override only the events it cares about, and every other
 * event declared here is dropped. The events come in a few shapes: connection and bonding
 * lifecycle events, raw Data payloads, Boolean acknowledgements of writes, Byte error codes, and
 * decoded message objects from the bean package. The interface keeps no state and sets no call
 * order of its own, so events arrive in whatever order the invoking code produces them.
 */
package com.melnevel.blelib

import android.bluetooth.BluetoothDevice

import com.melnevel.blelib.bean.BleData
import com.melnevel.blelib.bean.Common
import com.melnevel.blelib.bean.Config
import com.melnevel.blelib.bean.DevStatus
import com.melnevel.blelib.bean.DeviceSettings
import com.melnevel.blelib.bean.Factory
import com.melnevel.blelib.bean.FitDecodeResult
import com.melnevel.blelib.bean.HistoryActivity
import com.melnevel.blelib.bean.LanguagePack
import com.melnevel.blelib.bean.Log
import com.melnevel.blelib.bean.MapData
import com.melnevel.blelib.bean.RoutePlan
import com.melnevel.blelib.bean.Sensor
import com.melnevel.blelib.bean.Training
import com.melnevel.blelib.bean.WiFiData
import com.melnevel.blelib.manager.CSCManager
import com.melnevel.blelib.utils.ErrorCode

import no.nordicsemi.android.ble.BleManagerCallbacks
import no.nordicsemi.android.ble.data.Data

/**
 * Every member here is an override with a no-op body, so a class implementing this interface
 * compiles without defining any of them. A supertype member that is not redeclared here keeps
 * whatever form the supertype gives it, so it may still need an implementation.
 */
interface IGPBleManagerCallback : CSCManager.CSCManagerCallback, BleManagerCallbacks {
    /**
     * @return 发送蓝牙配对指令结果
     */
    override fun onSendBondingStatus(device: BluetoothDevice, isSuccess: Boolean) {}

    /**
     * @return 取消蓝牙配对结果
     */
    override fun onCancelBondingStatus(device: BluetoothDevice, isSuccess: Boolean) {}

    /**
     * 连接wifi
     */
    override fun onConnectWiFiResult(device: BluetoothDevice, errorCode: Byte)
    {}

    /**
     * 设置wifi开关
     */
    @Deprecated(message = "droped")
    override fun onSetWiFiStatus(device: BluetoothDevice, isSuccess: Boolean)
    {}
    /**
     * This member is kept as an override despite the deprecation mark. It is still declared by a
     * supertype, so deleting it here would only remove the empty default, not the event itself.
     */
    @Deprecated(message = "droped")
    override fun onReadWiFiStatus(device: BluetoothDevice, isOpen: Boolean)
    {}
    /**
     * Delivers the scanned networks as WiFiData entries. The empty default discards the list, so
     * any screen that shows networks must override this.
     */
    override fun onReadWiFiList(device: BluetoothDevice, wiFiInformationList: List<WiFiData>)
    {}
    /**
     * Acknowledges a write of the automatic Wi-Fi setting with a plain success flag. Unlike
     * onConnectWiFiResult, which reports a Byte code, it passes no error detail.
     */
    override fun onSetWiFiAutoStatus(device: BluetoothDevice, isSuccess: Boolean)
    {}
    /**
     * This is the read counterpart of onSetWiFiAutoStatus. isOpen reports the current state, not
     * whether the read succeeded.
     */
    override fun onReadWiFiAutoStatus(device: BluetoothDevice, isOpen: Boolean)
    {}
    /**
     * Reports the outcome of starting notifications as a Boolean, the same shape as the other
     * isSuccess acknowledgements.
     */
    override fun onStartNotificationReceived(device: BluetoothDevice, isSuccess: Boolean) {}

    /**
     * 电池电压
     */
    override fun onBatteryOnVoltReceived(device: BluetoothDevice, data: Int) {}

    /**
     * 上传踏频
     */
    override fun onCrankDataChanged(device: BluetoothDevice, crankCadence: Float, gearRatio: Float) {}

    /**
     * 骑行状态改变
     */
    override fun onCyclingStatusChange(device: BluetoothDevice, cyclingStatus: CyclingStatus) {}
    /**
     * Acknowledges a control command write. The command itself is not echoed back, so an
     * implementer that issues several commands must track which one this answers.
     */
    override fun onSetControlCommand(device: BluetoothDevice, isSuccess: Boolean) {}

    /**
     * 序列号
     */
    override fun onReadSerialNumber(device: BluetoothDevice, serialNumber: String) {}
    /**
     * Write result for the serial number. Only success or failure comes back, not the value that
     * was stored.
     */
    override fun onWriteSerialNumber(device: BluetoothDevice, isSuccess: Boolean) {}

    /**
     * Delivers the device's settings as one DeviceSettings object. onWriteDeviceInformation, next,
     * is the matching write acknowledgement.
     */
    override fun onReadDeviceInformation(device: BluetoothDevice, settings: DeviceSettings) {}
    /**
     * Pairs with onReadDeviceInformation and returns only a success flag.
     */
    override fun onWriteDeviceInformation(device: BluetoothDevice, isSuccess: Boolean) {}

    /**
     * A general error event carrying both a text message and an Int code. onTransmissionError
     * below has the same parameter shape but is a separate event, so an implementer that wants
     * every failure must override both.
     */
    override fun onError(device: BluetoothDevice, message: String, errorCode: Int) {}

    /**
     * 传输错误
     */
    override fun onTransmissionError(device: BluetoothDevice, msg: String, errorCode: Int) {}

    /**
     * 超时
     */
    override fun onTimeOut(device: BluetoothDevice) {}

    /**
     * 传感器
     */
    override fun onReadSensorList(device: BluetoothDevice, msg: List<Sensor.sensor_data_message>) {}

    /**
     * Acknowledges the incoming-call alert sent to the device. A rejection of the call arrives
     * separately through onPhoneCallReject.
     */
    override fun onSendPhoneCallIncomingNotification(device: BluetoothDevice, isSuccess: Boolean) {}

    /**
     * 消息来信通知
     */
    override fun onSendMessageIncomingNotification(device: BluetoothDevice, isSuccess: Boolean) {}

    /**
     * 导骑内容
     */
    override fun onSendUseWorkout(device: BluetoothDevice, isSuccess: Boolean) {}

    /**
     * Result of deleting a workout. The Boolean says only whether the request succeeded.
     */
    override fun onDeleteWorkout(device: BluetoothDevice, isSuccess: Boolean) {}

    /**
     * Connection lifecycle events inherited from BleManagerCallbacks. Each one receives only the
     * device, so an implementer tracking several devices must key its state on it.
     */
    override fun onDeviceConnected(device: BluetoothDevice) {}

    /**
     * Reports that a connection attempt is in progress and has not yet completed.
     */
    override fun onDeviceConnecting(device: BluetoothDevice) {}

    /**
     * Reports that the link is gone. Per-device state that an implementer keeps is not cleared
     * unless it overrides this.
     */
    override fun onDeviceDisconnected(device: BluetoothDevice) {}

    /**
     * Reports that a disconnection is in progress, ahead of the final disconnected event.
     */
    override fun onDeviceDisconnecting(device: BluetoothDevice) {}

    /**
     * Reports that the device lacks the services the manager requires. With the empty default, the
     * app gets no signal that the device is unusable.
     */
    override fun onDeviceNotSupported(device: BluetoothDevice) {}

    /**
     * Reports an unexpected loss of the link, as distinct from a requested disconnection.
     */
    override fun onLinkLossOccurred(device: BluetoothDevice) {}

    /**
     * Bonding failure reported by the BLE stack. The results of the device's own bonding commands
     * arrive instead through onSendBondingStatus and onCancelBondingStatus.
     */
    override fun onBondingFailed(device: BluetoothDevice) {}

    /**
     * Reports that the device needs bonding. The confirmation and completion steps arrive later
     * through onBondingRequest and onBonded.
     */
    override fun onBondingRequired(device: BluetoothDevice) {}

    /**
     * 配对状态回调
     */
    override fun onReadBondingInformation(device: BluetoothDevice, bleData: BleData) {}

    /**
     * 通知用户确认配对状态
     */
    override fun onBondingRequest(device: BluetoothDevice, isSuccess: Boolean) {}

    /**
     * 配对成功回调
     */
    override fun onBonded(device: BluetoothDevice) {}

    /**
     * Marks the device as ready for use. In the Nordic library this follows service discovery and
     * initialisation.
     */
    override fun onDeviceReady(device: BluetoothDevice) {}

    /**
     * Receives raw Data that did not match a known event. No other callback gets these bytes, so
     * the default loses them.
     */
    override fun onInvalidDataReceived(device: BluetoothDevice, data: Data) {}

    /**
     * optionalServicesFound tells whether services beyond the required ones were present on the
     * device.
     */
    override fun onServicesDiscovered(device: BluetoothDevice, optionalServicesFound: Boolean) {}

    /**
     * Carries three floats together: a running total, the latest distance and the speed. The units
     * are not fixed here; they depend on the sender.
     */
    override fun onDistanceChanged(device: BluetoothDevice, totalDistance: Float, distance: Float, speed: Float) {}

    /**
     * Raw Data received over the UART path. It pairs with onUARTDataSent, which reports outgoing
     * data.
     */
    override fun onUARTDataReceived(device: BluetoothDevice, data: Data) {}

    /**
     * Reports the Data written over the UART path, so outgoing traffic can be logged next to
     * incoming traffic.
     */
    override fun onUARTDataSent(device: BluetoothDevice, data: Data) {}

    /**
     * The identity and version reads from here through onBatteryDataReceived deliver undecoded
     * Data. Turning the bytes into text or numbers is left to the implementer.
     */
    override fun onManufacturerNameDataReceived(device: BluetoothDevice, data: Data) {}

    /**
     * Software version as raw Data.
     */
    override fun onSoftwareVersionDataReceived(device: BluetoothDevice, data: Data) {}

    /**
     * Firmware version as raw Data. It is separate from the firmware update progress and status
     * events below.
     */
    override fun onFirmwareVersionDataReceived(device: BluetoothDevice, data: Data) {}

    /**
     * Hardware version as raw Data.
     */
    override fun onHardwareVersionDataReceived(device: BluetoothDevice, data: Data) {}

    /**
     * Device version as raw Data, separate from the software, firmware and hardware entries.
     */
    override fun onDeviceVersionDataReceived(device: BluetoothDevice, data: Data) {}

    /**
     * Battery reading as raw Data. It is distinct from onBatteryOnVoltReceived, which already
     * passes an Int.
     */
    override fun onBatteryDataReceived(device: BluetoothDevice, data: Data) {}

    /**
     * Passes the name as a String rather than a success flag.
     */
    override fun onWriteDeviceNameReceived(device: BluetoothDevice, name: String) {}

    /**
     * Device name already decoded to a String, unlike the Data-based reads above.
     */
    override fun onDeviceNameDataReceived(device: BluetoothDevice, name: String) {}

    /**
     * 固件升级进度
     */
    override fun onFirmwareUpdateProgress(device: BluetoothDevice, progress: Int) {}

    /**
     * Manufacturer ID as a String. The write results for the manufacturer name and ID follow as
     * two separate Boolean callbacks.
     */
    override fun onManufacturerIDReceived(device: BluetoothDevice, id: String) {}

    /**
     * Boolean acknowledgement for writing the manufacturer name.
     */
    override fun onWriteManufacturerNameReceived(device: BluetoothDevice, isSuccess: Boolean)
    {}

    /**
     * Boolean acknowledgement for writing the manufacturer ID. It is independent of the name
     * write, so each write is confirmed on its own.
     */
    override fun onWriteManufacturerIDReceived(device: BluetoothDevice, isSuccess: Boolean) {}

    /**
     * 进入Dfu模式回调
     */
    override fun onEnterDFU(device: BluetoothDevice, errorCode: Byte)
    {}
    /**
     * 固件升级状态
     */
    override fun onFirmwareUpdateStatus(device: BluetoothDevice, errorCode: Byte)
    {}

    /**
     * @return 读取到的地图列表
     */
    override fun onMapListReceived(device: BluetoothDevice, mapList: List<MapData>) {}

    /**
     * @return 删除地图返回值
     */
    override fun onMapDeleteReceived(device: BluetoothDevice, errorCode: Byte) {}

    /**
     * @return 下载中的地图信息
     */
    override fun onMapDownloadReceived(device: BluetoothDevice, downloadingMapInfoList: List<MapData>) {}

    /**
     * @return 地图下载进度
     */
    override fun onMapProgressReceived(device: BluetoothDevice, mapList: List<MapData>) {}

    /**
     * @return 地图更新列表
     */
    override fun onMapUpdateReceived(device: BluetoothDevice, mapList: List<MapData>) {}

    /**
     * @return 地图更新状态
     */
    override fun onMapUpdateStatus(device: BluetoothDevice, errorCode: Byte) {}

    /**
     * @return 读取到的工厂调试信息
     */
    override fun onReadFactoryDebugMessage(device: BluetoothDevice, message: Factory.factory_msg) {}

    /**
     * @return 地图更新错误
     */
    override fun onMapUpdateError(device: BluetoothDevice, errorCode: Byte) {}

    /**
     * @return 删除指定岛上的所有地图返回值
     */
    override fun onAllMapInSpecifiedIslandDeleteReceived(device: BluetoothDevice, errorCode: Byte)
    {}

    /**
     * @return 发送航线文件状态
     */
    override fun onSendRoutePlanFileStatus(device: BluetoothDevice, errorCode: Byte)
    {}

    /**
     * @return 设备请求环境信息
     */
    override fun onRequestEnvironmentInformation(device: BluetoothDevice)
    {}

    /**
     * @return 设备请求星历信息
     */
    override fun onRequestEphemerisInformation(device: BluetoothDevice)
    {}

    /**
     * @return 设置传感器回应状态
     */
    override fun onSetSensorResult(device: BluetoothDevice, isSuccess: Boolean)
    {}

    /**
     * @return 删除传感器回应状态
     */
    override fun onDelSensorResult(device: BluetoothDevice, isSuccess: Boolean)
    {}

    /**
     * @return 连接传感器回应状态
     */
    override fun onConnectSensorResult(device: BluetoothDevice, isSuccess: Boolean)
    {}

    /**
     * @return 退出传感器页面回应状态
     */
    override fun onExitSensorPageResult(device: BluetoothDevice, isSuccess: Boolean)
    {}

    /**
     * @return 读取到的语言包信息
     */
    override fun onReadLanguagePack(device: BluetoothDevice, message: Config.language_msg)
    {}

    /**
     * @return 设置语言包回应状态
     */
    override fun onSetLanguagePack(device: BluetoothDevice, isSuccess: Boolean)
    {}

    /**
     * @return 写入语言包下载地址回应状态
     */
    override fun onWriteLanguagePackDownloadUrl(device: BluetoothDevice, isSuccess: Boolean)
    {}

    /**
     * @return 读取到计圈配置
     */
    override fun onReadLapConfig(device: BluetoothDevice, message: List<Config.lap_msg>)
    {}

    /**
     * @return 设置计圈配置回应状态
     */
    override fun onWriteLapConfig(device: BluetoothDevice, isSuccess: Boolean)
    {}

    /**
     * @return 读取到设备自动配置信息
     */
    override fun onReadAutomaticSetting(device: BluetoothDevice, message: List<Config.auto_set_msg>)
    {}

    /**
     * @return 设置自动配置信息
     */
    override fun onWriteAutomaticSetting(device: BluetoothDevice, isSuccess: Boolean)
    {}

    /**
     * @return 读取到用户信息
     */
    override fun onReadUserInformation(device: BluetoothDevice, msg: Config.user_data_msg)
    {}

    /**
     * @return 设置用户信息回应状态
     */
    override fun onWriteUserInformation(device: BluetoothDevice, isSuccess: Boolean)
    {}

    /**
     * @return 读取到每页数据配置信息
     */
    override fun onReadPage(device: BluetoothDevice, msg: List<Config.page_msg>, pageStatus: Config.cur_page_status_msg)
    {}

    /**
     * @return 读取到当前页面状态
     */
    override fun onReadPageInformation(device: BluetoothDevice, pageStatus: Config.cur_page_status_msg)
    {}

    /**
     * @return 设置页面回应状态
     */
    override fun onWritePage(device: BluetoothDevice, isSuccess: Boolean)
    {}

    /**
     * @return 读取到语言包列表
     */
    override fun onReadLanguagePackList(device: BluetoothDevice, languagePackMessage: LanguagePack.language_pack_msg)
    {}

    /**
     * @return 读取到语言包信息
     */
    override fun onReadLanguagePackInformation(device: BluetoothDevice, languagePackMessage: LanguagePack.language_pack_msg)
    {}

    /**
     * @return 设置车辆信息回应状态
     */
    override fun onWriteBikeInformation(device: BluetoothDevice, isSuccess: Boolean)
    {}

    /**
     * @return 删除车辆信息
     */
    override fun onDeleteBikeInformation(device: BluetoothDevice, isSuccess: Boolean)
    {}

    /**
     * @return 添加车辆信息
     */
    override fun onAddBikeInformation(device: BluetoothDevice, isSuccess: Boolean)
    {}

    /**
     * @return 读取到车辆信息
     */
    override fun onReadBikeInformation(device: BluetoothDevice, msg: List<Config.bike_msg>)
    {}

    /**
     * @return 读取到设备状态
     */
    override fun onReadDeviceStatus(device: BluetoothDevice, msg: DevStatus.dev_status_msg)
    {}

    /**
     * @return 请求日志文件编号
     */
    override fun onReadLogNumber(device: BluetoothDevice, message: Log.log_msg)
    {}

    /**
     * @return 日志文件内容获取
     */
    override fun onReadLog(device: BluetoothDevice, message: Log.log_msg)
    {}

    /**
     * @return 地图下载状态
     */
    override fun onMapDownloadStatus(device: BluetoothDevice, errorCode: Byte)
    {}
    /**
     * @return 设置地图旋转的成功失败
     */
    override fun onConfigMapRotation(device: BluetoothDevice, isSuccess: Boolean)
    {}

    /**
     * @return 设置航线回应状态
     */
    override fun onRoutePlanFileSet(device: BluetoothDevice, errorCode: Byte)
    {}

    /**
     * 当发送命令在规定时间内未收到回应时
     * @param device      发送命令设备
     * @param writeCommand 发送的命令
     */
    override fun onSendCommandTimeOut(device: BluetoothDevice?, writeCommand: WriteCommand)
    {}

    /**
     * @return 设备实时追踪结束数据内容
     */
    override fun onRealTimeTrackEnd(device: BluetoothDevice, id: Long, fitContent: ByteArray)
    {}
    /**
     * @return 设备实时追踪进行中的数据内容
     */
    override fun onRealTimeTrackingDataReceived(device: BluetoothDevice, id: Long, fitContent: ByteArray)
    {}

    /**
     * @return 航线文件发送进度
     */
    override fun onRoutePlanFileProgress(device: BluetoothDevice, id: Long, size: Long)
    {}

    /**
     * @return 心率数据
     */
    override fun onHeartRateMeasurementReceived(device: BluetoothDevice?, heartRate: Int, contactDetected: Boolean?, energyExpanded: Int?, rrIntervals: List<Int>?) {}

    /**
     * @return 解析PB数据异常
     */
    override fun onParsingPBException(device: BluetoothDevice, errMsg: String)
    {}

    /**
     * @return 来电拒接
     */
    override fun onPhoneCallReject(device: BluetoothDevice)
    {}
    /**
     * @return 数据通道与控制通道启用状态
     */
    override fun onChannelEnable(device: BluetoothDevice, isDataChannelEnable: Boolean, isControlChannelEnable: Boolean)
    {}

    /**
     * @return 星历数据传送完毕
     */
    override fun onSendEphemerisComplete(device: BluetoothDevice)
    {}
    /**
     * @return 航线文件发送完毕
     */
    override fun onSendRoutePlanFileComplete(device: BluetoothDevice, id: Long, fileType: String, isSuccess: Boolean)
    {}

    /**
     * @return 删除航线回应状态
     */
    override fun onDeleteRoutePlanFile(device: BluetoothDevice, errorCode: Byte)
    {}

    /**
     * @return 读取到设备历史数据文件内容
     */
    override fun onReadActivityFitFileComplete(device: BluetoothDevice, fileID: Long, fitByteArray: ByteArray, fitDecodeResult: FitDecodeResult?)
    {}

    /**
     * @return 读取到设备历史数据文件内容错误
     */
    override fun onReadActivityFitFileError(device: BluetoothDevice, fileID: Long, error: ErrorCode.CyclingDataError)
    {}

    /**
     * @return 读取到设备历史数据文件内容进度
     */
    override fun onReadActivityFitFileProgress(device: BluetoothDevice, fileID: Long, size: Int)
    {}
    /**
     * @return 读取到设备历史活动列表信息
     */
    override fun onReadActivityListInformation(device: BluetoothDevice, listInformation: Common.file_list_get_message)
    {}

    /**
     * @return 读取到航线列表信息
     */
    override fun onReadRoutePlanListInformation(device: BluetoothDevice, listInformation: Common.file_list_get_message)
    {}

    /**
     * @return 读取到设备导骑列表信息
     */
    override fun onReadWorkoutListInformation(device: BluetoothDevice, listInformation: Common.file_list_get_message)
    {}
    /**
     * @return 读取到设备导骑列表
     */
    override fun onReadWorkoutListByRange(device: BluetoothDevice, message: Training.training_message)
    {}
    /**
     * @return 读取到设备导骑模块信息
     */
    override fun onReadWorkoutModuleInformation(device: BluetoothDevice, message: Training.training_message)
    {}

    /**
     * @return 读取到设备历史活动列表
     */
    override fun onReadActivityReceived(device: BluetoothDevice, activityList: List<HistoryActivity>) {}
    /**
     * Delivers the route plan list as a single message. onReadRoutePlanListInformation reports
     * file-list information with a different payload type as a separate event.
     */
    override fun onReadRoutePlanList(device: BluetoothDevice, message: RoutePlan.route_plan_data_msg) {}

    /**
     * @return 读取到报警配置
     */
    override fun onReadAlarmConfig(device: BluetoothDevice, message: List<Config.alarm_msg>) {}

    /**
     * @return 设置报警参数回应状态
     */
    override fun onWriteAlarmConfig(device: BluetoothDevice, isSuccess: Boolean) {}

    /**
     * @return 设置按键设置回应状态
     */
    override fun onWriteKeySetting(device: BluetoothDevice, isSuccess: Boolean) {}
    /**
     * 添加语言包回应状态
     */
    override fun onAddLanguagePack(device: BluetoothDevice, isSuccess: Boolean) {}
    /**
     * Counterpart to onAddLanguagePack. It reports only whether the deletion succeeded.
     */
    override fun onDeleteLanguagePack(device: BluetoothDevice, isSuccess: Boolean) {}
    /**
     * @return 读取到按键设置
     */
    override fun onReadKeySetting(device: BluetoothDevice, message: List<Config.key_set_msg>) {}

    /**
     * @return 设置GPS回应状态
     */
    override fun onWriteGPSSetting(device: BluetoothDevice, isSuccess: Boolean) {}

    /**
     * @return 设置单位设置回应状态
     */
    override fun onWriteUnit(device: BluetoothDevice, isSuccess: Boolean) {}

    /**
     * @return 读取到单位设置
     */
    override fun onReadUnit(device: BluetoothDevice, msg: List<Config.unit_msg>) {}

    /**
     * @return 读取到功率设置
     */
    override fun onReadPowerSetting(device: BluetoothDevice, message: Config.config_msg) {}

    /**
     * @return 设置功率回应状态
     */
    override fun onWritePowerSetting(device: BluetoothDevice, isSuccess: Boolean) {}
    /**
     * @return 传送骑行队队伍信息回应状态
     */
    override fun onSendTeamInformation(device: BluetoothDevice, isSuccess: Boolean) {}

    /**
     * @return 读取到GPS设置
     */
    override fun onReadGPSSetting(device: BluetoothDevice, message: Config.config_msg) {}

    /**
     * @return 设置背光回应状态
     */
    override fun onWriteBackgroundLightSetting(device: BluetoothDevice, isSuccess: Boolean) {}

    /**
     * @return 读取到背光设置
     */
    override fun onReadBackgroundLightSetting(device: BluetoothDevice, message: Config.config_msg) {}

    /**
     * @return 设置显示配色回应状态
     */
    override fun onWriteDisplayColorSetting(device: BluetoothDevice, isSuccess: Boolean) {}

    /**
     * @return 读取到显示配色设置
     */
    override fun onReadDisplayColorSetting(device: BluetoothDevice, message: Config.config_msg) {}

    /**
     * @return 读取到信号强度
     */
    override fun onReadRssi(device: BluetoothDevice, rssi: Int) {}

    /**
     * Result of deleting an activity FIT file. Unlike the FIT read callbacks, it carries no
     * fileID, so the caller must remember which file it asked to delete.
     */
    override fun onDeleteActivityFitFile(device: BluetoothDevice, isSuccess: Boolean) {}
    /**
     * Boolean result of a simulated FIT file request. Like the other isSuccess acknowledgements,
     * it gives no error detail.
     */
    override fun onSimulateFitFile(device: BluetoothDevice, isSuccess: Boolean) {}
    /**
     * @return 读取到声音设置
     */
    override fun onReadSoundSetting(device: BluetoothDevice, message: Config.config_msg) {}

    /**
     * @return 设置声音设置回应状态
     */
    override fun onWriteSoundSetting(device: BluetoothDevice, isSuccess: Boolean) {}

}
