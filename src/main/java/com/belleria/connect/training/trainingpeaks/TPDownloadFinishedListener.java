package com.belleria.connect.training.trainingpeaks;

/**
 * Told by FitService when a TrainingPeaks course download ("DONWLOAD_TP_FILE") has ended.
 */
public interface TPDownloadFinishedListener {

    /**
     * @param isRefreshed true: the course cache folder was refreshed (changed or not), so the
     *                    screen that asked reloads it
     */
    void onUpdateSuccess(boolean isRefreshed);

    void onUpdateFailed();
}
