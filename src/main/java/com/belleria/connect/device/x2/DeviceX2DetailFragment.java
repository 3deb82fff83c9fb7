/*
 * Shows one X2 device's details and its settings entries, starting from device info passed in the
 * fragment arguments and refreshed from the database. Two channels keep it current: a
 * status-changed broadcast that reloads the database and redraws the sync status, and an X2
 * listener that reports firmware version, bonding, disconnection and language-pack events.
 * Lifecycle order matters. onCreate reads the arguments and builds the listener. onCreateView
 * wires the views, registers the listener and requests the firmware version. onActivityCreated
 * registers the receiver. onResume refreshes the status and greys the settings entries when the
 * device is not bonded. Long presses on the firmware entry step a developer-mode counter, which is
 * passed on to the firmware update screen.
 */
package com.belleria.connect.device.x2;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.melnevel.blelib.bean.Config;
import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.common.Utils;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.device.DeviceInfo;
import com.belleria.connect.device.DeviceSettingActivity;
import com.belleria.connect.device.DeviceSyncStatus;
import com.belleria.connect.device.ble.BluetoothHelper;
import com.belleria.connect.device.ble.x2.X2FirmwareUpdateDialogActivity;
import com.belleria.connect.device.ble.x2.X2Service;
import com.belleria.connect.device.ble.x2.X2Utility;

import java.io.Serializable;

public class DeviceX2DetailFragment extends Fragment {
    private static final String TAG = "Tool_DeviceX2DetailFragment";
    private Activity mActivity = null;
    private DeviceInfo mDeviceInfo = null;
    private MyReceiver mReceiver = null;
    private MyX2Listener mX2Listener = null;
    private ProgressBar mSyncIndicator = null;
    private ImageView mStatusIcon = null;
    private TextView mStatus = null;
    private TextView mStatusTime = null;
    private TextView mFirmwareVersion = null;
    /**
     * Stays -1 until the first version report arrives. The listener compares each report against
     * this value, and it is forwarded unchanged to the firmware update screen, so opening that
     * screen before any report sends -1.
     */
    private int mFirmwareVersionInt = -1;
    /**
     * Three-state counter stepped by long presses on the firmware entry: 0 at rest, 1 for five
     * seconds after a first long press, and 2 after a second long press within that window. The
     * firmware update screen receives true only for 2.
     */
    private int mDeveloperMode = 0;

    /**
     * Clickable rows for the settings entries. Every row except firmware update opens its screen
     * only while the X2 is bonded.
     */
    FrameLayout firmware_update_layout,
            datalist_layout,
            sensor_layout,
            language_setting_layout,
            fitness_layout,
            units_layout,
            workout_list_layout,
            route_list_layout,
            smart_notification_setting_layout,
            alert_setting_layout,
            page_setting_layout;

