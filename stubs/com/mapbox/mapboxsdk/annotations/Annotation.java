// Stand-in for Mapbox Maps SDK 6.x's Annotation: a marker or line on a MapboxMap, with the id the
// map gave it (0, 1, 2, ... in the order they were added).
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public abstract class Annotation {

    private long id = -1;
    private MapboxMap mapboxMap;

    public long getId() {
        return id;
    }

    /** Called by MapboxMap when it adds this annotation. */
    public void setId(long id) {
        this.id = id;
    }

    /** Called by MapboxMap when it adds this annotation. */
    public void setMapboxMap(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    public void remove() {
        if (mapboxMap != null) {
            mapboxMap.removeAnnotation(this);
            mapboxMap = null;
        }
    }
}
