package com.melnevel.blelib

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import com.melnevel.blelib.bean.Firmware
import com.melnevel.blelib.bean.FirmwareData
import com.melnevel.blelib.bean.MapData
import com.melnevel.blelib.bean.RoutePlan
import com.melnevel.blelib.bean.RoutePlanData
import com.melnevel.blelib.device.IGPDevice
import com.melnevel.blelib.manager.CSCManager
import com.melnevel.blelib.pbfactory.BaseFactory
import com.melnevel.blelib.pbfactory.FirmwareUpgradeServiceFactory
import com.melnevel.blelib.pbfactory.MapManagementServiceFactory
import com.melnevel.blelib.pbfactory.RoutePlanServiceFactory
import com.melnevel.blelib.pbfactory.TransmitCompleteCommand
import no.nordicsemi.android.ble.data.DataSplitter

class IGPDeviceManager : CSCManager<IGPBleManagerCallback>() {

    private var connectedDevice: IGPDevice?=null

    /**
     * Each characteristic has its own task container, so commands on different characteristics are
     * tracked separately.
     */
    internal val taskContainers = mutableMapOf<BluetoothGattCharacteristic, TaskContainer>()

    private var commandIdCounter: Long = 0

    private var currentRoutePlanId: Long = 0
    private var currentFileType: String = ""

    private var baseProgressOffset: Long = 0

    private var roadPlanTotal : Long = 0

    // 按最大长度切片，并回调每片发送的字节数
    inner class SendDataSplitter(private val onDataSend: (Int) -> Unit) :
        DataSplitter {
        /**
         * Splits by index: chunk n starts at n*maxLength. For 250 bytes and maxLength 100 it
         * yields 100, 100 and 50, then null at index 3, which ends the split. onDataSend gets each
         * chunk's byte count, not a running total.
         */
        override fun chunk(message: ByteArray, index: Int, maxLength: Int): ByteArray? {
            val startPos = index * maxLength
            val chunkSize = Math.min(maxLength, message.size - startPos)
            
            return if (chunkSize > 0) {
                val chunk = ByteArray(chunkSize)
                System.arraycopy(message, startPos, chunk, 0, chunkSize)
                
                onDataSend(chunkSize)

                chunk
            } else {
                null
            }
        }
    }


    /**
     * 发送路书文件，自动分割数据
     * @param id 路书ID
     * @param fileType 文件类型
     * @param data 完整的路书文件数据
     * @param fileName 文件名
     * @param fileDistance 文件距离
     */
    fun sendRoutePlanFile(id:Long,fileType:String,data: ByteArray,fileName:String?,fileDistance:Int?){

        // Falls back to 4096 bytes per chunk when there is no connected device or it has no size.
        val mtuSize = connectedDevice?.sendFileMtuSize ?:4096

        val dataList = data.toList()

        // Each chunk becomes its own queued command. For 10000 bytes and 4096 that is 4096, 4096
        // and 1808. Empty data gives no chunks, so nothing is enqueued and no complete command is
        // sent.
        val chunkSize = mtuSize

        // 分割数据为多个字节数组
        val dataChunks: List<List<Byte>> = dataList.chunked(chunkSize)

        // 逐片加入写入队列
        dataChunks.forEachIndexed { index,it->

            val command = if(index == dataChunks.size-1){
                // Only the last chunk is marked complete. A file that fits in one chunk is sent
                // only as the complete command.
                WriteCommand.SendRoadPanFileComplete
            }else{
                WriteCommand.SendRoadPlanFile
            }

            enqueueCommand(command,RoutePlanData(id, fileType, fileName, fileDistance, it.toByteArray()),true) { cmd, data, commandId ->
                val factory = RoutePlanServiceFactory()
                val message = factory.getMessage(
                    RoutePlan.ROUTE_PLAN_OPERATE_TYPE.enum_ROUTE_PLAN_OPERATE_TYPE_FILE_SEND,
                    strings = arrayOf(data!!.fileType),
                    data = data.fileData,
                    fileName = data.fileName,
                    fileDistance = data.fileDistance,
                    id = data.id.toString(),
                )

                // The end type tells the device whether more chunks follow (2) or this was the
                // last one (3).
                val endType = if(cmd == WriteCommand.SendRoadPlanFile){
                    2
                }else{
                    3
                }
                // 创建TransmitCompleteCommand
                val command = TransmitCompleteCommand(message.second)
                command.setEndType(endType.toByte())
                val completeCmdData = command.getByteArray()

                // 保存当前发送的数据信息用于进度计算
                currentRoutePlanId = data.id
                // Saved so the progress callback, which runs later during the split write, can
                // report which route plan it belongs to.
                currentFileType = data.fileType

                // Generation above 2 sends on the fourth RX characteristic. The timeout container
                // below must be picked the same way, or the timeout lands on the wrong queue.
                writeCharacteristic(if(getIGPDeviceType()!!.generation>2) mFourthRxCharacteristic else mRxCharacteristic,message.first).split(
                    SendDataSplitter { progress ->
                        roadPlanTotal = roadPlanTotal + progress
                        // Progress is reported as offset plus the bytes accumulated across chunks,
                        // not per chunk.
                        mReceivedCallback?.onRoutePlanFileProgress(getBluetoothDevice()!!,currentRoutePlanId,baseProgressOffset+roadPlanTotal)
                    }).done {
                    // 发送TransmitCompleteCommand
                    writeCharacteristic(mControlRxCharacteristic,
                        BaseFactory.updateCRC(completeCmdData)
                    ).done { completeDevice ->
                        // 添加6秒超时检测
                        val container = if(getIGPDeviceType()!!.generation>2) taskContainers[mFourthRxCharacteristic]!! else taskContainers[mRxCharacteristic]!!
                        // The 6 second timeout starts only after the transmit-complete command is
                        // written on the control characteristic, not when the data write begins.
                        scheduleCommandTimeout(container, commandId, 6000)
                    }.enqueue()
                }.enqueue()
            }
        }
    }

