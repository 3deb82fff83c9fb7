/*
 * Lists the FIT files on the X2 device through static X2Utility calls, marks the ones already in
 * the local download directory, and deletes files after confirmation. The listener is registered
 * and a fresh list requested in onResume, and it is unregistered in onPause, so updates arrive
 * only while the screen is visible. Each list or progress update is posted through mHandler so the
 * adapter changes on the main thread. After a delete, the list is requested again, and the rows
 * refresh through onFitListReceived.
 */
package com.belleria.connect.device.x2;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belleria.connect.R;
import com.belleria.connect.device.ble.x2.X2Service;
import com.belleria.connect.device.ble.x2.X2Utility;
import com.belleria.connect.uiComp.MyDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class X2DataListActivity extends AppCompatActivity{
    private RecyclerView mRecyclerX2Data;

    /**
     * Created in init during onCreate, so it exists before onResume first registers it.
     */
    private MyX2Listener mX2Listener = null;
    private X2DataAdapter mX2DataAdapter;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x2datalist);

        // Set toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true); // back button

        findContentView();
        setViewListener();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        X2Utility.registerX2Listener(mX2Listener);
        X2Utility.getFitListFromX2(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        X2Utility.unregisterX2Listener(mX2Listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uninit();
    }

    private void findContentView() {
        mRecyclerX2Data = findViewById(R.id.recycler);
    }

    @Override
    public void setTitle(int titleId) {
        TextView tvTitle = findViewById(R.id.tvToolbarTitle);
        tvTitle.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView tvTitle = findViewById(R.id.tvToolbarTitle);
        tvTitle.setText(title);
    }

    private void setViewListener() {}

    private void init() {
        mX2Listener = new MyX2Listener();
        List<X2FitFile> listTest = new ArrayList<>();
        mX2DataAdapter = new X2DataAdapter(this, listTest);
        mRecyclerX2Data.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerX2Data.setAdapter(mX2DataAdapter);
        // Created on the main thread, so the runnables posted to it from listener callbacks run on
        // the main thread.
        mHandler = new Handler();
        mX2DataAdapter.setX2DataSelectedListener(new X2DataAdapter.X2DataSelectedListener() {
            @Override
            public void onDelete(int pos) {
                // NO_POSITION is reported when the tapped row is already being removed or rebound.
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                final X2FitFile file = mX2DataAdapter.getItem(pos);
                final MyDialogFragment.TwoBtnDialogCallback cb = new MyDialogFragment.TwoBtnDialogCallback(){
                    @Override
                    public void clickPositiveButton() {
                        // The item is captured when the dialog opens, so a later list refresh does
                        // not change which file is deleted.
                        X2Utility.deleteFitFileFromX2(X2DataListActivity.this, file.mID);
                    }

                    @Override
                    public void clickNegativeButton() {

                    }
                };
                HashMap<String, String> argsMap = new HashMap<>();
                argsMap.put("pos_btn_text", getString(R.string.Device_delete));
                argsMap.put("neg_btn_text", getString(R.string.Device_cancel));
                argsMap.put("msg_text", getString(R.string.x2_delete_fit));
                MyDialogFragment fr = new MyDialogFragment(cb, argsMap);
                fr.show(getFragmentManager(), "Delete");
            }
        });
    }

    private void uninit() {}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private class MyX2Listener extends X2Service.X2Listener {
        @Override
        public void onFitListReceived(final ArrayList<X2FitFile> list) {
            File dir = X2Utility.getX2DownloadDirectory(X2DataListActivity.this);
            File[] files = dir.listFiles();
            ArrayList<String> fileNameList = new ArrayList<>();
            for(File f : files) {
                fileNameList.add(f.getName());
            }
            // Files already present in the download directory count as fully downloaded
            for(X2FitFile file : list) {
                if(fileNameList.contains(file.mName)) {
                    // Matching is by file name only, so any local file with the same name marks
                    // the entry as fully downloaded.
                    file.mDownloadPercent = 100;
                } else {
                    // Other entries are reset to 0, even if a download for them was in progress
                    // before this list arrived.
                    file.mDownloadPercent = 0;
                }
            }

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // The whole list is replaced, which also drops any progress set on the
                    // previous list's objects.
                    mX2DataAdapter.updateData(list);
                }
            };
            mHandler.post(r);
        }

        @Override
        public void onFitFileDownloadPercentChanged(long id, double percent) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // Progress for an id not in the current list is ignored by the adapter.
                    mX2DataAdapter.updatePercentByID(id, percent);
                }
            };
            mHandler.post(r);
        }

        @Override
        public void onFitFileDeleted() {
            // The list is fetched again instead of removing the row locally, so the screen matches
            // the device after the delete.
            X2Utility.getFitListFromX2(X2DataListActivity.this);
        }
    }
}
