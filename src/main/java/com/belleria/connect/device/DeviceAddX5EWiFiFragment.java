/*
 * Drives a three-step screen that pairs an X5E device over Wi-Fi, either adding a new device or
 * re-pairing one passed in the fragment arguments. onCreate starts a WiFiPairClient whose listener
 * callbacks move servers between three lists (pairing, paired, failed), and the adapter reads
 * those lists to label each row. A handler polls every 200 ms until the phone reports a hotspot or
 * Wi-Fi SSID, which advances the highlight from step one to step two; discovered servers advance
 * it to step three. A successful pair writes the device to the database, starts WiFiService with
 * it and pops the back stack after 1250 ms. onDestroyView stops the client and removes the pending
 * runnables.
 */
package com.belleria.connect.device;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import com.belleria.connect.device.wifi.WiFiPairClient;
import com.belleria.connect.device.wifi.WiFiPairServerInfo;
import com.belleria.connect.device.wifi.WiFiService;
import com.belleria.connect.device.wifi.WiFiUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Passes itself to the pair client as its state listener, so onServerListChanged,
 * onWiFiPairSuccess and onWiFiPairFail are the client's entry points into this fragment.
 */
public class DeviceAddX5EWiFiFragment extends Fragment implements WiFiPairClient.WiFiPairStateListener {
    private static final String TAG = "Tool_DeviceAddX5EWiFiFragment";

    /**
     * Null means add mode and non-null means re-pair mode; the choice changes the title, the
     * status strings, how the server list is filtered, whether the database row is inserted or
     * updated, and which back-stack entry is popped.
     */
    private DeviceInfo mDeviceInfo = null;

    private Activity mActivity = null;
    private ListView mListView = null;
    private MyAdapter mAdapter = null;

    private WiFiPairClient mWiFiPairClient = null;
    /**
     * Set to null in onDestroyView; every later post checks for null first, so neither runnable is
     * scheduled again once the view is gone.
     */
    private Handler mHandler = null;
    private Runnable mCheckNetwork = null;
    private Runnable mAutoPopBack = null;

    private static final int NETWORK_CHECK_INTERVAL_MS = 200;
    private Resources mResources = null;

    /**
     * Membership is tested with contains and remove, so it depends on how WiFiPairServerInfo
     * defines equality. A click or an automatic re-pair adds a server here and clears it from
     * failed; success moves it to paired and failure moves it to failed.
     */
    private ArrayList<WiFiPairServerInfo> mPairingServer = new ArrayList<>();
    private ArrayList<WiFiPairServerInfo> mPairedServer = new ArrayList<>();
    private ArrayList<WiFiPairServerInfo> mFailedServer = new ArrayList<>();

    private TextView mStepOneText = null;
    private TextView mStepTwoText = null;
    private TextView mStepTwoText2 = null;//device_add_x5e_wifi_step_2_1_text
    private TextView mStepThreeText = null;
    private ImageView mStepOneIcon = null;
    private ImageView mStepTwoIcon = null;
    private ImageView mStepThreeIcon = null;
    private ProgressBar mStepOneProgressBar = null;
    private ProgressBar mStepTwoProgressBar = null;
    private ProgressBar mStepThreeProgressBar = null;

