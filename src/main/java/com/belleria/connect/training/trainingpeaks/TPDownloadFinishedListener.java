package com.belleria.connect.training.trainingpeaks;

/**
 * Told by FitService when a TrainingPeaks course download ("DONWLOAD_TP_FILE") has ended.
 */
public interface TPDownloadFinishedListener {

    /**
     * @param isRefreshed true when new course files were written to the cache folder
     */
    void onUpdateSuccess(boolean isRefreshed);

    void onUpdateFailed();
}
