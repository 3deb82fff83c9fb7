/*
 * Serializes a MyRoute into the response-style JSON that MyRouteJSONParser reads back: an envelope
 * with "error_code", "description" and a "result" object holding route totals, addresses and the
 * arrays "points", "vertices", "instructions", "polylines" and "signs". makeRouteJson walks the
 * places once: each place gives a point, its vertices and instructions carry its index as
 * polyline_id, and every place after the first adds a polylines entry. makeStravaRouteJson fills
 * the same shape from raw coordinate and altitude lists. Both methods catch every exception and
 * return the envelope as far as it was built.
 */
package com.belleria.connect.common;

import com.belleria.connect.data.MyPlace;
import com.belleria.connect.data.MyRoute;
import com.belleria.connect.data.TurnByTurn;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRouteJSONMaker {

    public static JSONObject makeRouteJson(MyRoute myRoute) {
        JSONObject myRouteJSONObject = new JSONObject();

        try {
            List<MyPlace> listMyPlace = myRoute.getListMyPlace();
            myRoute.getListMySign();

            // The route needs at least one place: with an empty list, get(0) throws before
            // anything is put, and the caught exception leaves the returned object empty.
            int size = listMyPlace.size();

            MyPlace myPlaceFirst = listMyPlace.get(0);
            MyPlace myPlaceLast = listMyPlace.get(size-1);

            myRouteJSONObject.put("error_code", 0);
            myRouteJSONObject.put("description", "");

            // The creation time must match "yyyy-MM-dd HH:mm:ss" and is read in the default time
            // zone; if parsing fails, the returned object has "error_code" 0 and "description" but
            // no "result".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = simpleDateFormat.parse(myRoute.getDatetimeCreate());

            JSONObject resultJSONObject = new JSONObject();
            // GUID is the creation instant in epoch milliseconds written as a decimal string, and
            // the same instant feeds updateDatetime below.
            resultJSONObject.put("GUID", String.valueOf(date.getTime()));
            resultJSONObject.put("name", myRoute.getName());
            // Apart from error_code and the lat/lng fields, every value in this object is a
            // string, e.g. a distance of 12.5 is written as "12.5".
            resultJSONObject.put("distance", String.valueOf(myRoute.getDistance()));
            resultJSONObject.put("ascent", String.valueOf(myRoute.getAscent()));
            resultJSONObject.put("descent", String.valueOf(myRoute.getDescent()));
            resultJSONObject.put("difficulty", String.valueOf(myRoute.getDifficulty()));
            resultJSONObject.put("memo", "");
            resultJSONObject.put("startAddress", myPlaceFirst.getAddress());
            resultJSONObject.put("endAddress", myPlaceLast.getAddress());

            // vertices
            JSONArray vertices = new JSONArray();
            JSONArray points = new JSONArray();
            JSONArray polylines = new JSONArray();
            JSONArray instructions = new JSONArray();
            // Place indices double as segment ids: for three places the output has three points,
            // vertices and instructions tagged "0", "1" or "2" by the place that holds them, and
            // polylines with ids "1" and "2", so a completed result has exactly one more point
            // than polylines, the count parseListMyPlace checks.
            for (int i = 0; i < size; i++) {
                MyPlace myPlace = listMyPlace.get(i);
                double latitude = myPlace.getLatitude();
                double longitude = myPlace.getLongitude();
                String address = myPlace.getAddress();
                myPlace.getId();
                myPlace.getName();

                // point
                JSONObject pointsJSONObject = new JSONObject();
                pointsJSONObject.put("lat", latitude);
                pointsJSONObject.put("lng", longitude);
                pointsJSONObject.put("address", address);

                points.put(pointsJSONObject);

                List<HashMap<String, String>> listMap = myPlace.getVertices();
                if (listMap != null) {
                    for (int j = 0; j < listMap.size(); j++) {
                        HashMap<String, String> hashMap = listMap.get(j);

                        // Each vertex map must hold parseable "lat" and "lng" strings; a missing
                        // or malformed one throws and aborts the whole build, leaving no "result"
                        // in the returned object.
                        double lat = Double.parseDouble(hashMap.get("lat"));
                        double lng = Double.parseDouble(hashMap.get("lng"));

                        // vertices
                        JSONObject verticesJSONObject = new JSONObject();
                        verticesJSONObject.put("lat", lat);
                        verticesJSONObject.put("lng", lng);
                        // A stored altitude is parsed and turned back into a string, so "12"
                        // becomes "12.0"; vertices without "alt" get "0".
                        if(hashMap.containsKey("alt")) {
                            verticesJSONObject.put("alt", String.valueOf(Double.parseDouble(hashMap.get("alt"))));
                        } else {
                            verticesJSONObject.put("alt", String.valueOf(0));
                        }
                        verticesJSONObject.put("polyline_id", String.valueOf(i));

                        vertices.put(verticesJSONObject);
                    }
                }

                List<TurnByTurn> listTurnByTurn = myPlace.getListTurnByTurn();
                if (listTurnByTurn != null) {
                    for (int j = 0; j < listTurnByTurn.size(); j++) {
                        TurnByTurn turnByTurn = listTurnByTurn.get(j);

                        double lat = turnByTurn.getLatitude();
                        double lng = turnByTurn.getLongitude();

                        // instructions
                        JSONObject instructionsJSONObject = new JSONObject();
                        instructionsJSONObject.put("lat", lat);
                        instructionsJSONObject.put("lng", lng);
                        instructionsJSONObject.put("text", turnByTurn.getText());
                        // A direction of -1 is left out entirely, and the parser only sets a
                        // direction when the key is present.
                        if (turnByTurn.getDirection() != -1)
                            instructionsJSONObject.put("direction", String.valueOf(turnByTurn.getDirection()));
                        instructionsJSONObject.put("polyline_id", String.valueOf(i));
                        instructions.put(instructionsJSONObject);
                    }
                }

                // The first place starts the route and has no incoming segment, so its distance,
                // ascent and descent are not written; place i's values describe the polyline with
                // id i.
                if (i != 0) {
                    double distance = myPlace.getDistance();
                    double ascent = myPlace.getAscent();
                    double descent = myPlace.getDescent();

                    // polylines
                    JSONObject polylineJSONObject = new JSONObject();
                    polylineJSONObject.put("id", String.valueOf(i));
                    polylineJSONObject.put("distance", String.valueOf(distance));
                    polylineJSONObject.put("ascent", String.valueOf(ascent));
                    polylineJSONObject.put("descent", String.valueOf(descent));

                    polylines.put(polylineJSONObject);
                }
            }

            // signs
            JSONArray signs = new JSONArray();

            // The signs array is always written empty.
            resultJSONObject.put("vertices", vertices);
            resultJSONObject.put("instructions", instructions);
            resultJSONObject.put("signs", signs);
            resultJSONObject.put("points", points);

            resultJSONObject.put("polylines", polylines);
            resultJSONObject.put("countBookmark", "0");
            resultJSONObject.put("countBiking", "0");
            resultJSONObject.put("countBiked", "0");
            resultJSONObject.put("behavior", "");
            resultJSONObject.put("countRecord", "0");
            // updateDatetime is derived from the creation time, not the current time, and is
            // formatted by Utils.getDateTime with the pattern shown.
            resultJSONObject.put("updateDatetime", Utils.getDateTime("yyyy-MM-dd'T'HH:mm:ssZ", date.getTime()));

            myRouteJSONObject.put("result", resultJSONObject);

        } catch (JSONException e) {
            // On failure the stack trace is printed and the partly built envelope is returned, so
            // callers should check for "result", since error_code, when present, is always 0.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return myRouteJSONObject;
    }

    // map original Strava journey/trip to Belleria route
    // like makeRouteJson
    public static JSONObject makeStravaRouteJson(MyRoute myRoute, List<Object> latlng, List<Object> altitude) {
        JSONObject routeJSONObject = new JSONObject();

        try {
            routeJSONObject.put("error_code", 0);
            routeJSONObject.put("description", "");

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = simpleDateFormat.parse(myRoute.getDatetimeCreate());

            JSONObject resultJSONObject = new JSONObject();
            resultJSONObject.put("GUID", String.valueOf(date.getTime()));
            resultJSONObject.put("name", myRoute.getName());
            resultJSONObject.put("distance", String.valueOf(myRoute.getDistance()));
            resultJSONObject.put("ascent", String.valueOf(myRoute.getAscent()));
            // Descent is fixed at "0" and both addresses are empty, whatever myRoute holds.
            resultJSONObject.put("descent", String.valueOf(0));
            resultJSONObject.put("difficulty", String.valueOf(myRoute.getDifficulty()));
            resultJSONObject.put("memo", "");
            resultJSONObject.put("startAddress", "");
            resultJSONObject.put("endAddress", "");

            // vertices
            JSONArray vertices = new JSONArray();
            JSONArray points = new JSONArray();
            JSONArray polylines = new JSONArray();
            JSONArray instructions = new JSONArray();

            // Each element of latlng must be a List<Double> ordered [latitude, longitude]; the
            // unchecked cast only fails when a value is read, and any bad element aborts the
            // build, leaving no "result".
            if (latlng != null) {
                for (int i = 0; i < latlng.size(); i++) {
                    List<Double> list = (List<Double>) latlng.get(i);
                    double latitude = list.get(0);
                    double longitude = list.get(1);

                    // vertices
                    JSONObject verticesJSONObject = new JSONObject();
                    verticesJSONObject.put("lat", latitude);
                    verticesJSONObject.put("lng", longitude);
                    // altitude is read by the same index, so it must be at least as long as latlng
                    // and hold Double values; with a null list every vertex gets "0".
                    if(altitude != null) {
                        verticesJSONObject.put("alt", String.valueOf(((Double) altitude.get(i)).doubleValue()));
                    } else {
                        verticesJSONObject.put("alt", String.valueOf(0));
                    }

                    // These vertices carry no polyline_id, and points and polylines stay empty, so
                    // parseListMyPlace yields an empty list for this JSON, while parseVertices and
                    // parseMapVertices (under key 0) still read the track.
                    vertices.put(verticesJSONObject);
                }
            }

            // signs
            JSONArray signs = new JSONArray();

            resultJSONObject.put("vertices", vertices);
            resultJSONObject.put("instructions", instructions);
            resultJSONObject.put("signs", signs);
            resultJSONObject.put("points", points);
            resultJSONObject.put("polylines", polylines);
            resultJSONObject.put("countBookmark", "0");
            resultJSONObject.put("countBiking", "0");
            resultJSONObject.put("countBiked", "0");
            resultJSONObject.put("behavior", "");
            resultJSONObject.put("countRecord", "0");
            resultJSONObject.put("updateDatetime", Utils.getDateTime("yyyy-MM-dd'T'HH:mm:ssZ", date.getTime()));

            routeJSONObject.put("result", resultJSONObject);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return routeJSONObject;
    }
}
