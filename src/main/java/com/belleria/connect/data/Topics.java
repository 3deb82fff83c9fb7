/*
 * One planned training day: its week and day in the plan, a title, a level, a workout datetime,
 * ids and a JSON string of items. setItems parses that string into TopicItems appended to
 * topicItemsList. setMonDay derives a day of the month from a start date plus the week and day
 * offsets. Both rely on fields set earlier: setDataId and setId must run before setItems, and
 * setWeek and setDay before setMonDay.
 */
package com.belleria.connect.data;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Topics implements Serializable {
    public static final String TAG = "Topics";
    private static final long serialVersionUID = 2L;
    /**
     * 規劃週
     */
    private int week;
    /**
     * 規劃日
     */
    private int day;
    /**
     * 當月第幾天
     */
    private int monDay;
    /**
     * 標題
     */
    private String title;
    /**
     * 等級
     */
    private int level;
    /**
     * 訓練課表子項
     */
    private String items;
    /**
     * 訓練日期
     */
    private String workoutDatetime;
    /**
     * 自訂id
     */
    private long id;
    /**
     * data Id
     */
    private String dataId;
    private List<TopicItems> topicItemsList = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getWorkoutDatetime() {
        return workoutDatetime;
    }

    public void setWorkoutDatetime(String workoutDatetime) {
        this.workoutDatetime = workoutDatetime;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getItems() {
        return items;
    }

    public void setItems(String items) {
        this.items = items;
        JSONArray ja;
        try {
            ja = new JSONArray(items);
            // Each call appends without clearing. A JSONException stops at the bad element and
            // keeps the items already added.
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                TopicItems topicItems = new TopicItems();
                topicItems.setId(jo.getLong("id"));
                topicItems.setTitle(jo.getString("title"));
                topicItems.setDescription(jo.getString("description"));
                // Built as dataId, an underscore, then id, so both setters must run first or this
                // reads "null_0".
                topicItems.setTopicsId(dataId + "_" + String.valueOf(id));
                topicItems.setSteps(jo.getString("steps"));
                // A JSON null goal is stored as a Java null instead of being read through
                // getString.
                topicItems.setGoal(jo.isNull("goal") ? null : jo.getString("goal"));
                topicItemsList.add(topicItems);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<TopicItems> getTopicItemsList() {
        return topicItemsList;
    }

    public void setTopicItemsList(List<TopicItems> topicItemsList) {
        // Reverses the caller's list in place before storing it, so the caller sees the new order
        // too.
        Collections.reverse(topicItemsList);
        this.topicItemsList = topicItemsList;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }


    public int getMonDay() {
        return monDay;
    }

    public void setMonDay(String s) {
        // s is read as a yyyymmdd integer. Null or empty leaves monDay unchanged, and a string
        // that is not all digits throws NumberFormatException.
        if (s != null && !s.equals("")) {
            Date data = new Date();

            data.setDate(Integer.valueOf(s) % 100);
            data.setMonth(Integer.valueOf(s) % 10000 / 100 - 1);
            data.setYear(Integer.valueOf(s) / 10000 - 1900);
            // Adds (day - 1) + (week - 1) * 7 to the start day and lets Date roll past the month
            // end. Start day 5 with week 2 and day 3 gives 5 + 2 + 7 = 14. Start day 28 in a
            // 30-day month with week 1 and day 5 gives 32, stored as 2.
            data.setDate(Integer.valueOf(s) % 100 + (day - 1) + (week - 1) * 7);
            Log.d("TAG_StartTime", data + "/" + data.getDate());

            monDay = data.getDate();
        }
    }
}
