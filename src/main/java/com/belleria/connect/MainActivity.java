/*
 * Hosts the app's main screen: a toolbar, a side navigation drawer and one fragment container
 * whose content the drawer switches between the connect, route, record, training and setting
 * screens. onCreate registers the broadcast receivers and then waits for privacy-policy consent:
 * init runs right away if consent was saved, otherwise only after the policy screen returns
 * RESULT_OK. init starts background sync, restores stored OAuth tokens, starts X3 auto-sync,
 * checks the store for a newer version and forwards any import request. mCurrentNavigationTAG
 * holds which screen is current; switchFragment reads it and fragments set it through
 * setNavigationView.
 */
package com.belleria.connect;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.libraries.places.api.Places;
import com.google.android.material.navigation.NavigationView;
import com.belleria.connect.common.Constant;
import com.belleria.connect.common.Loog;
import com.belleria.connect.device.DeviceUsage;
import com.belleria.connect.device.ble.BLEReceiver;
import com.belleria.connect.device.ble.BLEUtility;
import com.belleria.connect.record.RecordFragment;
import com.belleria.connect.route.AllRouteFragment;
import com.belleria.connect.route.DirectionActivity;
import com.belleria.connect.setting.SettingFragment;
import com.belleria.connect.training.PlanFragment;
import com.belleria.connect.training.TrainingFragment;
import com.belleria.connect.training.trainingpeaks.OAuthClient;
import com.belleria.connect.training.trainingpeaks.OAuthServer;
import com.belleria.connect.training.trainingpeaks.OAuthTranningpeaks;
import com.belleria.connect.training.trainingpeaks.OAuthorizationServer;
import com.belleria.connect.uiComp.MyDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    public static final String TAG = "MainActivity";

    /**
     * Armed by the first back press on the connect screen and cleared 2000 ms later; a second
     * press while it is set lets the activity close.
     */
    private boolean mbBackPressedToExitOnce = false;
    /**
     * Kept so repeated back presses reuse one toast and onPause can cancel it.
     */
    private Toast mtoastExit = null;

    private NavigationView mNavigationView;
    /**
     * Starts at the connect screen's tag because init adds that fragment first; only
     * setNavigationView changes it, not switchFragment.
     */
    private String mCurrentNavigationTAG = MyConnectFragment.TAG;
    private FitReceiver mFitReceiver;
    private BLEReceiver mBLEReceiver;

    /**
     * Adds nothing to Handler; it is used only to post delayed work on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on the create-route action, and only when the extras carry both "_id" and
            // "_type"; the whole bundle is then passed unchanged to DirectionActivity.
            if (intent.getAction().equals(Constant.ACTION_CREATE_NEW_ROUTE)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    if (bundle.containsKey("_id")) {
                        if (bundle.containsKey("_type")) {
                            // Starts the route screen 100 ms later instead of straight from
                            // onReceive.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent newIntent = new Intent(MainActivity.this, DirectionActivity.class);
                                    newIntent.putExtras(bundle);
                                    startActivity(newIntent);
                                }
                            },100);
                        }
                    }
                }

            }

        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9999 is the privacy-policy request and 456 the import request started by gotoImport; the
        // import result is ignored.
        switch (requestCode) {
            case 456:
                break;
            case 9999:
                // Only an explicit agreement from the policy screen runs init; any other result,
                // including backing out, closes the activity.
                if (resultCode == RESULT_OK) {
                    init();
                } else {
                    //not agree
                    finish();
                }
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialize the SDK
        String apiKey = getString(R.string.places_api_key);
        // An empty key is only logged; Places is still initialized with it.
        if (apiKey.equals("")) {
            Loog.d(getString(R.string.error_api_key));
        }
        // The guard keeps Places from being initialized a second time when the activity is
        // re-created in the same process.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), apiKey);
        }

        // Setup Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Cleared so only the custom title view used by setTitle shows text.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Setup Drawer Toggle of Toolbar
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
            }
        };
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // Setup Navigation View
        mNavigationView = findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);

        // Registered before the consent check so all three receivers exist on every path, matching
        // uninit, which unregisters them all in onDestroy even if the user declined and finish()
        // was called.
        registerReceiver();

        // Consent is read from a private preferences file; a missing value counts as not agreed
        // and opens the policy screen.
        SharedPreferences prefs = getSharedPreferences("PREFERENCES_KEY_PRIVACY_SETTING", MODE_PRIVATE);
        boolean isPrivacyPolicyAgree = prefs.getBoolean("PREFERENCES_KEY_PRIVACY_POLICY", false);

        if (isPrivacyPolicyAgree) {
            init();
        } else {
            Intent privacyPolicyIntent = new Intent(this, PrivacyPolicyActivity.class);
            startActivityForResult(privacyPolicyIntent, 9999);
        }

    }

    /**
     * Sets up three receivers: FitReceiver for new-file-downloaded broadcasts from the BLE, WiFi,
     * X3 and X2 services; mReceiver for route creation; BLEReceiver for bond-state changes and
     * discovery start.
     */
    private void registerReceiver() {
        mFitReceiver = new FitReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("BLEService.New.File.Downloaded");
        filter.addAction("WiFiService.New.File.Downloaded");
        filter.addAction("X3Service.New.File.Downloaded");
        filter.addAction("com.belleria.connect.device.ble.x2.X2Service.ACTION_NEW_FILE_DOWNLOADED");
        registerReceiver(mFitReceiver, filter);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(Constant.ACTION_CREATE_NEW_ROUTE);
        registerReceiver(mReceiver, filter2);

        mBLEReceiver = new BLEReceiver();
        IntentFilter filter3 = new IntentFilter();
        filter3.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter3.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        registerReceiver(mBLEReceiver, filter3);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uninit();
    }

    /**
     * Reports true only when an active network exists and is connected; a null active network
     * counts as offline.
     */
    public boolean getNetworkStatus() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        boolean hasNetwork = false;
        if(info != null && info.isConnected()){
            hasNetwork = true;
            Log.i("INFO", "有網路");
        }else{
            Log.i("INFO", "沒網路");
        }
        return hasNetwork;
    }

    /**
     * Both setTitle overrides write to the custom toolbar TextView instead of the action bar
     * title, so fragments calling setTitle update that view.
     */
    @Override
    public void setTitle(int titleId) {
        TextView title = findViewById(R.id.tvToolbarTitle);
        title.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence text) {
        TextView title = findViewById(R.id.tvToolbarTitle);
        title.setText(text);
    }

    /**
     * Runs only after consent, so permissions, sync, usage upload and the update check all wait
     * for the policy to be accepted.
     */
    private void init() {
        setNavigationHeader();
        findContentView();
        setViewListener();
        requestAllPermissions();

        // Sync and the usage upload start only when a network is connected; FitService is started
        // with the connectivity action as its intent action.
        if (getNetworkStatus()) {
            Intent syncIntent = new Intent(this, FitService.class);
            syncIntent.setAction(ConnectivityManager.CONNECTIVITY_ACTION);
            startService(syncIntent);

            //ReportUsage
            DeviceUsage.uploadUsage(this);
        }

        // When the activity is re-created (for example on rotation), Android has already restored the
        // screen's fragment into the container and the first instance handled the import request.
        boolean restored = getFragmentManager().findFragmentById(R.id.container) != null;
        // On a fresh start the connect fragment is added under its tag, which later lets
        // onBackPressed and switchFragment find it by that tag.
        if (!restored) {
            MyConnectFragment fragment = new MyConnectFragment();
            getFragmentManager().beginTransaction().add(R.id.container, fragment, MyConnectFragment.TAG).commit();
        }

        mNavigationView.setCheckedItem(R.id.nav_myconnect);

        setTrainingpeaksData();

        // Starts X3 auto-sync with its flag set to false.
        BLEUtility.startAutoSyncX3(MainActivity.this, false);

        checkUpdate();

        //Main activity has been created, go to import screen.
        if (!restored) {
            // Skipped on re-creation so the same import intent is not handled twice.
            gotoImport(getIntent());
        }
    }

    /**
     * Unregisters the three receivers added in registerReceiver; each must still be registered
     * here, so registration and this call stay paired.
     */
    private void uninit() {
        unregisterReceiver(mFitReceiver);
        unregisterReceiver(mReceiver);
        unregisterReceiver(mBLEReceiver);
    }

    private void findContentView() {
    }

    private void setNavigationHeader() {
    }

    private void setViewListener() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        // Replaces the stored intent so later getIntent calls see this one rather than the launch
        // intent.
        setIntent(intent);
        gotoImport(intent);
    }

    /**
     * Starts ImportActivity only when the extras contain the key "import_uri"; the value of that
     * extra is not read, the URI comes from the intent's data, which may be null.
     */
    private void gotoImport(Intent intent) {
        Log.d(TAG, "gotoImport");
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {

                if (bundle != null && bundle.containsKey("import_uri")) {
                    Log.d(TAG, " containsKey(\"import_uri\")");
                    Uri importUri = intent.getData();
                    Intent i = new Intent(this, ImportActivity.class);
                    i.setData(importUri);

                    startActivityForResult(i, 456);
                }
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        navigationItemSelected(id);
        return true;
    }

    /**
     * Maps a drawer item to a new fragment instance and its tag; an unknown id switches nothing,
     * but the drawer still closes.
     */
    private void navigationItemSelected(int id) {
        if (id == R.id.nav_myconnect) {
            navigation(new MyConnectFragment(), MyConnectFragment.TAG);
        } else if (id == R.id.nav_allroute) {
            navigation(new AllRouteFragment(), AllRouteFragment.TAG);
        } else if (id == R.id.nav_record) {
            navigation(new RecordFragment(), RecordFragment.TAG);
        } else if (id == R.id.nav_training) {
            navigation(new TrainingFragment(), TrainingFragment.TAG);
        } else if (id == R.id.nav_setting) {
            navigation(new SettingFragment(), SettingFragment.TAG);
        }

        DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    private void navigation(Fragment fragment, String TAG) {
        switchFragment(fragment, TAG);
    }

    /**
     * Records the tag as current and checks the matching drawer item; PlanFragment shares the
     * training item, and an unknown tag is still stored while the checked item stays as it was.
     */
    public void setNavigationView(String TAG) {
        Loog.d(MainActivity.TAG, "setNavigationView: " + TAG);
        mCurrentNavigationTAG = TAG;
        Loog.d(MainActivity.TAG, " mCurrentNavigationTAG: " + mCurrentNavigationTAG);
        if (TAG.equals(MyConnectFragment.TAG)) {
            mNavigationView.setCheckedItem(R.id.nav_myconnect);
        } else if (TAG.equals(AllRouteFragment.TAG)) {
            mNavigationView.setCheckedItem(R.id.nav_allroute);
        } else if (TAG.equals(RecordFragment.TAG)) {
            mNavigationView.setCheckedItem(R.id.nav_record);
        } else if (TAG.equals(TrainingFragment.TAG)) {
            mNavigationView.setCheckedItem(R.id.nav_training);
        } else if (TAG.equals(PlanFragment.TAG)) {
            mNavigationView.setCheckedItem(R.id.nav_training);
        } else if (TAG.equals(SettingFragment.TAG)) {
            mNavigationView.setCheckedItem(R.id.nav_setting);
        }
    }

    /**
     * Two paths. If a fragment with this tag exists and the tag is already current, it is only
     * shown and the new instance is dropped; for example, choosing the connect item while on the
     * connect screen keeps the existing fragment. Otherwise the whole back stack is popped and the
     * container's content is replaced. commitAllowingStateLoss lets this run after the state has
     * been saved, at the cost of losing the change if the activity is restored.
     */
    public void switchFragment(Fragment fragment, String TAG) {
        Loog.d(MainActivity.TAG, "switchFragment: " + TAG);
        Fragment fragmentByTag = getFragmentManager().findFragmentByTag(TAG);
        boolean bCurrentTAG = mCurrentNavigationTAG.equals(TAG);
        Loog.d(MainActivity.TAG, " bCurrentTAG: " + bCurrentTAG);
        if (fragmentByTag != null && bCurrentTAG) {
            Loog.d(MainActivity.TAG, " fragmentByTag != null && show!!!!!!!!!!!!!!!!!!");
            getFragmentManager().beginTransaction()
                    .show(fragmentByTag)
                    .commitAllowingStateLoss();
            return;
        }
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            Loog.d(MainActivity.TAG, " getBackStackEntryCount() > 0");
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        if (fragment != null) {
            Loog.d(MainActivity.TAG, " replace!");
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment, TAG)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; otherwise it returns to the connect screen when that
        // fragment is not found by tag, and only from there does it start the exit sequence.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Fragment myFragment = getFragmentManager().findFragmentByTag(MyConnectFragment.TAG);
            if (myFragment == null) {
                switchFragment(new MyConnectFragment(), MyConnectFragment.TAG);
            } else {
                if (mbBackPressedToExitOnce) {
                    super.onBackPressed();
                } else {
                    mbBackPressedToExitOnce = true;
                    showExitToast(getString(R.string.hint_close_ap));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Require a second press within 2 seconds to exit
                            mbBackPressedToExitOnce = false;
                        }
                    }, 2000);
                }
            }
        }
    }

    private void showExitToast(String text) {
        if (mtoastExit == null) {
            mtoastExit = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            // When the stored toast has no view a new one is built instead of calling setText on
            // it.
            if (mtoastExit.getView() == null) {
                mtoastExit = Toast.makeText(this, text, Toast.LENGTH_SHORT);
            } else {
                mtoastExit.setText(text);
            }
        }
        mtoastExit.show();
    }
    private void killExitToast() {
        if (mtoastExit != null) {
            mtoastExit.cancel();
        }
    }
    @Override
    protected void onPause() {
        // Cancels a pending exit toast so it does not stay on screen after the activity leaves the
        // foreground.
        killExitToast();
        super.onPause();
    }
    /**
     * Requests only the permissions from this list that are not yet granted, under request code 1;
     * nothing is requested when all are granted.
     */
    private void requestAllPermissions() {String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        };
        List<String> result = new ArrayList<String>();
        for (int i=0; i<permissions.length; i++) {
            if (checkCallingOrSelfPermission(permissions[i])
                    != PackageManager.PERMISSION_GRANTED) {
                result.add(permissions[i]);
            }
        }

        if (!result.isEmpty()) {
            String[] needRequest = result.toArray(new String[0]);
            ActivityCompat.requestPermissions(this, needRequest, 1);
        }
    }

    /**
     * Restores the stored OAuth session from the "PartyDetail" preferences. Nothing is set unless
     * both the access and refresh tokens are non-empty; expiry, scope and token type are passed as
     * stored and may be null.
     */
    private void setTrainingpeaksData() {
        SharedPreferences prefs = getSharedPreferences("PartyDetail", MODE_PRIVATE);
        String access_token = prefs.getString("TrainingPeaks_access_token", null);
        String refresh_token = prefs.getString("TrainingPeaks_refresh_token", null);
        String expires_in = prefs.getString("TrainingPeaks_expires_in", null);
        String scope= prefs.getString("TrainingPeaks_scope", null);
        String token_type = prefs.getString("TrainingPeaks_token_type", null);
        if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(refresh_token)) {
            OAuthorizationServer authorizationServer = OAuthorizationServer.setServer(OAuthServer.trainingpeaks);
            OAuthClient oAuthClent = OAuthTranningpeaks.getOAuthClent(authorizationServer);
            oAuthClent.setAccessToken(access_token);
            oAuthClent.setRefreshToken(refresh_token);
            oAuthClent.setExpires_in(expires_in);
            oAuthClent.setScope(scope);
            oAuthClent.setTokenType(token_type);

        }
    }

    private void checkUpdate() {
        CheckIsUpdateReady check = new CheckIsUpdateReady();
        check.execute();
    }

    /**
     * Runs the network fetch on a background thread and the comparison on the main thread, where
     * the dialog can be shown.
     */
    public class CheckIsUpdateReady extends AsyncTask<Void, String, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String newVersion = null;
            try {
                String url = "https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en";
                // Fetches the app's store listing page with a 30 s timeout; the version is the
                // text of the element right after the div whose own text contains "Current
                // Version". Any failure returns null.
                Document document = Jsoup.connect(url)
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();
                newVersion = document.select("div:containsOwn(Current Version)").next().text();
                Log.d("update", " - playstore version " + newVersion);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return newVersion;
        }
        @Override
        protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);
            // A null or empty result means no check. Versions are compared as integers after the
            // dots are removed: remote "2.1.3" becomes 213 and local "2.1.0" becomes 210, and 213
            // > 210 shows the dialog. If fetching the local version or parsing the remote one
            // fails, both stay at -1 and no dialog appears.
            if ((onlineVersion != null) && !onlineVersion.isEmpty()) {
                int remote = -1, local = -1;
                try {
                    String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    remote = Integer.parseInt(onlineVersion.replace(".", ""));
                    local = Integer.parseInt(version.replace(".", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("update", remote + " / " + local);
                if (remote > local) {
                    showDialogToSendToPlayStore();
                }
            }

        }
    }

    /**
     * The positive button opens the store details page for this package; the negative button does
     * nothing, and setCancelable(false) makes the user pick one of the two. Texts are read through
     * MainApplication.mContext.
     */
    private void showDialogToSendToPlayStore() {
        MyDialogFragment.TwoBtnDialogCallback twoBtnDialogCallback = new MyDialogFragment.TwoBtnDialogCallback() {
            @Override
            public void clickPositiveButton() {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(i);
            }

            @Override
            public void clickNegativeButton() {

            }
        };
        HashMap<String, String> options = new HashMap<>();
        options.put("pos_btn_text", MainApplication.mContext.getString(R.string.new_app_update));
        options.put("neg_btn_text", MainApplication.mContext.getString(R.string.cancel));
        options.put("title_text", MainApplication.mContext.getString(R.string.new_app_title));
        options.put("msg_text", MainApplication.mContext.getString(R.string.new_app_msg));
        MyDialogFragment dialogFragment = new MyDialogFragment(twoBtnDialogCallback, options);
        dialogFragment.setCancelable(false);
        dialogFragment.show(getFragmentManager(), "Update");
    }
}
