/*
 * Mutable map point with coordinates and an address from the constructor, an optional id and name,
 * and route results attached later: an encoded overview polyline, vertex maps, a turn-by-turn
 * list, and distance, ascent and descent. clear() drops only the route results and keeps the point
 * itself.
 */
package com.belleria.connect.data;

import java.util.HashMap;
import java.util.List;

public class MyPlace {
    private double latitude;
    private double longitude;

    private String id;
    private String name;
    private String address;
    /**
     * Marker and polyline are held as Object, so callers must cast them back to their map library
     * types.
     */
    private Object marker;

    private String overviewPolyline;
    private Object polyline;
    /**
     * Each vertex is a string-to-string map. The list is stored by reference, not copied.
     */
    private List< HashMap<String, String> > vertices;

    private List<TurnByTurn> listTurnByTurn;

    private double distance;
    private double ascent;
    private double descent;


    /**
     * Only the coordinates and address are set here. Other references start null and numbers start
     * at zero.
     */
    public MyPlace(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public String getAddress() {
        return address;
    }
    public void setLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
    public double getLatitude() {
        return latitude;
    }
    public double getLongitude() {
        return longitude;
    }

    public void setId(String id) {
        this.id = id;
    }
    public String getId() {
        return id;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }

    public void setMarker(Object marker) {
        this.marker = marker;
    }
    public Object getMarker() {
        return marker;
    }
    public void setPolyline(Object polyline) {
        this.polyline = polyline;
    }
    public Object getPolyline() {
        return polyline;
    }
    public void setOverviewPolyline(String overviewPolyline) {
        this.overviewPolyline = overviewPolyline;
    }
    public String getOverviewPolyline() {
        return overviewPolyline;
    }

    public void setVertices(List<HashMap<String, String>> vertices) {
        this.vertices = vertices;
    }
    public List<HashMap<String, String>> getVertices() {
        return vertices;
    }

    /**
     * Stores the caller's list itself, which clear() later empties.
     */
    public void setListTurnByTurn(List<TurnByTurn> list) {
        this.listTurnByTurn = list;
    }
    public List<TurnByTurn> getListTurnByTurn() {
        return listTurnByTurn;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
    public double getDistance() {
        return distance;
    }
    public void setAscent(double ascent) {
        this.ascent = ascent;
    }
    public double getAscent() {
        return ascent;
    }
    public void setDescent(double descent) {
        this.descent = descent;
    }
    public double getDescent() {
        return descent;
    }

    /**
     * Keeps the coordinates, address, id, name and marker. Lists are emptied in place before their
     * references are dropped, so any caller still holding the same list also sees it empty.
     */
    public void clear() {
        polyline = null;
        overviewPolyline = null;
        if (vertices != null) {
            vertices.clear();
            vertices = null;
        }
        if (listTurnByTurn != null) {
            listTurnByTurn.clear();
            listTurnByTurn = null;
        }

        distance = 0;
        ascent = 0;
        descent = 0;
    }
}
