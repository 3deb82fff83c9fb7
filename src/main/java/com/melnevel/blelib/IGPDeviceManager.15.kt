package com.melnevel.blelib

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log
import com.melnevel.blelib.bean.Back
import com.melnevel.blelib.bean.Training
import com.melnevel.blelib.bean.WeatherData
import com.melnevel.blelib.device.IGPDevice
import com.melnevel.blelib.manager.CSCManager
import com.melnevel.blelib.pbfactory.EnvironmentInformationServiceFactory
import com.melnevel.blelib.utils.StringUtils
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref
import no.nordicsemi.android.ble.callback.DataReceivedCallback
import no.nordicsemi.android.ble.exception.BluetoothDisabledException
import no.nordicsemi.android.ble.exception.DeviceDisconnectedException
import no.nordicsemi.android.ble.exception.InvalidRequestException
import no.nordicsemi.android.ble.exception.RequestFailedException

// This excerpt of IGPDeviceManager holds the channel-ready handling, the queuing and dispatch
// of write commands, the atomic request and weather sending, the protobuf writes and the
// command timeout scheduling.
// Members used here but declared elsewhere in the class:
//   val igpDeviceProgressListener: IGPDeviceProgressListener?
//   val navigationMapListener: NavigationMapListener?
//   class WriteOperation<T>
//   class TaskContainer
class IGPDeviceManager : CSCManager<IGPBleManagerCallback>() {


    private var strictMode = false

    private var controlChannelEnabled = false

    private var allDataChannelReady = false

    private var connectedDevice: IGPDevice? = null

    private var commandIdCounter = 0L
    private var currentRoutePlanId = 0L

    private var baseProgressOffset = 0L

    private var roadPlanTotal = 0L

    private var receiveStartTime = 0L
    private var lastAckTime = 0L

    private var currentFileBytesSent = 0L

    val taskContainers = mutableMapOf<BluetoothGattCharacteristic, TaskContainer>()


    private var currentFileType: String = ""

    private var workoutFileType = Training.TRAINING_FILE_TYPE.enum_TRAINING_FILE_TYPE_INVALIDE


    override fun onControlChannelEnabled(device: BluetoothDevice) {

        controlChannelEnabled = true

        mReceivedCallback?.onChannelEnable(
            device,
            taskContainers.values.all { it.isContainerReady }, controlChannelEnabled
        )

        connectedDevice?.let {
            // Queues a 500 ms pause ahead of any writes the flush below adds to the request queue.
            sleep(500).enqueue()

            log("SDK", "Channel Ready,Time:" + System.currentTimeMillis() + "\n")

            // Protobuf devices start once the control channel is on; other devices wait in
            // onDataChannelEnable until every data container is ready.
            if (it.isSupportProtoBuf && controlChannelEnabled) {

                flushPendingOperations()

            }
        }
    }

    override fun onDataChannelEnable(
        device: BluetoothDevice,
        characteristic: BluetoothGattCharacteristic
    ) {

        taskContainers[characteristic]?.let {
            it.isContainerReady = true
        }

        mReceivedCallback?.onChannelEnable(
            device,
            taskContainers.values.all { it.isContainerReady }, controlChannelEnabled
        )

        connectedDevice?.let { device ->

            if (!device.isSupportProtoBuf && taskContainers.values.all { it.isContainerReady }) {

                flushPendingOperations()
            }
        }
    }


    private fun flushPendingOperations() {
        // Set before dispatching so that commands enqueued from here on skip pendingOperations and
        // go straight to dispatch.
        allDataChannelReady = true
        // Execute all pending operations in FIFO order
        pendingOperations.forEach { operation ->
            dispatchOperation(operation)
        }
    }

    private val pendingOperations = mutableListOf<WriteOperation<*>>()

    private val lock = Any()

    // Holds the command until the channels are ready, then hands it to its task container
    private fun <T> enqueueCommand(
        command: WriteCommand,
        data: T? = null,
        responseNeeded: Boolean = false,
        writeRequestFactory: (WriteCommand, T?, Long) -> Unit
    ) {

        // strictMode forces a response for every command, whatever the caller passed.
        val res = responseNeeded || strictMode

        // Each command gets a new id, which the timeout task compares with the running operation
        // to tell whether that command is still pending.
        val operation =
            WriteOperation(command, data, commandIdCounter++, res, writeRequestFactory)

        // Before the channels are ready, commands wait in pendingOperations so they keep their
        // order until the flush.
        if (allDataChannelReady) {
            dispatchOperation(operation)
            return
        }

        pendingOperations.add(operation)
    }

