/*
 * Runs a timed Bluetooth LE scan and collects the devices it sees, keeping each BluetoothDevice
 * once. Through a caller-supplied DeviceFilter it also keeps a second list of the devices the
 * filter assigns a type. scanLeDevice starts or stops the scan, a posted Runnable stops it after
 * SCAN_PERIOD, and mLeScanCallback fills both lists.
 */
package com.belleria.connect.device.ble.i3;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.belleria.connect.device.ble.BLEDevice;
import com.belleria.connect.device.ble.BluetoothHelper;

import java.util.ArrayList;

public class X3BLEHelper {
	private static final String TAG = "X3_BluetoothHelper";
	private static final boolean LOG = true;
	
	private boolean mScanning;
	private Handler mHandler;
	private Context mContext;
	private long SCAN_PERIOD = 10000;
	
	private ArrayList<BluetoothDevice> mScannedDevices = null;
	private ArrayList<BLEDevice> mScannedCustomDevices = null;
	private DeviceFilter mCustomDeviceFilter = null;
	private BluetoothHelper.BLEListener mBLEListener = null;
	
	private BluetoothAdapter mBluetoothAdapter;
	
	public X3BLEHelper(Context context, DeviceFilter filter) {
		
		mContext = context;
		mCustomDeviceFilter = filter;
		mHandler = new Handler();
		
		final BluetoothManager bluetoothManager =
		        (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		// Every scan start and stop below goes through the adapter taken here.
		mBluetoothAdapter = bluetoothManager.getAdapter();
		
		if (mScannedDevices == null) {
			mScannedDevices = new ArrayList<BluetoothDevice>();
		}
		if (mScannedCustomDevices == null) {
			mScannedCustomDevices = new ArrayList<BLEDevice>();
		}
	}
	

	public void scanLeDevice(final boolean enable) {
		if (enable) {
			// Each enabling call cancels any pending stop and posts its own, SCAN_PERIOD (10 s) later.
			mHandler.removeCallbacksAndMessages(null);
			// This handler holds only these stop Runnables, so clearing it with
			// removeCallbacksAndMessages(null) just above drops the earlier one.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
				}
			}, SCAN_PERIOD);
			
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}
	
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			
			// When a listener is set, it hears every advertisement, repeats included, before the
			// duplicate check below.
			if (mBLEListener != null) {
				mBLEListener.onDeviceDiscovered(device, rssi);
			}
			if (!mScannedDevices.contains(device)) {
				if (LOG) Log.d(TAG, "[onLeScan]Device found. Name: " + device.getName() + ", address: " + device.getAddress());
				mScannedDevices.add(device);
				// The filter runs only on a device's first sighting, so its type comes from the
				// first scan record received; a result of DEVICE_TYPE_DEFAULT (-1) keeps the
				// device out of mScannedCustomDevices.
				if (mCustomDeviceFilter != null) {
					int deviceType = mCustomDeviceFilter.deviceType(device, rssi, scanRecord);
					if (deviceType != DeviceFilter.DEVICE_TYPE_DEFAULT) {
						if (LOG) Log.d(TAG, "[onLeScan]Adding custom device: " + device.getName());
						mScannedCustomDevices.add(new BLEDevice(device, deviceType));
					}
				}
			}
		}
	};
	
	/**
	 * Classifies a scan result; returning DEVICE_TYPE_DEFAULT means the device is not one of the
	 * custom types.
	 */
	public interface DeviceFilter {
		static final int DEVICE_TYPE_DEFAULT = -1;
		int deviceType(BluetoothDevice device, int rssi, byte[] scanRecord);
	}
	
	public interface BLEListener {
		public void onDeviceDiscovered(BluetoothDevice device, int rssi);
		public void onConnected(BluetoothDevice device);
		public void onDisconnected(BluetoothDevice device);
		public void onConnectionTimeout(BluetoothDevice device);
		public void onValueChanged(BluetoothDevice device, int hb);
	}
}
