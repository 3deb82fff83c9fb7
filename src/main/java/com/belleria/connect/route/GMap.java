/*
 * GMap puts the Google Maps SDK behind the app's Map interface for three screens: route planning
 * in DirectionFragment, saving a recorded track in RecordRouteActivity, and showing a stored or
 * remote route in RouteDetailFragment or AllRouteDetailFragment. For planning, a map click, drag
 * or tagPlace call goes through getAddressFromLocation to GeocoderHandler, which adds or updates a
 * MyPlace and its marker. DirectionsTask, ParserTask, ElevationDownloadTask and CalculateTask then
 * run in that chain for each leg, and mListModifyPlace with mModifyPlaceIndex lets a drag edit
 * re-plan one or two legs in turn. For recording, setRecordRouteMap splits the GPS list into
 * segments (polylineOptionsList, polylines), and doPlaceTask_sectionFormZero turns them into
 * places and saves them through SaveTask_noTurnByTurn. Callers must call setMap before any drawing
 * and set the enable flags before initListener; the planning callbacks all read the one static
 * weak DirectionFragment reference.
 */
package com.belleria.connect.route;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.maps.CameraUpdate;
import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.MapView;
import com.google.android.libraries.maps.model.BitmapDescriptor;
import com.google.android.libraries.maps.model.BitmapDescriptorFactory;
import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.LatLngBounds;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.google.android.libraries.maps.model.Polyline;
import com.google.android.libraries.maps.model.PolylineOptions;
import com.sweetzpot.stravazpot.common.api.StravaConfig;
import com.sweetzpot.stravazpot.stream.api.StreamAPI;
import com.sweetzpot.stravazpot.stream.model.Stream;
import com.sweetzpot.stravazpot.stream.model.StreamType;
import com.belleria.connect.FitService;
import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.common.Constant;
import com.belleria.connect.common.DirectionsJSONParser;
import com.belleria.connect.common.ElevationJSONParser;
import com.belleria.connect.common.Loog;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the Map interface, this class is its own marker-click, map-click and marker-drag
 * listener, but these callbacks take effect only after initListener registers them according to
 * the enable flags.
 */
public class GMap implements Map,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerDragListener {
    /**
     * Most log calls use this tag, but several tasks log under their own tag strings, such as
     * "AllElevationTask", "CalculateTask" or "tester", so filter for those as well when tracing.
     */
    public static final String TAG = "GMap";

    /**
     * Creates a map wrapper without touching the static DirectionFragment reference, so any
     * fragment stored by an earlier newInstance(fragment) call stays in place for this instance
     * too.
     */
    public static Map newInstance() {
        return new GMap();
    }

    /**
     * Stores the fragment in the static weak reference that every planning callback and task
     * reads. Because the field is static, the last call wins for all GMap instances, and a
     * collected fragment makes those callbacks return quietly.
     */
    public static Map newInstance(DirectionFragment fragment) {
        mweakDirectionFragment = new WeakReference<>(fragment);
        return newInstance();
    }

    /**
     * Null until setMap receives a GoogleMap. The small helpers check it, but the task result
     * handlers call addMarker, addPolyline and moveCamera on it directly, so setMap must have run
     * before any task is started.
     */
    private GoogleMap mMap;
    /**
     * Set only when setMapView receives a real MapView. Without it, every lifecycle forward below
     * does nothing.
     */
    private MapView mMapView;
    /**
     * These three flags are read only inside initListener, so changing one after initListener has
     * run has no effect until initListener is called again.
     */
    private boolean mbMarkerClickEnable;    //OnMarkerClick
    private boolean mbMarkerDragEnable;     //OnMarkerDrag
    private boolean mbMapClickEnable;       //OnMapClick
    /**
     * Holds only the task started through doDirectionsTask. Legs started by modifyDirections
     * create their own DirectionsTask and are not stored here, so cancelDirectionsTask does not
     * reach them.
     */
    private DirectionsTask mDirectionsTask;
    private CalculateTask mCalculateTask;

    /**
     * Each task field keeps the most recently started task of its kind, so the matching cancel
     * method can stop it. Starting a new one replaces the reference without cancelling the old
     * one.
     */
    private GetRouteTask mGetRouteTask;
    private GetRouteTask_belleria mGetRouteTask_belleria;
    private GetRouteTask_belleriaCN mGetRouteTask_belleriaCN;

    private GetRouteTask_strava mGetRouteTask_strava;


    /**
     * Kept so the record-save task started by doPlaceTask_sectionFormZero has an owner; there is
     * no cancel method for it.
     */
    private PlaceTask_sectionFormZero mPlaceTask_sectionFormZero;
    /**
     * Created only in initMap, and only when a DirectionFragment is attached. getLocation uses it
     * without a null check, so initMap must have run first.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mlocationCallback;
    /**
     * Request and callback are rebuilt on each getLocation call; the callback field lets the
     * callback remove itself after the first usable fix.
     */
    private LocationRequest mlocationRequest;


    /**
     * Animates rather than jumps the camera. The callback may be null, and with no map attached
     * the call is only logged.
     */
    private void changeCamera(CameraUpdate update, GoogleMap.CancelableCallback
            callback) {
        if (mMap != null) {
            mMap.animateCamera(update, callback);
        } else {
            Log.d(TAG, "changeCamera mMap = null");
        }
    }