    /**
     * 设置指定路书文件
     */
    fun setRoutePlanFile(id:Long,fileType:String){
        enqueueCommand(WriteCommand.SetRoadPlanFile,RoutePlanData(id, fileType)){_,data,commandId->
            val factory = RoutePlanServiceFactory()
            val message = factory.getMessage(
                RoutePlan.ROUTE_PLAN_OPERATE_TYPE.enum_ROUTE_PLAN_OPERATE_TYPE_FILE_USE,
                strings = arrayOf(data!!.fileType),
                id = data.id.toString(),
            )
            writeRequestPacket(message,commandId,characteristic = if(getIGPDeviceType()!!.generation>2) mFourthRxCharacteristic!! else mRxCharacteristic!!)
        }
    }

    /**
     * 读取路书列表信息
     */
    fun readRoutPlanListInformation(){
        enqueueCommand<Any>(WriteCommand.ReadRoutPlanListInformation){_,data,commandId->
            val factory = RoutePlanServiceFactory()
            val message = factory.getMessage(
                RoutePlan.ROUTE_PLAN_OPERATE_TYPE.enum_ROUTE_PLAN_OPERATE_TYPE_LIST_NUM_GET,
            )
            writeRequestPacket(message,commandId,characteristic = if(getIGPDeviceType()!!.generation>2) mFourthRxCharacteristic!! else mRxCharacteristic!!)
        }
    }

    /**
     * 修改路书文件名
     */
    fun modifyRoutPlanFileName(id:Long,fileType:String,fileName:String,modifyResult:(BluetoothDevice,Boolean)->Unit){
        // The response handler is set before the command is queued, so a reply cannot arrive
        // before it is in place.
        getCallBackFunction().setOnResponse(modifyResult)
        enqueueCommand(WriteCommand.ModifyRoutPlanFileName,RoutePlanData(id, fileType, fileName)){_,data,commandId->
            val factory = RoutePlanServiceFactory()
            val message = factory.getMessage(
                RoutePlan.ROUTE_PLAN_OPERATE_TYPE.enum_ROUTE_PLAN_OPERATE_TYPE_RENAME,
                fileName = data!!.fileName,
                strings = arrayOf(data.fileType),
                id = data.id.toString()
            )
            writeRequestPacket(message,commandId,characteristic = if(getIGPDeviceType()!!.generation>2) mFourthRxCharacteristic!! else mRxCharacteristic!!)
        }
    }

    /**
     * 更新固件
     */
    fun updateFirmware(firmwareData: FirmwareData){
        enqueueCommand(WriteCommand.UpdateFirmware,firmwareData){_,data,commandId->
            val factory = FirmwareUpgradeServiceFactory()
            val message = factory.getMessage(
                Firmware.FIRMWARE_OPERATE_TYPE.enum_FIRMWARE_OPERATE_TYPE_MCU_UPDATE,
                data
            )

            writeRequestPacket(message,commandId)
        }
    }

    /**
     * 读取地图列表
     */
    fun readMapList(){
        enqueueCommand<Any>(WriteCommand.ReadMapList){_,data,commandId->
            val factory = MapManagementServiceFactory()
            val message = factory.getMessage(com.melnevel.blelib.bean.Map.MAP_OPERATE_TYPE.enum_MAP_OPERATE_TYPE_LIST_GET)
            writeRequestPacket(message,commandId)
        }
    }

    /**
     * 下载地图
     */
    fun sendDownloadMap(vararg mapData: MapData){
        enqueueCommand(WriteCommand.DownloadMap,mapData){_,data,commandId->
            val factory = MapManagementServiceFactory()
            val downloadMapData = data!!
            val message = factory.getMessage(
                com.melnevel.blelib.bean.Map.MAP_OPERATE_TYPE.enum_MAP_OPERATE_TYPE_DOWNLOAD,
                *downloadMapData
            )
            // Downloads pass 6000 here, while the other requests use the default.
            writeRequestPacket(message,commandId,6000)
        }
    }

    /**
     * 更新地图
     */
    fun sendUpdateMap(vararg mapData: MapData){
        enqueueCommand(WriteCommand.UpdateMap,mapData){_,data,commandId->
            val factory = MapManagementServiceFactory()
            val downloadMapData = data!!
            val message = factory.getMessage(
                com.melnevel.blelib.bean.Map.MAP_OPERATE_TYPE.enum_MAP_OPERATE_TYPE_ASSIGN_UPDATE,
                *downloadMapData
            )
            writeRequestPacket(message,commandId)
        }
    }
}
