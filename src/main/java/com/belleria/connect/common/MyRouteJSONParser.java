/*
 * Reads the route JSON written by MyRouteJSONMaker back into MyPlace and TurnByTurn objects,
 * starting each time from the object's "result" field. parseListMyPlace rebuilds the place list,
 * pairing point i with polylines entry i-1 and attaching, through parseMapTurnByTurn and
 * parseMapVertices, the instructions and vertices whose polyline_id matches that entry's id. The
 * other public methods each read one array, either flat or grouped by polyline_id. Numbers are
 * read with getString and converted, so JSON numbers and numeric strings are both accepted. Each
 * method catches its own failures and returns what it had collected so far.
 */
package com.belleria.connect.common;

import android.util.Log;

import com.belleria.connect.data.MyPlace;
import com.belleria.connect.data.TurnByTurn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRouteJSONParser {

    public MyRouteJSONParser() {

    }


    public List<MyPlace> parseListMyPlace(JSONObject jObject) {
        // The public form always builds the instruction and vertex maps; with false, the private
        // form returns places with positions, addresses and segment totals only.
        return parseListMyPlace(jObject, true);
    }

    /** Receives a JSONObject and returns a list of places */
    private List<MyPlace> parseListMyPlace(JSONObject jObject, boolean isScreenOutput) {

        List<MyPlace> result = new ArrayList<>();

        try {
            Log.d("parseListMyPlace", jObject.toString());

            JSONObject resultJSONObject = jObject.getJSONObject("result");
            JSONArray pointsArr = resultJSONObject.getJSONArray("points");
            JSONArray polylinesArr = resultJSONObject.getJSONArray("polylines");

            // Both maps stay null unless isScreenOutput is set, and the null checks below rely on
            // that.
            HashMap<Integer, List<TurnByTurn>> mapInstructions = null;
            HashMap<Integer, List<HashMap<String, String>>> mapVertices = null;
            if (isScreenOutput) {
                // Each helper reparses the whole "instructions" or "vertices" array, so one call
                // walks and logs the JSON three times.
                mapInstructions = parseMapTurnByTurn(jObject);
                mapVertices = parseMapVertices(jObject);
            }

            // A route of n places must have n-1 polylines, e.g. 3 points and 2 polylines; any
            // other pairing, including the empty points and polylines from makeStravaRouteJson,
            // returns an empty list without any error.
            if (pointsArr.length() == (polylinesArr.length() + 1)) {
                for (int i = 0; i < pointsArr.length(); i++) {
                    JSONObject jsonObject = pointsArr.getJSONObject(i);

                    double latitude = Double.valueOf(jsonObject.getString("lat"));
                    double longitude = Double.valueOf(jsonObject.getString("lng"));
                    String address = jsonObject.getString("address");

                    MyPlace myPlace = new MyPlace(latitude, longitude, address);

                    // The first place gets no segment data, so vertices or instructions tagged
                    // polyline_id 0 are never attached to any place.
                    if (i != 0) {
                        // polyline i-1 leads to point i
                        JSONObject jsonObject2 = polylinesArr.getJSONObject(i-1);

                        double distance = Double.valueOf(jsonObject2.getString("distance"));
                        double ascent = Double.valueOf(jsonObject2.getString("ascent"));
                        double descent = Double.valueOf(jsonObject2.getString("descent"));
                        // Pairing is by position, and "id" only selects instructions and vertices:
                        // in maker output point 2 reads polylines[1], whose id "2" picks
                        // everything tagged polyline_id 2.
                        int id = Integer.valueOf(jsonObject2.getString("id"));

                        myPlace.setDistance(distance);
                        myPlace.setAscent(ascent);
                        myPlace.setDescent(descent);

                        if (mapInstructions != null) {
                            if (mapInstructions.containsKey(id)) {
                                myPlace.setListTurnByTurn(mapInstructions.get(id));
                            }
                        }

                        if (isScreenOutput) {
                            if (mapVertices != null) {
                                if (mapVertices.containsKey(id)) {
                                    myPlace.setVertices(mapVertices.get(id));
                                }
                            }
                        }
                    }

                    result.add(myPlace);
                }
            }

        } catch (JSONException e) {
            // An exception stops the loop and the places added before it are still returned;
            // exceptions other than JSONException, such as a malformed number, are dropped without
            // a trace.
            e.printStackTrace();
        } catch (Exception e) {
        }

        return result;
    }

    public List<MyPlace> parseListPoints(JSONObject jObject) {

        List<MyPlace> result = new ArrayList<>();

        try {
            Log.d("parseListPoints", jObject.toString());

            JSONObject resultJSONObject = jObject.getJSONObject("result");
            JSONArray jsonArray = resultJSONObject.getJSONArray("points");

            // Unlike parseListMyPlace, every point is returned, with no polylines count check and
            // no segment data.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                double latitude = Double.valueOf(jsonObject.getString("lat"));
                double longitude = Double.valueOf(jsonObject.getString("lng"));
                String address = jsonObject.getString("address");

                result.add(new MyPlace(latitude, longitude, address));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        return result;
    }
    
    /** Receives a JSONObject and returns a list of vertices */
    public List<HashMap<String, String>> parseVertices(JSONObject jObject) {

        List<HashMap<String, String>> result = new ArrayList<>();

        try {
            Log.d("parseVertices", jObject.toString());

            JSONObject resultJSONObject = jObject.getJSONObject("result");
            JSONArray jsonArray = resultJSONObject.getJSONArray("vertices");

            // polyline_id is ignored here, so the vertices of all segments come back as one list
            // in array order.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                double latitude = Double.valueOf(jsonObject.getString("lat"));
                double longitude = Double.valueOf(jsonObject.getString("lng"));
                // A missing altitude defaults to 0, so every map carries "alt", and values are
                // re-stringified, e.g. "0" is stored as "0.0".
                double altitude = 0;
                if (jsonObject.has("alt")) {
                    altitude = Double.valueOf(jsonObject.getString("alt"));
                }

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("lat", Double.toString(latitude));
                map.put("lng", Double.toString(longitude));
                map.put("alt", Double.toString(altitude));

                result.add(map);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }



    /** Receives a JSONObject and returns a list of turn-by-turn instructions */
    public List<TurnByTurn> parseListTurnByTurn(JSONObject jObject) {
        List<TurnByTurn> result = new ArrayList<>();

        try {
            Log.d("parseListTurnByTurn", jObject.toString());

            JSONObject resultJSONObject = jObject.getJSONObject("result");
            JSONArray jsonArray = resultJSONObject.getJSONArray("instructions");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                double latitude = Double.valueOf(jsonObject.getString("lat"));
                double longitude = Double.valueOf(jsonObject.getString("lng"));
                String text = jsonObject.getString("text");

                TurnByTurn turnByTurn = new TurnByTurn(latitude, longitude, text);
                // Without a "direction" key the TurnByTurn keeps whatever direction its
                // constructor sets; the maker leaves the key out for -1.
                if (jsonObject.has("direction")) {
                    turnByTurn.setDirection(Integer.valueOf(jsonObject.getString("direction")));
                }

                result.add(turnByTurn);
            }

        } catch (JSONException e) {
            // Entries before a failing one are returned, and a non-numeric direction ends parsing
            // without a trace.
            e.printStackTrace();
        } catch (Exception e) {
        }

        return result;
    }

    /** Receives a JSONObject and returns turn-by-turn instructions grouped by polyline id */
    public HashMap<Integer, List<TurnByTurn>> parseMapTurnByTurn(JSONObject jObject) {
        // key: id value: list turn by turn
        HashMap<Integer, List<TurnByTurn>> result = new HashMap<>();

        try {
            Log.d("parseMapTurnByTurn", jObject.toString());

            JSONObject resultJSONObject = jObject.getJSONObject("result");
            JSONArray jsonArray = resultJSONObject.getJSONArray("instructions");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                double latitude = Double.valueOf(jsonObject.getString("lat"));
                double longitude = Double.valueOf(jsonObject.getString("lng"));
                String text = jsonObject.getString("text");
                // optString returns an empty string when "polyline_id" is missing, and
                // Integer.valueOf then throws, so parsing stops at the first instruction without
                // an id and keeps the groups built so far; parseMapVertices instead files such
                // entries under 0.
                int polylineId = Integer.valueOf(jsonObject.optString("polyline_id"));

                // direction is read here as in parseListTurnByTurn, so grouped instructions
                // carry position, text and direction.
                TurnByTurn turnByTurn = new TurnByTurn(latitude, longitude, text);
                if (jsonObject.has("direction")) {
                    turnByTurn.setDirection(Integer.valueOf(jsonObject.getString("direction")));
                }

                // Within each group, entries keep their array order, and a group's list is created
                // the first time its id is seen.
                if (result.containsKey(polylineId)) {
                    result.get(polylineId).add(turnByTurn);
                } else {
                    List<TurnByTurn> list = new ArrayList<>();
                    list.add(turnByTurn);

                    result.put(polylineId, list);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        return result;
    }

    /** Receives a JSONObject and returns vertices grouped by polyline id */
    public HashMap<Integer, List<HashMap<String, String>>> parseMapVertices(JSONObject jObject) {
        // key: id value: list coordinate
        HashMap<Integer, List<HashMap<String, String>>> result = new HashMap<>();

        try {
            Log.d("parseMapVertices", jObject.toString());

            JSONObject resultJSONObject = jObject.getJSONObject("result");
            JSONArray jsonArray = resultJSONObject.getJSONArray("vertices");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                double latitude = Double.valueOf(jsonObject.getString("lat"));
                double longitude = Double.valueOf(jsonObject.getString("lng"));
                double altitude = 0;
                if (jsonObject.has("alt")) {
                    altitude = Double.valueOf(jsonObject.getString("alt"));
                }
                // Vertices without polyline_id, such as those from makeStravaRouteJson, are
                // grouped under key 0.
                int polylineId = 0;
                if (jsonObject.has("polyline_id")) {
                    polylineId = Integer.valueOf(jsonObject.getString("polyline_id"));
                }

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("lat", Double.toString(latitude));
                map.put("lng", Double.toString(longitude));
                map.put("alt", Double.toString(altitude));

                if (result.containsKey(polylineId)) {
                    result.get(polylineId).add(map);
                } else {
                    List<HashMap<String, String>> list = new ArrayList<>();
                    list.add(map);

                    result.put(polylineId, list);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Unlike parseMapTurnByTurn, unexpected exceptions here print a stack trace; either
            // way the groups filled so far are returned.
            e.printStackTrace();
        }

        return result;
    }
}
