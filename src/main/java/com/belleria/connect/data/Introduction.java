/*
 * Holds one catalogue entry as plain fields, each with a getter and a setter. Nothing is checked
 * or parsed, so totalTime stays as raw JSON text and whoever reads it must decode it. Because the
 * class implements Serializable, an instance can be written out whole by Java serialization, so
 * every field has to stay a serializable type.
 */
package com.belleria.connect.data;

import java.io.Serializable;

/**
 * A plan in the training plans catalogue, before it is downloaded. totalTime is JSON holding
 * "sec" and "week".
 */
public class Introduction implements Serializable {
    /**
     * Fixed serialization version. If it changes, or the fields change in an incompatible way,
     * objects serialized earlier fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 6L;

    private long id;
    private String title;
    private int week;
    private int level;
    private String sport;
    private String accessories;
    /**
     * Kept as given. settotalTime does no parsing, so a malformed value only shows up when a
     * reader decodes it.
     */
    private String totalTime;
    private double totalDistance;
    private String description;
    private String image;
    private String datetimeUpdate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getSport() {
        return sport;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }

    public String getAccessories() {
        return accessories;
    }

    public void setAccessories(String accessories) {
        this.accessories = accessories;
    }

    /**
     * Returns the stored JSON text unchanged. It is null until settotalTime is called.
     */
    public String gettotalTime() {
        return totalTime;
    }

    public void settotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public double gettotalDistance() {
        return totalDistance;
    }

    public void settotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDatetimeUpdate() {
        return datetimeUpdate;
    }

    public void setDatetimeUpdate(String datetimeUpdate) {
        this.datetimeUpdate = datetimeUpdate;
    }
}
