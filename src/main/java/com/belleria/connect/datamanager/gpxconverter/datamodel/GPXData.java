/*
 * Accumulates one parsed GPX route. The track parser supplies vertices, elevations and the route
 * name, and waypoints are sorted into smart-sign and turn-by-turn JSON arrays. setVertext has to
 * run before anything that reads the track, which otherwise throws NullPointerException.
 * generateDistance computes difficulty from whatever m_Ascent holds at that moment, so it comes
 * after generateAscentDescent. The generate methods add onto existing totals, so each should run
 * once.
 */
package com.belleria.connect.datamanager.gpxconverter.datamodel;

import com.belleria.connect.datamanager.datamodel.LatLong;
import com.belleria.connect.datamanager.gpxconverter.dataparser.GPXTrackParser;
import com.belleria.connect.datamanager.gpxconverter.dataparser.GPXWaypointParser;
import com.belleria.connect.datamanager.math.GeographyMath;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GPXData {
    public String m_RouteGUID ="";

    public float m_RouteDistance=0.0f;

    public ArrayList<Float> m_RouteDistanceList = new ArrayList<Float>();

    public ArrayList<GPXWaypointParser> m_GpxWaypointParserSmartSignList =  new ArrayList<GPXWaypointParser>();

    public JSONArray m_SmartSignJSONArray = new JSONArray();

    public JSONArray m_TurnByTurnJSONArray = new JSONArray();

    public double m_Ascent = 0;

    public double m_Descent = 0;

    public int m_Difficulty = 0;

    private GPXTrackParser m_GpxTrackParser =  null;


    public GPXData(){
        // The GUID depends only on the current millisecond, so two instances created in the same
        // millisecond share it and would map to the same output file name.
        m_RouteGUID = "GPX_"+System.currentTimeMillis();
    }


    public String getRouteName(){
        return m_GpxTrackParser.getRouteName();
    }

    public String getVertexJSONStr(){
        return m_GpxTrackParser.getVertexJSONStr();
    }

    public JSONArray getVertexJSONArray(){
        return m_GpxTrackParser.getVertexJSON();
    }

    public String getSmartSignJSONStr(){
        return m_SmartSignJSONArray.toString();
    }

    public String getTurnByTurnJSONStr(){
        return m_TurnByTurnJSONArray.toString();
    }

    public void setVertext(GPXTrackParser gpxTrackParser){
        m_GpxTrackParser = gpxTrackParser;
    }

    public void addGpxWaypoint(GPXWaypointParser gpxWaypointParser){
        // Waypoints of any other type are dropped without notice.
        switch (gpxWaypointParser.getWaypointType()){
            case smartSign:
                addSmartSign(gpxWaypointParser);
                break;
            case turnByTurn:
                addTurnByTurn(gpxWaypointParser);
                break;
            default:
                break;
        }

    }


    /**
     * Sums rises and drops between consecutive elevations separately; a zero step adds nothing.
     * Example: 100, 120, 110, 130 gives ascent 40 and descent 10. The first sample only seeds
     * prevAltitude.
     */
    public void generateAscentDescent(){
        ArrayList<Float> alt = m_GpxTrackParser.getRouteEleList();
        float prevAltitude=0.0f;

        for (int i = 0; i < alt.size(); i++) {
            float curAltitude = alt.get(i);

            if (i > 0) {
                float delHeight = curAltitude -prevAltitude;
                if (delHeight >= 0) {
                    m_Ascent += delHeight;
                } else {
                    m_Descent += Math.abs(delHeight);
                }
            }

            // remember the previous altitude
            prevAltitude = curAltitude;
        }
    }

    public void generateDistance(){
        generateVertextDistance();
        generateSmartSignDistance();
        // Difficulty uses the distance just summed and the ascent as it stands now.
        m_Difficulty = GeographyMath.calculateLevel(m_RouteDistance,m_Ascent);

    }

    /**
     * Calculate route vertices distance.
     */
    private void generateVertextDistance() {
        // Appends one cumulative distance per vertex, parallel to the vertex list. Example: for
        // vertices A, B, C on a fresh instance it records 0, d(A,B) and d(A,B)+d(B,C).
        LatLong p1 = null;
        for(int i=0;i<m_GpxTrackParser.getRouteVertexList().size();i++){
            LatLong p2 = (LatLong) m_GpxTrackParser.getRouteVertexList().get(i);
            if (i > 0) {
                m_RouteDistance += GeographyMath.getPosDist(p1.latitude, p1.longitude, p2.latitude, p2.longitude);
            }

            m_RouteDistanceList.add(m_RouteDistance);
            p1 = p2;
        }
    }


    public void generateSmartSignDistance(){
        try {
            // Index i in the waypoint list matches index i in m_SmartSignJSONArray because
            // addSmartSign appends to both. An exception ends the loop, leaving the remaining
            // signs without a distance.
            for(int i=0;i<m_GpxWaypointParserSmartSignList.size();i++){
                GPXWaypointParser signPos = m_GpxWaypointParserSmartSignList.get(i);
                // The sign's distance along the route is computed from the vertex list and the
                // cumulative distance list built by generateVertextDistance.
                float dist = (float)GeographyMath.CalculateSignDistOnRoute(m_GpxTrackParser.getRouteVertexList(), m_RouteDistanceList, signPos.getLatLng());
                m_SmartSignJSONArray.getJSONObject(i).put("distance",""+dist);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    private void addSmartSign(GPXWaypointParser gpxWaypointParser ){
        try {
            JSONObject p = new JSONObject();
            p.put("type",gpxWaypointParser.getType());
            p.put("lat",gpxWaypointParser.getLatStr());
            p.put("lng",gpxWaypointParser.getLngStr());
            p.put("name",gpxWaypointParser.getName());
            p.put("text",gpxWaypointParser.getDesc());
            p.put("thumb",gpxWaypointParser.getLink());
            m_SmartSignJSONArray.put(p);

            // Added only after the JSON entry succeeded, which keeps the two collections aligned.
            m_GpxWaypointParserSmartSignList.add(gpxWaypointParser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addTurnByTurn(GPXWaypointParser gpxWaypointParser){
        try {
            JSONObject p = new JSONObject();
            p.put("lat",gpxWaypointParser.getLatStr());
            p.put("lng",gpxWaypointParser.getLngStr());
            p.put("text",gpxWaypointParser.getDesc());
            // The waypoint's type string is stored under the "direction" key.
            p.put("direction",gpxWaypointParser.getType());
            m_TurnByTurnJSONArray.put(p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }





}
