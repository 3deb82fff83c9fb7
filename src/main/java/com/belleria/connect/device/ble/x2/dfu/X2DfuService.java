/*
 * Runs the firmware transfer as the DfuBaseService subclass that X2DfuHelper hands to
 * upgradeByDFU, and adds nothing except the activity its notification opens.
 */
package com.belleria.connect.device.ble.x2.dfu;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.belleria.connect.MainActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class X2DfuService extends DfuBaseService {
    @Nullable
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        // The DFU notification opens the main activity.
        return MainActivity.class;
    }
}
