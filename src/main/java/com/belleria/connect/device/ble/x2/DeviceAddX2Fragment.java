/*
 * Lists nearby X2 Bluetooth LE devices that are not yet stored, and on a tap stores the chosen
 * one, returns to the device list and starts a connection to it. Building the view gets the
 * Bluetooth adapter and starts a scan. Each scan clears the list, loads the names of X2 devices
 * already in the database, and posts a task that ends the scan after SCAN_PERIOD. The scan
 * callback keeps only devices whose name starts with "X2", is not yet known, and whose scan record
 * yields manufacturer data, and adds them to the adapter on the UI thread. Tapping the status icon
 * restarts the scan, and onDestroyView cancels pending tasks and stops scanning.
 */
package com.belleria.connect.device.ble.x2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DeviceAddX2Fragment extends Fragment implements View.OnClickListener{
    private static final String TAG = "Tool_DeviceAddX2Fragment";

    /**
     * Device passed in the arguments under "DeviceInfo"; null means a new device is being added,
     * and non-null selects the repair title in onActivityCreated.
     */
    private DeviceInfo mDeviceInfo = null;
    private Activity mActivity = null;
    private ListView mListView = null;
    private MyAdapter mAdapter = null;
    private Handler mHandler = null;
    /**
     * Task that pops the back stack after a device is picked; kept in a field so onDestroyView can
     * remove it from the handler.
     */
    private Runnable mAutoPopBack = null;

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set by scanLeDevice(true) and cleared by scanLeDevice(false) or by the StopScanning timeout.
     */
    private boolean mbScanning = false;
    /**
     * Value is in milliseconds, for use with Handler.postDelayed.
     */
    private static final long SCAN_PERIOD = 10000;  //scanning time
    private ImageView mStatus_pic;
    private ProgressBar mStepOneProgressBar = null;

    private Button mAddX2BleStep1Button;
    private TextView mAddX2BleStep1Text;

    /**
     * Timeout task for the current scan; a new one is created on each scan start and removed in
     * onDestroyView.
     */
    private StopScanning mStopScanning;

    /**
     * Names of stored X2 devices plus those found during this scan; the scan callback drops any
     * device whose name is already here, and it is rebuilt on each scan start.
     */
    List<String> deviceNameList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v(TAG, "[onCreate]");

        setHasOptionsMenu(true);
        mActivity = getActivity();

        // Read here, before the view exists, so that onActivityCreated can choose the title.
        mDeviceInfo = getDeviceInfoFromBundle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "[onCreateView]");

        View rootView = inflater.inflate(R.layout.fragment_device_add_x2_ble, container, false);
        initView(rootView);

        // Must exist before scanLeDevice(true), which posts the stop task on it.
        mHandler = new Handler();

        final BluetoothManager bluetoothManager =
                (BluetoothManager) mActivity.getSystemService(Context.BLUETOOTH_SERVICE);
        // Without a BluetoothManager no scan starts and mBluetoothAdapter stays null, so the null
        // checks elsewhere skip every Bluetooth call.
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
            scanLeDevice(true);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.v(TAG, "[onActivityCreated]");
        // A null device means adding a device; otherwise the screen repairs the passed device.
        if (mActivity instanceof DeviceSettingActivity)
            if (mDeviceInfo == null)
                ((DeviceSettingActivity)mActivity).updateTitle(R.string.Device_fragment_title_device_add);
            else
                ((DeviceSettingActivity)mActivity).updateTitle(R.string.Device_device_detail_repair);

        // Keeps a handler available for the item click and scan code if none was created in
        // onCreateView.
        if (mHandler == null)
            mHandler = new Handler();

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        Log.v(TAG, "[onDestroyView]");

        // Removing both tasks keeps the pop-back and the scan timeout from running against a
        // destroyed view; the null handler also stops a later item click from posting a pop-back.
        if (mHandler != null) {
            mHandler.removeCallbacks(mAutoPopBack);
            mHandler.removeCallbacks(mStopScanning);
            mStopScanning = null;
            mHandler = null;
        }

        // Ends any scan still running so the callback no longer posts into this fragment's
        // adapter.
        if (mBluetoothAdapter != null)
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        mBluetoothAdapter = null;

        super.onDestroyView();
    }

    private void initView(View rootView){
        mStepOneProgressBar = (ProgressBar)rootView.findViewById(R.id.device_add_x2_ble_status_progressbar);
        mListView = (ListView)rootView.findViewById(R.id.device_add_x2_ble_devicelist);
        mStatus_pic = (ImageView)rootView.findViewById(R.id.device_add_x2_ble_status_icon);

        mAddX2BleStep1Button = (Button)rootView.findViewById(R.id.device_add_x2_ble_step_1_button);
        mAddX2BleStep1Text = (TextView)rootView.findViewById(R.id.device_add_x2_ble_step_1_text);

        // onClick acts only on the status icon; clicks on the step button and text reach it but
        // match no branch.
        mStatus_pic.setOnClickListener(this);
        mAddX2BleStep1Button.setOnClickListener(this);
        mAddX2BleStep1Text.setOnClickListener(this);


        mAdapter = new MyAdapter(mActivity);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Builds a new X2 DeviceInfo from the device's name and address, with sync status OK
            // and the current time, stores it, posts the return to the "MyDevice" back stack
            // entry, then connects with the advertised manufacturer data.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stop scan
                scanLeDevice(false);

                // Position indexes the adapter's own list directly, matching getItemId, which
                // returns the position.
                X2Device x2Device = ((MyAdapter)mListView.getAdapter()).getmLeDevices().get(position);
                BluetoothDevice selectedDevice = x2Device.device;
                DeviceInfo mDeviceInfo_new = new DeviceInfo(
                        selectedDevice.getName(),
                        MyDevice.Type.X2,
                        null,
                        selectedDevice.getAddress(),
                        true,
                        false,
                        false,
                        DeviceSyncStatus.OK,
                        Calendar.getInstance().getTimeInMillis());
                // Once stored, the device's name is in the database, so the next scan seeds it
                // into deviceNameList and no longer offers it.
                DataBaseUtils.insertDevice(mActivity, mDeviceInfo_new);

                //back to my device and show paired
                if(mHandler != null){
                    // Posting instead of popping directly lets this click handler finish,
                    // including the connect call below, before the fragment is removed.
                    mAutoPopBack = new autoPopBack();
                    mHandler.post(mAutoPopBack);
                }

                X2Utility.connect(mActivity, mDeviceInfo_new, selectedDevice, x2Device.manufacturerData);
            }
        });
    }

    /**
     * Returns null when there are no arguments or the "DeviceInfo" entry is absent or of another
     * type; each case is logged.
     */
    private DeviceInfo getDeviceInfoFromBundle(){
        DeviceInfo deviceInfo = null;
        Bundle args = getArguments();
        if(args != null){
            Serializable obj = args.getSerializable("DeviceInfo");
            if(obj instanceof DeviceInfo) {
                deviceInfo = (DeviceInfo) obj;
                Log.d(TAG, "[getDeviceInfoFromBundle]DeviceInfo from bundle: " + deviceInfo.mName);
            }
            else{
                Log.d(TAG, "[getDeviceInfoFromBundle]DeviceInfo not found");
            }
        }
        else{
            Log.d(TAG, "[getDeviceInfoFromBundle]Bundle not found");
        }

        return deviceInfo;
    }

    @Override
    public void onClick(View v) {
        if (v == mStatus_pic) {	//scan button
            mStatus_pic.setVisibility(View.INVISIBLE);

            // Ends the running scan first, which also resets mbScanning and the progress bar
            // before a new scan starts.
            if(mbScanning == true && mBluetoothAdapter != null) //stop last scan
                scanLeDevice(false);

            scanLeDevice(true);
        }
    }

    /**
     * With enable true, clears the list, rebuilds the known names from the database, schedules the
     * timeout, shows progress and starts the LE scan; with false, restores the idle UI and stops
     * the scan. Enabling needs a non-null mHandler.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            mAdapter.clear();
            // Stored devices are seeded by name so they are never listed again.
            List<DeviceInfo> deviceInfoList = DataBaseUtils.queryDeviceInfoByType(mActivity, MyDevice.Type.X2);
            deviceNameList = new ArrayList<>();
            for (DeviceInfo deviceInfo : deviceInfoList) {
                deviceNameList.add(deviceInfo.mName);
            }

            mStopScanning = new StopScanning();
            mHandler.postDelayed(mStopScanning, SCAN_PERIOD);    //stop scanning in 10s


            mbScanning = true;
            mStepOneProgressBar.setVisibility(View.VISIBLE);
            mStatus_pic.setVisibility(View.INVISIBLE);
            // Without an adapter only the UI shows scanning, until the timeout restores it.
            if (mBluetoothAdapter != null)
                mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mbScanning = false;
            mStepOneProgressBar.setVisibility(View.INVISIBLE);
            mStatus_pic.setVisibility(View.VISIBLE);
            if (mBluetoothAdapter != null)
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * The callback may run off the UI thread, which is why adapter changes go through
     * runOnUiThread.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            String name = device.getName();
            // Filtering and de-duplication are by name, so unnamed devices are skipped.
            if (name == null)
                return;
            // Example: a device named "X2-A" reported twice is added on the first report if
            // manufacturer data is found, and the second report returns because the name is now in
            // deviceNameList; a device named "HRM" is ignored.
            if (name.startsWith("X2"))
                if (deviceNameList.contains(name))
                    return;
                else if (scanRecord != null) {
                    final byte[] manufacturerData = X2Utility.getManufacturerData(scanRecord);
                    if (manufacturerData != null) {
                        Log.d(TAG, "[onLeScan]Adding " + name);
                        // The name is recorded here, before the UI post runs, so later reports of
                        // the same name are dropped at once.
                        deviceNameList.add(name);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.addDevice(new X2Device(device, manufacturerData));
                            }
                        });
                    } else {
                        // The name is not recorded in this case, so a later report from the same
                        // device that carries manufacturer data can still add it.
                        Log.w(TAG, "[onLeScan]Can't get manufacturer data!");
                    }
                }
        }
    };

    /**
     * Timeout task; it restores the same state as scanLeDevice(false).
     */
    private class StopScanning implements Runnable{
        @Override
        public void run() {
            mbScanning = false;
            mStepOneProgressBar.setVisibility(View.INVISIBLE);
            mStatus_pic.setVisibility(View.VISIBLE);
            if(mBluetoothAdapter != null)
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    };

    /**
     * Pops the back stack up to and including the entry named "MyDevice".
     */
    private class autoPopBack implements Runnable{
        @Override
        public void run() {
            Log.v(TAG, "[autoPopBack]");
            getFragmentManager().popBackStackImmediate("MyDevice", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    };

    /**
     * Holds the found devices in discovery order and shows one row per device with only its name.
     */
    private static class MyAdapter extends BaseAdapter {
        private ArrayList<X2Device> mLeDevices;
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            mLeDevices = new ArrayList<>();
            mInflater = LayoutInflater.from(context);
        }

        public void addDevice(X2Device device) {
            // X2Device does not override equals, so this check compares object identity; repeated
            // devices are kept out by the name check in the scan callback.
            if (!mLeDevices.contains(device)) {
                mLeDevices.add(device);
                notifyDataSetChanged();
            }
        }

        /**
         * Returns the live list, so onItemClick reads the same entries that are shown.
         */
        public ArrayList<X2Device> getmLeDevices() {
            return mLeDevices;
        }

        public void clear() {
            mLeDevices.clear();
            notifyDataSetChanged();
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
            // The row position serves as its id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                // Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs only
                // when a row is first inflated.
                view = mInflater.inflate(R.layout.item_device_setting, null);
                viewHolder = new ViewHolder();
                viewHolder.deviceName = (TextView) view.findViewById(R.id.HRM_name_textview);
                viewHolder.deviceAddress = (TextView) view.findViewById(R.id.HRM_status_textview);
                viewHolder.choice_img = (ImageView) view.findViewById(R.id.HRM_choice_img);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // The selection image is hidden and the address row removed, so each row shows only
            // the name.
            viewHolder.choice_img.setVisibility(View.INVISIBLE);
            BluetoothDevice device = mLeDevices.get(i).device;
            final String deviceName = device.getName();
            if (deviceName != null && deviceName.length() > 0)
                viewHolder.deviceName.setText(deviceName);
            else
                viewHolder.deviceName.setText(R.string.no_fit_data);
            viewHolder.deviceAddress.setVisibility(View.GONE);

            return view;
        }

        static class ViewHolder {
            TextView deviceName;
            TextView deviceAddress;
            ImageView choice_img;
        }
    }

    /**
     * Pairs a scanned device with the manufacturer data taken from its scan record; both are
     * passed to X2Utility.connect when the device is chosen.
     */
    private static class X2Device{
        public BluetoothDevice device;
        public byte[] manufacturerData;

        public X2Device(BluetoothDevice device, byte[] manufacturerData) {
            this.device = device;
            this.manufacturerData = manufacturerData;
        }
    }
}
