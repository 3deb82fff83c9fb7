/*
 * Lists paired and unpaired sensors from X2HandleService and lets the user connect, delete or open
 * a sensor's data screen. Binding is asynchronous, so adapters, list listeners and the service
 * listener are all set up in onServiceConnected. A Handler message with what 0 asks the service to
 * read sensors. Each onRefreshSensorList redraws both lists and, while the activity is resumed,
 * schedules the next read 3 s later, forming a polling loop. Opening a confirm dialog removes the
 * pending message to pause polling, and cancelling or a successful command restarts it.
 */
package com.belleria.connect.device.x2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnevel.blelib.bean.Sensor.SENSOR_STATUS_TYPE;
import com.melnevel.blelib.bean.Sensor.SENSOR_TYPE;
import com.melnevel.blelib.bean.Sensor.sensor_data_message;
import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.uiComp.MyDialogFragment;

import java.util.HashMap;
import java.util.List;

public class SensorActivity extends AppCompatActivity {
    private final static String TAG = SensorActivity.class.getSimpleName();

    /**
     * onActivityResult finishes this screen when this request returns result code 100.
     */
    public static final int REQUEST_CODE= 1;

    private Context mContext;
    /**
     * Made clickable when a connect or delete command is sent, and made unclickable again on the
     * next list refresh. Its click only logs.
     */
    private View mview_null;
    private RecyclerView mRecyclerPaired;
    private RecyclerView mRecyclerUnpaired;

    private SensorAdapter mPairedAdapter;
    private SensorAdapter mUnpairedAdapter;

