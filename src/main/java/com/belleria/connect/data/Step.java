/*
 * One training step: a title, a duration, a distance, minimum and maximum pairs for power, heart
 * rate, speed, cadence and gear ratio, and two ids. TopicSteps.setStep builds each Step from JSON.
 * It fills power, heart rate and cadence from required keys, fills distance and speed with -1 when
 * they are absent, and does not fill gear ratio. hasPower and hasHeartRate treat -1 as the unset
 * marker.
 */
package com.belleria.connect.data;

import java.io.Serializable;

public class Step implements Serializable{

    public static final String TAG = "Step";
    /**
     * Changing this value makes previously serialized Step objects fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 5L;
    /**
     *場次訓練時間
     */
    private int duration;
    /**
     * 場次距離
     */
    private int distance;
    /**
     * 功率最小值ftpMin
     */
    private int ftpMin;
    /**
     * 功率最大值ftpMax
     */
    private int ftpMax;
    /**
     *心率最小值hrmMin
     */
    private int hrmMin;
    /**
     *心率最大值hrmMax
     */
    private int hrmMax;
    /**
     *速度最小值spdMin
     */
    private int spdMin;
    /**
     *速度最大值spdMax
     */
    private int spdMax;
    /**
     *踏頻最小值rpmMin
     */
    private int rpmMin;
    /**
     *踏頻最大值rpmMax
     */
    private int rpmMax;
    /**
     *齒比最小值gearRatioMin
     */
    private int gearRatioMin;
    /**
     *齒比最大值gearRatioMax
     */
    private int gearRatioMax;

    /**
     * 標題
     */
    private String title;
    /**
     * 課程id
     */
    private String StepsId;
    /**
     * 自訂id
     */
    private long id;

    public int getDuration() {
        return duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getFtpMin() {
        return ftpMin;
    }

    public void setFtpMin(int ftpMin) {
        this.ftpMin = ftpMin;
    }

    public int getFtpMax() {
        return ftpMax;
    }

    public void setFtpMax(int ftpMax) {
        this.ftpMax = ftpMax;
    }

    public int getHrmMin() {
        return hrmMin;
    }

    public void setHrmMin(int hrmMin) {
        this.hrmMin = hrmMin;
    }

    public int getHrmMax() {
        return hrmMax;
    }

    public void setHrmMax(int hrmMax) {
        this.hrmMax = hrmMax;
    }

    public int getSpdMin() {
        return spdMin;
    }

    public void setSpdMin(int spdMin) {
        this.spdMin = spdMin;
    }

    public int getSpdMax() {
        return spdMax;
    }

    public void setSpdMax(int spdMax) {
        this.spdMax = spdMax;
    }

    public int getRpmMin() {
        return rpmMin;
    }

    public void setRpmMin(int rpmMin) {
        this.rpmMin = rpmMin;
    }

    public int getRpmMax() {
        return rpmMax;
    }

    public void setRpmMax(int rpmMax) {
        this.rpmMax = rpmMax;
    }

    public int getGearRatioMin() {
        return gearRatioMin;
    }

    public void setGearRatioMin(int gearRatioMin) {
        this.gearRatioMin = gearRatioMin;
    }

    public int getGearRatioMax() {
        return gearRatioMax;
    }

    public void setGearRatioMax(int gearRatioMax) {
        this.gearRatioMax = gearRatioMax;
    }

    /**
     * TopicSteps fills this as topicItemId, an underscore, then its own id, for example "A_3".
     */
    public String getStepsId() {
        return StepsId;
    }

    public void setStepsId(String stepsId) {
        StepsId = stepsId;
    }

    /**
     * TopicSteps sets this to the step's index in its JSON array, starting at 0.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }


    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * True when either bound differs from -1. A new Step has both bounds at 0, so it reports power
     * until both are set to -1. A JSON min of -1 with a max of 200 also counts as having power.
     */
    public boolean hasPower(){
       return ftpMin != -1 || ftpMax != -1;
    }

    /**
     * Same rule as hasPower, applied to the heart rate pair; both bounds must be -1 for a false
     * result.
     */
    public boolean hasHeartRate(){
        return hrmMin != -1 || hrmMax != -1;
    }
}
