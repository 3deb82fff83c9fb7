/*
 * Shows either the routes or the workouts stored on an X2 device, read through a bound
 * X2HandleService, and deletes entries after a confirmation dialog. init reads CONTENT_TYPE, binds
 * the service and wires the adapter to the shared mlist. When the connection arrives, the listener
 * is registered and one list is requested according to mType. The listener's results are posted to
 * the UI thread, which refills mlist in place and notifies the adapter. A confirmed delete sends
 * the request to the service and removes the row locally, and onDestroy unregisters and unbinds.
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

import com.google.protobuf.MessageLiteOrBuilder;
import com.melnevel.blelib.bean.RoutePlan;
import com.melnevel.blelib.bean.Training;
import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.uiComp.MyDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class X2ContentActivity extends AppCompatActivity {
    private static final String TAG = X2ContentActivity.class.getSimpleName();
    public static final String CONTENT_TYPE = "CONTENT_TYPE";
    public static final String TYPE_ROUTE = "ROUTE";
    public static final String TYPE_WORKOUT = "WORKOUT";
    /**
     * init overwrites this with the CONTENT_TYPE extra; the connection and the listener compare it
     * to decide which list to request and which results to accept.
     */
    private String mType = TYPE_ROUTE;

    private RecyclerView mRecyclerContent;
    private Context mContext;
    private X2HandleService mService;
    /**
     * True only between onServiceConnected and onServiceDisconnected or uninit, and it gates every
     * delete request to mService.
     */
    private boolean mbBindService = false;
    /**
     * Holds what bindService returned, so uninit unbinds only a binding the system accepted.
     */
    private boolean mbBindRequested = false;
    /**
     * The same instance is handed to the adapter, so refreshes clear and refill it rather than
     * replacing it. It holds route or workout messages, depending on mType.
     */
    private List<MessageLiteOrBuilder> mlist = new ArrayList<>();
    private X2ContentAdapter mContentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_list);
        mContext = this;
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
    protected void onDestroy() {
        super.onDestroy();
        uninit();
    }

    private void findContentView() {
        mRecyclerContent = findViewById(R.id.recycler_view);
    }

    /**
     * Both setTitle overloads write to the custom toolbar TextView, because the toolbar's own
     * title is blanked in onCreate.
     */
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

    private void setViewListener() {
    }

    private void init() {
        Intent intent = getIntent();
        mType = intent.getStringExtra(CONTENT_TYPE);

        Intent intentService = new Intent(this, X2HandleService.class);
        // The connection callback is delivered later on the main thread, so the adapter created
        // below already exists when the first list arrives.
        mbBindRequested = bindService(intentService, mConnection, Context.BIND_AUTO_CREATE);

        mContentAdapter = new X2ContentAdapter(this, mlist);
        mContentAdapter.setX2ContentListener(type -> {
            Log.d(TAG, "onDelete~" + type);

            // type is the adapter position reported by the row's delete button, not a content
            // type. The item is taken now so a later refresh cannot change which one is deleted.
            if(type < 0 || type >= mlist.size()) {
                return;
            }
            // getItem would throw for an index outside the list, which is why the range check
            // above runs first.
            final MessageLiteOrBuilder mb = mContentAdapter.getItem(type);

            final MyDialogFragment.TwoBtnDialogCallback cb = new MyDialogFragment.TwoBtnDialogCallback(){
                @Override
                public void clickPositiveButton() {
                    // indexOf compares with equals, so the row is found again even if the list was
                    // refilled while the dialog was open; a result of -1 means the item is gone
                    // and nothing is deleted.
                    int pos = mlist.indexOf(mb);
                    // While unbound, confirming does nothing and the row stays in the list.
                    if(mbBindService && pos >= 0) {
                        if(mb instanceof RoutePlan.route_plan_info_message) {
                            RoutePlan.route_plan_info_message msg = (RoutePlan.route_plan_info_message) mb;
                            mService.deleteRoute(msg);
                        } else if(mb instanceof Training.training_list_message) {
                            Training.training_list_message msg = (Training.training_list_message) mb;
                            mService.deleteWorkout(msg);
                        }
                        // The row is removed as soon as the request is sent. The delete callbacks
                        // only show an error dialog on failure and do not put the row back.
                        mlist.remove(pos);
                        // Notifying a single removal keeps the positions of the other rows valid
                        // and animates just this row.
                        mContentAdapter.notifyItemRemoved(pos);
                    }
                }

                @Override
                public void clickNegativeButton() {

                }
            };
            HashMap<String, String> argsMap = new HashMap<>();
            // These keys are the arguments MyDialogFragment reads for its title, button labels and
            // message.
            argsMap.put("title_text", MainApplication.mContext.getString(R.string.prompt));
            argsMap.put("pos_btn_text", MainApplication.mContext.getString(R.string.ok));
            argsMap.put("neg_btn_text", MainApplication.mContext.getString(R.string.cancel));
            argsMap.put("msg_text", MainApplication.mContext.getString(R.string.delete_workout));
            MyDialogFragment fr = new MyDialogFragment(cb, argsMap);
            fr.show(getFragmentManager(), "Delete");
        });
        // Set RecycleView
        mRecyclerContent.setLayoutManager(new LinearLayoutManager(this));
        // This tells RecyclerView that content changes do not change its own size, so it can skip
        // a relayout on each update.
        mRecyclerContent.setHasFixedSize(true);
        mRecyclerContent.setNestedScrollingEnabled(false); // scroll smooth
        mRecyclerContent.setAdapter(mContentAdapter);
    }

    private void uninit() {
        // The listener is unregistered whenever a service was obtained, and the binding is
        // released whenever bindService succeeded, even if the connection never arrived.
        if(mService != null) {
            // Unregistering happens even after a disconnect, because mService stays set once
            // obtained.
            mService.unRegisterX2ServiceListener(mlistener);
        }
        if(mbBindRequested) {
            unbindService(mConnection);
            mbBindRequested = false;
            Log.d(TAG, "X2HandleService unbindService");
        }
        // Clearing the flag makes any dialog still open ignore a later confirm.
        mbBindService = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     **************************************
     * interface object
     **************************************
     */
    private X2HandleService.X2ServiceListener mlistener = new X2HandleService.X2ServiceListener() {
        @Override
        public void onRouteListRead(List<RoutePlan.route_plan_info_message> list) {
            super.onRouteListRead(list);
            // Route lists are ignored when workouts are shown, so a result of the other kind
            // cannot overwrite mlist.
            if(mType.contentEquals(TYPE_WORKOUT)) {
                return;
            }
            // mlist and the adapter are touched only on the UI thread; runOnUiThread runs the
            // refresh at once if the callback is already on it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshRouteData(list);
                }
            });
        }

        @Override
        public void onWorkoutListRead(List<Training.training_list_message> list) {
            super.onWorkoutListRead(list);
            if(mType.contentEquals(TYPE_ROUTE)) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshWorkoutData(list);
                }
            });
        }

        @Override
        public void onRouteDeleted(byte response) {
            super.onRouteDeleted(response);
            // Only a response equal to 1 is treated as failure. For example, 0 or 2 shows nothing,
            // while 1 shows the command-failed dialog.
            if(Byte.compare(response, (byte)1) == 0) {
                Utils.showErrorDialog((Activity) mContext, getString(R.string.x2_command_fail));
            }
        }

        @Override
        public void onWorkoutDeleted(boolean bValue) {
            super.onWorkoutDeleted(bValue);
            // Here a false value signals failure, unlike the byte code used for routes.
            if(!bValue) {
                Utils.showErrorDialog((Activity) mContext, getString(R.string.x2_command_fail));
            }
        }

        @Override
        public void onDeviceDisconnected(String address) {
            super.onDeviceDisconnected(address);
            Utils.showErrorDialog((Activity) mContext, getString(R.string.x2_device_disconnected));
        }

        @Override
        public void onError(String error, int code) {
            super.onError(error, code);
            Utils.showErrorDialog((Activity) mContext, getString(R.string.x2_error));
        }
    };

    private void refreshRouteData(List<RoutePlan.route_plan_info_message> list) {
        if(list != null) {
            Log.d(TAG, "refreshRouteData list.size = " + list.size());
            // A null list keeps the current rows but still triggers a redraw.
            mlist.clear();
            mlist.addAll(list);
        }
        mContentAdapter.notifyDataSetChanged();
    }

    private void refreshWorkoutData(List<Training.training_list_message> list) {
        if(list != null) {
            Log.d(TAG, "refreshWorkoutData list.size = " + list.size());
            mlist.clear();
            mlist.addAll(list);
        }
        mContentAdapter.notifyDataSetChanged();
    }

    /**
     **************************************
     * Service binder
     **************************************
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to X2HandleService, cast the IBinder and get the service instance
            X2HandleService.LocalBinder binder = (X2HandleService.LocalBinder) service;
            // The cast holds only for a binder returned by X2HandleService in the same process.
            mService = binder.getService();
            mbBindService = true;

            Log.d(TAG, "X2HandleService onServiceConnected");
            // The listener is registered before the read is requested, so the list result cannot
            // arrive before anything is listening.
            mService.registerX2ServiceListener(mlistener);
            // If mType matches neither constant, no list is requested and the screen stays empty.
            if(mType.contentEquals(TYPE_ROUTE)) {
                mService.readRouteList();
            } else if(mType.contentEquals(TYPE_WORKOUT)) {
                mService.readWorkoutList();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared, so later deletes skip mService. uninit still unregisters
            // from mService and releases the binding.
            mbBindService = false;
        }
    };
}
