/*
 * Fetches the latest X2 firmware metadata from a JSON web API and downloads the firmware file,
 * checking it against the published MD5. Results are kept in static fields shared by all callers:
 * version and release date for display and comparison, firmware URL and MD5 for the download. Both
 * the query and the download run their network work on a new thread and then join it, so the
 * calling thread blocks until the work is done. sChecker and sDownloader are non-null while their
 * work runs, and a call made then returns null at once. downloadFirmware uses the URL and MD5 set
 * by an earlier successful query.
 */
package com.belleria.connect.device.ble.x2;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;

public class X2FirmwareHelper {
    private static final String TAG = "Tool_X2FirmwareHelper";

    /**
     * Used as both the connect and the read timeout, so each may wait up to 12 seconds.
     */
    private static final int TIMEOUT_MS = 12000;

    private static final String SERVER_URL = "https://webapi.fitdevice.example/connectServer/api/deviceLatestVersion";

    // Store version info once queried. Clear to force another query.
    private static String sVersion;
    private static String sReleaseDate;

    // Version info query state. Non-null if another query is in progress
    private static VersionChecker sChecker = null;

    // Store firmware info once queried. Clear to force another query.
    private static String sFirmwareUrl;
    /**
     * Stored upper-cased so it can be compared directly with the upper-case hex from getMD5.
     */
    private static String sMD5;

    /**
     * Non-null while a download runs; reset by the download thread, on an early return, or after
     * an exception.
     */
    private static FirmwareDownloader sDownloader = null;

    // Query the latest X2 firmware version from the server and wait for the result.
    // Returns null if another query is running or no version is known.
    public static String[] getVersionInfoFromServer(Context context){
        if (sChecker != null) {
            Log.d(TAG, "[getVersionInfoFromServer]Another Checker is already running, skipping..");
        } else {
            sChecker = new VersionChecker();
            sChecker.connect(context);

            // Because connect joins its thread, these fields show this query's result, or an
            // earlier query's result if this one failed, since failure does not clear them.
            if(sVersion != null && sReleaseDate != null)
                return new String[] {sVersion, sReleaseDate};
        }
        return null;
    }

    /**
     * Returns the cached version and release date without contacting the server, or null if none
     * are cached.
     */
    public static String[] getVersionInfo() {
        if(sVersion != null && sReleaseDate != null)
            return new String[] {sVersion, sReleaseDate};
        else
            return null;
    }

    /**
     * Clearing the URL and MD5 as well makes downloadFirmware report nothing to download until
     * another query succeeds.
     */
    public static void clearVersionInfo() {
        sVersion = null;
        sReleaseDate = null;
        sFirmwareUrl = null;
        sMD5 = null;
    }

    /**
     * Returns the path of a downloaded file whose MD5 matches, or null when busy, when there is
     * nothing to download, or on failure or mismatch.
     */
    public static String downloadFirmware(String toDir) {
        if (sDownloader != null) {
            Log.d(TAG, "[downloadFirmware]Another Downloader is already running, skipping..");
        } else {
            sDownloader = new FirmwareDownloader();
            return sDownloader.download(toDir);
        }
        return null;
    }

