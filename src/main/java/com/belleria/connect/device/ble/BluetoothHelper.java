/*
 * Wraps an Android Bluetooth LE adapter to scan for devices, keep one GATT connection and pass
 * heart-rate readings to a BLEListener. startScan registers MyLeScanCallback, which fills the
 * scanned-device lists and asks the optional DeviceFilter to classify each new device; stopScan or
 * a delayed runnable ends the scan. connect opens or reuses mBluetoothGatt, whose
 * MyBluetoothGattCallback reports connection changes, enables notifications on the target
 * characteristic once services are discovered, and decodes heart-rate values. The target IDs must
 * be set, as connectToHeartRateMonitor does, before discovery finishes. closeBLE releases the
 * connection and its timeout timer, and the scanning flag is static, so all instances share it.
 */
package com.belleria.connect.device.ble;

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
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BluetoothHelper
{
	/**
	 * Reports only whether the device declares the Bluetooth LE system feature; it says nothing
	 * about whether Bluetooth is switched on, which BLE_Enabled checks.
	 */
	public static boolean BLE_Supported(Context context)
	{
		boolean supported = false;

		supported = context.getPackageManager().hasSystemFeature(
		        PackageManager.FEATURE_BLUETOOTH_LE);

		if (LOG)
		{
			if (supported)
			{
				Log.d(TAG, "BLE supported");
			}
			else
			{
				Log.d(TAG, "BLE not supported");
			}
		}

		return supported;
	}

	public static boolean BLE_Enabled(Context context)
	{
		boolean enabled = false;
		BluetoothManager bluetoothManager = (BluetoothManager) context
		        .getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = bluetoothManager.getAdapter();
		// A missing adapter counts as not enabled, so false covers both a device with no Bluetooth
		// adapter and Bluetooth switched off.
		if (adapter != null && adapter.isEnabled())
		{
			enabled = true;
		}
		return enabled;
	}

	public static Set<BluetoothDevice> getBondedDevices(Context context)
	{
		BluetoothManager bluetoothManager = (BluetoothManager) context
		        .getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = bluetoothManager.getAdapter();

		return adapter.getBondedDevices();
	}

	/**
	 * Interface to be implemented for customized device type
	 */
	public interface DeviceFilter
	{
		/**
		 * Returned by deviceType to mean the device is not a custom type; any other value makes
		 * onLeScan store the device as a BLEDevice carrying that type.
		 */
		int DEVICE_TYPE_DEFAULT = -1;

		/**
		 * Called once per scan for each newly seen device, with its signal strength and raw
		 * advertisement bytes.
		 */
		int deviceType(BluetoothDevice device, int rssi, byte[] scanRecord);
	}

	public interface BLEListener
	{
		public void onDeviceDiscovered(BluetoothDevice device, int rssi);

		public void onConnected(BluetoothDevice device);

		public void onDisconnected(BluetoothDevice device);

		public void onValueChanged(BluetoothDevice device, int value);

		public void onConnectionTimeout(BluetoothDevice device);
	}

	/**
	 * Short 16-bit service IDs in hex; onServicesDiscovered expands them into full UUIDs using the
	 * Bluetooth base UUID.
	 */
	public static final String SERVICE_ID_HEART_RATE = "180d";
	public static final String SERVICE_ID_ALERT_NOTIFICATION = "1811";

	private static final String CHARACTERISTIC_ID_HEART_RATE = "2a37";
	/**
	 * Standard client characteristic configuration descriptor; writing the notification-enable
	 * value to it makes the remote device start sending notifications.
	 */
	private static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

	/**
	 * Passed as scanPeriod to mean that no automatic stop timer is posted.
	 */
	public static final int SCAN_FOREVER = -1;

	private static final String TAG = "Tool_BluetoothHelper";
	private static final boolean LOG = true;

	/**
	 * Static, so a scan started by any instance makes startScan on every other instance return
	 * early until a stopScan call clears it.
	 */
	private static boolean sIsScanning = false;

	/**
	 * Milliseconds before connect(String) gives up: after 45000 ms, that is 45 s, the listener is
	 * told of the timeout and the connection is closed.
	 */
	private static final int CONNECT_TIMEOUT = 45000;

	public static boolean isScanning()
	{
		return sIsScanning;
	}

	/**
	 * Each list stays null until the first startScan, so the getters return null before then;
	 * later scans clear and refill the same list objects.
	 */
	private ArrayList<BluetoothDevice> mScannedDevices = null;
	private ArrayList<BluetoothDevice> mScannedHeartRateMonitors = null;
	private ArrayList<BLEDevice> mScannedCustomDevices = null;

	private Context mContext = null;
	private Handler mHandler = null;
	private Runnable mStopScanRunnable = null;
	private Runnable mStopConnectRunnable = null;
	private BluetoothAdapter mBluetoothAdapter = null;
	private MyLeScanCallback mLeScanCallback = null;
	private BluetoothGatt mBluetoothGatt = null;
	private MyBluetoothGattCallback mBluetoothGattCallback = null;
	/**
	 * Short hex IDs that pick which characteristic gets notifications after service discovery;
	 * only connectToHeartRateMonitor sets them and nothing in this class clears them, so they also
	 * apply to later connect calls.
	 */
	private String mTargetServiceID = null;
	private String mTargetCharacteristicID = null;

	private BLEListener mBLEListener = null;
	private DeviceFilter mCustomDeviceFilter = null;

	/**
	 * @param context
	 * @param listener
	 * @param customDeviceFilter
	 *            optional, pass null if only need heart-rate monitors
	 */
	public BluetoothHelper(Context context, BLEListener listener,
	        DeviceFilter customDeviceFilter)
	{
		mContext = context;
		// The Handler binds to the looper of the constructing thread, so the scan and connection
		// timers run on that thread, and construction needs a thread that has a looper.
		mHandler = new Handler();

		// Get a reference to the adapter
		mBluetoothAdapter = ((BluetoothManager) context
		        .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

		mBLEListener = listener;
		mCustomDeviceFilter = customDeviceFilter;
	}

	public void startScan()
	{
		startScan(SCAN_FOREVER);
	}

	/**
	 * Start Bluetooth scanning
	 * 
	 * @param scanPeriod
	 *            in milliseconds, or {@link #SCAN_FOREVER} to scan until
	 *            {@link #stopScan()} is called
	 */
	@SuppressWarnings("deprecation")
	public void startScan(int scanPeriod)
	{
		// Without an adapter the scan is skipped and sIsScanning stays false.
		if (mBluetoothAdapter == null)
		{
			return;
		}
		// A second call while a scan runs neither restarts nor extends it; the earlier stop timer,
		// if one was posted, still applies.
		if (sIsScanning)
		{
			if (LOG)
			{
				Log.d(TAG, "[startScan]Already scanning..");
			}
			return;
		}
		sIsScanning = true;
		if (LOG)
		{
			Log.d(TAG, "[startScan]");
		}

		if (mLeScanCallback == null)
		{
			mLeScanCallback = new MyLeScanCallback();
		}
		if (mScannedDevices == null)
		{
			mScannedDevices = new ArrayList<BluetoothDevice>();
		}
		if (mScannedHeartRateMonitors == null)
		{
			mScannedHeartRateMonitors = new ArrayList<BluetoothDevice>();
		}
		if (mScannedCustomDevices == null)
		{
			mScannedCustomDevices = new ArrayList<BLEDevice>();
		}
		// Clearing on each start means the lists hold only devices seen in the current scan.
		mScannedDevices.clear();
		mScannedHeartRateMonitors.clear();
		mScannedCustomDevices.clear();

		mBluetoothAdapter.startLeScan(mLeScanCallback);

		// Stops scanning after a pre-defined scan period
		if (mStopScanRunnable == null)
		{
			mStopScanRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					stopScan();
				}
			};
		}
		// For example, startScan(10000) posts stopScan to run 10 s later; SCAN_FOREVER posts
		// nothing, so the scan lasts until stopScan is called.
		if (mHandler != null && scanPeriod != SCAN_FOREVER)
		{
			mHandler.postDelayed(mStopScanRunnable, scanPeriod);
		}
	}

	@SuppressWarnings("deprecation")
	public void stopScan()
	{
		// Before any startScan there is no callback to unregister, so the call does nothing and
		// sIsScanning is left as it is.
		if (mBluetoothAdapter == null || mLeScanCallback == null)
		{
			return;
		}

		if (LOG)
		{
			Log.d(TAG, "[stopScan]");
		}

		if (mHandler != null && mStopScanRunnable != null)
		{
			// Cancelling the pending stop keeps a timer from an earlier scan from ending a later
			// scan early.
			mHandler.removeCallbacks(mStopScanRunnable);
		}

		mBluetoothAdapter.stopLeScan(mLeScanCallback);
		sIsScanning = false;
	}

	/**
	 * Connects to the GATT server hosted on the Bluetooth LE device.
	 * 
	 * @param address
	 *            The device address of the destination device.
	 * @return Return true if the connection is initiated successfully. The
	 *         connection result is reported asynchronously through the
	 *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 *         callback.
	 */
	public boolean connect(String address)
	{
		if (mBluetoothAdapter == null)
		{
			if (LOG)
			{
				Log.w(TAG, "[connect]BluetoothAdapter not initialized.");
			}
			return false;
		}

		if (address == null)
		{
			if (LOG)
			{
				Log.w(TAG, "[connect]Address is null.");
			}
			return false;
		}

		// Stays true on the new-connection path, because connectGatt's result is only stored in
		// mBluetoothGatt; only the reuse path can make it false.
		boolean connected = true;
		try
		{
			final BluetoothDevice device = mBluetoothAdapter
			        .getRemoteDevice(address);
			if (device == null)
			{
				if (LOG)
				{
					Log.w(TAG, "[connect]Device not found.");
				}
				return false;
			}

			if (mBluetoothGattCallback == null)
			{
				mBluetoothGattCallback = new MyBluetoothGattCallback();
			}

			// We want to directly connect to the device, so we are setting the
			// autoConnect parameter to false.
			if (mBluetoothGatt != null
			        && address.equals(mBluetoothGatt.getDevice().getAddress()))
			{
				if (LOG)
				{
					Log.d(TAG,
					        "[connect]Use an existing mBluetoothGatt for connection to "
					                + mBluetoothGatt.getDevice().getName());
				}
				// A GATT for the same address is reconnected rather than rebuilt; a different
				// address first goes through closeBLE, so only one GATT is open at a time.
				connected = mBluetoothGatt.connect();
			}
			else
			{
				// Need to close existing BLE connection
				closeBLE();

				if (LOG)
				{
					Log.d(TAG, "[connect]Creating a new connection to "
					        + device.getName());
				}
				mBluetoothGatt = device.connectGatt(mContext, false,
				        mBluetoothGattCallback);
			}

			// Start a timer to stop the attempt of connection
			if (mHandler != null)
			{
				if (mStopConnectRunnable != null)
				{
					// Each call replaces any earlier timer, so only the latest attempt can time
					// out.
					mHandler.removeCallbacks(mStopConnectRunnable);
				}
				mStopConnectRunnable = new Runnable()
				{
					@Override
					public void run()
					{
						if (mBLEListener != null)
						{
							mBLEListener.onConnectionTimeout(device);
						}
						// After a timeout closeBLE drops the GATT, so the next connect builds a
						// new one.
						closeBLE();
					}
				};
				mHandler.postDelayed(mStopConnectRunnable, CONNECT_TIMEOUT);
			}

			return connected;
		}
		catch (Exception e)
		{
			if (LOG)
			{
				Log.w(TAG,
				        "[connect]Failed to connect to the device, error: "
				                + e.toString());
			}
			return false;
		}
	}

	/**
	 * Connects to the GATT server hosted on the Bluetooth LE device.
	 * 
	 * @param device
	 *            The destination device.
	 * @return Return true if the connection is initiated successfully. The
	 *         connection result is reported asynchronously through the
	 *         {@code android.bluetooth.BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 *         callback.
	 */
	public boolean connect(BluetoothDevice device)
	{
		if (mBluetoothAdapter == null)
		{
			if (LOG)
			{
				Log.w(TAG, "[connect]BluetoothAdapter not initialized.");
			}
			return false;
		}

		if (device == null)
		{
			if (LOG)
			{
				Log.w(TAG, "[connect]Device is null.");
			}
			return false;
		}

		try
		{
			if (mBluetoothGattCallback == null)
			{
				mBluetoothGattCallback = new MyBluetoothGattCallback();
			}

			// BluetoothDevice equality compares addresses, so asking again for the same device
			// reuses the existing GATT through connect().
			if (mBluetoothGatt != null
			        && mBluetoothGatt.getDevice().equals(device))
			{
				if (LOG)
				{
					Log.d(TAG,
					        "[connect]Use an existing mBluetoothGatt for connection to "
					                + mBluetoothGatt.getDevice().getName());
				}
				return mBluetoothGatt.connect();
			}
			else
			{
				// Need to close existing BLE connection
				closeBLE();

				if (LOG)
				{
					Log.d(TAG, "[connect]Creating a new connection to "
					        + device.getName());
				}
				// autoConnect is set to true here.
				mBluetoothGatt = device.connectGatt(mContext, true,
				        mBluetoothGattCallback);

				// Returns true once connectGatt has been called, without checking its result;
				// unlike connect(String), no timeout timer is posted, so with autoConnect the
				// attempt can stay pending until closeBLE.
				return true;
			}
		}
		catch (Exception e)
		{
			if (LOG)
			{
				Log.w(TAG,
				        "[connect]Failed to connect to the device, error: "
				                + e.toString());
			}
			return false;
		}
	}

	public boolean connectToHeartRateMonitor(String address)
	{
		// Set the target service/ characteristic IDs so that we can use them to
		// init Heart Rate Monitor before connecting
		mTargetServiceID = SERVICE_ID_HEART_RATE;
		mTargetCharacteristicID = CHARACTERISTIC_ID_HEART_RATE;

		// Goes through the address overload, so the 45 s timeout applies; notifications are
		// enabled later, in onServicesDiscovered.
		return connect(address);
	}

	public void closeBLE()
	{
		if (LOG)
		{
			Log.d(TAG, "[closeBLE]");
		}

		if (mBluetoothGatt != null)
		{
			// disconnect comes before close, and the field is nulled so connect can no longer
			// reuse this GATT.
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			mBluetoothGatt = null;
			// The connection timer is cancelled only when a GATT was open.
			if (mStopConnectRunnable != null)
			{
				mHandler.removeCallbacks(mStopConnectRunnable);
				mStopConnectRunnable = null;
			}
		}
	}

	public ArrayList<BluetoothDevice> getScannedDevices()
	{
		// Returned directly, so callers see the live list that onLeScan keeps adding to.
		return mScannedDevices;
	}

	public ArrayList<BluetoothDevice> getScannedHeartRateMonitors()
	{
		return mScannedHeartRateMonitors;
	}

	public ArrayList<BLEDevice> getScannedCustomDevices()
	{
		return mScannedCustomDevices;
	}

	private class MyLeScanCallback implements BluetoothAdapter.LeScanCallback
	{
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
		        byte[] scanRecord)
		{
			// The listener hears every advertisement, repeats included, while the lists below keep
			// one entry per device.
			if (mBLEListener != null)
			{
				mBLEListener.onDeviceDiscovered(device, rssi);
			}

			// contains relies on address equality, so each device is stored, and shown to the
			// filter, only once per scan.
			if (!mScannedDevices.contains(device))
			{
				if (LOG)
				{
					Log.d(TAG, "[onLeScan]Device found. Name: "
					        + device.getName() + ", address: "
					        + device.getAddress());
				}
				mScannedDevices.add(device);

				if (mCustomDeviceFilter != null)
				{
					int deviceType = mCustomDeviceFilter.deviceType(device,
					        rssi, scanRecord);

					if (deviceType != DeviceFilter.DEVICE_TYPE_DEFAULT)
					{
						if (LOG)
						{
							Log.d(TAG, "[onLeScan]Adding custom device: "
							        + device.getName());
						}
						mScannedCustomDevices.add(new BLEDevice(device,
						        deviceType));
					}
				}
			}
		}
	}

	// Various callback methods defined by the BLE API.
	private class MyBluetoothGattCallback extends BluetoothGattCallback
	{
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
		        int newState)
		{
			// On connect, the timeout is cancelled and the listener is told; service discovery is
			// also requested in this branch, and its outcome arrives in onServicesDiscovered.
			if (newState == BluetoothProfile.STATE_CONNECTED)
			{
				if (LOG)
				{
					Log.d(TAG, "[onConnectionStateChange]Connected to "
					        + gatt.getDevice().getName()
					        + ". Starting service discovery:"
					        + mBluetoothGatt.discoverServices());
				}

				// Cancel the connection timeout timer
				if (mHandler != null && mStopConnectRunnable != null)
				{
					mHandler.removeCallbacks(mStopConnectRunnable);
					mStopConnectRunnable = null;
				}

				if (mBLEListener != null)
				{
					mBLEListener.onConnected(gatt.getDevice());
				}
			}
			else if (newState == BluetoothProfile.STATE_DISCONNECTED)
			{
				if (LOG)
				{
					Log.d(TAG, "[onConnectionStateChange]Disconnected from "
					        + gatt.getDevice().getName());
				}

				// A disconnect leaves mBluetoothGatt open, so a later connect to the same device
				// reuses it.
				if (mBLEListener != null)
				{
					mBLEListener.onDisconnected(gatt.getDevice());
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status)
		{
			if (status == BluetoothGatt.GATT_SUCCESS)
			{
				if (LOG)
				{
					Log.d(TAG, "[onServicesDiscovered]Name: "
					        + gatt.getDevice().getName());
				}

				if (mTargetServiceID != null && mTargetCharacteristicID != null)
				{
					// The short ID is parsed as hex and padded into the base UUID: 180d becomes
					// 0x180d, that is 6157, formatted as 0000180d-0000-1000-8000-00805f9b34fb.
					BluetoothGattService service = gatt
					        .getService(UUID
					                .fromString(String
					                        .format("%08x-0000-1000-8000-00805f9b34fb",
					                                Integer.valueOf(
					                                        mTargetServiceID,
					                                        16))));
					if (service == null)
					{
						if (LOG)
						{
							Log.w(TAG, "[onServicesDiscovered]Target service not found");
						}
						return;
					}
					List<BluetoothGattCharacteristic> characteristics = service
					        .getCharacteristics();
					for (final BluetoothGattCharacteristic current : characteristics)
					{
						// Matches by substring of the UUID text, so 2a37 matches
						// 00002a37-0000-1000-8000-00805f9b34fb; only the first match is
						// configured.
						if (current.getUuid().toString()
						        .contains(mTargetCharacteristicID))
						{
							if (LOG)
							{
								Log.d(TAG, "Found characteristic ID: "
								        + current.getUuid());
							}
							// This only enables local delivery of notifications; the descriptor
							// write below tells the device to send them.
							gatt.setCharacteristicNotification(current, true);
							BluetoothGattDescriptor descriptor = current
							        .getDescriptor(UUID
							                .fromString(CLIENT_CHARACTERISTIC_CONFIG));
							descriptor
							        .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
							mBluetoothGatt.writeDescriptor(descriptor);

							break;
						}
					}
				}
			}
			else
			{
				if (LOG)
				{
					Log.w(TAG, "[onServicesDiscovered]Unsuccessful, status: "
					        + status);
				}
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
		        BluetoothGattCharacteristic characteristic)
		{
			String logMessage = "[onCharacteristicChanged]From "
			        + gatt.getDevice().getName();

			int heartRate;

			// Decodes a heart-rate measurement: bit 0 of the flags byte at offset 0 selects an
			// 8-bit or 16-bit value starting at offset 1, so bytes 00 48 give 72 BPM and bytes 01
			// 48 00 give 72 as little-endian UINT16; other characteristics are ignored.
			if (characteristic.getUuid().toString()
			        .contains(CHARACTERISTIC_ID_HEART_RATE))
			{
				int format = -1;
				int flags = characteristic.getIntValue(
				        BluetoothGattCharacteristic.FORMAT_UINT8, 0);
				if ((flags & 0x01) != 0)
				{
					// Heart rate format is UINT16.
					format = BluetoothGattCharacteristic.FORMAT_UINT16;
					logMessage += ". Heart rate format UINT16";
				}
				else
				{
					// Heart rate format is UINT8.
					format = BluetoothGattCharacteristic.FORMAT_UINT8;
					logMessage += ". Heart rate format UINT8";
				}
				heartRate = characteristic.getIntValue(format, 1);
				if (LOG)
				{
					Log.d(TAG, logMessage + ". BPM: " + heartRate);
				}
				if (mBLEListener != null)
				{
					mBLEListener.onValueChanged(gatt.getDevice(), heartRate);
				}
			}
		}
	}
}
