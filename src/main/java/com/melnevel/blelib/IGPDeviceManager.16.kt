package com.melnevel.blelib

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import com.melnevel.blelib.bean.Back
import com.melnevel.blelib.bean.Common
import com.melnevel.blelib.device.IGPDevice
import com.melnevel.blelib.manager.CSCManager
import com.melnevel.blelib.pbfactory.ConfirmCommand
import com.melnevel.blelib.pbfactory.TransmitCompleteCommand
import com.melnevel.blelib.utils.StringUtils
import java.util.Timer
import java.util.TimerTask
import no.nordicsemi.android.ble.data.Data

class IGPDeviceManager : CSCManager<IGPBleManagerCallback>() {
    private var strictMode: Boolean = false
    private var connectedDevice: IGPDevice? = null
    private val callBackFunction: CallBackFunction by lazy { CallBackFunction() }
    /**
     * This is a non-daemon timer, so its thread keeps running until the timer is cancelled.
     */
    private val dataReceiveTimer = Timer("Data received Timeout Timer", false)
    private var commandIdCounter: Long = 0
    private var commandSequence: Long = 0
    private var activityFitId: Long = 0
    private var currentFileBytesSent: Long = 0

    /**
     * 五种命令进入接收队列的策略
     * */
    private enum class DataReceivePolicy {
        REPEATED,
        APPEND,
        PEAK,
        IDLE,
        BLOCK_ONE
    }

    data class WriteOperation<T>(
        val command: WriteCommand,
        val data: T,
        var commandID: Long,
        val isPeak: Boolean = false,
        val executor: (WriteCommand, T, Long) -> Unit
    ) {
        fun execute(){
            executor(command,data,commandID)
        }
    }

    data class CommandResultBundle(
        val command: WriteCommand,
        val commandResult: CommandResult
    )