    private static class VersionChecker {
        private void connect(Context context) {
            Log.d(TAG, "[connect@VersionChecker]");

            // Start thread
            Thread connectThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d(TAG, "[run@connect@VersionChecker]Sending request");
                        HttpURLConnection conn = (HttpURLConnection) new URL(SERVER_URL).openConnection();
                        conn.setDoInput(true);
                        conn.setRequestMethod("GET");
                        conn.setReadTimeout(TIMEOUT_MS);
                        conn.setConnectTimeout(TIMEOUT_MS);
                        conn.connect();

                        Log.d(TAG, "[run@connect@VersionChecker]Request sent, receiving response");

                        BufferedInputStream bufferedInputStream =
                                new BufferedInputStream( conn.getInputStream() );

                        BufferedReader bufferedReader =
                                new BufferedReader(new InputStreamReader(bufferedInputStream));

                        String readLine;
                        StringBuilder stringBuilder = new StringBuilder();

                        try {
                            // Lines are joined without separators, which leaves the JSON content
                            // intact.
                            while( ( readLine = bufferedReader.readLine() ) != null ){
                                stringBuilder.append(readLine);
                            }
                        } finally {
                            bufferedReader.close();
                            conn.disconnect();
                        }

                        Log.d(TAG, "[run@connect@VersionChecker]Response: " + stringBuilder.toString());

                        JSONObject response = new JSONObject(stringBuilder.toString());
                        // Expects a boolean "success" and a "SoftwareList" array of objects with
                        // "DeviceType", "Version", "ReleaseDate", "FirmwareUrl" and "MD5", or an
                        // "errorCode" on failure; a missing key throws, and the catch below logs
                        // it.
                        if (response.getBoolean("success")) {
                            Log.i(TAG, "[run@connect@VersionChecker]Success!");
                            JSONArray list = response.getJSONArray("SoftwareList");
                            String softwareType;
                            for (int i = 0, length = list.length(); i < length; i++) {
                                JSONObject jsonObj = (JSONObject) list.get(i);
                                softwareType = jsonObj.getString("DeviceType");
                                // The first "X2" entry is used; if the list has none, the cached
                                // fields keep any earlier values.
                                if (softwareType.equals("X2")) {
                                    sVersion = jsonObj.getString("Version");
                                    sReleaseDate = jsonObj.getString("ReleaseDate");
                                    sFirmwareUrl = jsonObj.getString("FirmwareUrl");
                                    sMD5 = jsonObj.getString("MD5").toUpperCase();
                                    Log.d(TAG, "[run@connect@VersionChecker]Version: " + sVersion
                                            + ", FirmwareUrl: " + sFirmwareUrl
                                            + ", MD5: " + sMD5);
                                    break;
                                }
                            }
                        } else {
                            Log.w(TAG, "[run@connect@VersionChecker]Failed! Error code: " + response.getInt("errorCode"));
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "[run@connect@VersionChecker]Exception: " + ex.toString());
                    }
                    // Reached after both success and exception, so the next call can start a new
                    // query.
                    sChecker = null;
                }
            });
            connectThread.start();
            // Wait for connectThread to finish
            try {
                // Joining makes connect synchronous for getVersionInfoFromServer.
                connectThread.join();
            } catch (Exception ex) {
                Log.e(TAG, "[connect@VersionChecker]Exception while join(): " + ex.toString());
            }
        }
    }

    private static class FirmwareDownloader {
        /**
         * @param toDir Directory where the firmware file will be downloaded
         * @return Path of the downloaded firmware file, or null on failure
         */
        private String download(String toDir) {
            Log.d(TAG, "[download@FirmwareDownloader]toDir: " + toDir);

            if (sFirmwareUrl == null  ||  sFirmwareUrl.isEmpty()) {
                Log.w(TAG, "[download@FirmwareDownloader]Nothing to download!");
                sDownloader = null;
                return null;
            }

            String result = null;
            try {
                // Example: a URL ending in "/fw/x2_12.zip" gives the file name "x2_12.zip", saved
                // as toDir plus File.separator plus that name.
                String[] urlParts = sFirmwareUrl.split("/");
                final String fileName = urlParts[urlParts.length - 1];
                String zipPath = toDir + File.separator + fileName;
                final File destinationFile = new File(zipPath);

                Thread downloadThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d(TAG, "[run@download@FirmwareDownloader]Sending request");
                            HttpURLConnection httpConnection = (HttpURLConnection) new URL(sFirmwareUrl).openConnection();
                            httpConnection.setDoInput(true);
                            httpConnection.setRequestMethod("GET");
                            httpConnection.setReadTimeout(TIMEOUT_MS);
                            httpConnection.setConnectTimeout(TIMEOUT_MS);
                            httpConnection.connect();

                            Log.d(TAG, "[run@download@FirmwareDownloader]Request sent, downloading file");

                            // Start download
                            InputStream input = new BufferedInputStream(httpConnection.getInputStream());
                            try {
                                byte data[] = new byte[4096];
                                int count;

                                // Any existing file at the same path is overwritten.
                                FileOutputStream output = new FileOutputStream(destinationFile);
                                try {
                                    // read returns -1 at the end of the stream, which ends the
                                    // loop.
                                    while ((count = input.read(data)) > 0) {
                                        output.write(data, 0, count);
                                    }
                                } finally {
                                    output.close();
                                }
                            } finally {
                                input.close();
                                httpConnection.disconnect();
                            }
                        }
                        catch(Exception ex) {
                            Log.e(TAG, "[run@download@FirmwareDownloader]Exception: " + ex.toString());
                        }
                        sDownloader = null;
                    }
                });
                downloadThread.start();
                downloadThread.join();

                // A partial download can leave a file behind after an exception; the MD5
                // comparison below decides whether it is used.
                if (destinationFile.exists()) {
                    String md5 = getMD5(zipPath);
                    Log.d(TAG, "[download@FirmwareDownloader]File downloaded. MD5: " + md5);

                    if (sMD5.equals(md5)) {
                        result = zipPath;
                        Log.d(TAG, "[download@FirmwareDownloader]Done! Zip path: " + zipPath);
                    }
                    else {
                        // The mismatched file is deleted so later steps do not pick it up.
                        boolean deleted = destinationFile.exists() && destinationFile.delete();
                        Log.w(TAG, "[download@FirmwareDownloader]MD5 mismatch! Corrupted file deleted: " + deleted);
                    }
                }
                else {
                    Log.w(TAG, "[download@FirmwareDownloader]File does not exist: " + zipPath);
                }
            }
            catch(Exception ex) {
                Log.e(TAG, "[download@FirmwareDownloader]Exception: " + ex.toString());
                sDownloader = null;
            }
            return result;
        }
        /**
         * Hashes the file in 4096-byte chunks and returns the digest as upper-case hex, two
         * characters per byte; on any error it returns the empty string.
         */
        private static String getMD5(String path) {
            String returnVal = "";
            try {
                InputStream input = new FileInputStream(path);
                byte[] buffer = new byte[4096];
                MessageDigest md5Hash = MessageDigest.getInstance("MD5");
                int numRead = 0;
                while (numRead != -1) {
                    numRead = input.read(buffer);
                    if (numRead > 0) {
                        md5Hash.update(buffer, 0, numRead);
                    }
                }
                input.close();

                byte [] md5Bytes = md5Hash.digest();
                for (int i=0; i < md5Bytes.length; i++) {
                    // Adding 0x100 keeps leading zeros: byte 0x0A becomes 0x10A, printed as "10a",
                    // and substring(1) leaves "0a".
                    returnVal += Integer.toString( ( md5Bytes[i] & 0xff ) + 0x100, 16).substring( 1 );
                }
            } catch (Throwable t) { t.printStackTrace(); }
            return returnVal.toUpperCase();
        }
    }
}
