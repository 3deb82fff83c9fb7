/*
 * Implements the app's Map interface on a Mapbox MapView and MapboxMap pair. It forwards lifecycle
 * calls to the view, handles marker and map clicks and a long-press-to-drag gesture, and draws
 * routes as markers plus blue polylines. Route data reaches the map through AsyncTasks that read a
 * saved JSON file, a web API, a Strava route stream or Mapbox Directions; each does its I/O in
 * doInBackground and touches the map only in onPostExecute. On the DirectionFragment, a map tap or
 * location fix becomes a place through GeocoderHandler, and each leg then runs DirectionsTask →
 * ParserTask → ElevationDownloadTask → CalculateTask, which totals distance and climb and resumes
 * any leg redraws queued after a marker drag. The DirectionFragment sits in a static weak
 * reference shared by all instances. Recorded tracks are split into polylines by setRecordRouteMap
 * before doPlaceTask_sectionFormZero turns them into a saved route.
 */
package com.belleria.connect.route;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.GpsStatus;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.plugins.localization.LocalizationPlugin;
import com.mapbox.mapboxsdk.plugins.localization.MapLocale;
import com.sweetzpot.stravazpot.common.api.StravaConfig;
import com.sweetzpot.stravazpot.stream.api.StreamAPI;
import com.sweetzpot.stravazpot.stream.model.Stream;
import com.sweetzpot.stravazpot.stream.model.StreamType;
import com.belleria.connect.FitService;
import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.common.Constant;
import com.belleria.connect.common.LocationHelper;
import com.belleria.connect.common.LocationUtils;
import com.belleria.connect.common.Loog;
import com.belleria.connect.common.MDirectionsJSONParser;
import com.belleria.connect.common.MyRouteJSONMaker;
import com.belleria.connect.common.MyRouteJSONParser;
import com.belleria.connect.common.Utils;
import com.belleria.connect.data.MyPlace;
import com.belleria.connect.data.TurnByTurn;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.record.RecordRouteActivity;
import com.belleria.connect.uiComp.MyDialogFragment;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call setMapView before setMap so the localization plugin can be built, and set the three enable
 * flags before initListener, which reads them once.
 */
public class MMap implements Map, MapboxMap.OnMarkerClickListener, MapboxMap.OnMapClickListener, View.OnTouchListener {

    public static final String TAG = "MMap";

    /**
     * Set by setMapView only when the layout really is a MapView; every MapView lifecycle forward
     * below is skipped while it is null.
     */
    private MapView mMapView = null;
    /**
     * Null until setMap receives a MapboxMap. The drawing code in the tasks uses it directly, so
     * those tasks expect setMap to have run before they are started.
     */
    private MapboxMap mMap = null;
    private LocalizationPlugin localizationPlugin;

    /**
     * These three flags are read only by initListener, so changing them later has no effect until
     * initListener runs again.
     */
    private boolean mbMarkerClickEnable = false;
    private boolean mbMapClickEnable = false;
    private boolean mbMarkerDragEnable = false;
    /**
     * Display density captured when dragging is enabled. onTouch scales the hit box padding by it;
     * for example, density 2 gives 8 px of extra width and 20 px of extra height on each side.
     */
    private float mscreenDensity = 1.0f;

    /**
     * Static, so every MMap instance reports to the last DirectionFragment passed to
     * newInstance(DirectionFragment). The weak reference lets the fragment be collected, and each
     * user checks get() and isAdded() before touching it.
     */
    private static WeakReference<DirectionFragment> mweakDirectionFragment;

    /**
     * Latest instance of each task, kept so the matching cancel method can stop it. Starting a
     * task again replaces the reference without cancelling the earlier run.
     */
    private DirectionsTask mDirectionsTask;
    private CalculateTask mCalculateTask;
    private GetRouteTask mGetRouteTask;
    private GetRouteTask_belleria mGetRouteTask_belleria;
    private GetRouteTask_strava mGetRouteTask_strava;
    private GetRouteTask_belleriaCN mGetRouteTask_belleriaCN;
    private NewRouteTask mNewRouteTask;

    /**
     * Message.what codes for GeocoderHandler: 1 appends a new place and 2 rewrites the place at
     * mModifyPlaceIndex after a drag. tagPlace sends the literal 1, so it depends on the first
     * value staying 1.
     */
    private final int MESSAGE_WHAT_ADD_PLACE = 1;
    private final int MESSAGE_WHAT_MODIFY_PLACE = 2;

    /**
     * Index of the place being moved by a drag, or -1 when no edit is in progress. CalculateTask
     * reads it to decide whether queued legs remain before it hides the progress indicator.
     */
    private int mModifyPlaceIndex = -1;
    /**
     * Queue of places whose consecutive pairs still need new directions. modifyDirections uses it
     * up one leg at a time; for example, [A, B, C] yields A→B and then B→C.
     */
    private List<MyPlace> mListModifyPlace = new ArrayList<>();

    /**
     * Static counter behind the 'Site N' labels from getAddressFromLocation. It is shared across
     * instances and only ever incremented, so labels keep counting up for the life of the process.
     */
    private static int mSiteIndex;

    /**
     * Makes CalculateTask fit the camera to a loaded route's bounds only once, so later
     * recalculations during editing leave the user's view alone.
     */
    private boolean bNewRouteMoveCameraInit = false;

    /**
     * Set by mRunnableLongPressed after a finger has rested on a marker for a second. onTouch
     * drags only while it is true and clears it on ACTION_UP.
     */
    private boolean mIsLongPressed;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs this MMap. onTouch uses it only to schedule and cancel mRunnableLongPressed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Runs 1000 ms after ACTION_DOWN on a marker unless ACTION_UP removes it first. It sets the
     * long-press flag and vibrates for 500 ms to signal that the marker can now be dragged.
     */
    private Runnable mRunnableLongPressed = new Runnable() {
        @Override
        public void run() {
            mIsLongPressed = true;
            Log.d("penny", "LongPressed!!!!!!!!!!!!!!!!!");
            Vibrator vibrator = (Vibrator) MainApplication.mContext.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(500);
        }
    };

    /**
     * Marker moved by the current drag. onTouch hands it to onDragMarkerEnd on ACTION_UP and then
     * clears it.
     */
    private Marker mDragMarker;

    /**
     * Points sampled from the recorded segments by PlaceTask_sectionFormZero. They become the path
     * drawn on the thumbnail that SaveTask_noTurnByTurn fetches.
     */
    List<LatLng> reduceLatLng = new ArrayList<>();

    /**
     * Recorded track split into runs of valid points by setRecordRouteMap. Index i matches
     * polylines.get(i), which PlaceTask_sectionFormZero relies on when it pairs each segment with
     * its drawn line.
     */
    private List<PolylineOptions> polylineOptionsList;
    /**
     * Drawn Polyline objects for the recorded segments, appended in the same order as
     * polylineOptionsList.
     */
    private List<Polyline> polylines = new ArrayList<>();

    private PlaceTask_sectionFormZero mPlaceTask_sectionFormZero;

    /**
     * Mapbox.getInstance is called with the access token before the wrapper is built, because
     * Mapbox needs it set before any MapView is used.
     */
    public static Map newInstance() {
        MMap mmap = null;
        Mapbox.getInstance(MainApplication.mContext, MainApplication.mContext.getString(R.string.mapbox_access_token));
        mmap = new MMap();
        return mmap;
    }

    /**
     * Stores the fragment in the static weak reference before delegating, so the new instance and
     * any earlier ones all report to this fragment.
     */
    public static Map newInstance(DirectionFragment directionFragment) {
        mweakDirectionFragment = new WeakReference<>(directionFragment);
        return newInstance();
    }

    /**
     * Ignores anything that is not a MapboxMap. The localization plugin needs the MapView, so it
     * is created only when setMapView has already run. Simplified Chinese labels use the
     * name_zh-Hans field and Korean uses MapLocale.KOREA; any other locale keeps the style's
     * default labels.
     */
    @Override
    public void setMap(Object objMap) {
        if (objMap != null && objMap instanceof MapboxMap) {
            mMap = (MapboxMap) objMap;

            if (mMapView != null) {
                localizationPlugin = new LocalizationPlugin(mMapView, mMap);
                if (Utils.isZhRCN()) {
                    localizationPlugin.setMapLanguage("name_zh-Hans");
                } else if (Utils.isKO()) {
                    localizationPlugin.setMapLanguage(MapLocale.KOREA);
                }
            }

            mMap.setMaxZoomPreference(18);
        }
    }

    @Override
    public boolean isNull() {
        return mMap == null;
    }

    @Override
    public void setMarkerClickEnable(boolean enable) {
        mbMarkerClickEnable = enable;
    }

    @Override
    public void setMapClickEnable(boolean enable) {
        mbMapClickEnable = enable;
    }

    /**
     * Density is read only when enabling, so onTouch uses the value from the last enable call;
     * disabling keeps the old density.
     */
    @Override
    public void setMarkerDragEnable(boolean enable) {
        if (enable) {
            mscreenDensity = MainApplication.mContext.getResources().getDisplayMetrics().density;
            Log.d("penny", "screenDensity= " + mscreenDensity);
        }
        mbMarkerDragEnable = enable;
    }

    @Override
    public void removeMarker(Object marker) {
        if (marker != null && marker instanceof Marker) {
            ((Marker) marker).remove();
        }
    }

    @Override
    public void removePolyline(Object polyline) {
        if (polyline != null && polyline instanceof Polyline) {
            ((Polyline) polyline).remove();
        }
    }

    /**
     * Selects the marker so its info window shows, then animates to its position. newLatLng
     * changes only the target, so the current zoom is kept.
     */
    @Override
    public void showMarkerInfoAndChangeCamera(Object marker) {
        if (marker != null && marker instanceof Marker) {
            if (mMap != null) {
                mMap.selectMarker((Marker) marker);
            }
            changeCamera(CameraUpdateFactory.newLatLng(((Marker) marker).getPosition()), null);
        }
    }

