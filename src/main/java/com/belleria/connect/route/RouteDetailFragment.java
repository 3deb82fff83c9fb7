/*
 * Shows one stored route on a map with a sliding bottom panel that lists the route's places or
 * turn-by-turn steps, and lets the user start a new route or send the route to a device.
 * onCreateView picks the map backend from the saved map switch setting, and the map's async
 * callback lands in the matching onMapReady overload, which hands the map to the Map wrapper and
 * runs initMap to load the route named by the fragment arguments. Lifecycle callbacks are
 * forwarded to the wrapper. Uploading flows through a bound X2HandleService and an X2Manager
 * listener, whose callbacks drive the progress display through RouteFragment's static helpers.
 * While a progress fragment is attached, the panel and action buttons refuse clicks.
 */
package com.belleria.connect.route;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.MapFragment;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.adapter.MyPlaceAdapter;
import com.belleria.connect.adapter.TurnByTurnAdapter;
import com.belleria.connect.common.Constant;
import com.belleria.connect.common.Loog;
import com.belleria.connect.common.PermissionUtil;
import com.belleria.connect.common.Utils;
import com.belleria.connect.data.MyPlace;
import com.belleria.connect.data.MyRoute;
import com.belleria.connect.data.TurnByTurn;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.device.DeviceInfo;
import com.belleria.connect.device.DeviceUploader;
import com.belleria.connect.device.Protocol;
import com.belleria.connect.device.ble.x2.X2Utility;
import com.belleria.connect.device.x2.X2HandleService;
import com.belleria.connect.device.x2.X2Manager;
import com.belleria.connect.device.x2.X2ManagerListener;
import com.belleria.connect.uiComp.MyDialogFragment;

import java.io.File;
import java.util.HashMap;

/**
 * Implements both the Google and the Mapbox OnMapReadyCallback, so the argument type of each
 * onMapReady overload tells which backend is ready.
 */
