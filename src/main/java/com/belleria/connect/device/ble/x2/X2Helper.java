/*
 * Wraps Android BLE scanning and a device manager from a BLE library into one helper. It finds
 * devices whose advertised name starts with "X2", connects to a chosen one, and then forwards
 * configuration, file-transfer and notification commands to it. Scan results go through an inner
 * callback that collects matching devices. When a result's name equals the target set by
 * connectByName, the callback stops the scan, enqueues a connection and hands the advertisement's
 * manufacturer data to X2Service. A main-thread Handler runs a delayed runnable that ends a timed
 * scan and reports onScanTimeout. Most other methods log and then delegate to the manager, after
 * small preparation such as reading a file into memory or building a message.
 */
package com.belleria.connect.device.ble.x2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnevel.blelib.IGPDeviceManager;
import com.melnevel.blelib.SendWorkoutProgressListener;
import com.melnevel.blelib.bean.BleData;
import com.melnevel.blelib.bean.Common;
import com.melnevel.blelib.bean.Config;
import com.melnevel.blelib.bean.Ins;
import com.melnevel.blelib.bean.RoutePlan;
import com.melnevel.blelib.bean.Sensor;
import com.melnevel.blelib.bean.Training;
import com.melnevel.blelib.bean.WorkoutFileData;
import com.melnevel.blelib.device.computer.igs520.IGS520Version1;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class X2Helper {
    private static final String TAG = "Tool_X2Helper";
    /**
     * Compile-time switch for the debug and verbose logs; warnings and errors are logged
     * regardless.
     */
    private static final boolean LOG = true;

    /**
     * Timeout used by connectByName: if the target is not seen within 20 seconds, the scan stops
     * and onScanTimeout fires.
     */
    private static final int SCAN_TIMEOUT_MS = 20000;

    /**
     * Passing this value to startScan(int) skips posting the stop runnable, so the scan runs until
     * stopScan or closeBLE is called.
     */
    public static final int SCAN_FOREVER = -1;

    /**
     * Static, so one scan flag is shared by every instance: while any instance is scanning,
     * startScan on another instance only logs and returns.
     */
    private static boolean sIsScanning = false;

    /**
     * Created on the first startScan and cleared at the start of each scan; it holds at most one
     * entry per device address.
     */
    private ArrayList<BluetoothDevice> mScannedDevices = null;
    private Context mContext = null;
    private Handler mHandler = null;
    private Runnable mStopScanRunnable = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private MyLeScanCallback mLeScanCallback = null;
    private BluetoothGatt mBluetoothGatt = null;
    /**
     * Owns the GATT connection and every device command; all the X2 API methods below go through
     * it.
     */
    private IGPDeviceManager mComputerManager = null;

    public static final String TARGET_DEVICE_NAME_PREFIX = "X2";
    /**
     * Exact name that triggers an automatic connect from scan results; null means scan results
     * never connect.
     */
    private String targetDeviceName = null;

    /**
     * Receives scan-status events; the only event is the timeout, which is raised after the scan
     * has already been stopped.
     */
    public interface StatusListener {
        void onScanTimeout();
    }

    private StatusListener mStatusListener = null;

    /**
     *
     * @param context
     * @param onReceiveCallback
     * @param listener
     *      Can be null, then there is no status changed notifications to user.
     *      It is only for {@link StatusListener}
     */
    public X2Helper(Context context, X2Callback onReceiveCallback, StatusListener listener) {
        // Keeps the application context, so the helper holds no reference to the caller's Activity
        // or other short-lived context.
        mContext = context.getApplicationContext();

        // Bound to the main looper, so the timeout runnable, and with it onScanTimeout, runs on
        // the main thread.
        mHandler = new Handler(mContext.getMainLooper());

        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // May be null on hardware without Bluetooth; startScan and stopScan check for null, but
        // methods that read the adapter name do not.
        mBluetoothAdapter = manager.getAdapter();

        mComputerManager = new IGPDeviceManager(mContext);
        // The device type must be set before any connect or command is issued through the manager.
        mComputerManager.setIGPDeviceType(new IGS520Version1());

        // The same callback object receives both connection events and received data; with null,
        // neither kind of callback is registered.
        if(onReceiveCallback != null) {
            mComputerManager.setGattCallbacks(onReceiveCallback);
            mComputerManager.setReceivedCallback(onReceiveCallback);
        }

        this.mStatusListener = listener;
    }

    public void connectByName(String deviceName) {
        // Set before scanning so the scan callback can match it. If a scan is already running, the
        // new name is still matched by that scan, but no new timeout is posted.
        this.targetDeviceName = deviceName;

        startScan(SCAN_TIMEOUT_MS);
    }

    public void startScan() {
        // -1 equals SCAN_FOREVER, so this overload has no timeout.
        startScan(-1);
    }

    /**
     *
     * @param timeOutMs
     *      Use {@link #SCAN_FOREVER} to scan forever. Otherwise, set timeout.
     */
    public void startScan(int timeOutMs) {

        if(mBluetoothAdapter != null) {
            // Guards against starting a second scan with the same callback; the flag is cleared
            // only in stopScan.
            if(!sIsScanning) {
                sIsScanning = true;

                if(LOG) Log.d(TAG, "[startScan]");

                if(mLeScanCallback == null) {
                    mLeScanCallback = new MyLeScanCallback();
                }

                if(mScannedDevices == null) {
                    mScannedDevices = new ArrayList<>();
                }
                // Each scan starts with an empty result list, so getScannedDevices reflects only
                // the current or latest scan.
                mScannedDevices.clear();

                // Null service UUIDs mean no filter, so every advertising device is reported; name
                // filtering happens in onLeScan.
                mBluetoothAdapter.startLeScan(null, mLeScanCallback);

                // Stops scanning after a pre-defined scan period.
                if(mStopScanRunnable == null) {
                    // Built once and reused, so stopScan can cancel a pending timeout by removing
                    // this same instance.
                    mStopScanRunnable = new Runnable() {
                        @Override
                        public void run() {
                            stopScan();

                            if(mStatusListener != null) {
                                mStatusListener.onScanTimeout();
                            }
                        }
                    };
                }

                if(mHandler != null && timeOutMs != SCAN_FOREVER) {
                    // Example: connectByName posts this with 20000 ms; if the target is seen
                    // first, stopScan removes it and onScanTimeout is never called.
                    mHandler.postDelayed(mStopScanRunnable, timeOutMs);
                }
            } else {
                if(LOG) Log.d(TAG, "[startScan]Already scanning..");
            }
        }
    }

    public void stopScan() {
        // Does nothing if no scan was ever started, because the callback is created on the first
        // startScan.
        if(mBluetoothAdapter != null && mLeScanCallback != null) {
            if(LOG) Log.d(TAG, "[stopScan]");

            if(mHandler != null && mStopScanRunnable != null) {
                // Cancels the pending timeout first, so a manual or match-triggered stop does not
                // later fire onScanTimeout.
                mHandler.removeCallbacks(mStopScanRunnable);
            }

            mBluetoothAdapter.stopLeScan(mLeScanCallback);

            sIsScanning = false;
        }
    }

    /**
     * Stops scanning, clears the auto-connect target, closes any stored GATT handle and enqueues a
     * disconnect on the manager.
     */
    public void closeBLE() {
        if(LOG) Log.d(TAG, "[closeBLE]");

        stopScan();

        // Cleared so results arriving after closing cannot trigger a new connection.
        targetDeviceName = null;

        if(mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }

        mComputerManager.disconnect().enqueue();
    }

    /**
     * Returns a copy, so callers can modify or keep the list while scanning keeps adding to the
     * original; before any scan it returns an empty list.
     */
    public ArrayList<BluetoothDevice> getScannedDevices() {
        if(mScannedDevices != null) {
            return new ArrayList<>(mScannedDevices);
        }

        return new ArrayList<>();
    }

    /**
     * Maps a language type to its asset filename and expected MD5 in a two-element array; any type
     * without a case returns null, which addLanguagePack treats as unsupported.
     */
    public static String[] getLanguagePackFilenameAndMD5(Config.LANGUAGE_TYPE type) {
        String[] filenameAndMd5 = null;

        switch (type) {
            case enum_LANGUAGE_TYPE_TAIWANESE:
                filenameAndMd5 = new String[]{"zh_TW.bin", "9e354658d46aec288b4f33c864cd3832"};
                break;
            case enum_LANGUAGE_TYPE_CHINESE:
                filenameAndMd5 = new String[]{"zh_CN.bin", "819ffbeb370b0e8de63f31e39e5a1b20"};
                break;
            case enum_LANGUAGE_TYPE_KOREAN:
                filenameAndMd5 = new String[]{"ko_KR.bin", "edb3215c2b6ce648ecd4e3752b3fc047"};
                break;
            case enum_LANGUAGE_TYPE_JAPANESE:
                filenameAndMd5 = new String[]{"ja_JP.bin", "07055ff5ac67cb6690e07fd761a61f7c"};
                break;
        }

        if(LOG) Log.d(TAG, "[getLanguagePackFilenameAndMD5]Type: " + type.name()
                + ", filename and MD5: " + (filenameAndMd5 == null ? "null" : filenameAndMd5));

        return filenameAndMd5;
    }

    /*****************************
     * X2 API - Client functions *
     *****************************/

    private class MyLeScanCallback implements BluetoothAdapter.LeScanCallback {

        /**
         * Called by the adapter for every advertisement, possibly many times per device; it runs
         * two independent checks, listing by prefix and auto-connecting by exact name.
         */
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String deviceName = device.getName();

            if(deviceName != null && deviceName.startsWith(TARGET_DEVICE_NAME_PREFIX)) {

                // Despite its name, this is true when the address is not yet in the list, meaning
                // the device is new and should be added.
                boolean isFound = true;
                // Duplicates are detected by MAC address rather than name, so two devices sharing
                // a name are both listed.
                for(BluetoothDevice scannedDevice : mScannedDevices) {
                    if(scannedDevice.getAddress().equals(device.getAddress())) {
                        isFound = false;
                        break;
                    }
                }

                if(isFound) {
                    if(LOG) Log.d(TAG, "[onLeScan]Found X2: " + deviceName + ", address: " + device.getAddress());

                    mScannedDevices.add(device);
                }
            }

            // Devices without a name cannot match the target and are ignored from here on.
            if(deviceName == null) return;

            // Exact, case-sensitive match; the target does not need the X2 prefix for this branch
            // to connect.
            if(deviceName.equals(targetDeviceName)) {
                byte[] manufacturerData = X2Utility.getManufacturerData(scanRecord);

                // Connection only happens when the advertisement carries manufacturer data;
                // otherwise the scan keeps running and the device is retried on its next
                // advertisement.
                if(manufacturerData != null) {
                    // Stopping first clears the scan flag and the timeout, so later advertisements
                    // of the same device do not enqueue further connects and onScanTimeout is not
                    // raised.
                    stopScan();

                    connect(device);

                    X2Service.setManufacturerData(manufacturerData);
                } else {
                    Log.w(TAG, "[onLeScan]Can't get manufacturer data!");
                }
            }
        }
    }

    public void connect(BluetoothDevice device) {
        if(LOG) Log.v(TAG, "[connect]");

        // Only enqueues the request; the outcome arrives through the GATT callbacks set in the
        // constructor.
        mComputerManager.connect(device).enqueue();
    }

    public void readBondingInformation() {
        if(LOG) Log.v(TAG, "[readBondingInformation]");

        mComputerManager.readBondingInformation();
    }

    public void requestBonding() {
        if(LOG) Log.v(TAG, "[requestBonding]");

        mComputerManager.requestBonding();
    }

    /**
     * Sends two values: 1 if the connected device is bonded with this phone and 0 otherwise, plus
     * a member ID. Nothing is sent when the manager has no device.
     */
    public void sendBondingStatus(@Nullable String memberID) {
        BluetoothDevice device = mComputerManager.getBluetoothDevice();

        if(device != null) {
            int bonded;

            if(device.getBondState() == BluetoothDevice.BOND_BONDED) {
                bonded = 1;
            } else {
                bonded = 0;
            }

            if(memberID == null || memberID.isEmpty()) {
                // An empty or null member ID falls back to this phone's Bluetooth adapter name.
                memberID = mBluetoothAdapter.getName();
            }

            // maximum length of member ID is 40
            if(memberID != null && memberID.length() > 40) {
                // Example: a 45-character name is cut to its first 40 characters, and a
                // 12-character ID is sent unchanged.
                memberID = memberID.substring(0, 40);
            }

            if(LOG) Log.d(TAG, "[sendBondingStatus]bonded: " + bonded + ", memberID: " + memberID);

            mComputerManager.sendBondingStatus(new BleData(bonded, memberID));
        } else {
            if(LOG) Log.d(TAG, "[sendBondingStatus]device is null");
        }
    }

    public void readActivityList() {
        if(LOG) Log.v(TAG, "[readActivityList]");

        // Null is passed through as the manager's request argument.
        mComputerManager.readActivityList(null);
    }

    public void readActivityFitFile(long id) {
        if(LOG) Log.d(TAG, "[readActivityFitFile]" + id);

        mComputerManager.readActivityFitFile(id);
    }

    public void deleteActivityFitFile(long id) {
        if(LOG) Log.d(TAG, "[deleteActivityFitFile]" + id);

        mComputerManager.deleteActivityFitFile(id);
    }

    public void readPage() {
        if(LOG) Log.v(TAG, "[readPage]");

        mComputerManager.readPage();
    }

    public void writePage(ArrayList<Config.page_msg> pages) {
        if(LOG) Log.v(TAG, "[writePage]");

        // The list is converted to an array, so the pages are written in list order.
        mComputerManager.writePage(pages.toArray(new Config.page_msg[0]));
    }

    /**
     * Only the first argument is read. With 1, 2 or 3 it writes that many test pages; any other
     * value writes nothing, and with no argument it writes the full eleven-page set.
     */
    public void writePageTest(int... page_led_test) {
        if(LOG) Log.v(TAG, "[writePage]");

        Config.page_msg page1 = Config.page_msg.newBuilder()
                .addData(0x0106).setMainPageStatus(0).setPageIndex(1).setPageMode(1)
                .setPageName("Data1").setPageType(Config.PAGE_TYPE.enum_PAGE_TYPE_DATA)
                .setStatus(1).build();

        Config.page_msg page2 = Config.page_msg.newBuilder()
                .addData(0x0104).addData(0x0105).setMainPageStatus(0).setPageIndex(2).setPageMode(9)
                .setPageName("Data2").setPageType(Config.PAGE_TYPE.enum_PAGE_TYPE_DATA)
                .setStatus(1).build();

        Config.page_msg page3 = Config.page_msg.newBuilder()
                .addData(0x0106).addData(0x0101).addData(0x0102).setMainPageStatus(0).setPageIndex(3).setPageMode(0x49)
                .setPageName("Data3").setPageType(Config.PAGE_TYPE.enum_PAGE_TYPE_DATA)
                .setStatus(1).build();

        Config.page_msg page4 = Config.page_msg.newBuilder()
                .addData(0x0106).addData(0x0101).addData(0x0102).addData(0x0201).setMainPageStatus(0).setPageIndex(4).setPageMode(0x249)
                .setPageName("Data4").setPageType(Config.PAGE_TYPE.enum_PAGE_TYPE_DATA)
                .setStatus(1).build();

        Config.page_msg page5 = Config.page_msg.newBuilder()
                .addData(0x0106).addData(0x0101).addData(0x0102).addData(0x0201).addData(0x0104).setMainPageStatus(0).setPageIndex(5).setPageMode(0x449)
                .setPageName("Data5a").setPageType(Config.PAGE_TYPE.enum_PAGE_TYPE_DATA)
                .setStatus(1).build();

        Config.page_msg page6 = Config.page_msg.newBuilder()
                .addData(0x0106).addData(0x0101).addData(0x0102).addData(0x0201).addData(0x0104).setMainPageStatus(0).setPageIndex(6).setPageMode(0x8A)
                .setPageName("Data5b").setPageType(Config.PAGE_TYPE.enum_PAGE_TYPE_DATA)
                .setStatus(1).build();

        Config.page_msg page7 = Config.page_msg.newBuilder()
                .addData(0x0106).addData(0x0101).addData(0x0102).addData(0x0201).addData(0x0104).addData(0x0105).setMainPageStatus(0).setPageIndex(7).setPageMode(0x44a)
                .setPageName("Data6a").setPageType(Config.PAGE_TYPE.enum_PAGE_TYPE_DATA)
                .setStatus(1).build();

        Config.page_msg page8 = Config.page_msg.newBuilder()
                .addData(0x0106).addData(0x0101).addData(0x0102).addData(0x0201).addData(0x0104).addData(0x0105).setMainPageStatus(0).setPageIndex(8).setPageMode(0x489)
                .setPageName("Data6b").setPageType(Config.PAGE_TYPE.enum_PAGE_TYPE_DATA)
                .setStatus(1).build();

        // This page reuses page index 1, and the next one reuses index 2, so the full set never
        // writes page1 or page2.
        Config.page_msg page9 = Config.page_msg.newBuilder()
                .addData(0x0301).addData(0x0106).addData(0x0101).addData(0x0102).addData(0x0201).addData(0x0104).addData(0x0105).setMainPageStatus(0).setPageIndex(1).setPageMode(0x491)
                .setPageName("Data7").setPageType(Config.PAGE_TYPE.enum_PAGE_TYPE_DATA)
                .setStatus(1).build();

        Config.page_msg page10 = Config.page_msg.newBuilder()
                .addData(0x0301).addData(0x0401).addData(0x0106).addData(0x0101).addData(0x0102).addData(0x0201).addData(0x0104).addData(0x0105).setMainPageStatus(0).setPageIndex(2).setPageMode(0x492)
                .setPageName("Data8").setPageType(Config.PAGE_TYPE.enum_PAGE_TYPE_DATA)
                .setStatus(1).build();

        Config.page_msg page11 = Config.page_msg.newBuilder()
                .setPageIndex(9).setPageMode(0).setPageType(Config.PAGE_TYPE.enum_PAGE_TYPE_ELEVATION)
                .setStatus(1).build();

        Config.page_msg page12 = Config.page_msg.newBuilder()
                .setPageIndex(10).setPageMode(0).setPageType(Config.PAGE_TYPE.enum_PAGE_TYPE_MAP)
                .setStatus(1).build();

        Config.page_msg page13 = Config.page_msg.newBuilder()
                .setPageIndex(11).setPageMode(0).setPageType(Config.PAGE_TYPE.enum_PAGE_TYPE_TRAINING)
                .setStatus(1).build();

        if(page_led_test.length > 0) {
            if(page_led_test[0] == 1){
                mComputerManager.writePage(page2);
            }

            if(page_led_test[0] == 2){
                mComputerManager.writePage(page1, page2);
            }

            if(page_led_test[0] == 3){
                mComputerManager.writePage(page1, page2, page3);
            }
        } else {
            // Pages are sent in this order: the two larger data pages first, then the six data
            // pages with indices 3 to 8, then the elevation, map and training pages.
            mComputerManager.writePage(page9, page10, page3, page4, page5, page6, page7, page8, page11, page12, page13);
        }
    }

    /**
     * Reads the whole file into memory, then passes the bytes and metadata to the manager.
     * Exceptions are only logged, so the caller gets no sign of failure.
     */
    public void sendRoutePlanFile(long id, String name, @NonNull File file, @Nullable String location, int type) {
        if(LOG) Log.d(TAG, "[sendRoutePlanFile]" + id + "." + name);

        byte[] data = null;

        try {
            // File.length() returns 0 for a missing file, so a missing file takes the skip branch
            // below instead of throwing.
            int size = (int) file.length();
            if(size > 0) {
                data = new byte[size];
                try (DataInputStream dataInputStream = new DataInputStream(new FileInputStream(file))) {
                    // readFully either fills the whole buffer or throws, so a partial read never
                    // reaches the manager.
                    dataInputStream.readFully(data, 0, data.length);
                }

                if(LOG) Log.d(TAG, "[sendRoutePlanFile]Starting to send route plan file..");

                mComputerManager.sendRoutePlanFile(id, name, data, location, type);
            } else {
                if(LOG) Log.d(TAG, "[sendRoutePlanFile]File size is zero, skipping..");
            }
        } catch (Exception e) {
            Log.e(TAG, "[sendRoutePlanFile]Error: " + e.toString());
        }
    }

    public void readRoutePlanList() {
        if(LOG) Log.v(TAG, "[readRoutePlanList]");

        // Requests a fixed range with start 0 and end 5; use the overload taking a message for any
        // other range.
        Common.file_list_get_message message = Common.file_list_get_message.newBuilder().setFileIndexStart(0).setFileIndexEnd(5).build();

        mComputerManager.readRoutePlanList(message);
    }

    public void readRoutePlanListInformation() {
        if(LOG) Log.v(TAG, "[readRoutePlanListInformation]");

        mComputerManager.readRoutPlanListInformation();
    }

    /**
     * The fileSize argument is passed on as given and is not checked against the number of bytes
     * actually read from the file.
     */
    public void sendWorkoutFit(long id, String name, int fileSize, int trainingSubtype, @NonNull File file, @NonNull SendWorkoutProgressListener listener) {
        if(LOG) Log.v(TAG, "[sendWorkoutFit]" + id);

        byte[] data = null;

        try {
            int size = (int) file.length();
            if(size > 0) {
                data = new byte[size];
                try (DataInputStream dataInputStream = new DataInputStream(new FileInputStream(file))) {
                    dataInputStream.readFully(data, 0, data.length);
                }

                if(LOG) Log.d(TAG, "[sendWorkoutFit]Starting to send fit..");

                // The listener is set before sending so it is in place when the manager starts
                // reporting progress for this transfer.
                mComputerManager.setSendWorkoutProgressListener(listener);

                // Always sent as an indoor training of FIT file type; the fourth argument is
                // passed as null.
                mComputerManager.sendWorkout(id, name, fileSize, null, Training.TRAINING_TYPE.enum_TRAINING_TYPE_INDOOR, trainingSubtype, Training.TRAINING_FILE_TYPE.enum_TRAINING_FILE_TYPE_FIT, data);
            } else {
                if(LOG) Log.d(TAG, "[sendWorkoutFit]File size is zero, skipping..");
            }
        } catch (Exception e) {
            Log.e(TAG, "[sendWorkoutFit]Error: " + e.toString());
        }
    }

    public void sendUseWorkout(@NonNull WorkoutFileData file) {
        if(LOG) Log.d(TAG, "[sendUseWorkout]id: " + file.getId());

        mComputerManager.sendUseWorkout(file);
    }

    public void readLanguagePack() {
        if(LOG) Log.v(TAG, "[readLanguagePack]");

        mComputerManager.readLanguagePack();
    }

    public void readLanguagePackList() {
        if(LOG) Log.v(TAG, "[readLanguagePackList]");

        mComputerManager.readLanguagePackList();
    }

    public void setLanguagePack(Config.LANGUAGE_TYPE type) {
        if(LOG) Log.d(TAG, "[setLanguagePack]" + type.name());

        mComputerManager.setLanguagePack(type);
    }

    /**
     * Returns false if the type has no asset or the asset cannot be read. True only means the data
     * was handed to the manager, not that the device accepted it.
     */
    public boolean addLanguagePack(Config.LANGUAGE_TYPE type) {
        if(LOG) Log.d(TAG, "[addLanguagePack]" + type.name());

        String[] filenameAndMd5 = getLanguagePackFilenameAndMD5(type);

        if(filenameAndMd5 == null) {
            return false;
        }

        String filename = filenameAndMd5[0];
        String md5 = filenameAndMd5[1];

        try {
            InputStream inputStream = mContext.getAssets().open(filename);

            int bytesRead;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            // read returns -1 at end of stream, so the loop copies every chunk of up to 1024 bytes
            // and stops only at the end.
            while ((bytesRead = inputStream.read(chunk, 0, chunk.length)) > -1) {
                outputStream.write(chunk, 0, bytesRead);
            }

            byte[] languagePackData = outputStream.toByteArray();
            outputStream.close();
            inputStream.close();

            // The MD5 from the lookup table is sent with the data, along with null as the last
            // argument.
            mComputerManager.addLanguagePack(type, languagePackData, md5, null);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public void readAlarmConfig() {
        if(LOG) Log.v(TAG, "[readAlarmConfig]");

        mComputerManager.readAlarmConfig();
    }

    public void writeAlarmConfig(Config.alarm_params_set_msg... alarmConfigs) {
        if(LOG) Log.v(TAG, "[writeAlarmConfig]");

        // Nothing is sent for an empty call; if every entry is null, an alarm message with no
        // entries is still sent.
        if(alarmConfigs.length == 0) return;

        Config.alarm_msg.Builder builder = Config.alarm_msg.newBuilder();

        for(Config.alarm_params_set_msg alarmConfig : alarmConfigs) {
            if(alarmConfig != null) {
                builder.addSetMsg(alarmConfig);
            }
        }

        mComputerManager.writeAlarmConfig(builder.build());
    }

    public void readSensorList() {
        if(LOG) Log.v(TAG, "[readSensorList]");

        mComputerManager.readSensorList();
    }

    public void connectSensor(Sensor.sensor_data_message sensor) {
        if(LOG) Log.d(TAG, "[connectSensor]" + sensor.getSensorBleName());

        mComputerManager.connectSensor(sensor);
    }

    public void deleteSensor(Sensor.sensor_data_message sensor) {
        if(LOG) Log.d(TAG, "[deleteSensor]" + sensor.getSensorBleName());

        mComputerManager.deleteSensor(sensor);
    }

    public void readWorkoutListInformation() {
        if(LOG) Log.v(TAG, "[readWorkoutListInformation]");

        mComputerManager.readWorkoutListInformation();
    }

    public void readWorkoutListByRange(Common.file_list_get_message message) {
        if(LOG) Log.v(TAG, "[readWorkoutListByRange]");

        mComputerManager.readWorkoutListByRange(message);
    }

    public void deleteWorkout(Training.training_list_message... trainings) {
        if(LOG) Log.v(TAG, "[deleteWorkout]");

        if(trainings.length == 0) return;

        // Wraps the array as a fixed-size list backed by the same array.
        mComputerManager.deleteWorkout(Arrays.asList(trainings));
    }

    public void readRoutPlanListInformation() {
        if(LOG) Log.v(TAG, "[readRoutPlanListInformation]");

        mComputerManager.readRoutPlanListInformation();
    }

    public void readRoutePlanList(Common.file_list_get_message message) {
        if(LOG) Log.v(TAG, "[readRoutePlanList]");

        mComputerManager.readRoutePlanList(message);
    }

    /**
     * Turns each entry into a device filename made of its id plus an extension chosen by file
     * type, then deletes them all in one request.
     */
    public void deleteRoutePlanFile(RoutePlan.route_plan_info_message... files) {
        if(LOG) Log.v(TAG, "[deleteRoutePlanFile]");

        if(files.length == 0) return;

        ArrayList<String> filenames = new ArrayList<>();
        for(RoutePlan.route_plan_info_message file : files) {
            switch (file.getFileType()) {
                case enum_ROUTE_PLAN_FILE_TYPE_XML:
                    // Example: id 42 with XML type becomes "42.xml"; entries of any other type are
                    // left out.
                    filenames.add(file.getId() + ".xml");
                    break;
                case enum_ROUTE_PLAN_FILE_TYPE_CNX:
                    filenames.add(file.getId() + ".cnx");
                    break;
            }
        }

        // If no entry had a known type, an empty filename array is still sent.
        mComputerManager.deleteRoutePlanFile(filenames.toArray(new String[filenames.size()]));
    }

    public void readUnit() {
        if(LOG) Log.v(TAG, "[readUnit]");

        mComputerManager.readUnit();
    }

    /**
     * Sends one unit message per item, all carrying the same unit type, for distance, elevation,
     * temperature and weight.
     */
    public void writeUnit(Config.UNIT_TYPE unitType) {
        if(LOG) Log.d(TAG, "[writeUnit]" + unitType.name());

        Config.unit_msg.Builder distanceBuilder = Config.unit_msg.newBuilder();
        distanceBuilder.setUnitItem(Config.UNIT_ITEM.enum_UNIT_ITEM_DISTANCE);
        distanceBuilder.setUnitType(unitType);

        Config.unit_msg.Builder elevationBuilder = Config.unit_msg.newBuilder();
        elevationBuilder.setUnitItem(Config.UNIT_ITEM.enum_UNIT_ITEM_ELEVATION);
        elevationBuilder.setUnitType(unitType);

        Config.unit_msg.Builder temperatureBuilder = Config.unit_msg.newBuilder();
        temperatureBuilder.setUnitItem(Config.UNIT_ITEM.enum_UNIT_ITEM_TEMPERATURE);
        temperatureBuilder.setUnitType(unitType);

        Config.unit_msg.Builder weightBuilder = Config.unit_msg.newBuilder();
        weightBuilder.setUnitItem(Config.UNIT_ITEM.enum_UNIT_ITEM_WEIGHT);
        weightBuilder.setUnitType(unitType);

        mComputerManager.writeUnit(distanceBuilder.build(), elevationBuilder.build(), temperatureBuilder.build(), weightBuilder.build());
    }

    public void writeUserInformation(X2UserInfo userInfo) {
        // The user info is converted to the device format on each call.
        mComputerManager.writeUserInformation(userInfo.convertToX2UserData());
    }

    public void readUserInformation() {
        if(LOG) Log.v(TAG, "[readUserInformation]");

        mComputerManager.readUserInformation();
    }

    /**
     * Replaces null arguments with empty strings, and skips the notification when the text is the
     * literal word "null" in any letter case.
     */
    public void sendMessageIncomingNotification(String contact, String number, String message, String app_display_name) {
        if(contact == null) {
            contact = "";
        }
        if(number == null) {
            number = "";
        }
        if(message == null) {
            message = "";
        }
        if(app_display_name == null) {
            app_display_name = "";
        }

        // Runs after the null replacement, so a real null message is sent as an empty text, while
        // the string "NULL" is dropped.
        if(message.equalsIgnoreCase("null")) return;

        // Strict mode is enabled on the manager right before each message notification is sent.
        mComputerManager.enableStrictMode();
        mComputerManager.sendMessageIncomingNotification(contact, number, message, app_display_name);
    }

    /**
     * Uses the same null-to-empty handling as message notifications but has no check for the
     * literal "null".
     */
    public void sendPhoneCallIncomingNotification(String contact, String number, String message, String app_display_name) {
        if(contact == null) {
            contact = "";
        }
        if(number == null) {
            number = "";
        }
        if(message == null) {
            message = "";
        }
        if(app_display_name == null) {
            app_display_name = "";
        }

        mComputerManager.enableStrictMode();
        mComputerManager.sendPhoneCallIncomingNotification(contact, number, message, app_display_name);
    }

    public void sendPhoneCallOperation(String contact, String number, String message, String app_display_name, Ins.INS_OPERATE_TYPE operateType) {
        // Unlike the notification methods, null arguments are passed to the manager unchanged.
        mComputerManager.sendPhoneCallOperation(contact, number, message, app_display_name, operateType);
    }

    public void setSensor(Sensor.sensor_data_message sensor) {
        mComputerManager.setSensor(sensor);
    }

    public void readFirmwareVersion() {
        if(LOG) Log.v(TAG, "[readFirmwareVersion]");

        mComputerManager.readFirmwareVersion();
    }

    public void sendEnterDFU() {
        if(LOG) Log.v(TAG, "[sendEnterDFU]");

        // Sends the command to enter DFU mode; how the device responds comes back through the
        // manager's callbacks.
        mComputerManager.sendEnterDFU();
    }
}
