/*
 * Runs a Bluetooth LE sync with one device as an IntentService: a start intent carrying a
 * DeviceInfo opens a GATT connection, and after that the GATT callbacks and helper threads drive
 * the work, not onHandleIntent. Once the notification descriptor is written, the new-sync path
 * first reads device settings to store a serial number and then fetches the history list, while
 * the plain sync path fetches the list directly. Each listed activity with no file on disk yet is
 * then downloaded in turn and saved as a .fit file. Commands are split into packets and written to
 * the RX characteristic, and replies arrive as TX notifications that are fed chunk by chunk to
 * LibFit; commandType and the shared file lists decide what a finished reply means. Per-device
 * state lives in the static bleStatusList, TimeoutTimer threads end a silent connect or transfer,
 * and failures restart the service with the same extras until AUTO_RETRY_MAX retries are used.
 */
package com.belleria.connect.device.ble.i3;

import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.Nullable;

import com.melnevel.fit.LibFit;
import com.melnevel.blelib.bean.DeviceSettings;
import com.melnevel.blelib.bean.FitDecodeResult;
import com.melnevel.blelib.parser.FitDecoder;
import com.melnevel.fitwrapper.command.CommandBase;
import com.melnevel.fitwrapper.command.CommandType;
import com.melnevel.fitwrapper.command.DeviceInfoSettingCommand;
import com.melnevel.fitwrapper.command.GetDeviceInfoCommand;
import com.melnevel.fitwrapper.command.GetHistoriesListCommand;
import com.melnevel.fitwrapper.command.GetMultipleFitsCommand;
import com.melnevel.fitwrapper.command.PackageSender;
import com.melnevel.fitwrapper.parser.DeviceInfoParser;
import com.melnevel.fitwrapper.parser.HistoryResultParser;
import com.belleria.connect.R;
import com.belleria.connect.common.Constant;
import com.belleria.connect.common.Utils;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.device.DeviceInfo;
import com.belleria.connect.device.DeviceSyncStatus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class X3Service extends IntentService
{
    private static final String TAG = "Tool_X3Service";

    /**
     * Broadcast with no extras; every sendBroadcast of it follows a DeviceInfo.updateStatus call,
     * so listeners can re-read the stored status.
     */
    public  static final String ACTION_X3_STATUS_CHANGED     = "X3Service.Status.Changed";
    /**
     * Start actions accepted by onHandleIntent; the chosen one is kept in mActionAfterConnected
     * and picks the first command once notifications are enabled: ACTION_X3_SYNC asks for the
     * history list, ACTION_X3_NEW_SYNC reads device settings first.
     */
    public  static final String ACTION_X3_SYNC               = "X3Service.Action.sync";
    /**
     * ACTION_NEW_FILE_DOWNLOADED is broadcast with the device name under INTENT_KEY_DEVICENAME
     * when the last queued file is received, and also after retries run out if an earlier attempt
     * had written a file.
     */
    public  static final String ACTION_X3_NEW_SYNC           = "X3Service.Action.New.sync",
                                ACTION_NEW_FILE_DOWNLOADED   = "X3Service.New.File.Downloaded";
    /**
     * INTENT_KEY_DEVICE carries the Serializable DeviceInfo in start intents;
     * INTENT_KEY_DEVICENAME carries only the name in the new-file broadcast.
     */
    public  static final String INTENT_KEY_DEVICE            = "X3Service.Key.Device",
                                INTENT_KEY_DEVICENAME        = "X3Service.Key.DeviceName";
    /**
     * Extras written only by the retry intents from onConnectFail and onDownloadFail, so the retry
     * count and the new-file and notification flags survive into the next onHandleIntent.
     */
    private static final String INTENT_KEY_RETRY             = "X3Service.Key.Retry",
                                INTENT_KEY_NEW_FILE_DOWNLOADED        = "X3Service.Key.New.File.Downloaded",
                                INTENT_KEY_NOTIFICATION_SHOWING_DOWNLOAD = "X3Service.Key.Notification.Showing.Download";

    /**
     * Function codes that only select a case in senCommand; GET_FIT_FILE is also stored in
     * listUserType to mean that files are downloaded once the history list arrives.
     */
    private final static int    SET_USER_DATA  = 0x03 , GET_FIT_LIST    = 0x00 ,
                                 GET_USER_SET   = 0x01 , GET_FIT_FILE    = 0x02;
    /**
     * TimeoutTimer counts TIMEOUT_TRANSMIT one-second ticks for both of its types, so a link that
     * sends nothing ends after about 6 seconds unless resetTimer is called in between.
     */
    private static final int    TIMEOUT_TRANSMIT = 6,
                                TIMEOUT_CONNECT  = 6;
    /**
     * mRetryCount is shared by reconnect retries and by resendCommand, so at most 8 retries of
     * either kind are spent before a FAIL status is stored.
     */
    private static final int    AUTO_RETRY_MAX = 8,    // 重試次數上限
                                AUTO_RETRY_DELAY_MS = 1500; // 重試等待時間
    /**
     * 3 * 60 * 60 * 1000 = 10,800,000 ms, computed in int range before widening to long; it caps
     * how long a download timer's wake lock can stay held.
     */
    private static final long   WAKELOCK_MAX_TIME_MS = 3 * 60 * 60 * 1000; // 3 小時


    // bleCommand
    public final static UUID TX_POWER_UUID = UUID
            .fromString("00001804-0000-1000-8000-00805f9b34fb");
    public final static UUID TX_POWER_LEVEL_UUID = UUID
            .fromString("00002a07-0000-1000-8000-00805f9b34fb");
    /**
     * Descriptor written with ENABLE_NOTIFICATION_VALUE in enableTXNotification; the completion of
     * that write is what sends the first command.
     */
    public final static UUID CCCD = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final static UUID FIRMWARE_REVISON_UUID = UUID
            .fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public final static UUID DIS_UUID = UUID
            .fromString("0000180a-0000-1000-8000-00805f9b34fb");
    /**
     * Service holding both characteristics used here: commands are written to RX_CHAR_UUID and
     * replies arrive as notifications on TX_CHAR_UUID.
     */
    public static final UUID RX_SERVICE_UUID = UUID
            .fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX_CHAR_UUID = UUID
            .fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_CHAR_UUID = UUID
            .fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Last command built by senCommand; replaced on every send.
     */
    CommandBase commandBase;
    /**
     * Static folder set by getDownloadDirectory, which onCreate calls; onBluetoothReceiveData
     * lists it to skip known activities and writes new files into it.
     */
    public static File X3FitFolder;
    /**
     * Incremental decoder created and initialised in onCreate; senCommand resets it before every
     * command, so each reply is decoded from a fresh decoder state.
     */
    LibFit fit;

    /**
     * mOnRetry marks that a retry intent is already scheduled, so the disconnect callback does not
     * report the failure again; mHasNewFile records that some attempt wrote a file;
     * mNotificationShowingDownload keeps the downloading notification from being posted twice.
     * onHandleIntent clears the first and reloads the other two.
     */
    private boolean mOnRetry, mHasNewFile, mNotificationShowingDownload;
    /**
     * Retries used so far in this sync; loaded from INTENT_KEY_RETRY and passed on to every retry
     * intent.
     */
    private int mRetryCount;
    private Context context;
    private Resources res;
    /**
     * Returned by onBind so a client in the same process can reach this instance directly.
     */
    public class LocalBinder extends Binder {
        public X3Service getService() {
            return X3Service.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    /**
     * localTime, DateList and fileSize are parallel lists with one entry per activity to download,
     * filled from the history list; fileIndex selects the current entry in all three, and
     * resetFileArray clears them together.
     */
    private List<Long> localTime = new ArrayList<>();
    private List<Date> DateList = new ArrayList<>();
    private List<Integer> fileSize = new ArrayList<>();

    /**
     * -1 until getListFit or the device-info reply sets it; only GET_FIT_FILE makes a finished
     * history list start file downloads.
     */
    private  int listUserType = -1;

    /**
     * Reply currently expected; set by senCommand and read to interpret decoder results, to pick
     * the retry action and to choose what resendCommand sends.
     */
    CommandType commandType;
    /**
     * Device of the current sync; set in connect and replaced by the updated copy after the
     * device-info reply. Several helpers find their BLEStatusSetting through its mBLEMac rather
     * than through the GATT object.
     */
    private DeviceInfo mDeviceInfo = null;
    /**
     * Collects every chunk of the current reply; senCommand replaces it per command, and
     * resendCommand resends only while it is still empty.
     */
    ByteArrayOutputStream byteArrayOutputStream;
    /**
     * Action of the intent being served; onDescriptorWrite reads it to choose the first command,
     * and onConnectFail reuses it for the retry intent.
     */
    private String mActionAfterConnected = "";

    /**
     * One entry per connected address. A non-empty list makes onHandleIntent ignore new intents.
     * It is static so the guard also holds across instances: while no one is bound, the service
     * stops itself once onHandleIntent returns, and the next intent reaches a new instance while
     * the old one's connection still runs.
     */
    private static ArrayList<BLEStatusSetting> bleStatusList = new ArrayList<>();

    // BLE
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Position in the three parallel file lists of the file now being downloaded.
     */
    private int fileIndex = 0;

    /**
     * Receives GATT events for the connections opened in connect; most handlers first look up that
     * device's BLEStatusSetting and give up when the entry is gone, for example after
     * onTimeoutDisconnect removed it.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
    {
        // On connect, swaps the connect timer for a running transmission timer and starts service
        // discovery; on disconnect, stops both timers, closes the GATT and drops the entry, then
        // reports a failure unless a retry is already scheduled. An address with no entry is
        // ignored.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            BluetoothDevice device = gatt.getDevice();
            String deviceAddress = device.getAddress();

            Log.d(TAG, "[onConnectionStateChange]" + "Name: " + device.getName());

            BLEStatusSetting bleStatusSetting = searchBLEStatusSetting(deviceAddress);
            if (bleStatusSetting == null) {
                Log.w(TAG, "[onConnectionStateChange]" + "No bleStatusSetting found");
                return;
            }

            // TimeoutTimer is a Thread and can be started only once, so a new download timer is
            // created unless the existing one was never started; interrupting the connect timer
            // ends its loop without reporting a failure.
            if (newState == BluetoothProfile.STATE_CONNECTED)
            {
                Log.d(TAG, "[onConnectionStateChange]" + "STATE_CONNECTED");
                // 已連線
                bleStatusSetting.isConnected = true;

                // 停掉 connectTimeOut
                bleStatusSetting.connectTimeOut.interrupt();

                // 若未建立，建立 transmissionTimeOut
                if (bleStatusSetting.transmissionTimeOut == null
                        || bleStatusSetting.transmissionTimeOut.getState() != Thread.State.NEW)
                    bleStatusSetting.transmissionTimeOut = new TimeoutTimer("Download", deviceAddress);

                // 開始 transmissionTimeOut
                bleStatusSetting.transmissionTimeOut.start();

                // reset progress
                bleStatusSetting.fileSize = 0;
                // Progress counters restart at zero; the real target is set only after the history
                // list has been parsed.
                bleStatusSetting.received = 0;

                // Attempts to discover services after successful connection.
                Log.d(TAG, "[onConnectionStateChange]"
                        +"Attempting to start service discovery: "
                        + bleStatusSetting.bluetoothGatt.discoverServices());
            }
            else if (newState == BluetoothProfile.STATE_DISCONNECTED)
            {
                // Removing the entry empties bleStatusList, so onHandleIntent accepts the next
                // intent, including a scheduled retry.
                Log.d(TAG, "[onConnectionStateChange]" + "STATE_DISCONNECTED");
                bleStatusSetting.isConnected = false;

                // 停掉 connectTimeOut?
                if (bleStatusSetting.connectTimeOut != null
                        && bleStatusSetting.connectTimeOut.isAlive()
                        && !bleStatusSetting.connectTimeOut.isInterrupted())
                    bleStatusSetting.connectTimeOut.interrupt();

                // 停掉 transmissionTimeOut?
                if (bleStatusSetting.transmissionTimeOut != null
                        && bleStatusSetting.transmissionTimeOut.isAlive()
                        && !bleStatusSetting.transmissionTimeOut.isInterrupted())
                    bleStatusSetting.transmissionTimeOut.interrupt();

                // 清理 BluetoothGatt
                bleStatusSetting.bluetoothGatt.close();

                // 移除 bleStatusList 裡資訊
                synchronized (bleStatusList) { bleStatusList.remove(bleStatusSetting); }

                // onConnectFail and onDownloadFail set mOnRetry when they schedule a retry, so a
                // disconnect that follows their own disconnect call does not count a second
                // failure.
                if (!mOnRetry)
                {
                    // The stored status picks the failure kind: connect stores CONNECT and
                    // getDeviceID or getListFit store DOWNLOAD, so a drop before the first command
                    // is a connect failure and a later one a download failure; other statuses,
                    // such as OK after the last file, report nothing.
                    if (mDeviceInfo.mLastStatus == DeviceSyncStatus.CONNECT)
                        onConnectFail();
                    else if (mDeviceInfo.mLastStatus == DeviceSyncStatus.DOWNLOAD)
                        onDownloadFail();
                }
            }
        }

        // Enables TX notifications once the service table is known; a failed discovery only logs.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            Log.d(TAG, "[onServicesDiscovered]" + "Name: " + gatt.getDevice().getName());

            if (status == BluetoothGatt.GATT_SUCCESS)
                enableTXNotification();
            else
                Log.w(TAG, "[onServicesDiscovered]" + "Error, status: " + status);
        }

        // The descriptor write is the last setup step, so its success sends the first command for
        // the pending action and restarts the transmission countdown.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
        {
            Log.d(TAG, "[onDescriptorWrite]"
                    + "Status: " + (status == BluetoothGatt.GATT_SUCCESS ? "Success" : status));
            if (status == BluetoothGatt.GATT_SUCCESS && mDeviceInfo != null)
            {
                // Looked up through mDeviceInfo's address rather than the callback's device.
                BLEStatusSetting bleStatusSetting = searchBLEStatusSetting(mDeviceInfo.mBLEMac);
                if (bleStatusSetting == null) {
                    Log.e(TAG, "[onDescriptorWrite]No BLEStatusSetting found");
                    return;
                }

                // A link that dropped before the descriptor write completed gets no command.
                if (!bleStatusSetting.isConnected) {
                    Log.e(TAG, "[onDescriptorWrite]Device is not connected. Name: " + mDeviceInfo.mName);
                    return;
                }
                // 取得 X3 裝置識別碼
                switch (mActionAfterConnected) {
                    // New sync reads device settings first, so the serial number is stored before
                    // the list is fetched.
                    case ACTION_X3_NEW_SYNC:
                        getDeviceID();
                        bleStatusSetting.transmissionTimeOut.resetTimer();
                        break;
                    // Plain sync asks for the history list and marks it so the missing files are
                    // downloaded when it arrives.
                    case ACTION_X3_SYNC:
                        getListFit(GET_FIT_FILE);
                        bleStatusSetting.transmissionTimeOut.resetTimer();
                        break;
                }
            }
            else
            {
                Log.w(TAG, "[onDescriptorWrite]" + "Error! mDeviceInfo: " + mDeviceInfo);
                // cannot do anything
            }
        }

        // Feeds any non-empty read value into the same path as notifications after resetting the
        // countdown; unlike onCharacteristicChanged it does not add to the received count.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status)
        {
            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                Log.d(TAG, "[onCharacteristicRead]"+ "GATT_SUCCESS");

                if (characteristic != null)
                {
                    int characteristicLength = characteristic.getValue().length;
                    if (characteristicLength > 0)
                    {
                        BLEStatusSetting bleStatusSetting =
                                searchBLEStatusSetting(gatt.getDevice().getAddress());
                        if (bleStatusSetting == null)
                        {
                            Log.w(TAG, "[onCharacteristicRead]"
                                    + "Unable to find bleStatusSetting");
                            return;
                        }

                        // 有收到資料，Timeout 倒數歸零
                        bleStatusSetting.transmissionTimeOut.resetTimer();
                        onBluetoothReceiveData(characteristic.getValue(), gatt);
                    }
                }
            }
            else
            {
                Log.d(TAG, "[onCharacteristicRead]" + "Status: " + status);
            }
        }

        // Each notification is one chunk of the current reply: it restarts the transmission
        // countdown, adds its length to the progress count and goes to onBluetoothReceiveData.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
        {
            if (characteristic == null)
            {
                Log.w(TAG, "[onCharacteristicChanged]" + "characteristic is null");
                return;
            }

            if (characteristic.getValue().length > 0)
            {
                // 找出 BLEStatusSetting
                BLEStatusSetting bleStatusSetting = searchBLEStatusSetting(gatt.getDevice().getAddress());
                if (bleStatusSetting == null)
                {
                    Log.w(TAG, "[onCharacteristicChanged]" + "Unable to find bleStatusSetting");
                    return;
                }

                // device fire 此命令代表有收到資料，故必須把傳送逾時的倒數歸零
                bleStatusSetting.transmissionTimeOut.resetTimer();

                // 紀錄已收到的幾個 byte
                bleStatusSetting.received += characteristic.getValue().length;

                // 分析 FIT 資料
                onBluetoothReceiveData(characteristic.getValue(), gatt);
            } else {
                Log.w(TAG, "[onCharacteristicChanged]" + "characteristic length: "
                        + characteristic.getValue().length);
            }
        }
    }; // BluetoothGattCallback End


    /**
     * Creates the downloaded folder under an x3 folder in the app's external files directory if
     * missing, stores it in the static X3FitFolder and returns it; existing folders are kept.
     */
    public static File getDownloadDirectory(Context context)
    {
        String externalFolderName = "x3";
        String internalFolderName = "downloaded";
        File externalAppDir = new File(context.getExternalFilesDir(null), externalFolderName);
        if (!externalAppDir.exists()) {
            externalAppDir.mkdirs();
        }
        X3FitFolder = new File(externalAppDir.getPath(), internalFolderName);
        if (!X3FitFolder.exists()) {
            X3FitFolder.mkdirs();
        }
        return X3FitFolder;
    }

    /**
     * Looks up the BluetoothManager once and its adapter on every call; when either is missing it
     * only logs, and connect then refuses to run because mBluetoothAdapter is still null.
     */
    public void initialize()
    {
        Log.v(TAG, "[initialize]");
        if (mBluetoothManager == null)
        {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null)
            {
                Log.e(TAG, "[initialize]" + "Unable to initialize BluetoothManager.");
                return;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null)
        {
            Log.e(TAG, "[initialize]" + "Unable to obtain a BluetoothAdapter.");
            return;
        }
    }

    /**
     * No-argument constructor for the system to create the service; it passes null as the
     * IntentService worker name.
     */
    public X3Service() {
        super(null);
    }
    public X3Service(String name) {
        super(name);
    }
    /**
     * Returns the same LocalBinder for every bind.
     */
    @Override
    public IBinder onBind(Intent intent) { return mBinder; }

    /**
     * Prepares what a sync needs before the first intent: contexts for broadcasts and strings, a
     * LibFit decoder, the download folder and the Bluetooth adapter.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        Log.v(TAG, "[onCreate]");

        context = getApplicationContext();
        res = getResources();
        fit = new LibFit();
        fit.initDecoder();
        getDownloadDirectory(this);
        // Every sync needs the adapter, also when AutoSyncService has not bound this service.
        initialize();
    }

    /**
     * Disconnects the current device when a client unbinds while an entry for it still exists;
     * cleanup then runs in the disconnect callback.
     */
    @Override
    public boolean onUnbind(Intent intent)
    {
        Log.v(TAG, "[onUnbind]");
        // After using a given device, you should make sure that
        // BluetoothGatt.close() is called
        // such that resources are cleaned up properly. In this particular example,
        // close() is
        // invoked when the UI is disconnected from the Service.

        if (mDeviceInfo != null && searchBLEStatusSetting(mDeviceInfo.mBLEMac) != null)
            disconnect();

        return super.onUnbind(intent);
    }

    /**
     * Handles one start intent on the IntentService worker thread; it returns right after connect
     * starts the connection, and the sync continues in GATT callbacks and timer threads.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent)
    {
        Log.v(TAG, "[onHandleIntent]");

        if (bleStatusList.size() != 0) { // 表示目前正在執行其他程序
            Log.i(TAG, "[onHandleIntent]Already running another process, ignoring..");
            return;
        }

        if (intent != null)
        {
            // Missing or foreign extras end the intent before any state changes.
            Serializable getInfo = intent.getSerializableExtra(INTENT_KEY_DEVICE);
            if (getInfo == null || !(getInfo instanceof DeviceInfo)) {
                Log.w(TAG, "[onHandleIntent]No deviceInfo found!");
                return;
            }

            // Retry state comes from the intent: zero and false for a fresh request, the carried
            // values for a retry; mOnRetry is cleared because this intent is the scheduled retry
            // itself.
            mRetryCount = intent.getIntExtra(INTENT_KEY_RETRY, 0);
            mOnRetry = false;
            mHasNewFile = intent.getBooleanExtra(INTENT_KEY_NEW_FILE_DOWNLOADED, false);
            mNotificationShowingDownload = intent.getBooleanExtra(INTENT_KEY_NOTIFICATION_SHOWING_DOWNLOAD, false);

            String action = intent.getAction();
            Log.d(TAG, "[onHandleIntent]" + "Action: " + action);
            if (action != null && !action.isEmpty())
            {
                // Actions other than the two sync actions are ignored.
                switch (action)
                {
                    case ACTION_X3_SYNC:
                        onSyncReceive((DeviceInfo) getInfo);
                        break;
                    case ACTION_X3_NEW_SYNC:
                        onNewSyncReceive((DeviceInfo) getInfo);
                        break;
                }
            }
        }
    }

    /**
     * Both entry points differ only in mActionAfterConnected, which onDescriptorWrite reads once
     * the link is ready.
     */
    private void onSyncReceive(DeviceInfo getInfo)
    {
        mActionAfterConnected = ACTION_X3_SYNC;
        // 開始執行核心功能
        connect(getInfo);
    }

    private void onNewSyncReceive(DeviceInfo getInfo)
    {
        mActionAfterConnected = ACTION_X3_NEW_SYNC;
        // 開始執行核心功能
        connect(getInfo);
    }

    /**
     * Starts or resumes a GATT connection and stores CONNECT status; results arrive in
     * mGattCallback. A listed entry that is disconnected is reused through BluetoothGatt.connect,
     * an entry still connected is left alone, and otherwise a new entry with a running connect
     * timer is created and listed only if connectGatt returned a GATT object.
     */
    private void connect(DeviceInfo deviceInfo)
    {
        Log.v(TAG, "[connect]");
        if (deviceInfo == null)
        {
            Log.e(TAG, "[connect]" + "DeviceInfo is null");
        }
        else if (mBluetoothAdapter == null || deviceInfo.mBLEMac == null)
        {
            Log.e(TAG, "[connect]" + "BluetoothAdapter not initialized or unspecified address.");
        }
        else
        {
            String mBluetoothDeviceAddress = deviceInfo.mBLEMac;
            BLEStatusSetting bleStatusSetting = searchBLEStatusSetting(mBluetoothDeviceAddress);

            if (bleStatusSetting != null && bleStatusSetting.bluetoothGatt != null)
            {
                // Previously connected device. Try to reconnect.
                // 假如沒有連線就重新連接
                if (!bleStatusSetting.isConnected)
                {
                    if (bleStatusSetting.bluetoothGatt.connect())
                    {
                        Log.d(TAG, "[connect]" + "Connecting with bleStatusSetting");

                        mDeviceInfo = deviceInfo;
                        mDeviceInfo.updateStatus(context, DeviceSyncStatus.CONNECT);

                        sendBroadcast(new Intent(ACTION_X3_STATUS_CHANGED));

                        // Reuses the connect timer only if it was never started, since a Thread
                        // cannot be started twice.
                        if (bleStatusSetting.connectTimeOut == null
                                || bleStatusSetting.connectTimeOut.getState() != Thread.State.NEW)
                        {
                            bleStatusSetting.connectTimeOut = new TimeoutTimer("Connect",
                                    deviceInfo.mBLEMac);
                        }

                        bleStatusSetting.connectTimeOut.start();

                        // When connection is successful, onConnectionStateChange is called.
                    }
                }
            }
            else
            {
                // 取得一個 BluetoothDevice 以進行連線
                BluetoothDevice device = mBluetoothAdapter
                        .getRemoteDevice(deviceInfo.mBLEMac);
                // A null device goes straight to onConnectFail and its retry path, and no entry is
                // added.
                if (device == null)
                {
                    onConnectFail();
                    Log.w(TAG, "[connect]"+ "Device not found, unable to connect.");
                }
                else
                {
                    // We want to directly connect to the device,
                    // so we are setting the autoConnect parameter to false.
                    BluetoothGatt bluetoothGatt = device.connectGatt(this, false,
                            mGattCallback);
                    Log.d(TAG, "[connect]" + "Creating a new connection.");

                    mDeviceInfo = deviceInfo;
                    mDeviceInfo.updateStatus(context, DeviceSyncStatus.CONNECT);

                    sendBroadcast(new Intent(ACTION_X3_STATUS_CHANGED));

                    // buildingBLEStatus
                    bleStatusSetting = new BLEStatusSetting(device);
                    bleStatusSetting.bleDevice = deviceInfo;
                    bleStatusSetting.connectTimeOut = new TimeoutTimer("Connect",
                            deviceInfo.mBLEMac);
                    bleStatusSetting
                            .connectTimeOut
                            .start();

                    // Only an entry with a GATT object is listed; without one, the connect timer
                    // already running still calls onConnectFail when it runs out, while
                    // onTimeoutDisconnect finds nothing to close.
                    if (bluetoothGatt != null)
                    {
                        bleStatusSetting.bluetoothGatt = bluetoothGatt;
                        synchronized (bleStatusList) { bleStatusList.add(bleStatusSetting); }
                    }
                    else
                    {
                        Log.w(TAG, "[connect]" + "bluetoothGatt is null");
                    }

                    // We wait for a callback midway (onConnectionStateChange()) to
                    // tell you when connection is successful and BLE can be used,
                    // so for now we're done.
                }
            }
        } // else end
    }

    /**
     * Requests a disconnect for the current device; the entry, timers and GATT are cleaned up
     * later in onConnectionStateChange when the disconnected state arrives.
     */
    private void disconnect()
    {
        BLEStatusSetting bleStatusSetting = searchBLEStatusSetting(mDeviceInfo.mBLEMac);
        if (bleStatusSetting == null)
            return;

        BluetoothGatt bluetoothGatt = bleStatusSetting.bluetoothGatt;
        if (mBluetoothAdapter == null || bluetoothGatt == null)
        {
            Log.w(TAG, "[disconnect]" + "BluetoothAdapter not initialized");
            return;
        }
        bluetoothGatt.disconnect();
    }

    /**
     * Either gives up with FAIL_CONNECT once AUTO_RETRY_MAX retries are used, or schedules a retry
     * intent from a helper thread. With mRetryCount at 3, for example, it becomes 4, and after a
     * 1500 ms sleep the service is started again with the same action and a retry extra of 4.
     */
    private void onConnectFail()
    {
        if (mRetryCount >= AUTO_RETRY_MAX) {
            Log.d(TAG, "[onConnectFail]" + "mRetryCount >= AUTO_RETRY_MAX");

            mDeviceInfo.updateStatus(context, DeviceSyncStatus.FAIL_CONNECT);
            sendBroadcast(new Intent(ACTION_X3_STATUS_CHANGED));

            // Files saved by earlier attempts are still announced although this sync failed.
            if (mHasNewFile) {
                Log.d(TAG, "[onConnectFail]" + "Sending new file broadcast");

                Intent intent = new Intent(ACTION_NEW_FILE_DOWNLOADED);
                intent.putExtra(INTENT_KEY_DEVICENAME, mDeviceInfo.mName);
                sendBroadcast(intent);
            }

            // The failure notification is posted only while the downloading notification is
            // showing; a sync that never reached getDeviceID or getListFit, and carried no flag,
            // posts nothing.
            if (mNotificationShowingDownload) {
                Utils.showNotification(
                        context,
                        mDeviceInfo.mName,
                        Constant.NOTIFICATION_ID_DOWNLOAD,
                        res.getString(R.string.Notification_sync_title, mDeviceInfo.mName),
                        res.getString(R.string.Notification_sync_content_download_fail),
                        R.drawable.icn_upload_titlebar,
                        false,
                        false);
            }
        }
        else {
            // Set before the disconnect callback can run, so that callback does not report this
            // failure a second time.
            mOnRetry = true;
            mRetryCount++;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "[onConnectFail]" + "Auto retry procedure starts. Retry#" + mRetryCount);

                    SystemClock.sleep(AUTO_RETRY_DELAY_MS);

                    // The new intent is served only if bleStatusList is empty when onHandleIntent
                    // runs it; otherwise it is dropped by the guard there.
                    Intent intent = new Intent(context, X3Service.class);
                    intent.setAction(mActionAfterConnected);
                    intent.putExtra(INTENT_KEY_DEVICE, mDeviceInfo);
                    intent.putExtra(INTENT_KEY_RETRY, mRetryCount);
                    intent.putExtra(INTENT_KEY_NEW_FILE_DOWNLOADED, mHasNewFile);
                    intent.putExtra(INTENT_KEY_NOTIFICATION_SHOWING_DOWNLOAD, mNotificationShowingDownload);

                    Log.d(TAG, "[onConnectFail]" + "Auto restarting service, action: " + mActionAfterConnected + ", has new file: " + mHasNewFile);
                    context.startService(intent);
                }
            }).start();
        }
    }

    /**
     * Clears the file lists first so a retry rebuilds them from a new history list, where files
     * already saved are skipped by the disk check; then fails with FAIL_DOWNLOAD or schedules a
     * retry like onConnectFail.
     */
    private void onDownloadFail()
    {
        resetFileArray();

        if (mRetryCount >= AUTO_RETRY_MAX) {
            Log.d(TAG, "[onDownloadFail]" + "mRetryCount >= AUTO_RETRY_MAX");

            mDeviceInfo.updateStatus(context, DeviceSyncStatus.FAIL_DOWNLOAD);
            sendBroadcast(new Intent(ACTION_X3_STATUS_CHANGED));

            // Unlike onConnectFail, the failure notification is posted whether or not the
            // downloading notification was showing.
            Utils.showNotification(
                    context,
                    mDeviceInfo.mName,
                    Constant.NOTIFICATION_ID_DOWNLOAD,
                    res.getString(R.string.Notification_sync_title, mDeviceInfo.mName),
                    res.getString(R.string.Notification_sync_content_download_fail),
                    R.drawable.icn_upload_titlebar,
                    false,
                    false);

            if (mHasNewFile) {
                Log.d(TAG, "[onDownloadFail]" + "Sending new file broadcast");

                Intent intent = new Intent(ACTION_NEW_FILE_DOWNLOADED);
                intent.putExtra(INTENT_KEY_DEVICENAME, mDeviceInfo.mName);
                sendBroadcast(intent);
            }
        }
        else {
            mOnRetry = true;
            mRetryCount++;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "[onDownloadFail]" + "Auto retry procedure starts. Retry#" + mRetryCount);

                    SystemClock.sleep(AUTO_RETRY_DELAY_MS);

                    Intent intent = new Intent(context, X3Service.class);
                    // A retry resumes with the history list; only a failure while the device-info
                    // command is current repeats the new sync from the start.
                    String action = ACTION_X3_SYNC;

                    if (commandType == CommandType.getDeviceInfo)
                        action = ACTION_X3_NEW_SYNC;
                    intent.setAction(action);
                    intent.putExtra(INTENT_KEY_DEVICE, mDeviceInfo);
                    intent.putExtra(INTENT_KEY_RETRY, mRetryCount);
                    intent.putExtra(INTENT_KEY_NEW_FILE_DOWNLOADED, mHasNewFile);
                    intent.putExtra(INTENT_KEY_NOTIFICATION_SHOWING_DOWNLOAD, mNotificationShowingDownload);

                    Log.d(TAG, "[onDownloadFail]" + "Auto restarting service, action: " + action + ", has new file: " + mHasNewFile);
                    context.startService(intent);
                }
            }).start();
        }
    }
    /** 尚未收到任何資料時重送目前的命令 */
    private boolean resendCommand()
    {
        // Called by the download timer at its limit; resends the current command only while none
        // of its reply has arrived. Returns false when the buffer is null, holds any bytes or the
        // retries are used up, and the timer then fails the download; true means a resend started
        // and the timer restarts its count.
        Log.d(TAG, "[resendCommand]"
                + "Current retry count: " + mRetryCount + ", commandType: " + commandType);

        // 已經有收到其他資料，當作收齊
        if (byteArrayOutputStream == null || byteArrayOutputStream.size() != 0 || mRetryCount >= AUTO_RETRY_MAX)
            return false;

        // Each resend uses one retry from the shared mRetryCount and runs on its own thread, since
        // writeBytes sleeps between attempts.
        if (commandType == CommandType.getHistoryList) {
            mRetryCount++;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    senCommand(GET_FIT_LIST, null);
                }
            }).start();
            return true;
        }
        else if (commandType == CommandType.getDeviceInfo)
        {
            mRetryCount++;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    senCommand(GET_USER_SET, null);
                }
            }).start();
            return true;
        }
        else if (commandType == CommandType.getMultiActivities)
        {
            mRetryCount++;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    senCommand(GET_FIT_FILE, null);
                }
            }).start();
            return true;
        }
        return false;
    }

    /**
     * Resets all three lists and the index together so their entries stay aligned.
     */
    private void resetFileArray()
    {
        fileIndex = 0;
        DateList = new ArrayList<>();
        localTime = new ArrayList<>();
        fileSize = new ArrayList<>();
    }

    /**
     * Turns on TX notifications: locally through setCharacteristicNotification, then on the device
     * through the CCCD write, whose completion arrives in onDescriptorWrite. A missing entry,
     * GATT, service or characteristic is handled as a connect failure followed by a disconnect.
     */
    private void enableTXNotification()
    {
        Log.v(TAG, "[enableTXNotification]");

        BLEStatusSetting bleStatusSetting = searchBLEStatusSetting(mDeviceInfo.mBLEMac);
        if (bleStatusSetting == null)
        {
            Log.e(TAG, "[enableTXNotification]" + "bleStatusSetting not found!");
            onConnectFail();
            disconnect();
            return;
        }

        BluetoothGatt bluetoothGatt = bleStatusSetting.bluetoothGatt;
        if (bluetoothGatt == null)
        {
            Log.e(TAG, "[enableTXNotification]" + "GATT not found!");
            onConnectFail();
            disconnect();
            return;
        }

        BluetoothGattService TxService = bluetoothGatt.getService(RX_SERVICE_UUID);
        if (TxService == null)
        {
            Log.e(TAG, "[enableTXNotification]" + "Rx service not found!");
            onConnectFail();
            disconnect();
            return;
        }

        BluetoothGattCharacteristic TxChar = TxService.getCharacteristic(TX_CHAR_UUID);
        if (TxChar == null)
        {
            Log.e(TAG, "[enableTXNotification]" + "Tx characteristic not found!");
            onConnectFail();
            disconnect();
            return;
        }

        // Restarts the countdown so the descriptor write gets a full timeout window.
        bleStatusSetting.transmissionTimeOut.resetTimer();

        bluetoothGatt.setCharacteristicNotification(TxChar, true);

        BluetoothGattDescriptor descriptor = TxChar.getDescriptor(CCCD);
        boolean result = descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        Log.d(TAG, "[enableTXNotification]" + "descriptor.setValue: " + result);

        // writeDescriptor is attempted only when the value was set locally; if it is not sent, no
        // onDescriptorWrite follows and no command is sent.
        if (result)
        {
            result = bluetoothGatt.writeDescriptor(descriptor);
            Log.d(TAG, "[enableTXNotification]" + "gatt.writeDescriptor: " + result);
        }
    }

    /**
     * Appends the chunk to the reply buffer and feeds it to LibFit; when decOneBuf returns 3 the
     * whole buffer is interpreted according to commandType, a return of 2 fails the download and
     * disconnects, and other values wait for more chunks. Exceptions from any step are only
     * logged.
     */
    private void onBluetoothReceiveData(byte[] buffer, final BluetoothGatt gatt)
    {
        try
        {
            // 存 fit 解析所需的資料
            byteArrayOutputStream.write(buffer);
            int ret = fit.decOneBuf(buffer, buffer.length);
            if (commandType == CommandType.getHistoryList && ret == 3)
            {
                HistoryResultParser historyResultParser = new HistoryResultParser();
                // The parser reads the whole buffer, so the list is handled only after every chunk
                // has been appended.
                List<HistoryResultParser.HistoryActivity> list = historyResultParser.parse(byteArrayOutputStream.toByteArray());

                String downloadFolder = X3FitFolder.getPath();
                // Names of files already saved, without the .fit suffix, so they compare directly
                // with the formatted activity dates.
                File files[] = new File(downloadFolder).listFiles();
                List<String> fileName = new ArrayList<>();
                // 檔案已存在
                for (File file : files)
                    fileName.add(file.getName().replace(".fit", ""));


                // This local counter only numbers the log lines; the field this.fileIndex keeps
                // the download position.
                int fileIndex = 0;
                for (HistoryResultParser.HistoryActivity history : list)
                {
                    // Date 轉換格式
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                    // 如果檔案不存在
                    if (!fileName.contains(simpleDateFormat.format(
                                                    history.getDateTime()))) {
                        Log.d("Tool_X3Service_simpleDateFormat", simpleDateFormat.format(
                                                                     history.getDateTime())
                                                                     +"");
                        // Only activities whose yyyy_MM_dd_HH_mm_ss name has no file yet are
                        // queued, keeping the three lists the same length; entries are appended,
                        // so they rely on resetFileArray having emptied the lists.
                        localTime.add(history.getLocalTime());
                        DateList.add(history.getDateTime());
                        // getSize is scaled by 1000 and rounded to a whole progress target, e.g.
                        // 12.3456 becomes Math.round(12345.6) = 12346.
                        fileSize.add((int) Math.round(history.getSize() * 1000.0));
                    }

                    Log.d("Tool_X3Service[file list]","@ "+ fileIndex++ +
                            simpleDateFormat.format(history.getDateTime().getDate()) + "/" +
                            history.getDisplayTime() + "/" +
                            history.getLocalTime() + "/" +
                            history.getSize());
                }
                // Downloads start only when the list was requested for that purpose; the first
                // request is for the entry at this.fileIndex.
                if (listUserType == GET_FIT_FILE) {
                    BLEStatusSetting bleStatusSetting =
                            searchBLEStatusSetting(gatt.getDevice().getAddress());
                    if (bleStatusSetting != null && fileSize.size()>0) {
                        bleStatusSetting.fileSize = fileSize.get(this.fileIndex);
                        bleStatusSetting.received = 0;
                    }

                    // Sent from a new thread so writeBytes does not sleep on the callback thread;
                    // with nothing queued, the GET_FIT_FILE case of senCommand ends the sync with
                    // no new records.
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            senCommand(GET_FIT_FILE, null);
                        }
                    };
                    new Thread(r).start();
                }
            }
            else if (commandType == CommandType.getDeviceInfo && ret == 3)
            {
                DeviceInfoParser parser = new DeviceInfoParser();
                DeviceSettings setting = parser.parse(byteArrayOutputStream.toByteArray());

                BLEStatusSetting bleStatusSetting =
                        searchBLEStatusSetting(gatt.getDevice().getAddress());
                if (bleStatusSetting == null)
                {
                    Log.e(TAG, "[onBluetoothReceiveData]"
                            +"CommandType.getDeviceInfo "
                            + "Unable to find bleStatusSetting");
                    onDownloadFail();
                    disconnect();
                    return;
                }

                // The stored serial is X3 plus the uppercase hex of the reported number, e.g. 6699
                // gives 1a2b and so X31A2B.
                String newSerial = "X3" +
                        Long.toHexString(setting.getSerialNumber()).toUpperCase();
                // The DeviceInfo is rebuilt with every field of the old one except the serial, and
                // the database row is updated from the old copy to the new.
                DeviceInfo oldDevice = bleStatusSetting.bleDevice;
                DeviceInfo updatedDevice;

                updatedDevice
                        = new DeviceInfo(oldDevice.mName,
                        oldDevice.mType,
                        newSerial,
                        oldDevice.mBLEMac,
                        oldDevice.mDataSyncEnabled,
                        oldDevice.mNotificationCallEnabled,
                        oldDevice.mNotificationSMSEnabled,
                        oldDevice.mLastStatus,
                        oldDevice.mLastStatusTimestamp);

                DataBaseUtils.updateDevice(context, oldDevice, updatedDevice);

                // Both mDeviceInfo and the entry switch to the new copy, so later status updates
                // and retry intents carry the new serial.
                mDeviceInfo = updatedDevice;
                bleStatusSetting.bleDevice = updatedDevice;
                Log.d(TAG, "[onBluetoothReceiveData]" + "CommandType.getDeviceInfo: Done! SN: " + newSerial);

                // While still connected the history list is requested next for download; if the
                // link dropped meanwhile, a plain sync is started on the updated device.
                if (bleStatusSetting.isConnected)
                {
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            senCommand(GET_FIT_LIST, null);
                        }
                    };
                    new Thread(r).start();
                    listUserType=GET_FIT_FILE;
                }
                else
                {
                    onSyncReceive(updatedDevice);
                }
            }
            else if (commandType == CommandType.getMultiActivities && ret == 3)
            {
                Log.d(TAG, "[onBluetoothReceiveData]"
                        + "CommandType.getMultiActivities: File#" + (this.fileIndex + 1) + " received.");

                final Date date = DateList.get(this.fileIndex);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                // The file is named from the activity's date in the same yyyy_MM_dd_HH_mm_ss form
                // that the history check compares against.
                final String filePath = X3FitFolder.getPath() + "/" + simpleDateFormat.format(date) + ".fit";

                final File file = new File(filePath);
                try {
                    writeFile(byteArrayOutputStream.toByteArray(), file.getPath());

                    // A write failure is only logged; the sync still moves on to the next file.
                    if (!mHasNewFile) {
                        mHasNewFile = true;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "[onBluetoothReceiveData]"
                            +"CommandType.getMultiActivities: "
                            +"writeFile exception: "
                            + e.toString());
                }

                // Decodes the saved file on a lower-priority thread and only logs the result, so
                // the next download request does not wait for decoding.
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        // 降低 Thread 優先權
                        Thread.currentThread().setPriority(Thread.NORM_PRIORITY - 1);
                        FitDecoder fitDecoder                                     = new FitDecoder(filePath);
                        try {
                            fitDecoder.startDecode();
                            FitDecodeResult fitDecodeResult                       = fitDecoder.getDecodeResult();
                            Log.d("Tool_FitDecodeResult", "@ "+ fitDecodeResult.getCenterPoint() + "/"
                                    + fitDecodeResult.getCreateTime() + "/"
                                    + fitDecodeResult.getEndPoint() + "/"
                                    + fitDecodeResult.getFileLength()+ "/"
                                    + fitDecodeResult.getNortheast() + "/"
                                    + fitDecodeResult.getProduct() + "/"
                                    + fitDecodeResult.getRideActivity() + "/"
                                    + fitDecodeResult.getSerial() + "/"
                                    + fitDecodeResult.getSouthwest() + "/"
                                    + fitDecodeResult.getStartPoint() + "/"
                                    + fitDecodeResult.getStartTime() + "/"
                                    + fitDecodeResult.getTimeZoneOffset() + "/"
                                    + fitDecodeResult.getWaypoints() + "/"
                                    + file.getName());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // 開始 fit 解析
                new Thread(r).start();

                // 是否還有下一個 fit 檔
                if (this.fileIndex < DateList.size() -1 )
                {
                    // Advances to the next queued activity and sets the progress target to its
                    // size before requesting it.
                    this.fileIndex++;

                    // 更新 BLE code status 以便計算下載進度
                    BLEStatusSetting bleStatusSetting =
                            searchBLEStatusSetting(gatt.getDevice().getAddress());
                    if (bleStatusSetting != null)
                    {
                        bleStatusSetting.fileSize = fileSize.get(this.fileIndex);
                        bleStatusSetting.received = 0;
                    }

                    Runnable listRunnable = new Runnable() {
                        @Override
                        public void run() {
                            senCommand(GET_FIT_FILE, null);
                        }
                    };
                    // 下載列表中下一個 Fit 檔
                    new Thread(listRunnable).start();

                    Log.d(TAG, "[onBluetoothReceiveData]"
                            + "CommandType.getMultiActivities: Start fetching file#" + (this.fileIndex + 1));
                }
                else
                {
                    // Last file done: the lists are cleared, OK is stored and broadcast, the
                    // notification is updated, the link is closed and ACTION_NEW_FILE_DOWNLOADED
                    // announces the device name.
                    Log.i(TAG, "[onBluetoothReceiveData]"
                            + "CommandType.getMultiActivities: All files received. File count: " + (this.fileIndex + 1));

                    resetFileArray();

                    mDeviceInfo.updateStatus(context, DeviceSyncStatus.OK);
                    sendBroadcast(new Intent(ACTION_X3_STATUS_CHANGED));

                    Utils.showNotification(
                            context,
                            mDeviceInfo.mName,
                            Constant.NOTIFICATION_ID_DOWNLOAD,
                            res.getString(R.string.Notification_sync_title, mDeviceInfo.mName),
                            res.getString(R.string.Notification_sync_content_download_parsing),
                            R.drawable.icn_upload_titlebar,
                            false,
                            true);

                    // The resulting disconnect callback finds OK stored and reports no failure.
                    disconnect();
                    Intent intent = new Intent(ACTION_NEW_FILE_DOWNLOADED);
                    intent.putExtra(INTENT_KEY_DEVICENAME, mDeviceInfo.mName);
                    sendBroadcast(intent);
                }
            }
            else if (commandType == CommandType.setDeviceInfo && ret == 3)
            {
                // 有回應
                byteArrayOutputStream.toByteArray();
            }
            else if (ret == 2)
            {
                // Decoder result 2 is handled as a failed transfer: the lists are cleared, a retry
                // is scheduled or the sync fails, and the link is dropped.
                onDownloadFail();
                disconnect();
            }
        }
        catch (Exception e) {
            Log.e(TAG, "[onBluetoothReceiveData]" + "Exception: " + e.toString());
        }

    }

    /**
     * Writes the whole buffer to the path, replacing any existing file, and closes the stream even
     * when the write throws; the exception goes to the caller.
     */
    private void writeFile(byte[] content, String file) throws Exception
    {
        FileOutputStream fout = new FileOutputStream(file);
        try {
            fout.write(content);
        } finally {
            fout.close();
        }
    }

    /**
     * Prepares the decoder and reply buffer for one command, records commandType and sends the
     * command in packets through writeBytes, blocking while packets are written, which is why
     * callers run it on a new thread. Each command's data is built with a path in the x3command
     * folder, created here if missing.
     */
    private void senCommand(int function, DeviceSettings settings)
    {
        Log.d(TAG, "[senCommand]" + "Type: " + function);

        String folderName = "x3command";
        File externalAppDir = new File(context.getExternalFilesDir(null) + "/x3" , folderName);
        if (!externalAppDir.exists()) {
            externalAppDir.mkdirs();
        }

        switch (function)
        {
            case GET_FIT_LIST:
                Log.d("Tool_X3Service[FitFile]", "GET_FIT_LIST");

                // Decoder reset, new buffer and commandType come before sending, so reply chunks
                // that arrive during sending are interpreted for this command.
                fit.rstDecoder();
                byteArrayOutputStream = new ByteArrayOutputStream();
                commandType = CommandType.getHistoryList;

                Log.d("Tool_X3Service_FIT_LIST", externalAppDir.getPath()+"");
                File getFitList = new File(externalAppDir.getPath()+"/getlist.fit");

                commandBase = new GetHistoriesListCommand(getFitList.getPath());

                // Each packet produced by splitPackageSend with argument 8 is written with up to
                // 20 retries 50 ms apart.
                commandBase.splitPackageSend(commandBase.getCommandData(), 8, new PackageSender() {
                    @Override
                    public void send(byte[] data) {
                        writeBytes(data,20,50);
                    }
                });
                break;

            case GET_USER_SET:
                fit.rstDecoder();
                byteArrayOutputStream = new ByteArrayOutputStream();
                commandType = CommandType.getDeviceInfo;

                commandBase =
                        new GetDeviceInfoCommand(externalAppDir.getPath()+"/getDeviceInfo.fit");

                commandBase.splitPackageSend(commandBase.getCommandData(), 8, new PackageSender() {
                    @Override
                    public void send(byte[] data) {
                        writeBytes(data,20,50);
                    }
                });
                break;

            case GET_FIT_FILE:
                Log.d("Tool_X3Service[FitFile]", "GET_FIT_FILE");

                fit.rstDecoder();
                byteArrayOutputStream = new ByteArrayOutputStream();
                commandType = CommandType.getMultiActivities;
                List<Long> newList = new ArrayList<>();
                // One activity is requested per command: the list holds only the localTime at
                // this.fileIndex.
                if (localTime.size()>0) {
                    Log.d("Tool_X3Service[GET_FIT_FILE]", "localTime size >0");
                    newList.add(localTime.get(this.fileIndex));

                    commandBase = new GetMultipleFitsCommand(
                                            externalAppDir.getPath()+"/getMultiActivities.fit",
                                            newList);

                    commandBase.splitPackageSend(commandBase.getCommandData(), 8, new PackageSender() {
                        @Override
                        public void send(byte[] data) {
                            writeBytes(data, 20, 50);
                        }
                    });
                }else{
                    // Nothing queued: the sync ends as OK with a no-new-records notification and a
                    // disconnect.
                    Log.d("Tool_X3Service[GET_FIT_FILE]", "localTime size <=0");
                    mDeviceInfo.updateStatus(context, DeviceSyncStatus.OK);
                    sendBroadcast(new Intent(ACTION_X3_STATUS_CHANGED));

                    Utils.showNotification(
                            context,
                            mDeviceInfo.mName,
                            Constant.NOTIFICATION_ID_DOWNLOAD,
                            res.getString(R.string.Notification_sync_title, mDeviceInfo.mName),
                            res.getString(R.string.Notification_sync_content_download_done_no_new_records),
                            R.drawable.icn_upload_titlebar,
                            false,
                            false);

                    disconnect();
                }
                break;

            case SET_USER_DATA:
                fit.rstDecoder();
                byteArrayOutputStream = new ByteArrayOutputStream();
                commandType = CommandType.setDeviceInfo;
                // Without settings, the decoder, buffer and commandType are reset but nothing is
                // sent.
                if (settings != null)
                {
                    commandBase = new DeviceInfoSettingCommand(externalAppDir.getPath()+"/setDeviceInfo.fit",
                                                               settings);
                    commandBase.splitPackageSend(commandBase.getCommandData(), 8, new PackageSender() {
                        @Override
                        public void send(byte[] data) {
                            writeBytes(data, 20, 50);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Retries one packet write until it is accepted or frequency retries have each waited delayMs,
     * then pauses 20 ms before the next packet. With frequency 20 and delayMs 50 that is up to 21
     * attempts and 1000 ms of waiting; the method returns normally even if the last attempt
     * failed.
     */
    private void writeBytes(byte[] data, int frequency, long delayMs)
    {
        int n = 0;
        while (!writeRXCharacteristic(data) && n < frequency)
        {
            try {
                Thread.sleep(delayMs);
            } catch (Exception e) {
                Log.e(TAG, "[writeBytes]" + e.toString());
                //-- Thread.sleep(long millis) throws InterruptedException.
                //-- This should be handled properly.
            }
            Log.d(TAG, "[writeBytes]#"+ n);
            n++;
        }

        try {
            Thread.sleep(20);
        } catch (Exception e) {
            Log.e(TAG, "[writeBytes]" + e.toString());
        }
    }

    /**
     * Writes one packet to the RX characteristic of the current device; returns false when the
     * entry, GATT, service or characteristic is missing or writeCharacteristic refuses the write.
     */
    private boolean writeRXCharacteristic(byte[] value)
    {
        boolean success = false;
        BLEStatusSetting bleStatusSetting =
                searchBLEStatusSetting(mDeviceInfo.mBLEMac);
        if (bleStatusSetting == null)
            Log.w(TAG, "[writeRXCharacteristic]No BLEStatusSetting found!");
        else
        {
            BluetoothGatt bluetoothGatt = bleStatusSetting.bluetoothGatt;
            if (bluetoothGatt == null)
                Log.w(TAG, "[writeRXCharacteristic]Unable to get BluetoothGatt!");
            else {
                BluetoothGattService RxService = bluetoothGatt
                        .getService(RX_SERVICE_UUID);
                if (RxService == null)
                    Log.w(TAG, "[writeRXCharacteristic]Rx service not found!");
                else {
                    BluetoothGattCharacteristic RxChar = RxService
                            .getCharacteristic(RX_CHAR_UUID);
                    if (RxChar == null) {
                        Log.w(TAG, "[writeRXCharacteristic]Rx characteristic not found!");
                    }
                    else {
                        // Its completion is not awaited; onCharacteristicWrite is not handled in
                        // mGattCallback.
                        RxChar.setValue(value);
                        success = bluetoothGatt.writeCharacteristic(RxChar);
                        Log.d(TAG, "[writeRXCharacteristic]" +
                                    "Connected: " + bleStatusSetting.isConnected
                                    + ", success: " + success);
                    }
                }
            }
        }
        return success;
    }

    /**
     * Stores DOWNLOAD status, so a later disconnect counts as a download failure, sends the
     * device-info command from a new thread, and posts the downloading notification once per sync.
     */
    private void getDeviceID()
    {
        Log.v(TAG, "[getDeviceID]");

        mDeviceInfo.updateStatus(context, DeviceSyncStatus.DOWNLOAD);
        sendBroadcast(new Intent(ACTION_X3_STATUS_CHANGED));

        Runnable r = new Runnable() {
            @Override
            public void run() {
                senCommand(GET_USER_SET, null);
            }
        };
        new Thread(r).start();

        // The flag travels in retry intents, so retries do not post the downloading notification
        // again.
        if (!mNotificationShowingDownload) {
            Utils.showNotification(
                    context,
                    mDeviceInfo.mName,
                    Constant.NOTIFICATION_ID_DOWNLOAD,
                    res.getString(R.string.Notification_sync_title, mDeviceInfo.mName),
                    res.getString(R.string.Notification_sync_content_downloading),
                    R.drawable.icn_upload_titlebar,
                    false,
                    true);

            mNotificationShowingDownload = true;
        }
    }

    /**
     * Same steps as getDeviceID but requests the history list and records in listUserType what to
     * do when it arrives.
     */
    private void getListFit(int listUserType)
    {
        Log.v(TAG, "[getListFit]");

        mDeviceInfo.updateStatus(context, DeviceSyncStatus.DOWNLOAD);
        sendBroadcast(new Intent(ACTION_X3_STATUS_CHANGED));

        Runnable r = new Runnable() {
            @Override
            public void run() {
                senCommand(GET_FIT_LIST, null);
            }
        };
        new Thread(r).start();

        this.listUserType = listUserType;

        if (!mNotificationShowingDownload) {
            Utils.showNotification(
                    context,
                    mDeviceInfo.mName,
                    Constant.NOTIFICATION_ID_DOWNLOAD,
                    res.getString(R.string.Notification_sync_title, mDeviceInfo.mName),
                    res.getString(R.string.Notification_sync_content_downloading),
                    R.drawable.icn_upload_titlebar,
                    false,
                    true);

            mNotificationShowingDownload = true;
        }
    }

    /**
     * Scans the shared list for an exact address match and returns null when the device has no
     * entry; the scan holds the list lock because the worker, GATT callback and timer threads all
     * use the list.
     */
    private BLEStatusSetting searchBLEStatusSetting(String bluetoothAddress)
    {
        synchronized (bleStatusList) {
        for(BLEStatusSetting bleStatus: bleStatusList)
        {
            if (bleStatus.bluetoothDevice.getAddress().equals(bluetoothAddress)) {
                return bleStatus;
            }
        }
        }
        return null;
    }

    /**
     * Ends a connection after a timer ran out: marks it disconnected, stops both timers, removes
     * the entry and then disconnects and closes the GATT. Removing the entry first makes any later
     * disconnect callback for this device return early, so the failure the timer reported is not
     * reported again.
     */
    private void onTimeoutDisconnect(String deviceAddress)
    {
         BLEStatusSetting bleStatusSetting
         = searchBLEStatusSetting(deviceAddress);
         // 若有找到對裝置
         if (bleStatusSetting != null &&
             bleStatusSetting.bluetoothGatt != null)
         {
             // 修改連接狀態為斷線
             bleStatusSetting.isConnected = false;

             // 停掉 connectionTimout and transmissionTimeout
             // 假如還在執行當中，就停止
             if (bleStatusSetting.connectTimeOut != null
                 && bleStatusSetting.connectTimeOut.isAlive()
                 && !bleStatusSetting.connectTimeOut.isInterrupted())
                 bleStatusSetting.connectTimeOut.interrupt();

             if (bleStatusSetting.transmissionTimeOut != null
                 && bleStatusSetting.transmissionTimeOut.isAlive()
                 && !bleStatusSetting.transmissionTimeOut.isInterrupted())
                 bleStatusSetting.transmissionTimeOut.interrupt();

             synchronized (bleStatusList) { bleStatusList.remove(bleStatusSetting); }
             bleStatusSetting.bluetoothGatt.disconnect();
             bleStatusSetting.bluetoothGatt.close();
         }
    }

    /**
     * Acquires a new partial wake lock with the 3-hour cap and returns it, or null if that throws;
     * the caller passes the result to stopWakeLock when done.
     */
    private PowerManager.WakeLock startWakeLock()
    {
        Log.v(TAG, "[startWakeLock]");
        PowerManager.WakeLock wakeLock = null;
        try
        {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            PowerManager.WakeLock newWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "X3ServiceWakelock");
            if (!newWakeLock.isHeld())
            {
                //-- Keep CPU on until 3 hours have passed
                newWakeLock.acquire(WAKELOCK_MAX_TIME_MS);
                wakeLock = newWakeLock;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "[startWakeLock]" + "Exception: " + e.toString());
        }
        return wakeLock;
    }

    /**
     * Releases the lock if it is non-null and still held; a lock already released by its cap is
     * skipped.
     */
    private void stopWakeLock(PowerManager.WakeLock wakeLock)
    {
        Log.v(TAG, "[stopWakeLock]");
        if (wakeLock != null)
        {
            try
            {
                if (wakeLock.isHeld())
                    wakeLock.release();
            }
            catch (Exception e)
            {
                Log.e(TAG, "[stopWakeLock]" + "Exception: " + e.toString());
            }
        }
    }

    /**
     * Per-device connection state kept in bleStatusList: the GATT object, the two timers, the link
     * flag, the DeviceInfo being synced and the download progress counters.
     */
    private class BLEStatusSetting
    {
        private BluetoothDevice bluetoothDevice;
        private TimeoutTimer connectTimeOut;
        private TimeoutTimer transmissionTimeOut;
        private BluetoothGatt bluetoothGatt;
        private boolean isConnected = false;

        private DeviceInfo bleDevice;
        /**
         * Target and received count for the current file; only the timer's progress log reads
         * them.
         */
        private int fileSize = 0;
        private int received = 0;
        private BLEStatusSetting(BluetoothDevice device)
        {
            this.bluetoothDevice = device;
        }
    }

    /**
     * One-shot countdown thread tied to a device address: the Connect type runs an LE scan while
     * counting and the Download type holds a wake lock. Callbacks reset the count when data
     * arrives; reaching the limit reports a failure and tears the connection down, while an
     * interrupt ends it without reporting; finally releases the lock and stops the scan on every
     * exit.
     */
    private class TimeoutTimer extends Thread
    {
        private static final String TYPE_CONNECT = "Connect";
        private static final String TYPE_DOWNLOAD = "Download";

        private String type, address;  //-- 執行哪種逾時動作
        /**
         * Seconds counted since the last reset; written by callback threads through resetTimer and
         * read by this thread.
         */
        private int timer;
        private PowerManager.WakeLock wakelock;

        private TimeoutTimer(String type, String address)
        {
            this.type = type;
            this.address = address;
            this.wakelock = null;
        }

        private void resetTimer()
        {
            this.timer = 0;
        }

        /**
         * Scan results are ignored; the scan itself is what runs during the connect countdown.
         */
        private BluetoothAdapter.LeScanCallback cb = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
                // DO NOTHING
            }
        };


        @Override
        public void run()
        {
            try
            {
                timer = 0;

                switch (type) {
                    case TYPE_CONNECT:
                        mBluetoothAdapter.startLeScan(cb);
                        break;
                    case TYPE_DOWNLOAD:
                        wakelock = startWakeLock();
                        break;
                }

                // One tick per second: with TIMEOUT_TRANSMIT 6 and no resets the loop ends after 6
                // ticks, while a reset at tick 5 allows 6 more.
                while (timer < TIMEOUT_TRANSMIT)
                {
                    Thread.sleep(1000);
                    ++timer;

                    switch (type) {
                        case TYPE_CONNECT:
                            Log.d(TAG, "[TimeoutTimer]" + "Connect timer: " + timer);
                            break;
                        case TYPE_DOWNLOAD:
                            BLEStatusSetting bleStatusSetting =
                                    searchBLEStatusSetting(address);
                            if (bleStatusSetting != null) {
                                // Percentage of received over fileSize, e.g. 512 of 2048 gives
                                // (25.00%); a fileSize of 0 prints no percentage.
                                String progressStr = (bleStatusSetting.fileSize == 0) ? "" :
                                        "(" +
                                                String.format(Locale.US, "%.2f",
                                                        (double) bleStatusSetting.received / bleStatusSetting.fileSize * 100)
                                                +
                                                "%)";

                                Log.d(TAG, "[TimeoutTimer]" + "Files: " + fileIndex + "/" + DateList.size() +
                                        ", progress: " + bleStatusSetting.received + "/" + bleStatusSetting.fileSize + progressStr +
                                        ", timer: " + timer +
                                        ", retry: " + mRetryCount);
                            }
                            break;
                    }

                    // At the limit a download timer first tries resendCommand; if a resend
                    // started, the progress count and timer restart and the loop goes on,
                    // otherwise the loop ends with a timeout.
                    if (timer == TIMEOUT_TRANSMIT) {
                        if (type.equals(TYPE_DOWNLOAD)) {
                            if (resendCommand()) {
                                BLEStatusSetting bleStatusSetting = searchBLEStatusSetting(address);
                                if (bleStatusSetting != null)
                                    bleStatusSetting.received = 0;
                                timer = 0;
                            }
                        }
                    }
                }
                // 超過設定的 TIMEOUT_CONNECT / TIMEOUT_TRANSMIT 時間
                Log.i(TAG, "[TimeoutTimer]" + this.type + " timeout!");

                // 斷開連線
                switch (type)
                {
                    // The failure is reported before onTimeoutDisconnect runs, so mOnRetry is
                    // already set when retries remain.
                    case TYPE_CONNECT:
                        onConnectFail();
                        break;
                    case TYPE_DOWNLOAD:
                        onDownloadFail();
                        break;
                }
                onTimeoutDisconnect(address);
            }
            catch (InterruptedException e)
            {
                // An interrupt means the link was made or ended elsewhere, so nothing is reported.
                Log.i(TAG, "[TimeoutTimer]" + this.type + " timer interrupted");
            }
            catch (Exception e)
            {
                Log.e(TAG, "[TimeoutTimer]" + this.type + " timer exception: " + e.toString());
            }
            finally
            {
                // Runs on every exit path, so the wake lock is released and the scan stopped even
                // after an exception; for the Connect type the lock is null and stopWakeLock does
                // nothing.
                stopWakeLock(wakelock);
                if (type.equals(TYPE_CONNECT))
                    mBluetoothAdapter.stopLeScan(cb);
            }
        }
    }
}
