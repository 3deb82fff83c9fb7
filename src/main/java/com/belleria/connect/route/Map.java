/*
 * Declares what a route map implementation offers: lifecycle forwarding, map setup and interaction
 * toggles, marker and polyline removal, and background tasks for directions, calculation, new
 * routes, route loading from several sources and place tagging. Maps, markers, polylines and
 * adapters are passed as Object, so the interface names no map library type.
 */
package com.belleria.connect.route;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.belleria.connect.data.MyPlace;
import com.belleria.connect.record.RecordRouteActivity;

public interface Map {

	/**
	 * There is one method per lifecycle callback, so an owning activity or fragment can forward
	 * each of its own callbacks to the map.
	 */
	public void onCreate(Bundle savedInstanceState);
	public void onStart();
	public void onResume();
	public void onPause();
	public void onStop();
	public void onDestroy();
	public void onLowMemory();
	public void onSaveInstanceState(Bundle outstate);
	
	public void setPadding(int left, int top, int right, int bottom);
	public void setMap(Object googleMap);
	public void setMapClickEnable(boolean mapClickEnable);
	public void setMarkerClickEnable(boolean markerClickEnable);
	public void setMarkerDragEnable(boolean markerDragEnable);
	public void setMapView( FrameLayout mapView );
	public void initMap( );
	public void getLocation( );
	public void initListener( );
	public void removeMarker( Object marker );
	public void removePolyline(Object polyLine);
	public void showMarkerInfoAndChangeCamera(Object mAdapter);
	public String getMapUrl (String mode);
	/**
	 * Most tasks come as do/cancel pairs, including calculation, new routes and all four route
	 * loaders. doPlaceTask_sectionFormZero and tagPlace have no cancel method.
	 */
	public void doDirectionsTask(MyPlace mStartPlace, MyPlace mEndPlace);
	public void cancelDirectionsTask ();
	public void doCalculateTask();
	public void cancelCalculateTask();
	public void setRecordRouteMap(RecordRouteActivity recordRouteActivity);
	public void doNewRouteTask(String url);
	public void cancelNewRouteTask();
	public void doGetRouteTask(RouteDetailFragment mRouteDetailFragment);
	public void cancelGetRouteTask();
	public boolean isNull();
	/**
	 * The three suffixed loaders target an AllRouteDetailFragment, whereas the plain
	 * doGetRouteTask takes a RouteDetailFragment.
	 */
	public void cancelGetRouteTask_belleria();
	public void doGetRouteTask_belleria(AllRouteDetailFragment mAllRouteDetailFragment);
	public void cancelGetRouteTask_belleriaCN();
	public void doGetRouteTask_belleriaCN(AllRouteDetailFragment mAllRouteDetailFragment);
	public void cancelGetRouteTask_strava();
	public void doGetRouteTask_strava(AllRouteDetailFragment mAllRouteDetailFragment);
	public void doPlaceTask_sectionFormZero(RecordRouteActivity mRecordRouteActivity);
	public void tagPlace(Bundle arguments);
	
    
}
