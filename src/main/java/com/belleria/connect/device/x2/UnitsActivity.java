/*
 * Shows a two-row list of distance units (kilometers, miles) and keeps it in step with the unit
 * setting held by the bound X2HandleService. onCreate starts the binding. Once connected, the
 * activity registers a listener and asks the service to read the current unit. That result is
 * posted to the UI thread, where refreshData builds the list on its first call and marks the
 * matching row. Tapping a row sends the chosen unit to the service while it is bound; failures and
 * device disconnects show an error dialog, and onDestroy releases the listener and the binding.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnevel.blelib.bean.Config;
import com.belleria.connect.R;

import java.util.ArrayList;
import java.util.List;

public class UnitsActivity  extends AppCompatActivity {
    private final static String TAG = UnitsActivity.class.getSimpleName();

    private Context mContext;
    private RecyclerView mRecyclerUnits;
    private SingleItemAdapter mUnitsAdapter;

    private X2HandleService mService;
    /**
     * Set true on connect and false on disconnect or unbind; it gates the setUnit calls made from
     * row taps.
     */
    private boolean mbBindService = false;

    /**
     * Index of the selected row: 0 is kilometers/metric and 1 is miles/inch, matching the order
     * rows are added in refreshData.
     */
    private int mposition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recycler_list);

        mContext = this;

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        findContentView();
        setViewListener();
        // Binding starts last, so mRecyclerUnits is already found before any service callback can
        // lead to refreshData.
        init();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        uninit();
    }

    private void findContentView() {
        mRecyclerUnits = (RecyclerView) findViewById(R.id.recycler_view);
    }

    private void setViewListener() {
    }

    private void init(){
        Intent intent = new Intent(this, X2HandleService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }


    private void uninit(){
        // mService is set only once connected, so only the listener removal depends on it; the
        // binding made in init() is always released.
        if (mService != null) {
            mService.unRegisterX2ServiceListener(mlistener);
        }
        unbindService(mConnection);
        mbBindService = false;
        Log.d(TAG, "X2HandleService unbindService");
    }

    /**
     * Both setTitle overloads write to the toolbar's own TextView instead of the action bar title,
     * which is blanked during onCreate.
     */
    @Override
    public void setTitle(int titleId) {
        ((TextView)findViewById(R.id.tvToolbarTitle)).setText (titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        ((TextView)findViewById(R.id.tvToolbarTitle)).setText (title);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The home arrow enabled in onCreate is routed through onBackPressed, and the item is
        // still passed on to super.
        if(id==android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the first call builds the adapter and its tap listener; later calls reuse them and just
     * move the selection. A unit type that is neither metric nor inch leaves mposition unchanged.
     */
    private void refreshData(Config.UNIT_TYPE unit_type){
        if (null == mUnitsAdapter) {
            List<Item> items = new ArrayList<Item>();
            Units unit_km = new Units(Units.UnitsType.Kilometers, getString(R.string.unit_Kilometers));
            items.add(unit_km);
            Units unit_mile = new Units(Units.UnitsType.Miles, getString(R.string.unit_Miles));
            items.add(unit_mile);

            mUnitsAdapter = new SingleItemAdapter(this, items);
            mRecyclerUnits.setLayoutManager(new LinearLayoutManager(this));
            mRecyclerUnits.setAdapter(mUnitsAdapter);
            mUnitsAdapter
                    .setLanguageSelectedListener(new SingleItemAdapter.ItemSelectedListener() {
                        @Override
                        public void onSelected(int position) {
                            mposition = position;
                            Log.d(TAG,mUnitsAdapter.getItem(position).getName());
                            // Example: tapping the Miles row gives position 1, so inch is sent;
                            // any other position sends metric.
                            Config.UNIT_TYPE unit_type = Config.UNIT_TYPE.enum_UNIT_TYPE_METRIC;
                            if(mposition == 1){
                                unit_type = Config.UNIT_TYPE.enum_UNIT_TYPE_INCH;
                            }
                            // While unbound, a tap only updates mposition and nothing reaches the
                            // service.
                            if(mbBindService){
                                mService.setUnit(unit_type);
                            }
                        }
                    });
        }
        if(unit_type == Config.UNIT_TYPE.enum_UNIT_TYPE_METRIC){
            mposition = 0;
        }else if(unit_type == Config.UNIT_TYPE.enum_UNIT_TYPE_INCH){
            mposition = 1;
        }
        // Example: the service reports inch, so mposition becomes 1 and the Miles row is marked
        // before the list is redrawn.
        mUnitsAdapter.setSelected(mposition);
        mUnitsAdapter.notifyDataSetChanged();
    }

    /**
     * onServiceDisconnected clears only the flag; mService keeps its last value, so uninit still
     * unregisters the listener.
     */
    private ServiceConnection mConnection = new ServiceConnection(){

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            X2HandleService.LocalBinder binder = (X2HandleService.LocalBinder)service;
            mService = binder.getService();
            mbBindService = true;

            Log.d(TAG, "X2HandleService onServiceConnected");
            mService.registerX2ServiceListener(mlistener);
            // The answer arrives through mlistener.onUnitRead, which drives the first build of the
            // list.
            mService.readUnit();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mbBindService = false;
        }};

    private X2HandleService.X2ServiceListener mlistener = new X2HandleService.X2ServiceListener() {
        @Override
        public void onUnitRead(final Config.UNIT_TYPE unit_type) {
            super.onUnitRead(unit_type);
            // refreshData changes views, so it is passed through runOnUiThread to run on the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshData(unit_type);
                }
            });
        }

        @Override
        public void onUnitSet(boolean success) {
            super.onUnitSet(success);
            if( !success ) {
                // mContext is this activity, set in onCreate, so the cast to Activity holds.
                Utils.showErrorDialog((Activity) mContext, getString(R.string.x2_command_fail));
            }
        }

        @Override
        public void onDeviceDisconnected(String address) {
            super.onDeviceDisconnected(address);

            Utils.showErrorDialog((Activity) mContext, getString(R.string.x2_device_disconnected));
        }

        @Override
        public void onError(final String errorMessage, final int errorCode) {
            // The incoming errorMessage and errorCode are not shown to the user; a fixed string is
            // used instead.
            super.onError(errorMessage, errorCode);
            Utils.showErrorDialog((Activity) mContext, getString(R.string.x2_error));
        }
    };
}
