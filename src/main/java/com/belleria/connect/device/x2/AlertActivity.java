/*
 * Screen listing the device's alarm settings, backed by the bound X2HandleService. onCreate sets
 * up the toolbar and views, then binds the service. When the connection arrives, it registers
 * mlistener, asks the service to read alarms and builds AlertAdapter over the service's alarm
 * list. A switch toggle sends a status change and makes mview_null clickable until
 * onAlarmSet(true) resets it. A row tap opens AlertConditionActivity with the row position.
 * onDestroy unregisters and unbinds, guarded by mbBindService and mbBindCalled.
 */
package com.belleria.connect.device.x2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnevel.blelib.bean.Config;
import com.belleria.connect.R;

import java.util.List;

public class AlertActivity extends AppCompatActivity {

    final private static String TAG = "AlertActivity";
    private AlertAdapter mAlertAdapter;
    public static final int REQUEST_CODE = 1;
    private X2HandleService mService;
    /**
     * The list refresh and the clickable reset go through runOnUiThread, so those view changes run
     * on the main thread whichever thread the service calls from. The error dialogs are shown
     * directly.
     */
    private X2HandleService.X2ServiceListener mlistener = new X2HandleService.X2ServiceListener() {
        @Override
        public void onRefreshAlarmList(final List<Config.alarm_params_set_msg> list) {
            super.onRefreshAlarmList(list);
            Log.d(TAG, "onRefreshAlarmList");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshData(list);
                }
            });
        }

        @Override
        public void onAlarmSet(boolean bSuccess) {
            super.onAlarmSet(bSuccess);
            Log.d(TAG, " onAlarmSet():" + Boolean.toString(bSuccess));
            // On failure mview_null keeps the clickable state set when the toggle was sent, so it
            // stays clickable after the error dialog.
            if (!bSuccess) {
                Utils.showErrorDialog((Activity) mContext, getString(R.string.x2_command_fail));
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mview_null.setClickable(false);
                    }
                });
            }
        }

        @Override
        public void onDeviceDisconnected(String address) {
            super.onDeviceDisconnected(address);
            Utils.showErrorDialog((Activity) mContext, getString(R.string.x2_device_disconnected));
        }

        @Override
        public void onError(String message, int errorCode) {
            super.onError(message, errorCode);
            Utils.showErrorDialog((Activity) mContext, getString(R.string.x2_error));
        }
    };
    /**
     * mbBindService is true only between onServiceConnected and a disconnect or uninit.
     * mbBindCalled is true from bindService until unbindService, so uninit can undo each step
     * separately.
     */
    private boolean mbBindService = false;
    private boolean mbBindCalled = false;
    private Context mContext;
    private RecyclerView mRecyclerAlert;
    private View mview_null;
    private ServiceConnection mConnection = new ServiceConnection() {

        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Because we have bound to an explicit
            // service that is running in our own process, we can
            // cast its IBinder to a concrete class and directly access it.
            X2HandleService.LocalBinder binder = (X2HandleService.LocalBinder) service;
            mService = binder.getService();
            mbBindService = true;
            Log.d(TAG, "X2HandleService onServiceConnected");
            // Registering before readAlarm lets a refresh reply to this read reach mlistener.
            mService.registerX2ServiceListener(mlistener);
            mService.readAlarm();
            // The adapter is created only here, so it stays null until the service connects;
            // onResume checks for that.
            mAlertAdapter = new AlertAdapter(mContext, mService.getAlarmList());

            mRecyclerAlert.setLayoutManager(new LinearLayoutManager(mContext));
            mRecyclerAlert.setHasFixedSize(true);
            mRecyclerAlert.setNestedScrollingEnabled(false);
            mRecyclerAlert.setAdapter(mAlertAdapter);

            // Without this flag AlertAdapter ignores row clicks and onEdit is never called.
            mAlertAdapter.setSwitchItemEditable(true);
            mAlertAdapter.setSwitchItemEditedListener(new AlertAdapter.SwitchItemEditedListener() {
                @Override
                public void onEdit(int position) {

                    Config.alarm_params_set_msg mAlarmParams = mAlertAdapter.getItem(position);

                    Log.d(TAG, " onEdit~" + mAlarmParams.getAlarmType().name());

                    // Only the row index travels to the condition screen, in the extras under the
                    // key "position".
                    Intent intent = new Intent();

                    Bundle bd = new Bundle();
                    bd.putInt("position", position);
                    intent.putExtras(bd);

                    intent.setClass(mContext, AlertConditionActivity.class);

                    // REQUEST_CODE lets onActivityResult recognise the answer from
                    // AlertConditionActivity.
                    startActivityForResult(intent, REQUEST_CODE);
                }
            });


            mAlertAdapter.setSwitchItemSelectedListener(new AlertAdapter.SwitchItemSelectedListener() {
                @Override
                public void onChecked(int position, boolean isChecked) {

                    Config.alarm_params_set_msg mAlarmParams = mAlertAdapter.getItem(position);

                    Log.d(TAG, " onChecked()" + Boolean.toString(isChecked));
                    Log.d(TAG, " " + mAlarmParams.getAlarmType().name());
                    Log.d(TAG, " Status=" + mAlarmParams.getStatus());

                    // While unbound nothing is sent and the row is not rebound, so the switch
                    // keeps the position the user gave it.
                    if (mbBindService) {
                        mview_null.setClickable(true);
                        mService.setAlarmStatusChange(position, isChecked);
                        // Rebinding redraws the switch from getStatus after the service changed
                        // the alarm; the item is read again only for the log lines below.
                        mAlertAdapter.notifyItemChanged(position);
                        mAlarmParams = mAlertAdapter.getItem(position);

                        Log.d(TAG, " after~");
                        Log.d(TAG, " " + mAlarmParams.getAlarmType().name());
                        Log.d(TAG, " Status=" + mAlarmParams.getStatus());
                    }
                }
            });
        }

        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing the flag makes uninit skip unregistering.
            mbBindService = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_list);

        // mContext must be set before init, because the listeners and the adapter created after
        // binding use it.
        mContext = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // init UI View.
        findContentView();
        // findContentView has to run first, because setViewListener and init both use mview_null.
        setViewListener();

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from AlertConditionActivity redraws the rows so edited values show; before the
        // service connects there is no adapter to refresh.
        if (mAlertAdapter!=null){
            mAlertAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uninit();
    }

    private void findContentView() {
        mRecyclerAlert = (RecyclerView) findViewById(R.id.recycler_view);
        mview_null = findViewById(R.id.view_null);
    }

    private void setViewListener() {
        // The listener only logs, but attaching it makes the view clickable, which is why init
        // sets it back to false afterwards.
        mview_null.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick mview_null");
            }
        });
    }

    @Override
    public void setTitle(int titleId) {
        // Both setTitle overrides write to tvToolbarTitle, because onCreate blanks the Toolbar's
        // own title.
        TextView textView = (TextView) findViewById(R.id.tvToolbarTitle);
        textView.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView textView = (TextView) findViewById(R.id.tvToolbarTitle);
        textView.setText(title);
    }

    private void init() {
        Intent intent = new Intent(this, X2HandleService.class);
        bindService(intent, mConnection,
                Context.BIND_AUTO_CREATE);
        mbBindCalled = true;
        mview_null.setClickable(false);

    }

    private void uninit() {
        // The listener can be removed only while mService is connected, and unbinding follows.
        // Resetting both flags makes a second call do nothing.
        if (mbBindService) {
            mService.unRegisterX2ServiceListener(mlistener);
            mbBindService = false;
        }
        if (mbBindCalled) {
            unbindService(mConnection);
            mbBindCalled = false;
            Log.d(TAG, "X2HandleService unbindService");
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int itemId = item.getItemId();
        // The toolbar's home arrow behaves like the back button.
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The list argument is unused; notifyDataSetChanged redraws from the list the adapter received
     * from getAlarmList when the service connected.
     */
    private void refreshData(List<Config.alarm_params_set_msg> list) {

        mAlertAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult");
        if (requestCode == REQUEST_CODE) {
            // Result code 100 from the condition screen closes this screen as well; any other
            // result keeps it open.
            if (resultCode == 100) {
                AlertActivity.this.finish();
            }
        }
    }
}
