package com.belleria.connect.device.ble.i3;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belleria.connect.stub.device.X3StandIn;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * The host's part for the X3 stand-in: Robolectric's Bluetooth shadows play the radio. The adapter
 * is on, the device is in range under its name, every GATT connection to it reaches the stand-in
 * and comes up shortly after the app asks for it, and advertise() is one round of its
 * advertisements reaching the running LE scans.
 */
final class X3Host {

    private X3Host() {
    }

    static BluetoothAdapter adapter(Context context) {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    static BluetoothDevice install(Context context, final X3StandIn x3, String address) {
        BluetoothAdapter adapter = adapter(context);
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(x3.getName());
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            shadowGatt.addDiscoverableService(x3.createService());
            shadowGatt.setGattCallback(x3.attach(gatt, shadowGatt.getGattCallback()));
            // The link comes up a moment later, as a radio's does.
            // Thread.sleep: Robolectric's SystemClock.sleep only moves its clock on, without waiting.
            new Thread(() -> {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(gatt::connect);
            }).start();
        });
        return device;
    }

    static void advertise(Context context, BluetoothDevice device) {
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter(context)).getLeScanCallbacks()) {
            callback.onLeScan(device, -50, new byte[0]);
        }
    }
}
