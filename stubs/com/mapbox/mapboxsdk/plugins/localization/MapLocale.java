// Stand-in for the Mapbox localization plugin's MapLocale: the label field a map language uses.
package com.mapbox.mapboxsdk.plugins.localization;

public final class MapLocale {

    public static final MapLocale KOREA = new MapLocale("name_ko");

    private final String mapLanguage;

    public MapLocale(String mapLanguage) {
        this.mapLanguage = mapLanguage;
    }

    public String getMapLanguage() {
        return mapLanguage;
    }
}