    /**
     * Turns on the my-location layer, then asks the fused provider for the last known fix and
     * centres on it through addMyLocation. If that request fails, it hands off to the fragment's
     * own getMyLocation. A successful request that yields a null location only gets a log line
     * from addMyLocation.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void initMap() {
        if (mMap == null) {
            return;
        }

        // Hides the toolbar that the SDK otherwise shows after a marker tap.
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.setMyLocationEnabled(true);

        // The map setup above also applies to the record and detail screens; everything below
        // needs an attached DirectionFragment.
        if (mweakDirectionFragment == null) {
            return;
        }

        final DirectionFragment fragment = mweakDirectionFragment.get();

        if (fragment != null && fragment.isAdded()) {
            // The client is bound to the fragment's activity and stored for later use by
            // getLocation.
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(fragment.getActivity());
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            Log.d(TAG, "FusedLocationClient.getLastLocation() onSuccess");
                            addMyLocation(
                                    fragment.getActivity(),
                                    location
                            );
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.d(TAG, "FusedLocationClient.getLastLocation() onFailure");
                            // Fallback when the fused provider cannot give a last location at all.
                            fragment.getMyLocation();
                        }
                    });
        }
    }

    /**
     * Turns a device fix into a route point and centres the map on it at zoom 15.5, facing north
     * with no tilt. A null location only logs and changes nothing.
     */
    public void addMyLocation(Context context, Location location) {
        if (location != null) {
            Log.d(TAG, "update Data gps " + location.getLatitude() + " " + location.getLongitude());
            Double lng = location.getLongitude();
            Double lat = location.getLatitude();
            LatLng latLng = new LatLng(lat, lng);
            // Reverse geocoding runs on its own thread and reports back as MESSAGE_WHAT_ADD_PLACE,
            // so the user's position is appended to the route like a map tap. If the route is
            // empty it becomes the start pin, and the handler then calls goDirections. The handler
            // is built on the calling thread, which needs a Looper; here that is the main thread.
            getAddressFromLocation(latLng.latitude,
                    latLng.longitude,
                    context,
                    new GeocoderHandler(),
                    MESSAGE_WHAT_ADD_PLACE
            );
            //移動地圖到指定視野
            changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                            .target(latLng)
                            .zoom(15.5f)
                            .bearing(0)
                            .tilt(0)
                            .build()),
                    null
            );
        } else {
            Log.d(TAG, "location == null");
        }

    }

    /**
     * Objects that are not a GoogleMap are ignored. The zoom ceiling of 18 also caps the later
     * camera moves that ask for more, such as the zoom of 20 in setRecordRouteMap, which ends up
     * at 18.
     */
    @Override
    public void setMap(Object map) {
        if (map != null && map instanceof GoogleMap) {
            mMap = (GoogleMap) map;
            mMap.setMaxZoomPreference(18f);
        }
    }

    /**
     * Lets callers check whether setMap has succeeded before using drawing methods that need the
     * map.
     */
    @Override
    public boolean isNull() {
        return mMap == null;
    }

    /**
     * These setters only store a flag; nothing changes on the map until initListener reads it.
     */
    @Override
    public void setMarkerClickEnable(boolean mbMarkerClickEnable) {
        this.mbMarkerClickEnable = mbMarkerClickEnable;
    }

    @Override
    public void setMapClickEnable(boolean mbMapClickEnable) {
        this.mbMapClickEnable = mbMapClickEnable;
    }

    @Override
    public void setMarkerDragEnable(boolean mbMarkerDragEnable) {
        this.mbMarkerDragEnable = mbMarkerDragEnable;
    }

    /**
     * Takes Object so callers need no SDK types. Anything that is not a Marker is ignored.
     */
    @Override
    public void removeMarker(Object marker) {
        if (marker != null && marker instanceof Marker) {
            ((Marker) marker).remove();
        }
    }

    /**
     * Same pattern as removeMarker, for route lines stored on MyPlace.
     */
    @Override
    public void removePolyline(Object polyline) {
        if (polyline != null && polyline instanceof Polyline) {
            ((Polyline) polyline).remove();
        }
    }

    /**
     * Pans to the marker at the current zoom after opening its info window. Objects that are not
     * markers are ignored.
     */
    @Override
    public void showMarkerInfoAndChangeCamera(Object object) {
        if (object != null && object instanceof Marker) {
            Marker marker = (Marker) object;
            marker.showInfoWindow();
            changeCamera(CameraUpdateFactory.newLatLng(marker.getPosition()), null);
        }
    }

    /**
     * Only registers listeners. A flag that is false leaves any listener set earlier in place
     * rather than clearing it.
     */
    @Override
    public void initListener() {
        if (mMap == null) {
            return;
        }

        if (mbMarkerClickEnable) {
            mMap.setOnMarkerClickListener(this);
        }
        if (mbMapClickEnable) {
            mMap.setOnMapClickListener(this);
        }
        if (mbMarkerDragEnable) {
            mMap.setOnMarkerDragListener(this);
        }
    }

    /**
     * Only a MapView is kept; any other FrameLayout leaves the previous view, or null, in place.
     */
    @Override
    public void setMapView(FrameLayout view) {
        if (view instanceof MapView) {
            mMapView = (MapView) view;
        }
    }

    /**
     * MapView needs every host lifecycle event forwarded to it; this and the following methods do
     * that, and each is a no-op when no MapView was set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (mMapView != null) {
            mMapView.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        Loog.d("tester", "onSart");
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

    @Override
    public void onStop() {
        Loog.d("tester", "onStop");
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
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    /**
     * Asks for a one-shot fresh location: balanced power, updates every 10 s or at most every 5 s,
     * and only after 75 m of movement. The first non-null fix is handled like the last known
     * location and then the callback unregisters itself. mFusedLocationClient must already exist
     * from initMap.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void getLocation() {
        if (mweakDirectionFragment == null) {
            return;
        }

        final DirectionFragment fragment = mweakDirectionFragment.get();

        if (fragment != null && fragment.isAdded()) {
            mlocationRequest = LocationRequest.create();
            mlocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            mlocationRequest.setFastestInterval(5 * 1000);
            mlocationRequest.setInterval(10 * 1000);
            //只有位置改變一定公尺才收到通知, 預設為0. 單位為公尺
            mlocationRequest.setSmallestDisplacement(75);
            mlocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult == null) {
                        return;
                    }

                    Location location = locationResult.getLastLocation();

                    if (location != null) {
                        Log.d(TAG, String.format("%s -- %s", location.getLatitude(), location.getLongitude()));
                        addMyLocation(
                                fragment.getActivity(),
                                location
                        );
                        // Removing the callback makes this one-shot; without it, every later fix
                        // would add another place to the route through addMyLocation.
                        mFusedLocationClient.removeLocationUpdates(mlocationCallback);
                    }
                }
            };

            Log.d(TAG, "FusedLocationClient requestLocationUpdates");
            // Delivering on the main looper matters because addMyLocation builds a Handler on the
            // current thread and moves the camera, and both need the UI thread.
            mFusedLocationClient.requestLocationUpdates(
                    mlocationRequest,
                    mlocationCallback,
                    Looper.getMainLooper()
            );
        }
    }

    /**
     * Padding shifts the map's visible centre and controls; without a map the call is dropped.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (mMap == null) {
            return;
        }

        mMap.setPadding(left, top, right, bottom); //左上右下
    }

    /**
     * Returning true consumes the tap, so the SDK's default behaviour, which moves the camera and
     * opens the window, does not run; only the info window is opened, and the camera stays where
     * it is.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.showInfoWindow(); //氣球自動顯示
        return true;
    }

    /**
     * The task reads the route file named by the fragment's mRoute and draws it on this map, so
     * setMap must have run first.
     */
    @Override
    public void doGetRouteTask(RouteDetailFragment object) {
        Loog.d(TAG, "do GetRouteTask");
        mGetRouteTask = new GetRouteTask(object);
        mGetRouteTask.execute();
    }

    /**
     * cancel(true) may interrupt the background file read. A cancelled AsyncTask skips
     * onPostExecute, so nothing is drawn and the progress indicator is not hidden by the task.
     */
    @Override
    public void cancelGetRouteTask() {
        if (mGetRouteTask != null && !mGetRouteTask.isCancelled()) {
            Loog.d(TAG, "cancel GetRouteTask");
            mGetRouteTask.cancel(true);
        }
    }


    /**
     * Sets the progress bar maximum to one step per 15 recorded points, rounded up, before
     * starting; onPreExecute reads numMax, so this order matters. Example: 31 points give 2 full
     * groups with a remainder of 1, so numMax is 3. The list passed in is the one
     * setRecordRouteMap built, which must have run first.
     */
    @Override
    public void doPlaceTask_sectionFormZero(RecordRouteActivity object) {
        Loog.d(TAG, "do doPlaceTask_sectionFormZero");
        mPlaceTask_sectionFormZero = new PlaceTask_sectionFormZero(object);

        int totalPoint = object.mLatLng.size();
        int points = totalPoint / 15;
        int pointsRemainder = totalPoint % 15;
        object.numMax = pointsRemainder > 0 ? points + 1 : points;

        mPlaceTask_sectionFormZero.execute(polylineOptionsList);
    }

    /**
     * Loads a saved route file into the DirectionFragment's current route; the task appends to the
     * existing place list rather than replacing it.
     */
    @Override
    public void doNewRouteTask(String filePath) {
        Loog.d(TAG, "do NewRouteTask");
        mNewRouteTask = new NewRouteTask();
        String[] params = {filePath};
        mNewRouteTask.execute(params);
    }

    @Override
    public void cancelNewRouteTask() {
        if (mNewRouteTask != null && !mNewRouteTask.isCancelled()) {
            Loog.d(TAG, "cancel NewRouteTask");
            mNewRouteTask.cancel(true);
        }
    }

    /**
     * Recomputes route totals, marker icons and the label text from the places already in the
     * fragment's route.
     */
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
     * Plans one leg between two places; the result is drawn and stored on the destination place by
     * ParserTask.
     */
    @Override
    public void doDirectionsTask(MyPlace myPlaceOrigin, MyPlace myPlaceDest) {
        Loog.d(TAG, "do DirectionsTask");
        mDirectionsTask = new DirectionsTask();
        mDirectionsTask.setPlace(myPlaceOrigin, myPlaceDest);
        mDirectionsTask.execute();
    }

    @Override
    public void cancelDirectionsTask() {
        if (mDirectionsTask != null && !mDirectionsTask.isCancelled()) {
            Loog.d(TAG, "cancel DirectionsTask");
            mDirectionsTask.cancel(true);
        }
    }

    /**
     * Loads the route with the fragment's route id from Constant.webapi_url and draws it.
     */
    @Override
    public void doGetRouteTask_belleria(AllRouteDetailFragment object) {
        Loog.d(TAG, "do GetRouteTask_belleria");
        mGetRouteTask_belleria = new GetRouteTask_belleria(object);
        mGetRouteTask_belleria.execute();
    }

    @Override
    public void cancelGetRouteTask_belleria() {
        if (mGetRouteTask_belleria != null && !mGetRouteTask_belleria.isCancelled()) {
            Loog.d(TAG, "cancel GetRouteTask_belleria");
            mGetRouteTask_belleria.cancel(true);
        }
    }

    /**
     * Same as doGetRouteTask_belleria, but against Constant.webapi_url_cn with its own token.
     */
    @Override
    public void doGetRouteTask_belleriaCN(AllRouteDetailFragment object) {
        Loog.d(TAG, "do GetRouteTask_belleriaCN");
        mGetRouteTask_belleriaCN = new GetRouteTask_belleriaCN(object);
        mGetRouteTask_belleriaCN.execute();
    }

    @Override
    public void cancelGetRouteTask_belleriaCN() {
        if (mGetRouteTask_belleriaCN != null && !mGetRouteTask_belleriaCN.isCancelled()) {
            Loog.d(TAG, "cancel GetRouteTask_belleriaCN");
            mGetRouteTask_belleriaCN.cancel(true);
        }
    }

    /**
     * Draws the route's LATLNG stream from the Strava API; the route id must parse as a long.
     */
    @Override
    public void doGetRouteTask_strava(AllRouteDetailFragment object) {
        Loog.d(TAG, "do GetRouteTask_strava");
        mGetRouteTask_strava = new GetRouteTask_strava(object);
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
     * Every tap adds a route point, but only when initListener registered this class because
     * mbMapClickEnable was true.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        addMapPlace(latLng);
    }

    /**
     * A 500 ms vibration tells the user that the drag has started; nothing in the route changes
     * until the drag ends.
     */
    @Override
    public void onMarkerDragStart(Marker marker) {
        Loog.d("tester", "onMarkerDragStart ~ ");
        if (mweakDirectionFragment == null) {
            return;
        }

        DirectionFragment fragment = mweakDirectionFragment.get();

        if (fragment != null && fragment.isAdded()) {
            Vibrator vibrator = (Vibrator) fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(500);
        }
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        Loog.d("tester", "onMarkerDrag");
    }

    /**
     * Finds the dragged marker's place by marker id, records its index for GeocoderHandler, and
     * reverse geocodes the new position as MESSAGE_WHAT_MODIFY_PLACE. It relies on each place in
     * the route holding a Marker, which GeocoderHandler and NewRouteTask set. If no place matches,
     * nothing is re-planned.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        Loog.d("tester", "onMarkerDragEnd ~ ");

        if (mweakDirectionFragment == null) {
            return;
        }

        DirectionFragment fragment = mweakDirectionFragment.get();

        if (fragment != null && fragment.isAdded()) {

            int routeSize = fragment.mRoute.getListMyPlace().size();
            MyPlace myPlace;
            String markerId = marker.getId();

            for (int i = 0; i < routeSize; i++) {
                myPlace = fragment.mRoute.getListMyPlace().get(i);
                // Marker ids are compared rather than Marker objects, so the match works even when
                // a different Marker instance for the same map marker is passed in.
                if (((Marker) myPlace.getMarker()).getId().equals(markerId)) {
                    // The index must be stored before the geocoder thread reports back, because
                    // the handler reads mModifyPlaceIndex to know which place to change.
                    setModifyPlaceIndex(i);
                    LatLng latLng = marker.getPosition();
                    getAddressFromLocation(
                            latLng.latitude,
                            latLng.longitude,
                            fragment.getActivity(),
                            new GeocoderHandler(),
                            MESSAGE_WHAT_MODIFY_PLACE
                    );
                    Loog.d("tester", " " + i + "\n" + myPlace.getAddress());
                    break;
                }
            }
        }

    }

    /**
     * Adds a tapped point as a new route place, unless a direction request is still running. In
     * that case it shows a hint and drops the tap, so places cannot be appended while a leg is
     * being planned.
     */
    private void addMapPlace(LatLng latLng) {
        if (mweakDirectionFragment == null) {
            return;
        }

        DirectionFragment fragment = mweakDirectionFragment.get();

        if (fragment != null && fragment.isAdded()) {
            Loog.d(TAG, "addMapPlace");

            if (fragment.isProgressing()) {
                Toast.makeText(fragment.getActivity(), R.string.hint_direction_progressing, Toast.LENGTH_SHORT).show();
                return;
            }

            Vibrator vibrator = (Vibrator) fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(500);

            getAddressFromLocation(
                    latLng.latitude,
                    latLng.longitude,
                    fragment.getActivity(),
                    new GeocoderHandler(),
                    MESSAGE_WHAT_ADD_PLACE
            );
        }
    }

    /**
     * Receives reverse-geocode or tagPlace results on the thread that built it, so map and adapter
     * calls here run on the UI thread. The bundle carries "address", "Latitude" and "Longitude",
     * plus optional "id" and "name"; the geocoder thread never sets the last two, so they are null
     * for map taps. The marker title prefers the name and falls back to the address.
     */
    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            if (mweakDirectionFragment == null) {
                return;
            }

            DirectionFragment fragment = mweakDirectionFragment.get();

            if (fragment != null && fragment.isAdded()) {
                String address;
                Bundle bundle;
                double latitude;
                double longitude;
                String id;
                String name;

                bundle = message.getData();
                address = bundle.getString("address");
                latitude = bundle.getDouble("Latitude");
                longitude = bundle.getDouble("Longitude");
                id = bundle.getString("id", null);
                name = bundle.getString("name", null);

                LatLng latLng = new LatLng(latitude, longitude);
                String title = name != null ? name : address;
                MarkerOptions markerOptions;

                switch (message.what) {
                    // An add is skipped if the route or the map is missing. The new place is
                    // appended to the end of the route.
                    case MESSAGE_WHAT_ADD_PLACE:
                        if (fragment.mRoute == null || mMap == null) {
                            break;
                        }

                        // The first place gets the start pin and any later one gets the end pin;
                        // CalculateTask later resets every icon by position, so earlier end pins
                        // become plain pins.
                        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.icn_mappin_end);
                        if (fragment.mRoute.getListMyPlace().isEmpty()) {
                            icon = BitmapDescriptorFactory.fromResource(R.drawable.icn_mappin_start);
                        }
                        markerOptions = new MarkerOptions()
                                .icon(icon)
                                .position(latLng)
                                .snippet(latitude + "," + longitude)
                                .title(title);

                        Marker marker = mMap.addMarker(markerOptions);
                        // Draggable so that onMarkerDragEnd can move the place later.
                        marker.setDraggable(true);

                        MyPlace myPlace = new MyPlace(latitude, longitude, address);
                        myPlace.setId(id);
                        myPlace.setName(name);
                        myPlace.setMarker(marker); //for modify

                        fragment.mRoute.getListMyPlace().add(myPlace);
                        fragment.mMyPlaceAdapter.notifyDataSetChanged();
                        // Appending first and then calling goDirections lets the fragment plan the
                        // leg from the previous last place to this new one.
                        fragment.goDirections(); //前往指定地點

                        break;
                    // Only acts on a drag that onMarkerDragEnd recorded; an index of -1 means no
                    // edit is pending.
                    case MESSAGE_WHAT_MODIFY_PLACE:
                        if (fragment.mRoute == null) {
                            break;
                        }
                        Loog.d("tester", " modify~\n" + title);
                        if (mModifyPlaceIndex == -1) {
                            break;
                        }

                        MyPlace modifyPlace;
                        int routeSize;

                        // The place object is updated in place, so the list entry and its marker
                        // reference stay the same; only its position, address, id and name change.
                        modifyPlace = fragment.mRoute.getListMyPlace().get(mModifyPlaceIndex);
                        modifyPlace.setLatLng(latitude, longitude);
                        modifyPlace.setAddress(address);
                        modifyPlace.setId(id);
                        modifyPlace.setName(name);

                        //修改marker資料
                        marker = (Marker) modifyPlace.getMarker();
                        //設定 snippet 成經緯度
                        marker.setSnippet(latitude + "," + longitude);
                        marker.setTitle(title);

                        // Reopening the info window makes the new title visible right away; a
                        // window that is already shown is left as is.
                        boolean isShowInfo = marker.isInfoWindowShown();
                        if (!isShowInfo) {
                            marker.showInfoWindow();
                        }

                        routeSize = fragment.mRoute.getListMyPlace().size();
                        Log.d(TAG, "modify: " + mModifyPlaceIndex + " / " + modifyPlace.getAddress());

                        // Each leg's line is stored on the place at its end, so moving place 0
                        // invalidates the leg stored on place 1. Both are queued as origin then
                        // destination. A route with only one place queues nothing, and
                        // modifyDirections then finds fewer than two entries and returns.
                        if (mModifyPlaceIndex == 0) {
                            Log.d(TAG, " head");
                            if (routeSize != 1) {
                                //更新起點
                                MyPlace fixedPlace = fragment.mRoute.getListMyPlace().get(mModifyPlaceIndex + 1);

                                //清除polyline、vertices
                                Polyline polyline = (Polyline) fixedPlace.getPolyline();
                                if (polyline != null) {
                                    polyline.remove();
                                }
                                fixedPlace.clear();

                                //計算路線
                                mListModifyPlace.add(modifyPlace); //起點
                                mListModifyPlace.add(fixedPlace); //終點
                            }

                        } else if (mModifyPlaceIndex == routeSize - 1) {
                            Log.d(TAG, " foot");

                            Polyline polyline = (Polyline) modifyPlace.getPolyline();
                            if (polyline != null) {
                                polyline.remove();
                            }
                            modifyPlace.clear();

                            //更新終點
                            MyPlace fixedPlace = fragment.mRoute.getListMyPlace().get(mModifyPlaceIndex - 1);
                            //計算路線
                            mListModifyPlace.add(fixedPlace); //起點
                            mListModifyPlace.add(modifyPlace); //終點
                        } else {
                            Log.d(TAG, " inner");
                            //更新前點
                            Polyline polyline = (Polyline) modifyPlace.getPolyline();
                            if (polyline != null) {
                                polyline.remove();
                            }
                            modifyPlace.clear();

                            MyPlace fixedPrePlace = fragment.mRoute.getListMyPlace().get(mModifyPlaceIndex - 1);

                            //更新後點
                            MyPlace fixedNextPlace = fragment.mRoute.getListMyPlace().get(mModifyPlaceIndex + 1);
                            polyline = (Polyline) fixedNextPlace.getPolyline();
                            if (polyline != null) {
                                polyline.remove();
                            }
                            fixedNextPlace.clear();

                            mListModifyPlace.add(fixedPrePlace); //起點
                            mListModifyPlace.add(modifyPlace); //中間點
                            // The queue is appended to rather than cleared, so a second drag while
                            // legs are still pending adds its places after the ones already
                            // waiting.
                            mListModifyPlace.add(fixedNextPlace); //終點
                        }

                        //重新繪製清單
                        fragment.mMyPlaceAdapter.notifyDataSetChanged();
                        // Starts only the first leg. Each later leg starts from
                        // CalculateTask.onPostExecute, which calls modifyDirections again until
                        // the queue is empty.
                        modifyDirections();
                        break;
                }
            }
        }
    }

    /**
     * Geocoder blocks, so it runs on a new thread and asks for at most one result, keeping only
     * its first address line. The finally block sends exactly one message with the coordinates for
     * every call. When the lookup fails with an IOException or finds nothing, the
     * unknown_address_text string is sent as the address instead.
     */
    public static void getAddressFromLocation(final double latitude,
                                              final double longitude,
                                              final Context context,
                                              final Handler handler,
                                              final int what) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String result = null;
                // The device's default locale decides the language of the returned address.
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                try {
                    List<Address> addressList = geocoder.getFromLocation(
                            latitude,
                            longitude,
                            1);
                    if (addressList != null && addressList.size() > 0) {
                        Address address = addressList.get(0);
                        StringBuilder sb = new StringBuilder();
                        sb.append(address.getAddressLine(0)).append("");
                        result = sb.toString();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Unable connect to Geocoder", e);
                } finally {
                    Message message = Message.obtain();
                    // Targeting the handler means sendToTarget delivers the message on the
                    // handler's own Looper thread, not on this worker.
                    message.setTarget(handler);
                    if (result != null) {
                        message.what = what;
                        Bundle bundle = new Bundle();
                        bundle.putString("address", result);
                        bundle.putDouble("Latitude", latitude);
                        bundle.putDouble("Longitude", longitude);
                        message.setData(bundle);
                    } else {
                        message.what = what;
                        Bundle bundle = new Bundle();
                        bundle.putString("address", context.getString(R.string.unknown_address_text));
                        bundle.putDouble("Latitude", latitude);
                        bundle.putDouble("Longitude", longitude);
                        message.setData(bundle);
                    }
                    message.sendToTarget();
                }
            }
        };
        thread.start();
    }

    /**
     * Turns the segments drawn by setRecordRouteMap into route places, one start place and then
     * one place per segment end, each carrying that segment's line, encoded polyline and a thinned
     * vertex list. It then asks for a route name on the UI thread and saves through
     * SaveTask_noTurnByTurn. The activity is held weakly, and each phase returns early once it is
     * gone.
     */
    private class PlaceTask_sectionFormZero extends AsyncTask<List<PolylineOptions>, Integer, List<PolylineOptions>> {
        private WeakReference<Activity> weakActivity;

        PlaceTask_sectionFormZero(RecordRouteActivity object) {
            this.weakActivity = new WeakReference<Activity>(object);
        }

        @Override
        protected List<PolylineOptions> doInBackground(List<PolylineOptions>... lists) {
            RecordRouteActivity recordRouteActivity = (RecordRouteActivity) weakActivity.get();
            if (recordRouteActivity == null) {
                return null;
            }

            // One timestamp serves the default name and, through finalTemp, the creation time and
            // the file name, so all three match even if the dialog is answered much later.
            long datetime = Calendar.getInstance().getTimeInMillis();
            String temp = Utils.getDateTime("yyyyMMddHHmmss", datetime);
            String defaultName = recordRouteActivity.getString(R.string.format_filename, temp);

            float distance = recordRouteActivity.myData.distance;
            float ascent = recordRouteActivity.myData.totalAscent;
            int descent = recordRouteActivity.myData.totalDescent;
            // Difficulty comes from Utils.calculateLevel on the recorded distance and ascent;
            // descent is read but is not stored on the route here.
            int difficulty = Utils.calculateLevel(distance, ascent);

            recordRouteActivity.myRoute.setDistance(distance); //m
            recordRouteActivity.myRoute.setAscent(ascent);
            recordRouteActivity.myRoute.setDifficulty(difficulty);

            // This replaces the outer GMap field, which the dialog callback later hands to
            // SaveTask_noTurnByTurn for the thumbnail, so each run starts with an empty point
            // list.
            reduceLatLng = new ArrayList<>();
            List<PolylineOptions> polylineOptionsList = lists[0];
            List<MyPlace> listMyPlace = new ArrayList<>();
            if (polylineOptionsList != null && polylineOptionsList.size() > 0) {
                // The start place sits at the first point of the first segment and uses mapStart
                // as both its address and its name.
                LatLng start = polylineOptionsList.get(0).getPoints().get(0);
                MyPlace myPlace = new MyPlace(start.latitude, start.longitude, recordRouteActivity.mapStart);
                myPlace.setName(recordRouteActivity.mapStart);
                listMyPlace.add(myPlace);
                // polylines.get(i) is paired by index with polylineOptionsList.get(i), which works
                // because setRecordRouteMap adds to both lists in the same loop and order.
                for (int i = 0; i < polylineOptionsList.size(); i++) {
                    start = polylineOptionsList.get(i).getPoints().get(0);
                    LatLng end = polylineOptionsList.get(i).getPoints().get(polylineOptionsList.get(i).getPoints().size() - 1);
                    myPlace = new MyPlace(end.latitude, end.longitude, "");
                    myPlace.setName("");
                    Polyline polyline = polylines.get(i);
                    List<LatLng> points = polylineOptionsList.get(i).getPoints();
                    String overviewPolyline = Utils.encodePoly(points);
                    List<HashMap<String, String>> vertices = new ArrayList<>();
                    int sizePoints = points.size();
                    // step between kept points
                    int builtPoint = 15;
                    if (distance < 1000) {
                        builtPoint = 1;
                    }

                    for (int j = 0; j < sizePoints; j = j + builtPoint) {
                        reduceLatLng.add(points.get(j));
                        HashMap<String, String> vertic = new HashMap<>();
                        vertic.put("lat", String.valueOf(points.get(j).latitude));
                        vertic.put("lng", String.valueOf(points.get(j).longitude));
                        // Every kept vertex gets altitude "1", since no elevation is looked up in
                        // this path.
                        vertic.put("alt", "1");
                        vertices.add(vertic);
                    }
                    // Only the final segment's end place is labelled with mapEnd; the other end
                    // places keep an empty address and name.
                    if (i == (polylineOptionsList.size() - 1)) {
                        myPlace.setAddress(recordRouteActivity.mapEnd);
                    }
                    myPlace.setPolyline(polyline);
                    myPlace.setOverviewPolyline(overviewPolyline);
                    myPlace.setVertices(vertices);
                    // Recorded places have no marker; the start and end markers drawn by
                    // setRecordRouteMap are not linked to them.
                    myPlace.setMarker(null);
                    listMyPlace.add(myPlace);
                }
            }

            recordRouteActivity.myRoute.setListMyPlace(listMyPlace);
            //Show dialog to save Route

            final long finalTemp = datetime;
            // Runs on the UI thread when a dialog button is pressed. An empty name only shows a
            // toast and saves nothing. Otherwise the route gets the name and the creation and
            // update times, and is written under the app's external files directory as
            // yyyyMMddHHmmss.json.
            MyDialogFragment.InputDialogCallback inputDialogCallback = new MyDialogFragment.InputDialogCallback() {
                @Override
                public void clickPositiveButton(String input) {
                    if (input.isEmpty()) {
                        Toast.makeText(recordRouteActivity, "input is empty", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(recordRouteActivity, input, Toast.LENGTH_SHORT).show();
                        recordRouteActivity.myRoute.setName(input);
                        String now = Utils.getDateTime("yyyy-MM-dd HH:mm:ss", finalTemp);
                        recordRouteActivity.myRoute.setDatetimeCreate(now);
                        recordRouteActivity.myRoute.setDatetimeUpdate(now);
                        File file = new File(recordRouteActivity.getExternalFilesDir(null),
                                Utils.getDateTime("yyyyMMddHHmmss", finalTemp) + ".json");
                        String filePath = file.getPath();

                        new SaveTask_noTurnByTurn(recordRouteActivity, reduceLatLng).execute(filePath);
                    }
                }

                @Override
                public void clickNegativeButton() {
                    // do nothing
                }
            };

            HashMap<String, String> params = new HashMap<>();
            params.put("title_text", recordRouteActivity.getString(R.string.save_route));
            params.put("pos_btn_text", recordRouteActivity.getString(R.string.ok));
            params.put("neg_btn_text", recordRouteActivity.getString(R.string.cancel));
            params.put("default_text", defaultName);
            // The dialog is built here on the worker thread, but showing it is posted to the UI
            // thread because fragment transactions must run there.
            final MyDialogFragment myDialogFragment = new MyDialogFragment(inputDialogCallback, params);
            recordRouteActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    myDialogFragment.show(recordRouteActivity.getFragmentManager(), "Save");
                }
            });
            // The returned list is not used; onPostExecute only calls super.
            return lists[0];
        }

        /**
         * Makes the progress bar visible and sets its maximum to numMax, but only while the
         * maximum is still 0, so a second run keeps the first maximum.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            RecordRouteActivity recordRouteActivity = (RecordRouteActivity) weakActivity.get();
            if (recordRouteActivity == null) {
                return;
            }
            // Initialize/Reset the progress bar
            recordRouteActivity.mRecordSaveMapProgress.setVisibility(View.VISIBLE);
            if (recordRouteActivity.mRecordSaveMapProgress.getVisibility() == View.VISIBLE) {
                if (recordRouteActivity.mRecordSaveMapProgress.getMax() == 0) {
                    recordRouteActivity.mRecordSaveMapProgress.setMax(recordRouteActivity.numMax);
                    Log.d(TAG, "ProgressBar_Max = " + recordRouteActivity.numMax);
                }
            }
        }

        @Override
        protected void onPostExecute(List<PolylineOptions> result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Saves a named recorded route: it fetches a static-map thumbnail of the thinned points,
     * writes the route JSON file, then inserts a database row. It returns false when the file
     * write fails and true only when the insert does not return -1.
     */
    private class SaveTask_noTurnByTurn extends AsyncTask<String, Void, Boolean> {
        private WeakReference<Activity> weakActivity;
        List<LatLng> reduceLatLng = new ArrayList<>();

        public SaveTask_noTurnByTurn(RecordRouteActivity object, List<LatLng> reduceLatLng) {
            this.weakActivity = new WeakReference<Activity>(object);
            this.reduceLatLng = reduceLatLng;
        }

        @Override
        protected Boolean doInBackground(String... filePath) {
            RecordRouteActivity recordRouteActivity = (RecordRouteActivity) weakActivity.get();
            if (recordRouteActivity == null) {
                // A null result only happens once the activity is gone, and onPostExecute checks
                // the activity first, so it returns before unboxing the result.
                return null;
            }

            // 先抓圖再存路線資料
            String bitmap64 = "";
            // The thumbnail is fetched before the JSON is written; if the fetch gives null, the
            // route is saved with an empty thumbnail string.
            recordRouteActivity.mbitmapThumbnail = RecordRouteActivity.getBitmapFromURL(GMap.getStaticMapUrl(Utils.encodePoly(reduceLatLng)));

            //將路線資料存為JSON檔
            if (recordRouteActivity.saveJsonFile(MyRouteJSONMaker.makeRouteJson(recordRouteActivity.myRoute), filePath[0])) {

                if (recordRouteActivity.mbitmapThumbnail != null) {
                    bitmap64 = Utils.encodeTobase64(recordRouteActivity.mbitmapThumbnail);

                }
                recordRouteActivity.myRoute.setFilePath(filePath[0]);
                recordRouteActivity.myRoute.setThumbnail(bitmap64);

                long now = Calendar.getInstance().getTimeInMillis();
                String temp = Utils.getDateTime("yyyy-MM-dd HH:mm:ss", now);
                // The id is the save time to the second in yyyy-MM-dd HH:mm:ss form, so two saves
                // within the same second get the same id.
                recordRouteActivity.myRoute.setId(temp);

                // Marks the row with type "MR".
                recordRouteActivity.myRoute.setType("MR");

                long id = DataBaseUtils.insertRoute(recordRouteActivity, recordRouteActivity.myRoute);
                boolean bResult = true;
                if (id == -1) {
                    bResult = false;
                }

                return bResult;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            RecordRouteActivity recordRouteActivity = (RecordRouteActivity) weakActivity.get();
            if (recordRouteActivity == null) {
                return;
            }

            if (result) {
                Log.d("TAG_saveBtn", "" + result);
                Toast.makeText(recordRouteActivity, "Save Successfully", Toast.LENGTH_SHORT).show();
            } else {
                Log.d("TAG_saveTask", "error");
                Toast.makeText(recordRouteActivity, "Save Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds a 400x400 static map URL with the route drawn as an encoded polyline of weight 8 in
     * blue. %7C is the percent-encoded '|' that separates path options, and the encoded polyline
     * is URL-encoded because it can contain characters that are reserved in a query string. The
     * key comes from the google_web_key string resource, and the full URL is logged.
     */
    public static String getStaticMapUrl(String encodedPoly) {
        Log.d(TAG, "getStaticMapUrl");
        String str_polyline = "path=weight:" + 8 + "%7C" + "color:" + "blue" + "%7C" + "enc:" + URLEncoder.encode(encodedPoly);
        String parameters = "sensor=" + false + "&" + "size=400x400" + "&" + str_polyline;

        // api's key
        String str_apiKey = "key=" + MainApplication.mContext.getString(R.string.google_web_key);
        String url = "http://maps.googleapis.com/maps/api/staticmap?" + parameters + "&" + str_apiKey;
        Log.d(TAG, "  url=" + url);
        return url;
    }


    /**
     * Builds a Directions API request from raw coordinates with the given travel mode, highways
     * avoided and the language from Utils.getLanguageCode; the JSON output form is chosen by the
     * path segment.
     */
    private String getDirectionsUrl(LatLng myPlaceOrigin, LatLng myPlaceDest, String mode) {
        String str_origin = "origin=" + myPlaceOrigin.latitude + "," + myPlaceOrigin.longitude;
        String str_dest = "destination=" + myPlaceDest.latitude + "," + myPlaceDest.longitude;
        String str_mode = "mode=" + mode;
        String str_apiKey = "key=" + MainApplication.mContext.getString(R.string.google_web_key);
        String language = "language=" + Utils.getLanguageCode();
        String parameters = str_origin + "&" + str_dest + "&sensor=false&" + str_mode + "&avoid=highways&" + language + "&" + str_apiKey;
        String output = "json";
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
        Log.i(TAG, "getDirectionsURL--->: " + url);
        return url;
    }

    /**
     * Reads the whole response body into one string, joining lines without separators. Any
     * exception while connecting or reading is logged and yields an empty string; only a failure
     * while closing in finally can throw out of here. Callers that parse an empty string get a
     * JSONException, which they catch.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader brReader = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sbBuffer = new StringBuffer();
            String line = "";
            while ((line = brReader.readLine()) != null) {
                sbBuffer.append(line);
            }
            data = sbBuffer.toString();
            brReader.close();
        } catch (Exception e) {
            Log.e(TAG, "Exception while downloading url");
            e.printStackTrace();
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        Log.d("downloadUrl", "url:" + strUrl + "---->   downloadurl:" + data);
        return data;
    }

    /**
     * Plans one leg by trying the travel modes in order and keeping the first response whose
     * status is "OK". Its result always goes to ParserTask together with the same two places.
     */
    private class DirectionsTask extends AsyncTask<Void, Void, String> {
        private MyPlace myPlaceOrigin;
        private MyPlace myPlaceDest;

        public void setPlace(MyPlace myPlaceOrigin, MyPlace myPlaceDest) {
            this.myPlaceOrigin = myPlaceOrigin;
            this.myPlaceDest = myPlaceDest;
        }

        /**
         * The order sets the preference: bicycling first, then walking, then driving. Example: if
         * bicycling returns a non-OK status and walking returns OK, the walking route is used and
         * driving is never requested.
         */
        private String[] MODE = {"bicycling", "walking", "driving"};

        @Override
        protected String doInBackground(Void... voids) {
            String data = "";
            // The bound 3 matches MODE's length. If all three statuses are non-OK, data stays
            // empty. An exception in any attempt, such as an unparsable body, ends the loop at
            // once without trying the remaining modes.
            for (int i = 0; i < 3; i++) {
                try {
                    LatLng latlngOrigin = new LatLng(myPlaceOrigin.getLatitude(), myPlaceOrigin.getLongitude());
                    LatLng latlngDest = new LatLng(myPlaceDest.getLatitude(), myPlaceDest.getLongitude());
                    String url = getDirectionsUrl(latlngOrigin, latlngDest, MODE[i]);
                    String response = downloadUrl(url);
                    DirectionsJSONParser parser = new DirectionsJSONParser();
                    JSONObject jObject = new JSONObject(response);
                    if (parser.parseStatus(jObject).equals("OK")) {
                        Log.d(TAG, "MODE: " + MODE[i]);
                        data = response;
                        break;
                    }
                } catch (Exception e) {
                    Log.d(TAG, "downloadUrl Exception: " + e.toString());
                    break;
                }
            }
            return data;
        }

        /**
         * Shows the fragment's progress mask while the request runs; the mask is cleared later by
         * ParserTask on failure or by CalculateTask on success.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            if (mweakDirectionFragment == null) {
                return;
            }

            DirectionFragment fragment = mweakDirectionFragment.get();

            if (fragment != null && fragment.isAdded()) {
                if (fragment.isAdded()) {
                    fragment.showProgress(true);
                }
            }
        }

        /**
         * Chains to ParserTask even for an empty result, so the failure path, with its error
         * message and hidden progress, runs there.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            ParserTask parserTask = new ParserTask();
            parserTask.setPlace(myPlaceOrigin, myPlaceDest);
            parserTask.execute(result);
        }
    }

    /**
     * Parses one Directions response into vertex maps, an encoded overview polyline, the leg
     * distance and turn-by-turn steps; it then draws the leg and stores all of it on the
     * destination place. The fields set in doInBackground are read in onPostExecute.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<HashMap<String, String>>> {
        private MyPlace myPlaceOrigin;
        private MyPlace myPlaceDest;

        String overviewPolyline = null;
        double distance = 0.0;
        List<TurnByTurn> listTurnByTurn = null;

        public void setPlace(MyPlace myPlaceOrigin, MyPlace myPlaceDest) {
            this.myPlaceOrigin = myPlaceOrigin;
            this.myPlaceDest = myPlaceDest;
        }

        @Override
        protected List<HashMap<String, String>> doInBackground(String... path) {
            JSONObject jObject;
            List<HashMap<String, String>> vertices = null;

            // Any failure, including the empty string from DirectionsTask, is caught here.
            // vertices then stays null, or the fields after the failing step keep their defaults.
            try {
                jObject = new JSONObject(path[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();
                // Starts parsing data
                vertices = parser.parseVertices(jObject);
                // The overview polyline is encoded from the parsed vertices rather than taken from
                // the response.
                overviewPolyline = Utils.encodePoly2(vertices);
                distance = parser.parseDistance(jObject);
                listTurnByTurn = parser.parseTurnByTurn(jObject);
                Log.i(TAG, "overviewPolyline length:" + overviewPolyline.length());
                Log.i(TAG, "overviewPolyline:" + overviewPolyline);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return vertices;
        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> result) {
            super.onPostExecute(result);

            if (mweakDirectionFragment == null) {
                return;
            }

            DirectionFragment fragment = mweakDirectionFragment.get();

            if (fragment != null && fragment.isAdded()) {
                ArrayList<LatLng> listLatLng;
                PolylineOptions polylineOptions;
                LatLng vertice;

                // 交通找不到路線
                if (result == null || result.size() == 0) {
                    if (fragment.isAdded()) {
                        fragment.showProgress(false);
                        fragment.showDirectionsError(myPlaceDest);
                    }
                    return;
                }

                // Traversing through all the vertices
                listLatLng = new ArrayList<>();
                polylineOptions = new PolylineOptions();

                for (int i = 0; i < result.size(); i++) {
                    HashMap<String, String> point = result.get(i);
                    // Coordinates arrive as strings in each vertex map and are parsed back to
                    // doubles to build the line.
                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    vertice = new LatLng(lat, lng);
                    listLatLng.add(vertice);
                }

                // Adding all the points in the route to LineOptions
                Log.i(TAG, "listLatLng size:" + listLatLng.size());
                polylineOptions.addAll(listLatLng);
                polylineOptions.width(8);
                polylineOptions.color(Color.BLUE);

                // Drawing polyline in the Google Map
                Polyline polyline = mMap.addPolyline(polylineOptions);

                this.myPlaceDest.setOverviewPolyline(overviewPolyline);
                this.myPlaceDest.setPolyline(polyline);
                this.myPlaceDest.setVertices(result);
                this.myPlaceDest.setDistance(distance);
                this.myPlaceDest.setListTurnByTurn(listTurnByTurn);

                fragment.mMyPlaceAdapter.notifyDataSetChanged();
                // Chains onward; ElevationDownloadTask's onPostExecute starts a CalculateTask, so
                // each planned leg ends with a full recomputation of the route totals.
                ElevationDownloadTask task = new ElevationDownloadTask();
                task.setPlace(myPlaceOrigin, myPlaceDest);
                //Elevation 正在規劃...
                String elevationUrl = getElevationUrl(overviewPolyline);
                task.execute(elevationUrl);
            }

        }

    }

    /**
     * Fills in elevation for every planned leg, then the fragment saves the route; callers must
     * have all legs planned first, because every place after the first needs vertices.
     */
    public void allElevation() {
        Log.d(TAG, " allElevation");
        new AllElevationTask().execute();
    }

    /**
     * For each place after the first, which has no leg of its own, the task sends the leg's
     * vertices in chunks of 512 to the Elevation API and writes each returned altitude into the
     * matching vertex map. It sums rises as ascent and drops as descent per place and then over
     * the route, and updates the route difficulty. Its onPostExecute hides the mask and calls
     * saveRoute.
     */
    private class AllElevationTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {
            String output = "";

            if (mweakDirectionFragment == null) {
                return null;
            }

            DirectionFragment fragment = mweakDirectionFragment.get();

            if (fragment != null && fragment.isAdded()) {
                // Chunk arithmetic example: 1100 vertices give 1100 / 512 = 2 full chunks with a
                // remainder of 76, so three requests cover [0,512), [512,1024) and [1024,1100).
                final int c_size = 512;
                int c_times = 0;
                double total_ascent = 0;
                double total_descent = 0;
                double route_ascent = 0;
                double route_descent = 0;
                int level;
                MyPlace myPlace;

                List<HashMap<String, String>> list_vertices;
                List<HashMap<String, String>> sub_vert;
                String s_subPolyline;
                String elevationUrl;
                JSONObject jObject_elevation;
                ElevationJSONParser parser;
                String str_status;
                ArrayList<String> list4data;
                double temp;
                double elevationDiff;

                int send_size = fragment.mRoute.getListMyPlace().size();

                // With fewer than two places there are no legs, so the work is skipped;
                // onPostExecute still hides the mask and calls saveRoute.
                if (send_size < 2) {
                    return null;
                }

                // ascent/descent are summed per place, then over the route
                for (int index = 1; index < send_size; index++) {
                    myPlace = fragment.mRoute.getListMyPlace().get(index);
                    list_vertices = myPlace.getVertices(); //無encode

                    int vertices_size = list_vertices.size();
                    Log.d("AllElevationTask", "vertices.size(): " + vertices_size);
                    //512一發分幾次
                    c_times = (vertices_size / c_size);

                    if (vertices_size % c_size != 0) {
                        c_times += 1; //除不盡
                    }

                    Log.d("AllElevationTask", " times: " + c_times);

                    for (int t = 0; t < c_times; t++) {
                        Log.d("AllElevationTask", " t/times: " + t + "/" + c_times);
                        int start = c_size * t;
                        int c_end = c_size * (t + 1);
                        if (c_end > vertices_size) {
                            c_end = vertices_size;
                        }

                        // subList returns a view, so the put("alt") below writes straight into the
                        // place's own vertex maps.
                        sub_vert = list_vertices.subList(start, c_end);
                        Log.i("AllElevationTask", " subVertices (" + start + ", " + c_end + ")" + "size:" + sub_vert.size());

                        // 以小段處理vertices: sub_vert
                        s_subPolyline = Utils.encodePoly2(sub_vert);

                        try {
                            elevationUrl = getElevationUrl(s_subPolyline);
                            output = downloadUrl(elevationUrl);
                            jObject_elevation = new JSONObject(output);

                            parser = new ElevationJSONParser();
                            str_status = parser.parseStatus(jObject_elevation);

                            Log.d("AllElevationTask", " status: " + str_status);
                            // Starts parsing data
                            list4data = parser.parseElevation(jObject_elevation);

                            Log.i("AllElevationTask", " elevationResult size:" + list4data.size());
                            //將高度加到vertices
                            for (int i = 0; i < list4data.size(); i++) {
                                temp = Double.valueOf(list4data.get(i));
                                sub_vert.get(i).put("alt", Double.toString(temp));

                                if (i != 0) {
                                    //(目前-前一個, 前一個)
                                    elevationDiff = temp - Double.valueOf(list4data.get(i - 1));
                                    Log.d("elevationDiff", Double.toString(elevationDiff));
                                    if (elevationDiff > 0) {
                                        total_ascent += elevationDiff;
                                    } else {
                                        total_descent += elevationDiff;
                                    }
                                }
                            }//all list

                            Log.d("AllElevationTask", "  ascent: " + Double.toString(total_ascent));
                            Log.d("AllElevationTask", "  descent: " + Double.toString(total_descent));

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("AllElevationTask", e.toString());
                        }
                    }//(分次)


                    // Descent was summed as negative differences and is flipped to a positive
                    // number before storing.
                    if (total_descent < 0) {
                        total_descent = total_descent * -1; //正數顯示
                    }

                    myPlace.setAscent(total_ascent);
                    myPlace.setDescent(total_descent);
                    Log.d("AllElevationTask", "total ascent: " + Double.toString(total_ascent));
                    Log.d("AllElevationTask", "total descent: " + Double.toString(total_descent));

                    route_ascent += myPlace.getAscent();
                    route_descent += myPlace.getDescent();
                    // Resetting here keeps each place's totals limited to its own leg; without it,
                    // later places would also include all the earlier legs.
                    total_ascent = 0;
                    total_descent = 0;
                }//myplace

                Log.d("AllElevationTask", "---route ascent: " + Double.toString(route_ascent));
                Log.d("AllElevationTask", "---route descent: " + Double.toString(route_descent));

                // Difficulty uses the route distance already stored on mRoute, which CalculateTask
                // sets, together with the freshly summed ascent.
                level = Utils.calculateLevel(fragment.mRoute.getDistance(), route_ascent);

                fragment.mRoute.setAscent(route_ascent);
                fragment.mRoute.setDescent(route_descent);
                fragment.mRoute.setDifficulty(level);
            }


            return null;
        }

        @Override
        protected void onPostExecute(String output) {
            super.onPostExecute(output);

            if (mweakDirectionFragment == null) {
                return;
            }

            DirectionFragment fragment = mweakDirectionFragment.get();

            if (fragment != null && fragment.isAdded()) {
                if (fragment.isAdded()) {
                    fragment.showProgress(false);
                    fragment.saveRoute();
                }
            }

        }

        protected void onPreExecute() {
            super.onPreExecute();

            if (mweakDirectionFragment == null) {
                return;
            }

            DirectionFragment fragment = mweakDirectionFragment.get();

            if (fragment != null && fragment.isAdded()) {
                if (fragment.isAdded()) {
                    fragment.showProgress(true);
                }
            }
        }
    }

    /**
     * Builds an Elevation API request from an encoded polyline; unlike getStaticMapUrl, the
     * polyline is placed in the query without URL-encoding. The full URL, key included, is logged.
     */
    private String getElevationUrl(String encodedPoly) {
        Log.d(TAG, "getElevationUrl");
        String str_polyline = "locations=enc:" + encodedPoly;
        String str_apiKey = "key=" + MainApplication.mContext.getString(R.string.google_web_key);
        String parameters = str_polyline + "&" + str_apiKey;
        String output = "json";
        String url = "https://maps.googleapis.com/maps/api/elevation/" + output + "?" + parameters;
        Log.d(TAG, "  url=" + url);
        return url;
    }

    /**
     * Link between ParserTask and CalculateTask in the planning chain; its onPostExecute always
     * starts a new CalculateTask for the whole route.
     */
    private class ElevationDownloadTask extends AsyncTask<String, Void, String> {

        double ascent = 0;
        double descent = 0;
        private MyPlace myPlaceOrigin;
        private MyPlace myPlaceDest;

        public void setPlace(MyPlace myPlaceOrigin, MyPlace myPlaceDest) {
            this.myPlaceOrigin = myPlaceOrigin;
            this.myPlaceDest = myPlaceDest;
        }

        @Override
        protected String doInBackground(String... url) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            CalculateTask calculateTask = new CalculateTask();
            calculateTask.execute();
        }
    }

    /**
     * Recomputes route distance, ascent, descent and difficulty from all places, posts marker icon
     * changes (start, end or middle pin) to the UI thread, and gathers every vertex into camera
     * bounds. Its onPostExecute updates the labels, fits the camera once for opened routes, and
     * either continues or finishes a pending drag edit.
     */
    private class CalculateTask extends AsyncTask<Void, Void, Void> {
        /**
         * Filled in doInBackground and read in onPostExecute; counter guards the bounds build,
         * which throws when no point was included.
         */
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int counter = 0;

        @Override
        protected Void doInBackground(Void... voids) {

            if (mweakDirectionFragment == null) {
                return null;
            }

            DirectionFragment fragment = mweakDirectionFragment.get();

            if (fragment != null && fragment.isAdded()) {
                int size = fragment.mRoute.getListMyPlace().size();
                double routeDistance = 0;
                double routeAscent = 0;
                double routeDescent = 0;
                MyPlace myPlace;
                List<HashMap<String, String>> vertices;
                LatLng latlng;

                // Place 0 has no leg, so its distance, ascent and descent are expected to be 0 and
                // add nothing.
                for (int index = 0; index < size; index++) {
                    myPlace = fragment.mRoute.getListMyPlace().get(index);
                    routeDistance += myPlace.getDistance();
                    routeAscent += myPlace.getAscent();
                    routeDescent += myPlace.getDescent();

                    //marker
                    final Marker marker = (Marker) myPlace.getMarker();

                    if (index == 0) {
                        fragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icn_mappin_start));
                            }
                        });
                    } else if (index == (size - 1)) {

                        fragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icn_mappin_end));
                            }
                        });
                    } else {
                        fragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icn_mappin));
                            }
                        });
                    }

                    vertices = myPlace.getVertices();

                    if (vertices != null) {
                        for (HashMap<String, String> vertic : vertices) {
                            double lat = Double.parseDouble(vertic.get("lat"));
                            double lng = Double.parseDouble(vertic.get("lng"));
                            latlng = new LatLng(lat, lng);
                            builder.include(latlng);
                            counter++;
                        }
                    }


                }

                Log.d("CalculateTask", "ascent: " + Double.toString(routeAscent));
                Log.d("CalculateTask", "descent: " + Double.toString(routeDescent));
                // Ascent here is the sum of per-place values, which only AllElevationTask fills
                // in, so right after planning it is usually 0.
                int level = Utils.calculateLevel(routeDistance, routeAscent);
                fragment.mRoute.setDistance(routeDistance); //m
                fragment.mRoute.setAscent(routeAscent);
                fragment.mRoute.setDescent(routeDescent);
                fragment.mRoute.setDifficulty(level);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mweakDirectionFragment == null) {
                return;
            }

            DirectionFragment fragment = mweakDirectionFragment.get();

            if (fragment != null && fragment.isAdded()) {
                double distance;
                double ascent;
                double descent;
                int level;

                distance = fragment.mRoute.getDistance();
                ascent = fragment.mRoute.getAscent();
                descent = fragment.mRoute.getDescent();
                level = fragment.mRoute.getDifficulty();

                fragment.mtvDistance.setText(Utils.getDistance(distance));
                // An ascent of 0 shows "N/A" for ascent, descent and level alike, which is the
                // normal case before AllElevationTask has run.
                if (ascent > 0) {
                    fragment.mtvAscent.setText(Utils.getDistance_m(ascent));
                    fragment.mtvDescent.setText(Utils.getDistance_m(descent));

                    fragment.mtvLevel.setText(Integer.toString(level));
                } else {
                    fragment.mtvAscent.setText("N/A");
                    fragment.mtvDescent.setText("N/A");
                    fragment.mtvLevel.setText("N/A");
                }

                Bundle bundle = fragment.getArguments();
                // Fits the camera at most once per GMap instance, and only when the fragment was
                // opened with both "_id" and "_type" arguments and at least one vertex exists,
                // with 20 px padding. Later recomputations after edits leave the camera where the
                // user put it.
                if (!bNewRouteMoveCameraInit) {
                    if (bundle != null) {
                        if (bundle.containsKey("_id") && bundle.containsKey("_type")) {
                            if (counter > 0) {
                                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                                        builder.build(), 20));
                                bNewRouteMoveCameraInit = true;
                            }
                        }
                    }
                }

                //修改點後, 路線還差什麼規劃(最短一次一筆)
                if (mModifyPlaceIndex != -1) { //有修改點
                    if (mListModifyPlace.isEmpty()) {
                        mModifyPlaceIndex = -1; //歸零
                        //隱藏MASK
                        if (fragment.isAdded()) {
                            fragment.showProgress(false);
                        }
                    } else { //繼續規劃路線
                        modifyDirections();
                    }
                } else { //第一次完成路線隱藏MASK
                    if (fragment.isAdded()) {
                        fragment.showProgress(false);
                    }
                }
            }
        }
    }

    /**
     * Adds a place from a caller-supplied bundle without geocoding: the bundle goes straight to
     * GeocoderHandler as MESSAGE_WHAT_ADD_PLACE. It must contain "address", "Latitude" and
     * "Longitude", and may contain "id" and "name". The message is handled later on this thread's
     * Looper, while the camera move starts right away.
     */
    @Override
    public void tagPlace(final Bundle bundle) {

        if (bundle == null) {
            return;
        }

        Message message = Message.obtain();
        message.setTarget(new GeocoderHandler());

        message.what = MESSAGE_WHAT_ADD_PLACE;
        message.setData(bundle);
        message.sendToTarget();

        //更新Marker位置
        double latitude = bundle.getDouble("Latitude");
        double longitude = bundle.getDouble("Longitude");

        LatLng latLng = new LatLng(latitude, longitude);

        changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                        .target(latLng)
                        .zoom(15.5f)
                        .bearing(0)
                        .tilt(0)
                        .build()),
                null
        );
    }

    /**
     * Lets callers reach the static map URL builder through the Map interface.
     */
    @Override
    public String getMapUrl(String encodedPoly) {
        return getStaticMapUrl(encodedPoly);
    }

    // ---------------------------------- for modify --------------------------------------------

    private NewRouteTask mNewRouteTask;

    /**
     * Queue of places whose legs must be re-planned after a drag: two entries for an end place,
     * three for a middle one. modifyDirections consumes it from the front.
     */
    private List<MyPlace> mListModifyPlace = new ArrayList<>();

    /**
     * Index of the place being edited, or -1 when no edit is in progress. Set by onMarkerDragEnd
     * and reset to -1 by CalculateTask when the queue empties.
     */
    private int mModifyPlaceIndex = -1;
    /**
     * Message codes that GeocoderHandler switches on; getAddressFromLocation and tagPlace copy
     * them into message.what.
     */
    private final int MESSAGE_WHAT_ADD_PLACE = 1;
    private final int MESSAGE_WHAT_MODIFY_PLACE = 2;
    /**
     * Static, so every GMap instance shares the last fragment passed to newInstance(fragment).
     * Being weak, it does not keep a closed fragment alive, and each user checks get() for null.
     */
    private static WeakReference<DirectionFragment> mweakDirectionFragment;
    /**
     * Set after the first camera fit in CalculateTask, so edits and reloads on the same instance
     * do not refit the camera.
     */
    private boolean bNewRouteMoveCameraInit = false;


    private void setModifyPlaceIndex(int modifyPlaceIndex) {
        this.mModifyPlaceIndex = modifyPlaceIndex;
    }

    /**
     * Reads a saved route file and appends its places and turn-by-turn steps to the fragment's
     * current route. Its onPostExecute then adds a draggable marker and a blue line for each place
     * with vertices, refreshes the list, and starts CalculateTask for totals and icons.
     */
    private class NewRouteTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... path) {
            if (mweakDirectionFragment == null) {
                return null;
            }

            DirectionFragment fragment = mweakDirectionFragment.get();

            if (fragment != null && fragment.isAdded()) {
                try {
                    // Any read or parse failure is printed and swallowed; whatever was appended
                    // before the failure stays, and onPostExecute still runs.
                    String jsonString = Utils.readTextFile(path[0]); // read json from file
                    JSONObject myRouteJSON = new JSONObject(jsonString);
                    MyRouteJSONParser parser = new MyRouteJSONParser();

                    List<MyPlace> listPlace = parser.parseListMyPlace(myRouteJSON);
                    List<TurnByTurn> listTurnByTurn = parser.parseListTurnByTurn(myRouteJSON);

                    fragment.mRoute.getListMyPlace().addAll(listPlace);
                    fragment.mRoute.getListTurnByTurn().addAll(listTurnByTurn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (mweakDirectionFragment == null) {
                return;
            }

            DirectionFragment fragment = mweakDirectionFragment.get();

            if (fragment != null && fragment.isAdded()) {
                // An empty place list after loading means nothing is drawn and CalculateTask does
                // not run, so the mask shown by the caller, if any, is not cleared here.
                if (fragment.mRoute.getListMyPlace() != null && fragment.mRoute.getListMyPlace().size() != 0) {

                    int size = fragment.mRoute.getListMyPlace().size();
                    MyPlace myPlace;
                    String address, id, name;
                    double latitude;
                    double longitude;
                    LatLng latLng;
                    BitmapDescriptor icon;
                    MarkerOptions markerOptions;

                    for (int index = 0; index < size; index++) {
                        myPlace = fragment.mRoute.getListMyPlace().get(index);

                        address = myPlace.getAddress();
                        id = myPlace.getId();
                        name = myPlace.getName();
                        latitude = myPlace.getLatitude();
                        longitude = myPlace.getLongitude();
                        latLng = new LatLng(latitude, longitude);

                        // As in GeocoderHandler, a place's name takes priority over its address as
                        // the marker title.
                        if (name != null) {
                            address = name;
                        }

                        icon = BitmapDescriptorFactory.fromResource(R.drawable.icn_mappin);
                        if (index == 0) {
                            icon = BitmapDescriptorFactory.fromResource(R.drawable.icn_mappin_start);
                        } else if (index == (size - 1)) {
                            icon = BitmapDescriptorFactory.fromResource(R.drawable.icn_mappin_end);
                        }
                        markerOptions = new MarkerOptions()
                                .icon(icon)
                                .position(latLng)
                                .snippet(latLng.latitude + "," + latLng.longitude)
                                .title(address);

                        Marker marker = mMap.addMarker(markerOptions);
                        // Loaded places are draggable, so they take part in the same edit path as
                        // places added by tapping.
                        marker.setDraggable(true);
                        myPlace.setMarker(marker);

                        ArrayList<LatLng> listLatLng = new ArrayList<>();
                        PolylineOptions polylineOptions = new PolylineOptions();

                        List<HashMap<String, String>> vertices = myPlace.getVertices();
                        // Places without vertices, such as the start place, get a marker but no
                        // line.
                        if (vertices != null) {

                            for (int i = 0; i < vertices.size(); i++) {
                                HashMap<String, String> point = vertices.get(i);
                                double lat = Double.parseDouble(point.get("lat"));
                                double lng = Double.parseDouble(point.get("lng"));
                                listLatLng.add(new LatLng(lat, lng));
                            }

                            polylineOptions.addAll(listLatLng);
                            polylineOptions.width(8);
                            polylineOptions.color(Color.BLUE);
                            Polyline polyline = mMap.addPolyline(polylineOptions);
                            myPlace.setPolyline(polyline);
                        }
                    }

                    fragment.mMyPlaceAdapter.notifyDataSetChanged();////會去執行getView()
                    // With no edit pending, CalculateTask's onPostExecute ends by hiding the mask
                    // and fits the camera if the fragment's arguments name a route.
                    new CalculateTask().execute();
                }
            }
        }
    }

    /**
     * Plans the next pending leg from the first two queued places and drops the head. A single
     * leftover entry is cleared, because it cannot form a leg alone. Example: [p1, p2, p3] starts
     * p1→p2 and leaves [p2, p3]; the next call starts p2→p3 and leaves [p3], which is cleared to
     * empty, so CalculateTask then ends the edit.
     */
    public void modifyDirections() {
        Log.d(TAG, " modifyDirections");
        if (mListModifyPlace == null) {
            return;
        }

        // Fewer than two entries means no leg to plan, so the call returns without changing
        // mModifyPlaceIndex.
        if (mListModifyPlace.size() < 2) {
            return;
        }

        MyPlace origin = mListModifyPlace.get(0);
        MyPlace dest = mListModifyPlace.get(1);
        DirectionsTask directionTask = new DirectionsTask();
        directionTask.setPlace(origin, dest);
        directionTask.execute();

        //只剩1/0筆還要在繼續移除
        mListModifyPlace.remove(0);
        if (mListModifyPlace.size() == 1) {
            mListModifyPlace.clear();
        }
    }

    // ---------------------------------- for record --------------------------------------------
    private List<PolylineOptions> polylineOptionsList;
    /**
     * Thinned points of the recorded route; PlaceTask_sectionFormZero replaces it, and the save
     * dialog hands it to SaveTask_noTurnByTurn for the thumbnail.
     */
    List<LatLng> reduceLatLng = new ArrayList<>();
    /**
     * Lines drawn by setRecordRouteMap, added in the same order as polylineOptionsList so that
     * PlaceTask_sectionFormZero can pair them by index.
     */
    private List<Polyline> polylines = new ArrayList<>();

    /**
     * Draws a recorded GPS track. It splits the activity's points into segments at every point
     * whose latitude or longitude is 0, marks the first and last non-zero points as start and end,
     * and picks a zoom from the farthest distance from the start. It then draws each segment in
     * blue at width 10, and hides the save button when no segment has any point.
     */
    @Override
    public void setRecordRouteMap(RecordRouteActivity recordRouteActivity) {
        Log.d(TAG, "setRecordRouteMap mLatLng size:" + recordRouteActivity.mLatLng.size());
        if (recordRouteActivity.mLatLng.size() > 0) {
            PolylineOptions polylineOpt = new PolylineOptions();
            double gap_latitude = 0;
            LatLng myPlace = null;
            boolean start = true;
            boolean end = true;
            int endOfList = recordRouteActivity.mLatLng.size();
            // The initial farthest distance is from point 0 to point 1, before any zero check.
            if (recordRouteActivity.mLatLng.size() > 1) {
                gap_latitude = getMapDistance(recordRouteActivity.mLatLng.get(0), recordRouteActivity.mLatLng.get(1));
            }
            polylineOptionsList = new ArrayList<>();
            for (int i = 0; i < recordRouteActivity.mLatLng.size(); i++) {
                // A zero latitude or longitude closes the current segment. Example: A, B, (0,0),
                // C, D gives segments [A, B] and [C, D]. The size check stops consecutive zero
                // points from adding empty segments.
                if (recordRouteActivity.mLatLng.get(i).longitude == 0 || recordRouteActivity.mLatLng.get(i).latitude == 0) {

                    if (polylineOpt.getPoints() != null && polylineOpt.getPoints().size() > 0) {
                        polylineOptionsList.add(polylineOpt);
                        polylineOpt = new PolylineOptions();
                    }
                } else {
                    polylineOpt.add(recordRouteActivity.mLatLng.get(i));
                    // The first non-zero point gets the start marker and becomes the reference for
                    // the distance used to choose the zoom.
                    if (start) {
                        myPlace = recordRouteActivity.mLatLng.get(i);
                        mMap.addMarker(new MarkerOptions().position(recordRouteActivity.mLatLng.get(i)).title(recordRouteActivity.mapStart));
                        start = false;
                    }
                    // Only the next point is measured against the start, and only when it is
                    // non-zero; the largest of these distances, in km, is kept.
                    if (i + 1 < recordRouteActivity.mLatLng.size())
                        if ((recordRouteActivity.mLatLng.get(i + 1).longitude != 0 && recordRouteActivity.mLatLng.get(i + 1).latitude != 0) && myPlace != null) {
                            double gap_latitude2 = getMapDistance(myPlace, recordRouteActivity.mLatLng.get(i + 1));
                            if (gap_latitude2 > gap_latitude) {
                                gap_latitude = gap_latitude2;
                            }
                        }
                }

                // The last open segment is flushed at the final index, whether or not the list
                // ends with a zero point.
                if (i == recordRouteActivity.mLatLng.size() - 1) {
                    if (polylineOpt.getPoints().size() > 0) {
                        polylineOptionsList.add(polylineOpt);
                        polylineOpt = new PolylineOptions();
                    }
                }


                // In the same loop, index size-1-i walks backward from the end, so the first
                // non-zero point found from the end gets the end marker. Example: if the last two
                // points are zero, the end marker goes on the third-from-last point.
                if (end) {
                    if (recordRouteActivity.mLatLng.get(recordRouteActivity.mLatLng.size() - 1 - i).longitude != 0 && recordRouteActivity.mLatLng.get(recordRouteActivity.mLatLng.size() - 1 - i).latitude != 0) {
                        mMap.addMarker(new MarkerOptions().position(recordRouteActivity.mLatLng.get(endOfList - 1 - i)).title(recordRouteActivity.mapEnd));
                        end = false;
                    }
                }
            }

            // Zoom from the farthest distance in km: under 0.2 gives 20, between 0.2 and 1 gives
            // 17, between 1 and 3 gives 15, otherwise 13. Values of exactly 0.2 or 1 match none of
            // the first three ranges and get 13; the ceiling of 18 set in setMap also caps the 20.
            if (myPlace != null) {
                if (gap_latitude < 0.2)
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPlace, 20.0f));
                else if (gap_latitude > 0.2 && gap_latitude < 1)
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPlace, 17.0f));
                else if (gap_latitude > 1 && gap_latitude < 3)
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPlace, 15.0f));
                else
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPlace, 13.0f));
            }

            for (PolylineOptions options : polylineOptionsList) {
                options.color(Color.BLUE);
                Polyline polyline = mMap.addPolyline(options);
                polylines.add(polyline);
                polyline.setWidth(10);
            }
            // No segments means nothing to save, so the save button is hidden; with segments, its
            // visibility is left unchanged.
            if (polylineOptionsList.size() <= 0) {
                recordRouteActivity.mSaveBtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Great-circle distance in kilometres by the spherical law of cosines with an earth radius of
     * 6371 km; 4·atan(1) is π. Math.min keeps the acos argument at or below 1, since rounding can
     * push it just above 1 for identical points, which would give NaN. Example: two points 0.001°
     * of latitude apart on one meridian give 0.001·π/180·6371 ≈ 0.111 km.
     */
    public double getMapDistance(LatLng myPlace1, LatLng myPlace2) {
        double PI = 4.0 * Math.atan(1.0);
        double d2r = PI / 180.0;
        double lat1 = myPlace1.latitude * d2r;
        double lat2 = myPlace2.latitude * d2r;
        double lon1 = myPlace1.longitude * d2r;
        double lon2 = myPlace2.longitude * d2r;
        double R = 6371.0;
        double gap_latitude =
                Math.acos(Math.min(1.0, Math.sin(lat1) * Math.sin(lat2) +
                        Math.cos(lat1) * Math.cos(lat2) *
                                Math.cos(lon2 - lon1))) * R;
        return gap_latitude;
    }

    //---------------------------------- for strava --------------------------------------------
    private class GetRouteTask_strava extends AsyncTask<Void, Void, Void> {
        /**
         * Refreshes the Strava token through FitService, reads it from the "PartyDetail"
         * preferences, fetches the route's streams and keeps the data of the first LATLNG stream.
         * Labels are filled in onPreExecute; onPostExecute draws the line with start and end pins
         * and fits the camera.
         */
        private WeakReference<Fragment> weakFragment;
        /**
         * Raw stream data; each entry is expected to be a list whose first two items are latitude
         * and longitude as doubles.
         */
        List<Object> vertices = null;

        GetRouteTask_strava(AllRouteDetailFragment object) {
            this.weakFragment = new WeakReference<Fragment>(object);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            AllRouteDetailFragment fragment = (AllRouteDetailFragment) weakFragment.get();
            if (fragment != null && fragment.isAdded()) {
                try {
                    FitService.checkStravaToken();

                    String token = fragment.getActivity().getSharedPreferences("PartyDetail", Context.MODE_PRIVATE).getString("Strava_Token", null);

                    StravaConfig config = StravaConfig.withToken(token).debug().build();
                    StreamAPI api = new StreamAPI(config);

                    // The route id must parse as a long; a non-numeric id, a network error or a
                    // token failure is caught below and leaves vertices null, so only an empty
                    // line is drawn.
                    List<Stream> streams = api.getRouteStreams(Long.valueOf(fragment.mRoute.getId())).execute();

                    for (Stream stream : streams) {

                        // Only the first LATLNG stream is used; other stream types are skipped.
                        if (stream.getType() == StreamType.LATLNG) {
                            // 得到地理坐标列表，坐标顺序是按照路线走向给出的
                            vertices = stream.getData();
                            break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            AllRouteDetailFragment fragment = (AllRouteDetailFragment) weakFragment.get();
            if (fragment == null || !fragment.isAdded()) {
                return;
            }

            TextView tv = (TextView) fragment.getView().findViewById(R.id.tv_context0);
            tv.setText(fragment.mRoute.getName());

            TextView tv_distance = (TextView) fragment.getView().findViewById(R.id.tv_context1);
            tv_distance.setText(Utils.getDistance(fragment.mRoute.getDistance()));

            if (fragment.mRoute.getAscent() > 0) {
                TextView tv_asc = (TextView) fragment.getView().findViewById(R.id.tv_context2);
                tv_asc.setText(Utils.getDistance_m(fragment.mRoute.getAscent()));

                TextView tv_level = (TextView) fragment.getView().findViewById(R.id.tv_context3);
                tv_level.setText(fragment.mRoute.getDifficulty()+"");
            } else {
                TextView tv_asc = (TextView) fragment.getView().findViewById(R.id.tv_context2);
                tv_asc.setText("N/A");

                TextView tv_level = (TextView) fragment.getView().findViewById(R.id.tv_context3);
                tv_level.setText("N/A");
            }

            if (fragment.isAdded()) {
                fragment.showProgress(true);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            AllRouteDetailFragment fragment = (AllRouteDetailFragment) weakFragment.get();
            if (fragment == null || !fragment.isAdded()) {
                return;
            }

            MarkerOptions markerOpt;
            LatLng latLng;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            ArrayList<LatLng> listLatLng = new ArrayList<>();
            PolylineOptions polylineOpt = new PolylineOptions();

            int count = 0;
            if (vertices != null) {
                int size = vertices.size();
                for (int index = 0; index < size; index++) {
                    Object vertext = vertices.get(index);

                    // Entries that are not lists are skipped and not counted, so they affect
                    // neither the line nor the camera bounds.
                    if (vertext instanceof List) {

                        List<Object> map = (List<Object>) vertext;
                        double lat = (double) map.get(0);
                        double lng = (double) map.get(1);

                        latLng = new LatLng(lat, lng);
                        listLatLng.add(latLng);
                        builder.include(latLng);
                        count++;

                        // Pins go only on the first and last stream entries, and only when those
                        // entries are lists. With a single entry, index 0 is also size-1 and gets
                        // the start pin.
                        if (index == 0 || index == size - 1) {
                            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.icn_mappin_end);
                            String title = fragment.getString(R.string.record_map_end);
                            if (index == 0) {
                                icon = BitmapDescriptorFactory.fromResource(R.drawable.icn_mappin_start);
                                title =  fragment.getString(R.string.record_map_start);
                            }
                            markerOpt = new MarkerOptions()
                                    .icon(icon)
                                    .position(latLng)
                                    .snippet(lat + "," + lng)
                                    .title(title);

                            mMap.addMarker(markerOpt);
                        }
                    }
                }
            }

            Log.i(TAG, "listLatLng size:" + listLatLng.size());
            polylineOpt.addAll(listLatLng);
            polylineOpt.width(8);
            polylineOpt.color(Color.BLUE);
            mMap.addPolyline(polylineOpt);
            // Building LatLngBounds with no points throws, so the camera moves only when at least
            // one coordinate was read.
            if (count > 0) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                        builder.build(), 20));
            }

            if (fragment.isAdded()) {
                fragment.showProgress(false);
            }
        }
    }
    //------------------------------------------------------------------------------------------------
    //---------------------------------- 國內版 for belleria --------------------------------------------
    private class GetRouteTask_belleriaCN extends AsyncTask<Void, Void, Void> {
        /**
         * Shows a route fetched by id from Constant.webapi_url_cn. The POST carries the
         * "BelleriaCN_Token" from "PartyDetail" prefs as an accessToken cookie.
         */
        private WeakReference<Fragment> weakFragment;
        /**
         * Response body, or null when the request failed; onPostExecute treats null or empty as a
         * parse error so that drawing is skipped.
         */
        private String json;

        GetRouteTask_belleriaCN(AllRouteDetailFragment object) {
            this.weakFragment = new WeakReference<Fragment>(object);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            AllRouteDetailFragment fragment = (AllRouteDetailFragment) weakFragment.get();
            if (fragment != null && fragment.isAdded()) {
            String baseUrl = Constant.webapi_url_cn;
            String method = "route/";
            String accessToken = fragment.getActivity().getSharedPreferences("PartyDetail", Context.MODE_PRIVATE).getString("BelleriaCN_Token", null);
            // The route id is appended to the path, and the POST carries no body; the cache key is
            // the same route id.
            Request<String> request = NoHttp.createStringRequest(baseUrl + method + fragment.mRoute.getId(), RequestMethod.POST);
            HttpCookie cookie = new HttpCookie("accessToken", accessToken);
            request.addHeader(cookie);
            request.setCacheKey(fragment.mRoute.getId());
            request.setCacheMode(CacheMode.NONE_CACHE_REQUEST_NETWORK);

            // A synchronous request is acceptable here because doInBackground runs off the main
            // thread.
            Response<String> response = NoHttp.startRequestSync(request);

            if (response != null && response.isSucceed() == true) {
                this.json = response.get();
            }

                // Logs the whole response body, or null when the request failed.
                Log.d("GetRouteTask_belleriaCN", "json=" + json);
            }
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            AllRouteDetailFragment fragment = (AllRouteDetailFragment) weakFragment.get();
            if (fragment == null || !fragment.isAdded()) {
                return;
            }

            if (fragment.isAdded()) {
                fragment.showProgress(true);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            AllRouteDetailFragment fragment = (AllRouteDetailFragment) weakFragment.get();
            if (fragment == null || !fragment.isAdded()) {
                return;
            }

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            int counter = 0;
            try {
                // Throwing here sends an empty response into the same catch as malformed JSON, so
                // nothing is drawn but the labels below are still filled.
                if (this.json == null || this.json.isEmpty()) {
                    throw new JSONException("empty response");
                }
                String item = "";
                LatLng latlng;
                JSONObject jobj = new JSONObject(this.json);

                // Get and parse elements
                item = jobj.getString("result");
                JSONObject jobj_route = new JSONObject(item);

                JSONArray jarr_vertices = new JSONArray(jobj_route.getString("vertices"));
                JSONArray jarr_instructions = new JSONArray(jobj_route.getString("instructions"));

                // An empty vertices array makes getJSONObject(0) throw a JSONException, which
                // skips all markers and the line.
                JSONObject vertex0 = jarr_vertices.getJSONObject(0);
                LatLng latlng_start = new LatLng(Double.valueOf(vertex0.getString("lat")), Double.valueOf(vertex0.getString("lng")));

                JSONObject vertex_last = jarr_vertices.getJSONObject(jarr_vertices.length() - 1);
                LatLng latlng_end = new LatLng(Double.valueOf(vertex_last.getString("lat")), Double.valueOf(vertex_last.getString("lng")));

                // Start and end of route
                String start = jobj_route.getString("startAddress");
                String end = jobj_route.getString("endAddress");

                // The negative indexes -1 and -2 pick the start and end icons in makeMarker;
                // instruction markers use indexes from 0 and get the plain pin.
                makeMarker(-1, latlng_start, start);
                makeMarker(-2, latlng_end, end);

                // Instructions and its locations
                for (int index = 0; index < jarr_instructions.length(); index++) {
                    JSONObject instructions = jarr_instructions.getJSONObject(index);
                    String text = instructions.getString("text");
                    //make marker
                    String title = text.replaceAll("<[^>]+>", "");
                    LatLng latlng_other = new LatLng(Double.valueOf(instructions.getString("lat")), Double.valueOf(instructions.getString("lng")));
                    makeMarker(index, latlng_other, title);
                }

                // Traversing through all the vertices
                PolylineOptions lineOptions = new PolylineOptions();
                for (int j = 0; j < jarr_vertices.length(); j++) {
                    JSONObject vertex = jarr_vertices.getJSONObject(j);
                    latlng = new LatLng(Double.valueOf(vertex.getString("lat")), Double.valueOf(vertex.getString("lng")));
                    lineOptions.add(latlng);
                    builder.include(latlng);
                    counter++;
                }

                lineOptions.color(Color.BLUE);

                // Drawing polyline in the Google Map
                Polyline polyline = mMap.addPolyline(lineOptions);
                polyline.setWidth(8);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The labels come from the route passed in, not from the downloaded JSON, so they are
            // shown even when the download failed.
            TextView tv = (TextView) fragment.getView().findViewById(R.id.tv_context0);
            tv.setText(fragment.mRoute.getName());

            TextView tv_distance = (TextView) fragment.getView().findViewById(R.id.tv_context1);
            tv_distance.setText(Utils.getDistance(fragment.mRoute.getDistance()));

            if (fragment.mRoute.getAscent() > 0) {
                TextView tv_asc = (TextView) fragment.getView().findViewById(R.id.tv_context2);
                tv_asc.setText(Utils.getDistance_m(fragment.mRoute.getAscent()));

                TextView tv_level = (TextView) fragment.getView().findViewById(R.id.tv_context3);
                tv_level.setText(fragment.mRoute.getDifficulty()+"");
            } else {
                TextView tv_asc = (TextView) fragment.getView().findViewById(R.id.tv_context2);
                tv_asc.setText("N/A");

                TextView tv_level = (TextView) fragment.getView().findViewById(R.id.tv_context3);
                tv_level.setText("N/A");
            }

            TextView tv_createTime = (TextView) fragment.getView().findViewById(R.id.tv_context4);
            tv_createTime.setText(fragment.mRoute.getDatetimeCreate());

            if (fragment.isAdded()) {
                fragment.showProgress(false);
            }

            // Fits the camera to every vertex with 20 px padding; counter stays 0 after any parse
            // failure, which avoids building empty bounds.
            if (counter > 0) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                        builder.build(), 20));
            }
        }

        /**
         * Icon by index: -1 start, -2 end, anything else the plain pin; the snippet always shows
         * the coordinates.
         */
        private void makeMarker(int index, LatLng latLng, String title) {
            //Marker
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.icn_mappin);
            if (index == -1) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.icn_mappin_start);
            } else if (index == -2) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.icn_mappin_end);
            }
            MarkerOptions markerOpt;
            markerOpt = new MarkerOptions()
                    .icon(icon)
                    .position(latLng)
                    .snippet(latLng.latitude + "," + latLng.longitude)
                    .title(title);

            mMap.addMarker(markerOpt);
        }
    }

    //------------------------------------------------------------------------------------------------
    //---------------------------------- 官方版 for belleria --------------------------------------------
    private class GetRouteTask_belleria extends AsyncTask<Void, Void, Void> {
        /**
         * Same flow as GetRouteTask_belleriaCN, against Constant.webapi_url with the "Belleria_Token"
         * cookie.
         */
        private WeakReference<Fragment> weakFragment;
        /**
         * Same role as in GetRouteTask_belleriaCN: the body of a successful response, null
         * otherwise.
         */
        private String json;

        GetRouteTask_belleria(AllRouteDetailFragment object) {
            this.weakFragment = new WeakReference<Fragment>(object);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            AllRouteDetailFragment fragment = (AllRouteDetailFragment) weakFragment.get();
            if (fragment != null && fragment.isAdded()) {
                String baseUrl = Constant.webapi_url;
                String method = "route/";
                // Reads a different token key from the same "PartyDetail" preferences file than
                // the CN task does.
                String accessToken = fragment.getActivity().getSharedPreferences("PartyDetail", Context.MODE_PRIVATE).getString("Belleria_Token", null);
                Request<String> request = NoHttp.createStringRequest(baseUrl + method + fragment.mRoute.getId(), RequestMethod.POST);
                HttpCookie cookie = new HttpCookie("accessToken", accessToken);
                request.addHeader(cookie);
                request.setCacheKey(fragment.mRoute.getId());
                request.setCacheMode(CacheMode.NONE_CACHE_REQUEST_NETWORK);

                Response<String> response = NoHttp.startRequestSync(request);

                if (response != null && response.isSucceed() == true) {
                    this.json = response.get();
                }

            }
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            AllRouteDetailFragment fragment = (AllRouteDetailFragment) weakFragment.get();
            if (fragment == null || !fragment.isAdded()) {
                return;
            }

            if (fragment.isAdded()) {
                fragment.showProgress(true);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            AllRouteDetailFragment fragment = (AllRouteDetailFragment) weakFragment.get();
            if (fragment == null || !fragment.isAdded()) {
                return;
            }

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // No body: nothing is drawn, but the labels are still filled.

            int counter = 0;
            try {
                if (this.json == null || this.json.isEmpty()) {
                    throw new JSONException("empty response");
                }
                String item = "";
                LatLng latlng;
                JSONObject jobj = new JSONObject(this.json);

                // Get and parse elements
                item = jobj.getString("result");
                JSONObject jobj_route = new JSONObject(item);

                JSONArray jarr_vertices = new JSONArray(jobj_route.getString("vertices"));
                JSONArray jarr_instructions = new JSONArray(jobj_route.getString("instructions"));

                JSONObject vertex0 = jarr_vertices.getJSONObject(0);
                LatLng latlng_start = new LatLng(Double.valueOf(vertex0.getString("lat")), Double.valueOf(vertex0.getString("lng")));

                JSONObject vertex_last = jarr_vertices.getJSONObject(jarr_vertices.length() - 1);
                LatLng latlng_end = new LatLng(Double.valueOf(vertex_last.getString("lat")), Double.valueOf(vertex_last.getString("lng")));

                // Start and end of route
                String start = jobj_route.getString("startAddress");
                String end = jobj_route.getString("endAddress");

                makeMarker(-1, latlng_start, start);
                makeMarker(-2, latlng_end, end);

                // Instructions and its locations
                for (int index = 0; index < jarr_instructions.length(); index++) {
                    JSONObject instructions = jarr_instructions.getJSONObject(index);
                    String text = instructions.getString("text");
                    //make marker
                    String title = text.replaceAll("<[^>]+>", "");
                    LatLng latlng_other = new LatLng(Double.valueOf(instructions.getString("lat")), Double.valueOf(instructions.getString("lng")));
                    makeMarker(index, latlng_other, title);
                }

                // Traversing through all the vertices
                PolylineOptions lineOptions = new PolylineOptions();
                for (int j = 0; j < jarr_vertices.length(); j++) {
                    JSONObject vertex = jarr_vertices.getJSONObject(j);
                    latlng = new LatLng(Double.valueOf(vertex.getString("lat")), Double.valueOf(vertex.getString("lng")));
                    lineOptions.add(latlng);
                    builder.include(latlng);
                    counter++;
                }

                lineOptions.color(Color.BLUE);

                // Drawing polyline in the Google Map
                Polyline polyline = mMap.addPolyline(lineOptions);
                polyline.setWidth(8);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            TextView tv = (TextView) fragment.getView().findViewById(R.id.tv_context0);
            tv.setText(fragment.mRoute.getName());

            TextView tv_distance = (TextView) fragment.getView().findViewById(R.id.tv_context1);
            tv_distance.setText(Utils.getDistance(fragment.mRoute.getDistance()));

            if (fragment.mRoute.getAscent() > 0) {
                TextView tv_asc = (TextView) fragment.getView().findViewById(R.id.tv_context2);
                tv_asc.setText(Utils.getDistance_m(fragment.mRoute.getAscent()));

                TextView tv_level = (TextView) fragment.getView().findViewById(R.id.tv_context3);
                tv_level.setText(fragment.mRoute.getDifficulty()+"");
            } else {
                TextView tv_asc = (TextView) fragment.getView().findViewById(R.id.tv_context2);
                tv_asc.setText("N/A");

                TextView tv_level = (TextView) fragment.getView().findViewById(R.id.tv_context3);
                tv_level.setText("N/A");
            }

            TextView tv_createTime = (TextView) fragment.getView().findViewById(R.id.tv_context4);
            tv_createTime.setText(fragment.mRoute.getDatetimeCreate());

            if (fragment.isAdded()) {
                fragment.showProgress(false);
            }

            if (counter > 0) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                        builder.build(), 20));
            }
        }

        private void makeMarker(int index, LatLng latLng, String title) {
            //Marker
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.icn_mappin);
            if (index == -1) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.icn_mappin_start);
            } else if (index == -2) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.icn_mappin_end);
            }
            MarkerOptions markerOpt;
            markerOpt = new MarkerOptions()
                    .icon(icon)
                    .position(latLng)
                    .snippet(latLng.latitude + "," + latLng.longitude)
                    .title(title);

            mMap.addMarker(markerOpt);
        }
    }
    //------------------------------------------------------------------------------------------------

    private class GetRouteTask extends AsyncTask<Void, Void, Void> {
        /**
         * Reads a route file and draws it with a marker per place, one blue line through all
         * vertices, and a marker per turn-by-turn step. Files with places are the new format;
         * otherwise the old format's points are used, or, failing those, start and end places made
         * from the first and last vertex.
         */
        private WeakReference<Fragment> weakFragment;
        /**
         * True only for new-format files. It shows the new-route button and stops the old-format
         * vertices from being drawn a second time.
         */
        boolean bShowNewRoute = false;
        List<HashMap<String, String>> vertices = null;

        GetRouteTask(RouteDetailFragment fragment) {
            this.weakFragment = new WeakReference<Fragment>(fragment);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            RouteDetailFragment fragment = (RouteDetailFragment) weakFragment.get();
            if (fragment != null && fragment.isAdded()) {
                try {
                    String jsonString = Utils.readTextFile(fragment.mRoute.getFilePath()); // read json from file
                    JSONObject myRouteJSON = new JSONObject(jsonString);
                    MyRouteJSONParser parser = new MyRouteJSONParser();
                    List<MyPlace> listPlace = parser.parseListMyPlace(myRouteJSON);
                    List<TurnByTurn> listTurnByTurn = parser.parseListTurnByTurn(myRouteJSON);
                    // A non-empty place list marks the new format, and it replaces the route's
                    // place list.
                    if (!listPlace.isEmpty()) { // 新路線
                        bShowNewRoute = true;
                        fragment.mRoute.setListMyPlace(listPlace);
                    } else { // 舊路線
                        // Old format: explicit points, if present, become the places. Otherwise
                        // the raw vertices are kept for drawing, and two named places are made
                        // from their ends.
                        listPlace = parser.parseListPoints(myRouteJSON);
                        vertices = parser.parseVertices(myRouteJSON);
                        if (!listPlace.isEmpty()) {
                            fragment.mRoute.setListMyPlace(listPlace);
                        } else if (vertices.size() >= 2) {
                            HashMap<String, String> point = vertices.get(0);
                            double rLat = Double.parseDouble(point.get("lat"));
                            double rLng = Double.parseDouble(point.get("lng"));
                            String strStart = fragment.getString(R.string.record_map_start);
                            MyPlace myPlace = new MyPlace(rLat, rLng, "");
                            myPlace.setName(strStart);
                            fragment.mRoute.getListMyPlace().add(myPlace);

                            HashMap<String, String> vertext = vertices.get(vertices.size() - 1);
                            rLat = Double.parseDouble(vertext.get("lat"));
                            rLng = Double.parseDouble(vertext.get("lng"));
                            String strEnd = fragment.getString(R.string.record_map_end);
                            myPlace = new MyPlace(rLat, rLng, "");
                            myPlace.setName(strEnd);
                            fragment.mRoute.getListMyPlace().add(myPlace);
                        }
                    }
                    // Turn-by-turn steps replace the route's list in both formats; an exception
                    // before this line leaves the old list in place.
                    fragment.mRoute.setListTurnByTurn(listTurnByTurn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            RouteDetailFragment fragment = (RouteDetailFragment) weakFragment.get();
            if (fragment == null || !fragment.isAdded()) {
                return;
            }

            TextView tv_distance = (TextView) fragment.getView().findViewById(R.id.tv_context1);
            tv_distance.setText(Utils.getDistance(fragment.mRoute.getDistance()));

            if (fragment.mRoute.getAscent() > 0) {
                TextView tv_asc = (TextView) fragment.getView().findViewById(R.id.tv_context2);
                tv_asc.setText(Utils.getDistance_m(fragment.mRoute.getAscent()));

                TextView tv_level = (TextView) fragment.getView().findViewById(R.id.tv_context3);
                tv_level.setText(fragment.mRoute.getDifficulty()+"");
            } else {
                TextView tv_asc = (TextView) fragment.getView().findViewById(R.id.tv_context2);
                tv_asc.setText("N/A");

                TextView tv_level = (TextView) fragment.getView().findViewById(R.id.tv_context3);
                tv_level.setText("N/A");
            }

            // The isAdded check above already covers this call, so the mask is shown only for an
            // attached fragment.
            fragment.showProgress(true);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            RouteDetailFragment fragment = (RouteDetailFragment) weakFragment.get();
            if (fragment == null || !fragment.isAdded()) {
                return;
            }

            fragment.mbtnNewRoute.setVisibility(bShowNewRoute ? View.VISIBLE : View.INVISIBLE);

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            ArrayList<LatLng> listLatLng = new ArrayList<>();
            PolylineOptions polylineOpt = new PolylineOptions();

            int count = 0;

            // The place-list button appears only when at least one place was loaded or made.
            fragment.mbtnMyPlace.setVisibility(fragment.mRoute.getListMyPlace().isEmpty() ? View.INVISIBLE : View.VISIBLE);

            int size = fragment.mRoute.getListMyPlace().size();
            MyPlace myPlace;
            String address, id, name;
            double latitude;
            double longitude;
            LatLng latLng;
            BitmapDescriptor icon;
            MarkerOptions markerOptions;
            for (int index = 0; index < size; index++) {
                myPlace = fragment.mRoute.getListMyPlace().get(index);

                address = myPlace.getAddress();
                id = myPlace.getId();
                name = myPlace.getName();
                latitude = myPlace.getLatitude();
                longitude = myPlace.getLongitude();
                latLng = new LatLng(latitude, longitude);

                if (name != null) {
                    address = name;
                }

                icon = BitmapDescriptorFactory.fromResource(R.drawable.icn_mappin);
                if (index == 0) {
                    icon = BitmapDescriptorFactory.fromResource(R.drawable.icn_mappin_start);
                } else if (index == (size - 1)) {
                    icon = BitmapDescriptorFactory.fromResource(R.drawable.icn_mappin_end);
                }
                markerOptions = new MarkerOptions()
                        .icon(icon)
                        .position(latLng)
                        .snippet(latLng.latitude + "," + latLng.longitude)
                        .title(address);

                // Unlike NewRouteTask, these markers are not draggable, since this screen only
                // shows the route.
                Marker marker = mMap.addMarker(markerOptions);
                myPlace.setMarker(marker);

                // Vertices from every place are joined into one list, so the whole route is drawn
                // as a single line.
                List<HashMap<String, String>> vertices = myPlace.getVertices();
                if (vertices != null) {
                    for (int i = 0; i < vertices.size(); i++) {
                        HashMap<String, String> point = vertices.get(i);
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        latLng = new LatLng(lat, lng);
                        listLatLng.add(latLng);
                        builder.include(latLng);
                        count++;
                    }
                }
            }

            // Old-format vertices are drawn only when the file was not new-format and the vertices
            // were parsed.
            if (!bShowNewRoute && this.vertices != null) {
                for (int i = 0; i < this.vertices.size(); i++) {
                    HashMap<String, String> point = this.vertices.get(i);
                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    latLng = new LatLng(lat, lng);
                    listLatLng.add(latLng);
                    builder.include(latLng);
                    count++;
                }
            }

            // Adding all the points in the route to LineOptions
            Log.i(TAG, "listLatLng size:" + listLatLng.size());
            polylineOpt.addAll(listLatLng);
            polylineOpt.width(8);
            polylineOpt.color(Color.BLUE);

            mMap.addPolyline(polylineOpt);

            fragment.mbtnTurnByTurn.setVisibility(fragment.mRoute.getListTurnByTurn().isEmpty() ? View.INVISIBLE : View.VISIBLE);

            // Each step gets a navigation icon and an HTML-free title, and keeps its marker on the
            // TurnByTurn so other code can reach it later.
            for (TurnByTurn turnByTurn : fragment.mRoute.getListTurnByTurn()) {
                String text = turnByTurn.getText();
                text = text.replaceAll("<[^>]+>", "");

                latitude = turnByTurn.getLatitude();
                longitude = turnByTurn.getLongitude();
                latLng = new LatLng(latitude, longitude);

                markerOptions = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.path_icn_navgn_rd))
                        .position(latLng)
                        .snippet(latLng.latitude + "," + latLng.longitude)
                        .title(text);

                Marker marker = mMap.addMarker(markerOptions);
                turnByTurn.setMarker(marker);
            }

            // Fits the camera to every drawn vertex with 20 px padding; with no vertices the
            // camera stays where it was.
            if (count > 0) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                        builder.build(), 20));
            }

            if (fragment.isAdded()) {
                fragment.showProgress(false);
            }
        }
    }

}