public class RouteDetailFragment extends Fragment implements
        OnMapReadyCallback, AdapterView.OnItemClickListener, View.OnClickListener,
        com.mapbox.mapboxsdk.maps.OnMapReadyCallback {
    public static final String TAG = RouteDetailFragment.class.getSimpleName();

    /**
     * Set in onCreate and again in onActivityCreated; the service and manager callbacks pass this
     * stored reference to RouteFragment instead of calling getActivity when they fire.
     */
    private Activity mActivity = null;

    private SlidingUpPanelLayout mSlidingLayout;
    public ImageButton mbtnNewRoute;
    public ImageButton mbtnUpload;
    public ImageButton mbtnMyPlace;
    public ImageButton mbtnMySign;
    public ImageButton mbtnTurnByTurn;
    private TextView mtvListTitle;
    private ListView mlvContent;
    private ImageButton mbtnSourceType;
    /**
     * Stays null until initMap reads it from the database, so the route-dependent buttons and the
     * upload path check it first.
     */
    public MyRoute mRoute;

    /**
     * True only between onServiceConnected and either a disconnect or uninit, and it guards every
     * use of mService.
     */
    private boolean mbBindService = false;
    /**
     * Holds bindService's return value so that unbindService is called only for a bind request the
     * system accepted.
     */
    private boolean mbBindRequested = false;
    private X2HandleService mService;

    /**
     * Wrapper chosen in onCreateView; every lifecycle forwarder and panel action calls through it.
     */
    private Map map;

    /**
     * Argument keys; initMap loads a route only when both keys are present.
     */
    private static final String _id = "_id";
    private static final String _type = "_type";

    /**
     * Tag of the Google MapFragment, which lets onCreateView find an existing one and
     * onDestroyView remove it.
     */
    private static final String TAG_Fragment_Map = "RouteDetail_Map";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_routedetail, container, false);


        // If a map fragment with this tag already exists, no new map is created or attached here.
        Fragment mapFragment = this.getFragmentManager().findFragmentByTag(TAG_Fragment_Map);

        if (mapFragment == null) {
            // A stored value of "OSM" selects the Mapbox view; any other value selects the Google
            // MapFragment.
            if(Utils.getMapSwitchType(getActivity()).contentEquals("OSM")) {
                map = MMap.newInstance();
                MapView mapView = new MapView(getActivity());
                FrameLayout mapLayout = (FrameLayout) v.findViewById(R.id.maplayout);
                // Width and height of -1 are MATCH_PARENT, so the map fills the frame.
                mapLayout.addView(mapView, -1, -1);
                // Delivers the MapboxMap overload of onMapReady below.
                mapView.getMapAsync(this);
                map.setMapView(mapView);
            }else{
                map = GMap.newInstance();
                MapFragment newInstance = MapFragment.newInstance();
                FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
                // The tag is what onDestroyView later uses to find and remove this fragment.
                transaction.add(R.id.maplayout, newInstance, TAG_Fragment_Map).commit();
                // Delivers the GoogleMap overload of onMapReady below.
                newInstance.getMapAsync(this);
            }
        }
        return v;
    }

    public void onViewCreated(View view,Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findContentView reads views through getView(), which only returns the inflated layout
        // once onCreateView has returned.
        findContentView();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        setRetainInstance(true);
        // Must follow findContentView, because it attaches listeners to the views found there.
        setViewListener();
        // Binds the service and registers the manager listener; uninit in onDestroyView undoes
        // both.
        init();
    }

    private void findContentView() {
        mSlidingLayout = (SlidingUpPanelLayout) getView().findViewById(R.id.slidingLayout);
        mbtnMyPlace = (ImageButton) getView().findViewById(R.id.btnMyPlace);
        mbtnMySign = (ImageButton) getView().findViewById(R.id.btnMySign);
        mbtnTurnByTurn = (ImageButton) getView().findViewById(R.id.btnTurnByTurn);
        mbtnNewRoute = (ImageButton) getView().findViewById(R.id.btnNewRoute);
        mbtnUpload = (ImageButton) getView().findViewById(R.id.btnUpload);
        mtvListTitle = (TextView) getView().findViewById(R.id.tvListTitle);
        mlvContent = (ListView) getView().findViewById(R.id.list);
        mbtnSourceType = (ImageButton) getView().findViewById(R.id.btnSourceType);
    }

    private void setViewListener() {
        View.OnClickListener panelBtnOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the progress fragment is attached, panel buttons only show a hint.
                if (isProgressing()) {
                    Toast.makeText(getActivity(), R.string.hint_route_detail_progressing, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Toggles the panel: from COLLAPSED it fills the list and anchors, and from any
                // other state it just collapses. Tapping My Place while anchored therefore closes
                // the panel without changing its list.
                if (mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    // Clearing the title and adapter first means a button with no data, such as
                    // the smart sign one or any button before mRoute loads, shows an empty list
                    // instead of the previous one.
                    mtvListTitle.setText(null);
                    mlvContent.setAdapter(null);

                    if (view == mbtnMyPlace && mRoute != null) {
                        mtvListTitle.setText(R.string.route);
                        MyPlaceAdapter adapter = new MyPlaceAdapter(getActivity(),
                                mRoute.getListMyPlace());
                        mlvContent.setAdapter(adapter);
                    } else if (view == mbtnMySign) {
                        mtvListTitle.setText(R.string.smartsign);
                    } else if (view == mbtnTurnByTurn && mRoute != null) {
                        mtvListTitle.setText(R.string.turnbyturn);
                        TurnByTurnAdapter adapter = new TurnByTurnAdapter(getActivity(),
                                mRoute.getListTurnByTurn());
                        mlvContent.setAdapter(adapter);
                    }

                    // Anchors even when no adapter was set.
                    mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                } else {
                    mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        };
        mbtnMyPlace.setOnClickListener(panelBtnOnClickListener);
        mbtnMySign.setOnClickListener(panelBtnOnClickListener);
        mbtnTurnByTurn.setOnClickListener(panelBtnOnClickListener);

        mbtnNewRoute.setOnClickListener(this);
        mbtnUpload.setOnClickListener(this);

        mSlidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.i("SlidingLayout", "onPanelSlide, offset " + slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel,
                                            SlidingUpPanelLayout.PanelState previousState,
                                            SlidingUpPanelLayout.PanelState newState) {
                Log.i("SlidingLayout", "onPanelStateChanged " + newState);
            }
        });
        // Tapping the faded area outside the panel collapses it.
        mSlidingLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        // Row taps go to onItemClick, which decides what to do from the adapter type.
        mlvContent.setOnItemClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        map.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        map.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        map.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        map.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        map.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Passes the bundle to the wrapper so the map can save its own state.
        map.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map is destroyed before uninit cancels the route task and releases the service.
        map.onDestroy();
        uninit();

        Fragment f = getFragmentManager().findFragmentByTag(TAG_Fragment_Map);
        // The tagged Google map fragment is removed only while the activity is not finishing.
        if (!getActivity().isFinishing() && f != null)
            getFragmentManager().beginTransaction().remove(f).commit();
    }

    private void init() {
        //service
        Intent intent = new Intent(getActivity(), X2HandleService.class);
        // bindService returns whether the bind was accepted; onServiceConnected fires later,
        // asynchronously.
        mbBindRequested = getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        X2Manager.getInstance().addNotifiyChanged(mX2ManagerListener);
    }

    private void uninit() {
        // Stops the route task started by doGetRouteTask in initMap.
        map.cancelGetRouteTask();

        // service
        if (mbBindService) {
            mService.unRegisterX2ServiceListener(mlistener);
            mbBindService = false;
        }
        if (mbBindRequested) {
            getActivity().unbindService(mConnection);
            mbBindRequested = false;
            Log.d(TAG, "X2HandleService unbindService");
        }
        X2Manager.getInstance().removeNotifiyChange(mX2ManagerListener);
    }

    /**
     * Service callbacks: completion and every error hide the progress view, the error cases also
     * show a message, and percent changes move the progress bar. The CNX start, progress and
     * finish callbacks only call super.
     */
    private X2HandleService.X2ServiceListener mlistener = new X2HandleService.X2ServiceListener() {
        @Override
        public void onRouteUploadComplete(long routeid, boolean uploadCNXCompleted) {
            super.onRouteUploadComplete(routeid, uploadCNXCompleted);
            Log.d(TAG, "onRouteUploadComplete() " + routeid + "/" + Boolean.toString(uploadCNXCompleted));

            RouteFragment.showProgress(mActivity, false);
        }

        @Override
        public void onRouteUploadError(String errorMessage) {
            super.onRouteUploadError(errorMessage);
            Log.d(TAG, "onRouteUploadError()");
            Log.d(TAG, " " + errorMessage);

            RouteFragment.showProgress(mActivity, false);
            RouteFragment.showUploadError(mActivity, errorMessage);
        }

        @Override
        public void onRouteUploadPercentChanged(long routeid, double percent) {
            super.onRouteUploadPercentChanged(routeid, percent);
            Log.d(TAG, "onRouteUploadPercentChanged() " + routeid + "/" + percent);

            // The double is truncated against a max of 100; for example, 42.9 becomes 42 of 100.
            RouteFragment.setProgress(mActivity, (int) (percent), 100);
        }

        @Override
        public void onRouteUploadStart() {
            super.onRouteUploadStart();
            RouteFragment.setProgressMessage(mActivity, MainApplication.mContext.getString(R.string.Device_status_Synchronizing));
        }

        @Override
        public void onRouteCNXDownloadStart() {
            super.onRouteCNXDownloadStart();
        }

        @Override
        public void onRouteCNXDownloadError() {
            super.onRouteCNXDownloadError();
            RouteFragment.showProgress(mActivity, false);
            RouteFragment.showUploadError(mActivity, MainApplication.mContext.getString(R.string.Notification_sync_content_download_fail));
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
            RouteFragment.showProgress(mActivity, false);
            RouteFragment.showUploadError(mActivity, MainApplication.mContext.getString(R.string.incompatible));
        }

        @Override
        public void onRouteCNXCreatedFinish() {
            super.onRouteCNXCreatedFinish();
        }

        @Override
        public void onError(String storeErrorMessage, int errorType) {
            super.onError(storeErrorMessage, errorType);
            Log.d(TAG, "onError()");
            Log.d(TAG, " " + storeErrorMessage);

            RouteFragment.showProgress(mActivity, false);
            RouteFragment.showUploadError(mActivity, storeErrorMessage);
        }
    };

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast requires the service to return its LocalBinder, which only works for a bind
            // within the same process.
            X2HandleService.LocalBinder binder = (X2HandleService.LocalBinder) service;
            mService = binder.getService();
            mbBindService = true;

            Log.d(TAG, "X2HandleService onServiceConnected");
            // Registered only after mService is assigned; uninit unregisters it while
            // mbBindService is still true.
            mService.registerX2ServiceListener(mlistener);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; mbBindRequested stays true, so uninit still calls
            // unbindService.
            mbBindService = false;
        }
    };

    @Override
    public void onMapReady(GoogleMap _googleMap) {
        map.setMap(_googleMap);
        initMap();
    }

    @Override
    public void onMapReady(MapboxMap _mapboxMap) {
        map.setMap(_mapboxMap);
        // The Mapbox path also requests both permissions with request code 1, and the result comes
        // back through onRequestPermissionsResult, which runs initMap again on a grant.
        PermissionUtil.checkPermissions(this, permissionsOSM, 1);
        initMap();
    }

    /**
     * Order matters: onRequestPermissionsResult checks only grantResults[0], which is fine
     * location.
     */
    String[] permissionsOSM = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE};

    private void initMap() {
        // Returns until the wrapper holds a map, so calling this before onMapReady does nothing.
        if (map.isNull()) {
            return;
        }
        // The wrapper's own map setup runs only with fine location granted, and any exception is
        // printed while the rest of setup still runs.
        if (PermissionUtil.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, 1)) {
            try {
                map.initMap();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Marker clicks and listeners are enabled whether or not location was granted.
        map.setMarkerClickEnable(true);
        map.initListener();

        Bundle args = getArguments();
        // Without both arguments, the map shows no route and mRoute stays null.
        if (args != null && args.containsKey(_id) && args.containsKey(_type)) {
            String id = args.getString(_id);
            String type = args.getString(_type);
            mRoute = DataBaseUtils.readMyRoute(getActivity(), id, type);
            // The dialog has only a positive button and cannot be cancelled, so OK finishes the
            // host activity; the return skips the route task and the logo.
            if (mRoute == null) {    // route not found in database
                MyDialogFragment.TwoBtnDialogCallback callback = new MyDialogFragment.TwoBtnDialogCallback() {
                    @Override
                    public void clickPositiveButton() {
                        getActivity().finish();
                    }

                    @Override
                    public void clickNegativeButton() {
                    }
                };
                HashMap<String, String> bundle = new HashMap<>();
                bundle.put("title_text", MainApplication.mContext.getString(R.string.prompt));
                bundle.put("pos_btn_text", MainApplication.mContext.getString(R.string.ok));
                bundle.put("msg_text", MainApplication.mContext.getString(R.string.hint_route_detail_error));
                MyDialogFragment alertDialog = new MyDialogFragment(callback, bundle);
                alertDialog.setCancelable(false);
                alertDialog.show(getFragmentManager(), "Error");
                return;
            }

            // Starts the wrapper's route task with this fragment; uninit cancels it.
            map.doGetRouteTask(this);

            // The logo is hidden first and shown only for types "X", "XCN" and "S". For example,
            // "XCN" shows the connect logo, while "EXT" or any unknown type leaves it hidden.
            mbtnSourceType.setVisibility(View.GONE);
            if (mRoute.getType().equals("X")) {
                mbtnSourceType.setVisibility(View.VISIBLE);
                mbtnSourceType.setImageResource(R.drawable.img_connect_logo_s);
            } else if (mRoute.getType().equals("XCN")) {
                mbtnSourceType.setVisibility(View.VISIBLE);
                mbtnSourceType.setImageResource(R.drawable.img_connect_logo_s);
            } else if (mRoute.getType().equals("S")) {   // Strava
                mbtnSourceType.setVisibility(View.VISIBLE);
                mbtnSourceType.setImageResource(R.drawable.img_strava_logo_s);
            } else if (mRoute.getType().equals("EXT")) {
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Request code 1 comes from the permission calls in this class. grantResults can
                // be empty when the request is interrupted, and that counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initMap();
                } else {
                    Toast.makeText(getActivity(), "permission denied", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The adapter type tells which list the row came from; both item kinds carry a marker that
        // the wrapper shows and moves the camera to.
        Adapter adapter = parent.getAdapter();
        if (adapter instanceof MyPlaceAdapter) {
            MyPlace place = (MyPlace) adapter.getItem(position);
            map.showMarkerInfoAndChangeCamera(place.getMarker());

        } else if (adapter instanceof TurnByTurnAdapter) {
            TurnByTurn tbt = (TurnByTurn) adapter.getItem(position);

            map.showMarkerInfoAndChangeCamera(tbt.getMarker());
        }

        // Collapsing after a pick uncovers the map at the chosen marker.
        mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    @Override
    public void onClick(View v) {
        // Same progress gate as the panel buttons.
        if (isProgressing()) {
            Toast.makeText(getActivity(), R.string.hint_route_detail_progressing, Toast.LENGTH_SHORT).show();
            return;
        }
        if (v == mbtnNewRoute) {
            MyDialogFragment.TwoBtnDialogCallback callback = new MyDialogFragment.TwoBtnDialogCallback() {

                @Override
                public void clickPositiveButton() {
                    // Forwards this fragment's arguments with the broadcast and then closes the
                    // host activity.
                    Bundle bundle = getArguments();
                    Intent intent = new Intent();
                    intent.setAction(Constant.ACTION_CREATE_NEW_ROUTE);
                    intent.putExtras(bundle);
                    getActivity().sendBroadcast(intent);
                    getActivity().finish();
                }

                @Override
                public void clickNegativeButton() {
                }
            };
            // Keys read by MyDialogFragment; giving both button texts makes this a two-button
            // dialog, and Cancel does nothing.
            HashMap<String, String> bundle = new HashMap<>();
            bundle.put("title_text", MainApplication.mContext.getString(R.string.new_route));
            bundle.put("pos_btn_text", MainApplication.mContext.getString(R.string.ok));
            bundle.put("neg_btn_text", MainApplication.mContext.getString(R.string.cancel));
            bundle.put("msg_text", MainApplication.mContext.getString(R.string.new_route_msg));

            MyDialogFragment alertDialog = new MyDialogFragment(callback, bundle);
            alertDialog.show(getFragmentManager(), "NewRoute");
        } else if (v == mbtnUpload && mRoute != null) {
            File f = new File(mRoute.getFilePath());
            // When an X2 device is selected, X2Manager is asked to set the file name. That leads
            // to onFileNameSet in mX2ManagerListener, which starts the actual upload through the
            // service.
            new DeviceUploader().upload(getActivity(), Protocol.FILE_TYPE_ROUTE, mRoute.getType(), mRoute.getId(), f, new DeviceUploader.DeviceUploadCallback() {
                @Override
                public void uploadResultX5E(boolean b) {
                }

                @Override
                public void onX2Seleced(DeviceInfo _device) {
                    X2Manager.getInstance().setFileName(getFragmentManager(), mRoute);
                }
            });
        }
    }

    /**
     * Returns true only when it collapsed an expanded or anchored panel; a null layout or any
     * other state returns false.
     */
    public boolean onBackPressed() {
        boolean handled = false;
        if (mSlidingLayout != null &&
                (mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                        || mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            handled = true;
        }
        return handled;
    }

    private X2ManagerListener mX2ManagerListener = new X2ManagerListener() {
        @Override
        public void onFileNameSet(MyRoute route, String version) {
            super.onFileNameSet(route, version);
            // The upload starts only when an X2 device is bonded and the service is bound;
            // otherwise the event is dropped without feedback.
            if (X2Utility.isX2Bonded() && mbBindService) {
                // Progress is shown before the upload starts and is hidden again by the completion
                // or error callbacks in mlistener.
                RouteFragment.showProgress(mActivity, true);
                mService.uploadRouteCNX(route);
            }
        }
    };

    /**
     * Adds the tagged MyPregressFragment to layoutContainer when it is absent and show is true,
     * and removes it when it is present and show is false. Every other combination is a no-op, so
     * repeated calls never stack fragments. The removal uses commitAllowingStateLoss so that
     * hiding still works after state is saved.
     */
    public void showProgress(boolean show) {
        String tag = MyPregressFragment.TAG;
        Loog.d(TAG, "showProgress~" + String.valueOf(show));
        Fragment oldFragment = getFragmentManager().findFragmentByTag(tag);
        if (oldFragment == null) {
            if (show && isAdded()) {
                MyPregressFragment mpf = new MyPregressFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.layoutContainer, mpf, tag).commit();
            }
        } else {
            if (!show && isAdded()) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.remove(oldFragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Progress means that a fragment with MyPregressFragment's tag is attached; isProgressing
     * checks only that the fragment is present, not its state.
     */
    private boolean isProgressing() {
        String tag = MyPregressFragment.TAG;
        boolean res = false;
        Fragment oldFragment = getFragmentManager().findFragmentByTag(tag);
        if (oldFragment != null) {
            res = true;
        }
        Loog.d(TAG, "isProgressing~" + String.valueOf(res));
        return res;
    }
}