    private X2HandleService mService;
    /**
     * True from onServiceConnected until unbinding or disconnection. It gates the onResume poll
     * and the dialog's positive action.
     */
    private boolean mbBindService = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sensor);
        mContext = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar's own title is blanked. Titles go to the tvToolbarTitle view through the
        // setTitle overrides.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        findContentView();
        setViewListener();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the first bind there is no service for handleMessage to use. onServiceConnected
        // requests the first read itself.
        if (mbBindService) {
            mHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // No read is requested while the activity is not in front. onResume restarts polling.
        mHandler.removeMessages(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uninit();
    }

    private void findContentView() {
        // 實體化相關元件
        mRecyclerPaired = findViewById(R.id.recycler_Paired);
        mRecyclerUnpaired = findViewById(R.id.recycler_Unpaired);
        mview_null = findViewById(R.id.view_null);
    }

    private void setViewListener() {
        mview_null.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick mview_null");
            }
        });
    }

    @Override
    public void setTitle(int titleId) {
        ((TextView)findViewById(R.id.tvToolbarTitle)).setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        ((TextView)findViewById(R.id.tvToolbarTitle)).setText(title);
    }

    private void init() {
        Intent intent = new Intent(this, X2HandleService.class);

        // Until onServiceConnected runs, mService, both adapters and mConnection's listeners are
        // unset.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        mview_null.setClickable(false);
    }

    private void uninit() {
        // The listener is registered only after connection, so it is removed only when a service
        // exists. Unbinding runs either way.
        if (mService != null) {
            mService.unRegisterX2ServiceListener(mlistener);
        }
        unbindService(mConnection);
        mbBindService = false;
        Log.d(TAG, "X2HandleService unbindService");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    // ------------------ Handler ------------------
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            // Every message sent in this class uses what 0, and each one asks for a read. The
            // reply arrives through onRefreshSensorList, which schedules the next read.
            mService.readSensor();
        }
    };

    // ------------------ Refresh ------------------
    private void refreshData()
    {
        // Redraws both lists from the data the adapters already hold. The lists passed to
        // onRefreshSensorList are not read.
        mPairedAdapter.notifyDataSetChanged();
        mUnpairedAdapter.notifyDataSetChanged();
    }

    // ------------------ Service Interface ------------------
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder alocalBinder) {
            // The binder is the service's LocalBinder, which gives direct access to the service
            // object.
            X2HandleService.LocalBinder binder = (X2HandleService.LocalBinder) alocalBinder;

            mService = binder.getService();
            mbBindService = true;
            Log.d(TAG, "X2HandleService onServiceConnected");

            // 註冊接口
            mService.registerX2ServiceListener(mlistener);
            mService.readSensor();

            // Each adapter gets the service's list, so later refreshes need only
            // notifyDataSetChanged.
            mPairedAdapter = new SensorAdapter(mContext, mService.getSensorPairedList());
            mUnpairedAdapter = new SensorAdapter(mContext, mService.getSensorUnpairedList());
            mRecyclerPaired.setLayoutManager(new LinearLayoutManager(mContext));
            mRecyclerUnpaired.setLayoutManager(new LinearLayoutManager(mContext));
            mRecyclerPaired.setHasFixedSize(true);
            mRecyclerPaired.setNestedScrollingEnabled(false);
            mRecyclerUnpaired.setHasFixedSize(true);
            mRecyclerUnpaired.setNestedScrollingEnabled(false);
            mRecyclerPaired.setAdapter(mPairedAdapter);
            mRecyclerUnpaired.setAdapter(mUnpairedAdapter);

            mPairedAdapter.setSwitchItemEditable(true);
            mPairedAdapter.setSwitchItemEditedListener(new SensorAdapter.SwitchItemEditedListener() {
                @Override
                public void onEdit(int position) {
                    // Only a connected sensor of type CBSC or SPD opens SensorDataActivity, with
                    // the row passed in the extras under "position". Polling is not paused here.
                    sensor_data_message  s1 = mPairedAdapter.getItem(position);
                    Log.d(TAG, " onEdit~" +  s1.getSensorType().name());
                    if(s1.getSensorStatusType()== SENSOR_STATUS_TYPE.enum_SENSOR_STATUS_TYPE_CONNECTED){
                        SENSOR_TYPE type= s1.getSensorType();
                        if(type==SENSOR_TYPE.enum_SENSOR_TYPE_CBSC||type==SENSOR_TYPE.enum_SENSOR_TYPE_SPD){
                            Intent it=new Intent();
                            Bundle bundle=new Bundle();
                            bundle.putInt("position",position);
                            it.putExtras(bundle);
                            it.setClass(mContext,SensorDataActivity.class);
                            startActivityForResult(it,REQUEST_CODE);
                        }
                    }

                }
            });

            // Switching a paired sensor on offers to connect it, and switching it off offers to
            // delete it. Removing message 0 first means no new read is requested while the dialog
            // is open.
            mPairedAdapter.setSwitchItemSelectedListener(new SensorAdapter.SwitchItemSelectedListener() {
                @Override
                public void onChecked(int position, boolean checked) {
                    // 中斷變更狀態
                    mHandler.removeMessages(0);

                    sensor_data_message s1 = mPairedAdapter.getItem(position);

                    Log.d(TAG, " onChecked()" + Boolean.toString(checked));
                    Log.d(TAG, " " + s1.getSensorBleName());
                    Log.d(TAG, " " + s1.getSensorStatusType().name() + "(" + s1.getSensorStatusType().getNumber() + ")");

                    showActionDialog(checked, s1);
                }
            });
            // Long-pressing a sensor whose status is connected offers deletion.
            mPairedAdapter.setSwitchItemLongClickListener(new SensorAdapter.SwitchItemLongClickListener() {
                @Override
                public void onItemLongClicked(int position) {
                    // 中斷變更狀態
                    mHandler.removeMessages(0);

                    sensor_data_message s1 = mPairedAdapter.getItem(position);

                    Log.d(TAG, " onItemLongClicked()");

                    if (s1.getSensorStatusType() == SENSOR_STATUS_TYPE.enum_SENSOR_STATUS_TYPE_CONNECTED) {
                        showActionDialog(false, s1);
                    }
                }
            });

            mUnpairedAdapter.setSwitchItemEditable(true);
            // For unpaired rows, both the edit action and the switch offer to connect, whatever
            // the switch state.
            mUnpairedAdapter.setSwitchItemEditedListener(new SensorAdapter.SwitchItemEditedListener() {
                @Override
                public void onEdit(int position) {
                    // 中斷變更狀態
                    mHandler.removeMessages(0);

                    sensor_data_message s1 = mUnpairedAdapter.getItem(position);

                    Log.d(TAG, " onEdit~" +  s1.getSensorType().name());
                    showActionDialog(true, s1);
                }
            });

            mUnpairedAdapter.setSwitchItemSelectedListener(new SensorAdapter.SwitchItemSelectedListener() {
                @Override
                public void onChecked(int position, boolean checked) {
                    // 中斷變更狀態
                    mHandler.removeMessages(0);

                    sensor_data_message s1 = mUnpairedAdapter.getItem(position);

                    Log.d(TAG, " onChecked()" + Boolean.toString(checked));
                    Log.d(TAG, " " + s1.getSensorKey());
                    Log.d(TAG, " " + s1.getSensorStatusType().name() + "(" + s1.getSensorStatusType().getNumber() + ")");

                    showActionDialog(true, s1);
                }
            });

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // With the flag cleared, the positive button does nothing and onResume stops polling.
            mbBindService = false;
        }
    };

    // ------------------ Alert Dialog ------------------
    private void showActionDialog(boolean bConnect, final sensor_data_message sxData) {
        MyDialogFragment.TwoBtnDialogCallback callback = new MyDialogFragment.TwoBtnDialogCallback() {
            @Override
            public void clickPositiveButton() {
                // The user may confirm after the service has gone, so the action runs only while
                // bound.
                if (mbBindService == true) {
                    // 可點
                    mview_null.setClickable(true);

                    if (bConnect == true) {
                        mService.connectSensor(sxData);
                    } else {
                        mService.deleteSensor(sxData);
                    }
                }
            }

            @Override
            public void clickNegativeButton() {
                // Redraws both lists from their data and resumes polling, which was paused when
                // the dialog opened.
                mPairedAdapter.notifyDataSetChanged();
                mUnpairedAdapter.notifyDataSetChanged();
                mHandler.sendEmptyMessageDelayed(0, 3000);
            }
        };

        String title = getString(R.string.connect_sensor);
        // Both formats take two arguments: Utils.getString of the sensor, then its key.
        String msg = String.format(getString(R.string.message_connect_sensor), Utils.getString(sxData), sxData.getSensorKey());
        if (bConnect == false) {
            title = getString(R.string.delete_sensor);
            msg = String.format(getString(R.string.message_delete_sensor), Utils.getString(sxData), sxData.getSensorKey());
        }

        // The texts are passed to MyDialogFragment in a map under these keys. The button labels
        // come from the application context.
        HashMap<String, String> m = new HashMap<>();
        m.put("title_text", title);
        m.put("pos_btn_text", MainApplication.mContext.getString(R.string.ok));
        m.put("neg_btn_text", MainApplication.mContext.getString(R.string.cancel));
        m.put("msg_text", msg);
        MyDialogFragment dialog = new MyDialogFragment(callback, m);

        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), "Action");
    }

    //------------------Listener ------------------
    private X2HandleService.X2ServiceListener mlistener = new X2HandleService.X2ServiceListener() {

        @Override
        public void onSensorConnected(boolean isSensorConnected) {
            super.onSensorConnected(isSensorConnected);
            Log.d(TAG, " onSensorConnected():" + Boolean.toString(isSensorConnected));

            // On failure only an error dialog is shown. On success polling resumes after 3 s.
            if (isSensorConnected == false) {
                Utils.showErrorDialog((Activity)mContext, getString(R.string.x2_command_fail));
            } else {
                mHandler.sendEmptyMessageDelayed(0, 3000);
            }
        }

        @Override
        public void onSensorDeleted(boolean isSensorDeleted) {
            super.onSensorDeleted(isSensorDeleted);
            Log.d(TAG, " onSensorDeleted():" + Boolean.toString(isSensorDeleted));

            if (isSensorDeleted == false) {
                Utils.showErrorDialog((Activity)mContext, getString(R.string.x2_command_fail));
            } else {
                mHandler.sendEmptyMessageDelayed(0, 3000);
            }
        }

        @Override
        public void onRefreshSensorList(List<sensor_data_message> sp, List<sensor_data_message> su) {
            super.onRefreshSensorList(sp, su);

            // Adapters and views are changed on the main thread, so the work is posted with
            // runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshData();

                    // 重新讀取
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        // Polling continues only while the activity is resumed, and onResume
                        // restarts it otherwise. Removing first keeps at most one read pending.
                        mHandler.removeMessages(0);
                        mHandler.sendEmptyMessageDelayed(0, 3000);
                    }

                    // 不可點
                    mview_null.setClickable(false);
                }
            });
        }

        @Override
        public void onDeviceDisconnected(String address) {
            super.onDeviceDisconnected(address);
            // mContext is this activity, set in onCreate, so the cast holds.
            Utils.showErrorDialog((Activity)mContext, getString(R.string.x2_device_disconnected));
        }

        @Override
        public void onError(String errorMessage, int errorCode) {
            super.onError(errorMessage, errorCode);
            Utils.showErrorDialog((Activity)mContext, getString(R.string.x2_error));
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult");

        // Result code 100 from the data screen closes this screen too, and other results leave it
        // open.
        if(requestCode==REQUEST_CODE&&resultCode==100){
            finish();
        }
    }
}
