/*
 * One repeated block of a training item: a loop count, a break value, a title, and a JSON string
 * of steps that setStep parses into Step objects appended to topicStepList. setTopicItemId and
 * setId must be called before setStep, because each Step's StepsId is built from them during
 * parsing.
 */
package com.belleria.connect.data;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicSteps implements Serializable {
    public static final String TAG = "TopicSteps";

    private static final long serialVersionUID = 4L;
    /**
     * 訓練子項
     */
    private String step;
    /**
     *重複次數
     */
    private int loop;
    /**
     *休息時間
     */
    private String stepsBreak;
    /**
     * 訓練課表id
     */
    private String topicItemId;
    /**
     * 自訂id
     */
    private long id;

    private String title;
    private List<Step> topicStepList = new ArrayList<>();

    public int getLoop() {
        return loop;
    }

    public void setLoop(int loop) {
        this.loop = loop;
    }

    public String getStep() {
        return step;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStep(String step) {
        this.step = step;
        JSONArray ja;
        try {
            ja = new JSONArray(step);
            // Each call appends without clearing, so calling setStep twice doubles the list.
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                Step stepItem = new Step();
                stepItem.setId(i);
                // With topicItemId "A" and id 3, every step gets "A_3". Called before those
                // setters, this gives "null_0".
                stepItem.setStepsId(topicItemId + "_" + String.valueOf(id));
                stepItem.setTitle(jo.getString("title"));
                // A missing or null duration leaves the Step's 0. The title, power, heart rate and
                // cadence keys are required, and getInt throws JSONException when one is missing.
                if (!jo.isNull("duration")) {
                    stepItem.setDuration(jo.getInt("duration"));
                }

                stepItem.setDistance(jo.optInt("distance", -1));

                stepItem.setFtpMin(jo.getInt("ftpMin"));
                stepItem.setFtpMax(jo.getInt("ftpMax"));

                stepItem.setHrmMin(jo.getInt("hrmMin"));
                stepItem.setHrmMax(jo.getInt("hrmMax"));

                stepItem.setRpmMin(jo.getInt("rpmMin"));
                stepItem.setRpmMax(jo.getInt("rpmMax"));

                // Missing speed keys become -1, unlike duration, which stays 0.
                stepItem.setSpdMin(jo.optInt("spdMin",-1));
                stepItem.setSpdMax(jo.optInt("spdMax",-1));

                topicStepList.add(stepItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG + "_num", "" + topicStepList.size());
    }

    public String getStepsBreak() {
        return stepsBreak;
    }

    public void setStepsBreak(String stepsBreak) {
        this.stepsBreak = stepsBreak;
    }

    public List<Step> getTopicStepList() {
        return topicStepList;
    }

    public void setTopicStepList(List<Step> topicStepList) {
        this.topicStepList = topicStepList;
    }

    public String getTopicItemId() {
        return topicItemId;
    }

    public void setTopicItemId(String topicItemId) {
        this.topicItemId = topicItemId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

}
