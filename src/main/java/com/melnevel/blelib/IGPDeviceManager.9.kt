package com.melnevel.blelib

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import com.melnevel.blelib.bean.Back
import com.melnevel.blelib.bean.Common
import com.melnevel.blelib.bean.CyclingData
import com.melnevel.blelib.bean.DevStatus
import com.melnevel.blelib.bean.Ephemeris
import com.melnevel.blelib.bean.Sensor
import com.melnevel.blelib.bean.Training
import com.melnevel.blelib.bean.WeatherData
import com.melnevel.blelib.bean.WorkoutFileData
import com.melnevel.blelib.device.IGPDevice
import com.melnevel.blelib.manager.CSCManager
import com.melnevel.blelib.pbfactory.BaseFactory
import com.melnevel.blelib.pbfactory.CyclingDataServiceFactory
import com.melnevel.blelib.pbfactory.DeviceStatusServiceFactory
import com.melnevel.blelib.pbfactory.EnvironmentInformationServiceFactory
import com.melnevel.blelib.pbfactory.SensorConnectionServiceFactory
import com.melnevel.blelib.pbfactory.TransmitCompleteCommand
import com.melnevel.blelib.pbfactory.WorkoutServiceFactory
import no.nordicsemi.android.ble.data.DataSplitter

class IGPDeviceManager internal constructor(context: Context) :
    CSCManager<IGPBleManagerCallback>(context) {
    private var connectedDevice: IGPDevice? = null

    private var commandIdCounter = 0L

    private var receiveStartTime = 0L
    private var lastAckTime = 0L
    private var currentFileBytesSent = 0L

    /**
     * One TaskContainer per characteristic. The timeout code looks them up with !!, so the entry
     * must exist before a transfer starts.
     */
    private val taskContainers = mutableMapOf<BluetoothGattCharacteristic, TaskContainer>()

    /** 课表上传类型 */
    private var workoutFileType: Training.TRAINING_FILE_TYPE = Training.TRAINING_FILE_TYPE.enum_TRAINING_FILE_TYPE_INVALIDE

    /**
     * 分割传输数据处理
     */
    private inner class SendDataSplitter(private val onDataSend: (Int) -> Unit) : DataSplitter {
        /**
         * Returns the index-th slice of at most maxLength bytes, or null once from reaches the
         * end, which stops the split. For example, 50 bytes at maxLength 20 give 20, 20 and 10
         * bytes, then null at index 3.
         */
        override fun chunk(message: ByteArray, index: Int, maxLength: Int): ByteArray? {
            val from = maxLength * index
            // We don't know how much data is left. It may be less than maxLength.
            val bufferLength = Math.min(maxLength, message.size - (from))
            if (bufferLength <= 0)
                return null

            // Split the array manually
            val chunk = ByteArray(bufferLength)
            System.arraycopy(message, from, chunk, 0, bufferLength)
            // Reports each chunk's size as it is handed out, so progress follows the bytes given
            // to the write request.
            onDataSend(bufferLength)
            return chunk
        }
    }

    fun deleteSensor(sensorDataMsg: Sensor.sensor_data_message) {
        // The queue supplies commandId, which is passed on to sendMessage.
        enqueueCommand(WriteCommand.DeleteSensor, sensorDataMsg) { _, data, commandId ->
            val msg = Sensor.sensor_message.newBuilder()
                .setServiceType(Common.service_type_index.enum_SERVICE_TYPE_INDEX_SENSOR)
                .setSensorOperateType(Sensor.SENSOR_OPERATE_TYPE.enum_SENSOR_OPERATE_TYPE_DEL)
                .addSensorDataMsg(data)
                .build()
            val sendMessage = SensorConnectionServiceFactory().getMessage(msg)

            sendMessage(sendMessage, commandId)
        }
    }

    fun exitSensorPage() {
        enqueueCommand(WriteCommand.ExitSensorPage) { _, _, commandId ->
            val msg = Sensor.sensor_message.newBuilder()
                .setServiceType(Common.service_type_index.enum_SERVICE_TYPE_INDEX_SENSOR)
                .setSensorOperateType(Sensor.SENSOR_OPERATE_TYPE.enum_SENSOR_OPERATE_TYPE_EXIT)
                .build()
            val sendMessage = SensorConnectionServiceFactory().getMessage(msg)

            sendMessage(sendMessage, commandId)
        }
    }

    fun readDeviceStatus() {
        enqueueCommand(WriteCommand.ReadDeviceStatus) { _, _, commandId ->
            val sendMessage = DeviceStatusServiceFactory().getMessage(DevStatus.DEV_STATUS_OPERATE_TYPE.enum_DEV_STATUS_OPERATE_TYPE_GET)
            sendMessage(sendMessage, commandId)
        }
    }

    @SuppressLint("MissingPermission")
    fun writeEphemerisData(weatherData: WeatherData) {
        // Cuts the ephemeris file into pieces of the device's file MTU, or 4096 bytes with no
        // connected device. For example, 10000 bytes give 4096, 4096 and 1808. A null ephemeris or
        // empty contents enqueue nothing.
        val contents = weatherData.ephemerisData?.contents?.toList()
            ?.chunked(connectedDevice?.sendFileMtuSize ?: 4096)
        contents?.forEachIndexed { index, byteArray ->
            val commandType =
                if (index == contents.size - 1) WriteCommand.SendEphemerisComplete else WriteCommand.SendEphemeris

            // Each piece goes in its own WeatherData holding only the ephemeris, with the file
            // name and GPS types repeated on every piece.
            enqueueCommand(commandType, WeatherData(null, null, null, null, Ephemeris(weatherData.ephemerisData!!.fileName,byteArray.toByteArray(),weatherData.ephemerisData!!.gpsType,weatherData.ephemerisData!!.agpsType)), true) { type, data, commandId ->
                val msg = EnvironmentInformationServiceFactory().getMessage(Back.BACK_SERVICE_TYPE.enum_BACK_SERVICE_TYPE_EPHEMERIS, Back.BACK_OPERATE_TYPE.enum_BACK_OPERATE_TYPE_SEND, data)

                // 2 marks an intermediate packet and 3 the last one, which is the one enqueued as
                // SendEphemerisComplete.
                val endType = if (type == WriteCommand.SendEphemeris) 2 else 3
                val transmitCompleteCommand = TransmitCompleteCommand(msg.second)
                transmitCompleteCommand.endType = endType.toByte()
                val sendCompleteCommand = transmitCompleteCommand.byteArray

                //发送的数据包
                writeCharacteristic(
                    if (getIGPDeviceType()!!.generation > 2) mFourthRxCharacteristic else mRxCharacteristic,
                    msg.first
                )
                    .split()
                    .done {
                        // The transmit-complete frame goes on the control characteristic only
                        // after the whole data packet is written. Its CRC is recomputed after
                        // endType was set.
                        writeCharacteristic(
                            mControlRxCharacteristic,
                            BaseFactory.updateCRC(sendCompleteCommand)
                        )
                            .done {
                                // The 6 s timeout starts only after both writes finish, so the
                                // transfer time is not counted against it.
                                scheduleCommandTimeout(taskContainers[mFourthRxCharacteristic]!!, commandId, 1000 * 6)
                            }
                            .enqueue()
                    }
                    .enqueue()
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun setWiFiUpload(wifiUploadData: CyclingData.cycling_data_auto_upload_message) {
        enqueueCommand(
            WriteCommand.SetWiFiUpload,
            wifiUploadData
        ) { _, wifiUploadData, commandId ->
            val msg = CyclingDataServiceFactory().getMessage(
                CyclingData.CYCLING_DATA_OPERATE_TYPE.enum_CYCLING_DATA_OPERATE_TYPE_AUTO_UPLOAD,
                arrayOf(),
                null,
                wifiUploadData
            )
            sendMessage(msg, commandId)
        }
    }

    @SuppressLint("MissingPermission")
    fun sendWorkout(
        id: Long,
        name: String,
        period: Int,
        trainingObjectMsg: Training.training_object_msg? = null,
        type: Training.TRAINING_TYPE,
        time: Int,
        fileType: Training.TRAINING_FILE_TYPE = Training.TRAINING_FILE_TYPE.enum_TRAINING_FILE_TYPE_FIT,
        fileContent: ByteArray,
    ) {
        val mtuSize = connectedDevice?.sendFileMtuSize ?: 4096
        // Split the same way as the ephemeris. An empty file gives no chunks, so no command is
        // enqueued.
        val fileChunks = fileContent.toList().chunked(mtuSize)
        fileChunks.forEachIndexed { index, contentByteArray ->
            val commandType =
                if (index == fileChunks.size - 1) WriteCommand.SendWorkoutFileComplete else WriteCommand.SendWorkoutFile

            // Every chunk carries the full workout metadata along with its own slice of the file.
            enqueueCommand(commandType, WorkoutFileData(id,name,fileType,contentByteArray.toByteArray(),period,trainingObjectMsg,type,time),true) { type, workoutFileData, commandId ->


                val workoutServiceFactory = WorkoutServiceFactory()
                val msg = workoutServiceFactory.getMessage(
                    Common.SERVICE_OPERATE_TYPE.enum_SERVICE_OPERATE_TYPE_ADD,
                    Training.TRAINING_SUB_OPERATE_TYPE.enum_TRAINING_SUB_OPERATE_TYPE_ADD_FILE,
                    workoutFileData!!.id,
                    workoutFileData.name,
                    workoutFileData.period,
                    workoutFileData.training_object_message,
                    workoutFileData.type,
                    workoutFileData.time,
                    workoutFileData.fileType,
                    workoutFileData.fileData
                )

                // 2 marks an intermediate packet and 3 the last one, which is the one enqueued as
                // SendWorkoutFileComplete.
                val endType = if (type == WriteCommand.SendWorkoutFile) 2 else 3
                val transmitCompleteCommand = TransmitCompleteCommand(msg.second)
                transmitCompleteCommand.endType = endType.toByte()
                val sendCompleteCommand = transmitCompleteCommand.byteArray

                // The workout id becomes the key passed with every progress report.
                receiveStartTime = workoutFileData.id
                workoutFileType = workoutFileData.fileType

                //发送的数据包
                writeCharacteristic(
                    if (getIGPDeviceType()!!.generation > 2) mFourthRxCharacteristic else mRxCharacteristic,
                    msg.first
                )
                    .split(SendDataSplitter {
                        // Progress is lastAckTime plus the bytes split so far.
                        // currentFileBytesSent keeps growing across chunks and is not reset here.
                        currentFileBytesSent += it
                        getSendWorkoutProgressListener()?.onProgressChange(
                            receiveStartTime,
                            lastAckTime + currentFileBytesSent
                        )

                    })

                    .done {
                        writeCharacteristic(
                            mControlRxCharacteristic,
                            BaseFactory.updateCRC(sendCompleteCommand)
                        )
                            .done {
                                // Waits on the task container of the same characteristic the data
                                // packet was written to.
                                scheduleCommandTimeout(
                                    if (getIGPDeviceType()!!.generation > 2) taskContainers[mFourthRxCharacteristic]!! else taskContainers[mRxCharacteristic]!! ,
                                    commandId,
                                    1000 * 6
                                )

                            }
                            .enqueue()
                    }
                    .enqueue()
            }
        }
    }


}
