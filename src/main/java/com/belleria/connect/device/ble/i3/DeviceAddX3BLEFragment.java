/*
 * Lists nearby Bluetooth LE devices whose names start with one of three prefixes and that are not
 * already stored as X3 devices, then registers the one the user taps. onCreateView creates the
 * Handler and starts a scan, and a posted StopsScanning ends that scan after SCAN_PERIOD. Each
 * scan result must pass the name check and addMacIfAbsent before it is added to MyAdapter on the
 * UI thread. Tapping a row stops the scan, inserts a DeviceInfo into the database, queues a pop of
 * the back stack to the "MyDevice" entry and starts X3Service with that device. onDestroyView
 * cancels the pending Runnables and stops the scan, so neither touches the views afterwards.
 */
package com.belleria.connect.device.ble.i3;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belleria.connect.R;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.device.DeviceInfo;
import com.belleria.connect.device.DeviceSettingActivity;
import com.belleria.connect.device.DeviceSyncStatus;
import com.belleria.connect.device.MyDevice;
import com.belleria.connect.device.ble.BLEUtility;
import com.belleria.connect.uiComp.MyDialogFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class DeviceAddX3BLEFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "DeviceAddX3BLEFragment";
	private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * Length of one scan in milliseconds; StopsScanning is posted this far ahead, so 10000 ends a
	 * scan after 10 s.
	 */
	private static final long SCAN_PERIOD = 10000;

	private DeviceInfo mDeviceInfo = null;
	private Activity mActivity = null;

	private ListView mListView = null;
	private MyAdapter mAdapter = null;
	private BluetoothAdapter mBluetoothAdapter;
	private Handler mHandler = null;
	private Runnable mAutoPopBack = null;
	private Resources mResources = null;

	/**
	 * Name prefixes the scan callback accepts; a device whose name starts with none of them is
	 * never listed.
	 */
	private String nameStart1 = "iGS";
	private String nameStart2 = "X3";
	private String nameStart3 = "x3";
	private ImageView mStatus_pic;
	private ProgressBar mStepOneProgressBar = null;
	private boolean mScanning = false;
	
	/**
	 * MACs to suppress in scan results. Every scanLeDevice call rebuilds it from the X3 devices in
	 * the database, and addMacIfAbsent grows it as devices are found, so stored devices are not
	 * added and each new address passes at most once per scan.
	 */
	List<String> deviceMACList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "[onCreate]");
		setHasOptionsMenu(true);
		mActivity = getActivity();
		mDeviceInfo = getDeviceInfoFromBundle();
		mResources = getResources();
		
		boolean autoSync = true;
		BLEUtility.startAutoSyncX3(mActivity, autoSync);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(TAG, "[onCreateView]");
		View view = inflater.inflate(R.layout.fragment_device_add_x3_ble, container, false);
		initView(view);
		// Created before scanLeDevice(true) below, which posts the stop Runnable on it.
		mHandler = new Handler();
		
		final BluetoothManager bluetoothManager =
		        (BluetoothManager) mActivity.getSystemService(Context.BLUETOOTH_SERVICE);

		// Without a BluetoothManager no adapter is taken and no scan starts, so the list stays
		// empty.
		if (bluetoothManager != null) {
			mBluetoothAdapter = bluetoothManager.getAdapter();
			scanLeDevice(true);
		}
		
		
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.v(TAG, "[onActivityCreated]");
		// The title depends on whether the arguments carried a DeviceInfo: none means adding a new
		// device, otherwise it is a repair of an existing one.
		if (mActivity instanceof DeviceSettingActivity) {
			if (mDeviceInfo == null) {
				((DeviceSettingActivity) mActivity).updateTitle(R.string.Device_fragment_title_device_add);
			} else {
				((DeviceSettingActivity) mActivity).updateTitle(R.string.Device_device_detail_repair);
			}
		}
		if (mHandler == null) {
			mHandler = new Handler();
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		Log.v(TAG, "[onDestroyView]");
		// Removing both Runnables keeps StopsScanning from touching destroyed views and the pop
		// from running after the view is gone; nulling the handler makes the item-click path skip
		// posting the pop.
		if (mHandler != null) {
			mHandler.removeCallbacks(mAutoPopBack);
			mHandler.removeCallbacks(stopsScanning);
			stopsScanning = null;
			mHandler = null;
		}
		// Stops the scan here as well, since a scan started less than SCAN_PERIOD ago would
		// otherwise keep calling mLeScanCallback.
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		mBluetoothAdapter = null;
		super.onDestroyView();
	}

	/**
	 * Binds the views, wires clicks to onClick and installs the adapter; it must run before
	 * scanLeDevice, which sets the visibility of mStepOneProgressBar and mStatus_pic.
	 */
	private void initView(View view) {

		mStepOneProgressBar = (ProgressBar) view.findViewById(R.id.device_add_x3_ble_status_progressbar);
		mListView = (ListView) view.findViewById(R.id.device_add_x3_ble_devicelist);
		mStatus_pic = (ImageView) view.findViewById(R.id.device_add_x3_ble_status_icon);
		mStatus_pic.setOnClickListener(this);
		view.findViewById(R.id.device_add_x3_ble_step_1_button).setOnClickListener(this);
		view.findViewById(R.id.device_add_x3_ble_step_1_text).setOnClickListener(this);

		mAdapter = new MyAdapter(mActivity);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Stops the scan first so no new rows arrive while the chosen device is
				// registered.
				scanLeDevice(false);
				final BluetoothDevice device = ((MyAdapter) mListView.getAdapter()).getmLeDevices().get(position);
				// The suffix is "A" plus the last six hex digits of the MAC: "AA:BB:CC:DD:EE:FF"
				// becomes "AABBCCDDEEFF", and substring(6, 12) gives "DDEEFF". A device named "X3"
				// is therefore stored as "X3ADDEEFF", the same text getView shows.
				String mac = "A"+device.getAddress().replace(":", "").substring(6, 12);
				String name_temp = device.getName()+mac;
				
				DeviceInfo mDeviceInfo = new DeviceInfo(name_temp, MyDevice.Type.X3, null, device.getAddress(), true,
						false, false, DeviceSyncStatus.DEFAULT,
						Calendar.getInstance().getTimeInMillis());
				DataBaseUtils.insertDevice(mActivity, mDeviceInfo);
				
				if (mHandler != null) {
					mAutoPopBack = new autoPopBack();
					// post only queues the pop, so the rest of this handler, including starting
					// X3Service, runs before the fragment leaves the screen.
					mHandler.post(mAutoPopBack);
					
				}
				
				// The local variable shadows the field; this line copies the new device into the
				// fragment's field.
				DeviceAddX3BLEFragment.this.mDeviceInfo= mDeviceInfo;
				
				Intent intent = new Intent(mActivity, X3Service.class);
				intent.setAction("X3Service.Action.New.sync");
				intent.putExtra("X3Service.Key.Device", mDeviceInfo);
				mActivity.startService(intent);
			}
		});
	}

	/**
	 * Returns the DeviceInfo stored under "DeviceInfo" in the arguments, or null when there are no
	 * arguments or the value is missing or of another type.
	 */
	private DeviceInfo getDeviceInfoFromBundle() {
		DeviceInfo deviceInfo = null;
		Bundle bundle = getArguments();
		if (bundle != null) {
			Serializable obj = bundle.getSerializable("DeviceInfo");
			if (obj != null && obj instanceof DeviceInfo) {
				deviceInfo = (DeviceInfo) obj;
				Log.d(TAG, "[getDeviceInfoFromBundle]DeviceInfo from bundle: " + deviceInfo.mName);
			} else {
				Log.d(TAG, "[getDeviceInfoFromBundle]DeviceInfo not found");
			}
		} else {
			Log.d(TAG, "[getDeviceInfoFromBundle]Bundle not found");
		}
		return deviceInfo;
	}

	private class autoPopBack implements Runnable {

		@Override
		public void run() {
			Log.v(TAG, "[autoPopBack]");
			// Pops every entry above the one named "MyDevice", and because of
			// POP_BACK_STACK_INCLUSIVE that entry too.
			getFragmentManager().popBackStackImmediate("MyDevice", FragmentManager.POP_BACK_STACK_INCLUSIVE);		
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		
		// Tapping the status icon restarts the scan; stopping first and then starting again
		// reschedules the 10 s stop timer from now.
		case R.id.device_add_x3_ble_status_icon:
			mStatus_pic.setVisibility(View.INVISIBLE);
			if (mScanning && mBluetoothAdapter != null) {
				scanLeDevice(false);
			}
			scanLeDevice(true);
			break;
		case R.id.device_add_x3_ble_step_1_button:
		case R.id.device_add_x3_ble_step_1_text:
			// The callbacks are empty, so the dialog only displays the four images below;
			// setCancelable(false) keeps back presses and outside taps from dismissing it.
			MyDialogFragment.X3DescriptionDialogCallback inter = new MyDialogFragment.X3DescriptionDialogCallback() {

				@Override
				public void clickOkButton() {
				}
				@Override
				public void clickNextButton() {
				}
				@Override
				public void clickBackButton() {
				}
			};
			ArrayList<Integer> photos = new ArrayList<Integer>();
			photos.add(R.drawable.match_img_1);
			photos.add(R.drawable.match_img_2);
			photos.add(R.drawable.match_img_3_1);
			photos.add(R.drawable.match_img_3_2);
			MyDialogFragment newFragment = new MyDialogFragment(inter, photos);
			newFragment.setCancelable(false);
			newFragment.show(getFragmentManager(), "X3");
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the found devices in discovery order; addDevice skips a device equal to one already in
	 * the list, so a MAC that passes addMacIfAbsent again after a rescan still yields a single
	 * row.
	 */
	class MyAdapter extends BaseAdapter {
		private ArrayList<BluetoothDevice> mLeDevices;
		private LayoutInflater mInflator;

		public MyAdapter(Context mContext) {
			super();
			mLeDevices = new ArrayList<BluetoothDevice>();
			mInflator = LayoutInflater.from(mContext);
		}

		public void addDevice(BluetoothDevice device) {
			if (!mLeDevices.contains(device)) {
				mLeDevices.add(device);
			}
		}

		public ArrayList<BluetoothDevice> getmLeDevices() {
			return mLeDevices;
		}

		public void clear() {
			mLeDevices.clear();
		}

		@Override
		public int getCount() {
			return mLeDevices.size();
		}

		@Override
		public Object getItem(int i) {
			return mLeDevices.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The row position serves as the id; onItemClick reads the device by position from
			// getmLeDevices.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			// General ListView optimization code.
			if (view == null) {
				view = mInflator.inflate(R.layout.item_device_setting, null);
				viewHolder = new ViewHolder();
				viewHolder.deviceName = (TextView) view.findViewById(R.id.HRM_name_textview);
				viewHolder.deviceAddress = (TextView) view.findViewById(R.id.HRM_status_textview);
				viewHolder.choice_img = (ImageView) view.findViewById(R.id.HRM_choice_img);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// The selection mark and the address line are hidden in every row, so only the name
			// text is shown.
			viewHolder.choice_img.setVisibility(View.INVISIBLE);
			BluetoothDevice device = mLeDevices.get(i);
			final String deviceName_BT = device.getName();
			// mac, use for name
			String mac ="A"+device.getAddress().replace(":", "").substring(6, 12);
			String name_temp = deviceName_BT+mac;
			// Devices without a name show a placeholder string instead of the name plus MAC
			// suffix.
			if ((deviceName_BT != null) && (deviceName_BT.length() > 0)) {
				viewHolder.deviceName.setText(name_temp);
			} else {
				viewHolder.deviceName.setText(R.string.no_fit_data);
			}
			viewHolder.deviceAddress.setVisibility(View.GONE);

			return view;
		}

		class ViewHolder {
			TextView deviceName;
			TextView deviceAddress;
			ImageView choice_img;
		}
	}

	private StopsScanning stopsScanning;

	/**
	 * Every call, start or stop, first rebuilds deviceMACList from the X3 devices in the database,
	 * so addresses found in an earlier scan but not saved can pass addMacIfAbsent again.
	 */
	private void scanLeDevice(final boolean enable) {

		List<DeviceInfo> masterList = DataBaseUtils.queryDeviceInfoByType(mActivity, MyDevice.Type.X3);
		// The scan callback extends this list through addMacIfAbsent, which locks on the list
		// itself.
		List<String> macs = Collections.synchronizedList(new ArrayList<String>());
		for(DeviceInfo item:masterList) {
			macs.add(item.mBLEMac);
		}
		deviceMACList = macs;
		
		if (enable) {	
			// Cancels the earlier stop, so a restarted scan gets a full SCAN_PERIOD instead of
			// ending on the old schedule.
			if (stopsScanning != null) mHandler.removeCallbacks(stopsScanning);
			stopsScanning = new StopsScanning();
			mHandler.postDelayed(stopsScanning, SCAN_PERIOD);

			mScanning = true;
			mStepOneProgressBar.setVisibility(View.VISIBLE);
			mStatus_pic.setVisibility(View.INVISIBLE);
			if (mBluetoothAdapter != null) {
				mBluetoothAdapter.startLeScan(mLeScanCallback);
			}
		} else {
			mScanning = false;
			mStepOneProgressBar.setVisibility(View.INVISIBLE);
			mStatus_pic.setVisibility(View.VISIBLE);
			if (mBluetoothAdapter != null) {
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
		}

	}

	/**
	 * The check and the add run under the list's own lock, the monitor synchronizedList also uses,
	 * so two results for one MAC cannot both return true; true means the MAC was new.
	 */
	private boolean addMacIfAbsent(List<String> macs, String mac) {
		synchronized (macs) {
			if (macs.contains(mac)) {
				return false;
			}
			macs.add(mac);
			return true;
		}
	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
			
			String myDeviceName = device.getName();
			if (myDeviceName == null)
				return;
			String startName = "";
			// For any other name startName stays empty, and the empty check below then rejects the
			// device.
			if (myDeviceName.startsWith(nameStart1) || myDeviceName.startsWith(nameStart2) || myDeviceName.startsWith(nameStart3)) {
				startName = myDeviceName;
			}
			String mac = device.getAddress();
			// The name check comes first, so addMacIfAbsent records only the MACs of matching
			// devices.
			if (!startName.equals("") && addMacIfAbsent(deviceMACList, mac)) {
				Log.d(TAG, "[onLeScan]Adding "+startName);
				// The MAC is recorded at once, so repeated advertisements from the same device do
				// not queue duplicate adds.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mAdapter.addDevice(device);
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		}
	};

	/**
	 * Posted by scanLeDevice(true) to end the scan after SCAN_PERIOD; it restores the same UI
	 * state as scanLeDevice(false) but leaves deviceMACList as it is.
	 */
	private class StopsScanning implements Runnable {

		@Override
		public void run() {
			mScanning = false;
			mStepOneProgressBar.setVisibility(View.INVISIBLE);
			mStatus_pic.setVisibility(View.VISIBLE);
			if (mBluetoothAdapter != null) {
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
		}
	}
}
