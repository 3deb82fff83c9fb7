// Stand-in for StravaZpot's Map: the encoded polyline that outlines a route.
package com.sweetzpot.stravazpot.common.model;

public final class Map {

    private final String summaryPolyline;

    public Map(String summaryPolyline) {
        this.summaryPolyline = summaryPolyline;
    }

    public String getSummaryPolyline() {
        return summaryPolyline;
    }
}
