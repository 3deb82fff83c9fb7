/*
 * Shows a recorded ride's route on a map and lets the user save it. onCreate reads the RecordData
 * extra and fills the distance and total-ascent labels. It creates a Mapbox MapView when the map
 * setting is "OSM" and a Google MapView otherwise. Either way, the view is wrapped by the Map
 * object held in map, and each lifecycle callback of the activity is forwarded to it. When the map
 * is ready, the matching onMapReady overload hands the map and this activity to map. The save
 * button then asks map to run its place task, but only while a network is connected.
 */
package com.belleria.connect.record;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.maps.model.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.belleria.connect.R;
import com.belleria.connect.common.PermissionUtil;
import com.belleria.connect.common.Utils;
import com.belleria.connect.data.MyRoute;
import com.belleria.connect.route.GMap;
import com.belleria.connect.route.MMap;
import com.belleria.connect.route.Map;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class RecordRouteActivity extends Activity implements
        OnMapReadyCallback, View.OnClickListener, com.mapbox.mapboxsdk.maps.OnMapReadyCallback {
    /**
     * Key of the nested bundle that holds the map view's own saved state inside the activity's
     * state.
     */
    private final String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";
    private final String TAG = RecordRouteActivity.class.getSimpleName();
    public int numMax = 0;

    private Map map;

    /**
     * Filled with the start and end label strings from resources in onCreate.
     */
    public String mapStart, mapEnd;
    public Bitmap mbitmapThumbnail;

    public MyRoute myRoute;
    public RecordData myData;
    public List<LatLng> mLatLng;
    private List mLatLngList;

    private boolean syn_status = false;

    private TextView mRouteDetail_1;
    private TextView mRouteDetail_2;
    public ImageButton mSaveBtn;
    public ProgressBar mRecordSaveMapProgress;

    /**
     * Requested with code 1 only once the Mapbox map is ready; the Google path does not check them
     * here.
     */
    String[] permissionsOSM = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_activity_route);

        // Throws if the intent has no extras; the same extra key is read by the other record tabs.
        myData = (RecordData) getIntent().getExtras().get("MyData_detail");

        mLatLng = myData.mLocationList;
        mRecordSaveMapProgress = (ProgressBar) findViewById(R.id.record_savemap_progressbar);
        mRecordSaveMapProgress.setVisibility(View.INVISIBLE);

        myRoute = new MyRoute();

        mapStart = getResources().getString(R.string.record_map_start);
        mapEnd = getResources().getString(R.string.record_map_end);

        mRouteDetail_1 = (TextView) findViewById(R.id.route_detail_1);
        mRouteDetail_2 = (TextView) findViewById(R.id.route_detail_2);

        // The label format receives an empty argument, so the formatted distance is appended right
        // after the label text.
        StringBuilder mLabelText1 = new StringBuilder(getResources().getString(R.string.summary_distance, ""))
                .append(Utils.getDistance(myData.distance));
        StringBuilder mLabelText2 = new StringBuilder(getResources().getString(
                R.string.summary_climb_up_total, ""))
                .append(Utils.getDistance_m(myData.totalAscent));

        mRouteDetail_1.setText(mLabelText1);
        mRouteDetail_2.setText(mLabelText2);

        mSaveBtn = (ImageButton) findViewById(R.id.saveBtn_RouteTab);
        mSaveBtn.setOnClickListener(this);

        // Without a network only a toast is shown; the map is still set up, and each save click
        // checks the network again.
        boolean netwrok_status = getNetworkStatus();
        if (!netwrok_status) {
            Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }

        // With no recorded locations there is no route to save, so the button is hidden; INVISIBLE
        // keeps its layout space.
        if (myData.mLocationList == null || myData.mLocationList.size() <= 0) {
            mSaveBtn.setVisibility(View.INVISIBLE);
        }

        // Any value other than "OSM" falls back to the Google map.
        if (Utils.getMapSwitchType(this).contentEquals("OSM")) {
            map = MMap.newInstance();
            MapView mapView = new MapView(this);
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.maplayout);
            // FILL_PARENT is the older name of MATCH_PARENT, so the map view fills the container.
            frameLayout.addView(mapView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            mapView.getMapAsync(this);
            map.setMapView(mapView);

        } else {
            map = GMap.newInstance();
            com.google.android.libraries.maps.MapView mapView = new com.google.android.libraries.maps.MapView(this);
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.maplayout);
            frameLayout.addView(mapView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            mapView.getMapAsync(this);
            map.setMapView(mapView);

            Bundle mapViewBundle = null;
            if (savedInstanceState != null) {
                mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
            }
            // Only the Google branch forwards onCreate with the restored bundle; the Mapbox branch
            // never calls map.onCreate here.
            map.onCreate(mapViewBundle);
        }
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        // Mapbox ready callback; it is the only path that triggers the permission check.
        map.setMap(mapboxMap);
        map.setRecordRouteMap(this);

        PermissionUtil.checkPermissions(this, permissionsOSM, 1);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map.setMap(googleMap);
        map.setRecordRouteMap(this);

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Reuses the nested bundle if one already exists, or else creates one and attaches it
        // first. map then writes into a bundle that is stored in the activity state, which
        // onCreate reads back under the same key.
        Bundle mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            savedInstanceState.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle);
        }

        map.onSaveInstanceState(mapViewBundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        map.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        map.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        map.onStop();
    }

    @Override
    protected void onPause() {
        // Pause and destroy forward to map before calling super; start, resume, stop and
        // low-memory forward after super.
        map.onPause();
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        map.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        map.onLowMemory();
    }

    @Override
    public void onClick(View v) {
        if (v == mSaveBtn) {
            boolean netwrok_status = getNetworkStatus();
            if (netwrok_status) {
                // Offline clicks are ignored with no message.
                map.doPlaceTask_sectionFormZero(this);
            }
        }
    }

    /**
     * Writes the JSON text in the platform default charset, replacing any file at path. The stream
     * is closed in finally whether or not the write succeeds. Any IOException is logged and
     * reported as false.
     */
    public boolean saveJsonFile(JSONObject output, String path) {
        try {
            String savestr = output.toString();
            File new_file = new File(path);
            FileOutputStream f = new FileOutputStream(new_file);
            try {
                f.write(savestr.getBytes());
            } finally {
                f.close();
            }
            return true;
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
            return false;
        }
    }

    /**
     * Performs blocking network I/O, so Android rejects it on the main thread. Returns null on
     * IOException, and decodeStream also yields null for data it cannot decode. The input stream
     * is closed before the connection is disconnected.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                try {
                    Bitmap myBitmap = BitmapFactory.decodeStream(input);
                    return myBitmap;
                } finally {
                    input.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }

    }

    /**
     * Builds a Google Static Maps request for a 400x400 image that draws paramString as an encoded
     * polyline, weight 8 and blue. "%7C" is the URL-escaped "|" separator between path options.
     * The key comes from the google_web_key string resource.
     */
    private String getStaticMapUrl(String paramString) {
        Log.d("TAG_recordRoute", "getStaticMapUrl");
        String str1 = "size=400x400&path=weight:8%7Ccolor:blue%7Cenc:"
                + URLEncoder.encode(paramString);
        String str2 = "key=" + getString(R.string.google_web_key);
        str1 = "http://maps.googleapis.com/maps/api/staticmap?" + "sensor=false&" + str1 + "&" + str2;
        Log.d("TAG_recordRoute", "  url=" + str1);
        return str1;
    }

    // 確認網路連線狀態
    public boolean getNetworkStatus() {
        // True only when an active network exists and reports itself connected; a null active
        // network counts as offline.
        boolean netState = false;
        // check internet network status
        ConnectivityManager CManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mInternetWork = CManager.getActiveNetworkInfo();
        if (mInternetWork != null && mInternetWork.isConnected()) {
            netState = true;
            Log.i("INFO", "有網路");
        } else {
            Log.i("INFO", "沒網路");
        }

        return netState;
    }

}
