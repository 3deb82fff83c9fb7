package com.belleria.connect.uiComp;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * Reports the position of the item a SnapHelper snaps to, each time it changes.
 */
public class SnapPagerScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Report while the list scrolls.
     */
    public static final int ON_SCROLL = 0;
    /**
     * Report once the list has settled after a drag or fling.
     */
    public static final int ON_SETTLED = 1;

    private final SnapHelper mSnapHelper;
    private final int mBehavior;
    private final boolean mNotifyOnInit;
    private final OnChangeListener mListener;
    private int mSnapPosition = RecyclerView.NO_POSITION;

    /**
     * @param behavior     ON_SCROLL or ON_SETTLED.
     * @param notifyOnInit whether the first position found (after the first layout) is reported.
     */
    public SnapPagerScrollListener(SnapHelper snapHelper, int behavior, boolean notifyOnInit, OnChangeListener listener) {
        mSnapHelper = snapHelper;
        mBehavior = behavior;
        mNotifyOnInit = notifyOnInit;
        mListener = listener;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (mBehavior == ON_SCROLL) {
            onPositionFound(recyclerView, mSnapPosition != RecyclerView.NO_POSITION || mNotifyOnInit);
        } else if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            // Layout or a jump made by code (scrollToPosition): taken as the current position,
            // reported only when it is the first one and notifyOnInit asks for it.
            onPositionFound(recyclerView, mSnapPosition == RecyclerView.NO_POSITION && mNotifyOnInit);
        }
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (mBehavior == ON_SETTLED && newState == RecyclerView.SCROLL_STATE_IDLE) {
            onPositionFound(recyclerView, mSnapPosition != RecyclerView.NO_POSITION || mNotifyOnInit);
        }
    }

    private void onPositionFound(RecyclerView recyclerView, boolean notify) {
        int position = getSnapPosition(recyclerView);
        if (position != RecyclerView.NO_POSITION && position != mSnapPosition) {
            mSnapPosition = position;
            if (notify && mListener != null) {
                mListener.onSnapped(position);
            }
        }
    }

    private int getSnapPosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return RecyclerView.NO_POSITION;
        }
        View snapView = mSnapHelper.findSnapView(layoutManager);
        if (snapView == null) {
            return RecyclerView.NO_POSITION;
        }
        return layoutManager.getPosition(snapView);
    }

    public interface OnChangeListener {
        void onSnapped(int position);
    }
}
