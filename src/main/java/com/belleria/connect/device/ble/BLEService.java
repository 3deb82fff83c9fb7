/*
 * Runs a started Android service that scans for BLE devices accepted by MyDeviceFilter and syncs
 * them one at a time through a BLETrackClient. onStartCommand maps action intents to scanning, a
 * single-device sync, a sync of every bonded device, or a delayed auto-sync round. Client state
 * callbacks update the static sBLEStatus, show upload and download notifications and broadcast
 * ACTION_BLE_STATUS_CHANGED. On FINISHED, onBleTrackClientFinish closes the client and then either
 * starts the next device from deviceToAutoSync or schedules the next round. The scan helper and
 * status are static, so the static getters share them; a non-null mBleTrackClient marks a sync in
 * progress.
 */
package com.belleria.connect.device.ble;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.belleria.connect.R;
import com.belleria.connect.common.Constant;
import com.belleria.connect.common.Utils;
import com.belleria.connect.device.DeviceSyncStatus;
import com.belleria.connect.device.ble.client.BLETrackClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class BLEService extends Service {

	/**
	 * Intent actions handled by onStartCommand, each matched as an exact string in its switch.
	 */
	public final static String ACTION_START_SCAN = "BLEService.Action.Start.Scan";
	public final static String ACTION_STOP_SCAN = "BLEService.Action.Stop.Scan";
    public final static String ACTION_START_BLE_CLIENT = "BLEService.Action.Start.BLE.Client";
    public final static String ACTION_SYNC_ALL = "BLEService.Action.Sync.All";
    public final static String ACTION_AUTO_SYNC = "BLEService.Action.Auto.Sync";
    public final static String ACTION_CANCEL_AUTO_SYNC = "BLEService.Action.Cancel.Sync";

    public final static String ACTION_NEW_FILE_DOWNLOADED = "BLEService.New.File.Downloaded";
    /**
     * Broadcast after every client state callback, once sBLEStatus has been updated.
     */
    public final static String ACTION_BLE_STATUS_CHANGED = "BLEService.BLE.Status.Changed";

    // Constant strings
	public final static String INTENT_KEY_SCAN_TIME = "BLEService.Key.Scan.Time";
    public final static String INTENT_KEY_DEVICENAME = "BLEService.Key.DeviceName";
	public final static String INTENT_KEY_NAME = "BLEService.Key.Name";
    public final static String INTENT_KEY_ADDRESS = "BLEService.Key.Address";

    // Check advertisement data for the alert notification service
    private final static boolean CHECK_DEVICE = true;
    /**
     * Kept in lower case so it can be compared directly with the lower-case uuid string built in
     * MyDeviceFilter.
     */
    private static final String ALERT_NOTIFICATION_SERVICE_UUID = "1811".toLowerCase();

    // Auto sync interval : 5 min
    private final static int AUTO_SYNC_INTERVAL = 300000;

    private final static String TAG = "Tool_BLEService";

	// BLE scanner
    private static BluetoothHelper sBtHelper = null;

	// BLE client
	private BLETrackClient mBleTrackClient;

    // Auto sync after cycling finish
    private Handler mHandler = null;
    /**
     * Pending auto-sync round posted on mHandler; kept so cancelAutoSync can remove exactly this
     * Runnable, and null when no round is pending.
     */
    private Runnable mAutoSync = null;

    // Status
    private static DeviceSyncStatus sBLEStatus = new DeviceSyncStatus();
    /**
     * Last non-default status, saved by getCurrentBLEStatus when bonded devices disappear and
     * restored when they return.
     */
    private static DeviceSyncStatus sPreviousBLEStatus = null;
    /**
     * Set when the current client reaches SEND_ROUTE or GET_TRACKLIST; they choose which
     * completion notifications the event callback shows, and are reset for each new client.
     */
    private boolean mHasUpload = false;
    private boolean mHasDownload = false;

    /**
     * Bonded devices still waiting in the current round; they are taken from index 0 one at a
     * time, each started only after the previous client finishes.
     */
    private ArrayList<BLEDevice> deviceToAutoSync = new ArrayList<>();
    /**
     * Get all discovered device
     * @return discovered devices
     */
    public static ArrayList<BLEDevice> getScannedDevices(){
        // Null rather than an empty list when init has not run or clearBLE has released the
        // helper.
        if(sBtHelper != null)
            return sBtHelper.getScannedCustomDevices();
        else
            return null;
    }

    public static boolean isScanning(){
        return (sBtHelper != null) && BluetoothHelper.isScanning();
    }

    /**
     * Read current BLE connection status
     * @return BLE connection status
     */
    protected static DeviceSyncStatus getCurrentBLEStatus(Context context){

        // 17051500: no bonded device
        if(BLEUtility.getBondedDevices(context).size() == 0){
            // With no bonded device the status is forced to DEFAULT. A non-default status is first
            // copied so it is not lost, and copying only when not already DEFAULT keeps a repeated
            // call from overwriting the saved copy with DEFAULT.
            if(sBLEStatus.status != DeviceSyncStatus.DEFAULT){
                sPreviousBLEStatus = sBLEStatus.copy();
            }
            sBLEStatus.status = DeviceSyncStatus.DEFAULT;
        }else{
            // When bonded devices exist again and the status is still DEFAULT, the status is
            // restored from sPreviousBLEStatus through copy().
            if(sBLEStatus.status == DeviceSyncStatus.DEFAULT){
                sBLEStatus = sPreviousBLEStatus.copy();
            }
        }
        // Returns the shared static instance that the client callbacks keep updating.
        return sBLEStatus;
    }

	/**
	 * Constructor, Required
	 */
	public BLEService(){}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns no binder, so the service is driven only by the action intents handled in
		// onStartCommand.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(TAG, "[onStartCommand]");
		// Runs before the switch so sBtHelper and mHandler exist for every action, including after
		// onDestroy has cleared the helper.
		init();

        // A sticky restart can deliver a null intent, in which case the call only re-initialises.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch(action){
                    case ACTION_START_BLE_CLIENT:
                        // An explicit client request drops any pending auto-sync round and its
                        // queue, so they do not start another device afterwards.
                        cancelAutoSync();
                        startBLEClient(intent.getStringExtra(INTENT_KEY_NAME), intent.getStringExtra(INTENT_KEY_ADDRESS));
                        break;
                    case ACTION_STOP_SCAN:
                        sBtHelper.stopScan();
                        break;
                    case ACTION_START_SCAN:
                        // -1 is passed when the intent carries no scan time extra.
                        sBtHelper.startScan(intent.getIntExtra(INTENT_KEY_SCAN_TIME, -1));
                        break;
                    case ACTION_SYNC_ALL:
                        syncAll();
                        break;
                    case ACTION_AUTO_SYNC:
                        startAutoSync();
                        break;
                    case ACTION_CANCEL_AUTO_SYNC:
                        cancelAutoSync();
                        break;
                }
            }
        }

		// START_STICKY asks the system to recreate the service after it is killed, with the null
		// intent handled above.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {

        Log.v(TAG, "[onDestroy]");

        // Closing a client reports FINISHED, which starts the next queued device or posts the next
        // round, so the queue is emptied first and the round cancelled after.
        deviceToAutoSync.clear();
        if (mBleTrackClient != null) {
            mBleTrackClient.close();
            mBleTrackClient = null;
        }
        cancelAutoSync();

         //Stop BLE scan
        clearBLE();

		super.onDestroy();
	}

	/**
	 * Initialize Bluetooth helper and handler
	 */
	private void init(){

		// The helper is static, so it is shared across service instances and created once until
		// clearBLE nulls it.
		if(sBtHelper == null){
            sBtHelper = new BluetoothHelper(this, null, new MyDeviceFilter());
        }

        if(mHandler == null){
            // Binds to the looper of the thread running onStartCommand, the main thread for a
            // Service, so the auto-sync Runnable runs there.
            mHandler = new Handler();
        }

	}

    /**
     * Accepts only devices whose name starts with "X5E" and whose advertisement lists
     * ALERT_NOTIFICATION_SERVICE_UUID. A match returns BLEUtility.DEVICE_TYPE_X5E; anything else returns -1.
     */
    private class MyDeviceFilter implements BluetoothHelper.DeviceFilter{

        @Override
        public int deviceType(BluetoothDevice device, int rssi, byte[] scanRecord){
            // Any exception while parsing, such as an index past the end of scanRecord, is logged
            // and the device is rejected with -1.
            try {
                String name = device.getName();
                if (name != null && name.startsWith("X5E")) {
                    // Read advertisement data to check device type
                    String dataStr = null;
                    int length;
                    int type;
                    // Each field is one length byte followed by "length" bytes
                    for (int i = 0; i < scanRecord.length; i = i + length - 1) {
                        // All data filed according to spec
                        i++;
                        length = scanRecord[i - 1];
                        // A zero length or type byte ends parsing and rejects the device, even if
                        // later bytes hold more fields.
                        if(length == 0){
                            return -1;
                        }

                        i++;
                        type = scanRecord[i - 1];
                        if(type == 0){
                            return -1;
                        }

                        // Types 2 and 3 are the incomplete and complete lists of 16-bit service
                        // UUIDs.
                        if ((type == 2) || (type == 3)) {
                            // Service id
                            byte[] dataInByte = Arrays.copyOfRange(scanRecord, i, i + length - 1);
                            StringBuilder dataBuilder = new StringBuilder(dataInByte.length);
                            for (byte byteChar : dataInByte) {
                                // Each byte is inserted at the front, which reverses the
                                // little-endian byte order: bytes 11 18 become the string 1811.
                                dataBuilder.insert(0, String.format("%02x", byteChar & 0xff));
                            }
                            dataStr = dataBuilder.toString();

                            // Check every service uuid
                            for (int j = 0; j < dataStr.length(); ) {
                                String msb = dataStr.substring(j, j + 2);
                                j = j + 2;

                                String lsb = dataStr.substring(j, j + 2);
                                j = j + 2;

                                // The round trip through Integer drops a leading zero from the
                                // high byte, while the low byte is padded back to two digits: 18
                                // and 11 give 1811, but 0a and 11 give a11.
                                String val = Integer.toHexString(Integer.valueOf(msb, 16));
                                String val2 = Integer.toHexString(Integer.valueOf(lsb, 16));

                                if (val2.length() < 2) {
                                    val2 = "0" + val2;
                                }

                                String uuid = (val + val2).toLowerCase();
                                if (uuid.equals(ALERT_NOTIFICATION_SERVICE_UUID)) {
                                    Log.d(TAG, "[isTarget]Found alert notification service on: " + name);
                                    return BLEUtility.DEVICE_TYPE_X5E;
                                }
                            }
                        }
                    }
                    // No UUID field in the record matched.
                    return -1;
                }
            }catch(Exception e){
                Log.w(TAG, "[isTarget]Can't determine device type, error: " + e.toString());
            }
            // Reached for names that do not start with X5E and after an exception.
            return -1;
        }
    }

	/**
	 * Clear the Bluetooth adapter
	 */
	private void clearBLE(){

		if(sBtHelper != null){

            Log.v(TAG, "[clearBLE]");

			// Stop scaning and close exist connection
			sBtHelper.stopScan();
			sBtHelper.closeBLE();

            // Nulling the static helper lets init build a new one on the next start command.
            sBtHelper = null;
		}
	}

	/**
	 * Connect to the custom BLE server
	 * @param deviceName the name of target device
	 */
	private void startBLEClient(String deviceName, String mac){

		// Start BLE track service
		if(mBleTrackClient == null){
            // Only one client runs at a time; a request made while one exists is dropped, not
            // queued.
            Log.d(TAG, "[startBLEClient]Name: " + deviceName + ", mac: " + mac + ", check: " + CHECK_DEVICE);

            // At least one of name or mac is needed to identify the target.
            if(deviceName == null && mac == null) {
                Log.w(TAG, "[startBLEClient]Both name and address are null, skipping..");
                return;
            }

			// Init bleTrackClient
			mBleTrackClient = new BLETrackClient();
			BLETrackClient.Event event = new BLETrackClient.Event(){

                // These initialisers run when the event object is created, so every notification
                // from this client uses the title built from this call's deviceName.
                Resources res = getResources();
                String notificationTitle = res.getString(R.string.Notification_sync_title, deviceName);

				@Override
				public void onStateChanged(BLETrackClient.State new_state, int error_type, int total_send_route_num,
										   int now_send_route_num, int total_get_trsck_num, int now_get_trsck_num){
					Log.d(TAG, "[onStateChanged]BLETrackClient.State: " + new_state.name() +
							", error_type: " + error_type +
							", total_route_num: " + total_send_route_num +
							", sent_route_num: "+ now_send_route_num +
							", total_track_num: " + total_get_trsck_num +
							", got_track_num: "+ now_get_trsck_num);

					// Update service status
                    sBLEStatus.statusTimestamp = Calendar.getInstance().getTimeInMillis();
					if(new_state.equals(BLETrackClient.State.SCANNING)){
						sBLEStatus.status = DeviceSyncStatus.SCAN;
					}else if(new_state.equals(BLETrackClient.State.CONNECTING)){
                        sBLEStatus.status = DeviceSyncStatus.CONNECT;
					}else if(new_state.equals(BLETrackClient.State.SEND_ROUTE)){
                        sBLEStatus.status = DeviceSyncStatus.UPLOAD;
                        mHasUpload = true;
                        // Update notification
                        Utils.showNotification(BLEService.this,
                                deviceName,
                                Constant.NOTIFICATION_ID_UPLOAD,
                                notificationTitle,
                                res.getString(R.string.Notification_sync_content_uploading),
                                R.drawable.icn_upload_titlebar,
                                false,
                                true);
					}else if(new_state.equals(BLETrackClient.State.GET_TRACKLIST) || new_state.equals(BLETrackClient.State.GET_TRACKDATA)){
                        // Entering GET_TRACKLIST after an upload replaces the ongoing upload
                        // notification with an upload-done one.
                        if(mHasUpload && new_state.equals(BLETrackClient.State.GET_TRACKLIST)){
                            Utils.showNotification(BLEService.this,
                                    deviceName,
                                    Constant.NOTIFICATION_ID_UPLOAD,
                                    notificationTitle,
                                    res.getString(R.string.Notification_sync_content_upload_done),
                                    R.drawable.icn_upload_titlebar,
                                    false,
                                    false);
                        }
                        if(new_state.equals(BLETrackClient.State.GET_TRACKLIST)) {
                            mHasDownload = true;
                            Utils.showNotification(BLEService.this,
                                    deviceName,
                                    Constant.NOTIFICATION_ID_DOWNLOAD,
                                    notificationTitle,
                                    res.getString(R.string.Notification_sync_content_downloading),
                                    R.drawable.icn_upload_titlebar,
                                    false,
                                    true);
                        }
                        // GET_TRACKLIST and GET_TRACKDATA both map to DOWNLOAD, but notifications
                        // are shown only on GET_TRACKLIST.
                        sBLEStatus.status = DeviceSyncStatus.DOWNLOAD;
					}else if(new_state.equals(BLETrackClient.State.FINISHED)){
                        // The previous status tells which phase ended. If it is still SCAN, the
                        // device was not found, whatever error_type says. Otherwise error_type 0
                        // means success, and a nonzero error becomes the failure of the phase the
                        // status was in, for example UPLOAD becomes FAIL_UPLOAD.
                        if(sBLEStatus.status == DeviceSyncStatus.SCAN){
                            sBLEStatus.status = DeviceSyncStatus.FAIL_SCAN;
                        }else if(error_type == 0){
                            sBLEStatus.status = DeviceSyncStatus.OK;

                            // A successful download that received no tracks replaces the
                            // downloading notification; when tracks were received it is left as is
                            // here.
                            if(mHasDownload && now_get_trsck_num <= 0){
                                Utils.showNotification(BLEService.this,
                                        deviceName,
                                        Constant.NOTIFICATION_ID_DOWNLOAD,
                                        notificationTitle,
                                        res.getString(R.string.Notification_sync_content_download_done_no_new_records),
                                        R.drawable.icn_upload_titlebar,
                                        false,
                                        false);
                            }
                        }else if(sBLEStatus.status == DeviceSyncStatus.CONNECT){
                            sBLEStatus.status = DeviceSyncStatus.FAIL_CONNECT;
                        }else if(sBLEStatus.status == DeviceSyncStatus.UPLOAD){
                            sBLEStatus.status = DeviceSyncStatus.FAIL_UPLOAD;
                            Utils.showNotification(BLEService.this,
                                    deviceName,
                                    Constant.NOTIFICATION_ID_UPLOAD,
                                    notificationTitle,
                                    res.getString(R.string.Notification_sync_content_upload_fail),
                                    R.drawable.icn_upload_titlebar,
                                    false,
                                    false);
                        }else if(sBLEStatus.status == DeviceSyncStatus.DOWNLOAD){
                            sBLEStatus.status = DeviceSyncStatus.FAIL_DOWNLOAD;
                            if(now_get_trsck_num <= 0){
                                Utils.showNotification(BLEService.this,
                                        deviceName,
                                        Constant.NOTIFICATION_ID_DOWNLOAD,
                                        notificationTitle,
                                        res.getString(R.string.Notification_sync_content_download_fail),
                                        R.drawable.icn_upload_titlebar,
                                        false,
                                        false);
                            }
                        }
                        // Counts above zero tell whether routes were sent and tracks received;
                        // this call closes the client and moves on to the next device.
                        onBleTrackClientFinish(now_send_route_num > 0, now_get_trsck_num > 0, deviceName);
					}

                    sendBroadcast(new Intent(ACTION_BLE_STATUS_CHANGED));
				}
			};

            // Init bleTrackClient
			if (mBleTrackClient.init(this, deviceName, mac, CHECK_DEVICE) != 0) {
                Log.d(TAG, "[startBLEClient]bleTrackClient.init failed");
                mBleTrackClient.close();
                mBleTrackClient = null;
				return;
			}

			// Data setup successful, Start bleTrackClient
            Log.d(TAG, "[startBLEClient]Starting bleTrackClient service");
			// Registers the callback; the status device name and the upload and download flags
			// then belong to this client.
			mBleTrackClient.setService(event);
            sBLEStatus.deviceName = deviceName;
            mHasUpload = false;
            mHasDownload = false;
		}else{
			Log.i(TAG, "[startBLEClient]mBleTrackClient is already running, skipping..");
		}
	}

    private void syncAll(){
        Log.v(TAG, "[syncAll]");
        // Ignored while a client is running.
        if(mBleTrackClient == null){
            // Cancel auto sync callback
            cancelAutoSync();

            // Replaces the queue with every bonded device; the first is started now and the rest
            // one by one from onBleTrackClientFinish.
            deviceToAutoSync = BLEUtility.getBondedDevices(BLEService.this);
            if (deviceToAutoSync.size() > 0) {
                BLEDevice device = deviceToAutoSync.remove(0);
                startBLEClient(device.device.getName(), device.device.getAddress());
            }
        }
    }

    private void startAutoSync(){
        Log.v(TAG, "[startAutoSync]");
        // A round is scheduled only when auto sync is enabled and no client is running; otherwise
        // nothing is posted.
        if(BLEUtility.readAutoSyncEnabled(this) && mBleTrackClient == null) {

            // Cancel old one
            cancelAutoSync();

            mAutoSync = new Runnable() {
                @Override
                public void run() {
                    if(BLEUtility.BLE_Enabled(BLEService.this)){
                        deviceToAutoSync = BLEUtility.getBondedDevices(BLEService.this);
                        if(deviceToAutoSync.size() > 0){
                            BLEDevice device = deviceToAutoSync.remove(0);
                            startBLEClient(device.device.getName(), device.device.getAddress());
                        }
                    }else{
                        // With Bluetooth off the same Runnable is reposted, so mAutoSync still
                        // refers to it and cancelAutoSync can remove it.
                        mHandler.postDelayed(this, AUTO_SYNC_INTERVAL);
                    }
                }
            };
            // The first round runs AUTO_SYNC_INTERVAL ms after this call, not immediately.
            mHandler.postDelayed(mAutoSync, AUTO_SYNC_INTERVAL);
        }
    }

    private void cancelAutoSync(){
        if (mAutoSync != null) {
            mHandler.removeCallbacks(mAutoSync);
            mAutoSync = null;
        }
        // Also empties the queue, so devices left from the current round are not started after the
        // running client finishes.
        deviceToAutoSync.clear();
    }

    private void onBleTrackClientFinish(boolean hasUpload, boolean hasDownload, String deviceName){
        Log.v(TAG, "[onBleTrackClientFinish]Closing bleTrackClient");
        // Close it
        mBleTrackClient.close();
        mBleTrackClient = null;

        // Auto sync if needed
        if(deviceToAutoSync.size() > 0){
            BLEDevice device = deviceToAutoSync.remove(0);
            startBLEClient(device.device.getName(), device.device.getAddress());
        }else{
            startAutoSync();
        }

        // Notify new record
        if (hasDownload) {
            BLEUtility.getDownloadedRecord(BLEService.this, deviceName);
        }

        if (hasUpload) {
            BLEUtility.cleanUploadedFile(BLEService.this);
        }
    }

}
