// Stand-in for the Android Support Library's ViewCompat, which no registry serves: the served AAR
// com.sothree.slidinguppanel:library 3.4.0 calls it; it hands on to androidx's ViewCompat.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    public static boolean canScrollHorizontally(View v, int direction) {
        return androidx.core.view.ViewCompat.canScrollHorizontally(v, direction);
    }

    public static boolean canScrollVertically(View v, int direction) {
        return androidx.core.view.ViewCompat.canScrollVertically(v, direction);
    }

    public static void setTranslationY(View view, float value) {
        androidx.core.view.ViewCompat.setTranslationY(view, value);
    }

    public static void postInvalidateOnAnimation(View view) {
        androidx.core.view.ViewCompat.postInvalidateOnAnimation(view);
    }
}
