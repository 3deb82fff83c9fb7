/*
 * Watches for X2 firmware version reads and, when one arrives while the network is available,
 * compares it with the server's latest version on a background thread and opens the update dialog
 * in auto mode if the server version is higher. The constructor registers a listener with
 * X2Utility, and close unregisters it. The worker thread calls close before querying, so a single
 * check follows one read. Without a network the read is only logged and the listener stays
 * registered, so a later read can try again.
 */
package com.belleria.connect.device.ble.x2;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belleria.connect.common.Utils;

public class X2FirmwareAutoChecker {
    private static final String TAG = "Tool_X2FirmwareAutoChecker";

    private final Context mContext;
    private final MyX2Listener mX2Listener;

    public X2FirmwareAutoChecker(Context context) {
        // Only the application context is held, so no reference to the caller's activity is kept.
        mContext = context.getApplicationContext();
        mX2Listener = new MyX2Listener();
        X2Utility.registerX2Listener(mX2Listener);
    }

    public void close() {
        X2Utility.unregisterX2Listener(mX2Listener);
    }

    private class MyX2Listener extends X2Service.X2Listener {
        @Override
        public void onFirmwareVersionRead(final int version) {
            if (Utils.hasNetwork(mContext)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Stop listening for further version reads
                        X2FirmwareAutoChecker.this.close();

                        // Blocks this worker thread until the query finishes; the result is null
                        // if another query is running or no X2 version is known.
                        String[] ver = X2FirmwareHelper.getVersionInfoFromServer(mContext);
                        // A version of zero or less is treated as unknown and skips the
                        // comparison.
                        if (ver != null  &&  version > 0) {
                            try {
                                // Example: server "12" with device version 11 opens the dialog,
                                // while 12 against 12 does nothing; a non-numeric server version
                                // throws and the empty catch ignores it.
                                int latestVersion = Integer.parseInt(ver[0]);
                                Log.d(TAG, "[Runnable@onFirmwareVersionRead]latestVersion: " + latestVersion + ", firmware version: " + version);

                                if (latestVersion > version) {
                                    Intent intent = new Intent(mContext, X2FirmwareUpdateDialogActivity.class);
                                    // Needed because the activity is started from the application
                                    // context rather than from an activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // Tells the dialog it was opened by this automatic check
                                    // rather than by the user.
                                    intent.putExtra("Auto.Mode", true);
                                    mContext.startActivity(intent);
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
                }).start();
            } else {
                Log.d(TAG, "[onFirmwareVersionRead]No network! Firmware version: " + version);
            }
        }
    }
}
