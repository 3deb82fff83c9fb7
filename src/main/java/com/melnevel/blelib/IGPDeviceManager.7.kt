package com.melnevel.blelib

import android.bluetooth.BluetoothGattCharacteristic
import com.melnevel.blelib.bean.Ble
import com.melnevel.blelib.bean.BleData
import com.melnevel.blelib.bean.Factory
import com.melnevel.blelib.bean.Firmware
import com.melnevel.blelib.bean.Map.MAP_OPERATE_TYPE
import com.melnevel.blelib.bean.MapData
import com.melnevel.blelib.manager.CSCManager
import com.melnevel.blelib.manager.LoggerCallBack
import com.melnevel.blelib.pbfactory.FirmwareUpgradeServiceFactory
import com.melnevel.blelib.pbfactory.ManufacturerServiceFactory
import com.melnevel.blelib.pbfactory.MapManagementServiceFactory
import com.melnevel.blelib.pbfactory.PairBondServiceFactory
import java.io.File
import java.util.LinkedList
import no.nordicsemi.android.ble.Request
import no.nordicsemi.android.dfu.DfuProgressListener
import no.nordicsemi.android.dfu.DfuServiceListenerHelper

class IGPDeviceManager(private val deviceName: String?) : CSCManager<IGPBleManagerCallback>() {

    //严格模式
    private var strictMode = false

    private var iGPDeviceProgressListener: IGPDeviceProgressListener? = null

    private var writeSequence = 0L
    private var recordSequence = 0L
    private var recordSequenceOld = 0L
    private var retrySequence = 0L
    private var lastSequence = 0L

    //是否使能了control channel
    private var controlChannelEnabled = false

    //是否使能了alldata channel
    private var allDataChannelReady = false

    private val pendingBytes = LinkedList<Byte>()

    /**
     * Each container is keyed by its characteristic. Status and progress methods expect one to
     * exist for mRxCharacteristic.
     */
    internal val taskContainers = mutableMapOf<BluetoothGattCharacteristic, TaskContainer>()


    fun deleteMap(vararg mapData: MapData) {
        addWriteTask(WriteCommand.DeleteMap, mapData) { _, datas, requestId ->
            val message = MapManagementServiceFactory().getMessage(
                MAP_OPERATE_TYPE.enum_MAP_OPERATE_TYPE_ASSIGN_DEL,
                *datas!!
            )
            // Every write task hands its requestId on to writeMessage along with the built
            // message.
            writeMessage(message, requestId)
        }
    }

    /**
     * 删除指定岛屿的所有地图
     * @param areaType 线路区域
     */
    fun deleteAllMapInSpecifiedIsland(areaType: Int) {
        // The island's areaType is carried as MapData.location.
        addWriteTask(WriteCommand.DeleteAllMapInInSpecifiedIsland, MapData(location = areaType)) { _, data, requestId ->
            val command = MapManagementServiceFactory()
                .getMessage(
                    MAP_OPERATE_TYPE.enum_MAP_OPERATE_TYPE_ALL_DEL,
                    data!!
                )
            writeMessage(command, requestId)
        }
    }

    /**
     * 读取地图升级进度
     */
    fun readMapUpdateProgress() {
        addWriteTask<Any>(WriteCommand.MapUpdateProgress) { _, _, requestId ->
            val command = MapManagementServiceFactory()
                .getMessage(
                    MAP_OPERATE_TYPE.enum_MAP_OPERATE_TYPE_PROGRESS_GET
                )
            writeMessage(command, requestId)
        }
    }

    /**
     * 取消地图下载
     */
    fun cancelDownloadMap() {
        addWriteTask<Any>(WriteCommand.CancelDownloadMap) { _, _, requestId ->
            val command = MapManagementServiceFactory().getMessage(
                MAP_OPERATE_TYPE.enum_MAP_OPERATE_YPTE_CANCEL_DOWNLOAD
            )
            writeMessage(command, requestId)
        }
    }

