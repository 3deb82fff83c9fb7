package com.melnevel.blelib

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log
import com.google.protobuf.InvalidProtocolBufferException
import com.melnevel.blelib.device.IGPDevice
import com.melnevel.blelib.manager.CSCManager
import com.melnevel.blelib.utils.Command
import kotlin.concurrent.thread
import no.nordicsemi.android.ble.exception.RequestFailedException

@Suppress("unused")
class IGPDeviceManager : CSCManager<IGPBleManagerCallback>() {

  /** Passed to [TaskContainer.continueDrive] when a task container is released. */
  private var strictMode = false

  @get:JvmName("getIGPDeviceType")
  @set:JvmName("setIGPDeviceType")
  var igpDeviceType: IGPDevice? = null

  private var timestamp: Long = 0

  private val lock = Any()

  /***************************************************************************
   * The main task container will be used to change status or get status
   */
  private val taskContainers = mutableMapOf<BluetoothGattCharacteristic, TaskContainer>()

  /***************************************************************************
   * Initialize characteristic
   */
  fun initCharacteristic() {
    igpDeviceType?.let {
      // Generation 3 devices get two extra containers; both characteristics must be non-null here
      // or the !! throws.
      if (it.generation == 3) {
        taskContainers[mThirdRxCharacteristic!!] = TaskContainer()
        taskContainers[mFourthRxCharacteristic!!] = TaskContainer()
      }
      if (mRxCharacteristic != null) {
        taskContainers[mRxCharacteristic!!] = TaskContainer() // RxCharacteristic
      }
    }
    // DataChannels
    if (mTxCharacteristic != null) {
      setNotificationCallback(mTxCharacteristic)
        .with { device, data ->
          mReceivedCallback?.onUARTDataReceived(device,data)
          // One shared lock serialises data handling for all data channels and the control
          // channel, so only one reply is processed at a time.
          synchronized(lock) {
            onDataTxReceived(device, data, mTxCharacteristic!!)
          }
        }
      enableNotifications(mTxCharacteristic)
        .done { device -> onDataChannelEnable(device, mRxCharacteristic!!) }
        .enqueue()
    }

    // protobuf control channel
    if (controlTxCharacteristic != null) {
      setNotificationCallback(controlTxCharacteristic).with { device, data ->
        synchronized(lock) {
          // Parsing runs on its own thread so the notification callback returns at once; the lock
          // covers only the thread start, not the parsing.
          thread {
            // The payload decides which task container the reply belongs to; error handling below
            // uses that same container.
            val characteristic = checkDataChannel(data)
            try {
              onControlTxReceived(device, data, characteristic)
            } catch (e: Exception) {
              when (e) {
                is InvalidProtocolBufferException -> {
                  mReceivedCallback?.onParsingPBException(device, e.toString())
                  taskContainers[characteristic]?.continueDrive(strictMode)
                }
                is RequestFailedException -> {
                  taskContainers[characteristic]?.continueDrive(strictMode)
                }
                else -> throw e
              }
            }
          }
        }
      }
      enableNotifications(controlTxCharacteristic)
        .done { onControlChannelEnabled(it) }
        .enqueue()
    }

    if (mThirdTxCharacteristic != null) {
      setNotificationCallback(mThirdTxCharacteristic)
        .with { device, data ->
          mReceivedCallback?.onUARTDataReceived(device,data)
          synchronized(lock) {
            onDataTxReceived(device, data, mThirdTxCharacteristic!!)
          }
        }
      enableNotifications(mThirdTxCharacteristic)
        .done { device -> onDataChannelEnable(device, mThirdRxCharacteristic!!) }
        .enqueue()
    }
    if (mFourthTxCharacteristic != null) {
      setNotificationCallback(mFourthTxCharacteristic)
        .with { device, data ->
          mReceivedCallback?.onUARTDataReceived(device,data)
          synchronized(lock) {
            onDataTxReceived(device, data, mFourthTxCharacteristic!!)
          }
        }
      enableNotifications(mFourthTxCharacteristic)
        .done { device -> onDataChannelEnable(device, mFourthTxCharacteristic!!) }
        .enqueue()
    }
    if (measurementCharacteristic != null) {
      setNotificationCallback(measurementCharacteristic)
        .with { device, data ->
          onCSCDataReceived(device, data)
        }
      enableNotifications(measurementCharacteristic).enqueue()
    }
    if (batteryLevelCharacteristic != null) {
      setNotificationCallback(batteryLevelCharacteristic)
        .with { device, data -> mReceivedCallback?.onBatteryDataReceived(device, data) }
      enableNotifications(batteryLevelCharacteristic).enqueue()
    }
    if (heartRateCharacteristic != null) {
      setNotificationCallback(heartRateCharacteristic)
        .with { device, data ->
          onHeartDataReceived(device, data)
        }
      enableNotifications(heartRateCharacteristic).enqueue()
    }
  }

