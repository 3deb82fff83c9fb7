package com.melnevel.blelib

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import com.melnevel.blelib.utils.StringUtils
import no.nordicsemi.android.ble.exception.DeviceDisconnectedException

class WriteProtoBufControlTask(
    private val manager: IGPDeviceManager,
    private val pair: Pair<ByteArray, ByteArray>,
    private val characteristic: BluetoothGattCharacteristic,
    private val firstTimeout: Long,
    private val secondTimeout: Long
) : () -> Unit {
    override fun invoke() {
        try {
            manager.sleep(500).await()
            // An empty first part is skipped, so only pair.second goes to the control Rx
            // characteristic.
            if (pair.first.isNotEmpty()) {
                // split() breaks the payload into MTU-sized packets, so pair.first may be longer
                // than one packet.
                manager.writeCharacteristic(characteristic, pair.first).split()
                    .await();
                manager.sleep(0).await();
            }
            manager.log("SDK Send Tx2", StringUtils.bytesToHexString(pair.second))
            manager.writeCharacteristic(
                manager.mControlRxCharacteristic,
                pair.second
            ).await();
            // The timeout starts only after both writes complete. taskContainers must already hold
            // this characteristic, or the !! throws.
            manager.scheduleCommandTimeout(
                manager.taskContainers[characteristic]!!,
                firstTimeout,
                secondTimeout
            )
        } catch (e: Exception) {
            // A disconnect counts as link loss for a bonded device and as a plain disconnect
            // otherwise. Other failures are only printed and start no timeout.
            if (e is DeviceDisconnectedException) {
                val device = manager.bluetoothDevice
                if (device != null) {
                    if (device.bondState == BluetoothDevice.BOND_BONDED)
                        manager.mCallbacks.onLinkLossOccurred(device)
                    else
                        manager.mCallbacks.onDeviceDisconnected(device)
                }
            } else {
                e.printStackTrace()
            }
        }
    }

}
