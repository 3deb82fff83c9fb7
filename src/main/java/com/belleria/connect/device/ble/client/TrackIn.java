/*
 * Holds one incoming track and converts it to and from JSON. The parsers turn seconds into
 * milliseconds by multiplying create_time and modified_time by 1000, and toJSONObj divides them
 * back. Any field missing from the input keeps its default.
 */
package com.belleria.connect.device.ble.client;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackIn {

    public static final int TYPE_UNKNOW = 0;
    public static final int TYPE_BIKE_TRACK = 1;
    public long id = 0;
    public long create_time = 0;
    public long modified_time = 0;
    public String device_name = "";
    public String device_address = "";
    public long timestamp = 0;
    public int type = TYPE_UNKNOW;
    public String filepath = "";
    public int size = 0;

    /**
     * Returns null when the text is not a JSON object or has no "id".
     */
    public static TrackIn getInstance(String jsonString) {
        TrackIn ti = null;
        try {
            JSONObject obj = new JSONObject(jsonString);
            ti = getInstance(obj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ti;
    }

    public static TrackIn getInstance(JSONObject obj) {
        TrackIn ti = null;
        // An object without "id" gives null. If a later field has the wrong type, the exception is
        // caught and the partly filled object is still returned.
        if (obj != null && obj.has("id")) {
            ti = new TrackIn();
            try {
                ti.id = obj.getLong("id");
                if (obj.has("create_time")) {
                    // Example: 1700 seconds becomes 1700000 milliseconds.
                    ti.create_time = obj.getLong("create_time") * 1000;
                }
                if (obj.has("modified_time")) {
                    ti.modified_time = obj.getLong("modified_time") * 1000;
                }
                if (obj.has("timestamp")) {
                    ti.timestamp = obj.getLong("timestamp");
                }
                if (obj.has("type")) {
                    ti.type = obj.getInt("type");
                }
                if (obj.has("filepath")) {
                    ti.filepath = obj.getString("filepath");
                }
                if (obj.has("size")) {
                    ti.size = obj.getInt("size");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ti;
    }

    /**
     * Entries without "id" are skipped. An element that is not an object throws and ends the loop,
     * so the tracks parsed before it are returned; text that is not an array gives an empty list.
     */
    public static ArrayList<TrackIn> getArray(String jsonString) {
        ArrayList<TrackIn> array = new ArrayList<TrackIn>();
        try {
            JSONArray obj_array = new JSONArray(jsonString);
            for (int i = 0; i < obj_array.length(); i++) {
                JSONObject obj = obj_array.getJSONObject(i);
                if (obj != null) {
                    TrackIn ti = TrackIn.getInstance(obj);
                    if (ti != null) {
                        array.add(ti);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * Inverse of getInstance: times go back to seconds by dividing by 1000, so sub-second parts
     * are lost.
     */
    public JSONObject toJSONObj() {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", id);
            obj.put("create_time", create_time / 1000);
            obj.put("modified_time", modified_time / 1000);
            obj.put("timestamp", timestamp);
            obj.put("type", type);
            obj.put("filepath", filepath);
            obj.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
