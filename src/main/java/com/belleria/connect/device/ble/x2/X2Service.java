package com.belleria.connect.device.ble.x2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnevel.blelib.SendWorkoutProgressListener;
import com.melnevel.blelib.bean.BleData;
import com.melnevel.blelib.bean.Common;
import com.melnevel.blelib.bean.Config;
import com.google.protobuf.InvalidProtocolBufferException;
import com.melnevel.blelib.bean.DevVerInfo;
import com.melnevel.blelib.bean.FitDecodeResult;
import com.melnevel.blelib.bean.HistoryActivity;
import com.melnevel.blelib.bean.LanguagePack;
import com.melnevel.blelib.bean.RoutePlan;
import com.melnevel.blelib.bean.Sensor;
import com.melnevel.blelib.bean.Training;
import com.melnevel.blelib.bean.WorkoutFileData;
import com.melnevel.blelib.utils.ErrorCode;
import com.belleria.connect.MainActivity;
import com.belleria.connect.R;
import com.belleria.connect.common.Constant;
import com.belleria.connect.common.Utils;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.device.DeviceInfo;
import com.belleria.connect.device.DeviceSyncStatus;
import com.belleria.connect.device.ble.x2.AlarmConfig.AlarmReadConfig;
import com.belleria.connect.device.x2.X2FitFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import no.nordicsemi.android.ble.data.Data;

public class X2Service extends Service {
    private static final String TAG = "Tool_X2Service";
    private static final String ROOT = "x2", UPLOAD = "upload", DOWNLOAD = "downloaded";

    private static final int NOT_DOWNLOADING = -1;

    // Actions
    /**
     * Utility intent action to dismiss the foreground notification.
     * <p>
     * Intents with this action doesn't need any extras.
     */
    public static final String ACTION_STOP_FOREGROUND = "com.belleria.connect.device.ble.x2.X2Service.ACTION_STOP_FOREGROUND";
    /**
     * Utility intent action to completely kill the service.
     * <p>
     * Intents with this action doesn't need any extras.
     */
    public static final String ACTION_KILL = "com.belleria.connect.device.ble.x2.X2Service.ACTION_KILL";
    /**
     * Intent action to start scanning.
     * <p>
     * The timeout duration in milliseconds must be passed as an int extra value tagged with {@link #INTENT_KEY_SCAN_TIME_MS}
     */
    public static final String ACTION_START_SCAN = "com.belleria.connect.device.ble.x2.X2Service.ACTION_START_SCAN";
    public static final String INTENT_KEY_SCAN_TIME_MS = "com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_SCAN_TIME_MS";
    /**
     * Intent action to stop scanning.
     * <p>
     * Intents with this action doesn't need any extras.
     */
    public static final String ACTION_STOP_SCAN = "com.belleria.connect.device.ble.x2.X2Service.ACTION_STOP_SCAN";
    /**
     * Intent action to connect to X2.
     * <p>
     * An instance of {@link DeviceInfo} must be passed as an extra <code>Serializable</code> value tagged with {@link #INTENT_KEY_DEVICE_INFO}
     * as well as a <code>BluetoothDevice</code> tagged with {@link #INTENT_KEY_BLUETOOTH_DEVICE}
     */
    public static final String ACTION_CONNECT_DEVICE = "com.belleria.connect.device.ble.x2.X2Service.ACTION_CONNECT_DEVICE";
    public static final String INTENT_KEY_DEVICE_INFO = "com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_DEVICE_INFO";
    public static final String INTENT_KEY_BLUETOOTH_DEVICE = "com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_BLUETOOTH_DEVICE";
    /**
     * Intent action to connect to X2 by specific name.
     * <p>
     * An instance of {@link DeviceInfo} must be passed as an extra <code>Serializable</code> value tagged with {@link #INTENT_KEY_DEVICE_INFO}
     * <p>
     * The current connection is closed before connecting to the named device.
     */
    public static final String ACTION_CONNECT_BY_NAME = "com.belleria.connect.device.ble.x2.X2Service.ACTION_CONNECT_BY_NAME";
    /**
     * Intent action to upload a FIT file of recorded workout.
     * <p>
     * Intents with this action must ship with the following extras:<br>
     * File: <code>Serializable</code> File to upload, tagged with {@link #INTENT_KEY_WORKOUT_FILE}<br>
     * long: file ID, tagged with {@link #INTENT_KEY_WORKOUT_FIT_ID}<br>
     * String: not null and not empty, tagged with {@link #INTENT_KEY_WORKOUT_NAME}<br>
     * int: workout period, not negative, tagged with {@link #INTENT_KEY_WORKOUT_PERIOD}<br>
     * int: workout time, not negative, tagged with {@link #INTENT_KEY_WORKOUT_TIME}<br>
     */
    public static final String ACTION_UPLOAD_WORKOUT = "com.belleria.connect.device.ble.x2.X2Service.ACTION_UPLOAD_WORKOUT";
    public static final String INTENT_KEY_WORKOUT_FILE = "com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_WORKOUT_FILE";
    public static final String INTENT_KEY_WORKOUT_FIT_ID = "com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_WORKOUT_FIT_ID";
    public static final String INTENT_KEY_WORKOUT_NAME = "com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_WORKOUT_NAME";
    public static final String INTENT_KEY_WORKOUT_PERIOD = "com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_WORKOUT_PERIOD";
    public static final String INTENT_KEY_WORKOUT_TIME = "com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_WORKOUT_TIME";
    /**
     * Intent action to sync with X2.
     * <p>
     * An instance of {@link DeviceInfo} must be passed as an extra <code>Serializable</code> value tagged with {@link #INTENT_KEY_DEVICE_INFO}
     * <p>
     * If the X2 is not connected, the service will close BLE, connect to the provided device and start syncing.<br>
     * If the X2 is connected and at idle state, the service will start syncing immediately.<br>
     * If a sync process is going on, this action will be ignored.<br>
     * <p>
     * <b>{@link X2Listener}:</b><br>
     * 1. {@link X2Listener#onDeviceConnected(String)}<br>
     * 2. {@link X2Listener#onDeviceBondingVerified(String)}<br>
     * 3. {@link X2Listener#onFitFileDownloadPercentChanged(long, double)}<br>
     * 4. {@link X2Listener#onFitListReceived(ArrayList)}<br>
     *
     * @see X2Listener#onFitFileDownloadPercentChanged(long, double)
     * @see #ACTION_CONNECT_BY_NAME for connection.
     */
    public static final String ACTION_SYNC = "com.belleria.connect.device.ble.x2.X2Service.ACTION_SYNC";
    /**
     * Intent action to upload a route plan file to X2.
     * <p>
     * Intents with this action must ship with the following extras:<br>
     * File: <code>Serializable</code> File to upload, tagged with {@link #INTENT_KEY_ROUTE_FILE}<br>
     * long: file ID, tagged with {@link #INTENT_KEY_ROUTE_FILE_ID}<br>
     * String: file type, tagged with {@link #INTENT_KEY_ROUTE_TYPE}<br>
     * String: name of the route plan, can be omitted, tagged with {@link #INTENT_KEY_ROUTE_NAME}<br>
     * int: distance, can be omitted, tagged with {@link #INTENT_KEY_ROUTE_DISTANCE}
     */
    public static final String ACTION_UPLOAD_ROUTE = "com.belleria.connect.device.ble.x2.X2Service.ACTION_UPLOAD_ROUTE";
    public static final String INTENT_KEY_ROUTE_FILE = "com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_ROUTE_FILE";
    public static final String INTENT_KEY_ROUTE_FILE_ID = "com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_ROUTE_FILE_ID";
    public static final String INTENT_KEY_ROUTE_TYPE = "com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_ROUTE_TYPE";
    public static final String INTENT_KEY_ROUTE_NAME = "com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_ROUTE_NAME";
    public static final String INTENT_KEY_ROUTE_DISTANCE = "com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_ROUTE_DISTANCE";
    /**
     * Intent action to set a language in X2.
     * <p>
     * Intent must have a <code>Serializable</code> object tagged with {@link #INTENT_KEY_LANGUAGE_TYPE}<br>
     */
    public static final String ACTION_SET_LANGUAGE = "com.belleria.connect.device.ble.x2.X2Service.ACTION_SET_LANGUAGE";
    public static final String INTENT_KEY_LANGUAGE_TYPE = "com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_LANGUAGE_TYPE";

    /**
     * Intent action to be broadcasted when new fit files have been downloaded.
     * <p>
     * The downloaded fit files are stored in the download directory.<br>
     * Use this as a notifier for re-parsing the file list.
     * <p>
     * Intent fired by {@link X2Service} will ship with an extra tagged with {@link #INTENT_KEY_DEVICE_NAME}.
     *
     * @see #getDownloadDirectory(Context)
     */
    public static final String ACTION_NEW_FILE_DOWNLOADED = "com.belleria.connect.device.ble.x2.X2Service.ACTION_NEW_FILE_DOWNLOADED";
    /**
     * Intent action to be broadcasted when X2 status changes.<br>
     * <p>
     * <b>This action is not sticky!</b>
     * <p>
     * The new status is stored in the {@link DeviceInfo} of the device.
     * <p>
     * You can also get current connected device name with {@link #getConnectedX2DeviceName()}
     */
    public static final String ACTION_X2_STATUS_CHANGED = "com.belleria.connect.device.ble.x2.X2Service.ACTION_X2_STATUS_CHANGED";
    public static final String INTENT_KEY_DEVICE_NAME = "com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_DEVICE_NAME";

    private static final String NOTIFICATION_CHANNEL_ID = "Ridelink";
    private static final int FOREGROUND_NOTIFICATION_ID = 201224;

    /**
     * Connection and transfer state is static, so the static query methods and the callbacks share
     * it with the service instance. onDestroy resets it.
     */
    private static X2Helper sX2Helper = null;
    private static X2Callback sX2Callback = null;
    private static boolean sbX2Connected = false;
    private static boolean sbX2Bonded = false;
    private static X2FirmwareAutoChecker sX2FirmwareAutoChecker = null;
    private static boolean sbSetStatusOK = false;
    private static BluetoothDevice sX2 = null;
    private static byte[] sManufacturerData = null;
    private static DeviceInfo sDeviceInfo = null;

