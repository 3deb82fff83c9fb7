/*
 * Android started service that runs one SportClient sync session with a device at a time. An
 * ACTION_START_WIFI_CLIENT intent carries a DeviceInfo, and startWiFiClient sets up the client and
 * registers two callbacks through scanAndRegister. The version callback starts sync() only on an
 * exact protocol match; otherwise it stops the client and shows a dialog. The event callback maps
 * each SportClient state to a DeviceSyncStatus code, stores it in the static sWiFiStatus and on
 * the device, shows notifications and broadcasts ACTION_WIFI_STATUS_CHANGED. On FINISHED it calls
 * onWiFiClientFinish, which closes the client so that another session can start, collects
 * downloaded tracks and cleans uploaded files.
 */
package com.belleria.connect.device.wifi;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;
import android.util.Log;

import biz.garrivia.sonnet.callbacks.SOnNetVersionCallback;
import biz.garrivia.sportnetlib.SportClient;

import com.belleria.connect.R;
import com.belleria.connect.common.Constant;
import com.belleria.connect.common.DialogActivity;
import com.belleria.connect.common.Utils;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.device.DeviceInfo;
import com.belleria.connect.device.DeviceSyncStatus;

import java.util.Calendar;

public class WiFiService extends Service {

    private static final String TAG = "Tool_WiFiService";
    public static final String ACTION_START_WIFI_CLIENT = "WiFiService.Action.Start.WiFi.Client";
    public static final String INTENT_KEY_DEVICE = "WiFiService.Key.Device";
    public static final String INTENT_KEY_DEVICENAME = "BLEService.Key.DeviceName";
    public static final String ACTION_WIFI_STATUS_CHANGED = "WiFiService.WiFi.Status.Changed";
    public static final String ACTION_NEW_FILE_DOWNLOADED = "WiFiService.New.File.Downloaded";

    /**
     * Compared in onVersionCheck with the protocol version the device reports; only an exact match
     * lets the sync go ahead.
     */
    private static final int X5E_PROTOCOL_VERSION = 1;
    private static final boolean CHECK_DEVICE = true;

    /**
     * Static, so it outlives any one service instance; it is loaded from getLastStatus on the
     * first onStartCommand and then updated in place on every SportClient state.
     */
    private static DeviceSyncStatus sWiFiStatus = null;

    private Resources mRes = null;

    /**
     * Non-null while a session is open; startWiFiClient refuses to start another until
     * onWiFiClientFinish or a failed setup clears it.
     */
    private SportClient mWiFiClient = null;
    /**
     * Per-session flags, reset when a session starts; they record whether uploading or the track
     * list began and so decide which completion notifications are shown.
     */
    private boolean mHasUpload = false, mHasDownload = false;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(TAG, "[onStartCommand]");

        // Both lazy loads run before the action is handled, because the event callback and the
        // notifications dereference sWiFiStatus and mRes.
        if (sWiFiStatus == null)
            sWiFiStatus = new DeviceSyncStatus().getLastStatus(this);

