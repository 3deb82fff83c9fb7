// Stand-in for StravaZpot's Stream: one series of samples of a route ("type" and "data" in
// Strava's v3 API). JSON numbers become Double and arrays become List, so a "latlng" sample is a
// List of two Doubles.
package com.sweetzpot.stravazpot.stream.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class Stream {

    private final StreamType type;
    private final List<Object> data;

    public Stream(JSONObject json) {
        type = StreamType.fromRawValue(json.optString("type"));
        JSONArray array = json.optJSONArray("data");
        data = array == null ? new ArrayList<Object>() : toList(array);
    }

    private static List<Object> toList(JSONArray array) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.opt(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof Number) {
                value = ((Number) value).doubleValue();
            }
            list.add(value);
        }
        return list;
    }

    public StreamType getType() {
        return type;
    }

    public List<Object> getData() {
        return data;
    }
}
