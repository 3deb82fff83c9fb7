package com.belleria.connect.datamanager.gpxconverter.datamodel;

public class GPXOutputData {

    /**
     * The route ID (GUID:string).
     */
    public String ID;

    /**
     * The route name (name:string)
     */
    public String name;

    /**
     * The (distance:meter).
     */
    public double distance;

    /**
     * The total ascent (ascent:meter).
     */
    public double ascent;

    /**
     * The total descent (descent:meter).
     */
    public double descent;

    /**
     * The route difficulty (difficulty:integer).
     */
    public int difficulty;

    /**
     * The thumbnail url.
     */
    public String thumbnail;

    /**
     * The route file path.
     */
    public String filePath;

    /**
     * Copies the current values. name is the GPX's own name and may be null or empty, unlike the
     * JSON file, which falls back to the default name. thumbnail is always empty, and filePath is
     * null when the write failed.
     */
    public GPXOutputData(GPXData gpxData, String path) {
        this.ID = gpxData.m_RouteGUID;
        this.name = gpxData.getRouteName();
        this.distance = gpxData.m_RouteDistance;
        this.ascent = gpxData.m_Ascent;
        this.descent = gpxData.m_Descent;
        this.difficulty = gpxData.m_Difficulty;
        this.thumbnail = "";
        this.filePath = path;
    }
}
