/*
 * Serializable route record holding summary values, text fields and three lists of places, signs
 * and turn-by-turn entries. The list setters copy entries into lists the route owns, while the
 * getters return those same live lists. getId depends on type, and clear() resets the content so
 * the object can be reused.
 */
package com.belleria.connect.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyRoute implements Serializable  {

    private String id;
    /**
     * The default "MR" makes getId return the creation datetime until setType supplies another
     * type.
     */
    private String type = "MR";
    private String name;
    private double distance;
    private double ascent;
    private double descent;
    private int difficulty;
    private String thumbnail;
    private String filePath;
    private String pic_url;
    private String datetimeCreate;
    private String datetimeUpdate;

    /**
     * These lists are created once and never replaced, so they are never null.
     */
    private List<MyPlace> listMyPlace = new ArrayList<>();
    private List<MySign> listMySign = new ArrayList<>();
    private List<TurnByTurn> listTurnByTurn = new ArrayList<>();

    public String getPic_url() {
        return pic_url;
    }
    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }


    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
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

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }
    public int getDifficulty() {
        return difficulty;
    }
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
    public String getThumbnail() {
        return thumbnail;
    }
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    public String getFilePath() {
        return filePath;
    }
    public void setDatetimeCreate(String datetime) {
        this.datetimeCreate = datetime;
    }
    public String getDatetimeCreate() {
        return datetimeCreate;
    }
    public void setDatetimeUpdate(String datetime) {
        this.datetimeUpdate = datetime;
    }
    public String getDatetimeUpdate() {
        return datetimeUpdate;
    }

    /**
     * Clears first, then copies, so the caller's list stays separate. Null leaves the route with
     * no places; passing three places and then null ends with an empty list.
     */
    public void setListMyPlace(List<MyPlace> listMyPlace) {
        this.listMyPlace.clear();
        if (listMyPlace != null) {
            this.listMyPlace.addAll(listMyPlace);
        }
    }
    /**
     * Returns the internal list, so adding to it changes the route directly.
     */
    public List<MyPlace> getListMyPlace() {
        return listMyPlace;
    }

    /**
     * Same copy rule as setListMyPlace.
     */
    public void setListMySign(List<MySign> listMySign) {
        this.listMySign.clear();
        if (listMySign != null) {
            this.listMySign.addAll(listMySign);
        }
    }
    public List<MySign> getListMySign() {
        return listMySign;
    }

    public void setListTurnByTurn(List<TurnByTurn> listTurnByTurn) {
        this.listTurnByTurn.clear();
        if (listTurnByTurn != null) {
            this.listTurnByTurn.addAll(listTurnByTurn);
        }
    }
    public List<TurnByTurn> getListTurnByTurn() {
        return listTurnByTurn;
    }

    /**
     * Leaves id, type and pic_url untouched, and empties the lists in place rather than replacing
     * them.
     */
    public void clear() {
        name = null;
        distance = 0;
        ascent = 0;
        descent = 0;
        difficulty = 0;
        thumbnail = null;
        filePath = null;
        datetimeCreate = null;
        datetimeUpdate = null;

        if (listMyPlace != null) {
            listMyPlace.clear();
        }

        if (listMySign != null) {
            listMySign.clear();
        }

        if (listTurnByTurn != null) {
            listTurnByTurn.clear();
        }
    }

    public String getId() {
        // For type "MR" the id is the creation datetime, so setId has no effect on the result. A
        // null type throws NullPointerException here.
        if (type.contentEquals("MR")) {
            return datetimeCreate;
        }
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getType() {
        return type;
    }

    /**
     * Any type other than "MR" switches getId to the stored id.
     */
    public void setType(String type) {
        this.type = type;
    }
}
