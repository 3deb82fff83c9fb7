/*
 * Turns a list of route and workout protobuf messages into rows, each with a title, a formatted
 * value and a delete icon. The list is the caller's own instance, so edits the activity makes
 * appear after it notifies the adapter. A tap on the delete icon reports the row's current adapter
 * position to one listener, which decides what to do.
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

import com.google.protobuf.MessageLiteOrBuilder;
import com.melnevel.blelib.bean.RoutePlan;
import com.melnevel.blelib.bean.Training;
import com.belleria.connect.R;

import java.util.List;

public class X2ContentAdapter extends RecyclerView.Adapter<X2ContentAdapter.ViewHolder> {
    public static final String TAG = "X2ContentAdapter";
    private Context context;
    /**
     * This is the caller's list object, so any change to it must be followed by a notify call on
     * this adapter.
     */
    private List<MessageLiteOrBuilder> mlist;
    private X2ContentListener mX2ContentListener = null;

    public interface X2ContentListener {
        /**
         * The position can be RecyclerView.NO_POSITION (-1) while a row is being removed, so
         * receivers must check its range.
         */
        void onDelete(int position);
    }

    public X2ContentAdapter(Context context, List<MessageLiteOrBuilder> list) {
        this.context = context;
        this.mlist = list;
    }

    public void setX2ContentListener(X2ContentListener listener) {
        mX2ContentListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).
                inflate(R.layout.item_x2content, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MessageLiteOrBuilder mb = getItem(position);
        // A message of any other type leaves the recycled row showing whatever it was last bound
        // to.
        if(mb instanceof RoutePlan.route_plan_info_message) {
            RoutePlan.route_plan_info_message msg = (RoutePlan.route_plan_info_message)mb;
            holder.tvTitle.setText(msg.getName());
            holder.tvText.setText(com.belleria.connect.common.Utils.getDistance(msg.getTotalDistance()));
        } else if(mb instanceof Training.training_list_message) {
            Training.training_list_message msg = (Training.training_list_message)mb;
            holder.tvTitle.setText(msg.getFileName());
            holder.tvText.setText(com.belleria.connect.common.Utils.getDuration(msg.getTrainingPeriod()));
        }
    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }

    public MessageLiteOrBuilder getItem(int pos) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return mlist.get(pos);
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        ImageView imgDelete;
        TextView tvTitle;
        TextView tvText;
        public ViewHolder(View itemView) {
            super(itemView);
            imgDelete = itemView.findViewById(R.id.imgDelete);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvText = itemView.findViewById(R.id.tvText);
            // The click listener is attached once per holder, and getAdapterPosition is read at
            // click time, so a recycled holder reports the row it currently shows.
            imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mX2ContentListener != null)
                        mX2ContentListener.onDelete(getAdapterPosition());
                }
            });
        }
    }

}
