/*
 * Checks Android runtime permissions against the application context in MainApplication.mContext
 * and, for any not yet granted, asks the system to show the request from the given Activity or
 * framework Fragment. Each method returns true only when nothing needed requesting; false means a
 * request was started, and its outcome arrives later through the host's permission callback with
 * the same requestCode.
 */
package com.belleria.connect.common;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.legacy.app.FragmentCompat;

import com.belleria.connect.MainApplication;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    // permission about activity
    public static boolean checkPermission(Activity activity, String permission, int requestCode) {
        String[] permissions = new String[] { permission };
        // location permissions are requested together
        if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            permissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
        }

        // Only the permission passed in is checked: if ACCESS_FINE_LOCATION is granted, true is
        // returned without asking for coarse location, and if it is not, both are requested.
        boolean isPermmissionGetSuccess = true;
        if (ContextCompat.checkSelfPermission(MainApplication.mContext, permission) != PackageManager.PERMISSION_GRANTED) {
            isPermmissionGetSuccess = false;
            // The rationale check does not change the outcome, because both branches make the same
            // request and no rationale is shown here.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) == true) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            } else {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
        }
        return isPermmissionGetSuccess;
    }

    // permission about fragment
    public static boolean checkPermission(Fragment fragment, String permission, int requestCode) {
        String[] permissions = new String[] { permission };
        // location permissions are requested together
        if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            permissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
        }

        // Same rules as the Activity form, but the request goes through FragmentCompat, so the
        // result is delivered to the Fragment.
        boolean isPermmissionGetSuccess = true;
        if (ContextCompat.checkSelfPermission(MainApplication.mContext, permission) != PackageManager.PERMISSION_GRANTED) {
            isPermmissionGetSuccess = false;
            if (FragmentCompat.shouldShowRequestPermissionRationale(fragment, permission) == true) {
                FragmentCompat.requestPermissions(fragment, permissions, requestCode);
            } else {
                FragmentCompat.requestPermissions(fragment, permissions, requestCode);
            }
        }
        return isPermmissionGetSuccess;
    }

    // permission about fragment
    public static boolean checkPermissions(Fragment fragment, String[] permissions, int requestCode) {
        List<String> listPermissions = new ArrayList<String>();

        boolean isPermmissionGetSuccess = false;
        // Only permissions not yet granted are requested: for {CAMERA, ACCESS_FINE_LOCATION} with
        // the camera already granted, only location is asked for and false is returned; an empty
        // input array returns true without a request.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(MainApplication.mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                listPermissions.add(permission);
            }
        }

        permissions = listPermissions.toArray(new String[0]);
        if (permissions.length != 0) {
            FragmentCompat.requestPermissions(fragment, permissions, requestCode);
        } else {
            isPermmissionGetSuccess = true;
        }
        return isPermmissionGetSuccess;
    }

    // permission about activity
    public static boolean checkPermissions(Activity activity, String[] permissions, int requestCode) {
        List<String> listPermissions = new ArrayList<String>();

        boolean isPermmissionGetSuccess = false;
        for (String permission : permissions) {
            // No fine/coarse pairing happens in the array forms, and
            // ActivityCompat.checkSelfPermission is the method ActivityCompat inherits from
            // ContextCompat, so this check matches the Fragment form.
            if (ActivityCompat.checkSelfPermission(MainApplication.mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                listPermissions.add(permission);
            }
        }

        permissions = listPermissions.toArray(new String[0]);
        if (permissions.length != 0) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } else {
            isPermmissionGetSuccess = true;
        }
        return isPermmissionGetSuccess;
    }
}
