/*
 * Wraps Android Wi-Fi and hotspot control, a device ID read from the network interfaces, and a
 * file hand-off through content-provider tables. Toggle and status methods get the WifiManager
 * system service each time; hotspot state and configuration are reached by reflection, and those
 * methods return false or null when a call fails. Outgoing files are copied into an upload folder
 * and recorded in the outgoing table. `cleanUploadedFile` later treats upload-folder files that no
 * longer have a row as sent. Incoming rows are copied into a download folder, then their rows and
 * source files are removed and a broadcast announces them.
 */
package com.belleria.connect.device.wifi;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import biz.garrivia.sportnetlib.SportNetConsts;

import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.device.DeviceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class WiFiUtility {
    private final static String TAG = "Tool_WiFiUtility";

    /**
     * Path segments under the app's external files directory: uploads live in wifi/upload and
     * received files in wifi/downloaded.
     */
    private static final String ROOT = "wifi";
    private static final String UPLOAD = "upload";
    private static final String DOWNLOAD = "downloaded";

    /**
     * Reads hotspot state by reflectively invoking isWifiApEnabled; any failure (missing method,
     * access, invocation) is logged and reported as false.
     */
    public static boolean isApOn(Context context) {
        boolean result = false;

        try {
            WifiManager wifiManager = (WifiManager) context
                    .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            Method method = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            result = (boolean) method.invoke(wifiManager);
        } catch (Exception e) {
            Log.e(TAG, "[isApOn]Error: " + e.toString());
        }

        if (result)
            Log.d(TAG, "[isApOn]" + result);

        return result;
    }

    /**
     * Reports only whether the Wi-Fi radio is enabled, not whether it is connected.
     */
    public static boolean isWiFiOn(Context context) {
        boolean result = (
                (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE)
        ).isWifiEnabled();

        Log.d(TAG, "[isWiFiOn]" + result);

        return result;
    }

    /**
     * Whether the request was accepted is only logged; callers cannot see it.
     */
    public static void setWiFi(Context context, boolean enable) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        boolean isSuccessful = wifiManager.setWifiEnabled(enable);

        Log.d(TAG, "[setWiFi]"
                + "Set WiFi to "
                + (enable ? "on" : "off")
                + (isSuccessful ? " successfully" : " failed")
        );
    }

    /**
     * Fetches the hotspot configuration reflectively. If the call returns null, reading SSID for
     * the log throws, and the catch turns that into a null result, as it does for any reflection
     * failure.
     */
    public static WifiConfiguration getHotspotInfo(Context context) {
        WifiConfiguration result = null;
        try {
            WifiManager wifiManager = (WifiManager) context
                    .getApplicationContext().getSystemService(
                            Context.WIFI_SERVICE);
            Method method = wifiManager.getClass().getMethod(
                    "getWifiApConfiguration");
            result = (WifiConfiguration) method.invoke(wifiManager);

            Log.d(TAG, "[getHotspotInfo]"
                    + "Name: " + result.SSID
            );
        } catch (Exception e) {
            Log.e(TAG, "[getHotspotInfo]Error: " + e.toString());
        }

        return result;
    }

    /**
     * Returns an SSID only when the active network is connected and of Wi-Fi type, otherwise null.
     * The value is what WifiInfo reports, which on Android wraps UTF-8 names in double quotes.
     */
    public static String getWiFiSSID(Context context) {
        String result = null;

        try {
            NetworkInfo networkInfo = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()
                    && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {

                WifiManager wifiManager = (WifiManager) context
                        .getApplicationContext().getSystemService(
                                Context.WIFI_SERVICE);
                WifiInfo wInfo = wifiManager.getConnectionInfo();
                if (wInfo != null) {
                    result = wInfo.getSSID();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "[getWiFiSSID]Error: " + e.toString());
        }

        if (result != null)
            Log.d(TAG, "[getWiFiSSID]" + result);

        return result;
    }

    /**
     * Toggles the hotspot to the opposite of its current state, passing a null configuration. The
     * result is true unless reflection throws; the invoked method's own return value is not
     * checked.
     */
    public static boolean switchAp(Context context) {
        WifiManager wifiManager = (WifiManager) context
                .getApplicationContext().getSystemService(
                        Context.WIFI_SERVICE);

        boolean result = true;

        try {
            boolean isApEnable = isApOn(context);
            // Wi-Fi is switched off before the hotspot is enabled; when turning the hotspot off,
            // Wi-Fi is left as it is.
            if (!isApEnable) {
                Log.d(TAG, "[switchAp]Turning on ap, setting wifi to off");
                wifiManager.setWifiEnabled(false);
            }

            Method method = wifiManager.getClass().getMethod(
                    "setWifiApEnabled", WifiConfiguration.class,
                    boolean.class);
            method.invoke(wifiManager, null, !isApEnable);
        } catch (Exception e) {
            Log.e(TAG, "[switchAp]Error: " + e.toString());
            result = false;
        }

        Log.d(TAG, "[switchAp]" + result);

        return result;
    }

    /**
     * Returns the cached ID, or derives one from the MAC when the cache is empty. Only a non-empty
     * value is stored, so a failed lookup is retried on the next call.
     */
    public static String getUniqueID(Context context) {
        String result = WiFiSharedPreferences.readUniqueID(context);
        if (result.length() == 0) {
            result = getMAC();
            if (result.length() > 0)
                WiFiSharedPreferences.writeUniqueID(context, result);
        }

        Log.d(TAG, "[getUniqueID]" + result);

        return result;
    }

    /**
     * Scans every interface for an IPv6 link-local address built from a MAC, and returns that MAC
     * as 12 lowercase hex digits. It returns "" when none is found or enumeration throws. A later
     * match overwrites an earlier one, so the last matching address in enumeration order wins.
     * IPv4 addresses are only logged.
     */
    private static String getMAC() {
        String result = "";

        try {
            for (NetworkInterface netInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                ArrayList<InetAddress> inetAddresses = Collections.list(netInterface.getInetAddresses());
                // Interfaces carrying exactly one address are skipped.
                if (inetAddresses.size() == 1)
                    continue;

                for (InetAddress address : inetAddresses) {
                    if (address.isLoopbackAddress())
                        continue;

                    if (address instanceof Inet6Address) {
                        Log.d(TAG, "[getMAC]" + "IPv6: " + address);

                        byte[] addressBytes = address.getAddress();

                        // Link-local EUI-64 address: rebuild the MAC from the interface identifier
                        if (addressBytes != null
                                && addressBytes.length == 16
                                && addressBytes[0] == (byte) 0xfe
                                && addressBytes[1] == (byte) 0x80
                                && addressBytes[11] == (byte) 0xff
                                && addressBytes[12] == (byte) 0xfe
                                ) {
                            // Bytes 11–12 are the ff:fe inserted in the middle, and XOR 0x02
                            // undoes the flipped universal/local bit. Example:
                            // fe80::0211:22ff:fe33:4455 gives bytes 8–15 = 02 11 22 ff fe 33 44
                            // 55, so the MAC bytes are 00 11 22 33 44 55 and the result is
                            // "001122334455".
                            byte[] macBytes = new byte[]{
                                    (byte) (addressBytes[8] ^ 0x02),
                                    addressBytes[9],
                                    addressBytes[10],
                                    addressBytes[13],
                                    addressBytes[14],
                                    addressBytes[15]
                            };
                            result = byteArrayToHex(macBytes);

                            Log.d(TAG, "[getMAC]"
                                    + "MAC: " + result
                            );
                        }
                    } else if (address instanceof Inet4Address) {
                        Log.d(TAG, "[getMAC]" + "IPv4: " + address);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "[getMAC]Error: " + e.toString());
        }

        return result;
    }

    /**
     * Two lowercase hex digits per byte. Formatter treats a negative byte as unsigned, so (byte)
     * 0xAB becomes "ab", not a sign-extended value.
     */
    private static String byteArrayToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Copies the file into the upload folder first, so the recorded filepath names the copy, not
     * the caller's file. The row links it to the device's WiFi ID under device_address. The result
     * is true only when the insert returns a URI whose id is not -1; a failed copy returns false
     * without touching the table.
     */
    public static boolean addFileToUpload(Context context, File path, int type, DeviceInfo device) {
        File file = Files.copyFile(path, Files.getUploadDirectory(context));
        if (file != null) {
            long timestamp = System.currentTimeMillis();
            Log.d(TAG, "[addFileToUpload]"
                    + "File: " + file.getName()
                    + ", timestamp: " + timestamp
            );

            String filePath = file.getPath();
            // File length is stored as an int.
            int size = (int) file.length();
            String deviceName = device.mName;
            String deviceID = device.mWiFiID;
            Log.d(TAG, "[addFileToUpload]"
                    + "Name: " + deviceName
                    + ", id: " + deviceID
            );

            ContentValues values = new ContentValues();
            values.put("device_address", deviceID);
            values.put("timestamp", timestamp);
            values.put("type", type);
            values.put("filepath", filePath);
            values.put("size", size);
            // An expire_date of 0 is written for every row.
            values.put("expire_date", 0L);

            Uri uri = context.getContentResolver().insert(SportNetConsts.CLIENT_ROUTE_OUT_CONTENT_URI, values);
            if (uri != null && ContentUris.parseId(uri) != -1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Moves every file listed in the incoming table into the download folder. A row's entry and
     * its source file are removed only after its copy succeeds. Rows whose file is missing are
     * logged and kept. Example: three rows, one missing file: two files are copied and their rows
     * deleted, and one row stays.
     */
    public static void getDownloadedRecord(Context context, String deviceName) {
        try {
            final String filePath = "filepath";

            String[] PROJECTION = new String[]{
                    filePath
            };

            Cursor cursor = context.getContentResolver().query(
                    SportNetConsts.CLIENT_TRACK_IN_CONTENT_URI, PROJECTION,
                    null, null, null
            );

            if (cursor != null) {
                Log.d(TAG, "[getDownloadedRecord]" +
                        "cursor size: " + cursor.getCount());

                if (cursor.moveToFirst()) {
                    File directory = Files.getDownloadDirectory(context);

                    do {
                        // The column index is looked up on each iteration; an absent column throws
                        // and the catch ends the whole pass.
                        String strFilePath = cursor.getString(cursor.getColumnIndexOrThrow(filePath));
                        File file = new File(strFilePath);
                        if (file.exists()) {
                            File newFile = Files.copyFile(file, directory);
                            if (newFile != null) {
                                Log.d(TAG, "[getDownloadedRecord]" + file.getName() + " copied successfully.");
                                // Deletion matches on the same filepath string read from the row,
                                // so duplicate rows with that path go together.
                                context.getContentResolver().delete(
                                        SportNetConsts.CLIENT_TRACK_IN_CONTENT_URI,
                                        filePath + "=?", new String[]{strFilePath}
                                );
                                file.delete();
                            }
                        } else {
                            Log.w(TAG, "[getDownloadedRecord]" + strFilePath + " doesn't exist!");
                        }
                    } while (cursor.moveToNext());

                    // Sent once per pass whenever the table had at least one row, even if no file
                    // was copied.
                    Intent intent = new Intent("WiFiService.New.File.Downloaded");
                    intent.putExtra("BLEService.Key.DeviceName", deviceName);
                    context.sendBroadcast(intent);
                }

                cursor.close();
            } else {
                Log.d(TAG, "[getDownloadedRecord]" + "cursor is null");
            }

        } catch (Exception e) {
            Log.e(TAG, "[getDownloadedRecord]Error: " + e.toString());
        }
    }

    /**
     * Any file in the upload directory whose path is not in the outgoing table is treated as sent:
     * it is marked succeeded for this device and then deleted. If the query returns null, no file
     * there is touched.
     */
    public static void cleanUploadedFile(Context context, DeviceInfo device) {
        try {
            // Holds every path still present in the outgoing table; upload-folder files whose path
            // is not in it are cleared below.
            Set<String> filePathSet = new HashSet<>();

            final String filePath = "filepath";

            String[] PROJECTION = new String[]{
                    filePath
            };

            Cursor cursor = context.getContentResolver().query(
                    SportNetConsts.CLIENT_ROUTE_OUT_CONTENT_URI, PROJECTION,
                    null, null, null
            );

            if (cursor != null) {
                Log.d(TAG, "[cleanUploadedFile]" +
                        "cursor size: " + cursor.getCount());

                if (cursor.moveToFirst()) {
                    do {
                        String strFilePath = cursor.getString(cursor.getColumnIndexOrThrow(filePath));
                        filePathSet.add(strFilePath);
                    } while (cursor.moveToNext());
                }

                cursor.close();
            } else {
                Log.d(TAG, "[cleanUploadedFile]" + "cursor is null");
                // A null cursor returns before the folder is listed.
                return;
            }

            File[] files = Files.getUploadDirectory(context).listFiles();
            for (File file : files) {
                // Matching is by exact path string. It works because addFileToUpload stores
                // getPath() of a file made in the same upload folder, e.g. ".../wifi/upload/a.fit"
                // is found and kept.
                if (!filePathSet.contains(file.getPath())) {
                    // The success record is written before the delete attempt, so it is recorded
                    // even when deletion fails.
                    DataBaseUtils.updateSucceededCacheFile(context, file.getName(), device.mWiFiID);

                    if (file.delete()) {
                        Log.d(TAG, "[cleanUploadedFile]" + file.getName() + " deleted");
                    } else {
                        Log.w(TAG, "[cleanUploadedFile]Can't delete " + file.getName());
                    }
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "[cleanUploadedFile]Error: " + e.toString());
        }
    }

    /**
     * The folder helpers create the folder on demand and return it whether or not mkdirs
     * succeeded.
     */
    public static class Files {
        public static File getUploadDirectory(Context context) {
            File file = new File(
                    context.getExternalFilesDir(null),
                    ROOT + File.separator + UPLOAD
            );
            if (!file.exists())
                file.mkdirs();

            return file;
        }

        public static File getDownloadDirectory(Context context) {
            File file = new File(
                    context.getExternalFilesDir(null),
                    ROOT + File.separator + DOWNLOAD
            );
            if (!file.exists())
                file.mkdirs();

            return file;
        }

        /**
         * Copies the source into the target folder under the same file name, truncating any
         * existing file of that name. It returns the new file, or null when either argument is
         * null or any step throws. A partly written destination may remain after a failure.
         */
        private static File copyFile(File fileFrom, File fileTo) {
            Log.d(TAG, "[copyFile]"
                    + "Source: " + fileFrom
                    + ", destination:" + fileTo
            );

            if (fileFrom == null || fileTo == null) {
                Log.e(TAG, "[copyFile]"
                        + "Parameter can't be null."
                        + " Source: " + fileFrom
                        + ", destination:" + fileTo
                );
                return null;
            }

            File result = null;

            FileInputStream fromStream = null;
            FileOutputStream toStream = null;

            try {
                // Creates the target folder if missing; copyFile is also used with folders from
                // the helpers above, which are already created.
                if (!fileTo.exists())
                    fileTo.mkdirs();

                File destination = new File(fileTo, fileFrom.getName());

                fromStream = new FileInputStream(fileFrom);
                toStream = new FileOutputStream(destination);
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream, which ends the loop.
                while ((length = fromStream.read(buffer)) > 0) {
                    toStream.write(buffer, 0, length);
                }
                // The streams are closed here so a failed close counts as a failure. The finally
                // block closes them again, which does nothing for streams already closed.
                fromStream.close();
                toStream.close();

                result = destination;
            } catch (FileNotFoundException e) {
                Log.e(TAG, "[copyFile]FileNotFoundException: " + e.toString());
            } catch (IOException e) {
                Log.e(TAG, "[copyFile]IOException: " + e.toString());
            } catch (Exception e) {
                Log.e(TAG, "[copyFile]Exception: " + e.toString());
            } finally {
                try {
                    if (fromStream != null)
                        fromStream.close();
                } catch (IOException ignored) {
                }
                try {
                    if (toStream != null)
                        toStream.close();
                } catch (IOException ignored) {
                }
            }

            return result;
        }
    }
}
