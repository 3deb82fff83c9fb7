/*
 * Shows one device's detail screen: its name, model image, last sync status, and switches for data
 * sync and call/SMS notifications. The device arrives as a serialized DeviceInfo in the fragment
 * arguments under "DeviceInfo". It is re-read from the database on every resume and on every
 * matching broadcast, then rendered by updateUI. Each switch toggle writes a replacement
 * DeviceInfo with one flag changed through DataBaseUtils.updateDevice and adopts it as the current
 * record. Tapping the status icon, the sync button or the progress bar starts WiFiService or
 * X3Service. MyReceiver, registered in onActivityCreated and unregistered in onDestroyView,
 * refreshes the screen when a status-changed action arrives.
 */
package com.belleria.connect.device;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.belleria.connect.R;
import com.belleria.connect.common.Utils;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.device.ble.BluetoothHelper;
import com.belleria.connect.device.ble.i3.X3Service;
import com.belleria.connect.device.wifi.WiFiService;

import java.io.Serializable;
import java.util.List;

public class DeviceDetailFragment extends Fragment{

    private static final String TAG = "Tool_DeviceDetailFragment";

    /**
     * Captured in onCreate and used as the Context for database calls, service starts and toasts;
     * the receiver must be unregistered on this same instance.
     */
    private Activity mActivity = null;
    /**
     * Null when the arguments carry no DeviceInfo. It is replaced by a new object, not mutated,
     * after each switch toggle and each database refresh, so listeners must read the field at call
     * time.
     */
    private DeviceInfo mDeviceInfo = null;
    /**
     * Non-null only after onActivityCreated; onDestroyView checks it before unregistering.
     */
    private MyReceiver mReceiver = null;