        if (mRes == null)
            mRes = getResources();

        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case ACTION_START_WIFI_CLIENT:
                        // A missing extra gives null, which startWiFiClient logs and ignores.
                        DeviceInfo deviceInfo = (DeviceInfo) intent.getSerializableExtra(INTENT_KEY_DEVICE);
                        startWiFiClient(deviceInfo);
                        break;
                }
            }
        }

        // Not sticky: if the system kills the service, it is not recreated just to receive a null
        // intent, so a new start request is needed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "[onDestroy]");
        super.onDestroy();
    }

    private void startWiFiClient(final DeviceInfo device) {

        if(device == null) {
            Log.w(TAG, "[startWiFiClient]Target device is null!");
            return;
        }

        if (mWiFiClient == null) {

            Log.d(TAG, "[startWiFiClient]Server name: " + device.mName +
                    ", server ID: " + device.mWiFiID +
                    ", check: " + CHECK_DEVICE);

            // At least one of mName or mWiFiID must be non-null; setup() receives only mWiFiID, so
            // a device that has just a name is passed a null ID.
            if (device.mName != null || device.mWiFiID != null) {

                mWiFiClient = new SportClient();

                SportClient.Event WiFiClientEvent = new SportClient.Event() {

                    // Built once per session from the device name and shared by every notification
                    // of that session.
                    String notificationTitle = mRes.getString(R.string.Notification_sync_title, device.mName);

                    @Override
                    public void onStateChanged(SportClient.State state, int errorType, int totalRouteNum, int sentRouteNum, int totalTrackNum, int gotTrackNum) {

                        Log.d(TAG, "[onStateChanged]SportClient.State: " + state.name() +
                                ", error_type: " + errorType +
                                ", total_route_num: " + totalRouteNum +
                                ", sent_route_num: " + sentRouteNum +
                                ", total_track_num: " + totalTrackNum +
                                ", got_track_num: " + gotTrackNum);

                        // Stamped for every state, including states not handled below.
                        sWiFiStatus.statusTimestamp = Calendar.getInstance().getTimeInMillis();

                        if (state.equals(SportClient.State.SCANNING)) {
                            sWiFiStatus.status = DeviceSyncStatus.SCAN;
                            device.updateStatus(WiFiService.this, DeviceSyncStatus.SCAN);
                        } else if (state.equals(SportClient.State.CONNECTING)) {
                            sWiFiStatus.status = DeviceSyncStatus.CONNECT;
                            device.updateStatus(WiFiService.this, DeviceSyncStatus.CONNECT);
                        } else if (state.equals(SportClient.State.SEND_ROUTE)) {

                            sWiFiStatus.status = DeviceSyncStatus.UPLOAD;
                            device.updateStatus(WiFiService.this, DeviceSyncStatus.UPLOAD);

                            mHasUpload = true;
                            Utils.showNotification(WiFiService.this, device.mName, Constant.NOTIFICATION_ID_UPLOAD, notificationTitle,
                                    mRes.getString(R.string.Notification_sync_content_uploading),
                                    R.drawable.icn_upload_titlebar, false, true);

                        } else if (state.equals(SportClient.State.GET_TRACKLIST) || state.equals(SportClient.State.GET_TRACKDATA)) {

                            // The first GET_TRACKLIST after an upload marks the upload as done,
                            // under the same upload notification ID.
                            if (mHasUpload && state.equals(SportClient.State.GET_TRACKLIST))
                                Utils.showNotification(WiFiService.this, device.mName, Constant.NOTIFICATION_ID_UPLOAD, notificationTitle,
                                        mRes.getString(R.string.Notification_sync_content_upload_done),
                                        R.drawable.icn_upload_titlebar, false, false);

                            if (state.equals(SportClient.State.GET_TRACKLIST)) {
                                mHasDownload = true;
                                Utils.showNotification(WiFiService.this, device.mName, Constant.NOTIFICATION_ID_DOWNLOAD, notificationTitle,
                                        mRes.getString(R.string.Notification_sync_content_downloading),
                                        R.drawable.icn_upload_titlebar, false, true);
                            }

                            // Both the track list and the track data phases count as DOWNLOAD, so
                            // a later failure in either becomes FAIL_DOWNLOAD.
                            sWiFiStatus.status = DeviceSyncStatus.DOWNLOAD;
                            device.updateStatus(WiFiService.this, DeviceSyncStatus.DOWNLOAD);

                        } else if (state.equals(SportClient.State.FINISHED)) {

                            // errorType 0 is success; any other value is a failure charged to the
                            // phase last recorded in sWiFiStatus.
                            if (errorType == 0) {

                                sWiFiStatus.status = DeviceSyncStatus.OK;
                                device.updateStatus(WiFiService.this, DeviceSyncStatus.OK);

                                // If a download started but no tracks arrived, that is reported.
                                // Otherwise the parsing notice is shown only when tracks arrived
                                // and will be collected.
                                if (mHasDownload && gotTrackNum <= 0) {
                                    Utils.showNotification(WiFiService.this, device.mName, Constant.NOTIFICATION_ID_DOWNLOAD, notificationTitle,
                                            mRes.getString(R.string.Notification_sync_content_download_done_no_new_records), R.drawable.icn_upload_titlebar, false, false);
                                } else if (gotTrackNum > 0) {
                                    Utils.showNotification(WiFiService.this, device.mName, Constant.NOTIFICATION_ID_DOWNLOAD, notificationTitle,
                                            mRes.getString(R.string.Notification_sync_content_download_parsing),
                                            R.drawable.icn_upload_titlebar, false, true);
                                }

                            } else {

                                // Example: an error during SEND_ROUTE finds status UPLOAD, so it
                                // records FAIL_UPLOAD and shows the upload-failed notice. Scan and
                                // connect failures show no notification, and any other status is
                                // left unchanged.
                                if (sWiFiStatus.status == DeviceSyncStatus.SCAN) {
                                    sWiFiStatus.status = DeviceSyncStatus.FAIL_SCAN;
                                    device.updateStatus(WiFiService.this, DeviceSyncStatus.FAIL_SCAN);
                                } else if (sWiFiStatus.status == DeviceSyncStatus.CONNECT) {
                                    sWiFiStatus.status = DeviceSyncStatus.FAIL_CONNECT;
                                    device.updateStatus(WiFiService.this, DeviceSyncStatus.FAIL_CONNECT);
                                } else if (sWiFiStatus.status == DeviceSyncStatus.UPLOAD) {
                                    sWiFiStatus.status = DeviceSyncStatus.FAIL_UPLOAD;
                                    device.updateStatus(WiFiService.this, DeviceSyncStatus.FAIL_UPLOAD);
                                    Utils.showNotification(WiFiService.this, device.mName, Constant.NOTIFICATION_ID_UPLOAD, notificationTitle,
                                            mRes.getString(R.string.Notification_sync_content_upload_fail),
                                            R.drawable.icn_upload_titlebar, false, false);
                                } else if (sWiFiStatus.status == DeviceSyncStatus.DOWNLOAD) {
                                    sWiFiStatus.status = DeviceSyncStatus.FAIL_DOWNLOAD;
                                    device.updateStatus(WiFiService.this, DeviceSyncStatus.FAIL_DOWNLOAD);
                                    // When some tracks did arrive, the failure notice is skipped;
                                    // onWiFiClientFinish below still collects them because
                                    // gotTrackNum > 0.
                                    if(gotTrackNum <= 0) {
                                        Utils.showNotification(WiFiService.this, device.mName, Constant.NOTIFICATION_ID_DOWNLOAD, notificationTitle,
                                                mRes.getString(R.string.Notification_sync_content_download_fail),
                                                R.drawable.icn_upload_titlebar, false, false);
                                    }
                                }

                            }
                            // Runs on every FINISHED state, success or failure, and closes the
                            // client so the next start request can open a new session.
                            onWiFiClientFinish((sentRouteNum > 0), (gotTrackNum > 0), device);
                        }

                        // Sent after every state, FINISHED included, so that receivers can re-read
                        // the shared status.
                        sendBroadcast(new Intent(ACTION_WIFI_STATUS_CHANGED));
                    }
                };

                SOnNetVersionCallback mSOnNetVersionCallback = new SOnNetVersionCallback() {
                    @Override
                    public void onVersionCheck(int protocolVersion, String romVersion) {
                        Log.d(TAG, "[onVersionCheck]appVersion: " + protocolVersion + ", romVersion: " + romVersion);

                        // Example with X5E_PROTOCOL_VERSION 1: a reported 1 starts sync(), 0 shows
                        // the Device_X5E_update_version message, and 2 shows
                        // Device_X5E_update_Connect. Both mismatches call onVersionCheckFailed()
                        // first.
                        if (X5E_PROTOCOL_VERSION == protocolVersion) {
                            Log.d(TAG, "[onVersionCheck]Version check passed, continue syncing..");
                            mWiFiClient.sync();
                        } else if (X5E_PROTOCOL_VERSION > protocolVersion) {
                            Log.d(TAG, "[onVersionCheck]Version check failed, X5E version too low");
                            mWiFiClient.onVersionCheckFailed();
                            Intent intent = new Intent(WiFiService.this, DialogActivity.class);
                            // NEW_TASK is required because the activity is started from a Service
                            // rather than from an Activity context.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("Message", mRes.getString(R.string.Device_X5E_update_version));
                            startActivity(intent);
                        } else {
                            Log.d(TAG, "[onVersionCheck]Version check failed, Connect version too low");
                            mWiFiClient.onVersionCheckFailed();
                            Intent intent = new Intent(WiFiService.this, DialogActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("Message", mRes.getString(R.string.Device_X5E_update_Connect));
                            startActivity(intent);
                        }
                    }
                };

                // A non-zero result means setup failed, so the client is closed and cleared and a
                // later ACTION_START_WIFI_CLIENT can retry. The ID passed is the same
                // WiFiUtility.getUniqueID value that WiFiPairClient sends when pairing.
                if (mWiFiClient.setup(this, null, device.mWiFiID, WiFiUtility.getUniqueID(this), CHECK_DEVICE) != 0) {
                    Log.d(TAG, "[startWiFiClient]WiFiClient.setup failed");
                    mWiFiClient.close();
                    mWiFiClient = null;
                } else {
                    Log.d(TAG, "[startWiFiClient]Starting WiFiClient service");

                    // Status updates and the version check arrive only through these two
                    // callbacks; sync() is called only after the version check passes.
                    mWiFiClient.scanAndRegister(WiFiClientEvent, mSOnNetVersionCallback);

                    sWiFiStatus.deviceName = device.mName;

                    mHasUpload = false;
                    mHasDownload = false;
                }

            } else {
                Log.w(TAG, "[startWiFiClient]Both name and address are null, skipping..");
            }

        } else {
            Log.i(TAG, "[startWiFiClient]mWiFiClient is already running, skipping..");
        }
    }

    /**
     * onWiFiClientFinish
     * <p>
     * Release mWiFiClient, collect downloaded records, delete cache file if uploaded
     */
    private void onWiFiClientFinish(boolean routeSent, boolean trackGot, DeviceInfo device) {

        Log.v(TAG, "[onWiFiClientFinish]Closing WiFiClient");

        // The client is closed and cleared before any records are handled, so a failure while
        // collecting records cannot leave a stale client blocking the next start.
        if (mWiFiClient != null) {
            mWiFiClient.close();
            mWiFiClient = null;
        }

        // Records are collected by device name and uploaded files are cleaned by device; the
        // failed-cache update below runs after every session, whether or not it succeeded.
        if (trackGot)
            WiFiUtility.getDownloadedRecord(this, device.mName);

        if (routeSent)
            WiFiUtility.cleanUploadedFile(this, device);

        DataBaseUtils.updateFailedCacheFile(this, device.mWiFiID);
    }
}
