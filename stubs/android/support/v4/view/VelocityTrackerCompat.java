// Stand-in for the Android Support Library's VelocityTrackerCompat, which no registry serves: the served AAR
// com.sothree.slidinguppanel:library 3.4.0 calls it; it hands on to androidx's VelocityTrackerCompat.
package android.support.v4.view;

import android.view.VelocityTracker;

public class VelocityTrackerCompat {

    public static float getXVelocity(VelocityTracker tracker, int pointerId) {
        return androidx.core.view.VelocityTrackerCompat.getXVelocity(tracker, pointerId);
    }

    public static float getYVelocity(VelocityTracker tracker, int pointerId) {
        return androidx.core.view.VelocityTrackerCompat.getYVelocity(tracker, pointerId);
    }
}
