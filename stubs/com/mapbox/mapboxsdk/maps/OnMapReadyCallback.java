// Stand-in for Mapbox Maps SDK 6.x's OnMapReadyCallback: receives the MapboxMap of a MapView.
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {

    void onMapReady(MapboxMap mapboxMap);
}
