// Stand-in for Mapbox Maps SDK 6.x's LatLngBounds: the smallest latitude/longitude rectangle
// holding the points given to its Builder.
package com.mapbox.mapboxsdk.geometry;

public class LatLngBounds {

    private final double latNorth;
    private final double lonEast;
    private final double latSouth;
    private final double lonWest;

    LatLngBounds(double latNorth, double lonEast, double latSouth, double lonWest) {
        this.latNorth = latNorth;
        this.lonEast = lonEast;
        this.latSouth = latSouth;
        this.lonWest = lonWest;
    }

    public double getLatNorth() {
        return latNorth;
    }

    public double getLatSouth() {
        return latSouth;
    }

    public double getLonEast() {
        return lonEast;
    }

    public double getLonWest() {
        return lonWest;
    }

    public LatLng getCenter() {
        return new LatLng((latNorth + latSouth) / 2, (lonEast + lonWest) / 2);
    }

    public boolean contains(LatLng point) {
        return latSouth <= point.getLatitude() && point.getLatitude() <= latNorth
                && lonWest <= point.getLongitude() && point.getLongitude() <= lonEast;
    }

    public static final class Builder {

        private double north = Double.NEGATIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;
        private double south = Double.POSITIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private int count;

        public Builder include(LatLng point) {
            north = Math.max(north, point.getLatitude());
            south = Math.min(south, point.getLatitude());
            east = Math.max(east, point.getLongitude());
            west = Math.min(west, point.getLongitude());
            count++;
            return this;
        }

        /** @throws IllegalStateException when no point was included */
        public LatLngBounds build() {
            // This stub builds from a single point, while the SDK's Builder throws
            // InvalidLatLngBoundsException unless at least two points were included.
            if (count == 0) {
                throw new IllegalStateException("Cannot create a LatLngBounds without any points");
            }
            return new LatLngBounds(north, east, south, west);
        }
    }
}
