// Stand-in for the Android Support Library's ViewPager, which no registry serves: the served AAR
// com.prolificinteractive:material-calendarview 1.4.3 calls it (its BetterViewPager extends it); it hands on to
// androidx's ViewPager, wrapping the v4 listener and transformer onto androidx's.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public interface PageTransformer {
        void transformPage(View page, float position);
    }

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * A v4 listener can be given only through this setter, so several can't be added: the
     * inherited addOnPageChangeListener takes androidx's listener type, while the Support
     * Library's takes this one.
     */
    public void setOnPageChangeListener(final OnPageChangeListener listener) {
        super.setOnPageChangeListener(listener == null ? null : new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    public void setPageTransformer(boolean reverseDrawingOrder, final PageTransformer transformer) {
        super.setPageTransformer(reverseDrawingOrder, transformer == null ? null : new androidx.viewpager.widget.ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                transformer.transformPage(page, position);
            }
        });
    }
}