    private static ArrayList<X2FitFile> sFitToDownload = new ArrayList<>();
    /**
     * Sync state machine. NOT_DOWNLOADING (-1) means no sync was requested. 0 means a sync was
     * requested and waits for the activity list, or is downloading the first queued file. Any
     * higher value is the position in sFitToDownload currently being downloaded. Every handler
     * that reads sFitToDownload.get(sDownloadIndex) depends on this.
     */
    private static int sDownloadIndex = NOT_DOWNLOADING;
    private static File sRouteToUpload = null;
    private static File sWorkoutToUpload = null;

    private static Config.LANGUAGE_TYPE sLanguageTypeToSet = null;
    private static boolean sbFirstBonding = false;
    private static boolean sbCheckingLanguageInX2 = false;
    private static Config.LANGUAGE_TYPE sLanguageTypeInX2 = null;
    private static Config.LANGUAGE_TYPE sLanguageUploadRequired = Config.LANGUAGE_TYPE.enum_LANGUAGE_TYPE_ENGLISH;

    /**
     * Registration and removal lock this list, and each loop walks a snapshot of it. Listeners are
     * called in registration order.
     */
    private static final List<X2Listener> sListenerList = new CopyOnWriteArrayList<>();

    private static boolean sbShowToast = true;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }

    /**
     * Public interface class for implementing {@link X2Listener} by an instance of an Activity/Fragment,
     * in order to broadcast BLE package data when an Activity/Fragment receives callback data from BLE module.
     */
    public static class X2Listener implements Serializable {
        /**
         * Method to be fired when a physical device has been connected to BLE.
         *
         * @param deviceName The name of the device that has connected.
         * @see #onDeviceBondingVerified(String) for device binding.
         */
        public void onDeviceConnected(@Nullable String deviceName) {
        }

        /**
         * Method to be fired when a physical device has been disconnected from BLE.
         *
         * @param deviceName The name of the device that has disconnected.
         * @see #onDeviceConnected(String) for BLE connection handling.
         */
        public void onDeviceDisconnected(@Nullable String deviceName) {
        }

        /**
         * Method to be fired when a physical device has been connected to BLE client and bonding process has completed.
         * This callback only indicates a stable Bluetooth connection.
         * What can be ensured here includes sending or receiving packages to / from X2.
         *
         * @param deviceName The name of the device that has been connected.
         * @see #onDeviceConnected(String) for BLE connection handling.
         */
        public void onDeviceBondingVerified(@Nullable String deviceName) {
        }

        /**
         * Method to be fired when there's an error / exception happened.
         *
         * @param message   Description message of the error.
         * @param errorCode The integer error code.
         */
        public void onError(@NonNull String message, int errorCode) {
        }

        /**
         * Method to be fired when version data are read from X2.
         *
         * @param bleAppVer Version of X2, can be obtained by getting <code>BleAppVer</code> attribute of the raw data.
         */
        public void onFirmwareVersionRead(int bleAppVer) {
        }

        /**
         * Method to be fired each time a data package from downloading fit files is sent or received.
         *
         * @param id      The unique long integer ID of the fit file.
         * @param percent The progress receiving the file.
         */
        public void onFitFileDownloadPercentChanged(long id, double percent) {
        }

        /**
         * Method to be fired when a file list has been read from X2.
         *
         * @param fitFileList The list of fit file information.
         */
        public void onFitListReceived(ArrayList<X2FitFile> fitFileList) {
        }

        /**
         * Method to be fired when a fit file has been deleted from X2.
         */
        public void onFitFileDeleted() {
        }

        /**
         * Method to be fired each time a data package from uploading route planning files is sent or received.
         *
         * @param id      The unique long integer ID of the route plan file.
         * @param percent The progress sending the file.
         */
        public void onRouteUploadPercentChanged(long id, double percent) {
        }

        /**
         * Method to be fired when a route plan file has been successfully uploaded to X2.
         *
         * @param id      The unique long integer ID of the route plan file.
         * @param success Whether transmission succeeded or not.
         */
        public void onRouteUploadComplete(long id, boolean success) {
        }

        /**
         * Method to be fired when a route plan file uploading fails on X2.
         *
         * @param status Description message of the error.
         */
        public void onRouteUploadError(@NonNull String status) {
        }

        /**
         * Method to be fired when a list of route plans has been read from X2.
         *
         * @param routeList <code>route_plan_info_message</code> List.
         */
        public void onRouteListRead(@NonNull List<RoutePlan.route_plan_info_message> routeList) {
        }

        /**
         * Method to be fired when a route plan file has been deleted from X2.
         */
        public void onRouteDeleted(byte result) {
        }

        /**
         * Method to be fired when a configuration page has been read from X2.
         *
         * @param page <code>page_msg</code> List. (not defined yet)
         * @see X2PageUtility
         */
        public void onPageRead(ArrayList<X2Page> page) {
        }

        /**
         * Method to be fired when a configuration page has been successfully written to X2.
         *
         * @param success Whether transmission succeeded or not.
         */
        public void onPageWrite(boolean success) {
        }

        /**
         * Method to be fired when language pack version data has been read from X2.
         *
         * @param languageMsg The <code>language_msg</code> containing current language version.
         */
        public void onLanguagePackRead(Config.language_msg languageMsg) {
        }

        /**
         * Method to be fired when language pack has been successfully set.
         *
         * @param success Whether transmission succeeded or not.
         */
        public void onLanguagePackSet(boolean success) {
        }

        /**
         * Method to be fired when client software requires uploading a new language pack to X2.
         *
         * @param languageType <code>LANGUAGE_TYPE</code>
         */
        public void onLanguagePackUploadRequired(Config.LANGUAGE_TYPE languageType) {
        }

        /**
         * Method to be fired when X2 alarm parameters have been successfully read.
         *
         * @param alarmConfig An instance of <code>AlarmReadConfig</code>, containing necessary information.
         */
        public void onAlarmRead(AlarmReadConfig alarmConfig) {
        }

        /**
         * Method to be fired when X2 alarm parameters have been successfully set.
         *
         * @param success Whether transmission succeeded or not.
         */
        public void onAlarmSet(boolean success) {
        }

        /**
         * Method to be fired when X2 has returned a list of sensors that have been reported to paired with X2.
         *
         * @param sensorList A list of <code>sensor_data_message</code> instances.
         */
        public void onSensorRead(@NonNull List<Sensor.sensor_data_message> sensorList) {
        }

        /**
         * Method to be fired when X2 has returned its sensor connection status.
         *
         * @param success The connection status returned.
         */
        public void onSensorConnected(boolean success) {
        }

        /**
         * Method to be fired when X2 has returned its sensor delete status.
         *
         * @param success The delete status returned.
         */
        public void onSensorDeleted(boolean success) {
        }

        /**
         * Method to be fired when X2 has returned its sensor set status.
         *
         * @param success The set status returned.
         */
        public void onSensorSet(boolean success) {
        }

        /**
         * Method to be fired when X2 has returned a list of all workout files recorded in it's memory.
         *
         * @param workoutList A list of <code>training_list_message</code> instances.
         */
        public void onWorkoutListRead(@NonNull List<Training.training_list_message> workoutList) {
        }

        /**
         * Method to be fired when X2 has returned workout file delete status of requested deletion of a workout file on it.
         *
         * @param success The delete status returned.
         */
        public void onWorkoutDeleted(boolean success) {
        }

        /**
         * Method to be fired when a workout file has been uploaded to X2.
         *
         * @param id The unique long integer ID of the fit file.
         * @see X2Helper#sendWorkoutFit(long, String, int, int, File, SendWorkoutProgressListener)
         */
        public void onWorkoutUploadComplete(long id) {
        }

        /**
         * Method to be fired when errors have occurred while uploading a workout file.
         *
         * @see X2Helper#sendWorkoutFit(long, String, int, int, File, SendWorkoutProgressListener)
         */
        public void onWorkoutUploadError() {
        }

        /**
         * Method to be fired when X2 has returned message to deliver a distance measuring unit information.
         *
         * @param distance_unit A <code>Config.UNIT_TYPE</code> that represents the distance measuring unit information.
         */
        public void onUnitRead(Config.UNIT_TYPE distance_unit) {
        }

        /**
         * Method to be fired when X2 has been successfully set to use a particular distance measuring unit.
         *
         * @param success Whether transmission succeeded or not.
         */
        public void onUnitSet(boolean success) {
        }

        /**
         * Method to be fired when X2 has returned user's height and weight information.
         *
         * @param user_info An instance of <code>X2UserInfo</code>, containing the required data of user information stored in X2.
         */
        public void onUserInfoRead(X2UserInfo user_info) {
        }

        /**
         * Method to be fired when user's height and weight information has been successfully stored into X2.
         *
         * @param success Whether transmission succeeded or not.
         */
        public void onUserInfoSet(boolean success) {
        }

        /**
         * Method to be fired when X2 has been successfully pushed notifications that a new SMS has just received.
         *
         * @param success Whether transmission succeeded or not.
         */
        public void onSmartMessageSent(boolean success) {
        }

        /**
         * Method to be fired when X2 has been successfully pushed notifications that a phone call has just come.
         *
         * @param success Whether transmission succeeded or not.
         */
        public void onSmartPhoneCallSent(boolean success) {
        }
    }

    private static class MyX2Callback extends X2Callback {
        private static final String TAG = "Tool_MyX2Callback";
        private final Context mContext;

        public MyX2Callback(Context context) {
            super();
            mContext = context;
        }

        @Override
        public void onDeviceConnected(@NonNull final BluetoothDevice device) {
            super.onDeviceConnected(device);

            sbX2Connected = true;
            sbX2Bonded = false;
            sbSetStatusOK = false;

            sbFirstBonding = false;
            sbCheckingLanguageInX2 = false;
            sLanguageTypeInX2 = null;
            // From connect until the language check ends, getLanguagePackUploadRequired reports
            // English. A successful check, or a reconnect that skips the check, sets it to null.
            sLanguageUploadRequired = Config.LANGUAGE_TYPE.enum_LANGUAGE_TYPE_ENGLISH;

            sX2 = device;
            // sDeviceInfo must already have been set by a connect or sync intent. The connected
            // MAC can differ from the stored one, for example after connecting by name. In that
            // case the stored record is replaced and persisted so later lookups use the real
            // address.
            if (!sDeviceInfo.mBLEMac.equals(device.getAddress())) {
                DeviceInfo newDeviceInfo = new DeviceInfo(
                        sDeviceInfo.mName,
                        sDeviceInfo.mType,
                        sDeviceInfo.mWiFiID,
                        device.getAddress(),
                        sDeviceInfo.mDataSyncEnabled,
                        sDeviceInfo.mNotificationCallEnabled,
                        sDeviceInfo.mNotificationSMSEnabled,
                        sDeviceInfo.mLastStatus,
                        sDeviceInfo.mLastStatusTimestamp);
                DataBaseUtils.updateDevice(mContext, sDeviceInfo, newDeviceInfo);
                sDeviceInfo = newDeviceInfo;
            }
            showToast(mContext, "X2 Connected", Toast.LENGTH_SHORT);

            // Notify listener
            for (X2Listener x2Listener : sListenerList) {
                x2Listener.onDeviceConnected(device.getName());
            }
        }

        @Override
        public void onDeviceDisconnected(@NonNull final BluetoothDevice device) {
            super.onDeviceDisconnected(device);

            sbX2Connected = false;
            sbX2Bonded = false;

            // null means getLanguagePackUploadRequired reports no pending upload while
            // disconnected.
            sLanguageUploadRequired = null;

            // This must run before autoReconnect. autoReconnect sets 17051503, and
            // updateStatusToFail would otherwise map that to 17051507 straight away.
            updateStatusToFail(mContext);

            // The queue is dropped but an armed sync stays armed (index 0). After the reconnect,
            // onDeviceVersionDataReceived sees an empty queue and reads the activity list again.
            // Files already written to disk are skipped by name then.
            sFitToDownload.clear();
            if (sDownloadIndex != NOT_DOWNLOADING) {
                sDownloadIndex = 0;
            }

            // This only reconnects when sX2 is still set. Paths that clear sX2 first (bonded with
            // another device, bonding failed, a new connect or sync request, onDestroy) therefore
            // end in a plain disconnect.
            autoReconnect(mContext);

            mContext.sendBroadcast(new Intent(ACTION_X2_STATUS_CHANGED));

            if (sbShowToast) {
                showToast(mContext, "X2 Disconnected", Toast.LENGTH_SHORT);
            }

            // Notify listener
            for (X2Listener x2Listener : sListenerList) {
                x2Listener.onDeviceDisconnected(device.getName());
            }
        }

        @Override
        public void onDeviceReady(@NonNull final BluetoothDevice device) {
            super.onDeviceReady(device);

            // Start of the bonding handshake: bonding info read, then bonding requested if status
            // is 0, then bonding info read again in onBonded, then sendBondingStatus, then
            // onSendBondingStatus.
            sX2Helper.readBondingInformation();
        }

        @Override
        public void onError(@NonNull BluetoothDevice device, @NonNull String message, int errorCode) {
            super.onError(device, message, errorCode);

            // An error during a route or workout upload ends that upload (status 17051508) and
            // frees its slot for the next request. Otherwise the current status is mapped to its
            // failure code.
            if (sRouteToUpload == null && sWorkoutToUpload == null) {
                updateStatusToFail(mContext);
            } else {
                if (sRouteToUpload != null) {
                    sRouteToUpload = null;

                    if (sDeviceInfo != null) {
                        sDeviceInfo.updateStatus(mContext, DeviceSyncStatus.FAIL_UPLOAD);
                    }
                }

                if (sWorkoutToUpload != null) {
                    sWorkoutToUpload = null;

                    if (sDeviceInfo != null) {
                        sDeviceInfo.updateStatus(mContext, DeviceSyncStatus.FAIL_UPLOAD);
                    }
                }
            }

            mContext.sendBroadcast(new Intent(ACTION_X2_STATUS_CHANGED));

            // During a sync an error skips the current file and requests the next one, the same as
            // a per-file error.
            if (sDownloadIndex != NOT_DOWNLOADING) {
                downloadNextFitFile(device);
            }

            // Notify listener
            for (X2Listener x2Listener : sListenerList) {
                x2Listener.onError(message, errorCode);
            }

            if (sbShowToast) {
                // This exact message and code pair is logged instead of toasted. Every other error
                // shows a long toast when toasts are enabled.
                if (message.equals("Error on connection state change") && errorCode == 133) {
                    Log.d(TAG, "[onError]Not toasting error");
                } else {
                    showToast(mContext, "Error: " + message, Toast.LENGTH_LONG);
                }
            }
        }

        @Override
        public void onReadBondingInformation(@NonNull BluetoothDevice device, @NonNull BleData bleData) {
            Log.d(TAG, "[onReadBondingInformation]Device name: " + device.getName() +
                    ", address: " + device.getAddress());

            Integer status = bleData.getStatus();
            String memberID = bleData.getMemberID();
            if (status != null && memberID != null) {
                Log.d(TAG, "[onReadBondingInformation]status: " + status +
                        ", memberID: " + memberID);
                // Status values other than 0, 1 and 2 are ignored, and the handshake then stalls
                // without an error.
                switch (status) {
                    case 0:
                        // If no binding, request binding
                        sX2Helper.requestBonding();
                        break;
                    case 1:
                        // Binding status verified
                        sX2Helper.sendBondingStatus(null);
                        break;
                    case 2:
                        // Binding with another device
                        Log.d(TAG, "[onReadBondingInformation]X2 is bonded with another device.");

                        showToast(mContext, "X2 is bonded with another device", Toast.LENGTH_LONG);

                        // sX2 is cleared before closeBLE so the resulting disconnect does not
                        // auto-reconnect to the X2 that belongs to someone else. Disarming the
                        // sync stops any later download attempt.
                        sX2 = null;
                        sDownloadIndex = NOT_DOWNLOADING;
                        sX2Helper.closeBLE();
                        break;
                }
            } else {
                Log.w(TAG, "[onReadBondingInformation]Unable to read bleData.");
            }
        }

        @Override
        public void onBondingRequest(@NonNull BluetoothDevice device, boolean isRequested) {
            super.onBondingRequest(device, isRequested);

            // This flag marks a bonding made in this connection. It makes onBonded re-read the
            // bonding info and routes onSendBondingStatus through the language check.
            // afterLanguageCheck clears it.
            sbFirstBonding = true;
        }

        @Override
        public void onBonded(@NonNull BluetoothDevice device) {
            super.onBonded(device);

            // Without a preceding onBondingRequest in this connection, onBonded does nothing. The
            // handshake is then driven only by the first readBondingInformation.
            if (sbFirstBonding) {
                showToast(mContext, "X2 Bonded", Toast.LENGTH_SHORT);
                sX2Helper.readBondingInformation();
            }
        }

        @Override
        public void onBondingFailed(@NonNull BluetoothDevice device) {
            super.onBondingFailed(device);

            showToast(mContext, "X2 Bonding Failed", Toast.LENGTH_SHORT);

            // Same teardown as "bonded with another device": clearing sX2 first prevents the
            // auto-reconnect.
            sX2 = null;
            sDownloadIndex = NOT_DOWNLOADING;
            sX2Helper.closeBLE();
        }

        @Override
        public void onSendBondingStatus(@NonNull BluetoothDevice device, boolean status) {
            String deviceName = device.getName();

            Log.d(TAG, "[onSendBondingStatus]Device name: " + deviceName +
                    ", address: " + device.getAddress() +
                    ", status: " + status);

            // A false status leaves sbX2Bonded false and starts nothing further for this
            // connection.
            if (status) {
                sbX2Bonded = true;

                // Notify listener
                for (X2Listener x2Listener : sListenerList) {
                    x2Listener.onDeviceBondingVerified(deviceName);
                }

                showToast(mContext, "X2 ready", Toast.LENGTH_SHORT);

                // Check firmware
                if (sX2FirmwareAutoChecker != null) {
                    sX2FirmwareAutoChecker.close();
                }
                // Any checker from an earlier bonding is closed first, so only one checker exists
                // per connection.
                sX2FirmwareAutoChecker = new X2FirmwareAutoChecker(mContext);

                // Check language pack
                if (sbFirstBonding) {
                    // Only a freshly bonded X2 gets the language check. A known X2 goes straight
                    // to the firmware version read, and no language upload is reported.
                    checkLanguageTypeInX2();
                } else {
                    afterLanguageCheck();
                    sLanguageUploadRequired = null;
                }
            }
        }

        @Override
        public void onDeviceVersionDataReceived(@NonNull BluetoothDevice device,
                                                @NonNull Data data) {
            super.onDeviceVersionDataReceived(device, data);

            // afterLanguageCheck clears sbFirstBonding before requesting the version, so version
            // data that arrives while the language check is still pending is dropped here.
            // sbSetStatusOK is not reset on this path.
            if (sbFirstBonding) {
                Log.d(TAG, "[onDeviceVersionDataReceived]sbFirstBonding is true, aborting");
                return;
            }

            byte[] bytes = data.getValue();
            if (bytes != null) {
                try {
                    DevVerInfo.version_msg versionMsg = DevVerInfo.version_msg.parseFrom(bytes);
                    int bleVersion = versionMsg.getBleAppVer();

                    Log.d(TAG, "[onDeviceVersionDataReceived]BleAppVer: " + bleVersion);

                    // Notify listener
                    synchronized (sListenerList) {
                        for (X2Listener x2Listener : sListenerList) {
                            x2Listener.onFirmwareVersionRead(bleVersion);
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    Log.e(TAG, "[onDeviceVersionDataReceived]" + e.toString());
                }
            }

            // Read activity/workout list
            if (sDownloadIndex != NOT_DOWNLOADING && sFitToDownload.size() == 0) {
                // A sync is armed and nothing is queued yet, so the activity list is fetched and
                // onReadActivityReceived builds the download queue.
                sX2Helper.readActivityList();
            } else if (sbSetStatusOK) {
                sDeviceInfo.updateStatus(mContext, DeviceSyncStatus.OK);
                mContext.sendBroadcast(new Intent(ACTION_X2_STATUS_CHANGED));
            }

            // Cleared every time, so a later version read never sets the status again by itself.
            sbSetStatusOK = false;
        }

        @Override
        public void onReadActivityReceived(@NonNull BluetoothDevice device, @NonNull List<? extends HistoryActivity> activityList) {
            super.onReadActivityReceived(device, activityList);

            // Downloading fit file
            if (sDownloadIndex != NOT_DOWNLOADING && sFitToDownload.size() == 0) {
                // A file counts as downloaded when its name from getFitNameByDisplayTime already
                // exists in the download directory. Deleting a local file makes the next sync
                // fetch it again.
                File workoutFolder = getDownloadDirectory(mContext);
                File[] existed = workoutFolder.listFiles();
                ArrayList<String> existedNames = new ArrayList<>();
                for (File f : existed) {
                    existedNames.add(f.getName());
                }

                // Check if fit file has already been downloaded.
                for (HistoryActivity a : activityList) {
                    String fitName = getFitNameByDisplayTime(a.displayTime);
                    if (!existedNames.contains(fitName)) {
                        X2FitFile data = new X2FitFile(
                                fitName,
                                a.localTime,
                                a.size
                        );

                        sFitToDownload.add(data);
                    }
                }

                // Download all unknown fit files
                if (sFitToDownload.size() > 0) {
                    Log.d(TAG, "[onReadActivityReceived]sFitToDownload size: " +
                            sFitToDownload.size());
                    // The first request uses sDownloadIndex, which is 0 whenever the queue was
                    // just built. Every later request is made in downloadNextFitFile.
                    getX2Helper(mContext).readActivityFitFile(sFitToDownload.get(sDownloadIndex).mID);

                    Utils.showNotification(
                            mContext,
                            sDeviceInfo.mName,
                            Constant.NOTIFICATION_ID_DOWNLOAD,
                            mContext.getResources().getString(R.string.Notification_sync_title, sDeviceInfo.mName),
                            mContext.getResources().getString(R.string.Notification_sync_content_downloading),
                            R.drawable.icn_upload_titlebar,
                            false,
                            true);

                    sDeviceInfo.updateStatus(mContext, DeviceSyncStatus.DOWNLOAD);
                } else {
                    Log.d(TAG, "[onReadActivityReceived]No new fit files.");
                    // Nothing new was found, so the sync is disarmed here. Otherwise the next
                    // version read would start another list read.
                    sDownloadIndex = NOT_DOWNLOADING;
                    Utils.showNotification(mContext, device.getName(),
                            Constant.NOTIFICATION_ID_DOWNLOAD,
                            mContext.getResources().getString(R.string.Notification_sync_title, device.getName()),
                            mContext.getResources().getString(R.string.Notification_sync_content_download_done_no_new_records),
                            R.drawable.icn_upload_titlebar,
                            false,
                            false);
                    sDeviceInfo.updateStatus(mContext, DeviceSyncStatus.OK);
                }

                mContext.sendBroadcast(new Intent(ACTION_X2_STATUS_CHANGED));
            }
            // List downloaded fit files
            else {
                // Composing data to pass to listener
                ArrayList<X2FitFile> fitFileArrayList = new ArrayList<>();
                for (HistoryActivity a : activityList) {
                    X2FitFile data = new X2FitFile(
                            getFitNameByDisplayTime(a.displayTime),
                            a.localTime,
                            a.size
                    );

                    fitFileArrayList.add(data);
                }

                // Notify listener
                for (X2Listener x2Listener : sListenerList) {
                    x2Listener.onFitListReceived(fitFileArrayList);
                }
            }
        }

        @Override
        public void onReadActivityFitFileProgress(@NonNull BluetoothDevice device, long id, int length) {
            final X2FitFile data = sFitToDownload.get(sDownloadIndex);

            // mSize is treated as kibibytes. Example: mSize 50 gives dataLength 51200. With length
            // 12345 the ratio is 0.24111, times 10000 is 2411.1, cast to int is 2411, divided by
            // 100 gives 24.11%. The result is truncated, never rounded up.
            double dataLength = data.mSize * 1024d;

            // Percent 0 ~ 100 in 0.00% ~ 100.00%
            // length / dataLength is for percentage,
            // while the rest is for calculating exact two decimal places
            double percent = (int) (length / dataLength * 10000) / 100d;
            // The size in whole KiB can be smaller than the bytes received, so the ratio may pass
            // 100%. It is clamped here.
            if (percent > 100) percent = 100;

            Log.d(TAG, "[onReadActivityFitFileProgress]id: "
                    + id
                    + ", progress: " + percent + "%"
                    + " (" + length + "/" + (int) dataLength + ")"
            );

            // Notify listener
            for (X2Listener x2Listener : sListenerList) {
                x2Listener.onFitFileDownloadPercentChanged(id, percent);
            }
        }

        @Override
        public void onReadActivityFitFileError(@NonNull BluetoothDevice device, long id, @NonNull ErrorCode.CyclingDataError error) {
            super.onReadActivityFitFileError(device, id, error);

            Log.e(TAG, "[onReadActivityFitFileError]Error while receiving file#" +
                    sDownloadIndex + ", id: " + id);

            downloadNextFitFile(device);
        }

        @Override
        public void onReadActivityFitFileComplete(@NonNull BluetoothDevice device, long id, @NonNull byte[] raw, FitDecodeResult fitDecodeResult) {
            super.onReadActivityFitFileComplete(device, id, raw, fitDecodeResult);

            // Directly verify fit file, parse later
            if (id != sFitToDownload.get(sDownloadIndex).mID) {
                // On an ID mismatch the data is not saved, but the queue still advances below, so
                // that entry is skipped for this sync.
                Log.e(TAG, "[onReadActivityFitFileComplete]Fit file ID not matched! Expected: "
                        + sFitToDownload.get(sDownloadIndex).mID
                        + ", received: " + id
                );
            } else {
                try {
                    String fitPath = getDownloadDirectory(mContext).getPath()
                            + File.separator
                            + sFitToDownload.get(sDownloadIndex).mName;
                    File fitFile = new File(fitPath);
                    // Any existing file with the same name is overwritten. If the write throws,
                    // the error is logged and the queue still advances.
                    FileOutputStream fitStream = new FileOutputStream(fitFile);
                    try {
                        fitStream.write(raw);
                    } finally {
                        fitStream.close();
                    }

                    Log.d(TAG, "[onReadActivityFitFileComplete]File#" + sDownloadIndex +
                            " received successfully. File name: " + fitFile.getName());
                } catch (Exception e) {
                    Log.e(TAG, "[onReadActivityFitFileComplete]Error while receiving file#" +
                            sDownloadIndex +
                            ", id: " + sFitToDownload.get(sDownloadIndex).mID +
                            ", error: " + e.toString());
                }
            }

            // This runs on every outcome, so one bad file never stops the remaining downloads.
            downloadNextFitFile(device);
        }

        // Only successfully deleted fit file will be tracked.
        @Override
        public void onDeleteActivityFitFile(@NonNull BluetoothDevice device, boolean status) {
            super.onDeleteActivityFitFile(device, status);

            if (status) {
                // Notify listener
                for (X2Listener x2Listener : sListenerList) {
                    x2Listener.onFitFileDeleted();
                }
            }
        }

        @Override
        public void onReadPage(@NonNull BluetoothDevice device, @NonNull List<Config.page_msg> pageMsgs, @NonNull Config.cur_page_status_msg pageStatusMsg) {
            super.onReadPage(device, pageMsgs, pageStatusMsg);

            ArrayList<X2Page> pageArrayList = X2PageUtility.convertFromConfig(pageMsgs);

            // Notify listener
            for (X2Listener x2Listener : sListenerList) {
                x2Listener.onPageRead(pageArrayList);
            }
        }

        @Override
        public void onWritePage(@NonNull BluetoothDevice device, boolean status) {
            super.onWritePage(device, status);

            // Notify listener
            for (X2Listener x2Listener : sListenerList) {
                x2Listener.onPageWrite(status);
            }
        }

        @Override
        public void onRoutePlanFileProgress(@NonNull BluetoothDevice device,
                                            long routePlanFileID, long byteSend) {
            if (sRouteToUpload != null) {
                // Here the exact byte length of the file is used. Example: byteSend 3000 of 8000
                // gives 0.375, times 10000 is 3750, divided by 100 gives 37.50%. sRouteToUpload
                // must be set before sendRoutePlanFile, or no progress is reported.
                double dataLength = sRouteToUpload.length();

                // Percent 0 ~ 100 in 0.00% ~ 100.00%
                // length / dataLength is for percentage,
                // while the rest is for calculating exact two decimal places
                double percent = (int) (byteSend / dataLength * 10000) / 100d;
                if (percent > 100) percent = 100;

                Log.d(TAG, "[onRoutePlanFileProgress]id: "
                        + routePlanFileID
                        + ", progress: " + percent + "%"
                        + " (" + byteSend + "/" + (int) dataLength + ")"
                );

                // Notify listener
                for (X2Listener x2Listener : sListenerList) {
                    x2Listener.onRouteUploadPercentChanged(routePlanFileID, percent);
                }
            }
        }

        @Override
        public void onSendRoutePlanFileComplete(@NonNull BluetoothDevice device, long routePlanFileID, @NonNull String routePlanFileName, boolean b) {
            super.onSendRoutePlanFileComplete(device, routePlanFileID, routePlanFileName, b);

            // This frees the single route upload slot checked in ACTION_UPLOAD_ROUTE, whatever the
            // success flag is.
            sRouteToUpload = null;

            sDeviceInfo.updateStatus(mContext, DeviceSyncStatus.OK);
            mContext.sendBroadcast(new Intent(ACTION_X2_STATUS_CHANGED));

            // Notify listener
            for (X2Listener x2Listener : sListenerList) {
                x2Listener.onRouteUploadComplete(routePlanFileID, b);
            }
        }

        @Override
        public void onSendRoutePlanFileStatus(@NonNull BluetoothDevice device, byte b) {
            super.onSendRoutePlanFileStatus(device, b);

            final String statusMessage;
            switch (b) {
                // Any status that maps to a message, including 0 ("SUCCESS"), is delivered through
                // onRouteUploadError. Status 0 keeps sRouteToUpload set, so
                // onSendRoutePlanFileComplete still has to clear it.
                case 0:
                    statusMessage = "SUCCESS";
                    sDeviceInfo.updateStatus(mContext, DeviceSyncStatus.OK);
                    mContext.sendBroadcast(new Intent(ACTION_X2_STATUS_CHANGED));
                    break;
                case 1:
                    statusMessage = "ERROR";
                    sRouteToUpload = null;
                    sDeviceInfo.updateStatus(mContext, DeviceSyncStatus.FAIL_UPLOAD);
                    mContext.sendBroadcast(new Intent(ACTION_X2_STATUS_CHANGED));
                    break;
                case 4:
                    statusMessage = "FULL";
                    sRouteToUpload = null;
                    sDeviceInfo.updateStatus(mContext, DeviceSyncStatus.FAIL_UPLOAD);
                    mContext.sendBroadcast(new Intent(ACTION_X2_STATUS_CHANGED));
                    break;
                // Unknown status bytes change no state and notify no listener.
                default:
                    statusMessage = "";
                    break;
            }

            // Notify listener
            if (!statusMessage.isEmpty()) {
                // Listeners only hear about the status bytes that map to a message.
                for (X2Listener x2Listener : sListenerList) {
                    x2Listener.onRouteUploadError(statusMessage);
                }
            }
        }

        @Override
        public void onReadLanguagePack(@NonNull BluetoothDevice device, @NonNull Config.language_msg languageMsg) {
            super.onReadLanguagePack(device, languageMsg);

            // During the post-bonding check, the current language answer drives the check and
            // listeners are not told. Outside the check it is only passed on to listeners.
            if (sbCheckingLanguageInX2) {
                sLanguageTypeInX2 = languageMsg.getCurLanguage();
                // A language with no bundled pack file and MD5 cannot be uploaded, so the check
                // ends with no upload required.
                if (X2Helper.getLanguagePackFilenameAndMD5(sLanguageTypeInX2) == null) {
                    // No MD5 (custom or no uploading program corresponding to this language type)
                    sbCheckingLanguageInX2 = false;
                    sLanguageTypeInX2 = null;
                    sLanguageUploadRequired = null;
                    afterLanguageCheck();
                } else {
                    // The method called below will trigger onReadLanguagePackList
                    sX2Helper.readLanguagePackList();
                }
            } else {
                // Notify listener
                for (X2Listener x2Listener : sListenerList) {
                    x2Listener.onLanguagePackRead(languageMsg);
                }
            }
        }

        @Override
        public void onReadLanguagePackList(@NonNull BluetoothDevice device, @NonNull LanguagePack.language_pack_msg languagePackMsg) {
            super.onReadLanguagePackList(device, languagePackMsg);

            // The check and a language set request share this callback. A running check takes
            // priority, and ACTION_SET_LANGUAGE clears sbCheckingLanguageInX2 so its list reply
            // reaches the branch below.
            if (sbCheckingLanguageInX2) {
                boolean found = false;
                for (LanguagePack.language_pack_info_msg languagePackInfoMsg : languagePackMsg.getLanguagePackInfoMessageList()) {
                    if (sLanguageTypeInX2 == languagePackInfoMsg.getLanguageType()) {
                        found = true;
                        break;
                    }
                }

                if (found) {
                    afterLanguageCheck();
                    sLanguageUploadRequired = null;
                } else {
                    // The pack is missing on the X2. Listeners are asked to upload it, and
                    // afterLanguageCheck is not called on this path.
                    sLanguageUploadRequired = sLanguageTypeInX2;
                    for (X2Listener x2Listener : sListenerList) {
                        x2Listener.onLanguagePackUploadRequired(sLanguageTypeInX2);
                    }
                }

                sbCheckingLanguageInX2 = false;
                sLanguageTypeInX2 = null;
            } else if (sLanguageTypeToSet != null) {
                boolean found = false;
                for (LanguagePack.language_pack_info_msg languagePackInfoMsg : languagePackMsg.getLanguagePackInfoMessageList()) {
                    if (sLanguageTypeToSet == languagePackInfoMsg.getLanguageType()) {
                        found = true;
                        break;
                    }
                }

                if (found) {
                    sX2Helper.setLanguagePack(sLanguageTypeToSet);
                } else {
                    if (!sX2Helper.addLanguagePack(sLanguageTypeToSet)) {
                        // When addLanguagePack does not start, the failure goes through this
                        // class's own callback, so listeners receive onLanguagePackSet(false) as
                        // they would from the X2.
                        sX2Callback.onSetLanguagePack(device, false);
                    }
                }
            }
        }

        @Override
        public void onSetLanguagePack(@NonNull BluetoothDevice device, boolean b) {
            super.onSetLanguagePack(device, b);

            // Notify listener
            for (X2Listener x2Listener : sListenerList) {
                x2Listener.onLanguagePackSet(b);
            }
        }

        @Override
        public void onAddLanguagePack(@NonNull BluetoothDevice device, boolean b) {
            super.onAddLanguagePack(device, b);

            // A failed add is reported as a failed set, so listeners only need to watch
            // onLanguagePackSet.
            if (b) {
                sX2Helper.setLanguagePack(sLanguageTypeToSet);
                // A successful add of the language that the check found missing clears the pending
                // upload flag.
                if (sLanguageUploadRequired == sLanguageTypeToSet) {
                    sLanguageUploadRequired = null;
                }
            } else {
                sX2Callback.onSetLanguagePack(device, false);
            }
        }

        @Override
        public void onReadAlarmConfig(@NonNull BluetoothDevice device, @NonNull List<Config.alarm_msg> alarmMsgs) {
            super.onReadAlarmConfig(device, alarmMsgs);

            AlarmReadConfig alarmReadConfig = new AlarmReadConfig();
            alarmReadConfig.parser(alarmMsgs);

            // Notify listener
            for (X2Listener x2Listener : sListenerList) {
                x2Listener.onAlarmRead(alarmReadConfig);
            }
        }

        @Override
        public void onWriteAlarmConfig(@NonNull BluetoothDevice device, boolean b) {
            super.onWriteAlarmConfig(device, b);

            // Notify listener
            for (X2Listener x2Listener : sListenerList) {
                x2Listener.onAlarmSet(b);
            }
        }

        @Override
        public void onReadSensorList(@NonNull BluetoothDevice device, @NonNull List<Sensor.sensor_data_message> sensorDataMessages) {
            super.onReadSensorList(device, sensorDataMessages);

            // Filter unwanted sensors
            ArrayList<Sensor.sensor_data_message> mySensorDataMessages = new ArrayList<>();
            for (Sensor.sensor_data_message msg : sensorDataMessages) {
                // Sensors of type DI2, SHFT and INVALID are never passed to listeners.
                if (msg.getSensorType() != Sensor.SENSOR_TYPE.enum_SENSOR_TYPE_DI2
                        && msg.getSensorType() != Sensor.SENSOR_TYPE.enum_SENSOR_TYPE_SHFT
                        && msg.getSensorType() != Sensor.SENSOR_TYPE.enum_SENSOR_TYPE_INVALID) {
                    mySensorDataMessages.add(msg);
                }
            }

            // Notify listener
            for (X2Listener x2Listener : sListenerList) {
                x2Listener.onSensorRead(mySensorDataMessages);
            }
        }

        @Override
        public void onSetSensorResult(@NonNull BluetoothDevice device, boolean b) {
            super.onSetSensorResult(device, b);

            // Notify listener
            for (X2Listener x2Listener : sListenerList) {
                x2Listener.onSensorSet(b);
            }
        }

        @Override
        public void onConnectSensorResult(@NonNull BluetoothDevice device, boolean b) {
            super.onConnectSensorResult(device, b);

            // Notify listener
            for (X2Listener x2Listener : sListenerList) {
                x2Listener.onSensorConnected(b);
            }
        }

        @Override
        public void onDelSensorResult(@NonNull BluetoothDevice device, boolean b) {
            super.onDelSensorResult(device, b);

            // Notify listener
            for (X2Listener x2Listener : sListenerList) {
                x2Listener.onSensorDeleted(b);
            }
        }

        @Override
        public void onReadWorkoutListInformation(@NonNull BluetoothDevice device, @NonNull Common.file_list_get_message file_list_get_message) {
            super.onReadWorkoutListInformation(device, file_list_get_message);

            if (file_list_get_message.getFileNum() <= 0) {
                // No workout file
                for (X2Listener x2Listener : sListenerList) {
                    x2Listener.onWorkoutListRead(new ArrayList<Training.training_list_message>());
                }
            } else {
                // Request training file list by range: [start, end]
                Common.file_list_get_message.Builder builder = Common.file_list_get_message.newBuilder();
                // The count N is 1-based and the indices are 0-based, so the request asks for 0 to
                // N-1 inclusive. For example, 5 files gives 0 to 4. A count of 0 or less returns
                // an empty list without a second request.
                builder.setFileIndexStart(0);
                // file_num starts from 1, while file_index starts from 0.
                builder.setFileIndexEnd(file_list_get_message.getFileNum() - 1);
                sX2Helper.readWorkoutListByRange(builder.build());
            }
        }

        @Override
        public void onReadWorkoutListByRange(@NonNull BluetoothDevice device, @NonNull Training.training_message training_message) {
            super.onReadWorkoutListByRange(device, training_message);

            // Notify listener
            List<Training.training_list_message> trainingMessageList = training_message.getTrainingListMsgList();
            for (X2Listener x2Listener : sListenerList) {
                x2Listener.onWorkoutListRead(trainingMessageList);
            }
        }

        @Override
        public void onDeleteWorkout(@NonNull BluetoothDevice device, boolean b) {
            super.onDeleteWorkout(device, b);

            // Notify listener
            for (X2Listener x2Listener : sListenerList) {
                x2Listener.onWorkoutDeleted(b);
            }
        }

        @Override
        public void onReadRoutePlanListInformation(@NonNull BluetoothDevice device, @NonNull Common.file_list_get_message file_list_get_message) {
            super.onReadRoutePlanListInformation(device, file_list_get_message);

            if (file_list_get_message.getFileNum() <= 0) {
                // No route plan file
                for (X2Listener x2Listener : sListenerList) {
                    x2Listener.onRouteListRead(new ArrayList<RoutePlan.route_plan_info_message>());
                }
            } else {
                // Request route plan list by range: [start, end]
                Common.file_list_get_message.Builder builder = Common.file_list_get_message.newBuilder();
                // Same range rule as the workout list: N route plans give indices 0 to N-1.
                builder.setFileIndexStart(0);
                // file_num starts from 1, while file_index starts from 0.
                builder.setFileIndexEnd(file_list_get_message.getFileNum() - 1);
                sX2Helper.readRoutePlanList(builder.build());
            }
        }

        @Override
        public void onReadRoutePlanList(@NonNull BluetoothDevice device, @NonNull RoutePlan.route_plan_data_msg route_plan_data_msg) {
            super.onReadRoutePlanList(device, route_plan_data_msg);

            // Notify listener
            List<RoutePlan.route_plan_info_message> routePlanInfoMessageList = route_plan_data_msg.getRoutePlanInfoMsgList();
            for (X2Listener x2Listener : sListenerList) {
                x2Listener.onRouteListRead(routePlanInfoMessageList);
            }
        }

        @Override
        public void onDeleteRoutePlanFile(@NonNull BluetoothDevice device, byte b) {
            super.onDeleteRoutePlanFile(device, b);

            // Notify listener
            for (X2Listener x2Listener : sListenerList) {
                x2Listener.onRouteDeleted(b);
            }
        }

        @Override
        public void onReadUnit(@NonNull BluetoothDevice device, @NonNull List<Config.unit_msg> unitMsgList) {
            super.onReadUnit(device, unitMsgList);

            Config.UNIT_TYPE unitType = Config.UNIT_TYPE.enum_UNIT_TYPE_INVALID;
            // When several distance entries arrive, the last one wins. Without any, listeners get
            // enum_UNIT_TYPE_INVALID.
            for (Config.unit_msg unitMsg : unitMsgList) {
                if (unitMsg.getUnitItem() == Config.UNIT_ITEM.enum_UNIT_ITEM_DISTANCE) {
                    unitType = unitMsg.getUnitType();
                }
            }

            for (X2Listener x2Listener : sListenerList) {
                x2Listener.onUnitRead(unitType);
            }
        }

        @Override
        public void onWriteUnit(@NonNull BluetoothDevice device, boolean b) {
            super.onWriteUnit(device, b);

            // Notify listener
            for (X2Listener x2Listener : sListenerList) {
                x2Listener.onUnitSet(b);
            }
        }

        @Override
        public void onReadUserInformation(@NonNull BluetoothDevice device, @NonNull Config.user_data_msg user_data_msg) {
            super.onReadUserInformation(device, user_data_msg);

            // Initialize an X2UserInfo instance to read corresponding values from X2.
            X2UserInfo user_info = new X2UserInfo(user_data_msg);

            // Notify listener
            for (X2Listener x2Listener : sListenerList) {
                x2Listener.onUserInfoRead(user_info);
            }
        }

        @Override
        public void onWriteUserInformation(@NonNull BluetoothDevice device, boolean b) {
            super.onWriteUserInformation(device, b);

            // Notify listener
            for (X2Listener x2Listener : sListenerList) {
                x2Listener.onUserInfoSet(b);
            }
        }

        @Override
        public void onSendMessageIncomingNotification(@NonNull BluetoothDevice device, boolean b) {
            super.onSendMessageIncomingNotification(device, b);

            // Notify listener
            for (X2Listener x2Listener : sListenerList) {
                x2Listener.onSmartMessageSent(b);
            }
        }

        @Override
        public void onSendPhoneCallIncomingNotification(@NonNull BluetoothDevice device, boolean b) {
            super.onSendPhoneCallIncomingNotification(device, b);

            // Notify listener
            for (X2Listener x2Listener : sListenerList) {
                x2Listener.onSmartPhoneCallSent(b);
            }
        }

        /**
         * Advances the download queue after each file ends, whether it failed, had the wrong ID or
         * succeeded. When another entry exists it requests that one. Otherwise it finishes the
         * sync. For example, with 3 queued files and index 2, nothing is left, so the queue is
         * cleared and listeners are told.
         */
        private void downloadNextFitFile(@NonNull BluetoothDevice device) {
            // Start downloading remaining fit files
            if (sFitToDownload.size() > sDownloadIndex + 1) {
                sDownloadIndex++;
                getX2Helper(mContext)
                        .readActivityFitFile(sFitToDownload.get(sDownloadIndex).mID);
            }
            // All fit files downloaded
            else {
                Log.i(TAG, "[downloadNextFitFile]All done. " +
                        sFitToDownload.size() +
                        " files received from " +
                        device.getName() + ".");

                // An empty queue here means nothing was downloaded in this pass, so no status
                // change, notification or ACTION_NEW_FILE_DOWNLOADED broadcast is sent and
                // sDownloadIndex is left as it is.
                if (sFitToDownload.size() > 0) {
                    sFitToDownload.clear();
                    sDownloadIndex = NOT_DOWNLOADING;

                    Utils.showNotification(mContext,
                            device.getName(),
                            Constant.NOTIFICATION_ID_DOWNLOAD,
                            mContext.getResources().getString(R.string.Notification_sync_title, device.getName()),
                            mContext.getResources().getString(R.string.Notification_sync_content_download_parsing),
                            R.drawable.icn_upload_titlebar,
                            false,
                            true);

                    // The status is set before ACTION_NEW_FILE_DOWNLOADED is broadcast, so
                    // receivers of the file broadcast already see 17051501 in the DeviceInfo.
                    sDeviceInfo.updateStatus(mContext, DeviceSyncStatus.OK);
                    mContext.sendBroadcast(new Intent(ACTION_X2_STATUS_CHANGED));

                    // New files are downloaded, index your data by sending this broadcast
                    Intent fileDownloaded = new Intent(ACTION_NEW_FILE_DOWNLOADED);
                    fileDownloaded.putExtra(INTENT_KEY_DEVICE_NAME, sDeviceInfo.mName);
                    mContext.sendBroadcast(fileDownloaded);
                }
            }
        }
    }

    private static class MyX2HelperStatusListener implements X2Helper.StatusListener {
        private final Context mContext;

        public MyX2HelperStatusListener(Context context) {
            mContext = context;
        }

        @Override
        public void onScanTimeout() {
            // A scan timeout sets 17051506 on the current DeviceInfo and broadcasts the change.
            sDeviceInfo.updateStatus(mContext, DeviceSyncStatus.FAIL_SCAN);
            mContext.sendBroadcast(new Intent(ACTION_X2_STATUS_CHANGED));
        }
    }

    private static class MySendWorkoutProgressListener implements SendWorkoutProgressListener {
        private final Context mContext;
        private final WorkoutFileData mWorkoutFileData;

        public MySendWorkoutProgressListener(Context context, WorkoutFileData workoutFileData) {
            mContext = context;
            mWorkoutFileData = workoutFileData;
        }

        @Override
        public void onError(byte result) {
            Log.d(TAG, "[MySendWorkoutProgressListener:onError]" + result);
            // Any upload error frees the workout slot and sets 17051508 before listeners are told.
            sWorkoutToUpload = null;
            sDeviceInfo.updateStatus(mContext, DeviceSyncStatus.FAIL_UPLOAD);
            mContext.sendBroadcast(new Intent(ACTION_X2_STATUS_CHANGED));
            for (X2Listener x2Listener : sListenerList) {
                x2Listener.onWorkoutUploadError();
            }
        }

        @Override
        public void onFinish(long id) {
            Log.d(TAG, "[MySendWorkoutProgressListener:onFinish]id: " + id);
            sWorkoutToUpload = null;
            sDeviceInfo.updateStatus(mContext, DeviceSyncStatus.OK);
            mContext.sendBroadcast(new Intent(ACTION_X2_STATUS_CHANGED));
            for (X2Listener x2Listener : sListenerList) {
                x2Listener.onWorkoutUploadComplete(id);
            }
        }

        @Override
        public void onProgressChange(long id, long bytesSent) {
            // Progress is only logged. Listeners get no workout progress callback.
            Log.d(TAG, "[MySendWorkoutProgressListener:onProgressChange]id: " + id +
                    ", progress: " + bytesSent);
        }
    }

    public X2Service() {
    }

    /**
     * Static method to register an instance of {@link X2Listener}, so the service will be able to
     * broadcast BLE package data.
     *
     * @param listener An instance of {@link X2Listener}.
     * @see #unregisterListener(X2Listener)
     */
    public static void registerListener(X2Listener listener) {
        // Duplicates and null are ignored, so registering twice still means one callback per
        // event.
        synchronized (sListenerList) {
            if (listener != null && !sListenerList.contains(listener)) {
                sListenerList.add(listener);
                Log.d(TAG, "[registerListener]Listener added.");
            }
        }
    }

    /**
     * Static method to unregister an instance of {@link X2Listener}.
     * <p>
     * This action should be performed at the very last step of the lifecycle of the registered instance.
     * For example, call this method in <code>onDestroy()</code> method of an Activity.
     *
     * @param listener An instance of {@link X2Listener}.
     * @see #registerListener(X2Listener)
     */
    public static void unregisterListener(X2Listener listener) {
        synchronized (sListenerList) {
            // Removing a listener that is not registered is a no-op.
            if (listener != null && sListenerList.remove(listener)) {
                Log.d(TAG, "[unregisterListener]Listener removed.");
            }
        }
    }

    /**
     * Static public method for creating an instance of {@link X2Helper}.
     * <p>
     * This method is useful when implementing functionalities that's easier to handle within
     * X2Service.
     *
     * @param context Application context
     * @return An instance of {@link X2Helper}
     */
    public static X2Helper getX2Helper(Context context) {
        // Created lazily on first use. The callback and the status listener keep the context of
        // this first call until onDestroy clears sX2Helper, and the next call then builds new
        // ones.
        if (sX2Helper == null) {
            sX2Callback = new MyX2Callback(context);
            sX2Helper = new X2Helper(context, sX2Callback, new MyX2HelperStatusListener(context));
        }

        return sX2Helper;
    }

    /**
     * Method for getting the directory of downloaded files.
     *
     * @param context Application context.
     * @return A <code>File</code> instance representing the target directory.
     */
    public static File getDownloadDirectory(Context context) {
        // Downloaded FIT files are kept under x2/downloaded in the app's external files directory.
        // The directory is created on demand.
        File root = new File(context.getExternalFilesDir(null), ROOT + File.separator + DOWNLOAD);
        if (!root.exists()) //noinspection ResultOfMethodCallIgnored
            root.mkdirs();
        return root;
    }

    public static String getFirmwareSavePath(Context context) {
        // Firmware files are stored under x2/upload, created on demand.
        File root = new File(context.getExternalFilesDir(null), ROOT + File.separator + UPLOAD);
        if (!root.exists()) //noinspection ResultOfMethodCallIgnored
            root.mkdirs();
        return root.getPath();
    }

    /**
     * Method for querying current X2's connection state.
     *
     * @return The connection state of the X2.<br>
     * <code>true</code> if an X2 is connected.<br>
     * <code>false</code> otherwise
     */
    public static boolean isX2Connected() {
        return sbX2Connected;
    }

    /**
     * Method for querying current connected X2's bonding state.
     *
     * @return The bonding state of the connected X2.<br>
     * <code>true</code> if an X2 is bonded and ready.<br>
     * <code>false</code> otherwise
     */
    public static boolean isX2Bonded() {
        return sbX2Bonded;
    }

    /**
     * Method for obtaining the name of currently connected X2.
     *
     * @return The name of currently connected X2 if there's one connected.<br>
     * <code>null</code> otherwise.
     */
    @Nullable
    public static String getConnectedX2DeviceName() {
        // Returns null both when disconnected and when the device was dropped after a failed
        // bonding.
        if (sbX2Connected && sX2 != null) {
            return sX2.getName();
        } else {
            return null;
        }
    }

    /**
     * Utility method for asking {@link X2Service} to reconnect to the connected X2.
     *
     * @param context Application context.
     */
    public static void autoReconnect(Context context) {
        // Does nothing while connected or when no device is remembered. Otherwise it reconnects to
        // the same BluetoothDevice and sets 17051503.
        if (!sbX2Connected && sX2 != null) {
            getX2Helper(context).connect(sX2);
            sDeviceInfo.updateStatus(context, DeviceSyncStatus.CONNECT);
        }
    }

    public static byte[] getManufacturerData() {
        return sManufacturerData;
    }

    public static void setManufacturerData(@NonNull byte[] manufacturerData) {
        X2Service.sManufacturerData = manufacturerData;
    }

    public static void setShowToast(boolean show) {
        Log.d(TAG, "[setShowToast]" + show);
        X2Service.sbShowToast = show;
    }

    /**
     * Requests the firmware version. Its callback notifies listeners and then either starts a sync
     * or sets the idle status.
     */
    public static void afterLanguageCheck() {
        sbFirstBonding = false;
        // sbFirstBonding is cleared even without a helper, so the version handler stops dropping
        // data.
        if (sX2Helper == null) return;
        // Update version of X2: onFirmwareVersionRead() and
        // read activity list/history workout: onReadActivityReceived()
        sX2Helper.readFirmwareVersion();

        // Status will be set to idle in onDeviceVersionDataReceived() unless syncing
        sbSetStatusOK = true;
    }

    @Nullable
    public static Config.LANGUAGE_TYPE getLanguagePackUploadRequired() {
        return sLanguageUploadRequired;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(TAG, "[onStartCommand]");

        // With START_STICKY the system may restart the service with a null intent. That case, and
        // an intent without an action, do nothing.
        if (intent != null) {
            String action = intent.getAction();

            if (action != null) {
                Bundle extras;

                Log.d(TAG, "[onStartCommand]" + action);

                switch (action) {
                    case ACTION_STOP_FOREGROUND:
                        stopForeground();
                        break;
                    case ACTION_KILL:
                        stopSelf();
                        break;
                    case ACTION_START_SCAN:
                        setupStartForeground();
                        // When the timeout extra is absent, -1 is passed on to startScan.
                        final int timeoutMs = intent.getIntExtra(INTENT_KEY_SCAN_TIME_MS, -1);
                        getX2Helper(this).startScan(timeoutMs);
                        break;
                    case ACTION_STOP_SCAN:
                        setupStartForeground();
                        getX2Helper(this).stopScan();
                        break;
                    case ACTION_CONNECT_DEVICE:
                        Object obj = intent.getSerializableExtra(INTENT_KEY_DEVICE_INFO);
                        // Every connect and sync action needs a DeviceInfo extra. Without one the
                        // intent is ignored and the previous sDeviceInfo is kept.
                        if (obj instanceof DeviceInfo) {
                            sDeviceInfo = (DeviceInfo) obj;
                        } else {
                            break;
                        }

                        extras = intent.getExtras();
                        if (extras == null) {
                            break;
                        }
                        BluetoothDevice btDevice = extras.getParcelable(INTENT_KEY_BLUETOOTH_DEVICE);

                        // A missing BluetoothDevice extra leaves sDeviceInfo replaced but starts
                        // nothing.
                        if (btDevice != null) {
                            setupStartForeground();
                            // sX2 is cleared before closeBLE so that the disconnect callback of
                            // the old connection finds no device in autoReconnect and does not
                            // reconnect to it.
                            sX2 = null;
                            // Connecting by BluetoothDevice also arms a sync: once the firmware
                            // version has been read, the activity list is fetched and new files
                            // are downloaded. ACTION_CONNECT_BY_NAME sets NOT_DOWNLOADING instead
                            // and only connects.
                            sDownloadIndex = 0;
                            getX2Helper(this).closeBLE(); // Disconnect current connection if needed
                            getX2Helper(this).connect(btDevice);
                            sDeviceInfo.updateStatus(this, DeviceSyncStatus.CONNECT);
                            sendBroadcast(new Intent(ACTION_X2_STATUS_CHANGED));
                        }
                        break;
                    case ACTION_CONNECT_BY_NAME:
                        obj = intent.getSerializableExtra(INTENT_KEY_DEVICE_INFO);
                        if (obj instanceof DeviceInfo) {
                            sDeviceInfo = (DeviceInfo) obj;
                        } else {
                            break;
                        }

                        // The name is the connection key here, so a null or empty name stops the
                        // request after sDeviceInfo has already been replaced.
                        if (sDeviceInfo.mName == null || sDeviceInfo.mName.isEmpty()) {
                            break;
                        }
                        setupStartForeground();
                        sX2 = null;
                        // Connecting by name never starts a sync on its own. Use ACTION_SYNC for
                        // that.
                        sDownloadIndex = NOT_DOWNLOADING;
                        getX2Helper(this).closeBLE(); // Disconnect current connection if needed
                        getX2Helper(this).connectByName(sDeviceInfo.mName);
                        sDeviceInfo.updateStatus(this, DeviceSyncStatus.CONNECT);
                        sendBroadcast(new Intent(ACTION_X2_STATUS_CHANGED));
                        break;
                    case ACTION_SYNC:
                        // While a sync is armed but the link is not up yet, a new ACTION_SYNC is
                        // allowed through and replaces the target DeviceInfo. Only a sync on a
                        // connected X2 is ignored.
                        if (sDownloadIndex != NOT_DOWNLOADING) {
                            // Already connecting or downloading
                            if (sbX2Connected) {
                                // Downloading
                                Log.i(TAG, "[onStartCommand]Already syncing...");
                                break;
                            }
                            // Still connecting: go on with the device info of this intent
                        }

                        obj = intent.getSerializableExtra(INTENT_KEY_DEVICE_INFO);
                        if (obj instanceof DeviceInfo) {
                            sDeviceInfo = (DeviceInfo) obj;
                        } else {
                            break;
                        }

                        if (sDeviceInfo.mName == null || sDeviceInfo.mName.isEmpty()) {
                            break;
                        }

                        setupStartForeground();
                        sDownloadIndex = 0;

                        // On the already connected X2 the bonding and version steps are skipped.
                        // Clearing the queue makes onReadActivityReceived rebuild it from the
                        // fresh list. A different name or no connection goes through a full
                        // reconnect instead.
                        if (sbX2Connected && sX2 != null && sDeviceInfo.mName.equals(sX2.getName())) {
                            // Connected and correct device
                            sFitToDownload.clear();
                            getX2Helper(this).readActivityList();
                        } else {
                            // Requested sync, however no connection established
                            // Connect to device and request file when connected
                            sX2 = null;
                            // sX2 was just cleared, so the disconnect caused by closeBLE does not
                            // auto-reconnect to the previous device.
                            getX2Helper(this).closeBLE();
                            getX2Helper(this).connectByName(sDeviceInfo.mName);
                        }
                        sDeviceInfo.updateStatus(this, DeviceSyncStatus.CONNECT);
                        sendBroadcast(new Intent(ACTION_X2_STATUS_CHANGED));
                        break;
                    case ACTION_UPLOAD_ROUTE:
                        // Only one route upload runs at a time. sRouteToUpload is freed by
                        // completion, by an error status, or by onError.
                        if (sRouteToUpload != null) {
                            Log.i(TAG, "[onStartCommand]Already uploading another route...");
                            break;
                        }

                        if (!sbX2Connected) {
                            Log.i(TAG, "[onStartCommand]X2 not connected, aborting...");
                            break;
                        }

                        obj = intent.getSerializableExtra(INTENT_KEY_ROUTE_FILE);
                        if (obj == null || !(obj instanceof File)) {
                            break;
                        }
                        File requestedFile = (File) obj;
                        // The file must exist, be a regular file and be non-empty.
                        if (!(requestedFile.exists() && requestedFile.isFile() && requestedFile.length() > 0)) {
                            break;
                        }
                        // The default of -1 makes a missing ID fail this check. Any ID of 0 or
                        // more is accepted.
                        long requestedId = intent.getLongExtra(INTENT_KEY_ROUTE_FILE_ID, -1);
                        if (requestedId < 0) {
                            break;
                        }
                        String requestedType = intent.getStringExtra(INTENT_KEY_ROUTE_TYPE);
                        if (requestedType == null) {
                            break;
                        }
                        // The name may be null, and a missing distance is sent as 0.
                        String name = intent.getStringExtra(INTENT_KEY_ROUTE_NAME);
                        int distance = intent.getIntExtra(INTENT_KEY_ROUTE_DISTANCE, 0);

                        // This is set before the send so that progress callbacks can compute
                        // percentages from its length.
                        sRouteToUpload = requestedFile;

                        setupStartForeground();
                        getX2Helper(this).sendRoutePlanFile(requestedId,
                                requestedType,
                                sRouteToUpload,
                                name,
                                distance);

                        sDeviceInfo.updateStatus(this, DeviceSyncStatus.UPLOAD);
                        sendBroadcast(new Intent(ACTION_X2_STATUS_CHANGED));
                        break;
                    case ACTION_UPLOAD_WORKOUT:
                        // Only one workout upload runs at a time. MySendWorkoutProgressListener
                        // and onError free the slot.
                        if (sWorkoutToUpload != null) {
                            Log.i(TAG, "[onStartCommand]Already uploading another workout...");
                            break;
                        }

                        if (!sbX2Connected) {
                            Log.i(TAG, "[onStartCommand]X2 not connected, aborting...");
                            break;
                        }

                        obj = intent.getSerializableExtra(INTENT_KEY_WORKOUT_FILE);
                        if (obj == null || !(obj instanceof File)) {
                            break;
                        }
                        File fitFile = (File) obj;
                        if (!(fitFile.exists() && fitFile.isFile() && fitFile.length() > 0)) {
                            break;
                        }
                        long fitId = intent.getLongExtra(INTENT_KEY_WORKOUT_FIT_ID, -1);
                        if (fitId < 0) {
                            break;
                        }
                        String fitName = intent.getStringExtra(INTENT_KEY_WORKOUT_NAME);
                        if (fitName == null || fitName.isEmpty()) {
                            break;
                        }
                        // The default of -1 rejects a missing period or time, while 0 is accepted.
                        int fitPeriod = intent.getIntExtra(INTENT_KEY_WORKOUT_PERIOD, -1);
                        int fitTime = intent.getIntExtra(INTENT_KEY_WORKOUT_TIME, -1);
                        if (fitPeriod < 0 || fitTime < 0) {
                            break;
                        }

                        sWorkoutToUpload = fitFile;

                        setupStartForeground();
                        // The upload itself uses the separate arguments. This data object is only
                        // kept by the progress listener.
                        WorkoutFileData workoutFileData = new WorkoutFileData(fitId, fitName,
                                Training.TRAINING_FILE_TYPE.enum_TRAINING_FILE_TYPE_FIT,
                                null, fitPeriod,
                                null, Training.TRAINING_TYPE.enum_TRAINING_TYPE_INDOOR, fitTime);
                        getX2Helper(this).sendWorkoutFit(fitId, fitName, fitPeriod, fitTime,
                                sWorkoutToUpload, new MySendWorkoutProgressListener(this, workoutFileData));

                        sDeviceInfo.updateStatus(this, DeviceSyncStatus.UPLOAD);
                        sendBroadcast(new Intent(ACTION_X2_STATUS_CHANGED));
                        break;
                    case ACTION_SET_LANGUAGE:
                        if (!sbX2Connected) {
                            Log.i(TAG, "[onStartCommand]X2 not connected, aborting...");
                            break;
                        }

                        obj = intent.getSerializableExtra(INTENT_KEY_LANGUAGE_TYPE);
                        if (obj == null || !(obj instanceof Config.LANGUAGE_TYPE)) {
                            break;
                        }
                        sLanguageTypeToSet = (Config.LANGUAGE_TYPE) obj;
                        final String[] languageFilenameAndMD5 = X2Helper.getLanguagePackFilenameAndMD5(sLanguageTypeToSet);

                        setupStartForeground();
                        // A set request cancels any running post-bonding check, so the list reply
                        // is handled as a set.
                        sbCheckingLanguageInX2 = false;
                        sLanguageTypeInX2 = null;
                        // With a bundled pack, the list is read first to choose between set and
                        // add. Without one, the X2 is asked to switch directly.
                        if (languageFilenameAndMD5 != null) {
                            getX2Helper(this).readLanguagePackList();
                        } else {
                            getX2Helper(this).setLanguagePack(sLanguageTypeToSet);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // START_STICKY lets the system recreate the service after it is killed, which is why a
        // null intent is handled above.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "[onCreate]");
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "[onDestroy]");

        // sX2 is cleared before closeBLE so the disconnect callback does not try to reconnect.
        sX2 = null;
        sDownloadIndex = NOT_DOWNLOADING;
        sRouteToUpload = null;
        sWorkoutToUpload = null;
        if (sX2Helper != null) {
            sX2Helper.closeBLE();
            sX2Helper = null;
        }
        // This needs sDeviceInfo, so it must run before sDeviceInfo is cleared.
        updateStatusToFail(this);
        sDeviceInfo = null;

        sbX2Connected = false;
        sbX2Bonded = false;
        if (sX2FirmwareAutoChecker != null) {
            sX2FirmwareAutoChecker.close();
            sX2FirmwareAutoChecker = null;
        }
        sbSetStatusOK = false;
        // Toasts are enabled again for the next service instance.
        sbShowToast = true;

        super.onDestroy();
    }

    /**
     * Call this method to enable foreground service, so even when the app is in background,
     * the operation is not affected.
     */
    private void setupStartForeground() {
        Log.v(TAG, "[setupStartForeground]");

        // Called before every long operation. It always uses the same notification ID, so repeated
        // calls update one notification instead of adding more.
        Notification.Builder builder = new Notification.Builder(getApplicationContext());

        Intent notificationIntent = new Intent(this, MainActivity.class);

        Intent stopFgIntent = new Intent(this, X2Service.class);
        stopFgIntent.setAction(ACTION_STOP_FOREGROUND);

        Intent exitServiceIntent = new Intent(this, X2Service.class);
        exitServiceIntent.setAction(ACTION_KILL);

        builder.setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, 0))
                .setContentTitle("X2 Service")
                .addAction(new Notification.Action(0,
                    "Hide",
                    PendingIntent.getService(this,
                        0,
                        stopFgIntent,
                        0)))
                .addAction(new Notification.Action(0,
                    "Stop",
                    PendingIntent.getService(this,
                        200105,
                        exitServiceIntent,
                        0)))
                .setSmallIcon(R.drawable.icn_connect_noticfication_bar);

        // From Android O on, a notification needs a channel. Creating a channel that already
        // exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "Ridelink Companion",
                    NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        } else {
            builder.setContentTitle("Ridelink Companion");
        }

        Notification notification = builder.build();

        startForeground(FOREGROUND_NOTIFICATION_ID, notification);
    }

    /**
     * Call this method to disable foreground service.
     */
    private void stopForeground() {
        Log.v(TAG, "[stopForeground]");
        // Removes the notification and leaves foreground mode, but the service and the BLE
        // connection keep running.
        stopForeground(true);
    }

    private static void showToast(Context context, String text, int duration) {
        // BLE callbacks can arrive off the main thread, so the toast is posted to the main looper.
        Handler mainHandler = new Handler(context.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }

    /**
     * Maps the last status to its failure code: 17051502 to 17051506, 17051503 to 17051507,
     * 17051505 to 17051509, and 17051504 to 17051508. Any other status, or no DeviceInfo, changes
     * nothing and sends no broadcast.
     */
    private static void updateStatusToFail(Context context) {
        if (sDeviceInfo != null) {
            switch (sDeviceInfo.mLastStatus) {
                case DeviceSyncStatus.SCAN:
                    sDeviceInfo.updateStatus(context, DeviceSyncStatus.FAIL_SCAN);
                    break;
                case DeviceSyncStatus.CONNECT:
                    sDeviceInfo.updateStatus(context, DeviceSyncStatus.FAIL_CONNECT);
                    break;
                case DeviceSyncStatus.DOWNLOAD:
                    sDeviceInfo.updateStatus(context, DeviceSyncStatus.FAIL_DOWNLOAD);
                    break;
                case DeviceSyncStatus.UPLOAD:
                    sDeviceInfo.updateStatus(context, DeviceSyncStatus.FAIL_UPLOAD);
                    break;
                default:
                    return;
            }

            context.sendBroadcast(new Intent(ACTION_X2_STATUS_CHANGED));
        }
    }

    @NonNull
    private static String getFitName(@NonNull Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);

        return simpleDateFormat.format(date) + ".fit";
    }

    @NonNull
    private static String getFitNameByDisplayTime(@NonNull String displayTime) {
        // Each '-', ':' and whitespace character becomes '_', so "YYYY-MM-DD hh:mm:ss" becomes
        // "YYYY_MM_DD_hh_mm_ss.fit". This name is both the stored file name and the key for the
        // already-downloaded check.
        return displayTime.replaceAll("-|:|\\s", "_") + ".fit";
    }

    private static void checkLanguageTypeInX2() {
        // The flag must be set before the request so that onReadLanguagePack treats the answer as
        // part of the check.
        sbCheckingLanguageInX2 = true;
        // Read language pack version:
        // 1. Read current language and check if a MD5 exists.
        //      Yes -> 2-1, version response triggers onReadLanguagePack
        //      No -> 2-2, step over this step
        // 2-1. This callback triggers onReadLanguagePackList and sbCheckingLanguageInX2 is set
        //      2-1-1. If the language exists in list, then go on and read activity/workout list
        //      2-1-2. Otherwise, request a language pack upload
        // 2-2. Read activity/workout list
        sX2Helper.readLanguagePack();
    }
}
