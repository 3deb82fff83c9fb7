// Stand-in for Google Maps SDK v3 beta's BitmapDescriptor: a marker image, here the drawable
// resource it was made from (nothing is drawn).
package com.google.android.libraries.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
