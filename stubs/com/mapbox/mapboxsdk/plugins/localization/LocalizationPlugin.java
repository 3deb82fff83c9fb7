// Stand-in for the Mapbox localization plugin's LocalizationPlugin (0.6.x, for SDK 6.x): picks the
// label field the map shows names in. The map stand-in draws no labels, so it only keeps the choice.
package com.mapbox.mapboxsdk.plugins.localization;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public final class LocalizationPlugin {

    private final MapboxMap mapboxMap;
    private String mapLanguage;

    public LocalizationPlugin(MapView mapView, MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    public void setMapLanguage(String language) {
        mapLanguage = language;
    }

    public void setMapLanguage(MapLocale mapLocale) {
        setMapLanguage(mapLocale.getMapLanguage());
    }

    public String getMapLanguage() {
        return mapLanguage;
    }
}
