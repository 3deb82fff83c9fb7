package com.belleria.connect.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item of a training topic (a Table_Items row) with its step groups.
 */
public class TopicItems implements Serializable {
    public static final String TAG = "TopicItems";
    private static final long serialVersionUID = 3L;
    /**
     * 自訂id
     */
    private long id;
    private String title;
    private String description;
    /**
     * 訓練子項 (JSON)
     */
    private String steps;
    private String goal;
    /**
     * 上層 topic 的 key, e.g. "12_3"
     */
    private String topicsId;
    private List<TopicSteps> topicStepsList = new ArrayList<>();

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSteps() {
        return steps;
    }

    /**
     * Appends one TopicSteps per array element, as Topics.setItems does for items. Each child
     * key is topicsId + "_" + id, so set both before setSteps. On a JSONException the groups
     * parsed so far stay in the list.
     */
    public void setSteps(String steps) {
        this.steps = steps;
        JSONArray ja;
        try {
            ja = new JSONArray(steps);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                TopicSteps topicSteps = new TopicSteps();
                topicSteps.setId(jo.getLong("id"));
                topicSteps.setTitle(jo.getString("title"));
                topicSteps.setLoop(jo.getInt("loop"));
                topicSteps.setStepsBreak(jo.getString("break"));
                topicSteps.setTopicItemId(topicsId + "_" + String.valueOf(id));
                topicSteps.setStep(jo.getString("step"));
                topicStepsList.add(topicSteps);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getGoal() {
        return goal;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public String getTopicsId() {
        return topicsId;
    }

    public void setTopicsId(String topicsId) {
        this.topicsId = topicsId;
    }

    public List<TopicSteps> getTopicStepsList() {
        return topicStepsList;
    }

    public void setTopicStepsList(List<TopicSteps> topicStepsList) {
        this.topicStepsList = topicStepsList;
    }
}
