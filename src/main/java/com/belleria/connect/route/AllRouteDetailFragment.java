/*
 * Displays one saved route on whichever map backend the settings pick. onCreateView reads the
 * route from the "route" argument and puts either a Mapbox MapView or a Google MapFragment into
 * maplayout. Each backend reports back through one of the two onMapReady overloads, which hands
 * the map to the Map wrapper and calls showRoute; showRoute then starts the download task that
 * matches the route's type. The wrapper is shared by the life cycle calls: onResume and onPause
 * forward to it, and onDestroyView cancels all three tasks before destroying it and removing the
 * map fragment.
 */
package com.belleria.connect.route;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.MapFragment;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.belleria.connect.R;
import com.belleria.connect.common.Utils;
import com.belleria.connect.data.MyRoute;

/**
 * Shows one route of the server ("X"), its CN site ("XCN") or Strava ("S") on a map. The map
 * backend is chosen as in RouteDetailFragment; the map's matching GetRouteTask downloads the route,
 * draws it and fills tv_context0..tv_context4 (name, distance, ascent, level, created).
 */
public class AllRouteDetailFragment extends Fragment implements OnMapReadyCallback,
        com.mapbox.mapboxsdk.maps.OnMapReadyCallback {
    public static final String TAG = AllRouteDetailFragment.class.getSimpleName();
    /**
     * Tag under which the Google map fragment is added, so onDestroyView can find it again in the
     * shared fragment manager.
     */
    private static final String TAG_Fragment_Map = "AllRouteDetail_Map";

    public MyRoute mRoute;
    private Map map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_allroutedetail, container, false);
        mRoute = (MyRoute) getArguments().getSerializable("route");

        // Only the "OSM" setting picks the Mapbox view; any other value, including an unknown one,
        // falls to the Google map.
        if (Utils.getMapSwitchType(getActivity()).contentEquals("OSM")) {
            map = MMap.newInstance();
            // The view is added with -1, -1 (MATCH_PARENT for both width and height), so it fills
            // maplayout.
            MapView mapView = new MapView(getActivity());
            ((FrameLayout) v.findViewById(R.id.maplayout)).addView(mapView, -1, -1);
            mapView.getMapAsync(this);
            // Only the Mapbox branch hands its view to the wrapper; the Google MapFragment is a
            // fragment and gets its life cycle from the fragment manager.
            map.setMapView(mapView);
        } else {
            map = GMap.newInstance();
            MapFragment mapFragment = MapFragment.newInstance();
            // Added to the same fragment manager that holds this fragment rather than a child
            // manager, which is why onDestroyView has to remove it by tag.
            getFragmentManager().beginTransaction().add(R.id.maplayout, mapFragment, TAG_Fragment_Map).commit();
            mapFragment.getMapAsync(this);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        map.onResume();
        getActivity().setTitle(mRoute.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        map.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All three cancels run whatever the route type is, because only the task that showRoute
        // chose was started.
        map.cancelGetRouteTask_belleria();
        map.cancelGetRouteTask_belleriaCN();
        map.cancelGetRouteTask_strava();
        map.onDestroy();
        Fragment f = getFragmentManager().findFragmentByTag(TAG_Fragment_Map);
        // When the activity is finishing, its fragments go with it, so the map fragment is removed
        // only when this fragment alone goes away.
        if (!getActivity().isFinishing() && f != null)
            getFragmentManager().beginTransaction().remove(f).commit();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map.setMap(googleMap);
        showRoute();
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        map.setMap(mapboxMap);
        showRoute();
    }

    private void showRoute() {
        // Called only from the map-ready callbacks, so the wrapper already has its map; a type
        // other than "X", "XCN" or "S" starts no task and leaves the map empty.
        map.setMarkerClickEnable(true);
        map.initListener();
        if (mRoute.getType().equals("X")) {
            map.doGetRouteTask_belleria(this);
        } else if (mRoute.getType().equals("XCN")) {
            map.doGetRouteTask_belleriaCN(this);
        } else if (mRoute.getType().equals("S")) {
            map.doGetRouteTask_strava(this);
        }
    }

    /**
     * Called by the map's route tasks around the download: a MyPregressFragment over the screen
     * while it runs, as RouteDetailFragment does.
     */
    public void showProgress(boolean show) {
        Fragment oldFragment = getFragmentManager().findFragmentByTag(MyPregressFragment.TAG);
        // The mask is added only when none exists and removed only when one exists, so repeated
        // show(true) calls don't stack masks. isAdded skips a call that arrives after this
        // fragment was detached. The removal uses commitAllowingStateLoss, so a late hide after
        // the state was saved doesn't throw.
        if (oldFragment == null) {
            if (show && isAdded()) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(R.id.layoutContainer, new MyPregressFragment(), MyPregressFragment.TAG).commit();
            }
        } else if (!show && isAdded()) {
            getFragmentManager().beginTransaction().remove(oldFragment).commitAllowingStateLoss();
        }
    }
}
