// Stand-in for StravaZpot's Route: one route of Strava's v3 API ("id", "name", "distance" and
// "elevation_gain" in metres, "map"."summary_polyline", "timestamp" in seconds).
package com.sweetzpot.stravazpot.route.model;

import com.sweetzpot.stravazpot.common.model.Distance;
import com.sweetzpot.stravazpot.common.model.Map;

import org.json.JSONObject;

public final class Route {

    private final long id;
    private final String name;
    private final Distance distance;
    private final Distance elevationGain;
    private final Map map;
    private final long timestamp;

    public Route(JSONObject json) {
        id = json.optLong("id");
        name = json.optString("name", null);
        // A missing "distance" or "map" still gives an object here (0 m, or a null polyline),
        // where StravaZpot's Gson parsing leaves that field null.
        distance = new Distance((float) json.optDouble("distance", 0));
        elevationGain = new Distance((float) json.optDouble("elevation_gain", 0));
        JSONObject mapJson = json.optJSONObject("map");
        map = new Map(mapJson == null || mapJson.isNull("summary_polyline") ? null : mapJson.optString("summary_polyline"));
        timestamp = json.optLong("timestamp");
    }

    public long getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Distance getDistance() {
        return distance;
    }

    public Distance getElevationGain() {
        return elevationGain;
    }

    public Map getMap() {
        return map;
    }

    /** Seconds since 1970. */
    public long getTimestamp() {
        return timestamp;
    }
}
