/*
 * Stores a single ID string in the private preferences file "WiFi" under one key. Reading returns
 * an empty string when nothing is stored, and the write and remove methods use commit(), which
 * returns whether the change was saved.
 */
package com.belleria.connect.device.wifi;

import android.content.Context;
import android.util.Log;

public class WiFiSharedPreferences {

    private static final String TAG = "Tool_WiFiSharedPreferences";
    private static final String PREF_FILE_WIFI = "WiFi";
    private static final String PREF_KEY_WIFI_UNIQUE_ID = "WiFi.Unique.ID";

    private static final String DEFAULT_STRING = "";

    public static String readUniqueID(Context context) {
        return context.getSharedPreferences(PREF_FILE_WIFI, Context.MODE_PRIVATE)
                .getString(PREF_KEY_WIFI_UNIQUE_ID, DEFAULT_STRING);
    }

    /**
     * commit() writes before returning and reports success as a boolean; after removeUniqueID
     * succeeds, readUniqueID again returns the empty default.
     */
    public static boolean writeUniqueID(Context context, String id) {
        Log.d(TAG, "[writeUniqueID]" + id);
        return context.getSharedPreferences(PREF_FILE_WIFI, Context.MODE_PRIVATE)
                .edit().putString(PREF_KEY_WIFI_UNIQUE_ID, id).commit();
    }

    public static boolean removeUniqueID(Context context) {
        Log.v(TAG, "[removeUniqueID]");
        return context.getSharedPreferences(PREF_FILE_WIFI, Context.MODE_PRIVATE)
                .edit().remove(PREF_KEY_WIFI_UNIQUE_ID).commit();
    }

}
