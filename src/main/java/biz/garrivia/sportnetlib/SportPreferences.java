/*
 * Static client-side helpers. One maps an incoming track's file name into the app's tracks_in
 * directory, and the other two read and store a timestamp per unique id in the default shared
 * preferences.
 */
package biz.garrivia.sportnetlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

public class SportPreferences {
	public static final String CLIENT_TRACK_CHECK_TIMESTAMP = "CLIENT_TRACK_CHECK_TIMESTAMP";
	
	public static final String CLIENT_TRACKS_IN_DIR = "tracks_in";
	
	/**
	 * Follows the same path rule as SportHost.getInRouteFilePath, but under tracks_in.
	 */
	public static String GetClientTrackInFilePath(Context context, String filepath) {
		int index = filepath.lastIndexOf(File.separator);
		String filename = filepath.substring(index + 1);
		String dirpath = context.getExternalFilesDir("storage") + File.separator + CLIENT_TRACKS_IN_DIR;
		File fdir = new File(dirpath);
		if (!fdir.isDirectory()) {
			fdir.mkdirs();
		}
		return dirpath + File.separator + filename;
	}
	
	/**
	 * The key is the unique id itself, and the result is 0 when nothing has been stored.
	 */
	public static long GetClientTrackInTimestamp(Context context, String unique_id) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getLong(unique_id, 0);
	}
	
	public static void UpdateClientTrackInTimestamp(Context context, String unique_id, long timestamp) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(unique_id, timestamp);
		// commit writes synchronously and returns whether it succeeded, but that result is not
		// used here.
		editor.commit();
	}
}
