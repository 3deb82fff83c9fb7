package com.belleria.connect.training.trainingpeaks;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The folder that holds the downloaded TrainingPeaks courses, one JSON file per course. Chosen
 * like common.ConnectCacheData's folder, under its own name.
 */
public class TPCourseCacheData {

    private static final String Folder = "trainingpeaks";

    /**
     * To get the course cache folder path
     *
     * @return external path or cache path
     */
    public static File getFileCachePath(Context context) {

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            return new File(context.getExternalCacheDir(), Folder);
        }

        return new File(context.getCacheDir(), Folder);
    }
}
