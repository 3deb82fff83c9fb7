// Stand-in for Google Maps SDK v3 beta's BitmapDescriptorFactory: marker images from resources.
package com.google.android.libraries.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