    /**
     * Delay between a successful pair and leaving the screen, long enough for the finished step
     * three to be seen.
     */
    private static final int AUTO_POPBACK_MS = 1250;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "[onCreate]");

        this.setHasOptionsMenu(true);

        mActivity = getActivity();

        // Read before the client starts because updateList, reached through onServerListChanged,
        // filters on it; mResources is likewise fetched before start since the callbacks read
        // colors from it.
        mDeviceInfo = getDeviceInfoFromBundle();

        mWiFiPairClient = new WiFiPairClient(mActivity, this);

        mResources = getResources();

        mWiFiPairClient.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "[onCreateView]");

        View rootView = inflater.inflate(R.layout.fragment_device_add_x5e_wifi, container, false);

        initView(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.v(TAG, "[onActivityCreated]");

        // The title is only updated when the host is DeviceSettingActivity; any other host keeps
        // its own title.
        if (mActivity instanceof DeviceSettingActivity) {
            if (mDeviceInfo == null) {
                ((DeviceSettingActivity) mActivity).updateTitle(R.string.Device_fragment_title_device_add);
            } else {
                ((DeviceSettingActivity) mActivity).updateTitle(R.string.Device_device_detail_repair);
            }
        }

        mHandler = new Handler();
        mCheckNetwork = new checkNetwork();
        // post rather than postDelayed, so the first network check runs right away and only a
        // missing SSID leads to the 200 ms retries.
        mHandler.post(mCheckNetwork);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        Log.v(TAG, "[onDestroyView]");

        mWiFiPairClient.stop();

        if (mHandler != null) {
            // Both runnables are removed so neither a pending network check nor a pending
            // back-stack pop runs against a destroyed view.
            mHandler.removeCallbacks(mCheckNetwork);
            mHandler.removeCallbacks(mAutoPopBack);
            mHandler = null;
        }

        super.onDestroyView();
    }

    private void initView(View rootView) {
        mStepOneText = (TextView) rootView.findViewById(R.id.device_add_x5e_wifi_step_1_text);
        mStepTwoText = (TextView) rootView.findViewById(R.id.device_add_x5e_wifi_step_2_text);
        mStepTwoText2 = (TextView) rootView.findViewById(R.id.device_add_x5e_wifi_step_2_1_text);
        mStepThreeText = (TextView) rootView.findViewById(R.id.device_add_x5e_wifi_step_3_text);
        mStepOneIcon = (ImageView) rootView.findViewById(R.id.device_add_x5e_wifi_step_1_icon);
        mStepTwoIcon = (ImageView) rootView.findViewById(R.id.device_add_x5e_wifi_step_2_icon);
        mStepThreeIcon = (ImageView) rootView.findViewById(R.id.device_add_x5e_wifi_step_3_icon);
        mStepOneProgressBar = (ProgressBar) rootView.findViewById(R.id.device_add_x5e_wifi_step_1_progressbar);
        mStepTwoProgressBar = (ProgressBar) rootView.findViewById(R.id.device_add_x5e_wifi_step_2_progressbar);
        mStepThreeProgressBar = (ProgressBar) rootView.findViewById(R.id.device_add_x5e_wifi_step_3_progressbar);

        // In re-pair mode the device name is shown and step three's text, icon and divider are
        // hidden; INVISIBLE keeps their layout space, so the other rows do not shift.
        if (mDeviceInfo != null) {
            TextView name = (TextView) rootView.findViewById(R.id.device_add_x5e_wifi_name);
            name.setText(mDeviceInfo.mName);

            rootView.findViewById(R.id.device_add_x5e_wifi_step_3_text).setVisibility(View.INVISIBLE);
            mStepThreeIcon.setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.device_add_x5e_wifi_step_3_divider).setVisibility(View.INVISIBLE);
        }

        mListView = (ListView) rootView.findViewById(R.id.device_add_x5e_wifi_listview);
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null for positions outside the list, so a stray click does
                // nothing.
                WiFiPairServerInfo serverInfo = mAdapter.getItem(position);
                if (serverInfo == null) {
                    return;
                }

                if (mPairedServer.contains(serverInfo)) {
                    return;
                }

                // Paired servers and servers already pairing are ignored, so a second tap never
                // starts a duplicate pair attempt; a failed server falls through and can be
                // retried.
                if (mPairingServer.contains(serverInfo)) {
                    return;
                }

                Log.d(TAG, "[onItemClick]Name: " + serverInfo.serverName + ", id: " + serverInfo.uniqueID + ", paired: " + serverInfo.pairedID);
                mPairingServer.add(serverInfo);
                // Clearing the failed mark before notifying makes the row show the pairing status
                // instead of the earlier failure.
                mFailedServer.remove(serverInfo);
                mAdapter.notifyDataSetChanged();
                mWiFiPairClient.connectToPair(serverInfo);
            }
        });
    }

    //Get DeviceInfo from arguments, if arguments = null, represent we are adding a new device
    private DeviceInfo getDeviceInfoFromBundle() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            Log.d(TAG, "[getDeviceInfoFromBundle]Bundle not found");
            return null;
        }

        Serializable sDeviceInfo = bundle.getSerializable("DeviceInfo");
        // Any other object stored under the key is treated like a missing key, which puts the
        // fragment in add mode.
        if (sDeviceInfo != null && sDeviceInfo instanceof DeviceInfo) {
            DeviceInfo deviceInfo = (DeviceInfo) sDeviceInfo;
            Log.d(TAG, "[getDeviceInfoFromBundle]DeviceInfo from bundle: " + deviceInfo.mName);
            return deviceInfo;
        } else {
            Log.d(TAG, "[getDeviceInfoFromBundle]DeviceInfo not found");
            return null;
        }
    }

    @Override
    public void onServerListChanged() {
        Log.d(TAG, "[onServerListChanged]");
        // runOnUiThread lets the client call this from any thread while the views are only touched
        // on the main thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.updateList();

                // Step two counts as done once at least one row is listed; an empty list leaves
                // the steps unchanged, and a later drop back to zero does not undo the change.
                if (mAdapter.getCount() > 0) {
                    mStepTwoText.setTextColor(mResources.getColor(R.color.colorGray2));
                    mStepTwoText2.setTextColor(mResources.getColor(R.color.colorGray2));
                    mStepThreeText.setTextColor(mResources.getColor(R.color.colorWhite));
                    mStepTwoIcon.setImageResource(R.drawable.icon_sync04);
                    mStepTwoProgressBar.setVisibility(View.GONE);
                    mStepThreeProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onWiFiPairSuccess(WiFiPairServerInfo serverInfo) {
        Log.d(TAG, "[onWiFiPairSuccess]" + serverInfo.serverName);

        // Moves the server from pairing to paired before the row refresh below, so its row shows
        // the paired or re-pair-ok status.
        mPairingServer.remove(serverInfo);
        mPairedServer.add(serverInfo);

        //Insert or update device in database
        DeviceInfo deviceInfo;
        if (mDeviceInfo == null) {
            // By position against the re-pair branch, a new device gets no BLE MAC, data sync on,
            // call and SMS notifications off, the default sync status and the current time as its
            // status timestamp.
            deviceInfo = new DeviceInfo(serverInfo.serverName,
                    MyDevice.Type.X5E,
                    serverInfo.uniqueID,
                    null,
                    true,
                    false,
                    false,
                    DeviceSyncStatus.DEFAULT,
                    Calendar.getInstance().getTimeInMillis());
            DataBaseUtils.insertDevice(mActivity, deviceInfo);
        } else {
            // Re-pairing keeps every stored setting of the old record and replaces only the name
            // and Wi-Fi ID with the server's; updateDevice gets both old and new records.
            deviceInfo = new DeviceInfo(serverInfo.serverName,
                    MyDevice.Type.X5E,
                    serverInfo.uniqueID,
                    mDeviceInfo.mBLEMac,
                    mDeviceInfo.mDataSyncEnabled,
                    mDeviceInfo.mNotificationCallEnabled,
                    mDeviceInfo.mNotificationSMSEnabled,
                    mDeviceInfo.mLastStatus,
                    mDeviceInfo.mLastStatusTimestamp);
            DataBaseUtils.updateDevice(mActivity, mDeviceInfo, deviceInfo);
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                mStepOneText.setTextColor(mResources.getColor(R.color.colorWhite));
                mStepTwoText.setTextColor(mResources.getColor(R.color.colorWhite));
                mStepTwoText2.setTextColor(mResources.getColor(R.color.colorWhite));
                mStepThreeIcon.setImageResource(R.drawable.icon_sync04);
                mStepThreeProgressBar.setVisibility(View.GONE);
            }
        });

        // The pop is scheduled only while the view exists; the database write above and the
        // service start below happen in either case.
        if (mHandler != null) {
            mAutoPopBack = new autoPopBack();
            mHandler.postDelayed(mAutoPopBack, AUTO_POPBACK_MS);
        }

        Intent launchIntent = new Intent(mActivity, WiFiService.class);
        launchIntent.setAction("WiFiService.Action.Start.WiFi.Client");
        launchIntent.putExtra("WiFiService.Key.Device", deviceInfo);
        // Hands the saved device to WiFiService through an action string and an extra key, so the
        // service can begin its client work for the paired device.
        mActivity.startService(launchIntent);
    }

    @Override
    public void onWiFiPairFail(WiFiPairServerInfo serverInfo) {
        Log.d(TAG, "[onWiFiPairFail]" + serverInfo.serverName);

        // The row will show the failed status, and the click handler lets the user try again
        // because failed servers are not blocked.
        mPairingServer.remove(serverInfo);
        mFailedServer.add(serverInfo);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * POP_BACK_STACK_INCLUSIVE removes the named entry as well as everything above it, returning
     * to the screen below "MyDevice" in add mode or below "DeviceDetail" in re-pair mode.
     */
    private class autoPopBack implements Runnable {
        @Override
        public void run() {
            if (mDeviceInfo == null) {
                getFragmentManager().popBackStackImmediate("MyDevice",
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                getFragmentManager().popBackStackImmediate("DeviceDetail",
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

        }
    }

    /**
     * Prefers the hotspot SSID when the phone's access point is on and otherwise uses the
     * connected Wi-Fi SSID. It reposts itself only while no SSID is found, so polling ends at the
     * first success; with no network for two seconds it runs about ten times.
     */
    private class checkNetwork implements Runnable {
        @Override
        public void run() {
            String currentSSID = null;

            if (WiFiUtility.isApOn(mActivity)) {
                WifiConfiguration wifiConfig = WiFiUtility.getHotspotInfo(mActivity);
                if (wifiConfig != null) {
                    currentSSID = wifiConfig.SSID;
                }
            } else {
                currentSSID = WiFiUtility.getWiFiSSID(mActivity);
            }

            if (currentSSID != null) {
                mStepOneText.setTextColor(mResources.getColor(R.color.colorGray2));
                mStepTwoText.setTextColor(mResources.getColor(R.color.colorWhite));
                mStepTwoText2.setTextColor(mResources.getColor(R.color.colorWhite));
                mStepOneIcon.setImageResource(R.drawable.icon_sync04);
                mStepOneProgressBar.setVisibility(View.GONE);
                mStepTwoProgressBar.setVisibility(View.VISIBLE);

                // The SSID is highlighted by position: the span covers as many trailing characters
                // as the SSID has. For a 20-character formatted string and a 6-character SSID the
                // span runs from 14 to 20, which matches the SSID only when the format string ends
                // with it.
                String displaySSID = mResources.getString(R.string.Device_X5E_wifi_on_step_1, currentSSID);
                SpannableString styledSSID = new SpannableString(mResources.getString(R.string.Device_X5E_wifi_on_step_1, currentSSID));
                styledSSID.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.colorYellow)), displaySSID.length() - currentSSID.length(), displaySSID.length(), 0);
                mStepOneText.setText(styledSSID);
            } else {
                if (mHandler != null) {
                    mHandler.postDelayed(this, NETWORK_CHECK_INTERVAL_MS);
                }
            }
        }
    }

    /**
     * mList is replaced as a whole in updateList and stays null until the first update, which
     * getCount and getItem treat as an empty list.
     */
    private class MyAdapter extends BaseAdapter {
        private ArrayList<WiFiPairServerInfo> mList = null;

        private class ViewHolder {
            private TextView name;
            private TextView status;
            private ImageView choice;
        }

        private void updateList() {
            ArrayList<WiFiPairServerInfo> rawList = mWiFiPairClient.getServerList();
            ArrayList<WiFiPairServerInfo> newList = new ArrayList<>();

            // In re-pair mode only the server whose uniqueID matches the stored Wi-Fi ID is kept,
            // and the loop stops at the first match, so the list holds at most one row.
            if (mDeviceInfo != null) {
                for (WiFiPairServerInfo serverInfo : rawList) {
                    if (serverInfo.uniqueID.equals(mDeviceInfo.mWiFiID)) {
                        newList.add(serverInfo);

                        // Starts pairing that server automatically the first time it appears;
                        // later list changes skip it while it is pairing or paired, but a failed
                        // server is retried on the next change.
                        if (!mPairedServer.contains(serverInfo)
                                && !mPairingServer.contains(serverInfo)) {
                            mPairingServer.add(serverInfo);
                            mFailedServer.remove(serverInfo);
                            mWiFiPairClient.connectToPair(serverInfo);
                        }

                        break;
                    }
                }
            } else {
                // In add mode a server is hidden when the database already holds an X5E device
                // with the same name, so devices already added are not offered again.
                for (WiFiPairServerInfo serverInfo : rawList) {
                    DeviceInfo deviceInfo = new DeviceInfo(serverInfo.serverName, MyDevice.Type.X5E);
                    DeviceInfo dbDeviceInfo = DataBaseUtils.queryCurrentDeviceInfo(mActivity, deviceInfo);
                    if (dbDeviceInfo == null) {
                        newList.add(serverInfo);
                    }
                }
            }

            mList = newList;

            mAdapter.notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works from the position, not the id.
            return 0;
        }

        @Override
        public int getCount() {
            if (mList == null) {
                return 0;
            } else {
                return mList.size();
            }
        }

        @Override
        public WiFiPairServerInfo getItem(int position) {
            if (mList == null) {
                return null;
            }

            if (position < 0 || position >= mList.size()) {
                return null;
            }

            return mList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Any exception while binding a row is logged and the view is returned as it stands,
            // so one bad row does not stop the list from drawing.
            try {
                if (convertView != null) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    convertView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_device_setting, null);
                    holder = new ViewHolder();
                    holder.name = (TextView) convertView.findViewById(R.id.HRM_name_textview);
                    holder.status = (TextView) convertView.findViewById(R.id.HRM_status_textview);
                    holder.choice = (ImageView) convertView.findViewById(R.id.HRM_choice_img);
                    convertView.setTag(holder);
                }

                WiFiPairServerInfo serverInfo = getItem(position);
                holder.name.setText(serverInfo.serverName);

                // The status color is reset on every bind because row views are recycled; only the
                // paired and failed branches override it.
                holder.status.setTextColor(0xff8d8d8d);
                // Pairing is checked first, so a server that is both in progress and marked
                // elsewhere shows as pairing.
                if (mPairingServer.contains(serverInfo)) {
                    holder.status.setText(R.string.Device_X5E_wifi_status_pairing);
                } else if (mPairedServer.contains(serverInfo)) {
                    if (mDeviceInfo == null) {
                        holder.status.setText(R.string.Device_X5E_wifi_status_paired);
                    } else {
                        holder.status.setText(R.string.Device_device_detail_repair_ok);
                    }
                    holder.status.setTextColor(0xffffd200);
                } else if (mFailedServer.contains(serverInfo)) {
                    if (mDeviceInfo == null) {
                        holder.status.setText(R.string.Device_X5E_wifi_status_pair_failed);
                    } else {
                        holder.status.setText(R.string.Device_device_detail_repair_failed);
                    }
                    holder.status.setTextColor(0xffff415b);
                } else {
                    holder.status.setText("");
                }

                // The choice image is hidden on every row; this screen uses the shared row layout
                // without its selection marker.
                holder.choice.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                Log.e(TAG, "[getView@MyAdapter]Exception: " + e.toString());
            }

            return convertView;
        }
    }
}
