package com.belleria.connect.datamanager.gpxconverter.dataparser;

import com.belleria.connect.datamanager.datamodel.LatLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the points of every <trk> (trkpt) and <rte> (rtept) in document order into one route.
 * The first track or route name found is the route name.
 */
public class GPXTrackParser {

    private String m_RouteName = null;

    private List<LatLong> m_VertexList = new ArrayList<LatLong>();

    /**
     * Elevations of the points that carry an <ele>, in order.
     */
    private ArrayList<Float> m_EleList = new ArrayList<Float>();

    /**
     * Vertices written as the route JSON holds them: lat and lng as numbers, alt as text ("0"
     * when the point has no elevation).
     */
    private JSONArray m_VertexJSON = new JSONArray();

    /**
     * Reads one <trk> or <rte> element. The parser stands on its start tag and is left on its
     * end tag.
     *
     * @throws NumberFormatException when a point has a missing or non-numeric lat/lon.
     */
    public void parse(XmlPullParser xpp) throws XmlPullParserException, IOException, JSONException {
        int depth = xpp.getDepth();
        int event = xpp.next();
        while (!(event == XmlPullParser.END_TAG && xpp.getDepth() == depth)
                && event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String tag = xpp.getName();
                if (tag.equals("name") && xpp.getDepth() == depth + 1) {
                    String name = xpp.nextText();
                    if (m_RouteName == null) {
                        m_RouteName = name.trim();
                    }
                } else if (tag.equals("trkpt") || tag.equals("rtept")) {
                    parsePoint(xpp);
                }
            }
            event = xpp.next();
        }
    }

    private void parsePoint(XmlPullParser xpp) throws XmlPullParserException, IOException, JSONException {
        double lat = Double.parseDouble(xpp.getAttributeValue(null, "lat"));
        double lng = Double.parseDouble(xpp.getAttributeValue(null, "lon"));
        String ele = null;

        int depth = xpp.getDepth();
        int event = xpp.next();
        while (!(event == XmlPullParser.END_TAG && xpp.getDepth() == depth)
                && event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && xpp.getName().equals("ele")) {
                ele = xpp.nextText().trim();
            }
            event = xpp.next();
        }

        m_VertexList.add(new LatLong(lat, lng));

        JSONObject vertex = new JSONObject();
        vertex.put("lat", lat);
        vertex.put("lng", lng);
        if (ele != null && ele.length() > 0) {
            float alt = Float.parseFloat(ele);
            m_EleList.add(alt);
            vertex.put("alt", String.valueOf(alt));
        } else {
            vertex.put("alt", String.valueOf(0));
        }
        m_VertexJSON.put(vertex);
    }

    public String getRouteName() {
        return m_RouteName;
    }

    /**
     * Used when no track or route names itself (the GPX metadata name).
     */
    public void setDefaultRouteName(String name) {
        if (m_RouteName == null) {
            m_RouteName = name;
        }
    }

    public String getVertexJSONStr() {
        return m_VertexJSON.toString();
    }

    public JSONArray getVertexJSON() {
        return m_VertexJSON;
    }

    public ArrayList<Float> getRouteEleList() {
        return m_EleList;
    }

    public List getRouteVertexList() {
        return m_VertexList;
    }
}
