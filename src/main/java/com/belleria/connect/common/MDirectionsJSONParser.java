/*
 * Reads directions and place-search responses held in org.json objects into plain Java values: a
 * status code string, the first route's distance, the first route's geometry as latitude/longitude
 * string maps, its maneuvers as TurnByTurn objects, and search features as maps. The methods share
 * no state and can be called in any order. Each one catches every exception and returns a fallback
 * (null, 0.0, or an empty or partly filled list) instead of throwing, so callers must treat those
 * values as the failure signal.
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

public class MDirectionsJSONParser {

    /** Receives a JSONObject and returns error code */
    public String parseCode(JSONObject jObject){
        try {
            Log.d("parseCode", jObject.toString());

            // A missing "code" key throws JSONException, and a null jObject fails on toString
            // above; both end at the null return, so null means no code could be read.
            return jObject.getString("code");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e){
        }

        return null;
    }


    /** Receives a JSONObject and returns distance value */
    public double parseDistance(JSONObject jObject){

        try {
            JSONArray jRoutes = jObject.getJSONArray("routes");

            /** Only the first route is used */
            if(jRoutes.length() > 0){
                JSONObject jObjectRoute = (JSONObject) jRoutes.get(0);

                // A missing or non-numeric "distance" throws and the method returns 0.0, the same
                // value as an empty "routes" array, so 0.0 covers both a zero-length route and a
                // failed read.
                return jObjectRoute.getDouble("distance");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e){
        }

        return 0.00;
    }


    /** Receives a JSONObject and returns a list of vertices */
    public List<HashMap<String, String>> parseVertices(JSONObject jObject){

        List<HashMap<String,String>> path = new ArrayList<HashMap<String,String>>() ;

        try {
            Log.d("DirectionsJSONParser", jObject.toString());

            JSONArray jRoutes = jObject.getJSONArray("routes");

            /** Only the first route is used */
            if(jRoutes.length() > 0){
                JSONObject jObjectRoute = (JSONObject) jRoutes.get(0);
                JSONArray jLegs = jObjectRoute.getJSONArray("legs");

                // Points are gathered here and copied into path only after every leg and step has
                // been read, so a failure anywhere, such as a step without "geometry", returns an
                // empty list rather than a partial one.
                List<HashMap<String, String>> steps = new ArrayList<HashMap<String, String>>();

                /** Traversing all legs */
                for(int l=0; l < jLegs.length(); l++){
                    JSONArray jSteps = ((JSONObject)jLegs.get(l)).getJSONArray("steps");

                    /** Traversing all steps */
                    for(int s=0; s < jSteps.length(); s++) {
                        // Utils.decodePoly turns each step's "geometry" string into LatLng points,
                        // and consecutive steps are appended as they come, with no removal of
                        // points shared where one step ends and the next begins.
                        String polyline = ((JSONObject)jSteps.get(s)).getString("geometry");

                        /** Traversing all points */
                        List<LatLng> list = Utils.decodePoly(polyline);

                        for(int i=0; i < list.size(); i++){
                            // Coordinates are stored as strings under "lat" and "lng", e.g.
                            // latitude 37.5 becomes "37.5", which is the map shape
                            // MyRouteJSONMaker reads back with Double.parseDouble.
                            HashMap<String, String> list2 = new HashMap<String,String>();
                            list2.put("lat", Double.toString(list.get(i).latitude) );
                            list2.put("lng", Double.toString(list.get(i).longitude) );

                            steps.add(list2);
                        }
                    }
                }

                path.addAll(steps);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e){
        }

        return path;
    }

    /** Receives a JSONObject and returns a list of turn-by-turn instructions */
    public List<TurnByTurn> parseTurnByTurn(JSONObject jObject){

        List<TurnByTurn> path = new ArrayList<>() ;

        try {
            Log.d("DirectionsJSONParser", jObject.toString());

            JSONArray jRoutes = jObject.getJSONArray("routes");

            /** Only the first route is used */
            if(jRoutes.length() > 0){
                JSONObject jObjectRoute = (JSONObject) jRoutes.get(0);
                JSONArray jLegs = jObjectRoute.getJSONArray("legs");

                /** Traversing all legs */
                for(int l=0; l < jLegs.length(); l++){
                    JSONArray jSteps = ((JSONObject)jLegs.get(l)).getJSONArray("steps");

                    /** Traversing all steps */
                    for(int s=0; s < jSteps.length(); s++) {
                        JSONArray location = ((JSONObject) jSteps.get(s)).getJSONObject("maneuver").getJSONArray("location");
                        double latitude = location.getDouble(1); // location is [lng, lat]
                        double longitude = location.getDouble(0);

                        // optString yields an empty string when "instruction" or "modifier" is
                        // absent, so such steps are still kept, while a step missing "maneuver" or
                        // "location" throws and ends the loop.
                        String instruction = ((JSONObject) jSteps.get(s)).getJSONObject("maneuver").optString("instruction");
                        String modifier = ((JSONObject) jSteps.get(s)).getJSONObject("maneuver").optString("modifier");

                        TurnByTurn turnByTurn = new TurnByTurn(latitude, longitude, instruction);
                        turnByTurn.setModifier(modifier);

                        // Unlike parseVertices, entries go into path as soon as they are built, so
                        // a failure at a later step still returns the instructions read before it.
                        path.add(turnByTurn);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e){
        }

        return path;
    }

    /** Receives a JSONObject and returns a list of search places (lat, lng), (title, address) */
    public List<HashMap<String, String>> parseSearchPlaces(JSONObject jObject){

        List<HashMap<String,String>> path = new ArrayList<HashMap<String,String>>() ;

        try {
            Log.d("DirectionsJSONParser", jObject.toString());

            JSONArray features = jObject.getJSONArray("features");

            for(int s=0; s < features.length(); s++) {
                HashMap<String, String> list = new HashMap<String,String>();

                JSONObject jFeatures = ((JSONObject)features.get(s));

                // Every feature needs "text", "place_name" and a "center" array; the first feature
                // lacking any of them stops the loop, and the features before it are returned.
                String title = jFeatures.getString("text");
                String address = jFeatures.getString("place_name");

                JSONArray location = jFeatures.getJSONArray("center");
                double latitude = location.getDouble(1); // center is [lng, lat]
                double longitude = location.getDouble(0);

                list.put("text", title);
                list.put("place_name", address);
                list.put("lat", Double.toString(latitude));
                list.put("lng", Double.toString(longitude));

                path.add(list);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e){
        }

        return path;
    }
}
