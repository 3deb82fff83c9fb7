// Stand-in for the Android Support Library's RecyclerView, which no registry serves: the served AAR
// com.sothree.slidinguppanel:library 3.4.0 calls it (its ScrollableViewHelper checks for one and reads its scroll
// position); it hands on to androidx's RecyclerView.
package android.support.v7.widget;

import android.content.Context;

public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {

    public abstract static class Adapter<VH extends ViewHolder> extends androidx.recyclerview.widget.RecyclerView.Adapter<VH> {
    }

    public abstract static class LayoutManager extends androidx.recyclerview.widget.RecyclerView.LayoutManager {
    }

    public RecyclerView(Context context) {
        super(context);
    }

    @Override
    public Adapter getAdapter() {
        return (Adapter) super.getAdapter();
    }

    @Override
    public LayoutManager getLayoutManager() {
        return (LayoutManager) super.getLayoutManager();
    }
}
