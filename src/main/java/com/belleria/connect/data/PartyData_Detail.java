/*
 * Carries one sync-log record as plain fields with paired getters and setters. No field is checked
 * or derived from another, so status and successful hold independent values. They agree only if
 * the code that fills them keeps them in step.
 */
package com.belleria.connect.data;

import java.io.Serializable;

/**
 * One Table_Party_syncLog row: an upload to a third-party service and its outcome.
 */
public class PartyData_Detail implements Serializable {
    /**
     * Serialization version, distinct from the other data classes in this package. Changing it
     * makes earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = 5L;

    private String id;
    private String type;
    private boolean status;
    private String uploadLog;
    private long syncTime;
    private String filePath;
    private int successful;
    private String msg;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getUploadLog() {
        return uploadLog;
    }

    public void setUploadLog(String uploadLog) {
        this.uploadLog = uploadLog;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getSuccessful() {
        return successful;
    }

    public void setSuccessful(int successful) {
        this.successful = successful;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
