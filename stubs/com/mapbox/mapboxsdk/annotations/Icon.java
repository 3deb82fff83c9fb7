// Stand-in for Mapbox Maps SDK 6.x's Icon: a marker image, here the drawable resource it was made
// from (nothing is drawn).
package com.mapbox.mapboxsdk.annotations;

public class Icon {

    private final int resourceId;

    Icon(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
