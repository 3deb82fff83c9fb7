/*
 * Reads a GPX document from a string or a file with an XmlPullParser. Each <trk> or <rte> goes to
 * one shared GPXTrackParser, each <wpt> to a new GPXWaypointParser, and the document-level name is
 * remembered. After the scan the method rejects an empty route or out-of-range coordinates. Only
 * then does it copy the route and waypoints into m_GPXData and ask it for ascent, descent and
 * distance.
 */
package com.belleria.connect.datamanager.gpxconverter.dataparser;

import android.util.Xml;

import com.belleria.connect.datamanager.datamodel.LatLong;
import com.belleria.connect.datamanager.gpxconverter.GPXStatus;
import com.belleria.connect.datamanager.gpxconverter.datamodel.GPXData;
import com.belleria.connect.datamanager.gpxconverter.datamodel.GPXInputData;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses a GPX document (tracks, routes and waypoints) into m_GPXData.
 */
public class GpxXmlParser {

    /**
     * The parsed route. Complete only after parser returned GPXStatus.success.
     */
    public GPXData m_GPXData = null;

    /**
     * Reads gpxStr when it is set, otherwise the file at filePath.
     *
     * @return success; outofLimit when a point lies outside latitude -90..90 or longitude
     * -180..180; parserFail when the XML can't be read, a point has no numeric lat/lon, or the
     * document holds no track or route point.
     */
    public GPXStatus parser(GPXInputData inputData) {
        // Replaced on every call, so after a failed call it holds a fresh object with nothing from
        // this document.
        m_GPXData = new GPXData();
        GPXTrackParser trackParser = new GPXTrackParser();
        List<GPXWaypointParser> waypoints = new ArrayList<GPXWaypointParser>();
        String documentName = null;
        boolean inMetadata = false;

        InputStream inputStream = null;
        try {
            XmlPullParser xpp = Xml.newPullParser();
            // With namespace processing on, getName returns the local name, so namespaced GPX tags
            // still match the plain names below.
            xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            if (inputData.isStringType()) {
                xpp.setInput(new StringReader(inputData.gpxStr));
            } else {
                inputStream = new FileInputStream(inputData.filePath);
                xpp.setInput(inputStream, null);
            }

            int event = xpp.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = xpp.getName();
                    if (tag.equals("trk") || tag.equals("rte")) {
                        // The sub-parsers consume through the element's end tag. The next() below
                        // then moves past the element, and its children are never seen by this
                        // loop.
                        trackParser.parse(xpp);
                    } else if (tag.equals("wpt")) {
                        GPXWaypointParser waypoint = new GPXWaypointParser();
                        waypoint.parse(xpp);
                        waypoints.add(waypoint);
                    } else if (tag.equals("metadata")) {
                        // Lets a name at depth 3 count only inside metadata. Names inside trk, rte
                        // or wpt never reach this loop.
                        inMetadata = true;
                    } else if (tag.equals("name") && documentName == null
                            && (xpp.getDepth() == 2 || (inMetadata && xpp.getDepth() == 3))) {
                        // <gpx><name> (GPX 1.0) or <gpx><metadata><name> (GPX 1.1)
                        documentName = xpp.nextText().trim();
                    }
                } else if (event == XmlPullParser.END_TAG && xpp.getName().equals("metadata")) {
                    inMetadata = false;
                }
                event = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception ends the parse with no partial result, including a
            // NumberFormatException from a bad lat or lon in a sub-parser.
            return GPXStatus.parserFail;
        } finally {
            // Runs on every path, including the return in the catch, so the file stream is always
            // closed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        List vertices = trackParser.getRouteVertexList();
        if (vertices.isEmpty()) {
            return GPXStatus.parserFail;
        }
        // Checks run only after the whole document has been read. The first bad point returns
        // before anything is copied into m_GPXData.
        for (Object vertex : vertices) {
            if (!inRange((LatLong) vertex)) {
                return GPXStatus.outofLimit;
            }
        }
        for (GPXWaypointParser waypoint : waypoints) {
            if (!inRange(waypoint.getLatLng())) {
                return GPXStatus.outofLimit;
            }
        }

        // Fills in a name only when no track or route supplied one. documentName may itself be
        // null.
        trackParser.setDefaultRouteName(documentName);
        m_GPXData.setVertext(trackParser);
        for (GPXWaypointParser waypoint : waypoints) {
            m_GPXData.addGpxWaypoint(waypoint);
        }
        m_GPXData.generateAscentDescent();
        m_GPXData.generateDistance();
        return GPXStatus.success;
    }

    /**
     * The bounds are inclusive, so 90 and -180 pass. NaN fails every comparison and is reported as
     * outofLimit.
     */
    private static boolean inRange(LatLong p) {
        return p.latitude >= -90 && p.latitude <= 90 && p.longitude >= -180 && p.longitude <= 180;
    }
}