    private fun <T> dispatchOperation(operation: WriteOperation<T>) {

        // Generation 3+ devices split traffic by command: workout, language, route plan and
        // ephemeris go to the fourth Rx; activity and log reads go to the third; the rest go to
        // the main Rx. Older devices use only the main Rx. A connected device and a registered
        // container are required here.
        var currentTaskContainer = if (connectedDevice!!.generation > 2) {

            when (operation.command) {
                WriteCommand.SendUseWorkout,
                WriteCommand.ReadWorkoutModuleInformation,
                WriteCommand.ReadWorkoutListInformation,
                WriteCommand.ReadWorkoutListByRange,
                WriteCommand.ModifyWorkoutFileName,
                WriteCommand.DeleteWorkout,

                WriteCommand.AddLanguagePack,
                WriteCommand.AddLanguagePackComplete,
                WriteCommand.DeleteLanguagePack,
                WriteCommand.SetLanguageDownloadUrl,
                WriteCommand.ReadLanguageInformation,
                WriteCommand.ReadLanguagePackList,

                WriteCommand.ModifyRoutPlanFileName,
                WriteCommand.ReadRoutPlanListInformation,
                WriteCommand.DeleteRoadPlanFile,
                WriteCommand.ReadRoadPlanList,

                WriteCommand.SendRoadPlanFile,
                WriteCommand.SendRoadPanFileComplete,
                WriteCommand.SetRoadPlanFile,

                WriteCommand.SendWorkoutFile,
                WriteCommand.SendWorkoutFileComplete,

                WriteCommand.SendEphemeris,
                WriteCommand.SendEphemerisComplete -> {

                    taskContainers[mFourthRxCharacteristic]!!
                }

                WriteCommand.ReadActivityListInformation,
                WriteCommand.ReadActivity,
                WriteCommand.ReadActivityFitFile,
                WriteCommand.DeleteActivityFitFile,
                WriteCommand.DeleteAllActivityFitFile,
                WriteCommand.ReadLog,
                WriteCommand.ReadLogNumber -> {
                    taskContainers[mThirdRxCharacteristic]!!
                }

                else -> taskContainers[mRxCharacteristic]!!
            }

        } else {
            taskContainers[mRxCharacteristic]!!
        }


        currentTaskContainer.containerQueue.add(operation)

        // Only an idle container is driven; a busy one keeps the new operation queued behind the
        // running one.
        if (currentTaskContainer.containerCurrentOperation == null) {
            synchronized(lock) {
                currentTaskContainer.drive()
            }
        }
    }

    @Synchronized
    @Throws(
        BluetoothDisabledException::class,
        DeviceDisconnectedException::class,
        InvalidRequestException::class,
        RequestFailedException::class
    )
    /**
     * Sends the payload in 20-byte writes, e.g. 45 bytes as 20, 20 and 5, then the control bytes,
     * then waits for one control notification. await() blocks the caller until the queue finishes
     * or throws. The result is null if the notification carried no value.
     */
    private fun <R> writeCommand(
        byteData: Pair<ByteArray, ByteArray>,
        winter: (ByteArray) -> R?
    ): R? {

        // The callback runs inside the request queue, so the decoded value is handed out through
        // this holder.
        val objectRef: Ref.ObjectRef<R?> = Ref.ObjectRef<R?>()
        objectRef.element = null

        beginAtomicRequestQueue()
            .also { sdsd ->
                byteData.first.toList().chunked(20).forEach { sendData ->
                    sdsd.add(
                        writeCharacteristic(
                            this.mRxCharacteristic,
                            sendData.toByteArray()
                        )
                    )
                }

            }
            .add(writeCharacteristic(this.mControlRxCharacteristic, byteData.second))
            .add(
                this.waitForNotification(this.mControlTxCharacteristic!!).with(
                    DataReceivedCallback { _, data ->
                        objectRef.element = data.value?.let { winter(it) }
                    }
                )
            ).await()

        return objectRef.element
    }


    @Throws(
        BluetoothDisabledException::class,
        DeviceDisconnectedException::class,
        InvalidRequestException::class,
        RequestFailedException::class
    )
    fun sendWeatherInformation2(weather: WeatherData) {
        val byteData =
            EnvironmentInformationServiceFactory().getMessage(
                Back.BACK_SERVICE_TYPE.enum_BACK_SERVICE_TYPE_WEATHER,
                Back.BACK_OPERATE_TYPE.enum_BACK_OPERATE_TYPE_SEND,
                weather
            )

        // The result is true when the device's reply has any bytes.
        val result = writeCommand(byteData) { response -> response.isNotEmpty() }

        Log.e("boolean null", (result == null).toString())

        if (result != null) {
            Log.e("boolean null", result.toString())
        }
    }

