/*
 * Builds one searchable list of routes gathered from two HTTP endpoints (webapi_url and
 * webapi_url_cn) and from Strava, and sends a chosen route to a device. init reads the tokens from
 * the "PartyDetail" preferences and binds X2HandleService. It then starts an AsyncTask chain for
 * each source that has a token. Each endpoint chain first asks for a total count, then fetches
 * routes one per task, then does the same for favorites. Every finished task appends to the same
 * AllRouteAdapter on the main thread. Uploads go through DeviceUploader; for an X2 device they
 * continue through X2Manager into X2HandleService, whose listener callbacks drive RouteFragment's
 * progress helpers. init and uninit run once per view lifetime, and uninit undoes everything init
 * set up.
 */
package com.belleria.connect.route;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.sweetzpot.stravazpot.common.api.StravaConfig;
import com.sweetzpot.stravazpot.route.api.RouteAPI;
import com.sweetzpot.stravazpot.route.model.Route;
import com.belleria.connect.FitService;
import com.belleria.connect.MainActivity;
import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.adapter.AllRouteAdapter;
import com.belleria.connect.common.Constant;
import com.belleria.connect.common.Loog;
import com.belleria.connect.common.Utils;
import com.belleria.connect.data.MyRoute;
import com.belleria.connect.data.PartyData;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.device.DeviceInfo;
import com.belleria.connect.device.DeviceUploader;
import com.belleria.connect.device.Protocol;
import com.belleria.connect.device.ble.x2.X2Utility;
import com.belleria.connect.device.x2.X2HandleService;
import com.belleria.connect.device.x2.X2Manager;
import com.belleria.connect.device.x2.X2ManagerListener;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.net.HttpCookie;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows routes from Belleria, the CN endpoint and Strava in one searchable list and sends a chosen
 * route to a device. Each source loads on its own AsyncTask chain, started in init.
 */
