/*
 * Static helpers over app storage. They build the local path for incoming track files, keep a
 * per-track timestamp in the default shared preferences, and list, delete and update route-out
 * rows through the content resolver.
 */
package com.belleria.connect.device.ble.client;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;

public class ProviderUtils {

    public static final String TRACKS_IN_DIR = "tracks_in";

    public static String GetTrackInFilePath(Context context, String file_path) {
        String prefix = TRACKS_IN_DIR;
        // Keeps only the text after the last separator; with no separator lastIndexOf gives -1, so
        // the whole string is used. Example: "dir/track1" becomes ".../storage/tracks_in/track1".
        String track_name = file_path.substring(file_path.lastIndexOf(File.separator) + 1);
        String path = context.getExternalFilesDir("storage")
                + File.separator + prefix;
        File d = new File(path);
        // Creates the tracks_in directory before returning a path inside it.
        if (!d.isDirectory()) {
            d.mkdirs();
        }
        path += (File.separator + track_name);
        return path;
    }

    public static final String BLE_CHECK_TIMESTAMP = "BLE_CHECK_TIMESTAMP";

    public static long GetTrackInTimestamp(Context context, String track_name) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The track name is the preference key; a track never stored gives 0.
        long last_ts = pref.getLong(track_name, 0);

        return last_ts;
    }

    public static void UpdateTrackInTimestamp(Context context, String track_name, long time) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(track_name, time);
        // commit writes synchronously, so a following GetTrackInTimestamp sees the new value.
        edit.commit();
    }

    public static ArrayList<RouteOut> GetRouteOuts(Context context) {

        ArrayList<RouteOut> routeouts;

        // Passes 0L as the time argument to the provider query.
        routeouts = BLEProviderUtils.Factory.get(context)
                .getRouteOutByTime(0L);

        return routeouts;
    }

    public static void RemoveRouteOut(Context context, long id) {
        // Deletes by primary key through a where clause built from the id.
        String where = RouteOutColumns._ID + "=" + String.valueOf(id);
        context.getContentResolver().delete(BleConst.ROUTE_OUT_CONTENT_URI, where, null);
    }

    public static void UpdateRouteOut(Context context, RouteOut routeouts) {
        long id = routeouts.id;
        // Rows with id 0 or below are skipped. Only these eight columns are written; device name,
        // address and the created and modified dates keep their stored values.
        if (id > 0) {
            ContentValues values = new ContentValues();
            values.put(RouteOutColumns.TIMESTAMP, routeouts.timestamp);
            values.put(RouteOutColumns.TYPE, routeouts.type);
            values.put(RouteOutColumns.FILEPATH, routeouts.filepath);
            values.put(RouteOutColumns.SIZE, routeouts.size);
            values.put(RouteOutColumns.EXPIRE_DATE, routeouts.expire_date);
            values.put(RouteOutColumns.ERROR_TIMES, routeouts.error_times);
            values.put(RouteOutColumns.ERROR_DATE, routeouts.error_date);
            values.put(RouteOutColumns.ERROR_TYPE, routeouts.error_type);
            context.getContentResolver().update(BleConst.ROUTE_OUT_CONTENT_URI, values, RouteOutColumns._ID + "=" + String.valueOf(id), null);
        }
    }
}
