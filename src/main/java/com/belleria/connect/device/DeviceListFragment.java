/*
 * Shows the saved devices in a list and keeps that list current. initView builds the adapter and
 * loads the rows. A broadcast receiver, registered in onActivityCreated and unregistered in
 * onDestroyView, reloads the list whenever a WiFi, X3 or X2 status-change broadcast arrives.
 * Tapping a row opens a detail fragment chosen by device type, a long press offers deletion, and
 * the add button opens the series picker. Every refresh goes through updateDeviceList, which reads
 * the whole device table from DataBaseUtils and hands it to the adapter.
 */
package com.belleria.connect.device;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.belleria.connect.R;
import com.belleria.connect.common.Utils;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.device.ble.x2.X2Utility;
import com.belleria.connect.device.wifi.WiFiUtility;
import com.belleria.connect.device.x2.DeviceX2DetailFragment;

import java.util.ArrayList;

public class DeviceListFragment extends Fragment {
    private final static String TAG = "Tool_DeviceListFragment";

    /**
     * Captured in onCreate and used later for receiver registration, dialogs, inflation, vibration
     * and database calls.
     */
    private Activity mActivity = null;
    private MyAdapter mAdapter = null;
    private MyReceiver mReceiver = null;

    /**
     * Step counter for the hidden long-press sequence on the add button: 0 is idle, 1 follows the
     * first press and 2 follows the second. The third press shows the unique ID and returns the
     * counter to 0.
     */
    private int mDevMode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "[onCreate]");
        setHasOptionsMenu(true);

        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "[onCreateView]");
        View view = inflater.inflate(R.layout.fragment_device_list, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.v(TAG, "[onActivityCreated]");

        //Receiver
        mReceiver = new MyReceiver();
        // These three action strings must match the ones MyReceiver.onReceive checks, or a
        // matching broadcast would be delivered but ignored.
        IntentFilter filter = new IntentFilter();
        filter.addAction("WiFiService.WiFi.Status.Changed");
        filter.addAction("X3Service.Status.Changed");
        filter.addAction("com.belleria.connect.device.ble.x2.X2Service.ACTION_X2_STATUS_CHANGED");
        // This registration is paired with the unregister in onDestroyView, so the receiver only
        // refreshes the list while this fragment's view exists.
        mActivity.registerReceiver(mReceiver, filter);
        if (mActivity instanceof DeviceSettingActivity) {
            ((DeviceSettingActivity) mActivity).updateTitle(R.string.Device_fragment_title_device_list);
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        Log.v(TAG, "[onDestroyView]");

        // The null check covers a view that is destroyed before onActivityCreated has created the
        // receiver.
        if (mReceiver != null) {
            mActivity.unregisterReceiver(mReceiver);
        }

        super.onDestroyView();
    }

    private void initView(View view) {
        ListView listView = view.findViewById(R.id.device_list_listView);
        mAdapter = new MyAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null for a position outside the current list, so the click does
                // nothing in that case. It also does nothing when the host is not a
                // DeviceSettingActivity.
                DeviceInfo dev = mAdapter.getItem(position);
                if(dev!=null && mActivity instanceof DeviceSettingActivity) {
                    Log.d(TAG, "[onItemClick]Name: "+dev.mName+", WiFiID: "+dev.mWiFiID+", BLE mac: "+dev.mBLEMac);
                    Fragment f;
                    // X2 device type
                    if(dev.mType==MyDevice.Type.X2) {
                        f = new DeviceX2DetailFragment();
                    }
                    else {
                        f = new DeviceDetailFragment();
                    }

                    Bundle bundle = new Bundle();
                    // The chosen fragment receives the whole DeviceInfo as a Serializable argument
                    // under the key "DeviceInfo".
                    bundle.putSerializable("DeviceInfo", dev);
                    f.setArguments(bundle);
                    DeviceSettingActivity activity = (DeviceSettingActivity) mActivity;
                    activity.switchFragment(f, "MyDevice");
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final DeviceInfo dev = mAdapter.getItem(position);
                if(dev!=null) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
                    LayoutInflater inflater = LayoutInflater.from(mActivity);
                    final View layout = inflater.inflate(R.layout.dialog_device_setting_choice, null);
                    Button btnChoice1 = layout.findViewById(R.id.choice_dialog_sync);
                    Button btnChoice2 = layout.findViewById(R.id.choice_dialog_delete);

                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    // Both buttons are 40 scaled pixels high; at a scaledDensity of 2.0 that is 80
                    // px.
                    int toPX = (int) (40f*dm.scaledDensity);
                    btnChoice1.setHeight(toPX);
                    btnChoice2.setHeight(toPX);
                    // The first button acts as delete and the second as cancel, whatever their
                    // layout ids say.
                    btnChoice1.setText(R.string.Device_delete);
                    btnChoice2.setText(R.string.Device_cancel);

                    dialog.setView(layout);

                    final AlertDialog dlg = dialog.create();
                    btnChoice1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // For an X2 device, X2Utility.closeAll runs before the database row is
                            // removed.
                            if(dev.mType==MyDevice.Type.X2) {
                                X2Utility.closeAll(mActivity);
                            }

                            DataBaseUtils.deleteDevice(mActivity, dev);
                            // The list is reloaded from the database rather than edited in place,
                            // so the row disappears after the delete.
                            updateDeviceList();
                            dlg.dismiss();
                        }
                    });
                    btnChoice2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dlg.dismiss();
                        }
                    });
                    dlg.show();

                    Window window = dlg.getWindow();
                    if(window != null) {
                        WindowManager.LayoutParams lp = window.getAttributes();
                        // The dialog window is narrowed to 180 scaled pixels after show(); at a
                        // scaledDensity of 2.0 that gives 360 px.
                        lp.width = (int) (180f*dm.scaledDensity);
                        window.setAttributes(lp);
                    }
                }
                // Returning true consumes the long press, so the item click listener does not also
                // fire and open the detail screen.
                return true;
            }
        });

        // This first load happens only after mAdapter is set, because updateDeviceList does
        // nothing while the adapter is null.
        updateDeviceList();

        final ImageView add = view.findViewById(R.id.device_list_fab_add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mActivity instanceof DeviceSettingActivity) {
                    DeviceSettingActivity activity = (DeviceSettingActivity) mActivity;
                    activity.switchFragment(new DeviceSeriesFragment(), "MyDevice");
                }
            }
        });

        add.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Worked timing: a press at 0 s sets 1, a press at 1 s sets 2 and a press at 2 s
                // shows the ID. If the third press comes after the 3 s reset, the counter is
                // already 0, so that press starts the sequence over at 1.
                if(mDevMode==1) {
                    mDevMode = 2;
                    Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(1);
                }
                else if(mDevMode==2) {
                    mDevMode = 0;

                    Toast.makeText(mActivity, "Unique ID: "+WiFiUtility.getUniqueID(mActivity), Toast.LENGTH_LONG).show();

                    Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
                    // The pattern waits 0 ms, vibrates 1 ms, pauses 220 ms and vibrates 1 ms
                    // again; the repeat index -1 plays it once.
                    long[] pattern = {0, 1, 220, 1};
                    vibrator.vibrate(pattern, -1);
                }
                else {
                    mDevMode = 1;

                    Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(1);

                    // The reset fires 3000 ms after the first press, whatever step has been
                    // reached by then. Steps 2 and 3 must therefore both happen within 3 seconds
                    // of the first press.
                    add.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mDevMode = 0;
                        }
                    }, 3000);
                }
                return true;
            }
        });
    }

    /**
     * Before initView has created the adapter this does nothing. Otherwise it replaces the
     * adapter's list with a fresh query of all devices.
     */
    private void updateDeviceList() {
        if(mAdapter!=null) {
            ArrayList<DeviceInfo> list = DataBaseUtils.queryAllDevice(mActivity);
            mAdapter.updateList(list);
        }
    }

    /**
     * Holds the device list by reference and redraws on each updateList. getCount and getItem
     * treat a null list as empty.
     */
    private class MyAdapter extends BaseAdapter {
        private ArrayList<DeviceInfo> mList = null;

        private void updateList(ArrayList<DeviceInfo> list) {
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList==null ? 0 : mList.size();
        }

        @Override
        public DeviceInfo getItem(int i) {
            if(mList!=null && i>=0 && i<mList.size()) {
                return mList.get(i);
            }

            return null;
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; the click listeners look rows up by position instead.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view = convertView;
            // Any exception while binding a row is logged, and the recycled or newly inflated view
            // is returned as it stands.
            try {
                ViewHolder holder;
                // Recycled rows keep their ViewHolder in the view tag, so findViewById only runs
                // for newly inflated rows.
                if (view != null) {
                    holder = (ViewHolder) view.getTag();
                }
                else {
                    LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.item_device_list, null);

                    holder = new ViewHolder();
                    holder.name = view.findViewById(R.id.device_name);
                    holder.status = view.findViewById(R.id.device_status);
                    holder.synchronizing = view.findViewById(R.id.device_status_synchronizing);
                    holder.time = view.findViewById(R.id.device_status_time);

                    view.setTag(holder);
                }

                DeviceInfo data = getItem(i);
                holder.name.setText(data.mName);
                holder.time.setText(Utils.getDateTime("yyyy/MM/dd HH:mm", data.mLastStatusTimestamp));
                // Each branch sets the visibility of both the icon and the progress bar. A
                // recycled row therefore never keeps the state of the device it showed before.
                switch(data.mLastStatus) {
                    case DeviceSyncStatus.OK:
                        holder.status.setImageResource(R.drawable.icn_sync);
                        holder.status.setVisibility(View.VISIBLE);
                        holder.synchronizing.setVisibility(View.INVISIBLE);
                        break;

                    case DeviceSyncStatus.SCAN:
                    case DeviceSyncStatus.CONNECT:
                    case DeviceSyncStatus.UPLOAD:
                    case DeviceSyncStatus.DOWNLOAD:
                        // INVISIBLE rather than GONE keeps the row layout the same width while the
                        // progress bar takes the icon's place.
                        holder.status.setVisibility(View.INVISIBLE);
                        holder.synchronizing.setVisibility(View.VISIBLE);
                        break;

                    //Fail
                    case DeviceSyncStatus.FAIL_SCAN:
                    case DeviceSyncStatus.FAIL_CONNECT:
                    case DeviceSyncStatus.FAIL_UPLOAD:
                    case DeviceSyncStatus.FAIL_DOWNLOAD:
                        holder.status.setImageResource(R.drawable.icn_fail);
                        holder.status.setVisibility(View.VISIBLE);
                        holder.synchronizing.setVisibility(View.INVISIBLE);
                        break;

                    // Any status not listed above, including an unset one, shows the unable icon.
                    default:
                        holder.status.setImageResource(R.drawable.icn_unable);
                        holder.status.setVisibility(View.VISIBLE);
                        holder.synchronizing.setVisibility(View.INVISIBLE);
                        break;
                }

                return view;
            }
            catch (Exception e) {
                Log.e(TAG, "[getView@MyAdapter]Exception: "+e.toString());
            }

            return view;
        }

        private class ViewHolder {
            public TextView name;
            public ImageView status;
            public ProgressBar synchronizing;
            public TextView time;
        }
    }

    /**
     * Reloads the whole list from the database on each of the three status actions, and ignores
     * any other action or a null action.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "[onReceive]Action: "+action);

            if(action!=null &&
                    (action.equals("WiFiService.WiFi.Status.Changed") || action.equals("X3Service.Status.Changed") || action.equals("com.belleria.connect.device.ble.x2.X2Service.ACTION_X2_STATUS_CHANGED"))) {
                updateDeviceList();
            }
        }
    }
}
