/*
 * Shows a single-choice list of Item names and marks the selected row with an icon. mselected
 * starts at 0, so the first row appears selected until setSelected is called. Clicking a different
 * row stores the new position, rebinds every row and then notifies the listener. Clicking the row
 * that is already selected does nothing.
 */
package com.belleria.connect.device.x2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belleria.connect.R;
import com.belleria.connect.view.ItemClickSupport;

import java.util.List;

public class SingleItemAdapter extends RecyclerView.Adapter<SingleItemAdapter.ViewHolder> {
    public static final String TAG = "SingleItemAdapter";
    private Context context;
    private List<Item> mlist;

    private int mselected;

    private ItemSelectedListener mItemSelectedListener = null;

    public SingleItemAdapter(Context context, List<Item> list) {
        this.context = context;
        this.mlist = list;
    }

    /**
     * This only stores the index. The caller must refresh the adapter for already bound rows to
     * show the change.
     */
    public void setSelected(int selected) {
        this.mselected = selected;
    }

    public void setLanguageSelectedListener(ItemSelectedListener itemSelectedListener) {
        this.mItemSelectedListener = itemSelectedListener;
    }

    @Override
    @NonNull
    public SingleItemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_singlechoice, parent, false);

        ViewHolder holder = new ViewHolder(view);

        // 绑定点击事件监听器
        ItemClickSupport.addTo((RecyclerView) parent).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView parent, int position, View v) {
                // Re-clicking the current row is ignored, so the listener fires only on an actual
                // change of selection.
                if (mselected == position) {
                    return;
                }

                mselected = position;
                // Every row is rebound so the old selection loses its icon and the new one gains
                // it.
                notifyDataSetChanged();

                if (mItemSelectedListener != null) {
                    mItemSelectedListener.onSelected(position);
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull SingleItemAdapter.ViewHolder holder, int position) {
        Item item = getItem(position);
        if (item != null) {
            holder.tvTitle.setText(item.getName());
            // The non-selected branch clears the image, so a reused holder does not keep the
            // selection icon from another row.
            if (mselected == position) {
                holder.imgIcon.setImageResource(R.drawable.icon_sync04);
            } else {
                holder.imgIcon.setImageBitmap(null);
            }

        }
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imgIcon;
        TextView tvTitle;
        TextView tvText;

        public ViewHolder(View itemView) {
            super(itemView);

            imgIcon = itemView.findViewById(R.id.imgIcon);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            // tvText is looked up here, but onBindViewHolder sets only the title and icon.
            tvText = itemView.findViewById(R.id.tvText);
        }
    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }

    public Item getItem(int position) {
        return mlist.get(position);
    }



    public interface ItemSelectedListener {
        void onSelected(int pos);
    }
}
