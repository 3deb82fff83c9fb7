/*
 * Shows saved BLE devices and newly scanned ones, and lets the user scan, pair a new device,
 * toggle auto sync, and sync or delete a saved device. initView wires every widget, starts a
 * 45-second scan through BLEService, and posts mAutoRefresh. Every 800 ms that runnable swaps the
 * spinner and the scan icon according to BLEService.isScanning() and rebuilds both lists. The
 * bonded list comes from BLEUtility.getBondedDevices, and the new list is
 * BLEService.getScannedDevices minus any bonded address. Scanning, syncing and auto-sync changes
 * are all sent to BLEService as intent actions through startService. onDestroyView removes the
 * refresh callback and stops any running scan.
 */
package com.belleria.connect.device;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.belleria.connect.R;
import com.belleria.connect.common.Constant;
import com.belleria.connect.common.Utils;
import com.belleria.connect.device.ble.BLEDevice;
import com.belleria.connect.device.ble.BLEReceiver;
import com.belleria.connect.device.ble.BLEService;
import com.belleria.connect.device.ble.BLEUtility;
import com.belleria.connect.device.ble.PhoneReceiver;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;

public class DeviceSettingFragment extends Fragment {

	private static final String TAG = "DeviceSettingFragment";

    /**
     * Scan length in milliseconds, sent to BLEService with each start-scan request;
     * AUTO_REFRESH_INTERVAL is the list refresh period in milliseconds.
     */
    private static final int SCAN_TIME       = 45000;
    private static final int AUTO_REFRESH_INTERVAL = 800;

    /**
     * Created in onCreate, so it runs on the main thread's looper; it drives mAutoRefresh, which
     * may touch views.
     */
    private Handler mHandler = null;

    // Activity hosting this fragment
    private Activity mActivity = null;

	private ListView mBondedListView = null;
    private ListView mNewListView = null;
    private MyAdapter mBondedAdapter = null;
    private MyAdapter mNewAdapter = null;

    // Scan indicator
    private ProgressBar mScanIndicator = null;
    private ImageView mScanIcon = null;

    private Runnable mAutoRefresh = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Log.v(TAG, "[onCreate]");
        // Add this line in order for this fragment to handle menu events.
        setHasOptionsMenu(true);

