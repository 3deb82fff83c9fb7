/*
 * Callback interface with no logic: implementers receive Location objects through two methods, a
 * provider status with extras, and a GpsStatus, and decide how to handle each.
 */
package com.belleria.connect.common;

import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;

/**
 * LocationProvider Helper
 */

public interface LocationHelper {

    public void UpdateLastLocation(Location location);

    public void UpdateLocation(Location location);

    public void UpdateStatus(String provider, int status, Bundle extras);

    public void UpdateGPSStatus(GpsStatus status);
}
