// Stand-in for Google Maps SDK v3 beta's OnMapReadyCallback: receives the GoogleMap of a MapView
// or MapFragment.
package com.google.android.libraries.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