    /**
     * These status views are assigned in initView and read by updateUI, so updateUI must not run
     * before onCreateView.
     */
    private ProgressBar mSyncIndicator = null;
    private ImageView mStatusIcon = null;
    private TextView mStatus = null;
    private TextView mStatusTime = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "[onCreate]");
        setHasOptionsMenu(true);
        mActivity = getActivity();

        // Read here, before onCreateView, because initView needs the device to choose the image
        // and switch states.
        mDeviceInfo = getDeviceInfoFromBundle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "[onCreateView]");
        return initView(inflater.inflate(R.layout.fragment_device_detail,container,false));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.v(TAG, "[onActivityCreated]");

        // Registration happens after onCreateView, so the status views already exist when a
        // broadcast triggers updateUI.
        mReceiver = new MyReceiver();
        IntentFilter service_intent = new IntentFilter();
        service_intent.addAction("WiFiService.WiFi.Status.Changed");
        service_intent.addAction("X3Service.Status.Changed");
        mActivity.registerReceiver(mReceiver, service_intent);

        // Clears the host activity's title while this screen is shown; other host activities are
        // left untouched.
        if (mActivity instanceof DeviceSettingActivity) {
            ((DeviceSettingActivity) mActivity).updateTitle("");
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        Log.v(TAG, "[onResume]");
        // Reloads the stored record before drawing, so the status reflects the database rather
        // than the copy passed in the arguments.
        updateDeviceInfoFromDB();
        updateUI();

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        Log.v(TAG, "[onDestroyView]");

        if (mReceiver != null) {
            mActivity.unregisterReceiver(mReceiver);
        }

        super.onDestroyView();
    }

    /**
     * Binds the inflated layout to the current device. It sets the name and image, wires the
     * buttons and switches, and hides the rows this screen does not use. The status views it
     * stores are filled later by updateUI.
     */
    private View initView(View view){
        ImageView logo = view.findViewById(R.id.device_detail_logo);
        String name = "";
        // -1 marks "no device"; in that case the logo is cleared. A known type picks its image,
        // and any other type keeps the layout's default image.
        int device_type = -1;
        if(mDeviceInfo != null)
        {
            device_type = mDeviceInfo.mType;
            name = mDeviceInfo.mName;
        }
        TextView device_name = view.findViewById(R.id.device_detail_name);
        device_name.setText(name);

        if(device_type != -1)
        {
            switch (device_type){
                case MyDevice.Type.X5E:
                    logo.setImageResource(R.drawable.img_x5e02);
                    break;
                case MyDevice.Type.X3:
                    logo.setImageResource(R.drawable.img_x3_02);
                    break;
                default:
                    break;
            }
        }
        else
        {
            logo.setImageBitmap(null);
        }
        Button device_detail_repair = view.findViewById(R.id.device_detail_repair);
        Button device_detail_sync_now = view.findViewById(R.id.device_detail_sync_now);
        Button device_detail_notification_setting = view.findViewById(R.id.device_detail_notification_setting);

        device_detail_repair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mActivity instanceof DeviceSettingActivity) {

                    // The WiFi setup fragment receives the device under the same "DeviceInfo"
                    // argument key that this fragment reads.
                    Fragment fr = new DeviceAddX5EWiFiFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("DeviceInfo", mDeviceInfo);
                    fr.setArguments(bundle);
                    ((DeviceSettingActivity) mActivity).switchFragment(fr, "DeviceDetail");
                }
            }
        });

        // The click is forwarded to mStatusIcon, whose performClick plays its own click sound, so
        // this view's sound is turned off to avoid playing it twice.
        device_detail_sync_now.setSoundEffectsEnabled(false);
        device_detail_sync_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mStatusIcon is assigned further down in initView, but clicks only happen after
                // initView returns, so the field is set by then.
                mStatusIcon.performClick();
            }
        });

        device_detail_notification_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "[OnClick]BLE setting");
                Toast.makeText(mActivity, "Coming soon!", Toast.LENGTH_SHORT).show();
            }
        });

        SwitchCompat device_detail_sync_switcher = view.findViewById(R.id.device_detail_sync_switcher);
            // Data sync can only be toggled when the device has a WiFi ID.
            device_detail_sync_switcher.setEnabled(mDeviceInfo.mWiFiID != null);
            device_detail_sync_switcher.setChecked(mDeviceInfo.mDataSyncEnabled);
            device_detail_sync_switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Builds a full copy with only the sync flag changed, and passes both the old
                    // and the new record to updateDevice. mDeviceInfo is replaced only after the
                    // write, so the old values are still available to that call.
                    DeviceInfo newDevice = new DeviceInfo(mDeviceInfo.mName,
                                                    mDeviceInfo.mType,
                                                    mDeviceInfo.mWiFiID,
                                                    mDeviceInfo.mBLEMac,
                                                    isChecked,
                                                    mDeviceInfo.mNotificationCallEnabled,
                                                    mDeviceInfo.mNotificationSMSEnabled,
                                                    mDeviceInfo.mLastStatus,
                                                    mDeviceInfo.mLastStatusTimestamp);

                    DataBaseUtils.updateDevice(mActivity,mDeviceInfo,newDevice);
                    mDeviceInfo = newDevice;

                }
            });

        SwitchCompat device_detail_notification_call_switcher = view.findViewById(R.id.device_detail_notification_call_switcher);
        // Call and SMS notification switches are enabled only when a BLE MAC address is known.
        device_detail_notification_call_switcher.setEnabled(mDeviceInfo.mBLEMac != null);
        device_detail_notification_call_switcher.setChecked(mDeviceInfo.mNotificationCallEnabled);
        device_detail_notification_call_switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                DeviceInfo newDevice = new DeviceInfo(mDeviceInfo.mName,
                        mDeviceInfo.mType,
                        mDeviceInfo.mWiFiID,
                        mDeviceInfo.mBLEMac,
                        mDeviceInfo.mDataSyncEnabled,
                        isChecked,
                        mDeviceInfo.mNotificationSMSEnabled,
                        mDeviceInfo.mLastStatus,
                        mDeviceInfo.mLastStatusTimestamp);

                DataBaseUtils.updateDevice(mActivity,mDeviceInfo,newDevice);
                mDeviceInfo = newDevice;

            }
        });

        SwitchCompat device_detail_notification_sms_switcher = view.findViewById(R.id.device_detail_notification_sms_switcher);
        device_detail_notification_sms_switcher.setEnabled(mDeviceInfo.mBLEMac != null);
        device_detail_notification_sms_switcher.setChecked(mDeviceInfo.mNotificationSMSEnabled);
        device_detail_notification_sms_switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                DeviceInfo newDevice = new DeviceInfo(mDeviceInfo.mName,
                        mDeviceInfo.mType,
                        mDeviceInfo.mWiFiID,
                        mDeviceInfo.mBLEMac,
                        mDeviceInfo.mDataSyncEnabled,
                        mDeviceInfo.mNotificationCallEnabled,
                        isChecked,
                        mDeviceInfo.mLastStatus,
                        mDeviceInfo.mLastStatusTimestamp);

                DataBaseUtils.updateDevice(mActivity,mDeviceInfo,newDevice);
                mDeviceInfo = newDevice;

            }
        });

        // Shown in place of the status icon while scanning, connecting or syncing; taps on it also
        // start a sync through the icon.
        mSyncIndicator = view.findViewById(R.id.device_detail_status_synchronizing);
        mSyncIndicator.setSoundEffectsEnabled(false);
        mSyncIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mStatusIcon.performClick();
            }
        });

        // The listeners created above reference this field, which is assigned only here.
        mStatusIcon = view.findViewById(R.id.device_detail_status_icon);
        mStatus = view.findViewById(R.id.device_detail_status);
        mStatusTime = view.findViewById(R.id.device_detail_status_time);

        // Attach check status button
        mStatusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // X5E devices sync through WiFiService using the WiFi client action, and their
                // usage is recorded by device name. X3 devices sync through X3Service only if
                // Bluetooth is on and Utils.GPSCheck passes, and their usage is recorded by WiFi
                // ID.
                if (mDeviceInfo != null && mDeviceInfo.mType == MyDevice.Type.X5E) {
                    Intent service_intent = new Intent(mActivity, WiFiService.class);
                    service_intent.setAction("WiFiService.Action.Start.WiFi.Client");
                    service_intent.putExtra("WiFiService.Key.Device", mDeviceInfo);
                    mActivity.startService(service_intent);
                    DeviceUsage.AddUsage(mActivity, mDeviceInfo.mName);
                }else if (mDeviceInfo != null && mDeviceInfo.mType == MyDevice.Type.X3) {
                    if(BluetoothHelper.BLE_Enabled(mActivity)) {
                        if(Utils.GPSCheck(mActivity)) {
                            Intent service_intent = new Intent(mActivity, X3Service.class);
                            service_intent.setAction("X3Service.Action.sync");
                            service_intent.putExtra("X3Service.Key.Device", mDeviceInfo);
                            mActivity.startService(service_intent);
                            DeviceUsage.AddUsage(mActivity, mDeviceInfo.mWiFiID);
                        }
                    }else{
                        // With Bluetooth off, no sync starts; the system is asked to enable
                        // Bluetooth instead, and the user must tap again afterwards.
                        startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                    }
                }
            }
        });
        //For X3
        if(mDeviceInfo.mType == MyDevice.Type.X3){
            // X3 devices hide the repair row, whose button opens the WiFi setup fragment.
            // INVISIBLE keeps the rows' space, so the layout below does not shift.
            view.findViewById(R.id.device_detail_repair_pane).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.device_detail_repair_text).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.device_detail_repair_divider).setVisibility(View.INVISIBLE);
        }
        //Hide not support functions
        view.findViewById(R.id.device_detail_notification_title).setVisibility(View.INVISIBLE);
        // The whole notification section is hidden for every device type, even though its switches
        // are wired above.
        view.findViewById(R.id.device_detail_notification_title_divider).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.device_detail_notification_call_switcher_pane).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.device_detail_notification_call_text).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.device_detail_notification_call_text_divider).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.device_detail_notification_sms_switcher_pane).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.device_detail_notification_sms_text).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.device_detail_notification_sms_text_divider).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.device_detail_notification_setting_pane).setVisibility(View.INVISIBLE);

        return view;
    }

    /**
     * Returns null when there are no arguments, or when the "DeviceInfo" entry is missing or not a
     * DeviceInfo; each case is logged separately.
     */
    private DeviceInfo getDeviceInfoFromBundle() {
        Bundle bundle = getArguments();
        DeviceInfo device = null;

        if (bundle != null) {
            Serializable object = bundle.getSerializable("DeviceInfo");
            if (object != null && object instanceof DeviceInfo) {
                device = (DeviceInfo) object;
                Log.d(TAG, "[getDeviceInfoFromBundle]DeviceInfo from bundle: " + device.mName);
            } else {
                Log.d(TAG, "[getDeviceInfoFromBundle]DeviceInfo not found");
            }
        } else {
            Log.d(TAG, "[getDeviceInfoFromBundle]Bundle not found");
        }

        return device;
    }

    /**
     * Replaces mDeviceInfo with the stored record. X5E devices are looked up from the current
     * record, while X3 devices are looked up by BLE MAC and take the first match. Other types, and
     * a null device, are left unchanged.
     */
    private void updateDeviceInfoFromDB() {
        if (mDeviceInfo != null) {
            switch (mDeviceInfo.mType) {
                case MyDevice.Type.X5E:
                    mDeviceInfo = DataBaseUtils.queryCurrentDeviceInfo(mActivity, mDeviceInfo);
                    break;
                case MyDevice.Type.X3:
                    List<DeviceInfo> list = DataBaseUtils.queryDeviceInfoByMac(mActivity, mDeviceInfo.mBLEMac);
                    mDeviceInfo = list.get(0);
                    break;
            }
        }
    }

    /**
     * Resets to the idle layout first (icon and time shown, spinner hidden), then lets the status
     * switch override it. Any exception, for example from views not yet bound, is logged and
     * swallowed so that a lifecycle callback or broadcast does not crash.
     */
    private void updateUI(){
        try {
            mSyncIndicator.setVisibility(View.INVISIBLE);
            mStatusIcon.setVisibility(View.VISIBLE);
            mStatusTime.setVisibility(View.VISIBLE);
            if (mDeviceInfo != null){

                // Shows the time of the last status change in the "yyyy/MM/dd HH:mm" pattern.
                mStatusTime.setText(Utils.getDateTime("yyyy/MM/dd HH:mm",mDeviceInfo.mLastStatusTimestamp));

                switch (mDeviceInfo.mLastStatus){
                    case DeviceSyncStatus.OK:
                        mStatus.setText(R.string.Device_status_SyncOK);
                        mStatusIcon.setImageResource(R.drawable.icn_sync);
                        break;
                    case DeviceSyncStatus.SCAN:
                        mStatus.setText(R.string.Device_status_Searching);
                        // Scanning, connecting and syncing show the spinner and hide the icon and
                        // time, because no result exists yet.
                        mSyncIndicator.setVisibility(View.VISIBLE);
                        mStatusIcon.setVisibility(View.INVISIBLE);
                        mStatusTime.setVisibility(View.INVISIBLE);
                        break;
                    case DeviceSyncStatus.CONNECT:
                        mStatus.setText(R.string.Device_status_Connecting);
                        mSyncIndicator.setVisibility(View.VISIBLE);
                        mStatusIcon.setVisibility(View.INVISIBLE);
                        mStatusTime.setVisibility(View.INVISIBLE);
                        break;
                    case DeviceSyncStatus.UPLOAD:
                    case DeviceSyncStatus.DOWNLOAD:
                        mStatus.setText(R.string.Device_status_Synchronizing);
                        mSyncIndicator.setVisibility(View.VISIBLE);
                        mStatusIcon.setVisibility(View.INVISIBLE);
                        mStatusTime.setVisibility(View.INVISIBLE);
                        break;
                    // Failure states keep the idle layout but change the text and the icon.
                    case DeviceSyncStatus.FAIL_SCAN:
                        mStatus.setText(R.string.Device_status_SearchFailed);
                        mStatusIcon.setImageResource(R.drawable.icn_fail);
                        break;
                    case DeviceSyncStatus.FAIL_CONNECT:
                        mStatus.setText(R.string.Device_status_ConnectFailed);
                        mStatusIcon.setImageResource(R.drawable.icn_fail);
                        break;
                    case DeviceSyncStatus.FAIL_UPLOAD:
                    case DeviceSyncStatus.FAIL_DOWNLOAD:
                        mStatus.setText(R.string.Device_status_SyncFailed);
                        mStatusIcon.setImageResource(R.drawable.icn_sync);
                        break;
                    default:
                        // An unrecognised status only swaps the icon; the status text keeps
                        // whatever the view held before.
                        mStatusIcon.setImageResource(R.drawable.icn_unable);
                        break;
                }
            }
        }catch (Exception e){
            Log.e(TAG,"[updateUI]Exception: "+e.toString());
        }
    }

    /**
     * Registered without a Handler, so onReceive runs on the main thread and may touch the views
     * directly.
     */
    private class MyReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "[onReceive]Action: " + action);
            // Repeats the filter's two actions as a check, so that any other delivered action is
            // ignored.
            if(action != null
                && (action.equals("WiFiService.WiFi.Status.Changed") || action.equals("X3Service.Status.Changed")))
            {
                updateDeviceInfoFromDB();
                updateUI();
            }
        }
    }
}
