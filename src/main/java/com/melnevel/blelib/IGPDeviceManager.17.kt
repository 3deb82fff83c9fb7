package com.melnevel.blelib

import android.Manifest.permission
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresPermission
import com.melnevel.blelib.manager.CSCManager
import java.io.ByteArrayOutputStream
import java.util.concurrent.ConcurrentLinkedQueue
import no.nordicsemi.android.ble.data.DataSplitter
import no.nordicsemi.android.dfu.DfuBaseService
import no.nordicsemi.android.dfu.DfuProgressListener
import no.nordicsemi.android.dfu.DfuServiceInitiator
import no.nordicsemi.android.dfu.DfuServiceListenerHelper

class IGPDeviceManager : CSCManager<IGPBleManagerCallback>() {

    private var currentFileBytesSent: Long = 0
    private var currentRoutePlanId: Long = 0

    private inner class IGPGattCallBack : CSCManagerGattCallback() {

        override fun initialize() {
            super.initialize()
            // A failure in initCharacteristic is only printed, so initialization still completes.
            try {
                initCharacteristic()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    // 1，命令队列，所有的命令均需要添加到队列，然后按队列顺序执行
    // 2，基上而论，写入命令的执行分以下几步：【1】，添加命令到队列，【2】启动drive，取出队列头命令，执行；【3】指令完成后调用 continueDrive，将取出的命令移出队列，设置 containerCurrentOperation 为 null，队列非空时继续 drive.
    inner class TaskContainer(
        var containerCommandStatus: WriteCommand = WriteCommand.IDLE,
        val containerQueue: ConcurrentLinkedQueue<WriteOperation<*>> = ConcurrentLinkedQueue(),
        var containerCurrentOperation: WriteOperation<*>? = null,
        val containerByteArrayOutputStream: ByteArrayOutputStream = ByteArrayOutputStream(),
        var isContainerReady: Boolean = false,
    ) {

        fun drive() {
            // Only one operation runs at a time; a second call while one is in progress does
            // nothing.
            if (containerCurrentOperation != null) {
                return
            }
            // The queue must be non-empty here: peek() returns null on an empty queue and the next
            // line then throws.
            containerCurrentOperation = containerQueue.peek()
            // Operations marked isPeak stay at the head of the queue while they run and are
            // removed only by continueDrive(true); all others are removed as soon as they start.
            if (!containerCurrentOperation!!.isPeak) {
                containerQueue.poll()
            }
            containerCommandStatus = containerCurrentOperation!!.command
            log("Current Command: ", containerCommandStatus.toString())
            iGPDeviceProgressListener?.onProgressChange(containerCommandStatus, containerQueue.map { it.command })
            containerCurrentOperation?.execute()
        }

        fun continueDrive(isPollOver: Boolean = false) {
            if (isPollOver) {
                containerQueue.poll()
            }
            containerCurrentOperation = null
            containerCommandStatus = WriteCommand.IDLE

            if (containerQueue.isNotEmpty()) {
                log("Queue", "next command\n")
                drive()
            } else {
                iGPDeviceProgressListener?.onProgressClear()
                // The listener is dropped once the queue drains, so it has to be set again for the
                // next batch of commands.
                iGPDeviceProgressListener = null
            }
        }
    }

    // 按 maxLength 切分待发送数据，每切出一片即回调该片长度
    private inner class SendDataSplitter(private val onDataSend: (Int) -> Unit) : DataSplitter {
        override fun chunk(message: ByteArray, index: Int, maxLength: Int): ByteArray? {
            // Example: a 50-byte message with maxLength 20 gives chunks of 20, 20 and 10; index 3
            // gives size -10, and null ends the split.
            val offset = index * maxLength
            val size = Math.min(maxLength, message.size - offset)
            if (size <= 0) return null
            val bytes = ByteArray(size)
            System.arraycopy(message, offset, bytes, 0, size)
            // Reports only the bytes in this chunk, so the caller has to add them up for a running
            // total.
            onDataSend(size)
            return bytes
        }
    }

    companion object {
        /**
         * 通过蓝牙进行固件升级
         *
         * @param context                         上下文
         * @param filePath                        zip文件路径
         * @param dfuProgressListener             升级回调
         */
        @RequiresPermission(permission.BLUETOOTH)
        @JvmStatic
        fun upgradeByDFU(
            context: Context,
            filePath: String,
            service: Class<out DfuBaseService>,
            dfuProgressListener: DfuProgressListener? = null,
            name: String = "",
            address: String = "",
        ) {
            dfuProgressListener?.let { DfuServiceListenerHelper.registerProgressListener(context, it) }
            // Notification channels exist only from API 26.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                DfuServiceInitiator.createDfuNotificationChannel(context.applicationContext)
            }
            DfuServiceInitiator(address)
                .setZip(filePath)
                .setForceDfu(true)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)
                .setPacketsReceiptNotificationsEnabled(false)
                .setNumberOfRetries(3)
                .start(context, service)
        }
    }
}
