/*
 * Per-file record of a name, a path and five upload times, one for each service the fields name.
 * The times are boxed Long, so each can be null. A new instance from the no-argument constructor
 * starts with every field null.
 */
package com.belleria.connect.data;

public class MyUploadStatus {


    private String fileName;

    private String filePath;

    private Long stravaUploadTime;

    private Long googleFitUploadTime;

    private Long appleHealthUploadTime;

    private Long belleriaUploadTime;

    private Long trainingPeakUploadTime;

    /**
     * Leaves every field null; values arrive only through the setters.
     */
    public MyUploadStatus() {
    }

    /**
     * Returns null until setTrainingPeakUploadTime is called. Unboxing that null into a long
     * throws NullPointerException.
     */
    public Long getTrainingPeakUploadTime() {
        return trainingPeakUploadTime;
    }

    public void setTrainingPeakUploadTime(Long trainingPeakUploadTime) {
        this.trainingPeakUploadTime = trainingPeakUploadTime;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Long getStravaUploadTime() {
        return stravaUploadTime;
    }

    public void setStravaUploadTime(Long stravaUploadTime) {
        this.stravaUploadTime = stravaUploadTime;
    }

    public Long getGoogleFitUploadTime() {
        return googleFitUploadTime;
    }

    public void setGoogleFitUploadTime(Long googleFitUploadTime) {
        this.googleFitUploadTime = googleFitUploadTime;
    }

    public Long getAppleHealthUploadTime() {
        return appleHealthUploadTime;
    }

    public void setAppleHealthUploadTime(Long appleHealthUploadTime) {
        this.appleHealthUploadTime = appleHealthUploadTime;
    }

    public Long getBelleriaUploadTime() {
        return belleriaUploadTime;
    }

    public void setBelleriaUploadTime(Long belleriaUploadTime) {
        this.belleriaUploadTime = belleriaUploadTime;
    }
}
