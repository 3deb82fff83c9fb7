/*
 * Item decoration for a horizontal RecyclerView. getItemOffsets reserves a strip of
 * mIndicatorHeight below every item, and onDrawOver draws in that strip a centred row of dots, one
 * per adapter item, lighting the one the LinearLayoutManager shows first. All sizes are dp values
 * scaled by the system density.
 */
package com.belleria.connect.uiComp;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws one dot per page under a horizontal pager, the current page's dot highlighted, and
 * leaves room for them below the items.
 */
public class CirclePagerIndicatorDecoration extends RecyclerView.ItemDecoration {

    private static final int COLOR_ACTIVE = 0xFFFFFFFF;
    private static final int COLOR_INACTIVE = 0x66FFFFFF;

    /**
     * Read once when the class loads; multiplying a dp value by it gives pixels, e.g. 16 dp is 32
     * px at density 2.
     */
    private static final float DP = Resources.getSystem().getDisplayMetrics().density;

    /** Height of the strip holding the dots. */
    private final int mIndicatorHeight = (int) (DP * 16);
    private final float mRadius = DP * 3;
    /** Distance between the centres of two dots. */
    private final float mItemPadding = DP * 12;

    private final Paint mPaint = new Paint();

    public CirclePagerIndicatorDecoration() {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // With no items, totalWidth would be negative (0 - 1 gaps), so nothing is drawn.
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int itemCount = adapter.getItemCount();

        // Example with 5 items on a 360 dp wide list: totalWidth = 4 × 12 = 48 dp, startX = (360 −
        // 48) / 2 = 156 dp, and the dots sit at 156, 168 … 204 dp.
        float totalWidth = mItemPadding * (itemCount - 1);
        float startX = (parent.getWidth() - totalWidth) / 2f;
        // The middle of the strip that getItemOffsets reserves at the bottom.
        float y = parent.getHeight() - mIndicatorHeight / 2f;

        int active = RecyclerView.NO_POSITION;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linear = (LinearLayoutManager) layoutManager;
            // During a swipe no item may be fully visible, so the first partly visible one is
            // used. Other layout managers leave active at NO_POSITION, which lights no dot.
            active = linear.findFirstCompletelyVisibleItemPosition();
            if (active == RecyclerView.NO_POSITION) {
                active = linear.findFirstVisibleItemPosition();
            }
        }

        for (int i = 0; i < itemCount; i++) {
            mPaint.setColor(i == active ? COLOR_ACTIVE : COLOR_INACTIVE);
            c.drawCircle(startX + i * mItemPadding, y, mRadius, mPaint);
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item gets this bottom offset, so the dots are drawn below the content, not over
        // it.
        outRect.bottom = mIndicatorHeight;
    }
}
