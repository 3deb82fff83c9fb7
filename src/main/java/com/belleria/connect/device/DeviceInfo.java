/*
 * Holds one paired device's identity, capabilities, feature flags and last sync status. It is
 * Serializable so it can travel in fragment arguments and service Intent extras, and it is
 * persisted through DataBaseUtils. A status change goes through updateStatus, which writes a new
 * record stamped with the current time.
 */
package com.belleria.connect.device;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belleria.connect.db.DataBaseUtils;

import java.io.Serializable;
import java.util.Calendar;

public class DeviceInfo implements Serializable{
    public String mName;
    public int mType;
    public String mWiFiID;
    public String mBLEMac;
    public boolean mDataSyncEnabled;
    public boolean mNotificationCallEnabled;
    public boolean mNotificationSMSEnabled;
    /**
     * Compared against DeviceSyncStatus constants in DeviceDetailFragment.updateUI.
     */
    public int mLastStatus;
    public long mLastStatusTimestamp;

    /**
     * Creates a device with no WiFi ID or BLE MAC, all flags false, status 0 and timestamp 0.
     */
    public DeviceInfo(@NonNull String name, int type) {
        this(name,type,null,null,false,false,false, 0,0L);
    }

    public DeviceInfo(@NonNull String name, int type, @Nullable String wifi_id, @Nullable String ble_mac, boolean syncEnabled, boolean call_enabled, boolean sms_enabled, int status, long status_time){
        mName = name;
        mType = type;
        mWiFiID = wifi_id;
        mBLEMac = ble_mac;
        mDataSyncEnabled = syncEnabled;
        mNotificationCallEnabled = call_enabled;
        mNotificationSMSEnabled = sms_enabled;
        mLastStatus = status;
        mLastStatusTimestamp = status_time;
    }

    /**
     * Builds a copy with the new status and the current time, then writes it against this record.
     * On a positive return only mLastStatus is copied back to this object; on any other return the
     * object is left as it was.
     */
    public void updateStatus(Context context, int status){
        DeviceInfo new_device = new DeviceInfo(mName,
                                                mType,
                                                mWiFiID,
                                                mBLEMac,
                                                mDataSyncEnabled,
                                                mNotificationCallEnabled,
                                                mNotificationSMSEnabled,
                                                status,
                                                Calendar.getInstance().getTimeInMillis());
        if(DataBaseUtils.updateDevice(context,DeviceInfo.this,new_device) > 0){
            mLastStatus = status;
        }
    }
}
