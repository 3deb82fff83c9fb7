/*
 * Shows a grid of the three supported device series and opens the matching add-device fragment
 * when one is tapped. The fixed array mList drives everything: the adapter takes its row count and
 * artwork from mList, and OnGridClick maps the tapped position back to a type. X5E goes straight
 * to the WiFi add screen. X3 and X2 first need Bluetooth to be enabled and GPSCheck to return
 * true; if Bluetooth is off, the system enable-Bluetooth request is shown instead.
 */
package com.belleria.connect.device;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belleria.connect.R;
import com.belleria.connect.common.Utils;
import com.belleria.connect.device.ble.BluetoothHelper;
import com.belleria.connect.device.ble.i3.DeviceAddX3BLEFragment;
import com.belleria.connect.device.ble.x2.DeviceAddX2Fragment;

public class DeviceSeriesFragment extends Fragment {
    private final static String TAG = "Tool_DeviceSeriesFragment";

    private Activity mActivity = null;
    private MyAdapter mAdapter = null;

    // Device types: X5E, X3, X2
    private final static int[] mList = new int[] {MyDevice.Type.X5E, MyDevice.Type.X3, MyDevice.Type.X2};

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
        View view = inflater.inflate(R.layout.fragment_device_series, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.v(TAG, "[onActivityCreated]");

        // Only a DeviceSettingActivity host gets its title changed; any other host keeps its
        // current title.
        if (mActivity instanceof DeviceSettingActivity) {
            ((DeviceSettingActivity) mActivity).updateTitle(R.string.Device_fragment_title_device_add);
        }

        super.onActivityCreated(savedInstanceState);
    }

    private void initView(View view) {
        GridView gridView = view.findViewById(R.id.device_series_gridView);
        mAdapter = new MyAdapter();
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new OnGridClick());
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The grid always shows exactly as many cells as mList has entries, so adding a type
            // here needs a matching case in getView and in OnGridClick.
            return mList.length;
        }

        @Override
        public Object getItem(int i) {
            // getItem is not used to find a cell's type; getView and OnGridClick read mList by
            // position instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view = convertView;
            // Any exception while binding a cell is logged, and the recycled or newly inflated
            // view is returned as it stands.
            try {
                ViewHolder holder;
                // Recycled cells keep their ViewHolder in the view tag, so findViewById only runs
                // for newly inflated cells.
                if (view != null) {
                    holder = (ViewHolder) view.getTag();
                }
                else {
                    LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.item_device_series, null);

                    holder = new ViewHolder();
                    holder.logo = view.findViewById(R.id.device_series_logo);
                    holder.name = view.findViewById(R.id.device_series_name);

                    view.setTag(holder);
                }

                int type = mList[i];
                switch(type) {
                    case MyDevice.Type.X5E:
                        holder.logo.setImageResource(R.drawable.img_x5e01);
                        holder.name.setText(R.string.Device_series_X5E);
                        break;
                    case MyDevice.Type.X3:
                        holder.logo.setImageResource(R.drawable.img_x3_01);
                        holder.name.setText(R.string.Device_series_X3);
                        break;
                    case MyDevice.Type.X2:
                        holder.logo.setImageResource(R.drawable.img_x2);
                        holder.name.setText(R.string.Device_series_X2);
                        break;
                    // A type with no case here clears the logo and name. This keeps a recycled
                    // cell from showing an earlier series.
                    default:
                        holder.logo.setImageBitmap(null);
                        holder.name.setText("");
                        break;
                }

                return view;
            }
            catch(Exception e) {
                Log.e(TAG, "[getView@MyAdapter]Exception: "+e.toString());
            }

            return view;
        }

        private class ViewHolder {
            public ImageView logo;
            public TextView name;
        }
    }

    private class OnGridClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Positions outside mList are ignored, so a stray index cannot read past the end of
            // the array.
            if(i<0 || i>=mList.length) {
                return;
            }

            if(mActivity instanceof DeviceSettingActivity) {
                int type = mList[i];
                switch(type) {
                    case MyDevice.Type.X5E:
                        // The variable declared in this case stays in scope for the later cases,
                        // which assign it without declaring it again.
                        DeviceSettingActivity activity = (DeviceSettingActivity) mActivity;
                        activity.switchFragment(new DeviceAddX5EWiFiFragment(), null);
                        break;
                    case MyDevice.Type.X3:
                        // Bluetooth must be enabled before GPSCheck is asked. If GPSCheck returns
                        // false, nothing happens here.
                        if(BluetoothHelper.BLE_Enabled(mActivity)) {
                            if(Utils.GPSCheck(mActivity)) {
                                activity = (DeviceSettingActivity) mActivity;
                                activity.switchFragment(new DeviceAddX3BLEFragment(), null);
                            }
                        }
                        else {
                            // When Bluetooth is off, the system enable request is started and the
                            // user must tap the series again afterwards, because no result is
                            // handled here.
                            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivity(intent);
                        }
                        break;
                    case MyDevice.Type.X2:
                        // X2 follows the same Bluetooth and GPS gate as X3 and differs only in the
                        // fragment it opens.
                        if(BluetoothHelper.BLE_Enabled(mActivity)) {
                            if(Utils.GPSCheck(mActivity)) {
                                activity = (DeviceSettingActivity) mActivity;
                                activity.switchFragment(new DeviceAddX2Fragment(), null);
                            }
                        }
                        else {
                            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivity(intent);
                        }
                        break;
                }
            }
        }
    }
}