    @Override
    public void setMapView(FrameLayout layout) {
        if (layout instanceof MapView) {
            mMapView = (MapView) layout;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (mMapView != null) {
            mMapView.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        Loog.d("penny", "onSart");
        if (mMapView != null) {
            mMapView.onStart();
        }
    }

    @Override
    public void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    /**
     * Also removes the fragment's location listener, so location updates requested by getLocation
     * stop with the screen.
     */
    @Override
    public void onStop() {
        Loog.d("penny", "onStop");
        if (mweakDirectionFragment != null) {

            DirectionFragment df = mweakDirectionFragment.get();
            if (df != null && df.isAdded()) {
                LocationUtils.getInstance(df.getActivity()).removeLocationUpdatesListener();
            }
        }

        if (mMapView != null) {
            mMapView.onStop();
        }
    }

    @Override
    public void onLowMemory() {
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    @Override
    public void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Requests a single location fix. The first UpdateLocation removes the listener, turns the
     * point into a new place through getAddressFromLocation with the add code, and animates the
     * camera there at zoom 15.5 with no rotation or tilt. Does nothing without a live, attached
     * DirectionFragment.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void getLocation() {
        if (mweakDirectionFragment == null) return;
        DirectionFragment df = mweakDirectionFragment.get();

        if (df != null && df.isAdded()) {
            LocationUtils.getInstance(df.getActivity()).initLocation(new LocationHelper() {
                @Override
                public void UpdateLocation(Location location) {
                    Log.e("LocationUtils", " UpdateLocation - location:" + location.getLatitude() + ", " + location.getLongitude());
                    // Removing the listener first makes this a one-shot request, so later fixes do
                    // not add more places.
                    LocationUtils.getInstance(df.getActivity()).removeLocationUpdatesListener();
                    Double longitude = location.getLongitude();    //获取经度
                    Double latitude = location.getLatitude();   //获取纬度
                    LatLng point = new LatLng(latitude, longitude);
                    getAddressFromLocation(point.getLatitude(), point.getLongitude(), df.getActivity(), new GeocoderHandler(), MESSAGE_WHAT_ADD_PLACE);
                    CameraPosition cp = new CameraPosition.Builder()
                            .target(point).zoom(15 + 0.5).bearing(0).tilt(0).build();
                    changeCamera(CameraUpdateFactory.newCameraPosition(cp), null);
                }

                @Override
                public void UpdateLastLocation(Location lastLocation) {
                    Log.e("LocationUtils", " UpdateLastLocation - location:" + lastLocation.getLatitude() + ", " + lastLocation.getLongitude());
                }

                @Override
                public void UpdateGPSStatus(GpsStatus gpsStatus) {
                }

                @Override
                public void UpdateStatus(String provider, int status, Bundle extras) {
                }
            });
        }
    }

    /**
     * Matches the compass top margin to the top padding so the compass stays inside the padded
     * area, with a fixed right margin of 10.
     */
    @Override
    public void setPadding(int start, int top, int end, int bottom) {
        if (mMap == null) return;
        mMap.setPadding(start, top, end, bottom);
        mMap.getUiSettings().setCompassMargins(0, top, 10, 0);
    }

    /**
     * Animated move used for user-driven jumps; the route loaders call moveCamera instead, so the
     * view snaps straight to the bounds. Logs and skips when no map has been set.
     */
    private void changeCamera(CameraUpdate cameraUpdate, MapboxMap.CancelableCallback cancelableCallback) {
        if (mMap != null) {
            mMap.animateCamera(cameraUpdate, cancelableCallback);
        } else {
            Log.d(TAG, "changeCamera mMap = null");
        }
    }

    /**
     * Hands the first location lookup to the fragment; needs both the map and a live, attached
     * DirectionFragment.
     */
    @Override
    public void initMap() {
        if (mMap == null) return;
        if (mweakDirectionFragment == null) return;
        DirectionFragment df = mweakDirectionFragment.get();

        if (df != null && df.isAdded()) {
            df.getMyLocation();
        }
    }

    /**
     * Registers only the listeners whose flag is set, each attached once here. Dragging uses an
     * OnTouchListener on the MapView itself, which sees each raw touch before the view's own
     * handling and can consume it.
     */
    @Override
    public void initListener() {
        if (mMap == null) return;
        if (mbMarkerClickEnable) {
            mMap.setOnMarkerClickListener(this);
        }

        if (mbMapClickEnable) {
            mMap.setOnMapClickListener(this);
        }

        if (mbMarkerDragEnable) {
            if (mMapView != null) {
                mMapView.setOnTouchListener(this);
            }
        }
    }

    public MMap() {

    }

    /**
     * Toggles selection: a selected marker is deselected and any other marker is selected.
     * Returning true marks the click as handled, so the map does not apply its default selection
     * on top of this.
     */
    @Override
    public boolean onMarkerClick(@NonNull Marker marker) {
        List<Marker> list = mMap.getSelectedMarkers();
        if (list != null && list.contains(marker)) {
            mMap.deselectMarker(marker);
        } else {
            mMap.selectMarker(marker);
        }

        return true;
    }

    /**
     * Each do* method builds a fresh task and starts it with AsyncTask.execute. The matching
     * cancel* method cancels only the latest instance, and only if it is not already cancelled.
     */
    @Override
    public void doGetRouteTask(RouteDetailFragment rdf) {
        Loog.d(TAG, "do GetRouteTask");
        mGetRouteTask = new GetRouteTask(rdf);
        mGetRouteTask.execute();
    }

    @Override
    public void cancelGetRouteTask() {
        if (mGetRouteTask != null && !mGetRouteTask.isCancelled()) {
            Loog.d(TAG, "cancel GetRouteTask");
            mGetRouteTask.cancel(true);
        }
    }

    /**
     * filePath names the saved route JSON whose places and turn-by-turn steps are appended to the
     * DirectionFragment's route.
     */
    @Override
    public void doNewRouteTask(String filePath) {
        Loog.d(TAG, "do NewRouteTask");
        mNewRouteTask = new NewRouteTask();
        mNewRouteTask.execute(filePath);
    }

    @Override
    public void cancelNewRouteTask() {
        if (mNewRouteTask != null && !mNewRouteTask.isCancelled()) {
            Loog.d(TAG, "cancel NewRouteTask");
            mNewRouteTask.cancel(true);
        }
    }

    @Override
    public void doCalculateTask() {
        Loog.d(TAG, "do CalculateTask");
        mCalculateTask = new CalculateTask();
        mCalculateTask.execute();
    }

    @Override
    public void cancelCalculateTask() {
        if (mCalculateTask != null && !mCalculateTask.isCancelled()) {
            Loog.d(TAG, "cancel CalculateTask");
            mCalculateTask.cancel(true);
        }
    }

    /**
     * Computes one leg from origin to dest. The result is stored on dest, which is why each place
     * holds the leg that ends at it.
     */
    @Override
    public void doDirectionsTask(MyPlace origin, MyPlace dest) {
        Loog.d(TAG, "do DirectionsTask");
        mDirectionsTask = new DirectionsTask();
        mDirectionsTask.setPlace(origin, dest);
        mDirectionsTask.execute();
    }

    @Override
    public void cancelDirectionsTask() {
        if (mDirectionsTask != null && !mDirectionsTask.isCancelled()) {
            Loog.d(TAG, "cancel DirectionsTask");
            mDirectionsTask.cancel(true);
        }
    }

    @Override
    public void doGetRouteTask_belleria(AllRouteDetailFragment allRouteDetailFragment) {
        Loog.d(TAG, "do GetRouteTask_belleria");
        mGetRouteTask_belleria = new GetRouteTask_belleria(allRouteDetailFragment);
        mGetRouteTask_belleria.execute();
    }

    @Override
    public void cancelGetRouteTask_belleria() {
        if (mGetRouteTask_belleria != null && !mGetRouteTask_belleria.isCancelled()) {
            Loog.d(TAG, "cancel GetRouteTask_belleria");
            mGetRouteTask_belleria.cancel(true);
        }
    }

    @Override
    public void doGetRouteTask_belleriaCN(AllRouteDetailFragment allRouteDetailFragment) {
        Loog.d(TAG, "do GetRouteTask_belleriaCN");
        mGetRouteTask_belleriaCN = new GetRouteTask_belleriaCN(allRouteDetailFragment);
        mGetRouteTask_belleriaCN.execute();
    }

    @Override
    public void cancelGetRouteTask_belleriaCN() {
        if (mGetRouteTask_belleriaCN != null && !mGetRouteTask_belleriaCN.isCancelled()) {
            Loog.d(TAG, "cancel GetRouteTask_belleriaCN");
            mGetRouteTask_belleriaCN.cancel(true);
        }
    }

    @Override
    public void doGetRouteTask_strava(AllRouteDetailFragment allRouteDetailFragment) {
        Loog.d(TAG, "do GetRouteTask_strava");
        mGetRouteTask_strava = new GetRouteTask_strava(allRouteDetailFragment);
        mGetRouteTask_strava.execute();
    }

    @Override
    public void cancelGetRouteTask_strava() {
        if (mGetRouteTask_strava != null && !mGetRouteTask_strava.isCancelled()) {
            Loog.d(TAG, "cancel GetRouteTask_strava");
            mGetRouteTask_strava.cancel(true);
        }
    }

    /**
     * Shows a saved route file on a RouteDetailFragment. Stats are filled in first, the file is
     * parsed off the UI thread into the route's places, and markers, one combined polyline and
     * turn markers are drawn at the end.
     */
    private class GetRouteTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<Fragment> weakFragment;
        /**
         * True when the file has full planned places. It controls the new-route button and keeps
         * the top-level vertices from being drawn a second time.
         */
        boolean bShowNewRoute = false;
        /**
         * Top-level vertices, read only when the file has no planned places. They feed the
         * start/end fallback and the polyline in onPostExecute.
         */
        List<HashMap<String, String>> vertices = null;

        GetRouteTask(RouteDetailFragment rdf) {
            weakFragment = new WeakReference<>(rdf);
        }

        /**
         * Fills in distance. Ascent and difficulty are shown only when ascent is positive,
         * otherwise both read 'N/A'. All of this happens before the background read starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            RouteDetailFragment rdf = (RouteDetailFragment) weakFragment.get();
            if (rdf == null || !rdf.isAdded()) return;

            TextView tvDistance = rdf.getView().findViewById(R.id.tv_context1);
            tvDistance.setText(Utils.getDistance(rdf.mRoute.getDistance()));

            if (rdf.mRoute.getAscent() > 0) {
                TextView tvAscend = rdf.getView().findViewById(R.id.tv_context2);
                tvAscend.setText(Utils.getDistance_m(rdf.mRoute.getAscent()));
                TextView tvLevel = rdf.getView().findViewById(R.id.tv_context3);
                tvLevel.setText(rdf.mRoute.getDifficulty() + "");
            } else {
                TextView tvAscend = rdf.getView().findViewById(R.id.tv_context2);
                tvAscend.setText("N/A");
                TextView tvLevel = rdf.getView().findViewById(R.id.tv_context3);
                tvLevel.setText("N/A");
            }
            rdf.showProgress(true);
        }

        /**
         * Picks one of three layouts: planned places if there are any, otherwise listed points,
         * otherwise start and end places built from the first and last vertex, which needs at
         * least two vertices. A read or parse failure is caught and leaves whatever was set before
         * it.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            RouteDetailFragment rdf = (RouteDetailFragment) weakFragment.get();
            if (rdf == null || !rdf.isAdded()) return null;
            Log.d("GetRouteTask", "GetRouteTask ~");
            try {
                String strJson = Utils.readTextFile(rdf.mRoute.getFilePath());
                JSONObject jObject = new JSONObject(strJson);
                MyRouteJSONParser parser = new MyRouteJSONParser();
                List<MyPlace> listMyPlace = parser.parseListMyPlace(jObject);
                List<TurnByTurn> listTurnByTurn = parser.parseListTurnByTurn(jObject);
                if (!listMyPlace.isEmpty()) {
                    bShowNewRoute = true;
                    rdf.mRoute.setListMyPlace(listMyPlace);
                } else {
                    List<MyPlace> listPoint = parser.parseListPoints(jObject);
                    vertices = parser.parseVertices(jObject);
                    if (!listPoint.isEmpty()) {
                        rdf.mRoute.setListMyPlace(listPoint);
                    } else {
                        if (vertices.size() >= 2) {
                            // Fallback example: 120 vertices give a start place from vertex 0 and
                            // an end place from vertex 119, both with empty addresses and
                            // localized names.
                            HashMap<String, String> hmVertex = vertices.get(0);
                            double lat = Double.parseDouble(hmVertex.get("lat"));
                            double lng = Double.parseDouble(hmVertex.get("lng"));
                            String start = rdf.getString(R.string.record_map_start);
                            MyPlace place = new MyPlace(lat, lng, "");
                            place.setName(start);
                            rdf.mRoute.getListMyPlace().add(place);

                            hmVertex = vertices.get(vertices.size() - 1);
                            lat = Double.parseDouble(hmVertex.get("lat"));
                            lng = Double.parseDouble(hmVertex.get("lng"));
                            String dest = rdf.getString(R.string.record_map_end);
                            place = new MyPlace(lat, lng, "");
                            place.setName(dest);
                            rdf.mRoute.getListMyPlace().add(place);
                        }
                    }
                }
                // Turn-by-turn steps are stored whichever branch ran above, so the fragment can
                // list them even for files without planned places.
                rdf.mRoute.setListTurnByTurn(listTurnByTurn);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Each place gets a marker whose title is its name when set, else its address, and the
         * place keeps that marker. The vertices of all places are joined into one polyline, and
         * the camera fit uses every point.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            RouteDetailFragment rdf = (RouteDetailFragment) weakFragment.get();
            if (rdf == null || !rdf.isAdded()) return;

            rdf.mbtnNewRoute.setVisibility(bShowNewRoute ? View.VISIBLE : View.INVISIBLE);

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            List<LatLng> listLatLng = new ArrayList<>();
            PolylineOptions polylineOptions = new PolylineOptions();

            int pointCount = 0;

            rdf.mbtnMyPlace.setVisibility(rdf.mRoute.getListMyPlace().isEmpty() ? View.INVISIBLE : View.VISIBLE);
            int size = rdf.mRoute.getListMyPlace().size();
            for (int i = 0; i < size; i++) {
                MyPlace place = rdf.mRoute.getListMyPlace().get(i);
                String address = place.getAddress();
                String id = place.getId();
                String name = place.getName();
                double latitude = place.getLatitude();
                double longitude = place.getLongitude();
                LatLng point = new LatLng(latitude, longitude);
                if (name != null) {
                    address = name;
                }

                IconFactory iconFactory = IconFactory.getInstance(rdf.getActivity());
                Icon icon = iconFactory.fromResource(R.drawable.icn_mappin);
                // With a single place, index 0 is checked first, so that place gets only the start
                // icon.
                if (i == 0) {
                    icon = iconFactory.fromResource(R.drawable.icn_mappin_start);
                } else if (i == size - 1) {
                    icon = iconFactory.fromResource(R.drawable.icn_mappin_end);
                }

                MarkerOptions options = new MarkerOptions().
                        icon(icon).
                        position(point).
                        snippet(point.getLatitude() + "," + point.getLongitude()).title(address);
                Marker marker = mMap.addMarker(options);
                place.setMarker(marker);

                List<HashMap<String, String>> vertices = place.getVertices();
                if (vertices != null) {
                    for (int j = 0; j < vertices.size(); j++) {
                        HashMap<String, String> hmVertex = vertices.get(j);
                        double lat = Double.parseDouble(hmVertex.get("lat"));
                        double lng = Double.parseDouble(hmVertex.get("lng"));
                        LatLng pt = new LatLng(lat, lng);

                        listLatLng.add(pt);

                        builder.include(pt);
                        pointCount++;
                    }
                }
            }

            // Runs only for files without planned places, where the vertices come from the file's
            // top level. With planned places, the points were already taken from the per-place
            // lists above.
            if (!bShowNewRoute && vertices != null) {
                for (int j = 0; j < vertices.size(); j++) {
                    HashMap<String, String> hmVertex = vertices.get(j);
                    double lat = Double.parseDouble(hmVertex.get("lat"));
                    double lng = Double.parseDouble(hmVertex.get("lng"));
                    LatLng pt = new LatLng(lat, lng);

                    listLatLng.add(pt);

                    builder.include(pt);
                    pointCount++;
                }
            }

            Log.i(TAG, "listLatLng size:" + listLatLng.size());

            // A polyline is added even when listLatLng is empty; only the camera move below
            // depends on pointCount.
            polylineOptions.addAll(listLatLng);
            polylineOptions.width(8);
            polylineOptions.color(Color.BLUE);
            Polyline polyline = mMap.addPolyline(polylineOptions);

            rdf.mbtnTurnByTurn.setVisibility(rdf.mRoute.getListTurnByTurn().isEmpty() ? View.INVISIBLE : View.VISIBLE);
            for (TurnByTurn turnByTurn : rdf.mRoute.getListTurnByTurn()) {
                // Tags are stripped from the step text, so 'Turn <b>left</b>' becomes 'Turn left'.
                // The step keeps its marker, so the fragment can reach it later.
                String html = turnByTurn.getText();
                String name = html.replaceAll("<[^>]+>", "");   // 去除html tags
                double latitude = turnByTurn.getLatitude();
                double longitude = turnByTurn.getLongitude();
                LatLng point = new LatLng(latitude, longitude);

                Icon icon = IconFactory.getInstance(rdf.getActivity()).fromResource(R.drawable.path_icn_navgn_rd);

                MarkerOptions options = new MarkerOptions().
                        icon(icon).
                        position(point).
                        snippet(point.getLatitude() + "," + point.getLongitude()).title(name);
                Marker marker = mMap.addMarker(options);
                turnByTurn.setMarker(marker);
            }

            // Padding 20 keeps edge points off the screen border. The fit is skipped when no
            // vertex was collected.
            if (pointCount > 0) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 20));
            }

            if (rdf.isAdded()) {
                rdf.showProgress(false);
            }
        }
    }

    /**
     * Fetches a route by id from Constant.webapi_url with a POST, then draws start, end and
     * instruction markers and one polyline. The stats are filled in whether or not drawing
     * succeeds.
     */
    private class GetRouteTask_belleria extends AsyncTask<Void, Void, Void> {
        private WeakReference<Fragment> weakFragment;

        /**
         * Raw response body, set only on a successful response. Otherwise it stays null, which
         * onPostExecute turns into a JSONException.
         */
        private String json;

        GetRouteTask_belleria(AllRouteDetailFragment allRouteDetailFragment) {
            weakFragment = new WeakReference<>(allRouteDetailFragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            AllRouteDetailFragment allRouteDetailFragment = (AllRouteDetailFragment) weakFragment.get();

            if (allRouteDetailFragment == null || !allRouteDetailFragment.isAdded()) return;

            if (allRouteDetailFragment.isAdded()) {
                allRouteDetailFragment.showProgress(true);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            AllRouteDetailFragment allRouteDetailFragment = (AllRouteDetailFragment) weakFragment.get();

            if (allRouteDetailFragment == null || !allRouteDetailFragment.isAdded()) return null;

            {
                // The URL is the API base plus 'route/' plus the route id; for example, id 42
                // gives base + 'route/42'.
                String routeUrl = Constant.webapi_url + "route/" + allRouteDetailFragment.mRoute.getId();

                // Token read from the 'PartyDetail' preferences and sent as an accessToken cookie
                // header; it is null if none was saved.
                String BelleriaToken = allRouteDetailFragment.getActivity().getSharedPreferences("PartyDetail", Context.MODE_PRIVATE).getString("Belleria_Token", null);

                Request<String> request = NoHttp.createStringRequest(routeUrl, RequestMethod.POST);
                request.addHeader(new HttpCookie("accessToken", BelleriaToken));
                request.setCacheKey(allRouteDetailFragment.mRoute.getId());
                // NONE_CACHE_REQUEST_NETWORK goes to the network instead of serving a cached copy,
                // and the route id is the cache key. startRequestSync blocks the thread, which is
                // why it runs in doInBackground.
                request.setCacheMode(CacheMode.NONE_CACHE_REQUEST_NETWORK);
                Response<String> response = NoHttp.startRequestSync(request);
                if (response != null && response.isSucceed()) {
                    json = response.get();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            AllRouteDetailFragment allRouteDetailFragment = (AllRouteDetailFragment) weakFragment.get();

            if (allRouteDetailFragment == null || !allRouteDetailFragment.isAdded()) return;

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            {
                int pointCount = 0;
                try {
                    // Throwing here sends an empty or missing body to the catch below, so the
                    // stats block still runs and only the drawing is skipped.
                    if (json == null || json.isEmpty()) {
                        throw new JSONException("empty response");
                    }
                    JSONObject jobject = new JSONObject(json);
                    // The 'result' value, and 'vertices' and 'instructions' inside it, are read
                    // with getString and parsed again. org.json's getString returns the text of
                    // nested objects and arrays, so this works whether they arrive as JSON text or
                    // as real values.
                    String result = jobject.getString("result");

                    JSONObject resultObject = new JSONObject(result);
                    JSONArray vertices = new JSONArray(resultObject.getString("vertices"));
                    JSONArray instructions = new JSONArray(resultObject.getString("instructions"));

                    // An empty vertices array makes getJSONObject(0) throw, so nothing is drawn
                    // for a route without points.
                    JSONObject item0 = vertices.getJSONObject(0);
                    double f_lat = Double.valueOf(item0.getString("lat"));
                    double f_lng = Double.valueOf(item0.getString("lng"));
                    LatLng f_latLng = new LatLng(f_lat, f_lng);

                    JSONObject item1 = vertices.getJSONObject(vertices.length() - 1);
                    double e_lat = Double.valueOf(item1.getString("lat"));
                    double e_lng = Double.valueOf(item1.getString("lng"));
                    LatLng e_latLng = new LatLng(e_lat, e_lng);

                    String start = resultObject.getString("startAddress");
                    String end = resultObject.getString("endAddress");

                    // -1 and -2 are makeMarker's codes for the start and end icons. Instruction
                    // markers pass their loop index, which always gets the plain pin.
                    makeMarker(-1, f_latLng, start);
                    makeMarker(-2, e_latLng, end);

                    for (int i = 0; i < instructions.length(); ++i) {
                        JSONObject item3 = instructions.getJSONObject(i);
                        double lat = Double.valueOf(item3.getString("lat"));
                        double lng = Double.valueOf(item3.getString("lng"));

                        LatLng latLng = new LatLng(lat, lng);
                        String instruction = item3.getString("text").replaceAll("<[^>]+>", "");

                        makeMarker(i, latLng, instruction);
                    }

                    PolylineOptions polylineOptions = new PolylineOptions();
                    for (int i = 0; i < vertices.length(); ++i) {
                        JSONObject item2 = vertices.getJSONObject(i);
                        double lat = Double.valueOf(item2.getString("lat"));
                        double lng = Double.valueOf(item2.getString("lng"));

                        LatLng latLng = new LatLng(lat, lng);

                        polylineOptions.add(latLng);

                        builder.include(latLng);
                        pointCount++;
                    }

                    polylineOptions.color(Color.BLUE);
                    // Width 8 is set on the returned Polyline rather than on the options, matching
                    // the width used by the file-based tasks.
                    mMap.addPolyline(polylineOptions).setWidth(8);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                {
                    //do after drawing Polyline
                    TextView tvDistance = allRouteDetailFragment.getView().findViewById(R.id.tv_context0);
                    // Runs after the try, so name, distance, ascent, difficulty and creation date
                    // appear even when the response could not be parsed.
                    tvDistance.setText(allRouteDetailFragment.mRoute.getName());

                    tvDistance = allRouteDetailFragment.getView().findViewById(R.id.tv_context1);
                    tvDistance.setText(Utils.getDistance(allRouteDetailFragment.mRoute.getDistance()));

                    if (allRouteDetailFragment.mRoute.getAscent() > 0) {
                        TextView tvAscend = allRouteDetailFragment.getView().findViewById(R.id.tv_context2);
                        tvAscend.setText(Utils.getDistance_m(allRouteDetailFragment.mRoute.getAscent()));
                        TextView tvLevel = allRouteDetailFragment.getView().findViewById(R.id.tv_context3);
                        tvLevel.setText(allRouteDetailFragment.mRoute.getDifficulty() + "");
                    } else {
                        TextView tvAscend = allRouteDetailFragment.getView().findViewById(R.id.tv_context2);
                        tvAscend.setText("N/A");
                        TextView tvLevel = allRouteDetailFragment.getView().findViewById(R.id.tv_context3);
                        tvLevel.setText("N/A");
                    }

                    TextView tvDate = allRouteDetailFragment.getView().findViewById(R.id.tv_context4);
                    tvDate.setText(allRouteDetailFragment.mRoute.getDatetimeCreate());

                    if (allRouteDetailFragment.isAdded()) {
                        allRouteDetailFragment.showProgress(false);
                    }

                    // pointCount counts the vertices read before any failure, so a partial parse
                    // still fits the camera to the points that were read.
                    if (pointCount > 0) {
                        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 20));
                    }
                }
            }
        }

        /**
         * start is a code, not an index: -1 picks the start icon, -2 the end icon, and any other
         * value the plain pin. The marker is added to the map but not kept anywhere.
         */
        private void makeMarker(int start, LatLng latLng, String name) {
            AllRouteDetailFragment allRouteDetailFragment = (AllRouteDetailFragment) weakFragment.get();

            if (allRouteDetailFragment == null || !allRouteDetailFragment.isAdded()) return;

            IconFactory iconFactory = IconFactory.getInstance(allRouteDetailFragment.getActivity());
            Icon icon = iconFactory.fromResource(R.drawable.icn_mappin);
            if (start == -1) {
                icon = iconFactory.fromResource(R.drawable.icn_mappin_start);
            } else if (start == -2) {
                icon = iconFactory.fromResource(R.drawable.icn_mappin_end);
            }

            MarkerOptions options = new MarkerOptions().
                    icon(icon).
                    position(latLng).
                    snippet(latLng.getLatitude() + "," + latLng.getLongitude()).title(name);
            mMap.addMarker(options);
        }
    }

    /**
     * Same flow as GetRouteTask_belleria, but with webapi_url_cn and the "BelleriaCN_Token"
     * preference.
     */
    private class GetRouteTask_belleriaCN extends AsyncTask<Void, Void, Void> {
        private WeakReference<Fragment> weakFragment;

        private String json;

        GetRouteTask_belleriaCN(AllRouteDetailFragment allRouteDetailFragment) {
            weakFragment = new WeakReference<>(allRouteDetailFragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            AllRouteDetailFragment allRouteDetailFragment = (AllRouteDetailFragment) weakFragment.get();

            if (allRouteDetailFragment == null || !allRouteDetailFragment.isAdded()) return;

            if (allRouteDetailFragment.isAdded()) {
                allRouteDetailFragment.showProgress(true);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            AllRouteDetailFragment allRouteDetailFragment = (AllRouteDetailFragment) weakFragment.get();

            if (allRouteDetailFragment == null || !allRouteDetailFragment.isAdded()) return null;

            {
                Log.d("GetRouteTask_belleriaCN", "GetRouteTask_belleriaCN ~");
                // The token for this endpoint comes from the same preferences file as the other
                // API task.
                String routeUrl = Constant.webapi_url_cn + "route/" + allRouteDetailFragment.mRoute.getId();

                String BelleriaToken = allRouteDetailFragment.getActivity().getSharedPreferences("PartyDetail", Context.MODE_PRIVATE).getString("BelleriaCN_Token", null);

                Request<String> request = NoHttp.createStringRequest(routeUrl, RequestMethod.POST);

                Log.d("GetRouteTask_belleriaCN", "request_tolen=" + request.url());

                request.addHeader(new HttpCookie("accessToken", BelleriaToken));
                request.setCacheKey(allRouteDetailFragment.mRoute.getId());
                request.setCacheMode(CacheMode.NONE_CACHE_REQUEST_NETWORK);
                Response<String> response = NoHttp.startRequestSync(request);
                if (response != null && response.isSucceed()) {
                    json = response.get();
                }

                // Logs the raw body, which is null when the request did not succeed.
                Log.d("GetRouteTask_belleriaCN", "json=" + json);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            AllRouteDetailFragment allRouteDetailFragment = (AllRouteDetailFragment) weakFragment.get();

            if (allRouteDetailFragment == null || !allRouteDetailFragment.isAdded()) return;

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            {
                int pointCount = 0;
                try {
                    // An empty body jumps to the catch, so the stats block below runs on its own.
                    if (json == null || json.isEmpty()) {
                        throw new JSONException("empty response");
                    }
                    JSONObject jobject = new JSONObject(json);
                    String result = jobject.getString("result");

                    JSONObject resultObject = new JSONObject(result);
                    JSONArray vertices = new JSONArray(resultObject.getString("vertices"));
                    JSONArray instructions = new JSONArray(resultObject.getString("instructions"));

                    JSONObject item0 = vertices.getJSONObject(0);
                    double f_lat = Double.valueOf(item0.getString("lat"));
                    double f_lng = Double.valueOf(item0.getString("lng"));
                    LatLng f_latLng = new LatLng(f_lat, f_lng);

                    JSONObject item1 = vertices.getJSONObject(vertices.length() - 1);
                    double e_lat = Double.valueOf(item1.getString("lat"));
                    double e_lng = Double.valueOf(item1.getString("lng"));
                    LatLng e_latLng = new LatLng(e_lat, e_lng);

                    String start = resultObject.getString("startAddress");
                    String end = resultObject.getString("endAddress");

                    makeMarker(-1, f_latLng, start);
                    makeMarker(-2, e_latLng, end);

                    for (int i = 0; i < instructions.length(); ++i) {
                        JSONObject item3 = instructions.getJSONObject(i);
                        double lat = Double.valueOf(item3.getString("lat"));
                        double lng = Double.valueOf(item3.getString("lng"));

                        LatLng latLng = new LatLng(lat, lng);
                        String instruction = item3.getString("text").replaceAll("<[^>]+>", "");

                        makeMarker(i, latLng, instruction);
                    }

                    PolylineOptions polylineOptions = new PolylineOptions();
                    for (int i = 0; i < vertices.length(); ++i) {
                        JSONObject item2 = vertices.getJSONObject(i);
                        double lat = Double.valueOf(item2.getString("lat"));
                        double lng = Double.valueOf(item2.getString("lng"));

                        LatLng latLng = new LatLng(lat, lng);

                        polylineOptions.add(latLng);

                        builder.include(latLng);
                        pointCount++;
                    }

                    polylineOptions.color(Color.BLUE);
                    mMap.addPolyline(polylineOptions).setWidth(8);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                {
                    //do after drawing Polyline
                    TextView tvDistance = allRouteDetailFragment.getView().findViewById(R.id.tv_context0);
                    tvDistance.setText(allRouteDetailFragment.mRoute.getName());

                    tvDistance = allRouteDetailFragment.getView().findViewById(R.id.tv_context1);
                    tvDistance.setText(Utils.getDistance(allRouteDetailFragment.mRoute.getDistance()));

                    if (allRouteDetailFragment.mRoute.getAscent() > 0) {
                        TextView tvAscend = allRouteDetailFragment.getView().findViewById(R.id.tv_context2);
                        tvAscend.setText(Utils.getDistance_m(allRouteDetailFragment.mRoute.getAscent()));
                        TextView tvLevel = allRouteDetailFragment.getView().findViewById(R.id.tv_context3);
                        tvLevel.setText(allRouteDetailFragment.mRoute.getDifficulty() + "");
                    } else {
                        TextView tvAscend = allRouteDetailFragment.getView().findViewById(R.id.tv_context2);
                        tvAscend.setText("N/A");
                        TextView tvLevel = allRouteDetailFragment.getView().findViewById(R.id.tv_context3);
                        tvLevel.setText("N/A");
                    }

                    TextView tvDate = allRouteDetailFragment.getView().findViewById(R.id.tv_context4);
                    tvDate.setText(allRouteDetailFragment.mRoute.getDatetimeCreate());

                    if (allRouteDetailFragment.isAdded()) {
                        allRouteDetailFragment.showProgress(false);
                    }

                    if (pointCount > 0) {
                        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 20));
                    }
                }
            }
        }

        /**
         * Same icon codes as the other makeMarker: -1 for start, -2 for end, anything else the
         * pin.
         */
        private void makeMarker(int start, LatLng latLng, String name) {
            AllRouteDetailFragment allRouteDetailFragment = (AllRouteDetailFragment) weakFragment.get();

            if (allRouteDetailFragment == null || !allRouteDetailFragment.isAdded()) return;

            IconFactory iconFactory = IconFactory.getInstance(allRouteDetailFragment.getActivity());
            Icon icon = iconFactory.fromResource(R.drawable.icn_mappin);
            if (start == -1) {
                icon = iconFactory.fromResource(R.drawable.icn_mappin_start);
            } else if (start == -2) {
                icon = iconFactory.fromResource(R.drawable.icn_mappin_end);
            }

            MarkerOptions options = new MarkerOptions().
                    icon(icon).
                    position(latLng).
                    snippet(latLng.getLatitude() + "," + latLng.getLongitude()).title(name);
            mMap.addMarker(options);
        }
    }

    //strava
    private class GetRouteTask_strava extends AsyncTask<Void, Void, Void> {
        /**
         * Fragment whose mRoute id is used as the Strava route id. It is held weakly so the
         * running request does not keep a closed screen alive.
         */
        private WeakReference<Fragment> weakFragment;

        /**
         * Raw LATLNG stream data, where each entry is read as a two-element list of latitude and
         * longitude Doubles. Stays null until a LATLNG stream is found.
         */
        List<Object> vertices = null;

        GetRouteTask_strava(AllRouteDetailFragment allRouteDetailFragment) {
            weakFragment = new WeakReference<>(allRouteDetailFragment);
        }

        /**
         * Unlike the API tasks, all stats including name and date are shown before the request,
         * since they come from the stored route rather than the stream.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            AllRouteDetailFragment allRouteDetailFragment = (AllRouteDetailFragment) weakFragment.get();

            if (allRouteDetailFragment == null || !allRouteDetailFragment.isAdded()) return;

            TextView tvDistance = allRouteDetailFragment.getView().findViewById(R.id.tv_context0);
            tvDistance.setText(allRouteDetailFragment.mRoute.getName());

            tvDistance = allRouteDetailFragment.getView().findViewById(R.id.tv_context1);
            tvDistance.setText(Utils.getDistance(allRouteDetailFragment.mRoute.getDistance()));
            if (allRouteDetailFragment.mRoute.getAscent() > 0) {
                TextView tvAscend = allRouteDetailFragment.getView().findViewById(R.id.tv_context2);
                tvAscend.setText(Utils.getDistance_m(allRouteDetailFragment.mRoute.getAscent()));
                TextView tvLevel = allRouteDetailFragment.getView().findViewById(R.id.tv_context3);
                tvLevel.setText(allRouteDetailFragment.mRoute.getDifficulty() + "");
            } else {
                TextView tvAscend = allRouteDetailFragment.getView().findViewById(R.id.tv_context2);
                tvAscend.setText("N/A");
                TextView tvLevel = allRouteDetailFragment.getView().findViewById(R.id.tv_context3);
                tvLevel.setText("N/A");
            }

            TextView tvDate = allRouteDetailFragment.getView().findViewById(R.id.tv_context4);
            tvDate.setText(allRouteDetailFragment.mRoute.getDatetimeCreate());

            if (allRouteDetailFragment.isAdded()) {
                allRouteDetailFragment.showProgress(true);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            AllRouteDetailFragment allRouteDetailFragment = (AllRouteDetailFragment) weakFragment.get();

            if (allRouteDetailFragment == null || !allRouteDetailFragment.isAdded()) return null;
            try {
                // Runs before the token is read from preferences, so the read below sees whatever
                // checkStravaToken leaves there.
                FitService.checkStravaToken();

                SharedPreferences sharedPreferences = allRouteDetailFragment.getActivity().getSharedPreferences("PartyDetail", Context.MODE_PRIVATE);
                String Strava_Token = sharedPreferences.getString("Strava_Token", null);

                StravaConfig config = StravaConfig
                        .withToken(Strava_Token)
                        .debug()
                        .build();
                StreamAPI stream = new StreamAPI(config);

                // Long.valueOf needs a numeric id. A non-numeric one throws NumberFormatException,
                // which the catch below handles by leaving vertices null.
                Collection<Stream> streams = stream
                        .getRouteStreams(Long.valueOf(allRouteDetailFragment.mRoute.getId()))
                        .execute();

                // Only the first LATLNG stream is kept; streams of other types are ignored.
                for (Stream s : streams) {
                    if (s.getType() == StreamType.LATLNG) {
                        vertices = s.getData();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            AllRouteDetailFragment allRouteDetailFragment = (AllRouteDetailFragment) weakFragment.get();

            if (allRouteDetailFragment == null || !allRouteDetailFragment.isAdded()) return;

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            List<LatLng> listLatLng = new ArrayList<>();
            PolylineOptions polylineOptions = new PolylineOptions();

            int pointCount = 0;

            if (vertices != null) {
                for (int i = 0; i < vertices.size(); i++) {
                    Object object = vertices.get(i);
                    // Entries that are not lists are skipped, but they still count for the
                    // first/last index test, so start and end markers follow positions in
                    // vertices.
                    if (object instanceof List) {
                        List _data = (List) object;
                        double _lat = (Double) _data.get(0);
                        double _lng = (Double) _data.get(1);
                        LatLng point = new LatLng(_lat, _lng);
                        listLatLng.add(point);

                        builder.include(point);
                        pointCount++;
                        if (true) {     //make Marker
                            // With one entry, i is both first and last; the i == 0 override then
                            // gives it the start icon and name.
                            if (i == 0 || i == vertices.size() - 1) {
                                IconFactory iconFactory = IconFactory.getInstance(allRouteDetailFragment.getActivity());
                                Icon icon = iconFactory.fromResource(R.drawable.icn_mappin_end);
                                String name = allRouteDetailFragment.getString(R.string.record_map_end);
                                if (i == 0) {
                                    icon = iconFactory.fromResource(R.drawable.icn_mappin_start);
                                    name = allRouteDetailFragment.getString(R.string.record_map_start);
                                }

                                MarkerOptions options = new MarkerOptions().
                                        icon(icon).
                                        position(point).
                                        snippet(_lat + "," + _lng).title(name);
                                mMap.addMarker(options);
                            }
                        }
                    }
                }
            }

            Log.i(TAG, "listLatLng size:" + listLatLng.size());

            polylineOptions.addAll(listLatLng);
            polylineOptions.width(8);
            polylineOptions.color(Color.BLUE);
            mMap.addPolyline(polylineOptions);
            if (pointCount > 0) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 20));
            }

            if (allRouteDetailFragment.isAdded()) {
                allRouteDetailFragment.showProgress(false);
            }
        }
    }

    /**
     * Loads a saved route file into the DirectionFragment for editing. Places and turn-by-turn
     * steps are appended in the background, then each place gets a marker and its own polyline,
     * and CalculateTask refreshes totals and icons.
     */
    private class NewRouteTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... filepath) {
            if (mweakDirectionFragment == null) return null;
            DirectionFragment df = mweakDirectionFragment.get();
            if (df != null && df.isAdded()) {
                try {
                    String strJson = Utils.readTextFile(filepath[0]);
                    JSONObject jObject = new JSONObject(strJson);
                    MyRouteJSONParser parser = new MyRouteJSONParser();
                    List<MyPlace> listMyPlace = parser.parseListMyPlace(jObject);
                    List<TurnByTurn> listTurnByTurn = parser.parseListTurnByTurn(jObject);
                    // Appends rather than replaces, so loading into a route that already has
                    // places extends it.
                    df.mRoute.getListMyPlace().addAll(listMyPlace);
                    df.mRoute.getListTurnByTurn().addAll(listTurnByTurn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (mweakDirectionFragment == null) return;
            DirectionFragment df = mweakDirectionFragment.get();

            if (df != null && df.isAdded()) {
                List<MyPlace> listMyPlace = df.mRoute.getListMyPlace();
                if (listMyPlace != null && listMyPlace.size() != 0) {

                    int size = df.mRoute.getListMyPlace().size();
                    for (int i = 0; i < size; i++) {
                        MyPlace place = df.mRoute.getListMyPlace().get(i);
                        String address = place.getAddress();
                        String id = place.getId();
                        String name = place.getName();
                        double latitude = place.getLatitude();
                        double longitude = place.getLongitude();
                        LatLng point = new LatLng(latitude, longitude);
                        if (name != null) {
                            address = name;
                        }

                        IconFactory iconFactory = IconFactory.getInstance(df.getActivity());
                        Icon icon = iconFactory.fromResource(R.drawable.icn_mappin);
                        if (i == 0) {
                            icon = iconFactory.fromResource(R.drawable.icn_mappin_start);
                        } else if (i == size - 1) {
                            icon = iconFactory.fromResource(R.drawable.icn_mappin_end);
                        }

                        MarkerOptions options = new MarkerOptions().
                                icon(icon).
                                position(point).
                                snippet(point.getLatitude() + "," + point.getLongitude()).title(address);
                        Marker marker = mMap.addMarker(options);
                        place.setMarker(marker);

                        // Each place gets its own polyline, stored on it, so a later drag can
                        // remove just the legs next to the moved place.
                        List<LatLng> listLatLng = new ArrayList<>();
                        PolylineOptions polylineOptions = new PolylineOptions();

                        List<HashMap<String, String>> vertices = place.getVertices();
                        if (vertices != null) {
                            for (int j = 0; j < vertices.size(); j++) {
                                HashMap<String, String> hmVertex = vertices.get(j);
                                double lat = Double.parseDouble(hmVertex.get("lat"));
                                double lng = Double.parseDouble(hmVertex.get("lng"));
                                LatLng pt = new LatLng(lat, lng);

                                listLatLng.add(pt);
                            }

                            polylineOptions.addAll(listLatLng);
                            polylineOptions.width(8);
                            polylineOptions.color(Color.BLUE);
                            Polyline polyline = mMap.addPolyline(polylineOptions);
                            place.setPolyline(polyline);
                        }
                    }

                    df.mMyPlaceAdapter.notifyDataSetChanged();

                    // Starts the totals. When the fragment arguments hold _id and _type, this is
                    // also where the camera first frames the loaded route.
                    new CalculateTask().execute();
                }
            }
        }
    }

    /**
     * Receives place messages built by getAddressFromLocation and tagPlace and applies them to the
     * DirectionFragment's route. It runs on the looper of the thread that created the handler.
     */
    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (mweakDirectionFragment == null) return;
            DirectionFragment df = mweakDirectionFragment.get();

            if (df != null && df.isAdded()) {
                Bundle bundle = message.getData();
                String address = bundle.getString("address");
                double latitude = bundle.getDouble("Latitude");
                double longitude = bundle.getDouble("Longitude");
                // id and name are optional; a present name becomes the marker title instead of the
                // address.
                String id = bundle.getString("id", null);
                String name = bundle.getString("name", null);
                LatLng point = new LatLng(latitude, longitude);
                String title = address;
                if (name != null) {
                    title = name;
                }

                switch (message.what) {
                    // New places go to the end of the list. The first place gets the start icon
                    // and later ones the end icon, until CalculateTask resets icons by position.
                    case MESSAGE_WHAT_ADD_PLACE:
                        // Needs both a route and a map; otherwise the message is dropped and no
                        // place is added.
                        if (df.mRoute != null && mMap != null) {
                            IconFactory iconFactory = IconFactory.getInstance(df.getActivity());

                            Icon icon = iconFactory.fromResource(R.drawable.icn_mappin_end);
                            if (df.mRoute.getListMyPlace().isEmpty()) {
                                icon = iconFactory.fromResource(R.drawable.icn_mappin_start);
                            }
                            MarkerOptions options = new MarkerOptions().
                                    icon(icon).
                                    position(point).
                                    snippet(latitude + "," + longitude).title(title);
                            Marker marker = mMap.addMarker(options);

                            MyPlace place = new MyPlace(latitude, longitude, address);
                            place.setId(id);
                            place.setName(name);
                            place.setMarker(marker);
                            df.mRoute.getListMyPlace().add(place);

                            df.mMyPlaceAdapter.notifyDataSetChanged();

                            df.goDirections();
                        }
                        break;
                    // A place's polyline is the leg that ends at it, so moving place k invalidates
                    // the leg stored on k and the one stored on k+1. Those legs are removed, their
                    // places cleared, and the endpoints of each broken leg are queued in order for
                    // modifyDirections.
                    case MESSAGE_WHAT_MODIFY_PLACE:
                        if (df.mRoute == null) {
                            break;
                        }
                        Loog.d("penny", " modify~\n" + title);
                        // -1 means no drag is pending, so a modify message without one is ignored.
                        if (mModifyPlaceIndex != -1) {
                            MyPlace place = df.mRoute.getListMyPlace().get(mModifyPlaceIndex);
                            place.setLatLng(latitude, longitude);
                            place.setAddress(address);
                            place.setId(id);
                            place.setName(name);

                            // The marker already sits at the dropped position, so only its
                            // snippet, title and selection change here.
                            Marker marker = (Marker) place.getMarker();
                            marker.setSnippet(latitude + "," + longitude);
                            marker.setTitle(title);
                            mMap.selectMarker(marker);

                            int size = df.mRoute.getListMyPlace().size();
                            Log.d(TAG, "modify: " + mModifyPlaceIndex + " / " + place.getAddress());
                            // Head case: only the leg into place 1 changes. Moving A in A, B, C
                            // queues [A, B]; with a single place nothing is queued.
                            if (mModifyPlaceIndex == 0) {
                                Log.d(TAG, " head");

                                if (size != 1) {
                                    MyPlace _place = df.mRoute.getListMyPlace().get(mModifyPlaceIndex + 1);
                                    Polyline polyline = (Polyline) _place.getPolyline();
                                    if (polyline != null) {
                                        polyline.remove();
                                    }
                                    _place.clear();

                                    mListModifyPlace.add(place);
                                    mListModifyPlace.add(_place);
                                }
                            } else if (mModifyPlaceIndex == size - 1) {
                                Log.d(TAG, " foot");

                                Polyline polyline = (Polyline) place.getPolyline();
                                if (polyline != null) {
                                    polyline.remove();
                                }
                                place.clear();

                                MyPlace _place = df.mRoute.getListMyPlace().get(mModifyPlaceIndex - 1);

                                mListModifyPlace.add(_place);
                                mListModifyPlace.add(place);
                            } else {
                                Log.d(TAG, " inner");

                                Polyline polyline = (Polyline) place.getPolyline();
                                if (polyline != null) {
                                    polyline.remove();
                                }
                                place.clear();

                                MyPlace _place1 = df.mRoute.getListMyPlace().get(mModifyPlaceIndex - 1);

                                MyPlace _place2 = df.mRoute.getListMyPlace().get(mModifyPlaceIndex + 1);
                                polyline = (Polyline) _place2.getPolyline();
                                if (polyline != null) {
                                    polyline.remove();
                                }
                                _place2.clear();

                                mListModifyPlace.add(_place1);
                                mListModifyPlace.add(place);
                                mListModifyPlace.add(_place2);
                            }

                            df.mMyPlaceAdapter.notifyDataSetChanged();

                            // Starts only the first queued leg; CalculateTask at the end of that
                            // leg's chain starts the next one.
                            modifyDirections();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Totals the route after leg changes. It sums distance, ascent and descent over all places,
     * resets marker icons by position and gathers bounds, then on the UI thread shows the figures
     * and continues or ends a pending drag edit.
     */
    private class CalculateTask extends AsyncTask<Void, Void, Void> {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        /**
         * Number of vertices included in builder; the camera fit is skipped while it is zero.
         */
        int counter = 0;

        @Override
        protected Void doInBackground(Void... voids) {
            if (mweakDirectionFragment == null) return null;
            DirectionFragment df = mweakDirectionFragment.get();

            if (df != null && df.isAdded()) {
                // Runs off the UI thread, so icon changes are posted with runOnUiThread. Positions
                // are checked again on each run because adding a place turns the previous end into
                // a middle pin.
                int size = df.mRoute.getListMyPlace().size();
                double distance = 0;
                double ascent = 0;
                double descent = 0;
                for (int i = 0; i < size; i++) {
                    final MyPlace place = df.mRoute.getListMyPlace().get(i);
                    // Leg values are summed as stored; for example, places holding 0, 2.5 and 4.0
                    // give 6.5.
                    distance += place.getDistance();
                    ascent += place.getAscent();
                    descent += place.getDescent();

                    final Marker marker = (Marker) place.getMarker();
                    {
                        if (i == 0) {
                            df.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Icon icon = IconFactory.getInstance(df.getActivity()).fromResource(R.drawable.icn_mappin_start);
                                    marker.setIcon(icon);
                                }
                            });
                        } else if (i == size - 1) {
                            df.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Icon icon = IconFactory.getInstance(df.getActivity()).fromResource(R.drawable.icn_mappin_end);
                                    marker.setIcon(icon);
                                }
                            });
                        } else {
                            df.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Icon icon = IconFactory.getInstance(df.getActivity()).fromResource(R.drawable.icn_mappin);
                                    marker.setIcon(icon);
                                }
                            });
                        }
                    }

                    List<HashMap<String, String>> vertices = place.getVertices();
                    if (vertices != null) {
                        for (HashMap<String, String> hmVertex : vertices) {
                            double lat = Double.parseDouble(hmVertex.get("lat"));
                            double lng = Double.parseDouble(hmVertex.get("lng"));
                            LatLng pt = new LatLng(lat, lng);

                            builder.include(pt);
                            counter++;
                        }
                    }
                }

                Log.d("CalculateTask", "ascent: " + Double.toString(ascent));
                Log.d("CalculateTask", "descent: " + Double.toString(descent));

                // Difficulty comes from Utils.calculateLevel on the totals and is saved on the
                // route with them.
                int level = Utils.calculateLevel(distance, ascent);

                df.mRoute.setDistance(distance);
                df.mRoute.setAscent(ascent);
                df.mRoute.setDescent(descent);
                df.mRoute.setDifficulty(level);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (mweakDirectionFragment == null) return;
            DirectionFragment df = mweakDirectionFragment.get();

            if (df != null && df.isAdded()) {
                double distance = df.mRoute.getDistance();
                double ascent = df.mRoute.getAscent();
                double descent = df.mRoute.getDescent();
                int level = df.mRoute.getDifficulty();
                df.mtvDistance.setText(Utils.getDistance(distance));
                // A non-positive ascent is treated as unknown, so ascent, descent and level all
                // show 'N/A'.
                if (ascent > 0) {
                    df.mtvAscent.setText(Utils.getDistance_m(ascent));
                    df.mtvDescent.setText(Utils.getDistance_m(descent));
                    df.mtvLevel.setText(level + "");
                } else {
                    df.mtvAscent.setText("N/A");
                    df.mtvDescent.setText("N/A");
                    df.mtvLevel.setText("N/A");
                }

                Bundle bundle = df.getArguments();
                // Only routes opened with _id and _type arguments get an automatic fit, and only
                // once per MMap.
                if (!bNewRouteMoveCameraInit && bundle != null && bundle.containsKey("_id") && bundle.containsKey("_type") && counter > 0) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 20));
                    bNewRouteMoveCameraInit = true;
                }

                // -1 means no drag edit, so the work is done. Otherwise, an empty queue means the
                // last redrawn leg just finished, so the edit state is reset; a non-empty queue
                // starts the next leg.
                if (mModifyPlaceIndex == -1) {
                    if (df.isAdded()) {
                        df.showProgress(false);
                    }
                } else {
                    if (mListModifyPlace.isEmpty()) {
                        mModifyPlaceIndex = -1;
                        if (df.isAdded()) {
                            df.showProgress(false);
                        }
                    } else {
                        modifyDirections();
                    }
                }
            }
        }
    }

    /**
     * First step of the leg chain: asks Mapbox Directions for origin→dest and passes the raw JSON
     * to ParserTask.
     */
    private class DirectionsTask extends AsyncTask<Void, Void, String> {

        /**
         * Profiles are tried in this order, so cycling is preferred and walking, then driving, are
         * used only as fallbacks.
         */
        private String MODE[] = new String[]{"mapbox/cycling", "mapbox/walking", "mapbox/driving"};

        private MyPlace myPlaceOrigin;
        private MyPlace myPlaceDest;

        /**
         * Must be called before execute, since doInBackground reads both places.
         */
        public void setPlace(MyPlace origin, MyPlace dest) {
            myPlaceOrigin = origin;
            myPlaceDest = dest;
        }

        /**
         * Shows the fragment's progress indicator; ParserTask on failure, or CalculateTask at the
         * end of the chain, hides it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            if (mweakDirectionFragment == null) return;
            DirectionFragment df = mweakDirectionFragment.get();

            if (df != null && df.isAdded()) {
                if (df.isAdded()) {
                    df.showProgress(true);
                }
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Stays empty unless some profile answers 'Ok'. ParserTask then cannot parse it and
            // reports a directions error for dest.
            String data = "";
            for (int i = 0; i < MODE.length; i++) {
                try {
                    LatLng origin = new LatLng(myPlaceOrigin.getLatitude(), myPlaceOrigin.getLongitude());
                    LatLng dest = new LatLng(myPlaceDest.getLatitude(), myPlaceDest.getLongitude());
                    String path = getDirectionsUrl(origin, dest, MODE[i]);
                    String routeData = downloadUrl(path);

                    // A failed download returns an empty string, which makes this constructor
                    // throw. The catch then stops the loop, so no later profile is tried after a
                    // network or parse failure.
                    JSONObject jObject = new JSONObject(routeData);
                    MDirectionsJSONParser parser = new MDirectionsJSONParser();
                    String routeCode = parser.parseCode(jObject);

                    // Only the exact code 'Ok' is accepted; any other code moves on to the next
                    // profile.
                    if (routeCode.equals("Ok")) {
                        Log.d(TAG, "MODE: " + MODE[i]);

                        data = routeData;
                        break;
                    }
                } catch (Exception e) {
                    Log.d(TAG, "downloadUrl Exception: " + e.toString());
                    break;
                }
            }

            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Parsing runs in a separate AsyncTask, and both places are passed along so the result
            // can be stored on dest.
            ParserTask parserTask = new ParserTask();
            parserTask.setPlace(myPlaceOrigin, myPlaceDest);
            parserTask.execute(result);
        }
    }

    /**
     * Second step: parses vertices, total distance and turn-by-turn steps from the Directions
     * JSON, draws the leg and stores all of it on the destination place.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<HashMap<String, String>>> {

        private MyPlace myPlaceOrigin;
        private MyPlace myPlaceDest;

        String overviewPolyline = null;
        double distance = 0;
        List<TurnByTurn> listTurnByTurn = null;

        public void setPlace(MyPlace origin, MyPlace dest) {
            myPlaceOrigin = origin;
            myPlaceDest = dest;
        }

        // Parsing the data in non-ui thread
        @Override
        protected List<HashMap<String, String>> doInBackground(String... jsonData) {
            JSONObject jObject;
            List<HashMap<String, String>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                MDirectionsJSONParser parser = new MDirectionsJSONParser();
                routes = parser.parseVertices(jObject);

                // Encodes the vertices into a compact polyline string, kept on the place as its
                // overview path.
                overviewPolyline = Utils.encodePoly2(routes);
                distance = parser.parseDistance(jObject);
                listTurnByTurn = parser.parseTurnByTurn(jObject);

                Log.i(TAG, "overviewPolyline length:" + overviewPolyline.length());
                Log.i(TAG, "overviewPolyline:" + overviewPolyline);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return routes;
        }

        // Executed after the complete execution of doInBackground() method
        @Override
        protected void onPostExecute(List<HashMap<String, String>> result) {
            super.onPostExecute(result);
            if (mweakDirectionFragment == null) return;
            DirectionFragment df = mweakDirectionFragment.get();

            if (df != null && df.isAdded()) {
                // Null or empty means the JSON gave no route. The leg is reported as failed for
                // dest and the chain stops here, without CalculateTask.
                if (result == null || result.size() == 0) {
                    if (df.isAdded()) {
                        df.showProgress(false);
                        df.showDirectionsError(myPlaceDest);
                    }
                    return;
                }

                ArrayList<LatLng> listLatLng = new ArrayList<LatLng>();
                PolylineOptions polylineOptions = new PolylineOptions();

                for (int i = 0; i < result.size(); i++) {
                    HashMap<String, String> point = result.get(i);

                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);

                    listLatLng.add(position);
                }

                Log.i(TAG, "listLatLng size:" + listLatLng.size());

                polylineOptions.addAll(listLatLng);
                polylineOptions.width(8);
                polylineOptions.color(Color.BLUE);

                Polyline polyline = mMap.addPolyline(polylineOptions);

                // All leg data lives on the destination place, which GeocoderHandler's modify case
                // relies on when it removes legs.
                myPlaceDest.setOverviewPolyline(overviewPolyline);
                myPlaceDest.setPolyline(polyline);
                myPlaceDest.setVertices(result);
                myPlaceDest.setDistance(distance);
                myPlaceDest.setListTurnByTurn(listTurnByTurn);
                df.mMyPlaceAdapter.notifyDataSetChanged();

                // The chain continues through ElevationDownloadTask, whose completion starts
                // CalculateTask.
                ElevationDownloadTask elevationDownloadTask = new ElevationDownloadTask();
                elevationDownloadTask.setPlace(myPlaceOrigin, myPlaceDest);
                elevationDownloadTask.execute(getElevationUrl(overviewPolyline));
            }
        }
    }

    /**
     * Third step of the leg chain. Its background step returns null without using the URL it
     * receives, and onPostExecute starts CalculateTask to finish the chain.
     */
    private class ElevationDownloadTask extends AsyncTask<String, Void, String> {

        private MyPlace myPlaceOrigin;
        private MyPlace myPlaceDest;

        double ascent = 0;
        double descent = 0;

        public void setPlace(MyPlace origin, MyPlace dest) {
            myPlaceOrigin = origin;
            myPlaceDest = dest;
        }

        protected String doInBackground(String... url) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            new CalculateTask().execute();
        }
    }

    /**
     * On a new thread, builds a place message and sends it to handler. The address is a 'Site N'
     * label from the static counter, not a geocoded one; for example, the third call gives 'Site
     * 3'. FLAG becomes message.what, and handleMessage runs on the looper of the thread that
     * created handler.
     */
    public static void getAddressFromLocation(final double latitude, final double longitude, final Context context, final Handler handler, int FLAG) {
        final int flag = FLAG;
        Thread thread = new Thread() {
            @Override
            public void run() {
                mSiteIndex++;
                String result = "Site " + mSiteIndex;

                Message message = Message.obtain();
                message.setTarget(handler);

                if (result != null) {
                    message.what = flag;
                    Bundle bundle = new Bundle();
                    bundle.putString("address", result);
                    bundle.putDouble("Latitude", latitude);
                    bundle.putDouble("Longitude", longitude);
                    message.setData(bundle);
                } else {
                    message.what = flag;
                    Bundle bundle = new Bundle();
                    bundle.putString("address", context.getString(R.string.unknown_address_text));
                    bundle.putDouble("Latitude", latitude);
                    bundle.putDouble("Longitude", longitude);
                    message.setData(bundle);
                }
                message.sendToTarget();
            }
        };
        thread.start();
    }

    /**
     * Builds a Mapbox Directions v5 request for one profile, with longitude first in each
     * coordinate pair. For example, origin lat 10, lng 20 and dest lat 11, lng 21 give
     * '20.0,10.0;21.0,11.0'. steps=true requests step instructions, which ParserTask turns into
     * turn-by-turn entries.
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest, String mode) {
        double origin_lat = origin.getLatitude();
        double origin_lng = origin.getLongitude();
        double dest_lat = dest.getLatitude();
        double dest_lng = dest.getLongitude();
        String points = "" + origin_lng + "," + origin_lat + ";" + dest_lng + "," + dest_lat;

        Context context = MainApplication.mContext;

        // Key
        String KEY_PARM = "access_token=" + context.getString(R.string.mapbox_access_token);

        // Format
        String FORMAT_PARM = "steps=true&" + KEY_PARM;

        String url = "https://api.mapbox.com/directions/v5/" + mode + "/" + points + "?" + FORMAT_PARM;

        // The token value is masked with asterisks before logging.
        Log.i(TAG, "getDirectionsURL--->: " + url.replaceAll("access_token=[^&]*", "access_token=***"));

        return url;
    }

    /**
     * Downloads the response body from the url passed
     */
    private String downloadUrl(String strUrl) throws IOException {
        // Stays empty on any failure, because the catch only logs; callers get '' rather than an
        // exception.
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);

            // Creating an http connection to communcate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            // Lines are joined without separators, which leaves a JSON body intact.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        } catch (Exception e) {
            Log.e(TAG, "Exception while downloading url");
            e.printStackTrace();
        } finally {
            // Closing in finally can still throw IOException, the only exception this method
            // passes on.
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        Log.d("downloadUrl", "url:" + strUrl.replaceAll("access_token=[^&]*", "access_token=***") + "---->   downloadurl:" + data);
        return data;
    }

    private String getElevationUrl(String path) {
        Log.d(TAG, "getElevationUrl");

        return "";
    }

    /**
     * Adds a place supplied by the caller. The bundle must carry address, Latitude and Longitude
     * and may carry id and name, which is how GeocoderHandler reads it, and what = 1 is
     * MESSAGE_WHAT_ADD_PLACE. The handler is created on the calling thread, so that thread needs a
     * looper, and the camera animation starts before the message is handled.
     */
    @Override
    public void tagPlace(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        Message message = Message.obtain();
        message.setTarget(new GeocoderHandler());
        message.what = 1;
        message.setData(bundle);
        message.sendToTarget();

        double latitude = bundle.getDouble("Latitude");
        double longitude = bundle.getDouble("Longitude");
        LatLng point = new LatLng(latitude, longitude);
        CameraPosition cp = new CameraPosition.Builder().target(point).zoom(15 + 0.5).bearing(0).tilt(0).build();
        changeCamera(CameraUpdateFactory.newCameraPosition(cp), null);
    }

    @Override
    public String getMapUrl(String path) {
        return getStaticMapUrl(path);
    }

    /**
     * Builds a Mapbox Static Images URL on the streets-v10 style. path is an encoded polyline,
     * URL-encoded and placed in a path overlay; 'auto' fits the view to the overlay and the image
     * is 400x400. It is static so SaveTask_noTurnByTurn and getMapUrl can share it.
     */
    public static String getStaticMapUrl(String path) {

        Log.d(TAG, "getStaticMapUrl");

        final String EQ = "=";
        final String SLASH = "/";

        String encodePath = URLEncoder.encode(path);

        final String STATIC_PARAM = "path-7+00f-0.5(" + encodePath + ")";
        final String STATIC_SIZE = "auto";
        final String STATIC_DIMENSION = "400x400";

        // Key
        String KEY_PARM = "access_token" + EQ + MainApplication.mContext.getString(R.string.mapbox_access_token);

        final String STATIC_PREFIX = "https://api.mapbox.com/styles/v1/";
        final String STATIC_SUFFIX = SLASH + STATIC_SIZE + SLASH + STATIC_DIMENSION + "?" + KEY_PARM;

        String map_username = "mapbox";
        String map_style_id = "streets-v10";

        String url = STATIC_PREFIX + map_username + SLASH + map_style_id + SLASH + "static" + SLASH + STATIC_PARAM + STATIC_SUFFIX;
        Log.d(TAG, "  url=" + url.replaceAll("access_token=[^&]*", "access_token=***"));

        return url;
    }

    private void setModifyPlaceIndex(int index) {
        mModifyPlaceIndex = index;
    }

    /**
     * Uses the queue one leg at a time: starts directions for the first two entries, then drops
     * the first so the second becomes the next origin. For example, [A, B, C] starts A→B and
     * leaves [B, C]; the next call starts B→C and, with one entry left, clears the list. Fewer
     * than two entries does nothing.
     */
    public void modifyDirections() {
        Log.d(TAG, " modifyDirections");

        if (mListModifyPlace != null && mListModifyPlace.size() >= 2) {

            MyPlace origin = mListModifyPlace.get(0);
            MyPlace dest = mListModifyPlace.get(1);

            DirectionsTask task = new DirectionsTask();
            task.setPlace(origin, dest);
            task.execute();

            mListModifyPlace.remove(0);
            if (mListModifyPlace.size() == 1) {
                mListModifyPlace.clear();
            }
        }
    }

    /**
     * Draws a recorded track. Points with a zero latitude or longitude break the track, and each
     * run of valid points becomes one PolylineOptions in polylineOptionsList. Start and end
     * markers go on the first and last valid points, the camera zooms at the start by how far the
     * track reaches, and the save button is hidden when no segment forms.
     */
    @Override
    public void setRecordRouteMap(RecordRouteActivity recordRouteActivity) {
        Log.d(TAG, "setRecordRouteMap mLatLng size:" + recordRouteActivity.mLatLng.size());

        if (recordRouteActivity.mLatLng.size() > 0) {

            boolean bStart = true;
            boolean bEnd = true;
            LatLng pt_start = null;

            int size = recordRouteActivity.mLatLng.size();
            PolylineOptions polylineOptions = new PolylineOptions();
            // Replaced on each call, then read later by doPlaceTask_sectionFormZero.
            polylineOptionsList = new ArrayList<>();
            // Largest distance in km from the start to any later valid point, seeded with the
            // distance between the first two samples.
            double diff = 0;

            if (recordRouteActivity.mLatLng.size() > 1) {
                LatLng pt_1 = new LatLng(recordRouteActivity.mLatLng.get(0).latitude, recordRouteActivity.mLatLng.get(0).longitude);
                LatLng pt_2 = new LatLng(recordRouteActivity.mLatLng.get(1).latitude, recordRouteActivity.mLatLng.get(1).longitude);

                diff = getMapDistance(pt_1, pt_2);
            }

            for (int i = 0; i < recordRouteActivity.mLatLng.size(); i++) {

                // A zero coordinate marks a gap; for example, samples V V 0 V V give two segments
                // of two points each.
                if (recordRouteActivity.mLatLng.get(i).longitude != 0 && recordRouteActivity.mLatLng.get(i).latitude != 0) {
                    polylineOptions.add(new LatLng(recordRouteActivity.mLatLng.get(i).latitude, recordRouteActivity.mLatLng.get(i).longitude));
                    if (bStart) {
                        pt_start = new LatLng(recordRouteActivity.mLatLng.get(i).latitude, recordRouteActivity.mLatLng.get(i).longitude);
                        mMap.addMarker(new MarkerOptions().position(new LatLng(recordRouteActivity.mLatLng.get(i).latitude, recordRouteActivity.mLatLng.get(i).longitude))
                                .title(recordRouteActivity.mapStart));
                        bStart = false;
                    }

                    if (i + 1 < recordRouteActivity.mLatLng.size()) {
                        // Each next valid point is compared with the start, not with its
                        // neighbour, so diff measures reach rather than path length.
                        if (recordRouteActivity.mLatLng.get(i + 1).longitude != 0 && recordRouteActivity.mLatLng.get(i + 1).latitude != 0 && pt_start != null) {
                            LatLng pt_2 = new LatLng(recordRouteActivity.mLatLng.get(i + 1).latitude, recordRouteActivity.mLatLng.get(i + 1).longitude);
                            double tmpdiff = getMapDistance(pt_start, pt_2);

                            if (tmpdiff > diff)
                                diff = tmpdiff;
                        }
                    }

                } else if (polylineOptions.getPoints() != null && polylineOptions.getPoints().size() > 0) {
                    polylineOptionsList.add(polylineOptions);

                    polylineOptions = new PolylineOptions();

                }
                // Closes the last segment when the track ends on a valid point. A segment ended by
                // a gap was already added and reset above, so it is not added twice.
                if (i == recordRouteActivity.mLatLng.size() - 1 && polylineOptions.getPoints().size() > 0) {
                    polylineOptionsList.add(polylineOptions);

                    polylineOptions = new PolylineOptions();
                }

                // Scans from the end on the same loop counter: iteration i checks index size-1-i,
                // so the first valid point from the end gets the end marker.
                if (bEnd) {

                    if (recordRouteActivity.mLatLng.get(recordRouteActivity.mLatLng.size() - 1 - i).longitude != 0 && recordRouteActivity.mLatLng.get(recordRouteActivity.mLatLng.size() - 1 - i).latitude != 0) {
                        mMap.addMarker(new MarkerOptions().position(new LatLng(recordRouteActivity.mLatLng.get(size - 1 - i).latitude, recordRouteActivity.mLatLng.get(size - 1 - i).longitude))
                                .title(recordRouteActivity.mapEnd));
                        bEnd = false;
                    }
                }
            }


            if (pt_start != null) {
                // Zoom by reach: under 0.2 km gives 20, 0.2 to 1 km gives 17, 1 to 3 km gives 15,
                // and anything else 13. A reach of exactly 0.2 or 1 matches none of the open
                // ranges and gets 13.
                if (diff < 0.2) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pt_start, 20));
                } else if (diff > 0.2 && diff < 1) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pt_start, 17));
                } else if (diff > 1 && diff < 3) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pt_start, 15));
                } else {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pt_start, 13));
                }
            }

            // Each segment is drawn separately so gaps stay visible, and its Polyline is appended
            // to polylines in the same order.
            for (PolylineOptions pl : polylineOptionsList) {
                pl.color(Color.BLUE);
                Polyline polyline = mMap.addPolyline(pl);
                polylines.add(polyline);
                polyline.setWidth(10);
            }

            if (polylineOptionsList.size() <= 0) {
                recordRouteActivity.mSaveBtn.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Turns the recorded segments into a route and asks for a name. Totals come from the
     * activity's recorded data, each segment becomes a MyPlace at its own end, and sampled points
     * form the thumbnail path. The save dialog is shown on the UI thread, and its OK button starts
     * SaveTask_noTurnByTurn.
     */
    private class PlaceTask_sectionFormZero extends AsyncTask<List<PolylineOptions>, Integer, List<PolylineOptions>> {

        private WeakReference<Activity> weakActivity;

        PlaceTask_sectionFormZero(RecordRouteActivity recordActivity) {
            weakActivity = new WeakReference<>(recordActivity);
        }

        @Override
        protected List<PolylineOptions> doInBackground(List<PolylineOptions>... params) {
            RecordRouteActivity recordActivity = (RecordRouteActivity) weakActivity.get();
            if (recordActivity == null) return null;

            long dateCalendar = Calendar.getInstance().getTimeInMillis();
            Context context = recordActivity;
            // Default name for the dialog, built from the format_filename string and the time this
            // task started.
            String filename = context.getString(R.string.format_filename, Utils.getDateTime("yyyyMMddHHmmss", dateCalendar));

            float distance = recordActivity.myData.distance;
            float ascent = recordActivity.myData.totalAscent;
            int descent = recordActivity.myData.totalDescent;
            double totalDistance = distance;
            double totalascent = ascent;
            // Difficulty is computed from the recorded distance and total ascent with the same
            // Utils.calculateLevel that CalculateTask uses.
            int level = Utils.calculateLevel(totalDistance, totalascent);

            recordActivity.myRoute.setDistance(totalDistance);
            recordActivity.myRoute.setAscent(totalascent);
            recordActivity.myRoute.setDifficulty(level);

            // Reset on each run so points from an earlier save are not mixed in.
            reduceLatLng = new ArrayList<>();
            final List<PolylineOptions> result = params[0];
            List<MyPlace> polyplaceList = new ArrayList<>();
            if (result != null && result.size() > 0) {

                // The first place is a start point at the first point of segment 0, and each
                // segment then adds a place at its own last point, so n segments give n + 1
                // places.
                LatLng latLng = result.get(0).getPoints().get(0);
                MyPlace place = new MyPlace(latLng.getLatitude(), latLng.getLongitude(), recordActivity.mapStart);
                place.setName(recordActivity.mapStart);
                polyplaceList.add(place);

                for (int i = 0; i < result.size(); i++) {
                    latLng = result.get(i).getPoints().get(0);
                    LatLng latLng_last = result.get(i).getPoints().get(result.get(i).getPoints().size() - 1);
                    place = new MyPlace(latLng_last.getLatitude(), latLng_last.getLongitude(), "");
                    place.setName("");

                    // Takes polylines.get(i) as the line drawn for segment i by setRecordRouteMap.
                    Polyline polyline = polylines.get(i);
                    List<LatLng> _list = result.get(i).getPoints();
                    String path = Utils.encodePoly_M(_list);
                    List<HashMap<String, String>> listDirection = new ArrayList<>();
                    int nonGap = 1;
                    int Gap = 15;
                    int stride;
                    // Short tracks keep every point and longer ones keep every 15th. For example,
                    // a 100-point segment with stride 15 keeps indices 0, 15, …, 90, which is
                    // seven vertices.
                    if (distance < 1000) {
                        stride = nonGap;
                    } else {
                        stride = Gap;
                    }
                    for (int j = 0; j < _list.size(); j = j + stride) {
                        reduceLatLng.add(_list.get(j));
                        HashMap<String, String> hmVertex = new HashMap<>();
                        hmVertex.put("lat", String.valueOf(_list.get(j).getLatitude()));
                        hmVertex.put("lng", String.valueOf(_list.get(j).getLongitude()));
                        hmVertex.put("alt", String.valueOf(1));
                        listDirection.add(hmVertex);
                    }

                    // Only the last segment's place gets the end text as its address; the others
                    // have empty names and addresses.
                    if (i == result.size() - 1) {
                        place.setAddress(recordActivity.mapEnd);
                    }

                    place.setPolyline(polyline);
                    place.setOverviewPolyline(path);
                    place.setVertices(listDirection);
                    place.setMarker(null);
                    polyplaceList.add(place);
                }
            }

            recordActivity.myRoute.setListMyPlace(polyplaceList);

            // Runs when the user confirms the dialog. An empty name only shows a toast. Otherwise
            // the name and the create and update times are set from the task's start time, and the
            // route is saved to a yyyyMMddHHmmss.json file in the app's external files directory.
            MyDialogFragment.InputDialogCallback callback = new MyDialogFragment.InputDialogCallback() {
                @Override
                public void clickPositiveButton(String text) {
                    if (text.isEmpty()) {
                        Toast.makeText(recordActivity, "input is empty", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(recordActivity, text, Toast.LENGTH_SHORT).show();
                        recordActivity.myRoute.setName(text);
                        String datetime = Utils.getDateTime("yyyy-MM-dd HH:mm:ss", dateCalendar);
                        recordActivity.myRoute.setDatetimeCreate(datetime);
                        recordActivity.myRoute.setDatetimeUpdate(datetime);

                        File filesDir = recordActivity.getExternalFilesDir(null);
                        String savefilename = Utils.getDateTime("yyyyMMddHHmmss", dateCalendar) + ".json";
                        File file = new File(filesDir, savefilename);
                        String filepath = file.getPath();
                        new SaveTask_noTurnByTurn(recordActivity, reduceLatLng).execute(filepath);
                    }
                }

                @Override
                public void clickNegativeButton() {

                }
            };

            HashMap<String, String> hmArgs = new HashMap<>();
            hmArgs.put("title_text", recordActivity.getString(R.string.save_route));
            hmArgs.put("pos_btn_text", recordActivity.getString(R.string.ok));
            hmArgs.put("neg_btn_text", recordActivity.getString(R.string.cancel));
            hmArgs.put("default_text", filename);

            final MyDialogFragment dialog = new MyDialogFragment(callback, hmArgs);
            // Dialogs have to be shown on the UI thread, so the show call is posted from
            // doInBackground.
            recordActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.show(recordActivity.getFragmentManager(), "Save");
                }
            });
            return params[0];
        }

        /**
         * execute calls onPreExecute right away, so numMax must already be set, which
         * doPlaceTask_sectionFormZero does just before. The maximum is set only while it is still
         * 0.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            RecordRouteActivity recordActivity = (RecordRouteActivity) weakActivity.get();
            if (recordActivity == null) return;

            recordActivity.mRecordSaveMapProgress.setVisibility(View.VISIBLE);

            if (recordActivity.mRecordSaveMapProgress.getVisibility() == View.VISIBLE && recordActivity.mRecordSaveMapProgress.getMax() == 0) {
                recordActivity.mRecordSaveMapProgress.setMax(recordActivity.numMax);
                Log.d(TAG, "ProgressBar_Max = " + recordActivity.numMax);
            }
        }

        @Override
        protected void onPostExecute(List<PolylineOptions> result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Saves the recorded route: fetches a static-map thumbnail of the sampled path and writes the
     * route JSON to the given file. On success it stores the path, a Base64 thumbnail, a timestamp
     * id and type 'MR', then inserts the route into the database.
     */
    private class SaveTask_noTurnByTurn extends AsyncTask<String, Void, Boolean> {

        List<LatLng> reduceLatLng = new ArrayList<>();
        private WeakReference<Activity> weakActivity;

        public SaveTask_noTurnByTurn(RecordRouteActivity refer, List<LatLng> reduceLatLng) {
            weakActivity = new WeakReference<>(refer);
            this.reduceLatLng = reduceLatLng;
        }

        @Override
        protected Boolean doInBackground(String... filepath) {
            RecordRouteActivity recordActivity = (RecordRouteActivity) weakActivity.get();
            // Returns null when the activity is gone. A cleared weak reference stays cleared, so
            // onPostExecute also returns early and never reads this null result.
            if (recordActivity == null) return null;

            // Network fetch for the thumbnail; a null bitmap is kept and later saved as an empty
            // thumbnail string.
            recordActivity.mbitmapThumbnail = RecordRouteActivity.getBitmapFromURL(getStaticMapUrl(Utils.encodePoly_M(reduceLatLng)));

            JSONObject strJson = MyRouteJSONMaker.makeRouteJson(recordActivity.myRoute);
            if (recordActivity.saveJsonFile(strJson, filepath[0])) {
                String strThumbnail = "";
                if (recordActivity.mbitmapThumbnail != null) {
                    strThumbnail = Utils.encodeTobase64(recordActivity.mbitmapThumbnail);// Base64字串
                }
                recordActivity.myRoute.setFilePath(filepath[0]);
                recordActivity.myRoute.setThumbnail(strThumbnail);
                long id = 0;
                String datetime = Utils.getDateTime("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTimeInMillis());
                // The id is the save time in yyyy-MM-dd HH:mm:ss form.
                recordActivity.myRoute.setId(datetime);
                recordActivity.myRoute.setType("MR");
                id = DataBaseUtils.insertRoute(recordActivity, recordActivity.myRoute);
                // An insert result of -1 is treated as failure.
                if (id == -1) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            RecordRouteActivity recordActivity = (RecordRouteActivity) weakActivity.get();
            if (recordActivity == null) return;

            if (result) {
                Log.d("TAG_saveBtn", result + "");
                Toast.makeText(recordActivity, "Save Successfully", Toast.LENGTH_SHORT).show();
            } else {
                Log.d("TAG_saveTask", "error");
                Toast.makeText(recordActivity, "Save Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sets the progress maximum to the number of 15-sample blocks, rounded up; for example, 31
     * samples give 31/15 = 2 plus 1 for the remainder, which is 3. Uses the segments from the last
     * setRecordRouteMap call, so that method must run first.
     */
    @Override
    public void doPlaceTask_sectionFormZero(RecordRouteActivity recordRouteActivity) {
        Loog.d(TAG, "do doPlaceTask_sectionFormZero");
        mPlaceTask_sectionFormZero = new PlaceTask_sectionFormZero(recordRouteActivity);
        int size = recordRouteActivity.mLatLng.size();
        recordRouteActivity.numMax = size/15 + ((size%15) > 0 ?1:0);

        mPlaceTask_sectionFormZero.execute(polylineOptionsList);
    }

    /**
     * Great-circle distance in kilometres by the spherical law of cosines on a 6371 km radius,
     * after converting degrees to radians. For example, two equator points 1° of longitude apart
     * give acos(cos 0.017453) = 0.017453 rad, times 6371, which is about 111.2 km.
     */
    public double getMapDistance(LatLng point1, LatLng point2) {
        double latitude1 = point1.getLatitude() * 0.017453292519943295;
        double latitude2 = point2.getLatitude() * 0.017453292519943295;
        double longitude1 = point1.getLongitude() * 0.017453292519943295;
        double longitude2 = point2.getLongitude() * 0.017453292519943295;
        // For points that coincide, rounding can push the acos argument just above 1, so it is
        // capped at 1 to keep Math.acos from returning NaN.
        return 6371 * Math.acos(Math.min(1.0, Math.sin(latitude1) * Math.sin(latitude2) + Math.cos(latitude1) * Math.cos(latitude2) * Math.cos(longitude2 - longitude1)));
    }

    /**
     * Registered only when map clicks are enabled; each tap becomes a new place through
     * addMapPlace.
     */
    @Override
    public void onMapClick(@NonNull LatLng point) {
        Loog.d(TAG, "onMapClick");
        addMapPlace(point);
    }

    /**
     * Adds long-press dragging on top of the MapView. A finger down on a marker schedules the long
     * press, and a finger up cancels it and, after a drag, ends the drag. While the long press is
     * active, touch events move the marker under the finger and are consumed; returning false lets
     * the map handle the event as usual.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.d("penny", "onTouch:" + event.getX() + "," + event.getY());

        if (event != null) {
            int action = event.getAction();

            PointF point = new PointF(event.getX(), event.getY());
            // Hit box around the touch: 42 px plus density-scaled padding on each side. For
            // example, density 2 gives 42 + 2×8 = 58 px wide and 42 + 2×20 = 82 px high.
            float width = 42f;
            float height = 42f;
            float padding_width = 4 * mscreenDensity;
            float padding_height = 10 * mscreenDensity;
            RectF tapRect = new RectF(point.x - width / 2 - padding_width, point.y - height / 2 - padding_height,
                    point.x + width / 2 + padding_width, point.y + height / 2 + padding_height);

            Log.d("penny", "point= " + point.x + "," + point.y);
            Log.d("penny", "tapRect= " + tapRect.left + "/" + tapRect.top + "/" + tapRect.right + "/" + tapRect.bottom);

            long newSelectedMarkerId = -1;
            try {
                // The first marker whose screen position falls in the box wins; later overlapping
                // markers are ignored.
                List<Marker> markerList = mMap.getMarkers();
                if (markerList != null && !markerList.isEmpty()) {
                    for (Marker marker : markerList) {

                        PointF markerPoint = mMap.getProjection().toScreenLocation(marker.getPosition());

                        if (tapRect.contains(markerPoint.x, markerPoint.y)) {
                            Log.d("penny", "found!!!!");
                            newSelectedMarkerId = marker.getId();
                            break;
                        }
                    }
                }

                List<Marker> selectedMarkers = mMap.getSelectedMarkers();
                Log.d("penny", "selectedMarkers.size= " + selectedMarkers.size());
                Log.d("penny", "newSelectedMarkerId=" + newSelectedMarkerId);

                // Lifting away from any marker cancels a pending long press, so the next touch
                // does not start in drag mode.
                if (newSelectedMarkerId < 0 && action == MotionEvent.ACTION_UP) {
                    mHandler.removeCallbacks(mRunnableLongPressed);
                    mIsLongPressed = false;
                }
                if (newSelectedMarkerId >= 0) {
                    if (action == MotionEvent.ACTION_DOWN) {
                        mHandler.postDelayed(mRunnableLongPressed, 1000);

                    } else if (action == MotionEvent.ACTION_UP) {
                        Log.d("penny", "ACTION_UP!!!");

                        mHandler.removeCallbacks(mRunnableLongPressed);

                        // A drag is reported only after a completed long press that actually moved
                        // a marker. A long press without movement leaves mDragMarker null and
                        // changes nothing.
                        if (mIsLongPressed && mDragMarker != null) {
                            Log.d("penny", " Marker~ " + mDragMarker.getPosition().getLatitude() + ", " + mDragMarker.getPosition().getLongitude());
                            onDragMarkerEnd(mDragMarker);
                        }

                        mIsLongPressed = false;    //initial
                        mDragMarker = null;
                    }

                    // ACTION_UP has just cleared the flag, so only later events of a live long
                    // press move the marker.
                    if (mIsLongPressed) {
                        List<Annotation> annotationList = mMap.getAnnotations();
                        int size = annotationList.size();
                        Log.d("penny", "annotations.size=" + size);
                        for (int i = 0; i < size; i++) {
                            Annotation annotation = annotationList.get(i);
                            if (annotation instanceof Marker && annotation.getId() == newSelectedMarkerId) {
                                // A selected marker is not dragged; returning false hands the
                                // event back to the map.
                                if (!selectedMarkers.isEmpty() && selectedMarkers.contains((Marker) annotation)) {
                                    return false;
                                }
                                Log.d("penny", "DRAG~~");
                                mDragMarker = (Marker) annotation;
                                ((Marker) annotation).setPosition(mMap.getProjection().fromScreenLocation(point));

                                // Consuming the event keeps the map from panning while the marker
                                // follows the finger.
                                return true;
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("penny", "Exception!!!");
            }
        }

        return false;
    }

    /**
     * Finds the route place that owns the dragged marker by marker id and records its index as the
     * edit in progress. It then sends the new position through getAddressFromLocation with the
     * modify code, which ends in GeocoderHandler's modify case. A marker that matches no place is
     * ignored.
     */
    private void onDragMarkerEnd(Marker dragMarker) {
        Log.d(TAG, "onDragMarkerEnd~ " + dragMarker.getPosition().getLatitude() + ", " + dragMarker.getPosition().getLongitude());

        if (mweakDirectionFragment == null) return;
        DirectionFragment df = mweakDirectionFragment.get();

        if (df != null && df.isAdded()) {
            int size = df.mRoute.getListMyPlace().size();
            for (int i = 0; i < size; i++) {
                MyPlace place = df.mRoute.getListMyPlace().get(i);
                if (((Marker) place.getMarker()).getId() != dragMarker.getId()) {
                    continue;
                }

                setModifyPlaceIndex(i);

                LatLng point = dragMarker.getPosition();
                getAddressFromLocation(point.getLatitude(), point.getLongitude(), df.getActivity(), new GeocoderHandler(), MESSAGE_WHAT_MODIFY_PLACE);

                Loog.d("penny", " " + i + "\n" + place.getAddress());
                break;
            }
        }
    }

    /**
     * While the fragment reports work in progress, shows a hint instead of adding a place.
     * Otherwise it vibrates and turns the point into a new place through the add code.
     */
    private void addMapPlace(LatLng point) {

        if (mweakDirectionFragment == null) return;
        DirectionFragment df = mweakDirectionFragment.get();

        if (df != null && df.isAdded()) {
            Loog.d(TAG, "addMapPlace");
            if (df.isProgressing()) {
                int duration = Toast.LENGTH_SHORT;
                Toast.makeText(df.getActivity(), R.string.hint_direction_progressing, duration).show();
            } else {
                Vibrator vibrator = (Vibrator) df.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
                getAddressFromLocation(point.getLatitude(), point.getLongitude(), df.getActivity(), new GeocoderHandler(), MESSAGE_WHAT_ADD_PLACE);
            }
        }
    }
}