public class AllRouteFragment  extends Fragment
        implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AllRouteAdapter.UploadListener{
    public static final String TAG = "AllRouteFragment";

    /**
     * Kept so the service and X2Manager callbacks, which arrive outside the fragment's lifecycle
     * methods, can hand an Activity to RouteFragment's static progress helpers. It is reassigned
     * in onActivityCreated because the retained fragment can be attached to a new activity.
     */
    private Activity mActivity = null;
    private ListView mlvAllRoute;
    private SearchView msearchView;
    /**
     * Backing list handed to the adapter in init and replaced with a new empty list on every init;
     * onUpload indexes it directly by the adapter position.
     */
    private List<MyRoute> mlistAllRoute;
    private AllRouteAdapter mAllRouteAdapter;


    /**
     * Non-null only after onServiceConnected; read it only while mbBindService is true.
     */
    private X2HandleService mService;
    /**
     * True from onServiceConnected until onServiceDisconnected or uninit. It guards every use of
     * mService.
     */
    private boolean         mbBindService = false;
    /**
     * Set as soon as bindService is called, before the connection arrives, so uninit still unbinds
     * when the service never connected.
     */
    private boolean         mbBindRequested = false;

    /**
     * These single-task fields hold only the most recently started task of each step; the
     * per-route tasks are also kept in the lists below so all of them can be cancelled.
     */
    private GetBelleria_GUIDList_ex mBelleriaGUIDList_exTask;
    private GetBelleria_GUID_dw   mBelleriaGUID_dwTask;
    private GetBelleriaCN_GUIDList_ex mBelleriaCNGUIDList_exTask;
    private GetBelleriaCN_GUID_dw   mBelleriaCNGUID_dwTask;

    private GetBelleria_FavoritesCount        mBelleria_FavoritesCount;
    private GetBelleriaCN_FavoritesCount      mBelleriaCN_FavoritesCount;
    private GetBelleria_GUIDListFavorites_ex  mBelleriaGUIDListFavorites_exTask;
    private GetBelleriaCN_GUIDListFavorites_ex  mBelleriaCNGUIDListFavorites_exTask;
    private GetBelleria_GUIDFavorites_dw      mBelleriaGUIDFavorites_dwTask;
    private GetBelleriaCN_GUIDFavorites_dw      mBelleriaCNGUIDFavorites_dwTask;

    private GetStrva_ListRoute  mStrvaTask;

    private GetBelleria_Count     mBelleriaCountTask;
    private GetBelleriaCN_Count   mBelleriaCNCountTask;



    /**
     * Base URLs copied from Constant when the fragment is constructed; each task appends a path
     * such as "route/my" or "route/favorites".
     */
    private String              webapi_url    = Constant.webapi_url;
    private String              webapi_url_cn = Constant.webapi_url_cn;
    /**
     * The initial empty strings are replaced in init by the preference values, which are null when
     * nothing is stored. A chain starts only for a token that is non-null and non-empty.
     */
    private String              Belleria_Token  = "", BelleriaCN_Token = "", Strava_Token = "";
    private long                Strava_AthleteId = 0;



    /**
     * Every per-route task ever started is appended here, so uninit can cancel the whole fan-out
     * and not only the last task started.
     */
    private ArrayList<GetBelleria_GUID_dw> GetBelleria_GUID_dw_list = new ArrayList<GetBelleria_GUID_dw>();
    private ArrayList<GetBelleriaCN_GUID_dw> GetBelleriaCN_GUID_dw_list = new ArrayList<GetBelleriaCN_GUID_dw>();
    private ArrayList<GetBelleria_GUIDFavorites_dw> GetBelleria_GUIDFavorites_dw_list = new ArrayList<GetBelleria_GUIDFavorites_dw>();
    private ArrayList<GetBelleriaCN_GUIDFavorites_dw> GetBelleriaCN_GUIDFavorites_dw_list = new ArrayList<GetBelleriaCN_GUIDFavorites_dw>();


    /**
     * Forwards X2HandleService upload events to RouteFragment's progress dialog. It is registered
     * on connect and unregistered in uninit. Any completion or error hides the dialog, and errors
     * also show a message.
     */
    private X2HandleService.X2ServiceListener mlistener = new X2HandleService.X2ServiceListener() {
        @Override
        public void onRouteUploadComplete(long id, boolean bResult)
        {
            super.onRouteUploadComplete(id,bResult);
            Log.d(TAG, "onRouteUploadComplete() " + id + "/" + Boolean.toString(bResult));
            RouteFragment.showProgress(mActivity,false);
        }

        @Override
        public void onRouteUploadError(String message){
            super.onRouteUploadError(message);
            Log.d(TAG, "onRouteUploadError()");
            Log.d(TAG, " " + message);
            RouteFragment.showProgress(mActivity,false);
            RouteFragment.showUploadError(mActivity,message);
        }

        @Override
        public void onRouteUploadPercentChanged(long id, double percent){
            super.onRouteUploadPercentChanged(id, percent);
            Log.d(TAG, "onRouteUploadPercentChanged() " + id + "/" + percent);
            // The percent is truncated, not rounded, before it goes to a progress bar with maximum
            // 100; for example 57.9 becomes 57.
            RouteFragment.setProgress(mActivity, (int)percent,100);

        }

        @Override
        public void onRouteUploadStart() {
            super.onRouteUploadStart();
            // Only the message changes here. The dialog itself was already shown by
            // mX2ManagerListener.onFileNameSet before uploadRouteCNX was called.
            RouteFragment.setProgressMessage(mActivity,MainApplication.mContext.getString(R.string.Device_status_Synchronizing));
        }

        @Override
        public void onRouteCNXDownloadStart() {
            super.onRouteCNXDownloadStart();
        }

        @Override
        public void onRouteCNXDownloadError() {
            super.onRouteCNXDownloadError();
            // A failed download ends the X2 upload: the dialog is hidden and the download-failure
            // string is shown as the error.
            RouteFragment.showProgress(mActivity,false);
            RouteFragment.showUploadError(mActivity,MainApplication.mContext.getString(R.string.Notification_sync_content_download_fail));
        }

        @Override
        public void onRouteCNXDownloadProgress() {
            super.onRouteCNXDownloadProgress();
        }

        @Override
        public void onRouteCNXDownloadFinish() {
            super.onRouteCNXDownloadFinish();
        }

        @Override
        public void onRouteCNXCreatedStart() {
            super.onRouteCNXCreatedStart();
        }

        @Override
        public void onRouteCNXCreatedError() {
            super.onRouteCNXCreatedError();
        // A failure while creating the CNX route is reported with the "incompatible" string, not
        // with a message from the service.
        RouteFragment.showProgress(mActivity,false);
            RouteFragment.showUploadError(mActivity,MainApplication.mContext.getString(R.string.incompatible));
        }

        @Override
        public void onRouteCNXCreatedFinish() {
            super.onRouteCNXCreatedFinish();
        }

        @Override
        public void onError(String message,int errorCode){
            super.onError(message,errorCode);
            Log.d(TAG, "onError()");
            Log.d(TAG, " " + message);
            RouteFragment.showProgress(mActivity,false);
            RouteFragment.showUploadError(mActivity,message);
        }
    };

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            X2HandleService.LocalBinder binder = (X2HandleService.LocalBinder) service;
            // The cast holds only because X2HandleService returns its LocalBinder from onBind,
            // which is a same-process binding. Registering mlistener here, and not in init,
            // ensures the service exists when the listener is added.
            mService = binder.getService();
            mbBindService = true;
            Log.d(TAG, "X2HandleService onServiceConnected");
            mService.registerX2ServiceListener(mlistener);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared, so uninit then skips unregistering the listener.
            mbBindService = false;
        }
    };

    /**
     * Handles ACTION_DOWNLOADED_NEW_ROUTE broadcasts. When the extras say the download succeeded,
     * it uploads the route the same way as onUpload; in every case it refreshes the list, so
     * downloaded state shown by the adapter is redrawn.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constant.ACTION_DOWNLOADED_NEW_ROUTE)) {
                Bundle bundle = intent.getExtras();
                // The extras must hold the boolean "isdownloaded" and, when it is true, the
                // Serializable MyRoute under "route" with a file path set.
                if (bundle.getBoolean("isdownloaded")) {
                    final MyRoute mRoute = (MyRoute) bundle.getSerializable("route");
                    File file = new File(mRoute.getFilePath());
                    DeviceUploader.DeviceUploadCallback callback = new DeviceUploader.DeviceUploadCallback() {
                        @Override
                        public void uploadResultX5E(boolean result) {
                            if(result){
                            mAllRouteAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onX2Seleced(DeviceInfo deviceInfo){
                            // For an X2 device the route is handed to X2Manager. The transfer
                            // itself starts later in mX2ManagerListener.onFileNameSet.
                            X2Manager.getInstance().setFileName(getFragmentManager(),mRoute);
                        }
                    };
                    new DeviceUploader().upload(getActivity(), Protocol.FILE_TYPE_ROUTE, mRoute.getType(),
                            mRoute.getId(), file, callback);
                }
                // Runs whether or not the route was downloaded, so a failed download is reflected
                // in the list as well.
                mAllRouteAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Registered with X2Manager in init and removed in uninit. It turns a chosen file name into an
     * actual CNX upload through the bound service.
     */
    private X2ManagerListener mX2ManagerListener = new X2ManagerListener() {

        @Override
        public void onFileNameSet(MyRoute obj, String file) {
            super.onFileNameSet(obj,file);
            // Both conditions are required: without a bonded X2 or a bound service, nothing
            // happens and no progress dialog appears, so the request is dropped silently.
            if(X2Utility.isX2Bonded() && mbBindService){
               RouteFragment.showProgress(mActivity,true);
               mService.uploadRouteCNX(obj);
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework never calls onCreateOptionsMenu or onOptionsItemSelected for
        // this fragment.
        setHasOptionsMenu(true);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_allroute, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findContentView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A retained fragment skips onCreate and onDestroy across configuration changes but still
        // gets onActivityCreated and onDestroyView. The receiver, binding and downloads set up
        // below are therefore paired with uninit in onDestroyView.
        setRetainInstance(true);
        mActivity = getActivity();
        // Order matters: setViewListener and init use the views found in onViewCreated, and init
        // needs the receiver registered first, because uninit unregisters it unconditionally.
        setViewListener();
        registerReceiver();
        init();
    }

    private void findContentView() {
        // getView() is non-null here because this runs from onViewCreated, after onCreateView has
        // returned the inflated layout.
        mlvAllRoute = (ListView) getView().findViewById(R.id.list);
        msearchView = (SearchView) getView().findViewById(R.id.searchView);
    }

    private void setViewListener() {
        mlvAllRoute.setOnItemClickListener(this);
        mlvAllRoute.setOnItemLongClickListener(this);
        msearchView.setOnClickListener(this);

    }


    @Override
    public void onResume()
    {
        super.onResume();

        getActivity().setTitle(R.string.title_allroute);
        ((MainActivity) getActivity()).setNavigationView(this.TAG);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Cancels the pending download tasks before the list view goes away, because their
        // onPostExecute methods read mlvAllRoute and the adapter.
        uninit();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.ACTION_DOWNLOADED_NEW_ROUTE);
        // From API 33 the flag form of registerReceiver is used. RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps from reaching mReceiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mReceiver, intentFilter);
        }
    }


    private void init(){
        Intent x2Intent = new Intent(getActivity(), X2HandleService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. The binding is released in
        // uninit.
        getActivity().bindService(x2Intent, mConnection, Context.BIND_AUTO_CREATE);
        mbBindRequested = true;
        // Each source needs its own token; Strava also needs a non-zero athlete id, and 0 is the
        // default when none is stored.
        SharedPreferences settings = getActivity().getSharedPreferences("PartyDetail", Context.MODE_PRIVATE);
        Belleria_Token        = settings.getString("Belleria_Token", null);
        BelleriaCN_Token      = settings.getString("BelleriaCN_Token", null);
        Strava_Token        = settings.getString("Strava_Token", null);
        Strava_AthleteId    = settings.getLong("Strava_AthleteId", 0);

        mlistAllRoute = new ArrayList<MyRoute>();
        // The adapter receives this fragment as its UploadListener, so an upload action on a row
        // comes back through onUpload with that row's position.
        mAllRouteAdapter = new AllRouteAdapter(getActivity(), mlistAllRoute, this);
        mlvAllRoute.setAdapter(mAllRouteAdapter);
        // Filtering is done as the user types, not on submit; returning false from both callbacks
        // leaves SearchView's default handling in place.
        msearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The query is lowercased with the default locale before it reaches the adapter's
                // filter, so matching depends on how filter compares names.
                newText = newText.toLowerCase(Locale.getDefault());
                mAllRouteAdapter.filter(newText);
                return false;
            }
        });
        mAllRouteAdapter.notifyDataSetChanged();

        // The three sources start independently and fill the list in whatever order their
        // responses come back; a missing token just leaves that source out.
        if(Belleria_Token != null && !Belleria_Token.isEmpty()){
            Donwload_Belleria();
        }

        if(BelleriaCN_Token != null && !BelleriaCN_Token.isEmpty()){
            Donwload_BelleriaCN();
        }

        if(Strava_Token != null && !Strava_Token.isEmpty() && Strava_AthleteId != 0){
            Donwload_Strava();
        }
        // Paired with removeNotifiyChange at the end of uninit; without the removal, X2Manager
        // would keep calling into a destroyed view.
        X2Manager.getInstance().addNotifiyChanged(mX2ManagerListener);

    }

    private void uninit(){
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so cancelling any step
        // also stops it from starting the next step of its chain. The isCancelled checks only
        // avoid cancelling and logging twice.
        if (mBelleriaCountTask != null &&  !mBelleriaCountTask.isCancelled()) {
            Loog.d(TAG, "cancel BelleriaCountTask");
            mBelleriaCountTask.cancel(true);
        }
        if (mBelleriaCNCountTask != null &&  !mBelleriaCNCountTask.isCancelled()) {
            Loog.d(TAG, "cancel BelleriaCNCountTask");
            mBelleriaCNCountTask.cancel(true);
        }

        if (mBelleriaGUIDList_exTask != null &&  !mBelleriaGUIDList_exTask.isCancelled()) {
            Loog.d(TAG, "cancel BelleriaGUIDList_exTask");
            mBelleriaGUIDList_exTask.cancel(true);
        }

        // Finished tasks stay in these lists; cancel on a finished task has no effect, so
        // cancelling over the whole list does no harm.
        for( GetBelleria_GUID_dw s : GetBelleria_GUID_dw_list){
            if(s != null && !s.isCancelled()){
                Loog.d(TAG, "cancel BelleriaGUID_dwTask");
                s.cancel(true);
            }
        }

        for( GetBelleriaCN_GUID_dw s : GetBelleriaCN_GUID_dw_list){
            if(s != null && !s.isCancelled()){
                Loog.d(TAG, "cancel BelleriaCNGUID_dwTask");
                s.cancel(true);
            }
        }

        if (mBelleria_FavoritesCount != null &&  !mBelleria_FavoritesCount.isCancelled()) {
            Loog.d(TAG, "cancel Belleria_FavoritesCount");
            mBelleria_FavoritesCount.cancel(true);
        }

        if (mBelleriaCN_FavoritesCount != null &&  !mBelleriaCN_FavoritesCount.isCancelled()) {
            Loog.d(TAG, "cancel BelleriaCN_FavoritesCount");
            mBelleriaCN_FavoritesCount.cancel(true);
        }

        if (mBelleriaGUIDListFavorites_exTask != null &&  !mBelleriaGUIDListFavorites_exTask.isCancelled()) {
            Loog.d(TAG, "cancel BelleriaGUIDListFavorites_exTask");
            mBelleriaGUIDListFavorites_exTask.cancel(true);
        }

        if (mBelleriaCNGUIDListFavorites_exTask != null &&  !mBelleriaCNGUIDListFavorites_exTask.isCancelled()) {
            Loog.d(TAG, "cancel BelleriaCNGUIDListFavorites_exTask");
            mBelleriaCNGUIDListFavorites_exTask.cancel(true);
        }

        for( GetBelleria_GUIDFavorites_dw s: GetBelleria_GUIDFavorites_dw_list){
            if(s != null && !s.isCancelled()){
                Loog.d(TAG, "cancel BelleriaGUIDFavorites_dwTask");
                s.cancel(true);
            }
        }

        for( GetBelleriaCN_GUIDFavorites_dw s : GetBelleriaCN_GUIDFavorites_dw_list){
            if(s != null && !s.isCancelled()){
                Loog.d(TAG, "cancel BelleriaCNGUIDFavorites_dwTask");
                s.cancel(true);
            }
        }



        if (mStrvaTask != null &&  !mStrvaTask.isCancelled()) {
            Loog.d(TAG, "cancel StrvaTask");
            mStrvaTask.cancel(true);
        }

        // This runs on every uninit, so it relies on registerReceiver having run in the matching
        // onActivityCreated.
        getActivity().unregisterReceiver(mReceiver);
        // The listener is only removed while the connection is live; after onServiceDisconnected
        // the flag is already false and this is skipped.
        if (mbBindService) {
            mService.unRegisterX2ServiceListener(mlistener);
        }
        // Unbinding clears both flags, so a later init starts from an unbound state.
        if (mbBindRequested) {
            getActivity().unbindService(mConnection);
            mbBindRequested = false;
            mbBindService = false;
            Log.d(TAG, "X2HandleService unbindService");
        }
        X2Manager.getInstance().removeNotifiyChange(mX2ManagerListener);
    }

    @Override
    public void onClick(View v) {
        // A tap anywhere on the collapsed search view expands it into its editable form.
        if (v == msearchView) {
            msearchView.onActionViewExpanded();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), AllRouteDetailActivity.class);
        Bundle b = new Bundle();
        // The position indexes the adapter's current list, which can be a filtered view, so the
        // route is read from getMlist and not from mlistAllRoute. It is passed to
        // AllRouteDetailActivity as a Serializable under "route".
        mAllRouteAdapter = (AllRouteAdapter) mlvAllRoute.getAdapter();
        b.putSerializable("route", mAllRouteAdapter.getMlist().get(position));
        intent.putExtras(b);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so it triggers nothing else.
        return true;
    }

    // Add toolbar menu item
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_allroute, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the route menu item is handled here; every selection, handled or not, still falls
        // through to super.
        if (item.getItemId() == R.id.action_goto_route) {
            Intent intent = new Intent(getActivity(), RouteActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }


    private void Donwload_Belleria(){
        // Besides a token, the stored party record for this source must show both a login and
        // route fetching turned on; otherwise no request is made.
        PartyData partyData = DataBaseUtils.queryParty_name(getActivity(), getActivity().getString(R.string.thirdparty_Belleria));
        if (partyData.isLoginStatus() && partyData.isGetRoute()) {
            mBelleriaCountTask = new GetBelleria_Count();
            mBelleriaCountTask.execute(Belleria_Token);
        }
    }
    private void Donwload_BelleriaCN(){
        PartyData partyData = DataBaseUtils.queryParty_name(getActivity(), getActivity().getString(R.string.thirdparty_BelleriaCN));
        if (partyData.isLoginStatus() && partyData.isGetRoute()) {
            mBelleriaCNCountTask = new GetBelleriaCN_Count();
            mBelleriaCNCountTask.execute(BelleriaCN_Token);
        }
    }

    private void Donwload_Strava(){
        PartyData partyData = DataBaseUtils.queryParty_name(getActivity(), getActivity().getString(R.string.thirdparty_Strava));
        if (partyData.isLoginStatus() && partyData.isGetRoute()) {
            mStrvaTask = new GetStrva_ListRoute();
            // The athlete id travels as a decimal string in the second parameter; the first
            // parameter carries the token.
            mStrvaTask.execute(Strava_Token,Strava_AthleteId+"");
        }
    }


    /**
     * First step of the Belleria chain; it asks route/my only for the total count. The chain runs
     * count → parse → one task per route → favorites count → parse → one task per favorite.
     */
    class GetBelleria_Count extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... token) {
            // The request has no page or count parameters; only result.totalCount of the reply is
            // used, as the number of routes to fetch.
            Request<String> tempRequest = NoHttp.createStringRequest(webapi_url + "route/my", RequestMethod.POST);
            tempRequest.addHeader(new HttpCookie("accessToken", token[0]));
            Response<String> response = NoHttp.startRequestSync(tempRequest);
            // Any failed request, empty body or missing field ends at null. That stops the whole
            // Belleria chain: no pages and no favorites are fetched.
            if (response != null && response.isSucceed() && !response.get().isEmpty()) {
                String mRespond = "";
                try {
                    mRespond = response.get();
                    if (mRespond == null || mRespond.isEmpty()) {
                        return null;
                    }
                    JSONObject jsonObject_respond = new JSONObject(mRespond);
                    // result is read with getString, which coerces a nested object to its JSON
                    // text, and is then parsed again; this works whether the server sends an
                    // object or a JSON-encoded string.
                    mRespond = new JSONObject(jsonObject_respond.getString("result")).getString("totalCount");
                    return mRespond;

                } catch (JSONException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String total) {
        super.onPostExecute(total);
            if (total!=null && !total.isEmpty()) {
                // The count string goes on as text; the next task converts it to a number.
                mBelleriaGUIDList_exTask = new GetBelleria_GUIDList_ex();
                mBelleriaGUIDList_exTask.execute(total);
            }
        }
    }

    class GetBelleria_GUIDList_ex extends AsyncTask<String, Void, Integer>{
        @Override
        protected Integer doInBackground(String... total) {
            // totalCount must be a decimal integer string; any other text makes Integer.valueOf
            // throw a NumberFormatException in the background thread.
            return Integer.valueOf(total[0]);
        }

        @Override
        protected void onPostExecute(Integer num) {
            super.onPostExecute(num);
            // With count 1 per request, page i is the i-th route. For totalCount "3", three tasks
            // are queued for pages 1, 2 and 3, each with totalNum 3. execute() uses AsyncTask's
            // default serial executor, so they run one after another in that order.
            if(num > 0) {
                for (int i = 1; i < num + 1; i++) {
                    mBelleriaGUID_dwTask = new GetBelleria_GUID_dw();
                    GetBelleria_GUID_dw_list.add(mBelleriaGUID_dwTask);
                    mBelleriaGUID_dwTask.setTotalNum(num);
                    mBelleriaGUID_dwTask.setNowNum(i);
                    mBelleriaGUID_dwTask.execute(i);
                }
            }else if(num == 0){
                mBelleria_FavoritesCount = new GetBelleria_FavoritesCount();
                mBelleria_FavoritesCount.execute(Belleria_Token);
            }
        }
    }

    /**
     * Fetches one route from Belleria and maps it to a MyRoute of type "X". It returns null on
     * failure so that onPostExecute can still advance the chain.
     */
    class GetBelleria_GUID_dw extends AsyncTask<Integer, Void, MyRoute> {
        private int totalNum;
        private int nowNum;

        public int getTotalNum() {
            return totalNum;
        }

        public void setTotalNum(int totalNum) {
            this.totalNum = totalNum;
        }

        public int getNowNum() {
            return nowNum;
        }

        public void setNowNum(int nowNum) {
            this.nowNum = nowNum;
        }

        @Override
        protected MyRoute doInBackground(Integer... number) {
            // Returns early when cancel was already called, skipping the network request.
            // onPostExecute does not run for a cancelled task either.
            if (isCancelled())
            {
                return null;
            }

            MyRoute mRoute=new MyRoute();
            Request<String> tempRequest = NoHttp.createStringRequest(webapi_url + "route/my", RequestMethod.POST);
            tempRequest.addHeader(new HttpCookie("accessToken", Belleria_Token));
            // page is 1-based and count is 1, so each response carries a single route in
            // result.data.
            tempRequest.add("page", number[0]);
            tempRequest.add("count", 1);
            Date current = new Date();
            // The cache key combines the source name, the current time to the second and the page
            // number, so each page and each run gets its own key.
            tempRequest.setCacheKey(MainApplication.mContext.getString(R.string.thirdparty_Belleria)+ Utils.getDateTime("yyyy-MM-dd HH:mm:ss", current.getTime()) + String.valueOf(number[0]));
            tempRequest.setCacheMode(CacheMode.NONE_CACHE_REQUEST_NETWORK);

            Response<String> response = NoHttp.startRequestSync(tempRequest);
            if (response != null && response.isSucceed() && !response.get().isEmpty()) {
                String mRespond = response.get();
                try {

                    JSONObject jsonObject_respond = new JSONObject(mRespond);
                    JSONObject jsonObject_result = new JSONObject(jsonObject_respond.getString("result"));

                    // Only the first element of data is read, matching count 1; an empty array
                    // throws JSONException, and the route is dropped.
                    JSONObject jsonObject = new JSONArray(jsonObject_result.getString("data")).getJSONObject(0);
                    mRoute.setId(jsonObject.getString("GUID"));
                    mRoute.setType("X");
                    mRoute.setName(jsonObject.getString("name"));
                    // Numeric fields are read as strings and parsed, so they may arrive quoted or
                    // unquoted. The type "X" marks the route as coming from webapi_url.
                    mRoute.setDistance(Double.valueOf(jsonObject.getString("distance")));
                    mRoute.setAscent(Double.valueOf(jsonObject.getString("ascent")));
                    mRoute.setDescent(Double.valueOf(jsonObject.getString("descent")));
                    mRoute.setDifficulty(Integer.valueOf(jsonObject.getString("difficulty")));
                    mRoute.setPic_url(jsonObject.getString("thumb"));

                    String updateDatetime = jsonObject.getString("updateDatetime");
                    String createDatetime = jsonObject.getString("createDatetime");
                    // The Z in the pattern accepts RFC 822 offsets such as +0800; a timestamp that
                    // does not match throws ParseException, which drops the whole route.
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                    Date dateUpdateDatetime = df.parse(updateDatetime);
                    Date dateCreateDatetime = df.parse(createDatetime);
                    // Both times are stored again as "yyyy-MM-dd HH:mm:ss" strings, the same
                    // format the Strava task produces, so the list holds one date format for every
                    // source.
                    mRoute.setDatetimeCreate(Utils.getDateTime("yyyy-MM-dd HH:mm:ss", dateCreateDatetime.getTime()));
                    mRoute.setDatetimeUpdate(Utils.getDateTime("yyyy-MM-dd HH:mm:ss", dateUpdateDatetime.getTime()));
                    return mRoute;
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    return null;
                } catch (ParseException ex) {
                    ex.printStackTrace();
                    return null;
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(MyRoute myRoute) {
        super.onPostExecute(myRoute);
            // A null route (failed request or parse) is skipped, but the check below still runs,
            // so one bad page does not stop the chain.
            if(myRoute != null) {
                mAllRouteAdapter = (AllRouteAdapter) mlvAllRoute.getAdapter();
                mAllRouteAdapter.addRoute(myRoute);
                mAllRouteAdapter.notifyDataSetChanged();
            }
            // Only the task for the last page starts the favorites step. Because the tasks run
            // serially, by then every earlier page has been handled.
            if(nowNum == totalNum){
                mBelleria_FavoritesCount = new GetBelleria_FavoritesCount();
                mBelleria_FavoritesCount.execute(Belleria_Token);
            }
        }
    }


    /**
     * Same chain as GetBelleria_Count, against the CN endpoint with the CN token.
     */
    class GetBelleriaCN_Count extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... token) {
            // Identical to GetBelleria_Count except for the base URL; the CN token arrives as the
            // parameter.
            Request<String> tempRequest = NoHttp.createStringRequest(webapi_url_cn + "route/my", RequestMethod.POST);
            tempRequest.addHeader(new HttpCookie("accessToken", token[0]));
            Response<String> response = NoHttp.startRequestSync(tempRequest);
            if (response != null && response.isSucceed() && !response.get().isEmpty()) {
                String mRespond = "";
                try {
                    mRespond = response.get();
                    if (mRespond == null || mRespond.isEmpty()) {
                        return null;
                    }

                    JSONObject jsonObject_respond = new JSONObject(mRespond);
                    mRespond = new JSONObject(jsonObject_respond.getString("result")).getString("totalCount");
                    return mRespond;
                } catch (JSONException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String total) {
        super.onPostExecute(total);
            // A null or empty count ends the CN chain here, so neither CN pages nor CN favorites
            // are fetched.
            if (total !=null && !total.isEmpty()) {
                mBelleriaCNGUIDList_exTask = new GetBelleriaCN_GUIDList_ex();
                mBelleriaCNGUIDList_exTask.execute(total);
            }
        }
    }

    class GetBelleriaCN_GUIDList_ex extends AsyncTask<String, Void, Integer>{
        @Override
        protected Integer doInBackground(String... total) {
            return Integer.valueOf(total[0]);
        }

        @Override
        protected void onPostExecute(Integer num) {
            super.onPostExecute(num);
            // Same fan-out as GetBelleria_GUIDList_ex: one task per page, each told the total so
            // the last one can start the CN favorites step.
            if(num > 0) {
                for (int i = 1; i < num + 1; i++) {
                    mBelleriaCNGUID_dwTask = new GetBelleriaCN_GUID_dw();
                    GetBelleriaCN_GUID_dw_list.add(mBelleriaCNGUID_dwTask);
                    mBelleriaCNGUID_dwTask.setTotalNum(num);
                    mBelleriaCNGUID_dwTask.setNowNum(i);
                    mBelleriaCNGUID_dwTask.execute(i);
                }
            }else if(num == 0){
                mBelleriaCN_FavoritesCount = new GetBelleriaCN_FavoritesCount();
                mBelleriaCN_FavoritesCount.execute(BelleriaCN_Token);
            }
        }
    }

    /**
     * CN counterpart of GetBelleria_GUID_dw; routes get type "XCN".
     */
    class GetBelleriaCN_GUID_dw extends AsyncTask<Integer, Void, MyRoute> {
        private int totalNum;
        private int nowNum;

        public int getTotalNum() {
            return totalNum;
        }

        public void setTotalNum(int totalNum) {
            this.totalNum = totalNum;
        }

        public int getNowNum() {
            return nowNum;
        }

        public void setNowNum(int nowNum) {
            this.nowNum = nowNum;
        }

        @Override
        protected MyRoute doInBackground(Integer... number) {
            // Returns early when cancel was already called, skipping the network request.
            if (isCancelled())
            {
                return null;
            }

            MyRoute mRoute=new MyRoute();
            Request<String> tempRequest = NoHttp.createStringRequest(webapi_url_cn + "route/my", RequestMethod.POST);
            // Uses the CN token field, not a parameter; init sets that field before any CN task
            // can run.
            tempRequest.addHeader(new HttpCookie("accessToken", BelleriaCN_Token));
            tempRequest.add("page", number[0]);
            tempRequest.add("count", 1);
            Date current = new Date();
            tempRequest.setCacheKey(MainApplication.mContext.getString(R.string.thirdparty_BelleriaCN)+ Utils.getDateTime("yyyy-MM-dd HH:mm:ss", current.getTime()) + String.valueOf(number[0]));
            tempRequest.setCacheMode(CacheMode.NONE_CACHE_REQUEST_NETWORK);

            Response<String> response = NoHttp.startRequestSync(tempRequest);
            if (response != null && response.isSucceed() && !response.get().isEmpty()) {
                String mRespond = response.get();
                try {

                    JSONObject jsonObject_respond = new JSONObject(mRespond);
                    JSONObject jsonObject_result = new JSONObject(jsonObject_respond.getString("result"));

                    JSONObject jsonObject = new JSONArray(jsonObject_result.getString("data")).getJSONObject(0);
                    mRoute.setId(jsonObject.getString("GUID"));
                    // "XCN" marks routes from webapi_url_cn; DeviceUploader receives this type
                    // with the id.
                    mRoute.setType("XCN");
                    mRoute.setName(jsonObject.getString("name"));
                    mRoute.setDistance(Double.valueOf(jsonObject.getString("distance")));
                    mRoute.setAscent(Double.valueOf(jsonObject.getString("ascent")));
                    mRoute.setDescent(Double.valueOf(jsonObject.getString("descent")));
                    mRoute.setDifficulty(Integer.valueOf(jsonObject.getString("difficulty")));
                    mRoute.setPic_url(jsonObject.getString("thumb"));

                    String updateDatetime = jsonObject.getString("updateDatetime");
                    String createDatetime = jsonObject.getString("createDatetime");
                    // Same pattern and same rule as the other tasks: only RFC 822 offsets parse,
                    // and a ParseException drops the route.
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                    Date dateUpdateDatetime = df.parse(updateDatetime);
                    Date dateCreateDatetime = df.parse(createDatetime);
                    mRoute.setDatetimeCreate(Utils.getDateTime("yyyy-MM-dd HH:mm:ss", dateCreateDatetime.getTime()));
                    mRoute.setDatetimeUpdate(Utils.getDateTime("yyyy-MM-dd HH:mm:ss", dateUpdateDatetime.getTime()));
                    return mRoute;
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    return null;
                } catch (ParseException ex) {
                    ex.printStackTrace();
                    return null;
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(MyRoute myRoute) {
        super.onPostExecute(myRoute);
            if(myRoute != null) {
                mAllRouteAdapter = (AllRouteAdapter) mlvAllRoute.getAdapter();
                mAllRouteAdapter.addRoute(myRoute);
                mAllRouteAdapter.notifyDataSetChanged();
            }
            // The last CN page hands over to the CN favorites count, as in the non-CN chain.
            if(nowNum == totalNum){
                mBelleriaCN_FavoritesCount = new GetBelleriaCN_FavoritesCount();
                mBelleriaCN_FavoritesCount.execute(BelleriaCN_Token);
            }
        }
    }

    /**
     * Start of the Belleria favorites chain, reached only after the own-route pages.
     */
    class GetBelleria_FavoritesCount extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... token) {
            // Same count request as GetBelleria_Count but on route/favorites. It is only reached
            // from the own-route step, with either zero routes or the last page done.
            Request<String> tempRequest = NoHttp.createStringRequest(webapi_url + "route/favorites", RequestMethod.POST);
            tempRequest.addHeader(new HttpCookie("accessToken", token[0]));
            Response<String> response = NoHttp.startRequestSync(tempRequest);
            if (response != null && response.isSucceed() && !response.get().isEmpty()) {
                String mRespond = "";
                try {
                    mRespond = response.get();
                    if (mRespond == null || mRespond.isEmpty()) {
                        return null;
                    }
                    JSONObject jsonObject_respond = new JSONObject(mRespond);
                    mRespond = new JSONObject(jsonObject_respond.getString("result")).getString("totalCount");
                    return mRespond;

                } catch (JSONException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String total) {
        super.onPostExecute(total);
            // A null or empty favorites count ends the chain.
            if (total!=null && !total.isEmpty()) {
                mBelleriaGUIDListFavorites_exTask = new GetBelleria_GUIDListFavorites_ex();
                mBelleriaGUIDListFavorites_exTask.execute(total);
            }
        }
    }

    class GetBelleria_GUIDListFavorites_ex extends AsyncTask<String, Void, Integer>{
        @Override
        protected Integer doInBackground(String... total) {
            return Integer.valueOf(total[0]);
        }

        @Override
        protected void onPostExecute(Integer num) {
        super.onPostExecute(num);
            // This is the end of the chain, so the tasks carry no page numbers for tracking; a
            // count of zero or less starts no tasks.
            for (int i = 1; i < num+1; i++) {
                mBelleriaGUIDFavorites_dwTask = new GetBelleria_GUIDFavorites_dw();
                GetBelleria_GUIDFavorites_dw_list.add(mBelleriaGUIDFavorites_dwTask);
                mBelleriaGUIDFavorites_dwTask.execute(i);
            }
        }
    }

    class GetBelleria_GUIDFavorites_dw extends AsyncTask<Integer, Void, MyRoute> {

        @Override
        protected MyRoute doInBackground(Integer... number) {
            MyRoute mRoute=new MyRoute();
            Request<String> tempRequest = NoHttp.createStringRequest(webapi_url + "route/favorites", RequestMethod.POST);
            // Reads the token field directly, so each favorites page uses the token loaded in
            // init.
            tempRequest.addHeader(new HttpCookie("accessToken", Belleria_Token));
            tempRequest.add("page", number[0]);
            // One favorite per page, 1-based, as with own routes.
            tempRequest.add("count", 1);
            Date current = new Date();
            tempRequest.setCacheKey(MainApplication.mContext.getString(R.string.thirdparty_Belleria)+ Utils.getDateTime("yyyy-MM-dd HH:mm:ss", current.getTime()) + String.valueOf(number[0]));
            tempRequest.setCacheMode(CacheMode.NONE_CACHE_REQUEST_NETWORK);

            Response<String> response = NoHttp.startRequestSync(tempRequest);
            if (response != null && response.isSucceed() && !response.get().isEmpty()) {
                String mRespond = response.get();
                try {

                    JSONObject jsonObject_respond = new JSONObject(mRespond);
                    JSONObject jsonObject_result = new JSONObject(jsonObject_respond.getString("result"));

                    JSONObject jsonObject = new JSONArray(jsonObject_result.getString("data")).getJSONObject(0);
                    mRoute.setId(jsonObject.getString("GUID"));
                    // Favorites use the same type "X" as own routes from this endpoint, so they
                    // upload the same way.
                    mRoute.setType("X");
                    mRoute.setName(jsonObject.getString("name"));
                    mRoute.setDistance(Double.valueOf(jsonObject.getString("distance")));
                    mRoute.setAscent(Double.valueOf(jsonObject.getString("ascent")));
                    mRoute.setDescent(Double.valueOf(jsonObject.getString("descent")));
                    mRoute.setDifficulty(Integer.valueOf(jsonObject.getString("difficulty")));
                    mRoute.setPic_url(jsonObject.getString("thumb"));

                    String updateDatetime = jsonObject.getString("updateDatetime");
                    String createDatetime = jsonObject.getString("createDatetime");
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                    Date dateUpdateDatetime = df.parse(updateDatetime);
                    Date dateCreateDatetime = df.parse(createDatetime);
                    mRoute.setDatetimeCreate(Utils.getDateTime("yyyy-MM-dd HH:mm:ss", dateCreateDatetime.getTime()));
                    mRoute.setDatetimeUpdate(Utils.getDateTime("yyyy-MM-dd HH:mm:ss", dateUpdateDatetime.getTime()));
                    return mRoute;
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    return null;
                } catch (ParseException ex) {
                    ex.printStackTrace();
                    return null;
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(MyRoute myRoute) {
        super.onPostExecute(myRoute);
            if(myRoute != null) {
                // isRepeat stays true only when no route already in the adapter's list has the
                // same id; the favorite is added only in that case.
                boolean isRepeat = true;
                mAllRouteAdapter = (AllRouteAdapter) mlvAllRoute.getAdapter();
                // The scan covers whatever getMlist returns at that moment, so it compares against
                // routes already added by earlier tasks from any source.
                for(MyRoute mRoute : mAllRouteAdapter.getMlist()){
                    if(myRoute.getId().equals(mRoute.getId())){
                        isRepeat = false;
                    }
                }
                if(isRepeat) {
                    mAllRouteAdapter.addRoute(myRoute);
                    mAllRouteAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    class GetBelleriaCN_FavoritesCount extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... token) {
            // CN counterpart of GetBelleria_FavoritesCount, reached only after the CN own-route
            // step.
            Request<String> tempRequest = NoHttp.createStringRequest(webapi_url_cn + "route/favorites", RequestMethod.POST);
            tempRequest.addHeader(new HttpCookie("accessToken", token[0]));
            Response<String> response = NoHttp.startRequestSync(tempRequest);
            if (response != null && response.isSucceed() && !response.get().isEmpty()) {
                String mRespond = "";
                try {
                    mRespond = response.get();
                    if (mRespond == null || mRespond.isEmpty()) {
                        return null;
                    }

                    JSONObject jsonObject_respond = new JSONObject(mRespond);
                    mRespond = new JSONObject(jsonObject_respond.getString("result")).getString("totalCount");
                    return mRespond;
                } catch (JSONException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String total) {
        super.onPostExecute(total);
            // A null or empty CN favorites count ends the CN chain.
            if (total !=null && !total.isEmpty()) {
                mBelleriaCNGUIDListFavorites_exTask = new GetBelleriaCN_GUIDListFavorites_ex();
                mBelleriaCNGUIDListFavorites_exTask.execute(total);
            }
        }
    }

    class GetBelleriaCN_GUIDListFavorites_ex extends AsyncTask<String, Void, Integer>{
        @Override
        protected Integer doInBackground(String... total) {
            return Integer.valueOf(total[0]);
        }

        @Override
        protected void onPostExecute(Integer num) {
        super.onPostExecute(num);
            // One task per favorite page; a count of zero or less starts no tasks.
            for (int i = 1; i < num+1; i++) {
                mBelleriaCNGUIDFavorites_dwTask = new GetBelleriaCN_GUIDFavorites_dw();
                GetBelleriaCN_GUIDFavorites_dw_list.add(mBelleriaCNGUIDFavorites_dwTask);
                mBelleriaCNGUIDFavorites_dwTask.execute(i);
            }
        }
    }

    class GetBelleriaCN_GUIDFavorites_dw extends AsyncTask<Integer, Void, MyRoute> {

        @Override
        protected MyRoute doInBackground(Integer... number) {
            MyRoute mRoute=new MyRoute();
            Request<String> tempRequest = NoHttp.createStringRequest(webapi_url_cn + "route/favorites", RequestMethod.POST);
            // Uses the CN token field, set in init before any CN chain starts.
            tempRequest.addHeader(new HttpCookie("accessToken", BelleriaCN_Token));
            tempRequest.add("page", number[0]);
            tempRequest.add("count", 1);
            Date current = new Date();
            tempRequest.setCacheKey(MainApplication.mContext.getString(R.string.thirdparty_BelleriaCN)+ Utils.getDateTime("yyyy-MM-dd HH:mm:ss", current.getTime()) + String.valueOf(number[0]));
            tempRequest.setCacheMode(CacheMode.NONE_CACHE_REQUEST_NETWORK);

            Response<String> response = NoHttp.startRequestSync(tempRequest);
            if (response != null && response.isSucceed() && !response.get().isEmpty()) {
                String mRespond = response.get();
                try {

                    JSONObject jsonObject_respond = new JSONObject(mRespond);
                    JSONObject jsonObject_result = new JSONObject(jsonObject_respond.getString("result"));

                    JSONObject jsonObject = new JSONArray(jsonObject_result.getString("data")).getJSONObject(0);
                    mRoute.setId(jsonObject.getString("GUID"));
                    // CN favorites carry "XCN", like CN own routes.
                    mRoute.setType("XCN");
                    mRoute.setName(jsonObject.getString("name"));
                    mRoute.setDistance(Double.valueOf(jsonObject.getString("distance")));
                    mRoute.setAscent(Double.valueOf(jsonObject.getString("ascent")));
                    mRoute.setDescent(Double.valueOf(jsonObject.getString("descent")));
                    mRoute.setDifficulty(Integer.valueOf(jsonObject.getString("difficulty")));
                    mRoute.setPic_url(jsonObject.getString("thumb"));

                    String updateDatetime = jsonObject.getString("updateDatetime");
                    String createDatetime = jsonObject.getString("createDatetime");
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                    Date dateUpdateDatetime = df.parse(updateDatetime);
                    Date dateCreateDatetime = df.parse(createDatetime);
                    mRoute.setDatetimeCreate(Utils.getDateTime("yyyy-MM-dd HH:mm:ss", dateCreateDatetime.getTime()));
                    mRoute.setDatetimeUpdate(Utils.getDateTime("yyyy-MM-dd HH:mm:ss", dateUpdateDatetime.getTime()));
                    return mRoute;
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    return null;
                } catch (ParseException ex) {
                    ex.printStackTrace();
                    return null;
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(MyRoute myRoute) {
        super.onPostExecute(myRoute);
            if(myRoute != null) {
                // Same id check as the non-CN favorites: the route is added only when no listed
                // entry shares its id.
                boolean isRepeat = true;
                mAllRouteAdapter = (AllRouteAdapter) mlvAllRoute.getAdapter();
                for(MyRoute mRoute : mAllRouteAdapter.getMlist()){
                    if(myRoute.getId().equals(mRoute.getId())){
                        isRepeat = false;
                    }
                }
                if(isRepeat) {
                    mAllRouteAdapter.addRoute(myRoute);
                    mAllRouteAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    class GetStrva_ListRoute extends AsyncTask<String, Void, List<Route>>{
        @Override
        protected List<Route> doInBackground(String... token){
            // checkStravaToken runs first, and the token is then read again from preferences. The
            // request therefore uses whatever token is stored after that call, not the one passed
            // in token[0].
            FitService.checkStravaToken();
            SharedPreferences settings = MainApplication.mContext.getSharedPreferences("PartyDetail", Context.MODE_PRIVATE);
            String Strava_Token = settings.getString("Strava_Token", null);
            StravaConfig config = StravaConfig.withToken(Strava_Token).debug().build();
            RouteAPI routeApi = new RouteAPI(config);
            List<Route> routes = null;
            try {
                // The athlete id arrives as a string and is parsed as an int; ids above 2147483647
                // throw, and the catch below leaves routes null.
                routes = routeApi.listRoutes(Integer.valueOf(token[1])).execute();
                Log.d("GetStrva_ListRoute"," routes size: "+ routes.size());
            }catch ( Exception ex ) {
                ex.printStackTrace();
                Log.d("GetStrva_ListRoute","listRoute error: "+ex.getMessage());
            }
            // Returns null after any failure, including a failed token check inside the Strava
            // call; onPostExecute then adds nothing.
            return routes;
        }

        @Override
        protected void onPostExecute(List<Route> records){
        super.onPostExecute(records);
            List<MyRoute> myRoutes = new ArrayList<MyRoute>();
            // A null or empty list adds nothing, and the list refresh below is skipped.
            if(records != null && !records.isEmpty()) {
                for (Route mRecord : records) {
                    MyRoute mRoute = new MyRoute();
                    mRoute.setId(""+mRecord.getID());
                    // The type tags the source: "X" for Belleria, "XCN" for the CN endpoint, "S" for
                    // Strava. It is passed to DeviceUploader together with the id.
                    mRoute.setType("S");
                    mRoute.setName(mRecord.getName());
                    // Distances and elevations are taken in meters. Strava gives no difficulty, so
                    // it is derived from distance and ascent with Utils.calculateLevel. Descent is
                    // not set.
                    mRoute.setDistance(mRecord.getDistance().getMeters());
                    mRoute.setAscent(mRecord.getElevationGain().getMeters());
                    int mLevel = Utils.calculateLevel(mRoute.getDistance(), mRoute.getAscent());
                    mRoute.setDifficulty(mLevel);
                    // Routes without a summary polyline get no picture URL.
                    String polyline = mRecord.getMap().getSummaryPolyline();
                    if(polyline!=null) {
                        String map_url = null;
                        // The map switch setting picks the static map builder: exactly "OSM"
                        // selects MMap, and any other value selects GMap.
                        if(Utils.getMapSwitchType(getActivity()).contentEquals("OSM"))
                            map_url = MMap.getStaticMapUrl(polyline);
                        else
                            map_url = GMap.getStaticMapUrl(polyline);
                        mRoute.setPic_url(map_url);
                    }

                    // The Strava timestamp is in seconds and is multiplied by 1000L for
                    // milliseconds; for example 1 becomes 1000.
                    String datetime = Utils.getDateTime("yyyy-MM-dd HH:mm:ss", mRecord.getTimestamp() * 1000L);
                    mRoute.setDatetimeCreate(datetime);
                    mRoute.setDatetimeUpdate(datetime);

                    myRoutes.add(mRoute);
                }
            }
            // Strava routes are added as one batch, with no duplicate check against the Belleria
            // entries.
            if(!myRoutes.isEmpty()) {
                mAllRouteAdapter = (AllRouteAdapter) mlvAllRoute.getAdapter();
                mAllRouteAdapter.addRouteList(myRoutes);
                mAllRouteAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onUpload(int position) {
        // The position indexes mlistAllRoute, the list given to the adapter in init. The route
        // must already have a file path, because a File is built from it before the upload.
        final MyRoute mRoute = mlistAllRoute.get(position);
        File file = new File(mRoute.getFilePath());
        DeviceUploader.DeviceUploadCallback callback = new DeviceUploader.DeviceUploadCallback() {
            @Override
            public void uploadResultX5E(boolean result) {
                if(result){
                    mAllRouteAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onX2Seleced(DeviceInfo deviceInfo){
                // X2 devices go through X2Manager; the transfer starts in
                // mX2ManagerListener.onFileNameSet, and only when the X2 is bonded and the service
                // is bound.
                X2Manager.getInstance().setFileName(getFragmentManager(),mRoute);
            }


        };
        // The route type and id travel with the file, so DeviceUploader receives the source tag
        // ("X", "XCN" or "S") as well as the id.
        new DeviceUploader().upload(getActivity(), Protocol.FILE_TYPE_ROUTE, mRoute.getType(),
                mRoute.getId(), file, callback);
    }

}
