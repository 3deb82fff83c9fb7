package com.belleria.connect.datamanager.gpxconverter.dataparser;

import com.belleria.connect.datamanager.datamodel.LatLong;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Locale;

/**
 * One <wpt>. A waypoint whose <type> names a turn (left, right, straight, u-turn) is a
 * turn-by-turn instruction; any other waypoint is a smart sign along the route.
 */
public class GPXWaypointParser {

    public enum WaypointType {
        smartSign,
        turnByTurn
    }

    private String m_LatStr = "";
    private String m_LngStr = "";
    private String m_Name = "";
    private String m_Desc = "";
    private String m_Type = "";
    private String m_Link = "";
    private LatLong m_LatLng = null;

    /**
     * Reads one <wpt> element. The parser stands on its start tag and is left on its end tag.
     *
     * @throws NumberFormatException when lat/lon is missing or not a number.
     */
    public void parse(XmlPullParser xpp) throws XmlPullParserException, IOException {
        m_LatStr = xpp.getAttributeValue(null, "lat");
        m_LngStr = xpp.getAttributeValue(null, "lon");
        m_LatLng = new LatLong(Double.parseDouble(m_LatStr), Double.parseDouble(m_LngStr));

        int depth = xpp.getDepth();
        int event = xpp.next();
        while (!(event == XmlPullParser.END_TAG && xpp.getDepth() == depth)
                && event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String tag = xpp.getName();
                if (tag.equals("name")) {
                    m_Name = xpp.nextText().trim();
                } else if (tag.equals("desc")) {
                    m_Desc = xpp.nextText().trim();
                } else if (tag.equals("type") && xpp.getDepth() == depth + 1) {
                    m_Type = xpp.nextText().trim();
                } else if (tag.equals("link")) {
                    // GPX 1.1: <link href="...">
                    String href = xpp.getAttributeValue(null, "href");
                    if (href != null) {
                        m_Link = href;
                    }
                } else if (tag.equals("url")) {
                    // GPX 1.0: <url>...</url>
                    m_Link = xpp.nextText().trim();
                }
            }
            event = xpp.next();
        }
    }

    public WaypointType getWaypointType() {
        String type = m_Type.toLowerCase(Locale.US);
        if (type.contains("left") || type.contains("right") || type.contains("straight")
                || type.contains("u-turn") || type.contains("uturn")) {
            return WaypointType.turnByTurn;
        }
        return WaypointType.smartSign;
    }

    public String getType() {
        return m_Type;
    }

    public String getLatStr() {
        return m_LatStr;
    }

    public String getLngStr() {
        return m_LngStr;
    }

    public String getName() {
        return m_Name;
    }

    public String getDesc() {
        return m_Desc;
    }

    public String getLink() {
        return m_Link;
    }

    public LatLong getLatLng() {
        return m_LatLng;
    }
}
