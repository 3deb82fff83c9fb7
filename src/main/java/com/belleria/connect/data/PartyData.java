/*
 * Serializable settings for one party: a name, an int id, a login flag, a last sync time, three
 * option flags and a detail list. The flags default to false, the sync time to 0 and the list to
 * an empty ArrayList.
 */
package com.belleria.connect.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PartyData implements Serializable {
    private String partyName;
    private boolean loginStatus = false;
    /**
     * Boxed, so setLastSyncTime(null) is accepted, and unboxing that value later would throw
     * NullPointerException.
     */
    private Long lastSyncTime = 0L;
    private boolean isAutoUpload = false;
    private boolean isGetRoute = false;
    private boolean isGetCourse = false;

    private List<PartyData_Detail> detailList = new ArrayList<>();
    private int id;

    public PartyData() {}

    public String getPartyName() {
        return partyName;
    }
    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }
    public boolean isLoginStatus() {
        return loginStatus;
    }
    public void setLoginStatus(boolean loginStatus) {
        this.loginStatus = loginStatus;
    }
    public Long getLastSyncTime() {
        return lastSyncTime;
    }
    public void setLastSyncTime(Long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }
    public boolean isAutoUpload() {
        return isAutoUpload;
    }
    public void setAutoUpload(boolean autoUpload) {
        isAutoUpload = autoUpload;
    }
    public boolean isGetRoute() {
        return isGetRoute;
    }
    public void setGetRoute(boolean getRoute) {
        isGetRoute = getRoute;
    }
    public boolean isGetCourse() {
        return isGetCourse;
    }
    public void setGetCourse(boolean getCourse) {
        isGetCourse = getCourse;
    }
    /**
     * Returns the live list, so changes through it alter this object.
     */
    public List<PartyData_Detail> getDetailList() {
        return detailList;
    }
    /**
     * Stores the given list itself, not a copy. Null is accepted, and getDetailList then returns
     * null.
     */
    public void setDetailList(List<PartyData_Detail> detailList) {
        this.detailList = detailList;
    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
}