        mHandler = new Handler();
        // Cached host activity; every service start, toast, dialog and preference call below goes
        // through it.
        mActivity = getActivity();

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "[onCreateView]");
		View view = inflater.inflate(R.layout.fragment_device_setting, container, false);
        initView(view);
        return view;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.v(TAG, "[onActivityCreated]");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        Log.v(TAG, "[onResume]");
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        Log.v(TAG, "[onDestroyView]");
        // The refresh runnable reposts itself, so without this removal it would keep running and
        // updating views that no longer exist.
        mHandler.removeCallbacks(mAutoRefresh);
        if (BLEService.isScanning()) stopScan();
        super.onDestroyView();
    }

    void initView(View parent){
		// BLE switcher
        final SwitchCompat switcher = (SwitchCompat) parent.findViewById(R.id.BLE_switcher);
        // Without BLE the switch is shown off and disabled, and no listener is attached, so
        // toggling can never reach the service.
        if (!BLEUtility.BLE_Supported(mActivity)) { // BLE not supported
            switcher.setChecked(false);
            switcher.setEnabled(false);
        } else {
            if (!BLEUtility.BLE_Enabled(mActivity)) { // BLE not enabled
                // Asks the system to turn Bluetooth on, while the switch still shows the stored
                // auto-sync preference.
                startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            }
            // The stored state is applied before the listener is attached, so setting it does not
            // write the preference back or start the service.
            switcher.setChecked(BLEUtility.readAutoSyncEnabled(mActivity));
            switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The preference is saved first, and then BLEService is told to begin or
                    // cancel auto sync.
                    BLEUtility.writeAutoSyncEnabled(mActivity, isChecked);
                    Intent intent = new Intent(mActivity, BLEService.class);
                    if (isChecked) { // switch on
                        intent.setAction("BLEService.Action.Auto.Sync");
                    } else { // switch off
                        intent.setAction("BLEService.Action.Cancel.Sync");
                    }
                    mActivity.startService(intent);
                }
            });
        }
        View touchPane = parent.findViewById(R.id.BLE_switcher_touch_pane);
        // Taps on the pane are forwarded through switcher.performClick, which toggles the switch
        // and fires its listener.
        touchPane.setSoundEffectsEnabled(false);
        touchPane.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switcher.performClick();
            }
        });
        touchPane.setOnLongClickListener(new View.OnLongClickListener() {
            // Field of this listener object, kept across long presses; it alternates 0, 1, 0, and
            // so on.
            int counter = 0;
            @Override
            public boolean onLongClick(View view) {
                Log.v(TAG, "[onLongClick]");

                // The long press is a test hook. With the switch off it raises a sample smart
                // notification; with it on it plays a simulated sync sequence.
                if (!switcher.isChecked()) {
                    // Test smart notification
                    try {
                        String callerName = "測試人員";

                        String msg = String.valueOf(Calendar.getInstance().getTimeInMillis());
                        // The second argument alternates between two consecutive values on
                        // successive presses.
                        PhoneReceiver.doSmartNotification(mActivity, 50951 + counter, "0212345678", callerName, msg);
                        counter = (counter + 1) % 2;
                    } catch (Exception e) {
                        Log.e(TAG, "[onLongClick]Error: " + e.toString());
                    }
                } else {
                    // Test sync notifications
                    Toast.makeText(mActivity, "TEST", Toast.LENGTH_SHORT).show();
                    // Runs on its own thread because each device sleeps 1+6+1+6 = 14 s, about 28 s
                    // for both names, which must not block the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Resources res = mActivity.getResources();
                            for (String name : new String[]{"X5E_TEST1", "X5E_TEST2"}) {
                                SystemClock.sleep(1000);
                                // The uploading and upload-done notices share NOTIFICATION_ID_UPLOAD. The
                                // download pair shares NOTIFICATION_ID_DOWNLOAD.
                                Utils.showNotification(mActivity, name, Constant.NOTIFICATION_ID_UPLOAD,
                                        res.getString(R.string.Notification_sync_title, name),
                                        res.getString(R.string.Notification_sync_content_uploading),
                                        R.drawable.icn_upload_titlebar, false, true);
                                SystemClock.sleep(6000);
                                Utils.showNotification(mActivity, name, Constant.NOTIFICATION_ID_UPLOAD,
                                        res.getString(R.string.Notification_sync_title, name),
                                        res.getString(R.string.Notification_sync_content_upload_done),
                                        R.drawable.icn_upload_titlebar, false, false);
                                SystemClock.sleep(1000);
                                Utils.showNotification(mActivity, name, Constant.NOTIFICATION_ID_DOWNLOAD,
                                        res.getString(R.string.Notification_sync_title, name),
                                        res.getString(R.string.Notification_sync_content_downloading),
                                        R.drawable.icn_upload_titlebar, false, true);
                                SystemClock.sleep(6000);
                                Utils.showNotification(mActivity, name, Constant.NOTIFICATION_ID_DOWNLOAD,
                                        res.getString(R.string.Notification_sync_title, name),
                                        res.getString(R.string.Notification_sync_content_download_done, 6),
                                        R.drawable.icn_upload_titlebar, false, false);
                            }
                        }
                    }).start();
                }
                return true;
            }
        });

        // Start scanning now
        startScan();

        // Bonded devices info
        mBondedListView = (ListView) parent.findViewById(R.id.BLE_bonded_listView);
        // The bonded list's adapter; clicking one of its rows only logs the device, and actions go
        // through each row's choice icon.
        mBondedAdapter = new MyAdapter(MyAdapter.TYPE_BONDED);
        mBondedListView.setAdapter(mBondedAdapter);
        mBondedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                BLEDevice device = mBondedAdapter.getItem(i);
                if (device != null) {
                    Log.d(TAG, "[onItemClick]" +
                            "Name: " + device.device.getName() + ", " +
                            "address: " + device.device.getAddress() + ", " +
                            "type: " + device.type
                    );
                }
            }
        });

        // Newly found devices
        mNewListView = (ListView) parent.findViewById(R.id.BLE_new_listView);
        mNewAdapter = new MyAdapter(MyAdapter.TYPE_NEW);
        mNewListView.setAdapter(mNewAdapter);
        mNewListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // getItem returns null for a position outside the current list, so a click that
                // races a list refresh is ignored.
                BLEDevice device = mNewAdapter.getItem(i);
                if (device != null) {
                    String name = device.device.getName();
                    String addr = device.device.getAddress();
                    int type = device.type;
                    Log.d(TAG, "[onItemClick]" +
                            "Name: " + name + ", " +
                            "address: " + addr + ", " +
                            "type: " + type
                    );

                    // The flag starts true and turns false when any bonded device has the same
                    // type as the clicked one. Pairing therefore goes ahead only when no saved
                    // device shares its type: clicking a type-2 device with a type-2 device
                    // already bonded just refreshes the lists.
                    boolean bIsSavedDevice = true;
                    ArrayList<BLEDevice> list = mBondedAdapter.getList();
                    if (list != null) {
                        for (BLEDevice d : list) {
                            // After the first match the remaining entries are skipped.
                            if (!bIsSavedDevice) continue;
                            if (d.type == type) bIsSavedDevice = false;
                        }
                    }
                    if (bIsSavedDevice) {
                        // Pairing is only attempted during a scan, and the scan is stopped first;
                        // outside a scan, the click starts a scan instead.
                        if (BLEService.isScanning()) {
                            stopScan();
                            // Save this device
                            if (device.device.getBondState() == BluetoothDevice.BOND_BONDED) {
                                // A device the system already bonded is just recorded as saved.
                                BLEUtility.addSavedDevice(mActivity, device);
                            } else if (device.device.getBondState() != BluetoothDevice.BOND_BONDING){
                                if (!BLEReceiver.addDeviceToBond(device)) {
                                    Toast.makeText(mActivity, R.string.BLE_already_bonding, Toast.LENGTH_SHORT).show();
                                }
                                // Start bonding
                                if (!BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
                                    // The log records the boolean that startDiscovery returned;
                                    // discovery is only requested when it is not already running.
                                    Log.d(TAG, "[onItemClick]Bonding procedure started: " + BluetoothAdapter.getDefaultAdapter().startDiscovery());
                                }
                            }
                        } else {
                            // Reuses the scan icon's handler, so its already-bonding check applies
                            // here too.
                            mScanIcon.performClick();
                        }
                    }
                    // Refreshes right away rather than waiting up to 800 ms for the next tick.
                    updateDeviceLists();
                }
            }
        });

        // Scan indicator
        mScanIndicator = (ProgressBar) parent.findViewById(R.id.BLE_progressbar);
        // A long press on the spinner is the way to cancel a running scan.
        mScanIndicator.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (BLEService.isScanning()) {
                    stopScan();
                }
                return true;
            }
        });
        // Scan trigger
        mScanIcon = (ImageView) parent.findViewById(R.id.BLE_scan_icon);
        mScanIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting a scan is refused while BLEReceiver reports a bond in progress.
                if (BLEReceiver.isBonding()) {
                    Toast.makeText(mActivity, R.string.BLE_already_bonding, Toast.LENGTH_SHORT).show();
                } else {
                    startScan();
                }
            }
        });
        // Auto Refresh
        mAutoRefresh = new Runnable() {
            @Override
            public void run() {
                // Exactly one of the spinner and the scan icon is shown, following the service's
                // scan state.
                if (BLEService.isScanning()) {
                    mScanIndicator.setVisibility(View.VISIBLE);
                    mScanIcon.setVisibility(View.GONE);
                } else {
                    mScanIndicator.setVisibility(View.GONE);
                    mScanIcon.setVisibility(View.VISIBLE);
                }
                updateDeviceLists();
                // Reschedules itself, so only removeCallbacks in onDestroyView ends the loop.
                mHandler.postDelayed(this, AUTO_REFRESH_INTERVAL);
            }
        };
        // The first refresh runs as soon as the main thread is free, and later ones follow every
        // AUTO_REFRESH_INTERVAL.
        mHandler.post(mAutoRefresh);
    }

    /**
     * Only sends the request; BLEService decides how to run the scan for SCAN_TIME milliseconds.
     */
    void startScan() {
        Intent intent = new Intent(mActivity, BLEService.class);
        intent.setAction("BLEService.Action.Start.Scan");
        intent.putExtra("BLEService.Key.Scan.Time", SCAN_TIME);
        mActivity.startService(intent);
    }

    void stopScan() {
        Intent intent = new Intent(mActivity, BLEService.class);
        intent.setAction("BLEService.Action.Stop.Scan");
        mActivity.startService(intent);
    }

    /**
     * Any exception is logged and swallowed, and the adapter then keeps its previous list.
     */
    private void updateBondedDevices() {
        try {
            if (mBondedAdapter == null) return;
            ArrayList<BLEDevice> list = BLEUtility.getBondedDevices(mActivity);
            mBondedAdapter.updateList(list);
        } catch (Exception e) {
            Log.e(TAG, "[updateBondedDevices]Exception: " + e.toString());
        }
    }

    /**
     * Reads the bonded adapter's list, so it depends on updateBondedDevices having run just before
     * it.
     */
    private void updateNewDevices() {
        if (mNewAdapter == null) return;
        ArrayList<BLEDevice> scannedList = BLEService.getScannedDevices();
        ArrayList<BLEDevice> bondedList = mBondedAdapter.getList();
        // Devices are matched by address. With scanned A, B, C and bonded B, the new list becomes
        // A, C.
        if (bondedList != null && bondedList.size() > 0 && scannedList != null) {
            // Filter bonded devices
            ArrayList<BLEDevice> list = new ArrayList<BLEDevice>();
            for (BLEDevice scanDevice : scannedList) {
                boolean bIsNew = true;
                for (BLEDevice bondDevice : bondedList) {
                    // Once a match is found, the rest of the bonded list is skipped for this
                    // scanned device.
                    if (!bIsNew) continue;
                    if (bondDevice.device.getAddress().equals(scanDevice.device.getAddress())) {
                        bIsNew = false;
                    }
                }
                if (bIsNew) list.add(scanDevice);
            }
            mNewAdapter.updateList(list);
        } else {
            // With nothing bonded, the scanned list is shown whole; the shallow clone gives the
            // adapter its own ArrayList rather than the service's.
            mNewAdapter.updateList(scannedList == null ? null : (ArrayList<BLEDevice>) scannedList.clone());
        }
    }

    /**
     * The order matters: bonded devices must be refreshed first, because the new-device filter
     * uses that list.
     */
    private void updateDeviceLists() {
        updateBondedDevices();
        updateNewDevices();
    }

	/**
	 * List adapter used for both lists; mType decides whether rows show a bonding status or the
	 * choice icon.
	 */
	private class MyAdapter extends BaseAdapter {

		private class ViewHolder{
			public TextView name;
			public TextView status;
            public ImageView choice;
		}

        private int mType = 0;
        public static final int TYPE_BONDED = 9000;
        public static final int TYPE_NEW    = 9001;

        private ArrayList<BLEDevice> mList = null;

        public MyAdapter(int type) {
            mType = type;
        }

        public ArrayList<BLEDevice> getList() {
            return mList;
        }

        /**
         * Keeps the given reference without copying it, then redraws; a null list shows as empty.
         */
        public void updateList(ArrayList<BLEDevice> list) {
            mList = list;
            notifyDataSetChanged();
        }

		@Override
		public int getCount() {
			if (mList == null) return 0;
            return mList.size();
		}

		@Override
		public BLEDevice getItem(int position) {
            if ( mList == null || position < 0 || position >= mList.size()) return null;
            return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row has ID 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
                ViewHolder holder;
                // A recycled row already carries its ViewHolder in its tag, which avoids repeated
                // findViewById calls.
                if(convertView != null){
                    holder = (ViewHolder) convertView.getTag();
                }else{
                    convertView = ((LayoutInflater)mActivity.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_device_setting, null);

                    holder = new ViewHolder();
                    holder.name = (TextView) convertView.findViewById(R.id.HRM_name_textview);
                    holder.status = (TextView) convertView.findViewById(R.id.HRM_status_textview);
                    holder.choice = (ImageView) convertView.findViewById(R.id.HRM_choice_img);
                    convertView.setTag(holder);
                }

                BLEDevice device = getItem(position);
                holder.name.setText(device.device.getName());
                // The colour and text are reset because a recycled row may still show a previous
                // row's red bond-failed status.
                holder.status.setTextColor(0xff8d8d8d);
                holder.status.setText("");
                // Only new devices show a status, and only for bonding or bond-failed; any other
                // status leaves the text empty.
                if (mType == TYPE_NEW) {
                    switch (BLEReceiver.geDeviceStatus(device)) {
                        case BLEReceiver.STATUS_BONDING: // bonding
                            holder.status.setText(R.string.BLE_device_status_bonding);
                            break;
                        case BLEReceiver.STATUS_BONDING_FAILED: // bond failed
                            holder.status.setText(R.string.BLE_device_status_bond_failed);
                            holder.status.setTextColor(0xffff415b);
                            break;
                    }
                }
                // INVISIBLE keeps the icon's space in new-device rows, so both lists share one row
                // layout.
                holder.choice.setVisibility(mType == TYPE_BONDED ? View.VISIBLE : View.INVISIBLE);
                // A fresh listener on each bind captures the device now shown in this row.
                holder.choice.setOnClickListener(new OnChoiceClick(device));

            } catch (Exception e) {
                Log.e(TAG, "[getView@MyAdapter]Exception: " + e.toString());
            }
            return convertView;
		}
		
	}

    /**
     * Choice-icon click handler for a saved device; it opens a small dialog offering sync or
     * delete.
     */
    private class OnChoiceClick implements View.OnClickListener {

        private BLEDevice device;
        public OnChoiceClick(BLEDevice device) {
            this.device = device;
        }

        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_device_setting_choice, null);
            final Button syncBtn   = (Button) dialogView.findViewById(R.id.choice_dialog_sync);
            final Button deleteBtn = (Button) dialogView.findViewById(R.id.choice_dialog_delete);
            // Set heights
            final float dpRatio = getResources().getDisplayMetrics().scaledDensity;
            final int   h = (int) (40f * dpRatio);
            syncBtn.setHeight(h);
            deleteBtn.setHeight(h);

            builder.setView(dialogView);
            // The dialog is created before the listeners are set, so each button can dismiss it.
            final AlertDialog dlg = builder.create();

            // Sync
            syncBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mActivity, BLEService.class);
                    // Asks BLEService to start a BLE client for the device with this name.
                    intent.setAction("BLEService.Action.Start.BLE.Client");
                    intent.putExtra("BLEService.Key.Name", device.device.getName());
                    mActivity.startService(intent);
                    dlg.dismiss();
                }
            });

            // Delete
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletes the saved record, removes the system bond, then refreshes right away
                    // so the device moves lists.
                    BLEUtility.removeSavedDevice(mActivity, device);
                    unBondDevice(device.device);
                    updateDeviceLists();
                    dlg.dismiss();
                }
            });

            // Show
            dlg.show();
            // Set width
            Window window = dlg.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = (int) (180 * dpRatio);
                window.setAttributes(lp);
            }
        }
    }

    /**
     * Only acts on bonded devices. removeBond is invoked by reflection, and any failure is logged
     * and ignored.
     */
    private void unBondDevice(BluetoothDevice device) {
        if (device == null) return;
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            try {
                // removeBond is hidden, call it via reflection
                Method m = device.getClass().getMethod("removeBond", (Class[])null);
                m.invoke(device, (Object[]) null);
                Log.d(TAG, "[unBondDevice]Unpaired device: " + device.getName());
            } catch (Exception e) {
                Log.e(TAG, "[unBondDevice]Exception: " + e.toString());
            }
        }
    }

}
