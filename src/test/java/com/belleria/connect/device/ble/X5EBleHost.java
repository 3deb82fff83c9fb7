package com.belleria.connect.device.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.belleria.connect.stub.device.X5EBleStandIn;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Collections;

/**
 * The host's part for the X5E-BLE stand-in: Robolectric's Bluetooth shadows play the radio. The
 * adapter is on, the device advertises (a scan result) and is bonded by the system, and every GATT
 * connection to it reaches the stand-in.
 */
final class X5EBleHost {

    private X5EBleHost() {
    }

    static BluetoothDevice install(Context context, final X5EBleStandIn x5e, String address) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(x5e.getName());
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            shadowGatt.addDiscoverableService(x5e.createService());
            shadowGatt.setGattCallback(x5e.attach(gatt, shadowGatt.getGattCallback()));
        });
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0L));
        return device;
    }
}