  fun readBattery() {
    readCharacteristic(batteryLevelCharacteristic)
      .with { device, data ->
        mReceivedCallback?.onBatteryDataReceived(device, data)
        // The battery level is always forwarded; the voltage needs a known device type to decode.
        if (igpDeviceType == null) return@with
        mReceivedCallback?.onBatteryOnVoltReceived(device, igpDeviceType!!.readBatteryOnVolt(data))
      }
      .fail { _: BluetoothDevice, _: Int -> log(Log.WARN, "Battery Level characteristic not found") }
      .enqueue()
  }

  fun readFirmwareVersion() {
    // Without a device type it is unknown whether to use protobuf or the characteristic, so
    // nothing is read.
    val device =
      igpDeviceType ?: return
    if (device.isSupportProtoBuf) {
      enqueueCommand(WriteCommand.ReadFirmwareVersionByPB) { _, _: Any?, time ->
        @Suppress("UNCHECKED_CAST")
        writePBInputDataToControlDevice(device.readFirmwareVersionCommand as Pair<ByteArray, ByteArray>, time)
      }
    } else {
      readCharacteristic(firmwareRevisionCharacteristic)
        .with { device, data -> mReceivedCallback?.onFirmwareVersionDataReceived(device, data) }
        .fail { _: BluetoothDevice, _: Int -> log(Log.WARN, "device characteristic not found") }
        .enqueue()
    }
  }

  fun sendEnterDFU() {
    enqueueCommand(WriteCommand.EnterDFU) { _, _: Any?, time ->
      igpDeviceType?.let { device ->
        if (device.isSupportProtoBuf) {
          @Suppress("UNCHECKED_CAST")
          writePBInputDataToControlDevice(device.enterDfuCommand as Pair<ByteArray, ByteArray>, time)
        } else {
          // The container is started in before, so it is active just before the write goes out.
          writeCharacteristic(mRxCharacteristic, device.enterDfuCommand as ByteArray).before {
            // Throws if no container was registered for mRxCharacteristic, for example when it was
            // null during initCharacteristic.
            startTask(taskContainers[mRxCharacteristic]!!, time) }
          .enqueue()
        }
      }
    }
  }

  fun sendRest() {
    enqueueCommand(WriteCommand.Rest) { _, _: Any?, time ->
      writeCharacteristic(mRxCharacteristic, Command.sendResetCommand()).before {
        // The command status is set before startTask, so the container already holds Rest when the
        // task starts.
        taskContainers[mRxCharacteristic]!!.setContainerCommandStatus(WriteCommand.Rest)
        startTask(taskContainers[mRxCharacteristic]!!, time)}
      .enqueue()
    }
  }

  fun readManufacturerName() {
    readCharacteristic(manufacturerNameCharacteristic)
      .with { device, data ->
        mReceivedCallback?.onManufacturerNameDataReceived(device, data)
      }
      .fail { _: BluetoothDevice, _: Int -> log(Log.WARN, "device characteristic not found") }
      .enqueue()
  }

}
