// Stand-in for the Android Support Library's ContextCompat, which no registry serves: the served AAR
// com.squareup.leakcanary:leakcanary-android 1.6.3 calls it; it hands on to androidx's ContextCompat.
package android.support.v4.content;

import android.content.Context;
import android.content.Intent;

public class ContextCompat {

    public static void startForegroundService(Context context, Intent intent) {
        androidx.core.content.ContextCompat.startForegroundService(context, intent);
    }
}
