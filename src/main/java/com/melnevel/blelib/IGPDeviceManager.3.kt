package com.melnevel.blelib

import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log
import com.melnevel.blelib.bean.Common
import com.melnevel.blelib.bean.CyclingData.CYCLING_DATA_OPERATE_TYPE
import com.melnevel.blelib.bean.CyclingData.cycling_data_file_flag_message
import com.melnevel.blelib.manager.CSCManager
import com.melnevel.blelib.pbfactory.CyclingDataServiceFactory
import com.melnevel.blelib.utils.Command
import com.melnevel.blelib.utils.FitUtil
import com.melnevel.blelib.utils.StringUtils

class IGPDeviceManager : CSCManager<IGPBleManagerCallback>() {

    private var commandIdCounter: Long = 0
    private var activityFitId: Long = 0
    private var currentRoutePlanId: Long = 0

    /**
     * Holds one task container per characteristic. Command status and timeouts are tracked per
     * characteristic.
     */
    private val taskContainers: MutableMap<BluetoothGattCharacteristic?, TaskContainer> = mutableMapOf()

    /**
     * The read number of software version
     */
    fun readSoftwareVersion() {
        // On failure only a warning is logged, and the callback is not invoked.
        readCharacteristic(softwareRevisionCharacteristic).with { device, data ->
            mReceivedCallback?.onSoftwareVersionDataReceived(device, data)
        }.fail { _, _ ->
            log(Log.WARN, "device characteristic not found")
        }.enqueue()
    }

    /**
     * The read number of Hardware
     */
    fun readHardwareVersion() {
        readCharacteristic(hardwareRevisionCharacteristic).with { device, data ->
            mReceivedCallback?.onHardwareVersionDataReceived(device, data)
        }.fail { _, _ ->
            log(Log.WARN, "device characteristic not found")
        }.enqueue()
    }

    /**
     * The read  device name  by BLe
     */
    fun readDeviceName() {
        requestDeviceName(false)
    }


    /**
     * The request to update the  device Name by BLe
     */
    private fun requestDeviceName(write: Boolean) {
        readCharacteristic(deviceNameCharacteristic).with { device, data ->
            mReceivedCallback?.onDeviceNameDataReceived(device, StringUtils.bytesToHexString(data.value))
            if (write) {
                // On a write, the name is also reported as text. If getStringValue returns null,
                // appending "" gives the text "null".
                mReceivedCallback?.onWriteDeviceNameReceived(device, data.getStringValue(0) + "")
            }
        }.fail { _, _ ->
            log(Log.WARN, "device characteristic not found")
        }.enqueue()
    }

    /**
     * The read  Manufacturer ID name   by UART 读取厂商ID
     */
    fun readManufacturerID() {
        enqueueCommand(WriteCommand.ReadID, null) { _, _, commandId ->
            log("writeUART", "ReadID")
            writeCharacteristic(mRxCharacteristic, Command.readFactoryIdCommand())
                .before {
                    // The status is set inside before, so it changes only when this write actually
                    // starts, not when it is queued. The !! throws if no container is registered
                    // for mRxCharacteristic.
                    taskContainers[mRxCharacteristic]!!.setContainerCommandStatus(
                        WriteCommand.ReadID
                    )
                    // The timeout is armed at write start, tied to this commandId, so time spent
                    // waiting in the queue does not count against it.
                    scheduleCommandTimeout(taskContainers[mRxCharacteristic]!!, commandId)
                }
                .enqueue()
        }

    }

    /**
     * The write  Manufacturer ID name   by UART 设置厂商ID
     * @param id ID name
     */
    fun writeManufacturerID(id: String) {
        enqueueCommand(WriteCommand.WriteID, id) { _, id, commandId ->
            log("writeUART", "WriteID")
            writeCharacteristic(mRxCharacteristic, Command.modifyFactoryId(id!!))
                .before {
                    taskContainers[mRxCharacteristic]!!.setContainerCommandStatus(
                        WriteCommand.WriteID
                    )
                    scheduleCommandTimeout(taskContainers[mRxCharacteristic]!!, commandId)
                }
                .enqueue()
        }


    }

    /**
     * The write  Manufacturer name   by UART 设置厂商名称
     * @param name Manufacturer name
     */
    fun writeManufacturerName(name: String) {
        enqueueCommand(WriteCommand.WriteManufacturerName, name) { _, name, commandId ->
            log("writeUART", "WriteManufacturerName")
            writeCharacteristic(mRxCharacteristic, Command.modifyFactoryName(name!!))
                .before {
                    taskContainers[mRxCharacteristic]!!.setContainerCommandStatus(
                        WriteCommand.WriteManufacturerName
                    )
                    scheduleCommandTimeout(taskContainers[mRxCharacteristic]!!, commandId)
                }
                .enqueue()
        }

    }

