package com.belleria.connect.common;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.belleria.connect.MainApplication;
import com.google.android.libraries.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * App-wide static helpers: date, duration, distance and speed texts in the unit chosen in
 * UnitSwitchActivity, the unit and map-type settings, encoded polylines, Base64 thumbnails, files
 * and notifications.
 * Not the same class as device/x2/Utils, which holds the X2 labels.
 */
public class Utils {
    public static final String TAG = "Utils";

    /**
     * Same factors as DataUnitConvert: 1 km = 0.62137 mi, 1 m = 3.28083 ft.
     */
    public static final double CONVERT_VALUE_KM_MI = 0.62137;
    public static final double CONVERT_VALUE_M_FT = 3.28083;

    private static final String NOTIFICATION_CHANNEL_ID = "Ridelink";

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Date and time
    /////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Formats ms (epoch milliseconds) with a SimpleDateFormat pattern, e.g. Constant.FORMAT_DATETIME1.
     */
    public static String getDateTime(String pattern, long ms) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(new Date(ms));
    }

    /**
     * Parses text with the pattern; null when it does not parse.
     */
    public static Date stringToDate(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        try {
            return format.parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Whole calendar days from "from" to "to", whatever the times of day: yesterday 23:00 to today
     * 01:00 is 1.
     */
    public static int daysOfTwo(Calendar from, Calendar to) {
        Calendar dayFrom = (Calendar) from.clone();
        Calendar dayTo = (Calendar) to.clone();
        for (Calendar c : new Calendar[]{dayFrom, dayTo}) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        // Rounded, so a day of 23 or 25 hours (daylight saving) still counts as one.
        return (int) Math.round((dayTo.getTimeInMillis() - dayFrom.getTimeInMillis()) / (24 * 60 * 60 * 1000.0));
    }

    /**
     * Period of a plan that starts on startTime (yyyyMMdd) and lasts weeks weeks, as
     * "yyyy/MM/dd - yyyy/MM/dd" (last day = start + weeks * 7 - 1). A start that does not parse is
     * returned as it is.
     */
    public static String getPeriodTime(String startTime, int weeks) {
        Date start = stringToDate(startTime, Constant.FORMAT_DATETIME5);
        if (start == null) return startTime;
        Calendar end = Calendar.getInstance();
        end.setTime(start);
        end.add(Calendar.DAY_OF_MONTH, weeks * 7 - 1);
        return getDateTime(Constant.FORMAT_DATETIME3, start.getTime()) + " - "
                + getDateTime(Constant.FORMAT_DATETIME3, end.getTimeInMillis());
    }

    /**
     * Seconds as "hh:mm:ss" (Constant.FORMAT_DURATION), e.g. 3725 gives "01:02:05".
     */
    public static String getDuration(long seconds) {
        return String.format(Locale.US, Constant.FORMAT_DURATION, seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Units
    /////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * "Kilometers" or "Miles" (Constant.Unit_*), "Kilometers" until one is chosen.
     */
    public static String getUnitSwitchType(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Constant.SharedPreferences_UnitSwitch, Context.MODE_PRIVATE);
        return sp.getString(Constant.UnitSwitch_Unit, Constant.Unit_Kilometers);
    }

    public static void setUnitSwitchType(Context context, String unit) {
        SharedPreferences sp = context.getSharedPreferences(Constant.SharedPreferences_UnitSwitch, Context.MODE_PRIVATE);
        sp.edit().putString(Constant.UnitSwitch_Unit, unit).apply();
    }

    /**
     * "Google" or "OSM" (Constant.MapType_*), "Google" until one is chosen; never null.
     */
    public static String getMapSwitchType(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Constant.SharedPreferences_MapSwitch, Context.MODE_PRIVATE);
        return sp.getString(Constant.MapSwitch_MapType, Constant.MapType_Google);
    }

    public static void setMapSwitchType(Context context, String mapType) {
        SharedPreferences sp = context.getSharedPreferences(Constant.SharedPreferences_MapSwitch, Context.MODE_PRIVATE);
        sp.edit().putString(Constant.MapSwitch_MapType, mapType).apply();
    }

    private static boolean isMiles() {
        return getUnitSwitchType(MainApplication.mContext).contentEquals(Constant.Unit_Miles);
    }

    /**
     * A distance in metres: from 1 km on "1.23km" else "850m"; in miles from 1 mi on "1.23mi" else
     * "850ft" (Constant.FORMAT_DISTANCE_*).
     */
    public static String getDistance(double meters) {
        if (isMiles()) {
            double miles = meters / 1000.0 * CONVERT_VALUE_KM_MI;
            if (miles >= 1.0) {
                return String.format(Locale.US, Constant.FORMAT_DISTANCE_MI, miles);
            }
            return String.format(Locale.US, Constant.FORMAT_DISTANCE_FT, meters * CONVERT_VALUE_M_FT);
        }
        if (meters >= 1000.0) {
            return String.format(Locale.US, Constant.FORMAT_DISTANCE_KM, meters / 1000.0);
        }
        return String.format(Locale.US, Constant.FORMAT_DISTANCE_M, meters);
    }

    /**
     * A height in metres (ascent, elevation): "120m", or "394ft" in miles.
     */
    public static String getDistance_m(double meters) {
        if (isMiles()) {
            return String.format(Locale.US, Constant.FORMAT_DISTANCE_FT, meters * CONVERT_VALUE_M_FT);
        }
        return String.format(Locale.US, Constant.FORMAT_DISTANCE_M, meters);
    }

    /**
     * A speed in m/s, as records keep it, shown in km/h as the record screens do: 8.5 m/s gives
     * "30.60km/h", or "19.01mi/h" in miles.
     */
    public static String getSpeed(float metersPerSecond) {
        double kmh = metersPerSecond * 3.6;
        if (isMiles()) {
            return String.format(Locale.US, Constant.FORMAT_SPEED_MI, kmh * CONVERT_VALUE_KM_MI);
        }
        return String.format(Locale.US, Constant.FORMAT_SPEED, kmh);
    }

    /**
     * The number of a distance in metres, in km or mi with two decimals, e.g. "12.35".
     * getFormatDistance_Unit gives its unit.
     */
    public static String getFormatDistance_Value(double meters) {
        double km = meters / 1000.0;
        return String.format(Locale.US, "%.2f", isMiles() ? km * CONVERT_VALUE_KM_MI : km);
    }

    /**
     * "km", or "mi" in miles.
     */
    public static String getFormatDistance_Unit(double meters) {
        return isMiles() ? "mi" : "km";
    }

    public static float convertCelciusToFahrenheit(float celsius) {
        return celsius * 1.8f + 32;
    }

    /**
     * Route difficulty 1..5 from its length and climb: every 100 m of ascent counts as 1 km more,
     * and the sum is rated up to 20, 40, 60, 100 km, then 5.
     */
    public static int calculateLevel(double distance, double ascent) {
        double effortKm = distance / 1000.0 + ascent / 100.0;
        if (effortKm <= 20) return 1;
        if (effortKm <= 40) return 2;
        if (effortKm <= 60) return 3;
        if (effortKm <= 100) return 4;
        return 5;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Encoded polylines (precision 1e-5)
    /////////////////////////////////////////////////////////////////////////////////////////////////

    public static List<LatLng> decodePoly(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        int index = 0;
        int len = encoded.length();
        int lat = 0;
        int lng = 0;
        while (index < len) {
            int b;
            int shift = 0;
            int result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lat += ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lng += ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);

            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }

    public static String encodePoly(List<LatLng> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (LatLng point : points) {
            long lat = Math.round(point.latitude * 1E5);
            long lng = Math.round(point.longitude * 1E5);
            encodeValue(lat - lastLat, sb);
            encodeValue(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    /**
     * Points held as text under "lat" and "lng", as the JSON parsers build them.
     */
    public static String encodePoly2(List<HashMap<String, String>> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (HashMap<String, String> point : points) {
            long lat = Math.round(Double.parseDouble(point.get("lat")) * 1E5);
            long lng = Math.round(Double.parseDouble(point.get("lng")) * 1E5);
            encodeValue(lat - lastLat, sb);
            encodeValue(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    /**
     * The same for Mapbox points.
     */
    public static String encodePoly_M(List<com.mapbox.mapboxsdk.geometry.LatLng> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (com.mapbox.mapboxsdk.geometry.LatLng point : points) {
            long lat = Math.round(point.getLatitude() * 1E5);
            long lng = Math.round(point.getLongitude() * 1E5);
            encodeValue(lat - lastLat, sb);
            encodeValue(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long value, StringBuilder sb) {
        value = value < 0 ? ~(value << 1) : (value << 1);
        while (value >= 0x20) {
            sb.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        sb.append((char) (value + 63));
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Bitmaps and files
    /////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * PNG bytes as Base64 text (route thumbnails kept in the database).
     */
    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * null when the text is empty or is no image.
     */
    public static Bitmap decodeBase64(String input) {
        if (TextUtils.isEmpty(input)) return null;
        try {
            byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The whole file as UTF-8 text; null when it can't be read.
     */
    public static String readTextFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "readTextFile failed: " + e.toString());
            return null;
        }
    }

    /**
     * Writes json to path, creating its folder; false on IOException.
     */
    public static boolean saveJsonFile(String json, String path) {
        File file = new File(path);
        File folder = file.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Log.e(TAG, "saveJsonFile failed: " + e.toString());
            return false;
        }
    }

    public static boolean renameFile(String oldPath, String newPath) {
        return new File(oldPath).renameTo(new File(newPath));
    }

    /**
     * Copies an asset to toPath (its folder is created); the new file, or null on IOException.
     */
    public static File copyFileFromAssets(Context context, String assetName, String toPath) {
        File file = new File(toPath);
        File folder = file.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException e) {
            Log.e(TAG, "copyFileFromAssets failed: " + e.toString());
            return null;
        }
    }

    public static String[] appendArray(String[] array, String value) {
        String[] result = Arrays.copyOf(array, array.length + 1);
        result[array.length] = value;
        return result;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // System
    /////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * True when a location provider (GPS or network) is on, which BLE scanning needs. Otherwise
     * opens the location settings and returns false.
     */
    public static boolean GPSCheck(Activity activity) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            return true;
        }
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        return false;
    }

    public static boolean hasNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The app's versionCode, 0 when it can't be read.
     */
    public static int getVersionCode() {
        Context context = MainApplication.mContext;
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Language for web map requests: "zh-CN"/"zh-TW" for Chinese, else the language alone ("en").
     */
    public static String getLanguageCode() {
        Locale locale = Locale.getDefault();
        if (locale.getLanguage().equals("zh")) {
            return locale.getLanguage() + "-" + locale.getCountry();
        }
        return locale.getLanguage();
    }

    public static boolean isZhRCN() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage().equals("zh") && locale.getCountry().equals("CN");
    }

    public static boolean isKO() {
        return Locale.getDefault().getLanguage().equals("ko");
    }

    /**
     * Shows or replaces the notification (tag, id). ongoing keeps it up while a sync is in
     * progress; autoCancel lets a tap dismiss it.
     */
    public static void showNotification(Context context, String tag, int id, String title, String text,
                                        int smallIcon, boolean autoCancel, boolean ongoing) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return;

        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(smallIcon)
                .setAutoCancel(autoCancel)
                .setOngoing(ongoing);

        // From Android O on, a notification needs a channel; X2Service uses the same one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "Ridelink Companion",
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        notificationManager.notify(tag, id, builder.build());
    }
}
