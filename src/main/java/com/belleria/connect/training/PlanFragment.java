/*
 * Shows a list of training-plan introductions. The list is filled from a remote plan list and
 * then, optionally, from TrainingPeaks course files cached on disk. A refresh starts FitService
 * with the connectivity action and disables the swipe control. The refresh goes on when the
 * broadcast receiver gets "network_status": it runs AllIntroduction, whose result fills the
 * adapter and then either binds FitService for the TrainingPeaks download or stops the spinner.
 * Separately, the fragment binds X2HandleService and listens to X2Manager, so a plan whose file
 * name is set is uploaded to a bonded X2 device, with static helpers managing the progress and
 * error dialogs.
 */
package com.belleria.connect.training;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belleria.connect.FitService;
import com.belleria.connect.MainActivity;
import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.adapter.introductionAdapter;
import com.belleria.connect.common.Constant;
import com.belleria.connect.common.Loog;
import com.belleria.connect.data.Introduction;
import com.belleria.connect.data.PartyData;
import com.belleria.connect.data.Plan;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.device.DeviceInfo;
import com.belleria.connect.device.DeviceUploader;
import com.belleria.connect.device.Protocol;
import com.belleria.connect.device.ble.x2.X2Utility;
import com.belleria.connect.device.x2.X2HandleService;
import com.belleria.connect.device.x2.X2Manager;
import com.belleria.connect.device.x2.X2ManagerListener;
import com.belleria.connect.training.trainingpeaks.TPCourseCacheData;
import com.belleria.connect.training.trainingpeaks.TPDownloadFinishedListener;
import com.belleria.connect.uiComp.MyDialogFragment;
import com.belleria.connect.uiComp.MyProgressDialogFragment;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in mConnection2.onServiceConnected and null until then; mX2ManagerListener uploads
     * through it and uninit removes mlistener from it.
     */
    private X2HandleService mService;
    private introductionAdapter mIntroductionAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ImageButton mbtnTraining, mbtnPlan;
    private ListView planListView;
    /**
     * The most recent AllIntroduction started by the receiver; uninit cancels it so a late result
     * cannot reach the adapter.
     */
    private AllIntroduction mTask;
    private BroadcastReceiver receiver;
    public static final String TAG = "PlanFragment";
    private Activity mActivity = null;
    /**
     * True only while X2HandleService is connected; mX2ManagerListener checks it before touching
     * mService, and uninit clears it.
     */
    private boolean mbBindService = false;
    private boolean donwloadSwitch = true;

    private FitService mFitService = null;
    /**
     * Holds the result of bindService in updateTPTraining; uninit unbinds mConnection only when it
     * is true, because updateTPTraining runs only when a TrainingPeaks sync is due.
     */
    private boolean isServiceBound = false;

    /**
     * Connection to FitService for the TrainingPeaks download; on connect it installs a listener
     * that reloads the cached files when new data arrived and stops the spinner on either outcome.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mFitService = ((FitService.LocalBinder) service).getService();
            mFitService.setDownloadFinished(new TPDownloadFinishedListener() {
                @Override
                public void onUpdateSuccess(boolean isRefreshed) {

                    if(isRefreshed){
                        // Appends the cached TrainingPeaks plans after the remote rows added by
                        // AllIntroduction; the adapter itself is cleared only by the swipe
                        // handler.
                        getTPCacheData();
                        mIntroductionAdapter.notifyDataSetChanged();
                    }
                    updatePlanListFinished();
                }

                @Override
                public void onUpdateFailed() {
                    updatePlanListFinished();
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Disabling the swipe control stops a second pull from starting while one is in flight;
     * updatePlanListFinished turns it back on. The refresh then waits for a "network_status"
     * broadcast handled by receiver.
     */
    private void startUpdatePlanList(){
        mSwipeRefreshLayout.setRefreshing(true);
        mSwipeRefreshLayout.setEnabled(false);
        updateBelleriaTraining();
    }

    private void updatePlanListFinished(){
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached so the static dialog helpers called from service callbacks have an Activity;
        // onActivityCreated assigns it again.
        mActivity = getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // uninit, run from onDestroyView, may already have unregistered and nulled the receiver;
        // the null check keeps it from being unregistered twice.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_plan, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findContentView calls getView(), so it can only run once onCreateView has returned the
        // inflated layout.
        findContentView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        // The instance is kept across configuration changes while the view is rebuilt; init and
        // uninit pair with view creation and destruction, so bindings and the receiver are set up
        // again each time.
        setRetainInstance(true);
        setViewListener();
        // Must follow findContentView in onViewCreated, since init and setViewListener use the
        // views it found.
        init();
    }

    private void findContentView() {
        mbtnTraining = (ImageButton) getView().findViewById(R.id.btnTraining);
        mbtnPlan = (ImageButton) getView().findViewById(R.id.btnPlan);
        mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh_paln);
        planListView = (ListView) getView().findViewById(R.id.list);
    }

    private void setViewListener() {
        mbtnTraining.setOnClickListener(this);
        mbtnPlan.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().setTitle(R.string.title_plan);
        ((MainActivity) getActivity()).setNavigationView(TAG);

        // The adapter is attached in init; it is notified only when it already holds rows.
        introductionAdapter adapter = ((introductionAdapter) planListView.getAdapter());
        if (adapter != null && !adapter.isEmpty()) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes everything init set up, so that the next onActivityCreated can bind and register
        // again without duplicates.
        uninit();
    }

    /**
     * Binds X2HandleService, sets up swipe, adapter, row clicks and the receiver, starts the first
     * refresh, then subscribes to X2Manager. The receiver is registered before startUpdatePlanList
     * so the "network_status" reply can be received, and the adapter exists before any result
     * tries to fill it.
     */
    private void init() {
        Intent i = new Intent(getActivity(), X2HandleService.class);
        getActivity().bindService(i, mConnection2, Context.BIND_AUTO_CREATE);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list stays disabled until AllIntroduction adds at least one row; with zero
                // rows it remains disabled.
                planListView.setEnabled(false);
                mIntroductionAdapter.clearList();
                startUpdatePlanList();

                Log.d(TAG + "_Refresh", "Refresh_TEST_");

            }
        });

        mIntroductionAdapter = new introductionAdapter(getActivity());
        planListView.setAdapter(mIntroductionAdapter);

        planListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The tapped Introduction is passed as a Serializable under the key
                // "introductiom", spelled as written.
                bundle.putSerializable("introductiom", mIntroductionAdapter.getItem(position));
                intent.putExtras(bundle);
                intent.setClass(getActivity(), introductionActivity.class);
                startActivity(intent);
            }
        });

        receiver = new receiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("network_status");
        filter.addAction(Constant.ACTION_DOWNLOADED_NEW_TRAINING);
        // RECEIVER_NOT_EXPORTED restricts delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(getActivity(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        startUpdatePlanList();


        X2Manager.getInstance().addNotifiyChanged(mX2ManagerListener);

    }

    private void updateBelleriaTraining(){
        Intent intent = new Intent(getActivity(), FitService.class);
        // FitService is started with the system connectivity action string as its action; this is
        // how a plan refresh is triggered.
        intent.setAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().startService(intent);
    }

    private void updateTPTraining(){
        Intent trainingPeakService = new Intent(getActivity(), FitService.class);
        trainingPeakService.setAction("DONWLOAD_TP_FILE");
        // The bind supplies the download-finished listener, while startService makes the download
        // run; the bind result is stored so uninit can unbind.
        isServiceBound = getActivity().bindService(trainingPeakService, mConnection, Context.BIND_AUTO_CREATE);
        getActivity().startService(trainingPeakService);
      }

    /**
     * Parses each file in the TrainingPeaks cache folder as JSON holding a "data" object and
     * builds one Introduction per file. A file that fails, for example one missing "title" or
     * "totalTime", is skipped by the catch and the rest continue, so three files with one bad file
     * add two rows.
     */
    private void getTPCacheData(){
        File root = new File(TPCourseCacheData.getFileCachePath(MainApplication.mContext).getAbsolutePath());
        List<Introduction> introductionList = new ArrayList<>();
        int i = 0;

        if (root.exists()) {
            File[] files = root.listFiles();
            for (File f : files) {
                // Lines are joined without separators, which keeps the JSON text valid because
                // line breaks outside strings carry no meaning in JSON.
                try (BufferedReader br= new BufferedReader(new FileReader(f))) {
                    StringBuilder sb = new StringBuilder();
                    String line ;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }

                    String json = sb.toString();

                    JSONObject jData = new JSONObject(json);
                    JSONObject jSubData = jData.getJSONObject("data");
                    Introduction introduction = new Introduction();
                    introduction.setId(jSubData.getLong("id"));
                    introduction.setTitle(jSubData.getString("title"));
                    introduction.setWeek(jSubData.getInt("week"));
                    introduction.setLevel(jSubData.getInt("level"));
                    // Optional fields: a missing "sport" gives an empty string, missing
                    // "accessories" gives null, and a missing or non-numeric "totalDistance" gives
                    // -1; the other keys are required.
                    introduction.setSport(jSubData.optString("sport"));
                    JSONArray array = jSubData.optJSONArray("accessories");
                    introduction.setAccessories(array == null ? null : array.toString());
                    introduction.settotalTime(jSubData.getString("totalTime"));
                    introduction.settotalDistance(jSubData.optDouble("totalDistance", -1));
                    introduction.setDescription(jSubData.getString("description"));
                    introduction.setImage(jSubData.getString("image"));

                    if (jSubData.has("updateDatetime")) {
                        introduction.setDatetimeUpdate(jSubData.getString("updateDatetime"));
                    }


                    // Inserting at index i is an append, since i always equals the list size at
                    // that point.
                    introductionList.add(i, introduction);
                    i++;
                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }
            // The adapter is changed only when at least one file parsed; the caller calls
            // notifyDataSetChanged.
            if(introductionList.size() > 0)
                mIntroductionAdapter.addIntroduction(introductionList);
        }
    }


    /**
     * Tears down in this order: cancel the fetch, drop and unbind FitService if bound, remove
     * mlistener and unbind X2HandleService, leave X2Manager, then unregister the receiver.
     */
    private void uninit() {
        if (mTask != null) {
            // cancel(true) interrupts the background thread, and a cancelled AsyncTask calls
            // onCancelled instead of onPostExecute, so the adapter is not touched after the view
            // is gone.
            if (!mTask.isCancelled()) {
                Loog.d(TAG, "cancel Task");
                mTask.cancel(true);
            }
        }

        if(isServiceBound){
            if (mFitService != null) {
                // The listener is dropped before unbinding because it works on the adapter and
                // swipe view.
                mFitService.unRegisterDownloadFinished();
            }
            getActivity().unbindService(mConnection);
            isServiceBound = false;
        }

        if (mService != null) {
            mService.unRegisterX2ServiceListener(mlistener);
        }
        // Unbound without a flag check because init binds it every time.
        getActivity().unbindService(mConnection2);
        mbBindService = false;
        Log.d(TAG, "X2HandleService unbindService");

        X2Manager.getInstance().removeNotifiyChange(mX2ManagerListener);

        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }


    @Override
    public void onClick(View v) {
        if (v == mbtnTraining) {
            ((MainActivity) getActivity()).switchFragment(new TrainingFragment(), TrainingFragment.TAG);
        } else if (v == mbtnPlan) {

        }
    }

    private class receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();


            // A true extra starts a fresh fetch; false shows a toast and ends the refresh at once.
            if (action.equals("network_status")) {

                if(intent.getBooleanExtra("network_status", false)) {

                    // A new task is made for each broadcast because an AsyncTask instance can be
                    // executed only once.
                    mTask = new AllIntroduction();
                    if (!mTask.isCancelled()) {

                        // THREAD_POOL_EXECUTOR lets the fetch run in parallel with other
                        // AsyncTasks instead of queuing behind them on the serial default
                        // executor.
                        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "http://plans.example/training/api/v1/plans");
                        Toast.makeText(getActivity(), getString(R.string.wait_isReading), Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_LONG).show();
                    updatePlanListFinished();
                }
            } else if (action.equals(Constant.ACTION_DOWNLOADED_NEW_TRAINING)) {

                Bundle extras = intent.getExtras();

                // When the plan was downloaded, its JSON file is uploaded to a device as a course.
                // The callback refreshes the list on success, and when an X2 device is selected it
                // hands the plan to X2Manager, where mX2ManagerListener gets it through
                // onFileNameSet.
                if (extras.getBoolean("isdownloaded")) {
                    final Plan plan = (Plan) extras.getSerializable("plan");
                    File file = new File(plan.getJsonFilePath());

                    DeviceUploader.DeviceUploadCallback deviceUploadCallback = new DeviceUploader.DeviceUploadCallback() {
                        @Override
                        public void uploadResultX5E(boolean isOk) {

                            if(isOk) {
                                mIntroductionAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onX2Seleced(DeviceInfo selectedDeviceInfo) {

                            X2Manager.getInstance().setFileName(getFragmentManager(), plan);

                        }
                    };
                    DeviceUploader uploader = new DeviceUploader();
                    // The long id is turned into a String by concatenating it with an empty
                    // string.
                    uploader.upload(getActivity(), Protocol.FILE_TYPE_COURSE, plan.getType(), plan.getId() + "", file, deviceUploadCallback);
                }

                // Notified in both cases so the rows reflect the new download state.
                mIntroductionAdapter.notifyDataSetChanged();


            }
        }
    }

    /**
     * Fetches the plan list. doInBackground yields null for an absent or empty body, and
     * onPostExecute then only ends the refresh.
     */
    private class AllIntroduction extends AsyncTask<String, Void, String> {
        private String id = "";

        private void setId(String id) {
            this.id = id;
        }

        @Override
        protected String doInBackground(String... params) {
            String s = "";
            String urlID = params[0];

            Request<String> r = NoHttp.createStringRequest(urlID);
            Response<String> rs = NoHttp.startRequestSync(r);

            // A null or empty body returns null, which onPostExecute treats as nothing to show.
            if (rs.get() != null && !rs.get().isEmpty()) {
                s = rs.get();
                return s;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                try {
                    JSONObject jsonObject;
                    jsonObject = new JSONObject(s);
                    // "data" is read with getString and then parsed again; this works when the
                    // value is an array, because getString returns its JSON text.
                    JSONArray jarray = new JSONArray(jsonObject.getString("data"));

                    List<Introduction> introductionList = new ArrayList<Introduction>();

                    int i = 0;
                    while (i < jarray.length()) {
                        Introduction introduction = new Introduction();
                        // Unlike the cache reader, id is read as an int and totalDistance is not
                        // read. A missing required key throws JSONException, which drops the whole
                        // batch: if item 3 of 5 lacks "image", no rows are added.
                        introduction.setId(jarray.getJSONObject(i).getInt("id"));
                        introduction.setTitle(jarray.getJSONObject(i).getString("title"));
                        introduction.setWeek(jarray.getJSONObject(i).getInt("week"));
                        introduction.setLevel(jarray.getJSONObject(i).getInt("level"));
                        introduction.setSport(jarray.getJSONObject(i).optString("sport"));
                        JSONArray array = jarray.getJSONObject(i).optJSONArray("accessories");
                        introduction.setAccessories(array == null ? null : array.toString());
                        introduction.settotalTime(jarray.getJSONObject(i).getString("totalTime"));
                        introduction.setDescription(jarray.getJSONObject(i).getString("description"));
                        introduction.setImage(jarray.getJSONObject(i).getString("image"));

                        if(jarray.getJSONObject(i).has("updateDatetime")) {
                            introduction.setDatetimeUpdate(jarray.getJSONObject(i).getString("updateDatetime"));
                        }

                        introductionList.add(introduction);
                        i++;
                    }

                    if (introductionList.size() > 0) {
                        mIntroductionAdapter.addIntroduction(introductionList);
                        mIntroductionAdapter.notifyDataSetChanged();
                        planListView.setEnabled(true);
                    }

                    // The TrainingPeaks download runs only when a party record with that name
                    // exists, is logged in and has course sync on; otherwise the refresh ends
                    // here.
                    PartyData tpPartyData= DataBaseUtils.queryParty_name(getActivity(),
                            MainApplication.mContext.getString(R.string.thirdparty_TrainingPeaks));

                    if( tpPartyData != null && tpPartyData.isLoginStatus() && tpPartyData.isGetCourse()) {
                        updateTPTraining();
                    }else{
                        updatePlanListFinished();
                    }

                } catch (JSONException e) {
                    // A malformed response still ends the refresh so the spinner and swipe control
                    // are restored.
                    e.printStackTrace();
                    updatePlanListFinished();
                }
            } else {
                updatePlanListFinished();
            }
        }
    }

    /**
     * Callbacks from X2HandleService during an upload; each one drives the dialogs through
     * mActivity. It is registered in mConnection2 and removed in uninit.
     */
    private X2HandleService.X2ServiceListener mlistener = new X2HandleService.X2ServiceListener() {
        @Override
        public void onWorkoutUploadComplete(long id) {
            super.onWorkoutUploadComplete(id);

            Log.d(TAG, "onWorkoutUploadComplete()" + " " + id);
            showProgress(mActivity, false);
        }

        @Override
        public void onWorkoutUploadError() {
            super.onWorkoutUploadError();
            Log.d(TAG, "onWorkoutUploadError()");
            showProgress(mActivity, false);
            showUploadError(mActivity);

        }

        @Override
        public void onWorkoutUploadStart() {
            super.onWorkoutUploadStart();
            // Only changes the text of a progress dialog already on screen; with none shown,
            // nothing happens.
            setProgressMessage(mActivity, MainApplication.mContext.getString(R.string.Device_status_Synchronizing));
        }

        @Override
        public void onError(String errorMsg, int errorCode) {
            super.onError(errorMsg, errorCode);
            Log.d(TAG, "onError()");
            showProgress(mActivity, false);
            showUploadError(mActivity);
        }


    };

    private ServiceConnection mConnection2 = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            X2HandleService.LocalBinder binder = (X2HandleService.LocalBinder) service;
            mService = binder.getService();
            // The flag is set before registering, so mX2ManagerListener can upload as soon as the
            // service is connected.
            mbBindService = true;
            Log.d(TAG, "X2HandleService onServiceConnected");
            mService.registerX2ServiceListener(mlistener);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mbBindService = false;
        }
    };

    /**
     * On a file name being set, and only when an X2 device is bonded and the service is bound,
     * shows the progress dialog, loads the plan's stored data through TrainingFragment.queryData
     * and uploads it; mlistener later dismisses the dialog.
     */
    private X2ManagerListener mX2ManagerListener = new X2ManagerListener() {
        @Override
        public void onFileNameSet(Plan mPlan, String uuid) {
            super.onFileNameSet(mPlan, uuid);

            if (X2Utility.isX2Bonded() && mbBindService) {
                showProgress(mActivity, true);
                mPlan = TrainingFragment.queryData(getActivity(), mPlan);
                mService.uploadWorkoutFit(mPlan);
            }
        }
    };

    /**
     * Reads the stream to its end in 1024-byte chunks, closes it, and decodes the bytes with the
     * platform default charset.
     */
    private static String getStringFromInputStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length = 0;
        while ((length = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, length);
        }
        inputStream.close();

        String json = byteArrayOutputStream.toString();
        byteArrayOutputStream.close();

        return json;
    }

    /**
     * Finds the dialog by tag, so a second show while one is open adds nothing. Show with no
     * dialog creates one, hide with a dialog dismisses it, and the other two cases do nothing.
     * dismissAllowingStateLoss lets the dismissal work after the Activity state is saved.
     */
    public static void showProgress(Activity mActivity, boolean show) {
        Log.d(TAG, "showProgress~" + String.valueOf(show));
        DialogFragment progressDialog = (DialogFragment) mActivity.getFragmentManager().findFragmentByTag(MyProgressDialogFragment.TAG);

        if (progressDialog == null) {
            if (show) {

                MyProgressDialogFragment.MyProgressListener listener = new MyProgressDialogFragment.MyProgressListener() {
                    @Override
                    public void onClickPositiveButton() {

                    }

                    @Override
                    public void onClickNegativeButton() {

                    }
                };
                HashMap<String, String> hashMapDialog = new HashMap<>();
                hashMapDialog.put("title_text", MainApplication.mContext.getString(R.string.sync_to_device));
                hashMapDialog.put("msg_text", MainApplication.mContext.getString(R.string.get_course_data));
                MyProgressDialogFragment progress = new MyProgressDialogFragment(listener,hashMapDialog,true);
                // Not cancelable, so only the upload callbacks close it.
                progress.setCancelable(false);
                progress.show(mActivity.getFragmentManager(), MyProgressDialogFragment.TAG);
            }
        } else {
            if (!show) {
                progressDialog.dismissAllowingStateLoss();
            }
        }
    }

    public static void setProgressMessage(Activity mActivity, String msg) {

        MyProgressDialogFragment progressDialog = (MyProgressDialogFragment) mActivity.getFragmentManager().findFragmentByTag(MyProgressDialogFragment.TAG);

        if (progressDialog != null) {
            progressDialog.setMessage(msg);
        }
    }

    /**
     * The "Error" tag keeps repeated failures from stacking several error dialogs; the OK button
     * only closes it.
     */
    public static void showUploadError(Activity mActivity) {

        DialogFragment dialogFragment = (DialogFragment) mActivity.getFragmentManager().findFragmentByTag("Error");
        if (dialogFragment == null) {
            MyDialogFragment.TwoBtnDialogCallback twoBtnDialogCallback = new MyDialogFragment.TwoBtnDialogCallback() {
                @Override
                public void clickPositiveButton() {

                }

                @Override
                public void clickNegativeButton() {

                }
            };
            HashMap<String, String> hashMapDialog = new HashMap<>();
            hashMapDialog.put("title_text", MainApplication.mContext.getString(R.string.prompt));
            hashMapDialog.put("pos_btn_text", MainApplication.mContext.getString(R.string.ok));
            hashMapDialog.put("msg_text", MainApplication.mContext.getString(R.string.Device_status_SyncFailed));
            dialogFragment = new MyDialogFragment(twoBtnDialogCallback, hashMapDialog);

            dialogFragment.setCancelable(false);
            dialogFragment.show(mActivity.getFragmentManager(), "Error");
        }

    }

}
