/*
 * Holds a plan row's columns as plain fields, plus a list of its topics that starts empty and is
 * filled separately. Getters return the stored values and live references. Setters overwrite
 * without checks, so the defaults hold only until a caller sets something else.
 */
package com.belleria.connect.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A training plan: one Table_Data row, with its topics once they are read. startTime (yyyyMMdd)
 * and jsonVersion start as the table's column defaults, "" and -1.
 */
public class Plan implements Serializable {
    /**
     * Serialization version. A serialized Plan includes topicsList, so writing one throws
     * NotSerializableException unless every Topics element is serializable.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private String type;
    private String title;
    private int week;
    private int level;
    private String sport;
    private String accessories;
    private String duration;
    /**
     * Whole number here, while Introduction keeps its distance as a double.
     */
    private int distance;
    private String description;
    private String image;
    private String coach;
    private String updateDatetime;
    private String startTime = "";
    private int jsonVersion = -1;
    private String jsonFilePath;
    /**
     * Non-null at construction, so callers can add to it directly. setTopicsList can replace it
     * with any list, including null.
     */
    private List<Topics> topicsList = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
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

    public String getCoach() {
        return coach;
    }

    public void setCoach(String coach) {
        this.coach = coach;
    }

    public String getUpdateDatetime() {
        return updateDatetime;
    }

    public void setUpdateDatetime(String updateDatetime) {
        this.updateDatetime = updateDatetime;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * No format check is done, so a value that is not yyyyMMdd is stored as it is.
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getJsonVersion() {
        return jsonVersion;
    }

    public void setJsonVersion(int jsonVersion) {
        this.jsonVersion = jsonVersion;
    }

    public String getJsonFilePath() {
        return jsonFilePath;
    }

    public void setJsonFilePath(String jsonFilePath) {
        this.jsonFilePath = jsonFilePath;
    }

    /**
     * Returns the list itself, not a copy. Adding to it or removing from it changes this Plan.
     */
    public List<Topics> getTopicsList() {
        return topicsList;
    }

    /**
     * Keeps the caller's reference, so later changes the caller makes to that list show up here.
     */
    public void setTopicsList(List<Topics> topicsList) {
        this.topicsList = topicsList;
    }
}