    /**
     * 配置地图旋转方式
     * @param isAutoRotation 是否自动旋转
     */
    fun configMapRotation(isAutoRotation: Boolean) {
        addWriteTask(WriteCommand.ConfigMapRotation, isAutoRotation) { _, autoRotation, requestId ->
            val rotation = if (autoRotation!!) {
                // Auto rotation is sent as 0 and fixed rotation as 1, so true → 0 and false → 1;
                // this is the reverse of a plain boolean-to-int mapping.
                0
            } else {
                1
            }
            val command = MapManagementServiceFactory().getMessage(
                MAP_OPERATE_TYPE.enum_MAP_CONFIG_CMD,
                MapData(rotation = rotation)
            )
            writeMessage(command, requestId)
        }
    }

    /**
     * 读取 rssi
     */
    fun sendReadRssi() {
        // The RSSI read goes straight to the request queue instead of through addWriteTask. Its
        // result is forwarded only if mReceivedCallback is set.
        readRssi().with { device, rssi ->
            mReceivedCallback?.onReadRssi(device, rssi)
        }.enqueue()
    }


    /**
     * 查询固件状态升级进度
     * */
    fun readFirmwareUpdateProgress() {
        addWriteTask<Any>(WriteCommand.UpdateFirmwareProgress) { _, _, requestId ->
            val command = FirmwareUpgradeServiceFactory().getMessage(
                Firmware.FIRMWARE_OPERATE_TYPE.enum_FIRMWARE_OPERATE_TYPE_PROGRESS
            )
            writeMessage(command, requestId)
        }
    }


    /**
     * 取消注册[dfuProgressListener]
     * @param dfuProgressListener 为 null 时不做任何操作
     */
    fun unregisterProgressListener(dfuProgressListener: DfuProgressListener? = null) {
        // A null listener makes this a no-op, so it is safe to call without checking first.
        if (dfuProgressListener == null) return
        DfuServiceListenerHelper.unregisterProgressListener(context, dfuProgressListener)
    }

    /**
     * 清空所有任务
     */
    fun clearAllTask() {
        taskContainers.forEach {
            it.value.containerQueue.clear()
        }

        // Only these three counters are reset; writeSequence and lastSequence keep their values.
        recordSequence = 0L
        recordSequenceOld = 0L
        retrySequence = 0L

        taskContainers.forEach {
            it.value.containerByteArrayOutputStream.reset()
        }
        pendingBytes.clear()
        taskContainers.forEach {
            // Containers are driven again only after every queue, sequence counter, buffer and
            // pendingBytes has been reset.
            it.value.continueDrive(true)
        }
    }

    /**
     * 清除队列中除正在发送的包之外的任务
     */
    fun clearLeftTask() {
        // Only the queues are emptied; containerCurrentOperation is left as it is, so the
        // operation already being sent is not cancelled.
        taskContainers.forEach {
            it.value.containerQueue.clear()
        }

        // The listener gets the current command and the now-empty queue. This throws if no
        // container is registered for mRxCharacteristic.
        iGPDeviceProgressListener?.onProgressChange(
            taskContainers[mRxCharacteristic]?.containerCurrentOperation?.command,
            taskContainers[mRxCharacteristic]!!.containerQueue.map { it.command }
        )
    }

    /**
     * 获取当前的任务数量
     */
    fun getTaskSize(): Int = taskContainers.values.sumBy { it.containerQueue.size }

    /**
     * 获取所有的任务
     */
    fun getAllTask(): List<WriteCommand> {
        // Only queued commands are listed, in map order then queue order; current operations are
        // left out.
        return taskContainers.values.flatMap { container ->
            container.containerQueue.map { //获取常规队列中的任务
                it.command
            }
        }
    }

    /**
     * 清除所有状态
     */
    fun clearStatus() {

        // Only the readiness flags are cleared here; queued tasks and buffers remain.
        for (container in taskContainers.values) {
            container.containerReady = false
        }

        allDataChannelReady = false
        controlChannelEnabled = false
    }

