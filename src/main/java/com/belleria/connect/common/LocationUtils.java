/*
 * Wraps the system location service in one process-wide instance. It forwards fixes and status
 * changes to whichever LocationHelper was registered last.
 */
package com.belleria.connect.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * One LocationManager listener for the app, feeding a LocationHelper: the last known fix at once
 * (UpdateLastLocation), then each new fix (UpdateLocation) until removeLocationUpdatesListener.
 * Callers hold the location permission.
 */
public class LocationUtils {
    public static final String TAG = "LocationUtils";

    /**
     * Created lazily by getInstance.
     */
    private static LocationUtils sInstance;

    private final LocationManager mLocationManager;
    private LocationHelper mLocationHelper;

    /**
     * Forwards a callback only while a helper is set, so callbacks that arrive after
     * removeLocationUpdatesListener are dropped.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (mLocationHelper != null) mLocationHelper.UpdateLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (mLocationHelper != null) mLocationHelper.UpdateStatus(provider, status, extras);
        }

        // Provider on and off changes are not passed on to the helper.
        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private LocationUtils(Context context) {
        // Uses the application context so the long-lived instance does not hold on to an activity.
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Synchronized so that two threads calling at once cannot create two instances.
     */
    public static synchronized LocationUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocationUtils(context);
        }
        return sInstance;
    }

    /**
     * Starts updates from GPS when it is on, else from the network provider; a second call
     * replaces the helper.
     */
    @SuppressLint("MissingPermission")
    public void initLocation(LocationHelper locationHelper) {
        mLocationHelper = locationHelper;
        // The provider is chosen only at this call. If GPS is switched on later, updates stay on
        // the network provider until initLocation runs again.
        String provider = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;

        // This can be null, for example when the provider has no fix yet; the helper then only
        // receives live updates.
        Location lastLocation = mLocationManager.getLastKnownLocation(provider);
        if (lastLocation != null) {
            locationHelper.UpdateLastLocation(lastLocation);
        }
        // Updates come at least 1000 ms and 1 m apart, and are delivered on the main thread.
        mLocationManager.requestLocationUpdates(provider, 1000, 1, mLocationListener, Looper.getMainLooper());
    }

    public void removeLocationUpdatesListener() {
        mLocationManager.removeUpdates(mLocationListener);
        // Cleared after the updates are removed, so the listener's null checks stop any further
        // forwarding.
        mLocationHelper = null;
    }
}
