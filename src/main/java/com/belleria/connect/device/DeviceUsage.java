/*
 * Records at most one usage timestamp per device serial number per calendar day in the local
 * database and posts earlier days' usage to a web service. AddUsage first starts an upload, then
 * inserts today's entry if none exists yet. An upload gathers all stored entries not from today,
 * groups them by serial number as ISO 8601 strings inside one JSON body, and POSTs it on a
 * background thread. The static sUploader field limits this to one upload at a time: it is set
 * before starting and cleared when there is nothing to send or when the thread ends. When the
 * server answers success, the newest uploaded timestamp is passed to the database for deletion.
 */
package com.belleria.connect.device;

import android.content.Context;
import android.util.Log;

import com.belleria.connect.db.DataBaseUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provides API for saving device usage, and uploading them to server.
 */
public class DeviceUsage {
    private static final String TAG = "Tool_DeviceUsage";
    private static final String SERVER_URL = "https://webapi.vendor.example/connectServer/api/activity";
    private static final int TIMEOUT_MS = 10000;
    /**
     * Non-null while an upload is in progress; checked by uploadUsage and reset to null by
     * DeviceUsageUploader.
     */
    private static DeviceUsageUploader sUploader = null;

    /**
     * Save the given device's usage information in the SQLite DB.
     * Before saving the usage info, this method also makes an attempt to upload stored usage to the server.
     *
     * @param context will be used for accessing the SQLite DB
     * @param SN      the device's SN
     */
    public static void AddUsage(Context context, String SN) {
        // The upload is started even when SN is missing, so each call also sends any pending
        // usage.
        uploadUsage(context);

        if (SN == null || SN.isEmpty()) {
            Log.w(TAG, "[AddUsage]SN is null");
            return;
        }
        long currentTime = new Date().getTime();
        // Example: with the last stored usage at 09:00 today and now at 18:00, the year and day of
        // year match, so nothing is inserted; a last usage from yesterday at 23:59 lets today's
        // entry through.
        if (!isSameDay(DataBaseUtils.getLastUsageBySN(context, SN), currentTime))
            DataBaseUtils.insertUsage(context, SN, currentTime);
        else
            Log.d(TAG, "[AddUsage]Already got usage today, ignoring.");
    }

    /**
     * Get saved usage of previous days from the SQLite DB, put them into one JSONObject and send to the server,
     * and clear the uploaded usage from the DB once the server reports success.
     *
     * @param context will be used for accessing the SQLite DB
     */
    public static void uploadUsage(Context context) {
        if (sUploader != null) {
            Log.d(TAG, "[uploadUsage]Another uploader is already running, skipping..");
            return;
        }
        sUploader = new DeviceUsageUploader();
        sUploader.upload(context);
    }

    public static String LongToISO8601String(long ts) {
        // Formats in the device's default time zone with the offset appended, the form used for
        // each actTime entry.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date(ts));
    }

