/*
 * Lets the user pick a target device from a dialog and sends a file to it. upload gathers the
 * stored X5E devices from the database, adds the bonded X2 device if there is one, and shows a
 * non-cancelable list dialog over that list. The tapped row is looked up by its position in the
 * same list, so the dialog rows and the list order must match. Picking an X2 goes straight to the
 * callback, while picking an X5E queues the file over Wi-Fi, records it in the cache table and
 * reports the outcome.
 */
package com.belleria.connect.device;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.device.ble.x2.X2Service;
import com.belleria.connect.device.ble.x2.X2Utility;
import com.belleria.connect.device.wifi.WiFiUtility;
import com.belleria.connect.uiComp.MyDialogFragment;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class DeviceUploader {
    public static final String TAG = "DeviceUploader";

    /**
     * Set anew by each upload call and read when a row is clicked, so a click reports to whichever
     * callback was passed last.
     */
    public DeviceUploadCallback mCallback = null;

    public void upload(final Activity activity, final int fileType, final String type, final String fileId, final File file, DeviceUploadCallback callback){
        mCallback = callback;

        // The X2 entry, if any, is added after the X5E rows, so it is always the last row.
        final List<DeviceInfo> list = DataBaseUtils.queryDeviceInfoByType(activity, MyDevice.Type.X5E);
        if(X2Utility.isX2Bonded()) {
            DeviceInfo x2Device = new DeviceInfo(X2Service.getConnectedX2DeviceName(), MyDevice.Type.X2);
            list.add(x2Device);
        }

        MyDialogFragment.DrviceListDialogCallback dialogCallback = new MyDialogFragment.DrviceListDialogCallback() {
            @Override
            public void OnClickItem(AdapterView<?> parent, View view, int position, long id) {
                DeviceInfo deviceInfo = list.get(position);

                if(deviceInfo.mType == MyDevice.Type.X2){
                    if(fileType == Protocol.FILE_TYPE_ROUTE){
                        // TODO transfer route to X2
                    } else if(fileType == Protocol.FILE_TYPE_NOTIFICATION){
                        // TODO transfer notification to X2
                    }

                    if(mCallback != null) mCallback.onX2Seleced(deviceInfo);
                } else if(deviceInfo.mType == MyDevice.Type.X5E){
                    boolean uploadResult = false;
                    // Wi-Fi is tried first; a device with only a BLE address leaves uploadResult
                    // false, so the caller is told the upload did not happen.
                    if(!deviceInfo.mWiFiID.isEmpty()){
                        uploadResult = WiFiUtility.addFileToUpload(activity, file, fileType, deviceInfo);

                        if(uploadResult) {
                            // The cache row is written only after the file is accepted for upload,
                            // linking the file name to the device name and Wi-Fi ID.
                            DataBaseUtils.insertCacheFile(activity, type, fileId, file.getName(), deviceInfo.mName, deviceInfo.mWiFiID);
                        }
                    } else if(!deviceInfo.mBLEMac.isEmpty()){
                        // TODO transfer file through BLE
                    }

                    if(uploadResult){
                        String msg = activity.getResources().getString(R.string.upload_to_device, deviceInfo.mName);
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                    }

                    if(mCallback != null) mCallback.uploadResultX5E(uploadResult);
                }

            }

            @Override
            public void clickNeutralButton() {
            }
        };

        HashMap<String, String> args = new HashMap<>();
        args.put("title_text", MainApplication.mContext.getString(R.string.sync_to_device));
        args.put("pos_btn_text", MainApplication.mContext.getString(R.string.ok));
        args.put("neg_btn_text", MainApplication.mContext.getString(R.string.cancel));
        args.put("NullString", activity.getString(R.string.no_device));
        args.put("fileType", String.valueOf(fileType));
        args.put("type", type);

        MyDialogFragment myFragment = new MyDialogFragment(dialogCallback, args, list);
        // The user must pick a device or press a button; back presses and outside touches do not
        // dismiss the dialog.
        myFragment.setCancelable(false);
        myFragment.show(activity.getFragmentManager(), TAG);
    }

    public interface DeviceUploadCallback {
        void onX2Seleced(DeviceInfo x2Device);
        void uploadResultX5E(boolean success);
    }
}
