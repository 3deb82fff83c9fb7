/*
 * Holds a device name, a sync status code and the timestamp of that status. copy returns a new
 * object with the same three fields. getLastStatus fills this object from the last synced device
 * in the database and returns this, so calls can be chained.
 */
package com.belleria.connect.device;

import android.content.Context;
import android.util.Log;

import com.belleria.connect.db.DataBaseUtils;

public class DeviceSyncStatus {
    private static final String TAG = "Tool_DeviceSyncStatus";

    /**
     * Distinct status codes; DEFAULT is the initial value, and each FAIL_ code pairs with one of
     * SCAN, CONNECT, UPLOAD or DOWNLOAD.
     */
    public static final int DEFAULT         = 17051500;
    public static final int OK              = 17051501;
    public static final int SCAN            = 17051502;
    public static final int CONNECT         = 17051503;
    public static final int UPLOAD          = 17051504;
    public static final int DOWNLOAD        = 17051505;
    public static final int FAIL_SCAN       = 17051506;
    public static final int FAIL_CONNECT    = 17051507;
    public static final int FAIL_UPLOAD     = 17051508;
    public static final int FAIL_DOWNLOAD   = 17051509;

    public String deviceName = null;
    public int status = DEFAULT;
    public long statusTimestamp = 0;

    public DeviceSyncStatus copy() {
        DeviceSyncStatus newOne = new DeviceSyncStatus();
        newOne.deviceName = this.deviceName;
        newOne.status = this.status;
        newOne.statusTimestamp = this.statusTimestamp;
        return newOne;
    }

    /**
     * On any exception, including a null result, the error is logged and this is still returned.
     */
    public DeviceSyncStatus getLastStatus(Context context) {
        try {
            DeviceInfo info = DataBaseUtils.getLastSyncDevice(context);
            deviceName = info.mName;
            status = info.mLastStatus;
            statusTimestamp = info.mLastStatusTimestamp;
        } catch (Exception e) {
            Log.e(TAG, "[getLastStatus]Exception: " + e.toString());
        }
        return this;
    }
}
