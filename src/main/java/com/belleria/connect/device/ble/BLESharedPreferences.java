/*
 * Persists BLE settings in SharedPreferences through static methods. Saved devices live in the BLE
 * file as a string set of addresses plus, for each address, keys ending in .NAME and .TYPE. The
 * same file holds the auto-sync flag, while the SmartNotification file holds the smart, call and
 * SMS notification flags. Every boolean reads as true when unset, and every write uses commit,
 * which writes synchronously and returns whether it succeeded.
 */
package com.belleria.connect.device.ble;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class BLESharedPreferences {

    // Constants
    private static final String TAG = "Tool_BLESharedPreferences";
    /**
     * Unset flags read as enabled.
     */
    private static final boolean DEFAULT_BOOLEAN = true;
    /**
     * Type returned for a listed address whose .TYPE key is missing.
     */
    private static final int DEFAULT_DEVICE_TYPE = -1;
    private static final String DEFAULT_STRING = null;
    /**
     * Per-device keys are the device address followed by one of these suffixes.
     */
    private static final String SUFFIX_NAME = ".NAME";
    private static final String SUFFIX_TYPE = ".TYPE";

    // BLE preference file
    private static final String PREF_FILE_BLE = "BLE";
    /**
     * Set of saved addresses; it indexes the per-address keys, so a device counts as saved only if
     * its address is in this set.
     */
    private static final String PREF_KEY_AddressList = "AddressList";
    private static final String PREF_KEY_AUTO_SYNC_Enabled = "BLE.Enabled";

    // Smart notification preference file
    private static final String PREF_FILE_SMART_NOTIFICATION = "SmartNotification";
    private static final String PREF_KEY_SMART_NOTIFICATION = "Smart.Notification";
    private static final String PREF_KEY_CALL_NOTIFICATION = "Call.Notification";
    private static final String PREF_KEY_SMS_NOTIFICATION = "SMS.Notification";


    public static ArrayList<BLEDevice.saved> getSavedDevices(Context context) {

        ArrayList<BLEDevice.saved> devices = new ArrayList<>();

        SharedPreferences pref = context.getSharedPreferences(PREF_FILE_BLE, Context.MODE_PRIVATE);
        // A set has no defined iteration order, so the order of the returned list is not stable
        // between calls.
        Set<String> addressList = pref.getStringSet(PREF_KEY_AddressList, new HashSet<String>());

        for (String address : addressList) {
            // An address with no stored name yields a null name and type -1.
            String name = pref.getString(address + SUFFIX_NAME, DEFAULT_STRING);
            int type = pref.getInt(address + SUFFIX_TYPE, DEFAULT_DEVICE_TYPE);
            devices.add(new BLEDevice.saved(name, address, type));
        }
        return devices;
    }

    public static boolean addSavedDevice(Context context, BLEDevice device){
        String name = device.device.getName();
        String address = device.device.getAddress();
        Log.d(TAG, "[addSavedDevice]Name: " + name + ", address: " + address + ", type: " + device.type);
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE_BLE, Context.MODE_PRIVATE);
        // Copy the set; the instance returned by getStringSet must not be modified
        Set<String> addressList = new HashSet<>(pref.getStringSet(PREF_KEY_AddressList, new HashSet<String>()));
        // Adding an address already present keeps one entry and overwrites its name and type.
        addressList.add(address);
        // The set and both keys go through one editor and one commit, so they are written
        // together.
        return pref.edit().putStringSet(PREF_KEY_AddressList, addressList)
                .putString(address + SUFFIX_NAME, name)
                .putInt(address + SUFFIX_TYPE, device.type).commit();
    }

    public static boolean removeSavedDevice(Context context, BLEDevice device){
        String name = device.device.getName();
        String address = device.device.getAddress();
        Log.d(TAG, "[removeSavedDevice]Name: " + name + ", address: " + address + ", type: " + device.type);
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE_BLE, Context.MODE_PRIVATE);
        // Copy the set; the instance returned by getStringSet must not be modified
        Set<String> addressList = new HashSet<>(pref.getStringSet(PREF_KEY_AddressList, new HashSet<String>()));
        // An unknown address leaves the set unchanged and the key removals do nothing; commit
        // still reports whether the write succeeded.
        addressList.remove(address);
        return pref.edit().putStringSet(PREF_KEY_AddressList, addressList)
                .remove(address + SUFFIX_NAME)
                .remove(address + SUFFIX_TYPE).commit();
    }

    public static boolean readAutoSyncEnabled(Context context){
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE_BLE, Context.MODE_PRIVATE);
        // Reads true until writeAutoSyncEnabled stores false.
        return pref.getBoolean(PREF_KEY_AUTO_SYNC_Enabled, DEFAULT_BOOLEAN);
    }

    public static boolean writeAutoSyncEnabled(Context context, boolean set){
        return context.getSharedPreferences(PREF_FILE_BLE, Context.MODE_PRIVATE).edit()
                .putBoolean(PREF_KEY_AUTO_SYNC_Enabled, set).commit();
    }

    public static boolean readSmartNotification(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE_SMART_NOTIFICATION, Context.MODE_PRIVATE);
        // Read from the SmartNotification file, separate from the BLE file.
        boolean result = pref.getBoolean(PREF_KEY_SMART_NOTIFICATION, DEFAULT_BOOLEAN);
        Log.d(TAG, "[readSmartNotification]" + result);
        return result;
    }

    public static boolean writeSmartNotification(Context context, boolean isUsed) {
        Log.d(TAG, "[writeSmartNotification]" + isUsed);
        return context.getSharedPreferences(PREF_FILE_SMART_NOTIFICATION, Context.MODE_PRIVATE).edit()
                .putBoolean(PREF_KEY_SMART_NOTIFICATION, isUsed).commit();
    }

    public static boolean readCallNotification(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE_SMART_NOTIFICATION, Context.MODE_PRIVATE);
        boolean result = pref.getBoolean(PREF_KEY_CALL_NOTIFICATION, DEFAULT_BOOLEAN);
        Log.d(TAG, "[readCallNotification]" + result);
        return result;
    }

    public static boolean writeCallNotification(Context context, boolean isUsed) {
        Log.d(TAG, "[writeCallNotification]" + isUsed);
        return context.getSharedPreferences(PREF_FILE_SMART_NOTIFICATION, Context.MODE_PRIVATE).edit()
                .putBoolean(PREF_KEY_CALL_NOTIFICATION, isUsed).commit();
    }

    public static boolean readSMSNotification(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE_SMART_NOTIFICATION, Context.MODE_PRIVATE);
        boolean result = pref.getBoolean(PREF_KEY_SMS_NOTIFICATION, DEFAULT_BOOLEAN);
        Log.d(TAG, "[readSMSNotification]" + result);
        return result;
    }

    public static boolean writeSMSNotification(Context context, boolean isUsed) {
        Log.d(TAG, "[writeSMSNotification]" + isUsed);
        return context.getSharedPreferences(PREF_FILE_SMART_NOTIFICATION, Context.MODE_PRIVATE).edit()
                .putBoolean(PREF_KEY_SMS_NOTIFICATION, isUsed).commit();
    }
}
