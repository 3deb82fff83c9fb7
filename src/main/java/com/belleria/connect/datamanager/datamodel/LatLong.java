/*
 * Holds a latitude and longitude as public, mutable doubles with no range check.
 */
package com.belleria.connect.datamanager.datamodel;

/**
 * A point in degrees.
 */
public class LatLong {

    public double latitude;

    public double longitude;

    public LatLong(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