    private static class DeviceUsageUploader {
        public void upload(final Context context) {
            Log.d(TAG, "[upload@DeviceUsageUploader]");
            final UsageData data = GetUsageToUpload(context);
            // Nothing to post, which also covers a failed database read or JSON build, so the
            // guard is released at once and no thread is started.
            if (data.stringToPost == null || data.stringToPost.isEmpty())
                sUploader = null;
            else
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HttpURLConnection conn = null;
                        BufferedReader streamReader = null;
                        try {
                            // Send request
                            Log.d(TAG, "[run@upload@DeviceUsageUploader]Sending request");
                            URL url = new URL(SERVER_URL);
                            conn = (HttpURLConnection) url.openConnection();
                            conn.setDoOutput(true);
                            conn.setDoInput(true);
                            conn.setRequestMethod("POST");
                            conn.setReadTimeout(TIMEOUT_MS);
                            conn.setConnectTimeout(TIMEOUT_MS);
                            conn.connect();

                            DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                            os.writeBytes(data.stringToPost);
                            os.flush();
                            os.close();

                            // Receive response
                            Log.d(TAG, "[run@upload@DeviceUsageUploader]Request sent, receiving response");
                            BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
                            streamReader = new BufferedReader(new InputStreamReader(is));
                            StringBuilder responseStrBuilder = new StringBuilder();
                            String inputStr;
                            // Lines are joined without separators, which JSON parsing tolerates.
                            while ((inputStr = streamReader.readLine()) != null)
                                responseStrBuilder.append(inputStr);
                            Log.d(TAG, "[run@upload@DeviceUsageUploader]Response: " + responseStrBuilder.toString());
                            conn.disconnect();

                            JSONObject responseJson = new JSONObject(responseStrBuilder.toString());
                            // getBoolean throws if success is missing or not a boolean; that lands
                            // in the catch, so the usage stays stored for the next attempt.
                            boolean isSuccess = responseJson.getBoolean("success");
                            if (isSuccess) {
                                Log.i(TAG, "[run@upload@DeviceUsageUploader]Success!");
                                // Deletion happens only after a success reply, so a failed or
                                // dropped request keeps the entries for a later retry.
                                clearUsage(context, data.latestUsageTimestamp);
                            } else {
                                Log.w(TAG, "[run@upload@DeviceUsageUploader]Failed! Error code: " + responseJson.getInt("errorCode"));
                            }

                        } catch (Exception e) {
                            Log.e(TAG, "[run@upload@DeviceUsageUploader]Exception: " + e.toString());
                        } finally {
                            if (streamReader != null) {
                                try {
                                    streamReader.close();
                                } catch (Exception ignored) {
                                }
                            }
                            if (conn != null)
                                conn.disconnect();
                        }
                        // Also runs after the finally block when an exception was caught, freeing
                        // the next uploadUsage call.
                        sUploader = null;
                    }
                }).start();
        }
    }

    // region private functions
    private static UsageData GetUsageToUpload(Context context) {
        UsageData data = new UsageData();

        // Get usage from DB
        long currentTime = (new Date()).getTime();
        // Starts at 0 and ends at the newest entry that is not from today, which bounds what
        // clearUsage deletes.
        long latestTimestamp = 0;
        HashMap<String, ArrayList<String>> deviceTimeMap = new HashMap<>();
        try {
            ArrayList<Object[]> usages = DataBaseUtils.queryAllUsage(context);
            for (Object[] usage : usages) {
                String sn = (String) usage[0];
                long time = (Long) usage[1];
                // Today's entries stay out of the upload so the once-per-day check in AddUsage
                // still finds them.
                if (isSameDay(currentTime, time))
                    continue; // Do not upload usages on current day
                if (deviceTimeMap.get(sn) != null) {
                    // sn info is already in hashmap, just append
                    deviceTimeMap.get(sn).add(LongToISO8601String(time));
                    Log.d(TAG, "[GetUsageToUpload]Appending: sn: " + sn + ", time: " + deviceTimeMap.get(sn).get(deviceTimeMap.get(sn).size() - 1));
                } else {
                    // sn info not found, create entry first and then append
                    ArrayList<String> timeList = new ArrayList<>();
                    timeList.add(LongToISO8601String(time));
                    deviceTimeMap.put(sn, timeList);
                    Log.d(TAG, "[GetUsageToUpload]Adding: sn: " + sn + ", time: " + deviceTimeMap.get(sn).get(0));
                }
                if (time > latestTimestamp)
                    latestTimestamp = time;
            }
            Log.d(TAG, "[GetUsageToUpload]Device-Time map size: " + deviceTimeMap.keySet().size() + ", latestUsageTimestamp: " + LongToISO8601String(latestTimestamp));
        } catch (Exception e) {
            // If the failure happens partway through the loop, the entries grouped before it are
            // still sent.
            Log.e(TAG, "[GetUsageToUpload]Failed to query DB, exception: " + e.toString());
        }

        // Make JSONObject for usage info
        if (deviceTimeMap.keySet().size() == 0)
            return data; // Return data with empty string
        try {
            // Example body:
            // {"connApp":{"lang":"en_US","os":"Android"},"device":[{"sn":"A1","actTime":["...","..."]}]},
            // with one device object per serial number in HashMap order.
            JSONObject connApp = new JSONObject().put("lang", getLocale()).put("os", "Android");
            JSONArray deviceArray = new JSONArray();
            for (String sn : deviceTimeMap.keySet()) {
                ArrayList<String> timeList = deviceTimeMap.get(sn);
                JSONArray timeArray = new JSONArray();
                for (String time : timeList)
                    timeArray.put(time);
                deviceArray.put(new JSONObject().put("sn", sn).put("actTime", timeArray));
            }
            // latestUsageTimestamp is set only after stringToPost is built, so a JSON failure
            // leaves an empty body and a zero timestamp.
            data.stringToPost = (new JSONObject().put("connApp", connApp).put("device", deviceArray)).toString();
            data.latestUsageTimestamp = latestTimestamp;
            Log.d(TAG, "[GetUsageToUpload]String to POST: " + data.stringToPost);
        } catch (Exception e) {
            Log.e(TAG, "[GetUsageToUpload]Unable to make JSON, exception: " + e.toString());
        }

        return data;
    }

    private static void clearUsage(Context context, long latestTimestamp) {
        DataBaseUtils.deleteUsage(context, latestTimestamp);
    }

    /**
     * Compares calendar year and day of year in the default time zone, not a 24-hour span: 23:59
     * and 00:01 of the next day differ, while 00:01 and 23:59 of the same day match.
     */
    private static boolean isSameDay(long time1, long time2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(time1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(time2);
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    private static String getLocale() {
        // Locale.toString form, such as en_US, sent as connApp.lang.
        return Locale.getDefault().toString();
    }

    /**
     * Result of GetUsageToUpload; an empty stringToPost means there is nothing to send.
     */
    private static class UsageData {
        String stringToPost;
        long latestUsageTimestamp;

        UsageData() {
            stringToPost = "";
            latestUsageTimestamp = 0;
        }
    }
    // endregion
}