    private fun scheduleReceiveTimeout(container: TaskContainer,device: BluetoothDevice,sequence: Long,command: WriteCommand) {
        dataReceiveTimer.purge()
        /**
         * The timeout is read from the device each time a command is scheduled, and a device must
         * be connected. The delay is in milliseconds, as Timer.schedule expects.
         */
        val dataReceiveTimeOut: Long = connectedDevice!!.dataReceiveTimeOut
        dataReceiveTimer.schedule(object : TimerTask() {
            override fun run() {
                // A later command changes commandSequence, so this task then returns without
                // touching the buffer. purge() only drops cancelled tasks, so earlier timers still
                // fire and rely on this check.
                if (commandSequence != sequence){
                    return
                }
                // For protobuf devices a timeout is a failure: partial bytes are dropped and every
                // listener is told before the queue moves on.
                if (iGPDeviceType?.isSupportProtoBuf == true) {
                    container.containerByteArrayOutputStream.reset()
                    mReceivedCallback?.onSendCommandTimeOut(device,command)
                    iGPDeviceProgressListener?.onProgressError()
                    navigationMapListener?.onTimeOut()
                    container.continueDrive(strictMode)
                } else {
                    var tempBuffer: ByteArray? = null
                    try {
                        when (command) {
                            WriteCommand.ReadActivity -> {
                                tempBuffer =
                                    container.containerByteArrayOutputStream.toByteArray()
                                container.containerByteArrayOutputStream.reset()
                                mReceivedCallback?.onReadActivityReceived(device,iGPDeviceType!!.parseActivityList(tempBuffer))
                            }
                            WriteCommand.ReadActivityFitFile -> {
                                tempBuffer =
                                    container.containerByteArrayOutputStream.toByteArray()
                                container.containerByteArrayOutputStream.reset()
                                mReceivedCallback?.onReadActivityFitFileComplete(device, activityFitId,tempBuffer, null)
                            }
                            WriteCommand.DeleteActivityFitFile -> {
                                tempBuffer =
                                    container.containerByteArrayOutputStream.toByteArray()
                                container.containerByteArrayOutputStream.reset()
                                mReceivedCallback?.onDeleteActivityFitFile(device,true)
                            }
                            WriteCommand.ReadDeviceInformation -> {
                                tempBuffer =
                                    container.containerByteArrayOutputStream.toByteArray()
                                container.containerByteArrayOutputStream.reset()
                                mReceivedCallback?.onReadDeviceInformation(device,iGPDeviceType!!.parseUserConfig(tempBuffer))
                            }
                            WriteCommand.WriteDeviceInformation -> {
                                tempBuffer =
                                    container.containerByteArrayOutputStream.toByteArray()
                                container.containerByteArrayOutputStream.reset()
                                mReceivedCallback?.onWriteDeviceInformation(device,true)
                            }
                            WriteCommand.Received -> {
                                tempBuffer =
                                    container.containerByteArrayOutputStream.toByteArray()
                                container.containerByteArrayOutputStream.reset()
                                mReceivedCallback?.onTimeOut(device)
                                iGPDeviceProgressListener?.onProgressError()
                                if (container.containerCommandStatus == WriteCommand.IDLE) {

                                }
                            }
                            else -> {

                            }
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        mReceivedCallback?.onTransmissionError(device,"Data transmission is abnormal, please restart the device",1)
                    } finally {
                        log(
                            "onDataTxReceived",
                            StringUtils.bytesToHexString(tempBuffer)
                        )
                        // This runs in finally, so the queue always advances, even when parsing
                        // throws or the command has no branch.
                        container.continueDrive(strictMode)
                    }
                }
            }
        }, dataReceiveTimeOut)
    }

    /**
     * 按数据包的主服务选择接收通道
     * */
    private fun checkDataChannel(data: Data): BluetoothGattCharacteristic {
        // This needs a non-null payload that can be parsed as a transmit-complete header.
        val command = TransmitCompleteCommand(data.value!!)
        // Devices below generation 3 receive every packet on the main RX characteristic, whatever
        // the service.
        if (connectedDevice!!.generation < 3) {
            return mRxCharacteristic!!
        }
        return when (command.mainService) {
            Common.service_type_index.enum_SERVICE_TYPE_INDEX_BACK.number.toByte() -> {
                // BACK packets go to the fourth characteristic only for the SEND operation. Other
                // BACK operations stay on the main one.
                if (command.mainOperation == Back.BACK_OPERATE_TYPE.enum_BACK_OPERATE_TYPE_SEND.number.toByte()) {
                    mFourthRxCharacteristic!!
                } else {
                    mRxCharacteristic!!
                }
            }
            Common.service_type_index.enum_SERVICE_TYPE_INDEX_LOG.number.toByte(),
            Common.service_type_index.enum_SERVICE_TYPE_INDEX_CYCLING_DATA.number.toByte() -> mThirdRxCharacteristic!!
            Common.service_type_index.enum_SERVICE_TYPE_INDEX_ROUTE_PLAN.number.toByte(),
            Common.service_type_index.enum_SERVICE_TYPE_INDEX_TRAINING.number.toByte(),
            Common.service_type_index.enum_SERVICE_TYPE_INDEX_LANGUAGE.number.toByte() -> mFourthRxCharacteristic!!
            else -> mRxCharacteristic!!
        }
    }

    fun readBackgroundLightSetting() {

    }


    /**
     * 写入背光设置
     * */
    fun writeBackgroundLightSetting() {

    }

    /**
     * 读取GPS设置
     * */
    fun readGPSSetting() {

    }

    /**
     * 写入GPS设置
     * */
    fun writeGPSSetting() {

    }


    fun readDisplayColorSetting() {

    }


    fun writeDisplayColorSetting() {

    }

    /**
     * 读取电源设置
     * */
    fun readPowerSetting() {

    }

    /**
     * 写入电源设置
     * */
    fun writePowerSetting() {
    }

    val version = 111

    private fun isConfirmSuccess(it: Data): Boolean {
        // A confirm status of 0 means success. Any other value counts as failure.
        return ConfirmCommand(it.value!!).status == 0
    }
}