    /**
     * Labels of the rows gated on bonding, coloured white or gray by setFuncEnabled. The firmware
     * update row has no label here, so it is never greyed.
     */
    TextView tvdatalist,
            tvsensor,
            tvlanguage_setting,
            tvfitness,
            tvunits,
            tvworkout_list,
            tvroute_list,
            tvsmart_notification,
            tvalert,
            tvpage_setting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "[onCreate]");

        setHasOptionsMenu(true);

        mActivity = getActivity();

        // Null when the arguments hold no DeviceInfo. The database refresh, status drawing and
        // sync tap all skip their work in that case.
        mDeviceInfo = getDeviceInfoFromBundle();

        // Built once per fragment but registered in onCreateView and unregistered in
        // onDestroyView, so it only receives events while a view exists.
        mX2Listener = new MyX2Listener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "[onCreateView]");

        View root = inflater.inflate(R.layout.fragment_device_x2_detail, container, false);

        initView(root);

        // The listener is registered before the version request, so a reply delivered through it
        // cannot arrive before anyone is listening.
        X2Utility.registerX2Listener(mX2Listener);

        X2Utility.readFirmwareVersion(mActivity);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.v(TAG, "[onActivityCreated]");

        mReceiver = new MyReceiver();

        // Register receiver
        IntentFilter IF = new IntentFilter();
        // This is the only action the receiver handles. MyReceiver.onReceive checks the same
        // string again, so the two must stay identical.
        IF.addAction("com.belleria.connect.device.ble.x2.X2Service.ACTION_X2_STATUS_CHANGED");
        mActivity.registerReceiver(mReceiver, IF);

        // The host title is blanked only when the host is the device settings activity. Other
        // hosts are left alone.
        if (mActivity instanceof DeviceSettingActivity) {
            ((DeviceSettingActivity) mActivity).updateTitle("");
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        Log.v(TAG, "[onResume]");
        // The database is reloaded before drawing, so updateUI shows the latest stored status
        // rather than the copy that came in the arguments.
        updateDeviceInfoFromDB();

        updateUI();

        // Bond state is read again on every resume because it can change while another screen is
        // in front. The language check runs only for a bonded device, as it does after bonding is
        // verified.
        setFuncEnabled(X2Utility.isX2Bonded());
        if (X2Utility.isX2Bonded()) {
            checkLanguageUpload();
        }

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        Log.v(TAG, "[onDestroyView]");

        // Unregistering here mirrors the registrations in onCreateView and onActivityCreated. The
        // null guard covers a view destroyed before onActivityCreated created the receiver.
        X2Utility.unregisterX2Listener(mX2Listener);

        if (mReceiver != null) {
            mActivity.unregisterReceiver(mReceiver);
        }
        super.onDestroyView();
    }

    private void initView(View root) {
        final Button mSyncNow;
        final SwitchCompat mSyncSwitcher;

        ((ImageView) root.findViewById(R.id.device_detail_logo)).setImageResource(R.drawable.img_x2);

        if (mDeviceInfo != null) {
            ((TextView) root.findViewById(R.id.device_detail_name)).setText(mDeviceInfo.mName);
        }

        mSyncNow = root.findViewById(R.id.device_detail_sync_now);
        // Clicks are forwarded to the status icon, so the button, spinner and icon all share one
        // sync path.
        mSyncNow.setSoundEffectsEnabled(false);
        mSyncNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStatusIcon.performClick();
            }
        });

        mSyncSwitcher = root.findViewById(R.id.device_detail_sync_switcher);
        // The switch starts from the stored sync flag. Each toggle writes a new record to the
        // database at once; there is no separate save step.
        mSyncSwitcher.setChecked(mDeviceInfo.mDataSyncEnabled);
        mSyncSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A new DeviceInfo is built that copies every field except the sync flag, which
                // takes the switch state. Both the old and the new record are handed to
                // updateDevice.
                DeviceInfo newDeviceInfo = new DeviceInfo(mDeviceInfo.mName,
                        mDeviceInfo.mType,
                        mDeviceInfo.mWiFiID,
                        mDeviceInfo.mBLEMac,
                        isChecked,
                        mDeviceInfo.mNotificationCallEnabled,
                        mDeviceInfo.mNotificationSMSEnabled,
                        mDeviceInfo.mLastStatus,
                        mDeviceInfo.mLastStatusTimestamp);

                DataBaseUtils.updateDevice(mActivity, mDeviceInfo, newDeviceInfo);

                // The new record replaces the held one. Without this, the next toggle would hand
                // updateDevice a stale old record and drop the flag just written.
                mDeviceInfo = newDeviceInfo;
            }
        });

        mSyncIndicator = root.findViewById(R.id.device_detail_status_synchronizing);
        mSyncIndicator.setSoundEffectsEnabled(false);
        mSyncIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStatusIcon.performClick();
            }
        });
        mStatusIcon = root.findViewById(R.id.device_detail_status_icon);
        mStatus = (TextView) root.findViewById(R.id.device_detail_status);
        mStatusTime = (TextView) root.findViewById(R.id.device_detail_status_time);
        mFirmwareVersion = (TextView) root.findViewById(R.id.device_detail_firmware_update_text);

        mStatusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A sync starts only when device info exists, Bluetooth is on and the GPS check
                // passes. If Bluetooth is off, the system enable request is shown instead and no
                // sync starts, so the user must tap again after enabling it.
                if (mDeviceInfo != null) {
                    if (BluetoothHelper.BLE_Enabled(mActivity)) {
                        // Check GPS status
                        if (Utils.GPSCheck(mActivity)) {
                            // Only reached when GPSCheck returns true. When it returns false, this
                            // tap does nothing further here.
                            X2Utility.SyncX2(mActivity, mDeviceInfo);
                        }
                    } else {
                        // BT is not turned on - ask user to make it enabled
                        Intent requestBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivity(requestBluetooth);
                    }
                }
            }
        });

        firmware_update_layout = root.findViewById(R.id.firmware_update_layout);
        datalist_layout = root.findViewById(R.id.datalist_layout);
        sensor_layout = root.findViewById(R.id.sensor_layout);
        language_setting_layout = root.findViewById(R.id.language_setting_layout);
        fitness_layout = root.findViewById(R.id.fitness_layout);
        units_layout = root.findViewById(R.id.units_layout);
        workout_list_layout = root.findViewById(R.id.workout_list_layout);
        route_list_layout = root.findViewById(R.id.route_list_layout);
        smart_notification_setting_layout = root.findViewById(R.id.smart_notification_setting_layout);
        alert_setting_layout = root.findViewById(R.id.alert_setting_layout);
        page_setting_layout = root.findViewById(R.id.page_setting_layout);

        tvdatalist = root.findViewById(R.id.tv_datalist);
        tvsensor = root.findViewById(R.id.tv_sensor);
        tvlanguage_setting = root.findViewById(R.id.tv_language_setting);
        tvfitness = root.findViewById(R.id.tv_fitness);
        tvunits = root.findViewById(R.id.tv_units);
        tvworkout_list = root.findViewById(R.id.tv_workout_list);
        tvroute_list = root.findViewById(R.id.tv_route_list);
        tvsmart_notification = root.findViewById(R.id.tv_smart_notification);
        tvalert = root.findViewById(R.id.tv_alert);
        tvpage_setting = root.findViewById(R.id.tv_page_setting);


        //region Item onClickListener
        firmware_update_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A network connection is checked first, then GPS. Only when both pass does the
                // update screen open, carrying the last read firmware version and whether
                // developer mode reached state 2.
                if (Utils.hasNetwork(mActivity)) {
                    // Check GPS status
                    if (Utils.GPSCheck(mActivity)) {
                        Intent intent = new Intent(mActivity, X2FirmwareUpdateDialogActivity.class);
                        // The screen is started from the activity held since onCreate, with
                        // FLAG_ACTIVITY_NEW_TASK added.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("Firmware.Version", mFirmwareVersionInt);
                        intent.putExtra("Developer.Mode", mDeveloperMode == 2 ? true : false);
                        mActivity.startActivity(intent);
                    }
                } else {
                    Toast.makeText(mActivity, R.string.no_network, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Worked example. A first long press at t=0 sets 1 and schedules a reset for t=5s. A
        // second long press at t=3s sets 2 and turns the version text yellow, so the reset finds 2
        // and leaves it. If the second press comes at t=6s instead, it finds 0 and starts over.
        // Once the counter is 2, further long presses change nothing for this fragment instance.
        firmware_update_layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mDeveloperMode == 0) {
                    mDeveloperMode = 1;

                    // The reset is posted on the main looper, so it runs on the same thread as the
                    // click handlers that read and write the counter.
                    new Handler(mActivity.getApplicationContext().getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mDeveloperMode == 1) {
                                mDeveloperMode = 0;
                            }
                        }
                    }, 5000);
                } else if (mDeveloperMode == 1) {
                    mDeveloperMode = 2;
                    mFirmwareVersion.setTextColor(getResources().getColor(R.color.colorYellow));
                }

                // Returning true consumes the long press, so the ordinary click handler does not
                // also open the update screen.
                return true;
            }
        });

        // Each entry from here on follows the same pattern: it checks the bond at click time, not
        // the label colour, and opens its screen or shows a toast.
        datalist_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (X2Utility.isX2Bonded()) {
                    startActivity(new Intent(mActivity, X2DataListActivity.class));
                } else {
                    Toast.makeText(mActivity, R.string.please_connect_first, Toast.LENGTH_SHORT).show();
                }
            }
        });

        sensor_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (X2Utility.isX2Bonded()) {
                    startActivity(new Intent(getActivity(), SensorActivity.class));
                } else {
                    Toast.makeText(mActivity, R.string.please_connect_first, Toast.LENGTH_SHORT).show();
                }
            }
        });

        language_setting_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (X2Utility.isX2Bonded()) {
                    startActivity(new Intent(getActivity(), LanguageSettingActivity.class));
                } else {
                    Toast.makeText(mActivity, R.string.please_connect_first, Toast.LENGTH_SHORT).show();
                }
            }
        });

        fitness_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (X2Utility.isX2Bonded()) {
                    startActivity(new Intent(getActivity(), FitnessActivity.class));
                } else {
                    Toast.makeText(mActivity, R.string.please_connect_first, Toast.LENGTH_SHORT).show();
                }
            }
        });

        units_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (X2Utility.isX2Bonded()) {
                    startActivity(new Intent(getActivity(), UnitsActivity.class));
                } else {
                    Toast.makeText(mActivity, R.string.please_connect_first, Toast.LENGTH_SHORT).show();
                }
            }
        });

        workout_list_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (X2Utility.isX2Bonded()) {
                    // Workout and route lists share one content screen. The CONTENT_TYPE extra,
                    // "WORKOUT" or "ROUTE", tells it which list to show.
                    Intent intent = new Intent(getActivity(), X2ContentActivity.class);
                    intent.putExtra("CONTENT_TYPE", "WORKOUT");
                    startActivity(intent);
                } else {
                    Toast.makeText(mActivity, R.string.please_connect_first, Toast.LENGTH_SHORT).show();
                }
            }
        });

        route_list_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (X2Utility.isX2Bonded()) {
                    Intent intent = new Intent(getActivity(), X2ContentActivity.class);
                    intent.putExtra("CONTENT_TYPE", "ROUTE");
                    startActivity(intent);
                } else {
                    Toast.makeText(mActivity, R.string.please_connect_first, Toast.LENGTH_SHORT).show();
                }
            }
        });

        smart_notification_setting_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (X2Utility.isX2Bonded()) {
                    startActivity(new Intent(getActivity(), SmartNotifyActivity.class));
                } else {
                    Toast.makeText(mActivity, R.string.please_connect_first, Toast.LENGTH_SHORT).show();
                }
            }
        });

        alert_setting_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (X2Utility.isX2Bonded()) {
                    startActivity(new Intent(getActivity(), AlertActivity.class));
                } else {
                    Toast.makeText(mActivity, R.string.please_connect_first, Toast.LENGTH_SHORT).show();
                }
            }
        });

        page_setting_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (X2Utility.isX2Bonded()) {
                    startActivity(new Intent(mActivity, PageActivity.class));
                } else {
                    Toast.makeText(mActivity, R.string.please_connect_first, Toast.LENGTH_SHORT).show();
                }
            }
        });
        //endregion
    }

    /**
     * Looks for a DeviceInfo stored under the simple class name as key. Returns null when there is
     * no bundle, the key is absent, or the value is of another type, so the code creating this
     * fragment must use that same key.
     */
    private DeviceInfo getDeviceInfoFromBundle() {
        Bundle bundle = getArguments();

        DeviceInfo result = null;

        if (bundle != null) {
            Serializable s = bundle.getSerializable(DeviceInfo.class.getSimpleName());

            if (s != null && s instanceof DeviceInfo) {
                result = (DeviceInfo) s;

                Log.d(TAG, "[getDeviceInfoFromBundle]" + "DeviceInfo from bundle: " + result.mName);
            } else {
                Log.d(TAG, "[getDeviceInfoFromBundle]" + "DeviceInfo not found");
            }
        } else {
            Log.d(TAG, "[getDeviceInfoFromBundle]" + "Bundle not found");
        }

        return result;
    }

    private void updateDeviceInfoFromDB() {
        // Query current status info from DB
        if (mDeviceInfo != null) {
            // The whole held object is replaced by the database copy, with the current object used
            // for the lookup. Any field changed elsewhere, including status and timestamp, is
            // picked up here.
            mDeviceInfo = DataBaseUtils.queryCurrentDeviceInfo(mActivity, mDeviceInfo);
        }
    }

    private void updateUI() {
        // Any exception while drawing is logged and the remaining steps are skipped, which can
        // leave the status area partly updated.
        try {
            // These are the defaults: spinner hidden, icon and time shown. The in-progress cases
            // below reverse them.
            mSyncIndicator.setVisibility(View.INVISIBLE);
            mStatusIcon.setVisibility(View.VISIBLE);
            mStatusTime.setVisibility(View.VISIBLE);

            if (mDeviceInfo != null) {
                mStatusTime.setText(Utils.getDateTime("yyyy/MM/dd HH:mm", mDeviceInfo.mLastStatusTimestamp));

                // Status to display: OK shows the sync icon; scan, connect, upload and download
                // show the spinner and hide the icon and time; scan or connect failures show the
                // fail icon; upload or download failures keep the sync icon with failure text.
                switch (mDeviceInfo.mLastStatus) {
                    case DeviceSyncStatus.OK:
                        mStatus.setText(R.string.Device_status_SyncOK);
                        mStatusIcon.setImageResource(R.drawable.icn_sync);
                        break;
                    case DeviceSyncStatus.SCAN:
                        mStatus.setText(R.string.Device_status_Searching);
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
                        // An unrecognised status sets only the icon, so the status text keeps
                        // whatever it showed before.
                        mStatusIcon.setImageResource(R.drawable.icn_unable);
                        break;
                }
            }
        }catch (Exception e){
            Log.e(TAG, "[updateUI]" + "Exception: " + e.toString());
        }
    }

    /**
     * Only label colours change. The rows stay clickable, and each handler checks bonding itself,
     * so a gray row just shows a toast.
     */
    private void setFuncEnabled(boolean enabled) {
        if (enabled) {
            tvdatalist.setTextColor(Color.WHITE);
            tvsensor.setTextColor(Color.WHITE);
            tvlanguage_setting.setTextColor(Color.WHITE);
            tvfitness.setTextColor(Color.WHITE);
            tvunits.setTextColor(Color.WHITE);
            tvworkout_list.setTextColor(Color.WHITE);
            tvroute_list.setTextColor(Color.WHITE);
            tvsmart_notification.setTextColor(Color.WHITE);
            tvalert.setTextColor(Color.WHITE);
            tvpage_setting.setTextColor(Color.WHITE);
        } else {
            tvdatalist.setTextColor(Color.GRAY);
            tvsensor.setTextColor(Color.GRAY);
            tvlanguage_setting.setTextColor(Color.GRAY);
            tvfitness.setTextColor(Color.GRAY);
            tvunits.setTextColor(Color.GRAY);
            tvworkout_list.setTextColor(Color.GRAY);
            tvroute_list.setTextColor(Color.GRAY);
            tvsmart_notification.setTextColor(Color.GRAY);
            tvalert.setTextColor(Color.GRAY);
            tvpage_setting.setTextColor(Color.GRAY);
        }
    }

    /**
     * Looks the prompt up by tag, so at most one exists. With show true and a prompt already
     * present, nothing happens. With show false, an existing prompt is dismissed. The dialog is
     * not cancelable, so the user must press OK or Cancel.
     */
    private void showLanguageUploadPrompt(final Config.LANGUAGE_TYPE type, boolean show) {
        Log.d(TAG, "showLanguageUploadPrompt(" + Boolean.toString(show) + ")");

        final LanguageUploadPrompt prompt = (LanguageUploadPrompt) getFragmentManager().findFragmentByTag(LanguageUploadPrompt.class.getSimpleName());
        if (prompt == null) {
            if (show) {
                Log.d(TAG, " - type=" + (type == null ? "null" : type.name()));
                LanguageUploadPrompt dialogFragment =
                        LanguageUploadPrompt.newInstance(
                                new LanguageUploadPrompt.LanguageUploadPromptCallback() {
                                    @Override
                                    public void onLanguageUploadStart() {
                                        // OK shows progress through LanguageSettingActivity's
                                        // helper, then starts the pack upload. The result comes
                                        // back through onLanguagePackSet, which hides the progress
                                        // again.
                                        Log.d(TAG, "setLanguagePack type=" + type.name());
                                        LanguageSettingActivity.showProgress(getActivity(), true);
                                        X2Utility.setLanguagePack(MainApplication.mContext, type);
                                    }

                                    @Override
                                    public void onLanguageUploadCancel() {
                                        // Cancel reports the language check as finished without
                                        // uploading. The same call follows a completed upload in
                                        // onLanguagePackSet.
                                        X2Utility.afterLanguageCheck();
                                        Log.d(TAG, "afterLanguageCheck");
                                    }
                                },
                                MainApplication.mContext.getString(R.string.language_setting),
                                MainApplication.mContext.getString(R.string.language_install_font_msg),
                                MainApplication.mContext.getString(R.string.ok),
                                MainApplication.mContext.getString(R.string.cancel));
                dialogFragment.setCancelable(false);
                dialogFragment.show(getFragmentManager(), LanguageUploadPrompt.class.getSimpleName());
            }
        } else {
            if (!show) {
                // dismissAllowingStateLoss lets the dismissal go through even after the fragment's
                // state has been saved.
                prompt.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Asks the utility which language pack needs uploading. A null result or English means no
     * prompt, so only other languages reach showLanguageUploadPrompt.
     */
    private void checkLanguageUpload() {
        Log.d(TAG, "checkLanguageUpload");

        Config.LANGUAGE_TYPE type = X2Utility.getLanguagePackUploadRequired();
        Log.d(TAG, " - type=" + (type == null ? "null" : type.name()));
        if (type != null && type != Config.LANGUAGE_TYPE.enum_LANGUAGE_TYPE_ENGLISH) {
            showLanguageUploadPrompt(type, true);
        }
    }

    /**
     * Each UI change is posted through runOnUiThread, so these callbacks can arrive on any thread.
     * mActivity must therefore still be set when they fire.
     */
    private class MyX2Listener extends X2Service.X2Listener {
        @Override
        public void onFirmwareVersionRead(int version) {
            // Example: reports of 105 then 105 rewrite the label once, to "(Ver 105)". A later 106
            // rewrites it to "(Ver 106)" and updates the stored value used by the update screen.
            if (version != mFirmwareVersionInt) {
                mFirmwareVersionInt = version;

                // The text is built before posting, so the runnable captures a final string rather
                // than reading the field later.
                final String text = mActivity.getString(R.string.firmware_update) + " (Ver " + version + ")";

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mFirmwareVersion.setText(text);
                    }
                });
            }
        }

        @Override
        public void onDeviceBondingVerified(@Nullable String address) {
            super.onDeviceBondingVerified(address);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Matches onResume for a bonded device: rows are enabled and the language
                    // check runs as soon as bonding is confirmed, without waiting for the next
                    // resume.
                    setFuncEnabled(true);
                    checkLanguageUpload();
                }
            });
        }

        @Override
        public void onDeviceDisconnected(@Nullable String address) {
            super.onDeviceDisconnected(address);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On disconnect only the labels turn gray. The sync status area changes only
                    // through the broadcast.
                    setFuncEnabled(false);
                }
            });
        }

        @Override
        public void onLanguagePackUploadRequired(final Config.LANGUAGE_TYPE type) {
            super.onLanguagePackUploadRequired(type);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "onLanguagePackUploadRequired type=" + type.name());
                    // This path shows the prompt for the type passed in and skips the English
                    // filter in checkLanguageUpload. A prompt already open stays as it is.
                    showLanguageUploadPrompt(type, true);
                }
            });
        }

        @Override
        public void onLanguagePackSet(boolean success) {
            super.onLanguagePackSet(success);
            Log.d(TAG, "onLanguagePackSet():" + Boolean.toString(success));
            // afterLanguageCheck is called whether the upload succeeded or failed, so the check
            // counts as finished either way.
            X2Utility.afterLanguageCheck();
            Log.d(TAG, "afterLanguageCheck");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Progress is hidden on the main thread through the same helper that showed it
                    // when the upload started.
                    LanguageSettingActivity.showProgress(getActivity(), false);
                }
            });
        }
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action is read from the intent. The status itself is taken from the
            // database, so the sender must write it there before broadcasting.
            String action = intent.getAction();

            Log.d(TAG, "[onReceive]" + "Action: " + action);

            // A null action is ignored. A matching action reloads the stored device info and
            // redraws the status area, in that order.
            if (action != null) {
                if (action.equals("com.belleria.connect.device.ble.x2.X2Service.ACTION_X2_STATUS_CHANGED")) {
                    updateDeviceInfoFromDB();
                    updateUI();
                }
            }
        }
    }
}