    private fun writeProtoBufWithControlCommand(
        byteData: Pair<ByteArray, ByteArray>,
        commandId: Long,
        timeout: Long = 3000L,
        characteristic: BluetoothGattCharacteristic = mRxCharacteristic!!
    ) {
        log(
            "SDK Send" + when (characteristic) {
                mRxCharacteristic -> "Rx 1:"
                mThirdRxCharacteristic -> "Rx 3:"
                mFourthRxCharacteristic -> "Rx 4:"
                else -> "Rx unknown:"
            },
            StringUtils.bytesToHexString(byteData.first)
        )

        // enqueue() does not wait for the writes, so the timeout counts from queuing, not from
        // when the last chunk is written.
        thread {
            beginAtomicRequestQueue()
                .also { queue ->
                    byteData.first.toList().chunked(20).forEach { sendData ->
                        queue.add(writeCharacteristic(characteristic, sendData.toByteArray()))
                    }
                }
                .add(writeCharacteristic(mControlRxCharacteristic, byteData.second))
                .enqueue()

            // A characteristic without a task container gets no timeout.
            taskContainers[characteristic]?.let {
                scheduleCommandTimeout(it, commandId, timeout)
            }
        }
    }

    /**
     * One timer thread serves every command, so timeout tasks run one after another.
     */
    private val commandSendTimeoutTimer =
        Timer("Command Send Timeout Timer", false)

    internal fun scheduleCommandTimeout(container: TaskContainer, commandId: Long, delay: Long = 3000L) {
        // purge only removes cancelled tasks; earlier timeouts still fire and are ignored unless
        // their id matches.
        commandSendTimeoutTimer.purge()

        commandSendTimeoutTimer.schedule(object : TimerTask() {
            override fun run() {

                container.containerCurrentOperation?.let {

                    // The timeout fires only if this exact command is still the one in progress.
                    if (it.commandID == commandId) {

                        mReceivedCallback?.onSendCommandTimeOut(
                            bluetoothDevice,
                            it.command
                        )

                        igpDeviceProgressListener?.onProgressError()

                        navigationMapListener?.onTimeOut()

                        // Drop the rest of an interrupted transfer from the queue
                        if (it.command == WriteCommand.SendRoadPanFileComplete || it.command == WriteCommand.SendRoadPlanFile) {

                            // Removes queued operations up to and including the next
                            // SendRoadPanFileComplete, so no chunks of the timed-out file are sent
                            // afterwards.
                            while (true) {
                                val nextoe = container.containerQueue.poll() as WriteOperation<*>

                                if (nextoe.command == WriteCommand.SendRoadPanFileComplete) {
                                    break
                                }

                            }

                            // Clears route plan progress so the next transfer starts from zero.
                            baseProgressOffset = 0

                            roadPlanTotal = 0

                            currentRoutePlanId = 0L

                            currentFileType = ""

                        }

                        if (it.command == WriteCommand.SendWorkoutFileComplete || it.command == WriteCommand.SendWorkoutFile) {

                            while (true) {
                                val nextoe = container.containerQueue.poll() as WriteOperation<*>

                                if (nextoe.command == WriteCommand.SendWorkoutFileComplete) {
                                    break
                                }

                            }

                            lastAckTime = 0
                            currentFileBytesSent = 0
                            receiveStartTime = 0
                            workoutFileType = Training.TRAINING_FILE_TYPE.enum_TRAINING_FILE_TYPE_INVALIDE
                        }

                        if (it.command == WriteCommand.AddLanguagePackComplete || it.command == WriteCommand.AddLanguagePack) {
                            while (true) {
                                val firstOe = container.containerQueue.poll() as WriteOperation<*>
                                if (firstOe.command == WriteCommand.AddLanguagePackComplete) {
                                    break
                                }
                            }
                        }



                        if (it.command == WriteCommand.SendEphemerisComplete || it.command == WriteCommand.SendEphemeris )
                        {
                            while (true)
                            {
                                val firstOe = container.containerQueue.poll() as WriteOperation<*>
                                if (firstOe.command == WriteCommand.SendEphemerisComplete)
                                {
                                    break
                                }
                            }
                        }

                        // Moves the container on to the next queued operation after the timed-out
                        // one.
                        container.continueDrive(strictMode)

                    }
                }

            }
        }, delay)

    }

}
