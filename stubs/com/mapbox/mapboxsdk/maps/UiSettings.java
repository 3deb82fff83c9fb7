// Stand-in for Mapbox Maps SDK 6.x's UiSettings: the map's on-screen controls.
package com.mapbox.mapboxsdk.maps;

public final class UiSettings {

    private final int[] compassMargins = new int[4];

    public void setCompassMargins(int left, int top, int right, int bottom) {
        compassMargins[0] = left;
        compassMargins[1] = top;
        compassMargins[2] = right;
        compassMargins[3] = bottom;
    }

    public int[] getCompassMargins() {
        return compassMargins;
    }
}