    /**
     * 获取当前状态
     */
    fun getCurrentTaskStatus(): WriteCommand {
        // This throws if no container exists for mRxCharacteristic. IDLE is returned only when
        // that container has no current operation.
        if (taskContainers[mRxCharacteristic]!!.containerCurrentOperation == null) {
            return WriteCommand.IDLE
        }

        return taskContainers[mRxCharacteristic]!!.containerCurrentOperation!!.command
    }

    /**
     * 将严格模式设置为true,
     * 默认为false
     */
    fun enableStrictMode() {
        strictMode = true
    }

    /**
     * 将严格模式设置为false,
     * 默认为false
     */
    fun disableStrictMode() {
        strictMode = false

    }

    /**
     * 读取绑定信息
     */
    fun readBondingInformation() {
        addWriteTask<Any>(WriteCommand.ReadBondingInformation) { _, _, requestId ->
            val cmd = PairBondServiceFactory().getMessage(
                Ble.BLE_OPERATE_TYPE.enum_BLE_OPERATE_TYPE_BOND_INFO
            )
            writeMessage(cmd, requestId)
        }
    }

    /**
     * 发送解绑请求
     */
    fun sendCancelBonding() {
        addWriteTask<Any>(WriteCommand.SendCancelBonding) { _, _, requestId ->
            val cmd = PairBondServiceFactory().getMessage(
                Ble.BLE_OPERATE_TYPE.enum_BLE_OPERATE_TYPE_UNBOND
            )
            writeMessage(cmd, requestId)
        }
    }

    /**
     * 请求绑定
     */
    fun requestBonding() {
        addWriteTask<Any>(WriteCommand.RequestBonding) { _, _, requestId ->
            val cmd = PairBondServiceFactory().getMessage(
                Ble.BLE_OPERATE_TYPE.enum_BLE_OPERATE_TYPE_BOND_REQ
            )
            writeMessage(cmd, requestId)
        }
    }


    /**
     * 上报绑定状态
     * @param bleData 绑定状态数据
     */
    fun sendBondingStatus(bleData: BleData) {
        addWriteTask(WriteCommand.SendBondingStatus, bleData) { _, data, requestId ->
            val cmd = PairBondServiceFactory().getMessage(
                Ble.BLE_OPERATE_TYPE.enum_BLE_OPERATE_TYPE_CONNECT_STATUS,
                data
            )
            writeMessage(cmd, requestId)
        }
    }

    override fun refreshDeviceCache(): Request {
        return super.refreshDeviceCache()
    }

    fun setLoggerCallBack(logger: LoggerCallBack){
        this.loggerCallBack = logger
    }

    override fun removeBond(): Request {
        return super.removeBond()
    }

    private var commandSendEnabled: Boolean = true

    /**
     * 设置是否默认解码 FIT
     * @param isDecode
     */
    fun setIsDecodeFitDefault(isDecode: Boolean) {
        // The decode-FIT default is stored in commandSendEnabled.
        commandSendEnabled = isDecode
    }


    /**
     * 读取车头的 SN 号
     */
    fun readSerialNumber() {
        addWriteTask<Any>(WriteCommand.ReadSerialNumber) { _, _, requestId ->
            val cmd = ManufacturerServiceFactory().getMessage(
                Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_SN_GET
            )
            writeMessage(cmd, requestId)
        }
    }

    /**
     * 将sn写入车头
     * @param sn serial number
     */
    fun writeSerialNumber(sn: String) {
        addWriteTask(WriteCommand.WriteSerialNumber, sn) { _, serialNumber, requestId ->
            val cmd = ManufacturerServiceFactory().getMessage(
                Factory.FACTORY_OPERATE_TYPE.enum_FACTORY_OPERATE_TYPE_SN_SET,
                serialNumber
            )
            writeMessage(cmd, requestId)
        }
    }

    fun setLogFile(file: File) {
        this.logFile = file
    }
}
