package com.belleria.connect.datamanager.math;

import com.belleria.connect.common.Utils;
import com.belleria.connect.datamanager.datamodel.LatLong;

import java.util.ArrayList;
import java.util.List;

/**
 * Distances on the Earth's surface, in metres.
 */
public class GeographyMath {

    /**
     * Mean Earth radius in metres, the same 6371 km the map screens use.
     */
    private static final double EARTH_RADIUS = 6371000.0;

    /**
     * Route difficulty from distance and ascent, the same rule as Utils.calculateLevel.
     */
    public static int calculateLevel(double distance, double ascent) {
        return Utils.calculateLevel(distance, ascent);
    }

    /**
     * Great-circle distance in metres by the haversine formula. (0, 0) to (0, 1) gives about
     * 111195 m.
     */
    public static double getPosDist(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return EARTH_RADIUS * c;
    }

    /**
     * Distance along the route, in metres, at the point of the route closest to p. vertices holds
     * LatLong items and cumDist the cumulative distance at each of them, index for index. The
     * point is projected onto each segment in a local flat frame, which is close enough for the
     * short segments of a track. An empty route gives 0.
     */
    public static double CalculateSignDistOnRoute(List vertices, ArrayList<Float> cumDist, LatLong p) {
        if (vertices == null || vertices.isEmpty()) {
            return 0;
        }
        if (vertices.size() == 1) {
            return cumDist.get(0);
        }

        double best = Double.MAX_VALUE;
        double bestDist = 0;
        double cosLat = Math.cos(Math.toRadians(p.latitude));
        for (int i = 0; i < vertices.size() - 1; i++) {
            LatLong a = (LatLong) vertices.get(i);
            LatLong b = (LatLong) vertices.get(i + 1);

            // Local frame in degrees, longitudes scaled by cos(latitude) so both axes agree.
            double ax = a.longitude * cosLat, ay = a.latitude;
            double bx = b.longitude * cosLat, by = b.latitude;
            double px = p.longitude * cosLat, py = p.latitude;
            double dx = bx - ax, dy = by - ay;
            double len2 = dx * dx + dy * dy;
            double t = 0;
            if (len2 > 0) {
                t = ((px - ax) * dx + (py - ay) * dy) / len2;
                t = Math.max(0, Math.min(1, t));
            }
            double projLat = a.latitude + t * (b.latitude - a.latitude);
            double projLon = a.longitude + t * (b.longitude - a.longitude);

            double off = getPosDist(p.latitude, p.longitude, projLat, projLon);
            if (off < best) {
                best = off;
                bestDist = cumDist.get(i) + getPosDist(a.latitude, a.longitude, projLat, projLon);
            }
        }
        return bestDist;
    }
}
