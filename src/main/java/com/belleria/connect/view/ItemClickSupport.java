/*
 * Gives a RecyclerView item click and long-click callbacks by adapter position without wiring
 * listeners in each view holder. One instance lives in the view's tag. Its two shared listeners go
 * onto each row as it attaches, and onto rows already on screen when an item listener is set. On a
 * click they map the row back to its holder's current adapter position before calling the item
 * listener.
 */
package com.belleria.connect.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belleria.connect.R;

/**
 * Item click and long-click listeners for a RecyclerView, reporting the adapter position of the
 * row. addTo returns the one instance kept on each RecyclerView (as a tag), so it may be called
 * again (for example from every onCreateViewHolder); a listener set later replaces the earlier one.
 */
public class ItemClickSupport {

    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    /**
     * One listener serves every row and looks up the position at click time, so a recycled row
     * reports the item it shows now, not the one it was first bound to.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(v);
                // NO_POSITION while the row is being removed or the adapter has changed without a
                // new layout yet; such clicks are dropped.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClicked(mRecyclerView, position, v);
                }
            }
        }
    };

    private final View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (mOnItemLongClickListener != null) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(v);
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // The item listener's result decides whether the long click is consumed; when
                    // false is returned, Android still delivers the normal click on release.
                    return mOnItemLongClickListener.onItemLongClicked(mRecyclerView, position, v);
                }
            }
            return false;
        }
    };

    private final RecyclerView.OnChildAttachStateChangeListener mAttachListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    // A newly attached or recycled row gets only the kinds of listener already
                    // set. A kind set later reaches rows on screen through the setter loops.
                    if (mOnItemClickListener != null) {
                        view.setOnClickListener(mOnClickListener);
                    }
                    if (mOnItemLongClickListener != null) {
                        view.setOnLongClickListener(mOnLongClickListener);
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                }
            };

    /**
     * Private, so addTo is the only way in and each RecyclerView keeps a single instance.
     * Registering the attach listener here covers rows created from now on.
     */
    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mRecyclerView.addOnChildAttachStateChangeListener(mAttachListener);
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        // Returns the instance an earlier call stored under this key; the first call creates and
        // stores it.
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support == null) {
            support = new ItemClickSupport(view);
            view.setTag(R.id.item_click_support, support);
        }
        return support;
    }

    /**
     * Returns this, so calls can be chained after addTo. With null, rows keep the shared listener,
     * which then does nothing.
     */
    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        // Rows already on screen get the listener too.
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            mRecyclerView.getChildAt(i).setOnClickListener(mOnClickListener);
        }
        return this;
    }

    /**
     * As with clicks, rows already shown get the shared long-click listener now, and later rows
     * get it on attach.
     */
    public ItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            mRecyclerView.getChildAt(i).setOnLongClickListener(mOnLongClickListener);
        }
        return this;
    }

    /**
     * position is the adapter position at click time; v is the clicked row view.
     */
    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
    }
}
