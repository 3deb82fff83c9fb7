/*
 * RecyclerView adapter that lists Config.LANGUAGE_TYPE values as single-choice rows and tracks one
 * selected position. Each row shows its language text through Utils.getString, and only the
 * selected row shows the check icon. A click on a different row moves the selection, redraws every
 * row and reports the position to the registered LanguageSelectedListener. setSelected changes the
 * mark without notifying, so a list already on screen shows the change only on its next bind.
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

import com.melnevel.blelib.bean.Config;
import com.belleria.connect.R;
import com.belleria.connect.view.ItemClickSupport;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder>{
    public static final String TAG = "LanguageAdapter";
    private Context context;
    /**
     * Held by reference, so getItemCount and getItem read the caller's list directly.
     */
    private List<Config.LANGUAGE_TYPE> mlist;
    /**
     * Defaults to 0, so the first row is marked until setSelected runs.
     */
    private int mselected;

    public LanguageAdapter(Context context, List<Config.LANGUAGE_TYPE> itemList) {
        this.context = context;
        this.mlist = itemList;
    }


    public void setSelected(int selected) {
        mselected = selected;
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgIcon;
        TextView tvTitle;
        TextView tvText;

        public ViewHolder(View itemView) {
            super(itemView);
            imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvText = (TextView) itemView.findViewById(R.id.tvText);
        }
    }

    private LanguageSelectedListener mLanguageSelectedListener = null;

    public void setLanguageSelectedListener(LanguageSelectedListener listener) {
        mLanguageSelectedListener = listener;
    }

    @Override
    @NonNull
    public LanguageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(context).inflate(R.layout.item_singlechoice, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        // The click handler is attached to the parent RecyclerView, so the position comes from
        // ItemClickSupport rather than from the holder.
        ItemClickSupport.addTo((RecyclerView)parent).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Tapping the row that is already selected returns at once: no redraw and no
                // listener call.
                if(mselected == position) {
                    return;
                }
                mselected = position;
                // A full redraw removes the icon from the old row and puts it on the new one.
                notifyDataSetChanged();
                if(null != mLanguageSelectedListener) {
                    mLanguageSelectedListener.onSelected(position);
                }
            }
        });
        return viewHolder;
    }

    public interface LanguageSelectedListener {
        void onSelected(int position);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final Config.LANGUAGE_TYPE language = getItem(position);
        if(null != language) {
            holder.tvTitle.setText(Utils.getString(language));
            if(mselected == position) {
                holder.imgIcon.setImageResource(R.drawable.icon_sync04);
            } else {
                // Clearing the icon is needed because a recycled holder may still carry it from a
                // previously selected row.
                holder.imgIcon.setImageBitmap(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }

    /**
     * List.get throws IndexOutOfBoundsException for a position outside the list.
     */
    public Config.LANGUAGE_TYPE getItem(int position) {
        return mlist.get(position);
    }

}
