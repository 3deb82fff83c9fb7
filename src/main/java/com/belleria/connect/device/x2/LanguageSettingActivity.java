/*
 * Binds to X2HandleService when created. Once the service connects, it registers a listener, asks
 * the service to read the device's language pack, and attaches a LanguageAdapter over the shared
 * list mlist. Each service callback is posted to the UI thread with runOnUiThread before it
 * touches views. A read reply refills mlist and marks the current language. Tapping a row sends
 * that language with setLanguagePack and shows a progress dialog, which the set result, a device
 * disconnect or an error dismisses. onDestroy unregisters the listener and unbinds the service.
 */
package com.belleria.connect.device.x2;

import android.app.Activity;
import android.app.DialogFragment;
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
import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.uiComp.MyProgressDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LanguageSettingActivity extends AppCompatActivity {

    private static final String TAG = LanguageSettingActivity.class.getSimpleName();

    /**
     * Holds bindService's return value and is set again in onServiceConnected. uninit uses it to
     * decide whether unbindService may be called.
     */
    private boolean mbBindService = false;
    private X2HandleService mService;
    private Context mContext;

    private RecyclerView mRecyclerLanguage;
    private LanguageAdapter mLanguageAdapter;
    /**
     * The adapter is given this same list object, so refreshData edits it in place (clear, then
     * addAll) rather than replacing it.
     */
    private List<Config.LANGUAGE_TYPE> mlist = new ArrayList<>();

    /**
     * Index of the selected language. Row taps set it, and refreshData sets it from the device's
     * current language. indexOf yields -1 when that language is not in the supported list.
     */
    private int mposition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_list);
        mContext = this;
        Toolbar bar = (Toolbar) findViewById(R.id.toolbar);
        bar.setTitle("");
        setSupportActionBar(bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        findContentView();
        setViewListener();
        init();
    }

    /**
     * The adapter stays null until onServiceConnected builds it, so a resume before the service
     * connects skips the refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mLanguageAdapter != null)
            mLanguageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uninit();
    }

    private void findContentView() {
        mRecyclerLanguage = (RecyclerView) findViewById(R.id.recycler_view);
    }

    private void setViewListener() {
    }

    /**
     * Both setTitle overloads write into the toolbar's own TextView, because onCreate blanks the
     * action bar title. The layout must contain tvToolbarTitle.
     */
    @Override
    public void setTitle(int titleId) {
        TextView title = (TextView) findViewById(R.id.tvToolbarTitle);
        title.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView textView = (TextView) findViewById(R.id.tvToolbarTitle);
        textView.setText(title);
    }

    private void init() {
        Intent intent = new Intent(this, X2HandleService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. The result says only whether
        // binding began; the views are wired later in onServiceConnected.
        mbBindService = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * mService exists only after onServiceConnected, so unregistering is guarded by it, and
     * unbinding by the bound flag. The listener is removed before unbinding so no callback reaches a
     * destroyed activity.
     */
    private void uninit() {
        if (mbBindService) {
            if (mService != null)
                mService.unRegisterX2ServiceListener(mlistener);
            this.unbindService(mConnection);
            mbBindService = false;
            Log.d(TAG, "X2HandleService unbindService");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                // The toolbar's up arrow behaves the same as the back key. The event is still
                // passed on to the superclass afterwards.
                this.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            X2HandleService.LocalBinder binder = (X2HandleService.LocalBinder) service;
            mService = binder.getService();
            mbBindService = true;
            Log.d(TAG, "X2HandleService onServiceConnected");

            // The listener is registered before the read request, so it is already in place when
            // the language pack reply is reported.
            mService.registerX2ServiceListener(mlistener);
            mService.readLanguagePack();

            // The adapter is created only here, which is why the other methods check it for null
            // before use.
            mLanguageAdapter = new LanguageAdapter(mContext, mlist);
            mRecyclerLanguage.setLayoutManager(new LinearLayoutManager(mContext));
            mRecyclerLanguage.setAdapter(mLanguageAdapter);

            mLanguageAdapter.setLanguageSelectedListener(new LanguageAdapter.LanguageSelectedListener() {
                @Override
                public void onSelected(int position) {
                    // Remembers the tapped row, sends its language to the device, and blocks the
                    // screen with the progress dialog until onLanguagePackSet,
                    // onDeviceDisconnected or onError hides it.
                    mposition = position;
                    Log.d(TAG, mLanguageAdapter.getItem(position).name()+"("+mLanguageAdapter.getItem(position).getNumber()+")");
                    mService.setLanguagePack(mLanguageAdapter.getItem(position));
                    showProgress((LanguageSettingActivity)mContext, true);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // The binding stays in place, so uninit still unbinds afterwards.
            Log.d(TAG, "X2HandleService onServiceDisconnected");
        }
    };

    private X2HandleService.X2ServiceListener mlistener = new X2HandleService.X2ServiceListener() {

        @Override
        public void onLanguagePackRead(final Config.language_msg languagePack) {
            super.onLanguagePackRead(languagePack);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshData(languagePack);
                }
            });
        }

        @Override
        public void onLanguagePackSet(final boolean result) {
            super.onLanguagePackSet(result);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LanguageSettingActivity.this.showProgress((LanguageSettingActivity)mContext, false);
                    if (!result) {
                        Utils.showErrorDialog((Activity) mContext, getString(R.string.x2_command_fail));
                    }
                }
            });
        }

        @Override
        public void onDeviceDisconnected(String address) {
            super.onDeviceDisconnected(address);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LanguageSettingActivity.this.showProgress((LanguageSettingActivity)mContext, false);
                    Utils.showErrorDialog((Activity) mContext, getString(R.string.x2_device_disconnected));
                }
            });
        }

        @Override
        public void onError(String message, int errorCode) {
            super.onError(message, errorCode);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LanguageSettingActivity.this.showProgress((LanguageSettingActivity)mContext, false);
                    Utils.showErrorDialog((Activity) mContext, getString(R.string.x2_error));
                }
            });
        }
    };

    /**
     * With a null pack the list is left unchanged, but the stored mposition is still reapplied to
     * the adapter. Example: if the supported list is [A, B, C] and the current language is B, then
     * mposition becomes 1.
     */
    private void refreshData(Config.language_msg languagePack) {
        if(languagePack != null) {
            mlist.clear();
            mlist.addAll(languagePack.getSupportedLanguageList());

            mposition = mlist.indexOf(languagePack.getCurLanguage());
            Log.d(TAG, " mposition="+mposition);
        }
        mLanguageAdapter.setSelected(mposition);
        mLanguageAdapter.notifyDataSetChanged();
    }

    /**
     * Looks up the dialog by its fragment tag, so at most one is shown. It is created only when it
     * is absent and bshow is true, and dismissed only when it is present and bshow is false. The
     * other two cases do nothing. dismissAllowingStateLoss lets the dismissal go ahead even after
     * the activity has saved its state.
     */
    public static void showProgress(Activity activity, boolean bshow) {
        Log.d(TAG, "showProgress~"+String.valueOf(bshow));
        DialogFragment progress =
                (DialogFragment) activity.getFragmentManager().findFragmentByTag(MyProgressDialogFragment.TAG);
        if (progress == null) {
            if (bshow) {
                MyProgressDialogFragment.MyProgressListener mprogress = new MyProgressDialogFragment.MyProgressListener() {
                    @Override
                    public void onClickPositiveButton() { }
                    @Override
                    public void onClickNegativeButton() { }
                };
                HashMap<String, String> propertyMap = new HashMap();
                propertyMap.put("title_text",
                        MainApplication.mContext.getString(R.string.language_setting));
                propertyMap.put("msg_text",
                        MainApplication.mContext.getString(R.string.language_Synchronizing));

                progress = new MyProgressDialogFragment(mprogress, propertyMap, true);
                // The dialog is not cancelable, so the user cannot back out of it; only
                // showProgress(false) closes it.
                progress.setCancelable(false);
                progress.show(activity.getFragmentManager(), MyProgressDialogFragment.TAG);
            }
        } else {
            if (!bshow) {
                progress.dismissAllowingStateLoss();
            }
        }
    }
}
