/*
 * Hosts a route-planning screen that builds a list of places on either a Mapbox map or a Google
 * map, chosen at view creation by the "OSM" switch, and hands all drawing to the `map` wrapper.
 * Places come from a search (the OSM search fragment or the Google Autocomplete activity) and go
 * to `map.tagPlace`; routing between the last two places goes through `goDirections`, and
 * deletions re-link the neighbouring places. A sliding panel lists the places through
 * `MyPlaceAdapter` and shows the route totals. The presence of the progress fragment acts as a
 * shared busy flag: it blocks reset, save, delete and search while a save or directions task runs.
 * Saving writes the route as a JSON file, fetches a static-map thumbnail and inserts a database
 * row on a background task, then finishes the activity.
 */
package com.belleria.connect.route;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.MapFragment;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.adapter.MyPlaceAdapter;
import com.belleria.connect.common.Loog;
import com.belleria.connect.common.MyRouteJSONMaker;
import com.belleria.connect.common.PermissionUtil;
import com.belleria.connect.common.Utils;
import com.belleria.connect.data.MyPlace;
import com.belleria.connect.data.MyRoute;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.uiComp.MyDialogFragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class DirectionFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback, AdapterView.OnItemClickListener, com.mapbox.mapboxsdk.maps.OnMapReadyCallback {
    public static final String TAG = "DirectionFragment";
    private static final String TAG_Fragment_Map = "Direction_Map";

    /**
     * Request code for the Autocomplete activity; it is kept apart from the permission request
     * code 1 so that `onActivityResult` only handles place results.
     */
    private final int PLACE_AUTOCOMPLETE_REQUEST_CODE2 = 2;

    /**
     * Requested together once the Mapbox map is ready, under request code 1. Only the first grant
     * result, fine location, decides in `onRequestPermissionsResult` whether `initMap` runs again.
     */
    String[] permissionsOSM = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};

    private SlidingUpPanelLayout mSlidingLayout;
    private ImageButton mbtnMoreState;
    public TextView mtvDistance, mtvAscent, mtvDescent, mtvLevel;
    private ListView mlvMyPlace;
    private ImageView mivSnapshot;
    private Button mbtnSnapshot;
    private ImageButton mbtnReset;
    private ImageButton mbtnSave;
    /**
     * Assigned in `onCreateView` to either the Mapbox-backed or the Google-backed implementation.
     * Lifecycle forwarding, markers, polylines and route tasks all go through this one reference.
     */
    private Map map;//地圖

    /**
     * Ordered places of the route being built. As `onDelete` relies on it, each place after the
     * first holds the polyline of the segment that arrives from its predecessor, and the first
     * place holds none.
     */
    public MyRoute mRoute;
    public MyPlaceAdapter mMyPlaceAdapter;
    /**
     * Written by `SaveTask.getThumbnail` on the background thread and read again in
     * `doInBackground` on that same thread.
     */
    private Bitmap mbitmapThumbnail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_direction, container, false);

        // The tag lookup only finds a Google `MapFragment` left from an earlier view. When one
        // exists, no second map is created. The OSM branch adds a plain view rather than a tagged
        // fragment.
        if (getFragmentManager().findFragmentByTag(TAG_Fragment_Map) == null) {
            if (Utils.getMapSwitchType(getActivity()).contentEquals("OSM")) {
                map = MMap.newInstance(this);
                MapView mapView = new MapView(getActivity());
                ((FrameLayout) view.findViewById(R.id.maplayout)).addView(mapView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Delivers the Mapbox map to `onMapReady(MapboxMap)`. The view is handed to the
                // wrapper so that lifecycle calls can reach it.
                mapView.getMapAsync(this);
                map.setMapView(mapView);
            } else {
                map = GMap.newInstance(this);
                MapFragment fragment = MapFragment.newInstance();
                // The fragment is tagged so that `onDestroyView` can find it and remove it.
                getFragmentManager().beginTransaction().add(R.id.maplayout, fragment, TAG_Fragment_Map).commit();
                // Delivers the Google map to `onMapReady(GoogleMap)`.
                fragment.getMapAsync(this);
            }
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be looked up here, before `onActivityCreated` wires listeners to them and
        // sets the list adapter.
        findContentView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps the fields across configuration changes. `setViewListener`
        // and `init` depend on the views found in `onViewCreated`.
        setRetainInstance(true);
        setViewListener();
        init();
    }

    private void findContentView() {
        mSlidingLayout = (SlidingUpPanelLayout) getView().findViewById(R.id.slidingLayout);

        mtvDistance = (TextView) getView().findViewById(R.id.tvDistance);
        mtvAscent = (TextView) getView().findViewById(R.id.tvAscent);
        mtvDescent = (TextView) getView().findViewById(R.id.tvDescent);
        mtvLevel = (TextView) getView().findViewById(R.id.tvLevel);

        mlvMyPlace = (ListView) getView().findViewById(R.id.list);

        mivSnapshot = (ImageView) getView().findViewById(R.id.ivSnapshot);
        mbtnSnapshot = (Button) getView().findViewById(R.id.btnSnapshot);

        mbtnReset = (ImageButton) getView().findViewById(R.id.btnReset);
        mbtnSave = (ImageButton) getView().findViewById(R.id.btnSave);

        mbtnMoreState = (ImageButton) getView().findViewById(R.id.btnMoreState);
    }

    private void setViewListener() {
        mbtnMoreState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle moves only between COLLAPSED and ANCHORED; any other state, such as
                // EXPANDED, goes to COLLAPSED.
                if (mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                } else {
                    mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        });

        mSlidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.i("SlidingLayout", "onPanelSlide, offset " + slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                Log.i("SlidingLayout", "onPanelStateChanged " + newState);
                // Swaps the toggle icon to match the panel; states other than ANCHORED and
                // COLLAPSED leave the icon unchanged.
                if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    mbtnMoreState.setImageResource(R.drawable.btn_ymoreclos_seletor);
                } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    mbtnMoreState.setImageResource(R.drawable.btn_ymoreopen_seletor);
                }
            }
        });

        // Tapping the faded area over the map closes the panel.
        mSlidingLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        mbtnSnapshot.setOnClickListener(this);

        mbtnReset.setOnClickListener(this);
        mbtnSave.setOnClickListener(this);

        View viewSearch = getView().findViewById(R.id.layoutSearch);
        if (Utils.getMapSwitchType(getActivity()).contentEquals("OSM")) {
            viewSearch.setVisibility(View.VISIBLE);
            viewSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Searching is refused while the progress fragment is present, so no place can
                    // be added during a running save or directions task.
                    if (isProgressing()) {
                        Toast.makeText(getActivity(), R.string.hint_direction_progressing, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // start OSM
                    MMapSearchFragment mapSearchFragment = new MMapSearchFragment();
                    // The result arrives back through `onMMapSearchPlace`.
                    getFragmentManager().beginTransaction().add(R.id.container, mapSearchFragment, MMapSearchFragment.TAG).commit();
                }
            });
        } else {
            viewSearch.setVisibility(View.VISIBLE);
            viewSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isProgressing()) {
                        Toast.makeText(getActivity(), R.string.hint_direction_progressing, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // start GMap
                    List<Place.Field> fields = Arrays.asList(Place.Field.values());
                    Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).build(getActivity());
                    // The result returns to `onActivityResult` under request code 2.
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE2);
                }
            });
        }

        mlvMyPlace.setOnItemClickListener(this);//item click
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        // The map wrapper receives each lifecycle event together with the fragment; a Mapbox
        // `MapView` depends on these calls being forwarded.
        map.onStart();
        super.onStart();
    }

    @Override
    public void onStop() {
        map.onStop();
        super.onStop();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");

        map.onResume();
        super.onResume();

        getActivity().setTitle(R.string.title_direction);
    }

    @Override
    public void onPause() {
        map.onPause();
        super.onPause();
    }

    @Override
    public void onLowMemory() {
        map.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Lets the wrapper store its map state in the same bundle.
        map.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDestroyView() {
        // The map is destroyed before the route is emptied in `uninit`.
        map.onDestroy();

        super.onDestroyView();
        uninit();

        Fragment fragment = getFragmentManager().findFragmentByTag(TAG_Fragment_Map);
        // The Google map fragment is removed when only the view is torn down, so the next
        // `onCreateView` finds no tagged fragment and builds a new map.
        if (!getActivity().isFinishing()) {
            if (fragment != null)
                getFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    private void init() {
        Loog.d(TAG, "init");
        //my route
        mRoute = new MyRoute();
        //listadapter
        mMyPlaceAdapter = new MyPlaceAdapter(getActivity(), mRoute.getListMyPlace());
        mMyPlaceAdapter.addMyPlaceDeleteListener(mMyPlaceDeleteListener);
        mlvMyPlace.setAdapter(mMyPlaceAdapter);
        // Shows the non-cancelable warning unless the user has turned it off, see
        // `showWarningDialog`.
        showWarningDialog();
    }

    /**
     * Empties the route. While the progress fragment is shown (a save or a directions request is
     * still running) it returns at once and leaves the route and the progress fragment to that task.
     */
    private void uninit() {
        Loog.d("dev", "uninit()");
        if (isAdded() && isProgressing()) return;

        if (mRoute != null)
            mRoute.clear();
        if (isAdded())
            showProgress(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE2) {
            Log.i(TAG, "PLACE_AUTOCOMPLETE_REQUEST_CODE2");
            if (resultCode == Activity.RESULT_OK) {
                // Only called for RESULT_OK, so the intent carries a place whose LatLng is read
                // just below.
                Place place = Autocomplete.getPlaceFromIntent(data);
                Log.i(TAG, "Place: " + place.toString());
                ((TextView) getView().findViewById(R.id.tvSearchText)).setText(place.getName());

                // The keys "address", "Latitude" and "Longitude" match those built in
                // `onMMapSearchPlace`, so `tagPlace` gets the same shape of input from both
                // searches; the Google path adds "id" and "name".
                Bundle bundle = new Bundle();
                bundle.putString("address", place.getAddress());
                bundle.putString("id", place.getId());
                bundle.putString("name", place.getName());
                LatLng latlng = place.getLatLng();
                bundle.putDouble("Latitude", latlng.latitude);
                bundle.putDouble("Longitude", latlng.longitude);
                map.tagPlace(bundle);

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                com.google.android.gms.common.api.Status status = Autocomplete.getStatusFromIntent(data);
                Log.i(TAG, status.getStatusMessage());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // The user canceled the operation.
                ((TextView) getView().findViewById(R.id.tvSearchText)).setText(null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mbtnSnapshot) {
            // snapshot button has no action
        } else if (v == mbtnReset) {
            if (isProgressing()) {
                Toast.makeText(getActivity(), R.string.hint_direction_progressing, Toast.LENGTH_SHORT).show();
            } else {
                // Reset removes the last place through the same path as a list delete. For
                // example, with 3 places it deletes position 2, taking the "foot" branch; with 1
                // place it deletes position 0, taking the "head" branch.
                int size = mRoute.getListMyPlace().size();
                if (size != 0) {
                    mMyPlaceDeleteListener.onDelete(size - 1);
                }
            }
        } else if (v == mbtnSave) {
            if (isProgressing()) {
                Toast.makeText(getActivity(), R.string.hint_direction_progressing, Toast.LENGTH_SHORT).show();
            } else {
                // A route needs at least two places. On the Google map elevation is requested
                // first; on the Mapbox map the name dialog opens at once.
                if ((mRoute.getListMyPlace() != null) && (mRoute.getListMyPlace().size() >= 2)) {
                    if (map instanceof GMap) ((GMap) map).allElevation();
                    else if (map instanceof MMap) saveRoute();
                } else Toast.makeText(getActivity(), R.string.hint_PleaseCreateRoute, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void saveRoute() {
        // One timestamp is taken for the default name, the created and updated fields, and the
        // file name, so all three agree.
        final long time = Calendar.getInstance().getTimeInMillis();
        final String defualtName = MainApplication.mContext.getString(R.string.format_filename, Utils.getDateTime("yyyyMMddHHmmss", time));

        MyDialogFragment.InputDialogCallback inputCallback = new MyDialogFragment.InputDialogCallback() {
            @Override
            public void clickPositiveButton(String text) {
                // An empty name only shows a toast; nothing is saved.
                if (text.isEmpty()) {
                    Toast.makeText(getActivity(), "input is empty", Toast.LENGTH_SHORT).show();
                    return;
                }

                mRoute.setName(text);
                //建立id
                String dateTime = Utils.getDateTime("yyyy-MM-dd HH:mm:ss", time);
                mRoute.setDatetimeCreate(dateTime);
                mRoute.setDatetimeUpdate(dateTime);
                //儲存 filename
                File rootDir = new File(getActivity().getExternalFilesDir(null), "route");
                String filename = Utils.getDateTime("yyyyMMddHHmmss", time) + ".json";
                File directoryFile = new File(rootDir, filename);
                String filePath = directoryFile.getPath();
                //task
                new SaveTask().execute(filePath);
            }

            @Override
            public void clickNegativeButton() {
            }
        };
        HashMap<String, String> parameterMap = new HashMap<>();
        parameterMap.put("title_text", MainApplication.mContext.getString(R.string.save_route));
        parameterMap.put("pos_btn_text", MainApplication.mContext.getString(R.string.ok));
        parameterMap.put("neg_btn_text", MainApplication.mContext.getString(R.string.cancel));
        parameterMap.put("default_text", defualtName);

        MyDialogFragment dialogFragment = new MyDialogFragment(inputCallback, parameterMap);
        // The fragment manager owns the dialog; `inputCallback` runs when a button is pressed.
        dialogFragment.show(getFragmentManager(), "Save");
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The wrapper must hold the map before `initMap`, because `initMap` returns early while
        // `map.isNull()` is true.
        map.setMap(googleMap);
        initMap();
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        map.setMap(mapboxMap);
        // Requests are sent without first checking which permissions are already granted. The
        // answer comes back to `onRequestPermissionsResult`, which can call `initMap` a second
        // time.
        PermissionUtil.checkPermissions(this, permissionsOSM, 1);//先不判斷內容
        initMap();
    }

    private void initMap() {
        if (map.isNull()) return;
        // Location setup and the top padding happen only when the fine-location check passes; any
        // exception there is logged and the rest still runs.
        if (PermissionUtil.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, 1)) {
            try {
                map.initMap();
                map.setPadding(0, 100, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Click, drag and listener setup run whether or not location is allowed.
        map.setMarkerClickEnable(true);
        map.setMapClickEnable(true);
        map.setMarkerDragEnable(true);
        map.initListener();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Both "_id" and "_type" must be present to open a stored route. If the database
            // lookup returns null, nothing is loaded.
            if (bundle.containsKey("_id") && bundle.containsKey("_type")) {
                String id = bundle.getString("_id");
                String type = bundle.getString("_type");
                MyRoute myRoute = DataBaseUtils.readMyRoute(getActivity(), id, type);
                if (myRoute == null) return;
                Loog.d(TAG, "route get!!");
                Toast.makeText(getActivity(), "route get!!", Toast.LENGTH_SHORT).show();
                String xmlPath = myRoute.getFilePath();
                // The stored route's file path is handed to the wrapper, which rebuilds the route
                // from it.
                map.doNewRouteTask(xmlPath);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Runs only when the first grant result, fine location, is granted; any other
                    // outcome shows a toast.
                    initMap();
                } else {
                    Toast.makeText(getActivity(), "permission denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    public void getMyLocation() {
        //get current location
        if (mRoute.getListMyPlace() == null) return;
        if (mRoute.getListMyPlace().size() > 0) return;
        //bundle based
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A stored route opened through "_id" and "_type" is loaded in `initMap` and does not
            // get the current location.
            if (bundle.containsKey("_id") && bundle.containsKey("_type"))
                return;
        }
        Loog.d(TAG, "getMyLocation");
        if (PermissionUtil.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, 1)) {
            map.getLocation();
        }
    }

    private boolean isOpenGps() {
        Loog.d(TAG, "isOpenGps");
        // Returns true when either the GPS or the network provider is enabled. It returns false
        // early if neither fine nor coarse location is granted. The last known fixes are only
        // logged.
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Loog.d(TAG, " gps:" + gps);
        Loog.d(TAG, " network:" + network);

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        Location locationG = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (locationG != null) {
            Loog.d(TAG, " locationG:" + locationG.getAltitude() + ", " + locationG.getLatitude());
        }
        Location locationN = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (locationN != null) {
            Loog.d(TAG, " locationN:" + locationN.getAltitude() + ", " + locationN.getLatitude());
        }

        return (gps || network);
    }

    public boolean onBackPressed() {
        boolean consumed = true;

        // Back is handled in order: close the OSM search, then collapse an open panel, then
        // confirm leaving a route of two or more places. Only when none of these applies does it
        // return false for the activity to handle.
        MMapSearchFragment mapSearchFragment = (MMapSearchFragment) getFragmentManager().findFragmentByTag(MMapSearchFragment.TAG);
        if (mapSearchFragment != null) {
            getFragmentManager().beginTransaction().remove(mapSearchFragment).commit();
            ((TextView) getView().findViewById(R.id.tvSearchText)).setText("");
            getActivity().setTitle(R.string.title_direction);
        } else if ((mSlidingLayout != null) && ((mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) || (mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED))) {
            mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if ((mRoute.getListMyPlace() != null) && (mRoute.getListMyPlace().size() > 1)) {
            MyDialogFragment.TwoBtnDialogCallback callback = new MyDialogFragment.TwoBtnDialogCallback() {
                @Override
                public void clickPositiveButton() {
                    // Confirming finishes the whole activity without saving.
                    getActivity().finish();
                }

                @Override
                public void clickNegativeButton() {

                }
            };
            HashMap<String, String> parameterMap = new HashMap<>();
            parameterMap.put("title_text", MainApplication.mContext.getString(R.string.prompt));
            parameterMap.put("pos_btn_text", MainApplication.mContext.getString(R.string.ok));
            parameterMap.put("neg_btn_text", MainApplication.mContext.getString(R.string.cancel));
            parameterMap.put("msg_text", MainApplication.mContext.getString(R.string.exit_not_saved_route));

            MyDialogFragment dialogFragment = new MyDialogFragment(callback, parameterMap);
            dialogFragment.show(getFragmentManager(), "Exit");
        } else {
            // False tells the caller to do its default back handling.
            consumed = false;
        }
        Loog.d(TAG, "onBackPressed: " + consumed);
        return consumed;
    }

    //load new Place
    public void goDirections() {
        // Routes the newest segment: for places A, B, C it requests directions from B to C. With
        // fewer than two places it does nothing.
        if (mRoute.getListMyPlace() != null && (mRoute.getListMyPlace().size() >= 2)) {
            int size = mRoute.getListMyPlace().size();
            final MyPlace src = mRoute.getListMyPlace().get(size - 2);
            final MyPlace dest = mRoute.getListMyPlace().get(size - 1);
            map.doDirectionsTask(src, dest);
        }
    }

    /**
     * Called with the destination of a failed directions request. Confirming removes that place's
     * marker and the place itself from the list, so the list stays in line with the drawn
     * segments.
     */
    public void showDirectionsError(MyPlace placeDest) {
        final MyPlace placeDestError = placeDest;
        MyDialogFragment.TwoBtnDialogCallback callback = new MyDialogFragment.TwoBtnDialogCallback() {
            @Override
            public void clickPositiveButton() {
                Object marker = placeDestError.getMarker();
                map.removeMarker(marker);
                if (mRoute.getListMyPlace().remove(placeDestError))
                    Loog.d(TAG, "DirectionsError!!! delete place ");
                mMyPlaceAdapter.notifyDataSetChanged();
            }

            @Override
            public void clickNegativeButton() {
            }
        };
        HashMap<String, String> parameterMap = new HashMap<>();
        parameterMap.put("title_text", MainApplication.mContext.getString(R.string.prompt));
        parameterMap.put("pos_btn_text", MainApplication.mContext.getString(R.string.ok));
        parameterMap.put("msg_text"
                , MainApplication.mContext.getString(R.string.direction_error_msg));

        MyDialogFragment dialogFragment = new MyDialogFragment(callback, parameterMap);
        // The dialog cannot be dismissed, so the failed place is removed only through the positive
        // button.
        dialogFragment.setCancelable(false);
        dialogFragment.show(getFragmentManager(), "Error");
    }

    //my place delete
    private MyPlaceAdapter.MyPlaceDeleteListener mMyPlaceDeleteListener = new MyPlaceAdapter.MyPlaceDeleteListener() {
        @Override
        public void onDelete(int position) {
            // Any removal is refused while a task runs, because that task may still be reading or
            // writing the places.
            if (isProgressing()) {
                Toast.makeText(getActivity(), R.string.hint_direction_progressing, Toast.LENGTH_SHORT).show();
                return;
            }

            int size = mRoute.getListMyPlace().size();
            MyPlace place = mRoute.getListMyPlace().get(position);
            Log.d(TAG, "onDelete: " + position + " / " + place.getAddress());

            // Removing the head clears the segment stored on the second place, which becomes the
            // new head without an incoming line. Totals are recalculated without any new routing.
            if (position == 0) {
                Log.d(TAG, " head");
                map.removeMarker(place.getMarker());
                if (size != 1) {
                    MyPlace nextPlace = mRoute.getListMyPlace().get(position + 1);
                    map.removePolyline(nextPlace.getPolyline());
                    nextPlace.clear();
                }
                mRoute.getListMyPlace().remove(position);
                map.doCalculateTask();
            } else if (position == size - 1) {
                Log.d(TAG, " foot");
                map.removeMarker(place.getMarker());
                map.removePolyline(place.getPolyline());
                place.clear();
                mRoute.getListMyPlace().remove(position);
                map.doCalculateTask();
            } else {
                Log.d(TAG, " inner");
                map.removeMarker(place.getMarker());
                //此 place -> nextPlace, 故先 remove此place, 再remove nextplace
                map.removePolyline(place.getPolyline());
                place.clear();
                MyPlace lastPlace = mRoute.getListMyPlace().get(position - 1);
                MyPlace nextPlace = mRoute.getListMyPlace().get(position + 1);
                map.removePolyline(nextPlace.getPolyline());
                nextPlace.clear();
                mRoute.getListMyPlace().remove(position);
                map.doDirectionsTask(lastPlace, nextPlace);//移除 彼此接點不連貫
            }
            // The list view refreshes after any of the three branches.
            mMyPlaceAdapter.notifyDataSetChanged();

        }

    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyPlace place = mRoute.getListMyPlace().get(position);
        // Focuses the chosen place on the map and collapses an open panel so the map stays in
        // view.
        map.showMarkerInfoAndChangeCamera(place.getMarker());
        if (mSlidingLayout != null && ((mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) || (mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED))) {
            mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    private String getNearByUrl() {
        // Builds a Places nearby-search URL from a fixed location, a 5000 radius, the restaurant
        // type and the web key string resource.
        Log.d(TAG, "getNearByUrl");
        StringBuilder urlString = new StringBuilder();
        urlString.append("key=").append(MainApplication.mContext.getString(R.string.google_web_key));
        String baseUrl = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?";
        String radius = "&radius=" + 5000;

        String type = "&type=restaurant";

        String location = "location=" + 25.137283 + "," + 121.542659;

        Log.d(TAG, "  url=" + baseUrl + location + radius + type + "&sensor=" + true + "&" + urlString.toString());
        return baseUrl + location + radius + type + "&sensor=" + true + "&" + urlString.toString();
    }

    //獲取 bitmap 圖片 | icon
    public static Bitmap getBitmapFromURL(String src) {
        // Fetches over the network and blocks the calling thread, so the code calls it only from
        // `SaveTask.doInBackground`. It returns null on IOException, and the decode step yields
        // null when the response is not an image.
        HttpURLConnection connection = null;
        try {
            URL url = new URL(src);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                return myBitmap;
            }
        } catch (IOException e) {
            Loog.d(TAG, "getBitmapFromURL IOException:" + e.toString());
            return null;
        } finally {
            // The connection is closed on every path, including after a successful return.
            if (connection != null)
                connection.disconnect();
        }
    }

    public void showProgress(boolean isShow) {
        // Does nothing once the activity is gone or finishing, since background tasks may call it
        // late.
        if (getActivity() == null) return;
        if (getActivity().isFinishing()) return;
        Loog.d(TAG, "showProgress~" + String.valueOf(isShow));
        Fragment fragment = null;
        try {
            fragment = getFragmentManager().findFragmentByTag(MyPregressFragment.TAG);
        } catch (NullPointerException ex) {
            Log.d(TAG, ex.toString());
        }
        if (fragment == null) {
            // Adds the progress fragment only when none is present and removes it only when one
            // is. Repeated calls with the same value therefore change nothing.
            if (isShow && isAdded()) {
                MyPregressFragment pregressFragment = new MyPregressFragment();
                // `commitAllowingStateLoss` lets an `AsyncTask` callback change the fragment even
                // after the state has been saved.
                getFragmentManager().beginTransaction().add(R.id.layoutContainer, pregressFragment, MyPregressFragment.TAG).commitAllowingStateLoss();
            }
        } else {
            if (!isShow && isAdded()) {
                getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    public boolean isProgressing() {
        // The tagged progress fragment is the only busy flag; reset, save, delete, search and
        // `uninit` all check it.
        Fragment fragment = getFragmentManager().findFragmentByTag(MyPregressFragment.TAG);
        boolean isProgressing = (fragment != null);
        Loog.d(TAG, "isProgressing~" + String.valueOf(isProgressing));
        return isProgressing;
    }

    private void showWarningDialog() {
        SharedPreferences sharePreferences = getActivity().getSharedPreferences("Route", 0);
        // Missing preference defaults to true, so the warning appears on first use.
        if (!sharePreferences.getBoolean("Warning_Again", true))
            return;

        MyDialogFragment.WarningDialogCallback callback = new MyDialogFragment.WarningDialogCallback() {
            @Override
            public void clickPositiveButton(boolean check) {
                SharedPreferences sharePreferences = getActivity().getSharedPreferences("Route", 0);
                // Stores the dialog's check value; false stops the warning from being shown on
                // later visits.
                sharePreferences.edit().putBoolean("Warning_Again", check).commit();
            }
        };
        HashMap<String, String> parameterMap = new HashMap<>();
        parameterMap.put("title_text", MainApplication.mContext.getString(R.string.warning_title));
        parameterMap.put("pos_btn_text", MainApplication.mContext.getString(R.string.ok));

        MyDialogFragment dialogFragment = new MyDialogFragment(callback, parameterMap);
        dialogFragment.setCancelable(false);
        dialogFragment.show(getFragmentManager(), "Warning");
    }

    public void onMMapSearchPlace(HashMap<String, String> place) {
        // Expects the keys "text", "lat" and "lng". `Double.parseDouble` throws when "lat" or
        // "lng" is missing or not numeric.
        if (place == null) return;
        Log.d(TAG, "onMMapSearchPlace");
        Log.d(TAG, " text=" + place.get("text"));
        Log.d(TAG, " lat=" + place.get("lat"));
        Log.d(TAG, " lng=" + place.get("lng"));
        ((TextView) getView().findViewById(R.id.tvSearchText)).setText(place.get("text"));
        Bundle bundle = new Bundle();
        bundle.putString("address", place.get("text"));
        bundle.putDouble("Latitude", Double.parseDouble(place.get("lat")));
        bundle.putDouble("Longitude", Double.parseDouble(place.get("lng")));
        map.tagPlace(bundle);
    }

    private class SaveTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Captured when the task is created, so the task keeps writing the route it started with
         * even if `init` later assigns a new route to the fragment.
         */
        private final MyRoute mRoute = DirectionFragment.this.mRoute;

        @Override
        protected Boolean doInBackground(String... params) {

            String filePath = params[0];

            //create json response
            String jsonStr = MyRouteJSONMaker.makeRouteJson(mRoute).toString();
            //產生 route.json 儲存於 /route
            boolean success = Utils.saveJsonFile(jsonStr, filePath);
            // If the JSON file cannot be written, no thumbnail is fetched and no database row is
            // added.
            if (!success) return false;

            //取得 my route 的編碼
            getThumbnail();
            String thumbnail = "";
            if (mbitmapThumbnail != null)
                thumbnail = Utils.encodeTobase64(mbitmapThumbnail);
            //post db
            mRoute.setFilePath(filePath);//filepath
            mRoute.setThumbnail(thumbnail);
            String dateTime = Utils.getDateTime("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTimeInMillis());
            // The id is the save time to the second, taken here rather than from the dialog's
            // timestamp.
            mRoute.setId(dateTime);
            mRoute.setType("MR");//本機建立
            // An insert result of -1 counts as failure; any other value counts as success.
            return DataBaseUtils.insertRoute(getActivity(), mRoute) != -1;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (isAdded())
                showProgress(false);

            // A successful save closes the activity, while a failure keeps the route on screen
            // with a toast.
            if (success) {
                getActivity().finish();
            } else {
                Toast.makeText(getActivity(), "Save Error", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress before the background work starts sets the busy flag that blocks
            // any further edits.
            if (isAdded())
                showProgress(true);
        }

        //獲取縮圖
        private void getThumbnail() {
            int size = mRoute.getListMyPlace().size();

            //取得所有的點
            List<HashMap<String, String>> allVertices = new ArrayList<>();
            // Places without vertices are skipped, and the rest are joined in route order.
            for (int i = 0; i < size; i++) {
                MyPlace place = mRoute.getListMyPlace().get(i);
                List<HashMap<String, String>> vertices = place.getVertices();
                if (vertices == null)
                    continue;

                allVertices.addAll(vertices);
            }
            //限制路徑地圖的線段座標數不能超過 2400
            String encodedPolyline;
            // Picks a step that keeps about 2400 points. For example, 5000 vertices gives
            // 5000/2400 = 2, and the remainder 200 raises it to 3, which keeps 1668 points.
            // Exactly 2400 vertices gives step 1, and fewer than 2400 gives 0.
            int interval = allVertices.size() / 2400;//供 thumbnail 使用: 計算 要跳著取幾個座標
            Log.d("Thumbnail", " allVertices length: " + allVertices.size());
            if ((interval != 0) && ((allVertices.size() % 2400) != 0))
                interval++;
            // The encoded polyline must not exceed 4000 characters. Each pass that is too long
            // raises the step by one and samples again; steps below 2 keep every vertex.
            do {
                List<HashMap<String, String>> newVertices = getIntervalList(allVertices, interval);//讀取變少
                Log.d("Thumbnail", " newVertices length: " + newVertices.size());
                encodedPolyline = Utils.encodePoly2(newVertices);//編碼變少
                Log.d("Thumbnail", " encodedPolyline length: " + encodedPolyline.length());
                interval++;
            } while (encodedPolyline.length() > 4000);//編碼長度超過 4000 就加大間隔再取一次

            // Without a map, no URL is built and the thumbnail stays as it was.
            if (!map.isNull()) {
                String strUrl = map.getMapUrl(encodedPolyline);
                mbitmapThumbnail = getBitmapFromURL(strUrl);
            }


            if (mbitmapThumbnail == null) {
                Log.d("Thumbnail", " mbitmapThumbnail 2 null");
            }
        }

        private List<HashMap<String, String>> getIntervalList(List<HashMap<String, String>> list, int interval) {
            Log.d("Thumbnail", " interval: " + interval);
            List<HashMap<String, String>> newVertices = new ArrayList<>();

            // Steps of 0 and 1 return a full copy of the list.
            if(interval < 2) {
                newVertices.addAll(list);
                return newVertices;
            }

            int size = list.size();
            for (int i = 0; i < size; i++) {
                // Keeps every interval-th point and always keeps the last point. For 7 points with
                // step 3, it keeps indices 0, 3, 6; for 8 points it keeps 0, 3, 6, 7.
                if ((i == (size - 1)) || ((i % interval) == 0))
                    newVertices.add(list.get(i));
            }

            return newVertices;
        }
    }
}
