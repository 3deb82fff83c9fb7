// Stand-in for Mapbox Maps SDK 6.x's CameraUpdate: a camera move, worked out against the map it is
// applied to.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {

    CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
