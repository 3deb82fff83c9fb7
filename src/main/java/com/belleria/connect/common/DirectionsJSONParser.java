/*
 * Reads fields from a directions response already parsed into a JSONObject, using only routes[0]
 * and, depending on the method, its first leg or every leg and step. Each method is independent
 * and stateless, logs the whole response at debug level, and catches every exception, so a missing
 * field, wrong type or null argument never propagates; the caller instead gets null, zero, or an
 * empty or partly filled collection. Step-based methods walk legs then steps in array order, so
 * results follow the order of travel. The polyline methods return encoded text, while the vertex
 * methods decode it through Utils.decodePoly into maps keyed "lat" and "lng".
 */
package com.belleria.connect.common;

import android.util.Log;

import com.google.android.libraries.maps.model.LatLng;
import com.belleria.connect.data.TurnByTurn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsibility: Directions JSON Parser
 * <p><p>
 */
public class DirectionsJSONParser {

    /**
     * @return status of the response
     */
    public String parseStatus(JSONObject jObject) {

        // If status is missing or jObject is null, the exception is swallowed and the method falls
        // through to return null, so callers must null-check before comparing.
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
     * @return boundary of route
     */
    public List<LatLng> parseBounds(JSONObject jObject) {

        // Filled northeast first, then southwest, so index 0 is the northeast corner; an empty
        // list means no route, and a single entry means southwest failed after northeast was
        // added.
        List<LatLng> boundarys = new ArrayList<>();
        try {
            Log.d("parseBounds", jObject.toString());

            JSONArray jRoutes = jObject.getJSONArray("routes");

            if (jRoutes.length() <= 0)
                return boundarys;

            // Only the first route is read; alternatives later in the array are ignored by every
            // method here.
            JSONObject route = (JSONObject) jRoutes.get(0);

            JSONObject jBounds = route.getJSONObject("bounds");

            JSONObject bounds = jBounds.getJSONObject("northeast");
            boundarys.add(new LatLng(bounds.getDouble("lat"), bounds.getDouble("lng")));

            bounds = jBounds.getJSONObject("southwest");
            boundarys.add(new LatLng(bounds.getDouble("lat"), bounds.getDouble("lng")));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        return boundarys;
    }

    /**
     * @return distance of the first leg of the route
     */
    public double parseDistance(JSONObject jObject) {

        // Stays 0 when there is no route or a field is missing, so a failure cannot be told apart
        // from a real zero-length leg.
        double distance = 0;
        try {
            Log.d("parseBounds", jObject.toString());

            JSONArray jRoutes = jObject.getJSONArray("routes");

            if (jRoutes.length() <= 0)
                return distance;

            // Only legs[0] is read, so for a route with waypoints this is the first leg's
            // distance, not the total; the numeric value field is used rather than its display
            // text.
            JSONArray jLegs = ((JSONObject) jRoutes.get(0)).getJSONArray("legs");

            distance = ((JSONObject) jLegs.get(0)).getJSONObject("distance").getDouble("value");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        return distance;
    }

    /**
     * Concatenates the encoded polylines of all steps of the first route
     */
    public String parsePolyline(JSONObject jObject) {

        // Null, not an empty string, when there is no route or parsing fails; a route whose legs
        // have no steps yields an empty string instead.
        String polyline = null;

        try {
            Log.d("parsePolyline", jObject.toString());

            JSONArray jRoutes = jObject.getJSONArray("routes");

            if (jRoutes.length() <= 0)
                return polyline;

            JSONArray jLegs = ((JSONObject) jRoutes.get(0)).getJSONArray("legs");

            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < jLegs.length(); i++) {

                JSONArray jSteps = ((JSONObject) jLegs.get(i)).getJSONArray("steps");

                for (int j = 0; j < jSteps.length(); j++) {
                    // Encoded step strings are joined with no separator in leg and step order; if
                    // points is not a string the cast throws, the exception is swallowed, and
                    // polyline stays null.
                    builder.append((String) ((JSONObject) ((JSONObject) jSteps.get(j)).get("polyline")).get("points"));
                }
            }

            polyline = builder.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        return polyline;
    }

    /**
     * Returns the encoded overview polyline of the first route
     */
    public String parseOverviewPolyline(JSONObject jObject) {

        String polyline = null;

        try {
            Log.d("DirectionsJSONParser", jObject.toString());

            JSONArray jRoutes = jObject.getJSONArray("routes");

            if (jRoutes.length() <= 0)
                return polyline;

            // Reads the route-level overview polyline instead of the per-step ones, so no loop
            // over legs is needed.
            JSONObject overviewPolyline = ((JSONObject) jRoutes.get(0)).getJSONObject("overview_polyline");

            polyline = (String) overviewPolyline.get("points");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        return polyline;
    }

    /**
     * Decodes the step polylines of the first route into lat/lng points
     */
    public List<HashMap<String, String>> parseVertices(JSONObject jObject) {

        List<HashMap<String, String>> points = new ArrayList<>();

        try {
            Log.d("DirectionsJSONParser", jObject.toString());

            JSONArray jRoutes = jObject.getJSONArray("routes");

            if (jRoutes.length() <= 0)
                return points;

            JSONArray jLegs = ((JSONObject) jRoutes.get(0)).getJSONArray("legs");

            // Points collect here first and are copied into points only after every step decodes,
            // so a failure part-way returns an empty list rather than a partial one.
            List<HashMap<String, String>> detailpoints = new ArrayList<>();

            for (int i = 0; i < jLegs.length(); i++) {

                JSONArray jSteps = ((JSONObject) jLegs.get(i)).getJSONArray("steps");

                for (int j = 0; j < jSteps.length(); j++) {

                    String polyline = (String) ((JSONObject) ((JSONObject) jSteps.get(j)).get("polyline")).get("points");

                    List<LatLng> list = Utils.decodePoly(polyline);

                    for (int k = 0; k < list.size(); k++) {

                        HashMap<String, String> hm = new HashMap<>();
                        // Coordinates are stored as Double.toString text, so callers parse them
                        // back with Double.parseDouble; for example 51.5 is stored as "51.5".
                        hm.put("lat", Double.toString((list.get(k)).latitude));
                        hm.put("lng", Double.toString((list.get(k)).longitude));
                        detailpoints.add(hm);
                    }
                }
            }

            points.addAll(detailpoints);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        return points;
    }

    /**
     * Decodes the overview polyline of the first route into lat/lng points
     */
    public List<HashMap<String, String>> parseOverviewVertices(JSONObject jObject) {

        List<HashMap<String, String>> points = new ArrayList<>();

        try {
            Log.d("DirectionsJSONParser", jObject.toString());

            JSONArray jRoutes = jObject.getJSONArray("routes");

            if (jRoutes.length() <= 0)
                return points;

            JSONObject overviewPolyline = ((JSONObject) jRoutes.get(0)).getJSONObject("overview_polyline");

            List<HashMap<String, String>> detailpoints = new ArrayList<>();

            String polyline = (String) overviewPolyline.get("points");

            List<LatLng> list = Utils.decodePoly(polyline);

            for (int i = 0; i < list.size(); i++) {

                HashMap<String, String> hm = new HashMap<>();
                hm.put("lat", Double.toString((list.get(i)).latitude));
                hm.put("lng", Double.toString((list.get(i)).longitude));
                detailpoints.add(hm);
            }

            // Same all-or-nothing copy as parseVertices: nothing is returned if decoding any point
            // fails.
            points.addAll(detailpoints);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        return points;
    }

    /**
     * Builds turn-by-turn entries from the steps of the first route
     */
    public List<TurnByTurn> parseTurnByTurn(JSONObject jObject) {

        // Entries are added one step at a time, so unlike the vertex methods a failure part-way
        // returns the steps read before it.
        List<TurnByTurn> points = new ArrayList<>();

        try {
            Log.d("DirectionsJSONParser", jObject.toString());

            JSONArray jRoutes = jObject.getJSONArray("routes");

            if (jRoutes.length() <= 0)
                return points;

            JSONArray jLegs = ((JSONObject) jRoutes.get(0)).getJSONArray("legs");

            for (int i = 0; i < jLegs.length(); i++) {

                JSONArray jSteps = ((JSONObject) jLegs.get(i)).getJSONArray("steps");

                for (int j = 0; j < jSteps.length(); j++) {

                    JSONObject jSubstep = (JSONObject) jSteps.get(j);

                    JSONObject start_location = jSubstep.getJSONObject("start_location");
                    // optDouble gives NaN when lat or lng is missing or not numeric, so an entry
                    // can carry NaN coordinates instead of being skipped.
                    double lat = start_location.optDouble("lat");
                    double lng = start_location.optDouble("lng");

                    JSONObject distance = jSubstep.getJSONObject("distance");
                    // optString gives an empty string when the field is missing, so instructions
                    // and maneuver are never null.
                    String html_instructions = jSubstep.optString("html_instructions");
                    String maneuver = jSubstep.optString("maneuver");

                    TurnByTurn turnByTurn = new TurnByTurn(lat, lng, html_instructions);
                    turnByTurn.setManeuver(maneuver);

                    points.add(turnByTurn);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        return points;
    }

    /**
     * Collects start location and instructions of each step of the first route
     */
    public List<HashMap<String, String>> parseSmartSign(JSONObject jObject) {

        List<HashMap<String, String>> points = new ArrayList<>();

        try {
            Log.d("DirectionsJSONParser", jObject.toString());

            JSONArray jRoutes = jObject.getJSONArray("routes");

            if (jRoutes.length() <= 0)
                return points;

            JSONArray jLegs = ((JSONObject) jRoutes.get(0)).getJSONArray("legs");

            for (int i = 0; i < jLegs.length(); i++) {

                JSONArray jSteps = ((JSONObject) jLegs.get(i)).getJSONArray("steps");

                for (int j = 0; j < jSteps.length(); j++) {

                    HashMap<String, String> hm = new HashMap<>();

                    // Each map holds lat, lng and html_instructions, the same step data as
                    // parseTurnByTurn but as strings; a bad step stops the loop and keeps earlier
                    // entries.
                    JSONObject jSubstep = (JSONObject) jSteps.get(j);

                    JSONObject start_location = jSubstep.getJSONObject("start_location");
                    double lat = start_location.optDouble("lat");
                    double lng = start_location.optDouble("lng");

                    String html_instructions = jSubstep.optString("html_instructions");

                    hm.put("lat", Double.toString(lat));
                    hm.put("lng", Double.toString(lng));
                    hm.put("html_instructions", html_instructions);
                    points.add(hm);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        return points;
    }

    /**
     * Returns start location and address of the first leg
     */
    public HashMap<String, String> parseStart(JSONObject jObject) {

        // Stays empty if there is no route, no legs or no start_location, because the three puts
        // run only after every read succeeds.
        HashMap<String, String> point = new HashMap<>();

        try {
            Log.d("DirectionsJSONParser", jObject.toString());

            JSONArray jRoutes = jObject.getJSONArray("routes");

            if (jRoutes.length() <= 0)
                return point;

            JSONArray jLegs = ((JSONObject) jRoutes.get(0)).getJSONArray("legs");

            // start_address becomes an empty string when missing, but a missing start_location
            // still leaves the result empty.
            String start_address = jLegs.getJSONObject(0).optString("start_address");

            JSONObject start_location = jLegs.getJSONObject(0).getJSONObject("start_location");

            double lat = start_location.optDouble("lat");

            double lng = start_location.optDouble("lng");

            point.put("lat", Double.toString(lat));
            point.put("lng", Double.toString(lng));
            point.put("start_address", start_address);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        return point;
    }

    /**
     * Returns end location and address of the first leg
     */
    public HashMap<String, String> parseEnd(JSONObject jObject) {

        HashMap<String, String> point = new HashMap<>();

        try {
            Log.d("DirectionsJSONParser", jObject.toString());

            JSONArray jRoutes = jObject.getJSONArray("routes");

            if (jRoutes.length() <= 0)
                return point;

            // Mirrors parseStart on legs[0], reading end_location and end_address, so for a
            // multi-leg route this is the end of the first leg, not the final destination.
            JSONArray jLegs = ((JSONObject) jRoutes.get(0)).getJSONArray("legs");

            String end_address = jLegs.getJSONObject(0).optString("end_address");

            JSONObject end_location = jLegs.getJSONObject(0).getJSONObject("end_location");

            double lat = end_location.optDouble("lat");

            double lng = end_location.optDouble("lng");

            point.put("lat", Double.toString(lat));
            point.put("lng", Double.toString(lng));
            point.put("end_address", end_address);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        return point;
    }
}
