/*
 * Shows one recorded ride in tabs. onCreate takes the RecordData passed as "MyData", puts its
 * start time in the toolbar and hands it to readRecord. readRecord fills the record from the
 * database on a background thread, then posts message 1 to mHandler. On the main thread, message 1
 * builds a TabHost of three embedded activities, each given the record as "MyData_detail". The
 * lifecycle overrides forward every state change to localActivityManager, and back closes an open
 * chart fragment before leaving.
 */
package com.belleria.connect.record;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belleria.connect.R;
import com.belleria.connect.common.Utils;
import com.belleria.connect.db.DataBaseUtils;

public class RecordDetailActivity extends AppCompatActivity {
    private int REQUEST_READ_PERMISSION = 100;

    /**
     * Runs the tab activities inside this one; false lets more than one of them stay alive at
     * once.
     */
    private LocalActivityManager localActivityManager = new LocalActivityManager(this, false);

    public static TabHost tabHost;

    public RecordData data_;

    private final String TAG = "recordDetail_test";
    public static RecordData CURRENT_RECORD;


    private ProgressBar mRecordDetailProgress;

    private boolean syn_status = false;

    private int progressCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localActivityManager.dispatchCreate(savedInstanceState);

        setContentView(R.layout.activity_record_detail_draw);


        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar's own title is blanked, and the date goes into the tvToolbarTitle view
        // instead.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // الحصول على البيانات
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        data_ = (RecordData) bundle.get("MyData");

        String date = Utils.getDateTime("yyyy-MM-dd HH:mm", data_.startTime.getTime());
        ((TextView) findViewById(R.id.tvToolbarTitle)).setText(date);


        readRecord(data_);
    }

    private void readRecord(RecordData rd) {
        // The load starts only when the database holds at least one record; with none, the tabs
        // are never built.
        int num = DataBaseUtils.queryAllRecord(this).size();
        if (num > 0) {
            new Thread() {
                @Override
                public void run() {
                    // Runs off the main thread; the tabs are built only once message 1 reaches
                    // mHandler, because views must be touched on the main thread.
                    DataBaseUtils.setRecordDetails(RecordDetailActivity.this, rd);
                    System.out.println("recordData.totalTime = " + rd.totalTime);
                    System.out.println("recordData.movingTime = " + rd.movingTime);
                    System.out.println("recordData.mLapDataList.size() = " + rd.mLapDataList.size());
                    System.out.println("recordData.mLocationList.size() = " + rd.mLocationList.size());
                    data_=rd;
                    Message msg = new Message();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                }
            }.start();
        }
    }


    /**
     * Created as a field on the main thread, so it handles its messages there: 1 builds the tabs
     * from data_, 2 advances the progress bar and 3 hides it.
     */
    private Handler mHandler = new Handler() {
        // 子类须要实现的方法
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    findContentView(data_);
                    break;
                case 2:
                    Log.d(TAG, "message=2");
                    Log.d(TAG, ""+progressCount);
                    // Starting from 0, fifty-one type-2 messages raise the bar to 51. The
                    // fifty-second finds progressCount at 51, resets the bar to 0 and then
                    // increments it to 1, so the bar cycles through 1 to 51.
                    if(progressCount>50){
                        progressCount = 0;
                        mRecordDetailProgress.setProgress(0);
                    }
                    mRecordDetailProgress.incrementProgressBy(1);
                    progressCount++;

                    break;
                case 3:
                    Log.d(TAG, "message=3");
                    mRecordDetailProgress.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    private void findContentView(RecordData data) {

        // 为每个选项卡设置内部意图
        Intent intent = new Intent();
        Intent intent2 = new Intent();
        Intent intent3 = new Intent();
        Intent intent4 = new Intent();

        // One bundle is shared by the tab intents, so each tab activity gets the same record.
        Bundle bundle = new Bundle();
        bundle.putSerializable("MyData_detail", data);

        intent.putExtras(bundle);
        intent2.putExtras(bundle);
        intent3.putExtras(bundle);
        intent4.putExtras(bundle);

        // 设置选项卡图标以及切换到页面
        tabHost=findViewById(R.id.tabHost);
        // Passing localActivityManager is required because the tab contents are intents that start
        // activities, not plain views.
        tabHost.setup(localActivityManager);

        TabHost.TabSpec tab1 = tabHost.newTabSpec("t1");
        Drawable icon1 = getDrawable(R.drawable.tab_overview_seletor);
        tab1.setIndicator(null, icon1);
        intent.setClass(RecordDetailActivity.this, RecordSummaryActivity.class);
        tab1.setContent(intent);
        tabHost.addTab(tab1);

        TabHost.TabSpec tab2 = tabHost.newTabSpec("t2");
        Drawable icon2 = getDrawable(R.drawable.tab_path_seletor);
        tab2.setIndicator(null, icon2);
        intent2.setClass(RecordDetailActivity.this, RecordRouteActivity.class);
        tab2.setContent(intent2);
        tabHost.addTab(tab2);

        // Tagged "t3" and added third, so it sits at index 2 after the summary and route tabs.
        TabHost.TabSpec tab4 = tabHost.newTabSpec("t3");
        Drawable icon4 = getDrawable(R.drawable.tab_noturns_seletor);
        tab4.setIndicator(null, icon4);
        intent4.setClass(RecordDetailActivity.this, RecordRoundActivity.class);
        tab4.setContent(intent4);
        tabHost.addTab(tab4);

        tabHost.setCurrentTab(0);
    }


    @Override
    protected void onResume() {
        super.onResume();
        localActivityManager.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing tells the manager whether the embedded activities are leaving for good;
        // onDestroy passes the same flag.
        localActivityManager.dispatchPause(isFinishing());
    }

    @Override
    protected void onStop() {
        super.onStop();
        localActivityManager.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        localActivityManager.dispatchDestroy(isFinishing());
        // Drops the static references so the record and tab host are not held after this screen is gone.
        CURRENT_RECORD = null;
        tabHost = null;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow goes through onBackPressed, so an open chart fragment closes before the
        // activity does.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    public void gotoChart2Activity() {
        FragmentManager fm = getFragmentManager();
        RecordChartTimeFragment chartTimeFragment = new RecordChartTimeFragment();
        // Each call adds a new fragment under RecordChartTimeFragment.TAG. onBackPressed finds it
        // by that tag through the same platform FragmentManager, so both methods must keep using
        // that manager.
        fm.beginTransaction().add(R.id.container, chartTimeFragment, RecordChartTimeFragment.TAG).commit();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        Fragment chartTimeFragment = fm.findFragmentByTag(RecordChartTimeFragment.TAG);
        if (chartTimeFragment != null) {
            getFragmentManager().beginTransaction().remove(chartTimeFragment).commit();
        } else {
            super.onBackPressed();
        }
    }

}
