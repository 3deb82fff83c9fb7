/*
 * Displays FIT files with their name, their download percentage and a delete icon. updateData
 * swaps in a new list reference, and updatePercentByID finds a file by mID, changes its percentage
 * in place and redraws every row. A finished download, exactly 100, shows imgIcon, and tapping
 * imgIcon2 reports the row position to the selected listener.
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

import java.util.List;

public class X2DataAdapter extends RecyclerView.Adapter<X2DataAdapter.X2DataHolder> {
    public static final String TAG = "X2DataAdapter";
    private Context context;
    private List<X2FitFile> mlist;
    private X2DataSelectedListener mX2DataSelectedListener = null;

    public interface X2DataSelectedListener {
        void onDelete(int pos);
    }

    public X2DataAdapter(Context context, List<X2FitFile> list) {
        this.context = context;
        mlist = list;
    }

    public void setX2DataSelectedListener(X2DataSelectedListener listener) {
        this.mX2DataSelectedListener = listener;
    }

    public void updateData(List<X2FitFile> list) {
        // The adapter now holds the caller's list itself, so later changes the caller makes to it
        // are seen on the next redraw.
        mlist = list;
        notifyDataSetChanged();
    }

    /**
     * If no file has this id, nothing changes and no redraw happens.
     */
    public void updatePercentByID(long id, double downloadingPercent) {
        X2FitFile data = getItemByID(id);
        if(data != null) {
            data.mDownloadPercent = downloadingPercent;
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public X2DataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).
                inflate(R.layout.item_x2data, parent, false);
        return new X2DataHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull X2DataHolder holder, int position) {
        X2FitFile data = getItem(position);
        if(data != null) {
            holder.tvTitle.setText(data.mName);
            // Only an exact 100 shows the done icon. Any other value is shown by string
            // concatenation of the double, so 0 appears as "0.0%" and 42.5 as "42.5%".
            if(data.mDownloadPercent == 100) {
                holder.tvText.setText("100%");
                holder.imgIcon.setVisibility(View.VISIBLE);
            } else {
                holder.tvText.setText(data.mDownloadPercent + "%");
                holder.imgIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }

    public X2FitFile getItem(int pos) {
        return mlist.get(pos);
    }

    public X2FitFile getItemByID(long id) {
        // This is a linear scan that returns the first file with a matching id, or null, which
        // updatePercentByID treats as no match.
        for(X2FitFile data : mlist) {
            if(data.mID == id)
                return data;
        }
        return null;
    }

    class X2DataHolder extends RecyclerView.ViewHolder{
        ImageView imgIcon;
        ImageView imgIcon2;
        TextView tvTitle;
        TextView tvText;
        public X2DataHolder(View itemView) {
            super(itemView);
            imgIcon = itemView.findViewById(R.id.imgIcon);
            imgIcon2 = itemView.findViewById(R.id.imgIcon2);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvText = itemView.findViewById(R.id.tvText);
            // imgIcon2 is the row's delete control, while imgIcon only marks a finished download.
            imgIcon2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mX2DataSelectedListener != null)
                        mX2DataSelectedListener.onDelete(getAdapterPosition());
                }
            });
        }
    }
}
