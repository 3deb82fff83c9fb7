package com.belleria.connect.device.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.belleria.connect.stub.device.X5EBleStandIn;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;
import java.util.Collections;

/**
 * The host's part for the X5E-BLE stand-in: Robolectric's Bluetooth shadows play the radio. The
 * phone has Bluetooth LE and its adapter is on, the device is bonded by the system (which accepts the
 * bond request), advertises to the
 * scans running, and every GATT connection to it reaches the stand-in.
 */
final class X5EBleHost {

    private X5EBleHost() {
    }

    static BluetoothDevice install(Context context, final X5EBleStandIn x5e, String address) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(x5e.getName());
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(device).setCreatedBond(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            shadowGatt.addDiscoverableService(x5e.createService());
            shadowGatt.setGattCallback(x5e.attach(gatt, shadowGatt.getGattCallback()));
        });
        return device;
    }

    /** The device advertises: every scan running now sees it. */
    static void advertise(Context context, BluetoothDevice device) {
        BluetoothLeScanner scanner = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter().getBluetoothLeScanner();
        ScanResult result = new ScanResult(device, null, -50, 0L);
        for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** Runs the main looper for a while of real time (the client times its scan with the wall clock). */
    static void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
