/*
 * RecyclerView adapter that shows one row per page type in mlist. Each row inflates item_layout,
 * which holds an optional header block and a nested grid of fields. Each bind creates a fresh
 * FieldAdapter over the shared mFieldlist and a two-column GridLayoutManager whose spans come from
 * Layout.getFieldSpans. The page type, field list, listener and height are read only while
 * binding, so setters called afterwards take effect only on the next bind.
 */
package com.belleria.connect.device.x2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belleria.connect.R;
import com.belleria.connect.device.ble.x2.X2Page;
import com.belleria.connect.device.ble.x2.X2PageField;

import java.util.ArrayList;
import java.util.List;

public class LayoutAdapter extends RecyclerView.Adapter<LayoutAdapter.PageHolder> {
    public static final String TAG = LayoutAdapter.class.getSimpleName();

    private Layout.PageType mPageType = Layout.PageType.Normal;

    private List<X2Page.PAGE_TYPE> mlist;
    private List<X2PageField> mFieldlist;

    private FieldAdapter.FieldSelectedListener mFieldSelectedListener;

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Zero means the height is unknown. Field heights and the header height are then left as the
     * layouts define them.
     */
    private int mLayoutViewHeight;

    public LayoutAdapter(Context context, List<X2Page.PAGE_TYPE> list){
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mlist = list;
    }

    public void setPageType(Layout.PageType pageType){
        mPageType = pageType;
    }

    public void setFieldlist(ArrayList<X2PageField> list){
        mFieldlist = list;
    }

    public void setFieldSelectedListener(FieldAdapter.FieldSelectedListener listener){
        mFieldSelectedListener = listener;
    }

    public void setLayoutViewHeight(int height){
        mLayoutViewHeight = height;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_layout, parent, false);
        return new PageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        // Only the Altimeter, Navigation and Training categories make the header block visible and
        // give it the category's label.
        if (mPageType == Layout.PageType.Altimeter ||
                mPageType == Layout.PageType.Navigation ||
                mPageType == Layout.PageType.Training ) {
            holder.layoutHeaderField.setVisibility(View.VISIBLE);
            TextView tvName = (TextView) holder.layoutHeaderField.findViewById(R.id.tvName);
            holder.layoutHeaderField.setBackgroundResource(R.drawable.drawer_Line);
            tvName.setText(Layout.getPageName(mPageType));
        }

        final X2Page.PAGE_TYPE page_type = mlist.get(position);
        holder.tvName.setText(page_type.name());

        // Every page row gets its own FieldAdapter, but all of them share the same field list
        // object.
        holder.fieldAdapter = new FieldAdapter(mContext, mFieldlist);
        holder.fieldAdapter.setFieldNum(Layout.getFieldNum(page_type));

        if (mLayoutViewHeight != 0) {
            // Uses integer division: with a height of 800 and DATA_212 (3 rows), each field is 266
            // pixels tall.
            int fieldHeight = mLayoutViewHeight / Layout.getRowsNum(page_type);
            holder.fieldAdapter.setFieldHeight(fieldHeight);
            if(holder.layoutHeaderField.getVisibility() == View.VISIBLE){
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.layoutHeaderField.getLayoutParams();
                params.height = mLayoutViewHeight;
                // A _0 page is all header, so the header takes the full height. Otherwise one
                // field row is subtracted: with a height of 800, MAP_1 gives 4 rows, a field
                // height of 200 and a header of 600. The cast requires the header's parent to be a
                // LinearLayout.
                if (page_type != X2Page.PAGE_TYPE.ELEVATION_0 &&
                        page_type != X2Page.PAGE_TYPE.MAP_0 &&
                        page_type != X2Page.PAGE_TYPE.TRAINING_0)
                    params.height = mLayoutViewHeight-fieldHeight;
                holder.layoutHeaderField.setLayoutParams(params);
            }
        }

        holder.fieldAdapter.setFieldSelectedListener(mFieldSelectedListener);
        final GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);

        // Grid positions index directly into the spans array, so the field grid must not show more
        // items than the array holds.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int spanposition) {
                return Layout.getFieldSpans(page_type)[spanposition];
            }
        });
        holder.recyclerField.setLayoutManager(layoutManager);
        holder.recyclerField.setAdapter(holder.fieldAdapter);
    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }

    public X2Page.PAGE_TYPE getItem(int position){
        return mlist.get(position);
    }

    /**
     * Caches the row's views. fieldAdapter is replaced on every bind.
     */
    class PageHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        View layoutHeaderField;
        RecyclerView recyclerField;
        FieldAdapter fieldAdapter;
        public PageHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            layoutHeaderField = itemView.findViewById(R.id.layoutHeaderField);
            recyclerField = (RecyclerView) itemView.findViewById(R.id.recycler_field);
        }
    }
}
