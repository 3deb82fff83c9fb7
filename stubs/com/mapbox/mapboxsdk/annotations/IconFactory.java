// Stand-in for Mapbox Maps SDK 6.x's IconFactory: marker images from resources.
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;

public final class IconFactory {

    private static IconFactory instance;

    private IconFactory() {
    }

    public static synchronized IconFactory getInstance(Context context) {
        if (instance == null) {
            instance = new IconFactory();
        }
        return instance;
    }

    public Icon fromResource(int resourceId) {
        return new Icon(resourceId);
    }
}
