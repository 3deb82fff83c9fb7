// Stand-in for the Android Support Library's ScrollerCompat, which no registry serves: the served AAR
// com.sothree.slidinguppanel:library 3.4.0 calls it; it hands on to androidx's ScrollerCompat.
package android.support.v4.widget;

import android.content.Context;
import android.view.animation.Interpolator;

public final class ScrollerCompat {

    private final androidx.core.widget.ScrollerCompat scroller;

    private ScrollerCompat(androidx.core.widget.ScrollerCompat scroller) {
        this.scroller = scroller;
    }

    /**
     * Only this two-argument create exists here; the Support Library's class also has
     * create(Context) and methods such as getCurrVelocity, springBack and isOverScrolled.
     */
    public static ScrollerCompat create(Context context, Interpolator interpolator) {
        return new ScrollerCompat(androidx.core.widget.ScrollerCompat.create(context, interpolator));
    }

    public boolean isFinished() {
        return scroller.isFinished();
    }

    public int getCurrX() {
        return scroller.getCurrX();
    }

    public int getCurrY() {
        return scroller.getCurrY();
    }

    public int getFinalX() {
        return scroller.getFinalX();
    }

    public int getFinalY() {
        return scroller.getFinalY();
    }

    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }

    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        scroller.startScroll(startX, startY, dx, dy, duration);
    }

    public void fling(int startX, int startY, int velocityX, int velocityY,
                      int minX, int maxX, int minY, int maxY) {
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    public void abortAnimation() {
        scroller.abortAnimation();
    }
}
