/*
 * Lets the user turn notification sources on and off: one master switch plus per-source switches
 * for Call, SMS and six app types. Each choice is stored as a boolean in the "X2" shared
 * preferences, keyed by the Notify.NotifyType name. onCreate looks up the views, then init binds
 * X2HandleService, builds a SwitchItemAdapter over mlistNotify and calls refreshData, which fills
 * that list from the stored flags. Turning a source on asks for runtime permissions (Call, SMS) or
 * for notification-listener access (app types). While bound, service disconnects and errors show
 * an error dialog; onDestroy unregisters and unbinds.
 */
package com.belleria.connect.device.x2;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.uiComp.MyDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SmartNotifyActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    private final static String TAG = SmartNotifyActivity.class.getSimpleName();

    /**
     * Intent action used by the access dialog's positive button to open the system screen where
     * notification-listener access is granted.
     */
    private final static String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
    /**
     * Settings.Secure key read by isNotificationServiceEnabled; its value is a colon-separated
     * list of flattened ComponentNames of enabled listeners.
     */
    private final static String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, so it is null until the bind
     * completes.
     */
    private X2HandleService mService;
    /**
     * Holds the result of bindService; uninit unbinds only while it is true and then resets it, so
     * a second uninit does nothing.
     */
    private boolean mbBindService = false;
    private Context mContext;
    /**
     * Model for the master switch, created in refreshData; the row click handler and
     * onCheckedChanged both read it.
     */
    private Notify mSmartNotify;
    /**
     * The same list object is handed to SwitchItemAdapter, so items appended in refreshData appear
     * after notifyDataSetChanged without giving the adapter a new list.
     */
    private List<SwitchItem> mlistNotify = new ArrayList<>();

    private SwitchCompat mSwitcher;
    private RecyclerView mRecyclerNotify;
    private SwitchItemAdapter mNotifyAdapter;

    /**************************************
     *  Activity Override functions
     *************************************/
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smartnotify);
        mContext = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The built-in toolbar title is blanked; the overridden setTitle methods write into a
        // separate TextView instead.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // findContentView must run before setViewListener and init, because both use mSwitcher and
        // mRecyclerNotify, which it looks up.
        findContentView();
        setViewListener();
        init();
    }

    @Override protected void onDestroy() { super.onDestroy();
        uninit(); }

    /**************************************
     *  Private functions
     *************************************/
    private void findContentView() {
        View layout = findViewById(R.id.layoutSwitch);
        // The shared switch-row layout has an icon slot that the master row does not use.
        layout.findViewById(R.id.ivIcon).setVisibility(View.GONE);
        // Tapping anywhere on the row flips the switch, and the switch's listener (this activity)
        // then updates list visibility and saves the flag.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSmartNotify != null) {
                    mSwitcher.setChecked(!mSmartNotify.isChecked());
                }
            }
        });
        mSwitcher = (SwitchCompat)layout.findViewById(R.id.switcher);
        ((TextView)layout.findViewById(R.id.tvName)).setText(R.string.smart_notification_setting);

        //notify
        mRecyclerNotify = findViewById(R.id.recycler_Notify);
    }

    private void setViewListener(){
        mSwitcher.setOnCheckedChangeListener(this);
    }

    @Override
    public void setTitle(int titleId) {
        TextView textView = findViewById(R.id.tvToolbarTitle);
        textView.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView textView = findViewById(R.id.tvToolbarTitle);
        textView.setText(title);
    }

    private void init(){
        //Service
        Intent intent = new Intent(SmartNotifyActivity.this, X2HandleService.class);
        // BIND_AUTO_CREATE starts the service if needed; the connection callback arrives later, so
        // mService is still null right after this call.
        mbBindService = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        mNotifyAdapter = new SwitchItemAdapter(this, mlistNotify);
        mRecyclerNotify.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerNotify.setHasFixedSize(true);
        mRecyclerNotify.setNestedScrollingEnabled(false);
        mRecyclerNotify.setAdapter(mNotifyAdapter);
        // With editable on and an edit listener set, a tap on a row body goes to onEdit, which
        // only logs here. Only the row's own switch changes the checked state and reaches
        // onChecked.
        mNotifyAdapter.setSwitchItemEditable(true);
        mNotifyAdapter.setSwitchItemEditedListener(new SwitchItemAdapter.SwitchItemEditedListener() {
            @Override
            public void onEdit(int position) {
                SwitchItem item = mNotifyAdapter.getItem(position);
                Log.d(TAG, " onEdit~"+item.getName());
            }
        });
        mNotifyAdapter.setSwitchItemSelectedListener(new SwitchItemAdapter.SwitchItemSelectedListener() {
            @Override
            public void onChecked(int position, boolean isChecked) {
                SwitchItem item = mNotifyAdapter.getItem(position);
                Log.d(TAG, " "+item.getName());
                Log.d(TAG, Boolean.toString(item.isChecked()));
                if(item instanceof Notify){
                    Notify notify = (Notify)item;
                    SmartNotifyActivity.setX2SharedPreferences(mContext, notify.mType, isChecked);

                    if(notify.mType == Notify.NotifyType.Call){
                        if(isChecked){
                            requestAllPermissions(permissionsCall);
                        }
                    }else if(notify.mType == Notify.NotifyType.SMS){
                        if(isChecked){
                            requestAllPermissions(permissionsSMS);
                        }
                    }else{
                        if(isChecked){
                            if(!isNotificationServiceEnabled()) {
                                showNotificationServiceAlertDialog();
                            }
                        }
                    }

                }
            }
        });
        // Fills mlistNotify by appending, and it is reached only through init from onCreate, so
        // the list is built once per activity instance.
        refreshData();
    }

    private void uninit(){
        // The listener is removed before unbinding so it is not left registered with the service;
        // if the bind never connected, mService is null and only unbindService runs.
        if(mbBindService) {
            if(mService != null) {
                mService.unRegisterX2ServiceListener(mlistener);
            }
            unbindService(mConnection);
            mbBindService = false;
            Log.d(TAG, "X2HandleService unbindService");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts like the back button.
        if(id == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void refreshData(){
        // Each Notify takes its stored flag. getX2SharedPreferences also writes false for keys
        // never saved, so after this method every type has an entry. The add order below is the
        // on-screen order.
        mSmartNotify = new Notify(Notify.NotifyType.SmartNotifySetting, getString(R.string.smart_notification_setting));
        mSmartNotify.setChecked(SmartNotifyActivity.getX2SharedPreferences(mContext, Notify.NotifyType.SmartNotifySetting));
        // If the switch already shows the stored state, setChecked fires no callback, so
        // onCheckedChanged is also called directly below to match list visibility. For example, a
        // stored false on an unchecked switch still hides the list.
        mSwitcher.setChecked(mSmartNotify.isChecked());

        Notify notify = new Notify(Notify.NotifyType.Call, getString(R.string.Call));
        notify.setChecked(SmartNotifyActivity.getX2SharedPreferences(mContext, Notify.NotifyType.Call));
        mlistNotify.add(notify);

        notify = new Notify(Notify.NotifyType.SMS, getString(R.string.SMS));
        notify.setChecked(SmartNotifyActivity.getX2SharedPreferences(mContext, Notify.NotifyType.SMS));
        mlistNotify.add(notify);

        notify = new Notify(Notify.NotifyType.Facebook, getString(R.string.Facebook));
        notify.setChecked(SmartNotifyActivity.getX2SharedPreferences(mContext, Notify.NotifyType.Facebook));
        mlistNotify.add(notify);

        notify = new Notify(Notify.NotifyType.LINE, getString(R.string.LINE));
        notify.setChecked(SmartNotifyActivity.getX2SharedPreferences(mContext, Notify.NotifyType.LINE));
        mlistNotify.add(notify);

        notify = new Notify(Notify.NotifyType.WHATSAPP, getString(R.string.WHATSAPP));
        notify.setChecked(SmartNotifyActivity.getX2SharedPreferences(mContext, Notify.NotifyType.WHATSAPP));
        mlistNotify.add(notify);

        notify = new Notify(Notify.NotifyType.INSTAGRAM, getString(R.string.INSTAGRAM));
        notify.setChecked(SmartNotifyActivity.getX2SharedPreferences(mContext, Notify.NotifyType.INSTAGRAM));
        mlistNotify.add(notify);

        notify = new Notify(Notify.NotifyType.WECHAT, getString(R.string.WECHAT));
        notify.setChecked(SmartNotifyActivity.getX2SharedPreferences(mContext, Notify.NotifyType.WECHAT));
        mlistNotify.add(notify);

        notify = new Notify(Notify.NotifyType.KakaoTalk, getString(R.string.KakaoTalk));
        notify.setChecked(SmartNotifyActivity.getX2SharedPreferences(mContext, Notify.NotifyType.KakaoTalk));
        mlistNotify.add(notify);

        mNotifyAdapter.notifyDataSetChanged();
        onCheckedChanged(mSwitcher, mSmartNotify.isChecked());

        //檢查notify權限
        List<String> permissions = new ArrayList<>();
        if(SmartNotifyActivity.getX2SharedPreferences(mContext, Notify.NotifyType.Call)) {
            permissions.addAll(Arrays.asList(permissionsCall));
        }
        if(SmartNotifyActivity.getX2SharedPreferences(mContext, Notify.NotifyType.SMS)){
            permissions.addAll(Arrays.asList(permissionsSMS));
        }
        if(!permissions.isEmpty()){
            requestAllPermissions(permissions.toArray(new String[0]));
        }

        // App types need notification-listener access rather than a runtime permission, so the
        // access dialog appears when any of them is on and this app is not an enabled listener.
        if(SmartNotifyActivity.getX2SharedPreferences(mContext, Notify.NotifyType.Facebook) ||
                SmartNotifyActivity.getX2SharedPreferences(mContext, Notify.NotifyType.LINE) ||
                SmartNotifyActivity.getX2SharedPreferences(mContext, Notify.NotifyType.WHATSAPP) ||
                SmartNotifyActivity.getX2SharedPreferences(mContext, Notify.NotifyType.INSTAGRAM) ||
                SmartNotifyActivity.getX2SharedPreferences(mContext, Notify.NotifyType.WECHAT) ||
                SmartNotifyActivity.getX2SharedPreferences(mContext, Notify.NotifyType.KakaoTalk)){
            if(!isNotificationServiceEnabled()) {
                showNotificationServiceAlertDialog();
            }
        }
    }

    /**
     * Registered in onServiceConnected; casting mContext to Activity works because onCreate sets
     * mContext to this activity.
     */
    private X2HandleService.X2ServiceListener mlistener = new X2HandleService.X2ServiceListener(){
        @Override
        public void onDeviceDisconnected(String deviceAddress){
            super.onDeviceDisconnected(deviceAddress);
            Utils.showErrorDialog((Activity)mContext, getString(R.string.x2_device_disconnected));
        }

        @Override
        public void onError(String command, int errorCode){
            super.onError(command, errorCode);
            Utils.showErrorDialog((Activity)mContext, getString(R.string.x2_error));
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mSmartNotify.setChecked(isChecked);
        Log.d(TAG, " "+mSmartNotify.getName());
        Log.d(TAG, Boolean.toString(mSmartNotify.isChecked()));
        if(mSmartNotify.isChecked()){
            mRecyclerNotify.setVisibility(View.VISIBLE);
        }else{
            mRecyclerNotify.setVisibility(View.GONE);
        }
        SmartNotifyActivity.setX2SharedPreferences(mContext, Notify.NotifyType.SmartNotifySetting, isChecked);
    }

    //**************
    //Notification
    //**************
    private boolean isNotificationServiceEnabled(){
        // Matching is by package only, so any listener component of this app counts. Example: with
        // the value "a.b/a.b.L:c.d/c.d.M" and package c.d, the first entry fails and the second
        // returns true. A null or empty value, or entries that unflattenFromString cannot parse,
        // yield false.
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    private void showNotificationServiceAlertDialog(){
        // The dialog is looked up by tag so a second call while it is showing, such as from
        // refreshData and then onRequestPermissionsResult, adds no second copy.
        DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag("notification_listener_service");
        if (fragment == null) {

            MyDialogFragment.TwoBtnDialogCallback twoBtnDialogCallback = new MyDialogFragment.TwoBtnDialogCallback() {
                @Override
                public void clickPositiveButton() {
                    startActivity(new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS));
                }
                @Override
                public void clickNegativeButton() {
                }
            };

            HashMap<String, String> param = new HashMap<>();
            // Texts are read through MainApplication.mContext rather than this activity.
            param.put("title_text", MainApplication.mContext.getString(R.string.notification_listener_service));
            param.put("pos_btn_text", MainApplication.mContext.getString(R.string.ok));
            param.put("neg_btn_text", MainApplication.mContext.getString(R.string.cancel));
            param.put("msg_text", MainApplication.mContext.getString(R.string.notification_listener_service_explanation));

            fragment = new MyDialogFragment(twoBtnDialogCallback, param);
            // The dialog is not cancelable, so the user must press a button; the negative button
            // does nothing.
            fragment.setCancelable(false);
            fragment.show(getFragmentManager(), "notification_listener_service");
        }
    }

    //**************
    //request permission
    //**************
    String[] permissionsCall = {Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE};
    /**
     * Runtime permission requested when the SMS switch is turned on or is stored as on.
     */
    String[] permissionsSMS = {Manifest.permission.RECEIVE_SMS};
    /**
     * Asks only for ungranted permissions, using request code 1, which onRequestPermissionsResult
     * matches. If READ_CALL_LOG is granted and READ_PHONE_STATE is not, only READ_PHONE_STATE is
     * requested. If all are granted, no request is made.
     */
    private void requestAllPermissions(String[] permissions){
        List<String> reqPermissions = new ArrayList<>();
        for(int i=0;i<permissions.length;++i){
            if(checkCallingOrSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED){
                reqPermissions.add(permissions[i]);
            }
        }
        if(!reqPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, reqPermissions.toArray(new String[0]), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 1){
            if(SmartNotifyActivity.getX2SharedPreferences(mContext, Notify.NotifyType.Facebook) ||
                    SmartNotifyActivity.getX2SharedPreferences(mContext, Notify.NotifyType.LINE) ||
                    SmartNotifyActivity.getX2SharedPreferences(mContext, Notify.NotifyType.WHATSAPP) ||
                    SmartNotifyActivity.getX2SharedPreferences(mContext, Notify.NotifyType.INSTAGRAM) ||
                    SmartNotifyActivity.getX2SharedPreferences(mContext, Notify.NotifyType.WECHAT) ||
                    SmartNotifyActivity.getX2SharedPreferences(mContext, Notify.NotifyType.KakaoTalk)){
                if(!isNotificationServiceEnabled()) {
                    showNotificationServiceAlertDialog();
                }
            }
        }
    }

    /**************************************
     *  ServiceConnection functions
     *************************************/
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// The cast requires the service to return its LocalBinder. The listener is registered
			// only once the service object exists.
			X2HandleService.LocalBinder b = (X2HandleService.LocalBinder) binder;
			mService = b.getService();
			mbBindService = true;
            Log.d(TAG, "X2HandleService onServiceConnected");

            mService.registerX2ServiceListener(mlistener);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// mbBindService stays true here, so uninit still calls unbindService for the binding
			// that was requested.
			mService = null;
		}
	};

    /**************************************
     *  Public functions
     *************************************/
    public static void setX2SharedPreferences(Context context, Notify.NotifyType key, boolean bEnable){
        // Flags live in the private "X2" preferences file, one boolean per NotifyType name; commit
        // writes synchronously before returning.
        SharedPreferences pref = context.getSharedPreferences("X2", Context.MODE_PRIVATE);
        pref.edit().putBoolean(key.name(), bEnable).commit();
    }

    /**
     * A missing key is written as false first, so reading a type also creates its entry. The
     * result is the stored value, or false for a new key.
     */
    public static boolean getX2SharedPreferences(Context context, Notify.NotifyType key){
        SharedPreferences pref = context.getSharedPreferences("X2", Context.MODE_PRIVATE);
        if(!pref.contains(key.name())){
            pref.edit().putBoolean(key.name(), false).commit();
        }
        return pref.getBoolean(key.name(), false);
    }
}
