/*
 * Drives one Bluetooth bonding at a time and tracks which devices are bonding or have failed. A
 * caller queues a device with addDeviceToBond; when a discovery-started broadcast arrives while a
 * device is queued, discovery is cancelled and bonding begins. Bond-state broadcasts for that
 * device then either save it through BLEUtility on success or add its address to the failed list
 * on none or error, clearing the queue in both cases. All state is static, so it outlives each
 * receiver instance and can be read by isBonding and geDeviceStatus.
 */
package com.belleria.connect.device.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

public class BLEReceiver extends BroadcastReceiver {

    public static final int STATUS_BONDING  = 17051718;
    public static final int STATUS_BONDING_FAILED = 17051719;
    public static final int STATUS_DEFAULT  = 17051720;
    private static final String TAG = "Tool_BLEReceiver";

    /**
     * The device whose bond broadcasts are being followed; only broadcasts for this device change
     * state.
     */
    private static BLEDevice sBondingDevice = null;
    private static BLEDevice sDeviceToBond = null;
    /**
     * Set only once bonding is confirmed, by a BONDING broadcast or a device that is already
     * bonding, so a newly started bond reports the default status until then.
     */
    private static String sBondingAddress = null;
    /**
     * Addresses whose last bond attempt ended in none or error; an address is removed when a new
     * attempt for it starts.
     */
    private static ArrayList<String> sFailedAddress = new ArrayList<>();

    public BLEReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "[onReceive]Action: " + action);
        if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
            // Stop discovery
            if(sDeviceToBond != null) {
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                // createBond is not called again for a device the system already reports as
                // bonding; that device is just taken on as the tracked device.
                if(sDeviceToBond.device.getBondState() != BluetoothDevice.BOND_BONDING) {
                    // Start bonding only if the device is not bonding yet
                    sBondingDevice = sDeviceToBond;
                    boolean started = sDeviceToBond.device.createBond();
                    sBondingAddress = null;
                    sFailedAddress.remove(sDeviceToBond.device.getAddress());
                    if (!started) {
                        // No broadcast follows a refused request, so the queue is released here.
                        sDeviceToBond = null;
                        sBondingDevice = null;
                    }
                }
                else {
                    Log.i(TAG, "[onReceive]" + sDeviceToBond.device.getName() + " is already bonding..");
                    sBondingDevice = sDeviceToBond;
                    sBondingAddress = sDeviceToBond.device.getAddress();
                }
            }
        }
        else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if(device != null && sBondingDevice != null && device.equals(sBondingDevice.device)) {
                // A missing state extra reads as ERROR and is handled as a failure.
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                if (bondState == BluetoothDevice.BOND_BONDED) {
                    Log.d(TAG, "[onReceive]Bonded");
                    BLEUtility.addSavedDevice(context, sBondingDevice);
                    sDeviceToBond = null;
                    sBondingDevice = null;
                    sBondingAddress = null;
                } else if (bondState == BluetoothDevice.BOND_BONDING) {
                    Log.d(TAG, "[onReceive]Bonding");
                    sBondingAddress = sBondingDevice.device.getAddress();
                } else if (bondState == BluetoothDevice.BOND_NONE) {
                    Log.d(TAG, "[onReceive]Not bonded");
                    sFailedAddress.add(sBondingDevice.device.getAddress());
                    sDeviceToBond = null;
                    sBondingDevice = null;
                    sBondingAddress = null;
                } else if(bondState == BluetoothDevice.ERROR){
                    Log.d(TAG, "[onReceive]Error");
                    sFailedAddress.add(sBondingDevice.device.getAddress());
                    sDeviceToBond = null;
                    sBondingDevice = null;
                    sBondingAddress = null;
                }
            }
        }
    }

    public static boolean isBonding(){
        return sDeviceToBond != null;
    }

    public static boolean addDeviceToBond(BLEDevice device){
        boolean result = false;
        // Only one device can be queued; a second call fails until the current attempt finishes or
        // is refused.
        if(sDeviceToBond == null) {
            sDeviceToBond = device;
            result = true;
        }
        return result;
    }

    public static int geDeviceStatus(BLEDevice device){
        int result = STATUS_DEFAULT;

        String address = device.device.getAddress();
        if(address.equals(sBondingAddress))
            result = STATUS_BONDING;
        else if(sFailedAddress.contains(address))
            result = STATUS_BONDING_FAILED;

        return result;
    }
}
