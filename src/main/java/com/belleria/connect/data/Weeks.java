package com.belleria.connect.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One week of a plan and the topics that fall in it.
 */
public class Weeks {
    public List<Topics> topics = new ArrayList<>();
    private int week;
    /**
     * The plan's start date, yyyyMMdd.
     */
    private String startTime;

    public List<Topics> getTopics() {
        return topics;
    }

    public void setTopics(List<Topics> topics) {
        this.topics = topics;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
