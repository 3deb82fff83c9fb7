package com.belleria.connect.device.ble.x2.dfu;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melnevel.blelib.IGPDeviceManager;
import com.belleria.connect.device.ble.x2.X2Utility;

import java.util.Arrays;

/**
 * This tool will scan x2 device. If found the same as previously set,
 * it will execute x2 dfu process.
 *
 */
public class X2DfuHelper {
    private static final String TAG = "Tool_X2DfuHelper";
    private static final boolean LOG = true;
    public static final int SCAN_FOREVER = -1;

    /**
     * This flag is static, so all instances share it. While one helper is scanning, startScan on
     * any other helper only logs and returns.
     */
    private static boolean sIsScanning = false;

    public interface Listener {
        void onDfuDeviceNotFound();
    }

    private Context mContext = null;
    private Handler mHandler = null;
    private Runnable mStopScanRunnable = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private MyLeScanCallback mLeScanCallback = null;
    private Listener mListener = null;
    private byte[] mTargetManufacturerData = null;
    private String mZipPath = null;
    private X2DfuProgressListener mX2DfuProgressListener = null;

    /**
     * Constructor.
     *
     * @param context Context.
     * @param zipPath  String
     * @param targetManufacturerData byte[]. If the Manufacturer Data of advertisement matched this, execute DFU process.
     * @param listener Listener.
     * @param dfuProgressListener DfuProgressListener
     */
    public X2DfuHelper(Context context, String zipPath, byte[] targetManufacturerData, Listener listener, X2DfuProgressListener dfuProgressListener) {
        mContext = context;
        mTargetManufacturerData = targetManufacturerData;
        mZipPath = zipPath;
        mListener = listener;
        mX2DfuProgressListener = dfuProgressListener;
        // The main looper runs the timeout runnable on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // If the adapter is null, startScan and stopScan return without doing anything.
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    /**
     * Start scan DFU device.
     * The default timeout of this method is SCAN_FOREVER.
     * This mean it will scan forever.
     */
    public void startScan() {
        startScan(SCAN_FOREVER);
    }

    /**
     * Start scan DFU device. If found devices meet the criteria, it will execute
     * DFU process immediately.
     *
     * @param timeout int. Unit of Millisecond. Set this to SCAN_FOREVER will cause to
     *                scan forever.
     */
    public void startScan(int timeout) {
        if (mBluetoothAdapter == null) {
            return;
        }

        if (!sIsScanning) {
            sIsScanning = true;
            Log.d(TAG, "[startScan]");

            if (mLeScanCallback == null) {
                mLeScanCallback = new MyLeScanCallback();
            }

            mBluetoothAdapter.startLeScan(mLeScanCallback);

            // The runnable is created once and reused, so removeCallbacks in stopScan can cancel
            // the timeout that is still pending.
            if (mStopScanRunnable == null) {
                mStopScanRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // On timeout the scan is stopped first, and then the listener is told that
                        // no device was found.
                        stopScan();
                        if (mListener != null) {
                            mListener.onDfuDeviceNotFound();
                        }
                    }
                };
            }

            // With SCAN_FOREVER (-1) no stop is posted. The scan then runs until stopScan is
            // called or a matching device is found.
            if (mHandler != null && timeout != SCAN_FOREVER) {
                mHandler.postDelayed(mStopScanRunnable, timeout);
            }
        } else {
            Log.d(TAG, "[startScan]Already scanning..");
        }
    }

    /**
     * Stop scan DFU device.
     */
    public void stopScan() {
        // Before the first startScan the callback is still null, so a call here does nothing.
        if (mBluetoothAdapter == null || mLeScanCallback == null) {
            return;
        }

        Log.d(TAG, "[stopScan]");
        // Cancelling the pending timeout stops onDfuDeviceNotFound from firing after a manual stop
        // or a match.
        if (mHandler != null && mStopScanRunnable != null) {
            mHandler.removeCallbacks(mStopScanRunnable);
        }

        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        sIsScanning = false;
    }

    /**
     * Stop scanning for the DFU device.
     */
    public void closeBLE() {
        Log.d(TAG, "[closeBLE]");
        stopScan();
    }

    /**
     * Bluetooth LE scan callback. If found the same device as previously set, do
     * the DFU process.
     */
    private class MyLeScanCallback implements BluetoothAdapter.LeScanCallback {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            String deviceName = device.getName();

            // Only device names that start with "X2" and contain "_U" go on to the
            // manufacturer-data check.
            if (deviceName != null && deviceName.startsWith("X2") && deviceName.contains("_U")) {
                byte[] manufacturerData = X2Utility.getManufacturerData(scanRecord);
                // A null target never matches, because the advertised data must be non-null before
                // Arrays.equals runs.
                if (manufacturerData != null &&
                        Arrays.equals(mTargetManufacturerData, manufacturerData)) {

                    Log.d(TAG, "[onLeScan]X2 DFU device found. Name: " + deviceName +
                            ", address: " + device.getAddress());
                    // The scan stops before the upgrade starts, so a later advertisement cannot
                    // start a second DFU and the timeout is cancelled.
                    closeBLE();

                    IGPDeviceManager.Companion.upgradeByDFU(mContext, mZipPath, X2DfuService.class, mX2DfuProgressListener, "X2", device.getAddress());

                }
            }
        }
    }
}
