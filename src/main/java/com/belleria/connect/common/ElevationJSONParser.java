/*
 * Reads the results array of an elevation response already parsed into a JSONObject; each method
 * is stateless, logs the whole response and swallows every exception, returning null or whatever
 * entries were read before the failure. parseLocation and parseElevation walk the same array in
 * order, so index i of each refers to the same result.
 */
package com.belleria.connect.common;

import android.util.Log;

import com.google.android.libraries.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsibility: Elevation JSON Parser
 * <p><p>
 */
public class ElevationJSONParser {

    /**
     * @return status of the response
     */
    public String parseStatus(JSONObject jObject) {

        try {
            Log.d("parseStatus", jObject.toString());

            return jObject.getString("status");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Lat and lng are read with getString, which also accepts JSON numbers as text, then parsed
     * back to double; a result lacking location stops the loop with earlier points kept.
     */
    public ArrayList<LatLng> parseLocation(JSONObject jObject) {

        ArrayList<LatLng> listLatLng = new ArrayList<>();

        try {
            Log.d("parseLocation", jObject.toString());

            JSONArray jArray = jObject.getJSONArray("results");

            for (int i = 0; i < jArray.length(); i++) {

                JSONObject location = ((JSONObject) jArray.get(i)).getJSONObject("location");

                String lat = location.getString("lat");
                String lng = location.getString("lng");

                listLatLng.add(new LatLng(Double.parseDouble(lat),Double.parseDouble(lng)));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        return listLatLng;
    }

    /**
     * @return elevations
     */
    public ArrayList<String> parseElevation(JSONObject jObject) {

        ArrayList<String> listElevation = new ArrayList<>();

        try {
            Log.d("parseElevation", jObject.toString());

            JSONArray jArray = jObject.getJSONArray("results");

            for (int i = 0; i < jArray.length(); i++) {

                // Elevations stay as strings, so callers must convert them.
                String elevation = ((JSONObject) jArray.get(i)).getString("elevation");

                listElevation.add(elevation);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        return listElevation;
    }
}
