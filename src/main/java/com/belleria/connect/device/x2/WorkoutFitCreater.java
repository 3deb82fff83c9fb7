/*
 * Fills the inherited fields for a workout plan: product id, product name from resources, app
 * version code, file name workout.fit, and the app file-cache folder as the export path.
 */
package com.belleria.connect.device.x2;

import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.common.ConnectCacheData;
import com.belleria.connect.data.Plan;
import com.belleria.connect.fitconverter.FitCreaterData;

public class WorkoutFitCreater extends FitCreaterData {
    public Plan mPlan;

    public WorkoutFitCreater(Plan plan) {
        productID = 22578;
        productName = MainApplication.mContext.getString(R.string.Device_series_X2);
        softwareVersion = com.belleria.connect.common.Utils.getVersionCode();
        // The plan reference is stored as passed, in a public field, with no null check.
        mPlan = plan;
        fileName = "workout.fit";
        exportFolderPath = ConnectCacheData.getFileCachePath(MainApplication.mContext).getPath();
    }
}