    /**
     * The write  device name  by BLe  更新手机BLE设备广播名称
     * @param name name
     */
    fun writeDeviceName(name: String) {
        writeCharacteristic(deviceNameCharacteristic, name.toByteArray()).enqueue()
        // This read is queued after the write above, so the name reported back is the one read
        // from the device after writing.
        requestDeviceName(true)
    }

    /**
     * The read activity information
     */
    fun readActivityListInformation() {
        enqueueCommand(WriteCommand.ReadActivityListInformation, null) { _, _, commandId ->
            val data = CyclingDataServiceFactory().getMessage(
                CYCLING_DATA_OPERATE_TYPE.enum_CYCLING_DATA_OPERATE_TYPE_LIST_NUM_GET
            )
            // When the device type is unknown, no request is sent for this command.
            getIGPDeviceType()?.let {
                // Devices of generation above 2 take protobuf requests on the third RX
                // characteristic. The !! throws if that characteristic was not discovered.
                if (it.generation > 2) {
                    val mThirdRxCharacteristic = mThirdRxCharacteristic!!
                    sendPairRequest(data, commandId, characteristic = mThirdRxCharacteristic)
                } else {
                    sendPairRequest(data, commandId)
                }
            }


        }

    }

    /**
     * The read activity list
     */
    fun readActivityList(range: Common.file_list_get_message? = null) {
        enqueueCommand(WriteCommand.ReadActivity, range) { _, range, commandId ->
            getIGPDeviceType()?.let {
                if (it.isSupportProtoBuf) {
                    val data = CyclingDataServiceFactory().getMessage(
                        CYCLING_DATA_OPERATE_TYPE.enum_CYCLING_DATA_OPERATE_TYPE_LIST_GET,
                        fileListGetMessage = range
                    )
                    if (it.generation > 2) {
                        val mThirdRxCharacteristic = mThirdRxCharacteristic!!
                        sendPairRequest(data, commandId, characteristic = mThirdRxCharacteristic)
                    } else {
                        sendPairRequest(data, commandId)
                    }
                    // Returning here keeps protobuf-capable devices off the legacy UART command
                    // below.
                    return@enqueueCommand
                }
                // Older devices get the byte command on mRxCharacteristic, split into packets when
                // longer than one write allows.
                writeCharacteristic(mRxCharacteristic, Command.sendReadActivityCommand())
                    ?.split()?.enqueue()
            }
        }
    }

    /**
     * The read activity fit File
     * @param timestamp activity Timestamp
     */
    fun readActivityFitFile(timestamp: Long) {
        enqueueCommand(WriteCommand.ReadActivityFitFile, timestamp) { _, timestamp, commandId ->
            activityFitId = timestamp!!
            getIGPDeviceType()?.let {
                if (it.isSupportProtoBuf) {
                    val data = CyclingDataServiceFactory().getMessage(
                        CYCLING_DATA_OPERATE_TYPE.enum_CYCLING_DATA_OPERATE_TYPE_FILE_GET,
                        cycling_data_file_flag_message.newBuilder().setTimestamp(timestamp.toInt())
                            .build()
                    )
                    if (it.generation > 2) {
                        val mThirdRxCharacteristic = mThirdRxCharacteristic!!
                        sendPairRequest(data, commandId, characteristic = mThirdRxCharacteristic)
                    } else {
                        sendPairRequest(data, commandId)
                    }
                    log("getActivity:", FitUtil.convertFitTimeToFilenameString(timestamp))
                    return@enqueueCommand
                }
                writeCharacteristic(mRxCharacteristic, Command.sendReadActivityFitFile(timestamp))
                    ?.split()?.enqueue()
            }

        }
    }

    /**
     * The Delete activity fit File
     */
    fun deleteActivityFitFile(vararg ids: Long) {
        // ids arrives as a LongArray. An empty call builds a delete request with no file flags.
        enqueueCommand(WriteCommand.DeleteActivityFitFile, ids) { _, ids, commandId ->
            getIGPDeviceType()?.let {
                if (it.isSupportProtoBuf) {
                    val data = CyclingDataServiceFactory().getMessage(
                        CYCLING_DATA_OPERATE_TYPE.enum_CYCLING_DATA_OPERATE_TYPE_FILE_DEL,
                        *ids!!.map { cycling_data_file_flag_message.newBuilder().setTimestamp(it.toInt()).build() }.toTypedArray()
                    )
                    if (it.generation > 2) {
                        val mThirdRxCharacteristic = mThirdRxCharacteristic!!
                        sendPairRequest(data, commandId, characteristic = mThirdRxCharacteristic)
                    } else {
                        sendPairRequest(data, commandId)
                    }
                    return@enqueueCommand
                }
                writeCharacteristic(mRxCharacteristic, Command.sendDeleteActivityFitFile(*ids!!))
                    ?.split()
                    ?.enqueue()
            }

        }
    }

}
