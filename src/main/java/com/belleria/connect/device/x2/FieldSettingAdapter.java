/*
 * Lists category entries (Integer string resource IDs, shown with a forward arrow) or X2PageField
 * entries (name, with a marker on the one whose id matches the field being replaced) in one Object
 * list. The host replaces the contents with setList and then calls notifyDataSetChanged. A click
 * passes both position and item to FieldSettingListener, so the host can decide by the item's type
 * which level to open.
 */
package com.belleria.connect.device.x2;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belleria.connect.R;
import com.belleria.connect.device.ble.x2.X2PageField;
import com.belleria.connect.view.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;

public class FieldSettingAdapter extends RecyclerView.Adapter<FieldSettingAdapter.Holder> {
    public static final String TAG = FieldSettingAdapter.class.getSimpleName();
    private Context context = null;
    /**
     * The adapter's own list, cleared and refilled by setList; its items are Integer or
     * X2PageField.
     */
    private List<Object> mlist = new ArrayList<>();
    /**
     * Must be set before any X2PageField row binds, since onBindViewHolder compares its id.
     */
    private X2PageField mFieldModified;

    public FieldSettingAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<Object> list) {
        // Only the data is replaced; no change notification is sent, so the caller follows with
        // notifyDataSetChanged.
        mlist.clear();
        mlist.addAll(list);
    }

    public void setFieldModified(X2PageField field) {
        mFieldModified = field;
    }

    public interface FieldSettingListener {
        void onSelected(int position, Object object);
    }
    private FieldSettingListener mFieldSettingListener = null;
    public void setFieldSettingListener(FieldSettingListener listener) {
        mFieldSettingListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_fieldsetting, parent, false);
        Holder holder = new Holder(view);
        // The item is looked up at click time, so it matches the list set by the latest setList.
        ItemClickSupport.addTo((RecyclerView) parent).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View view) {
                if (mFieldSettingListener != null)
                    mFieldSettingListener.onSelected(position, getItem(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Object object = getItem(position);
        // A null item binds nothing, so the holder keeps what it last showed.
        if (object == null)
            return;
        if (object instanceof Integer) {
            Log.d(TAG, "Integer");
            holder.tvTitle.setText(context.getString((Integer) object));
            holder.imgIcon.setImageResource(R.drawable.btn_next_seletor);
        } else if (object instanceof X2PageField) {
            Log.d(TAG, "X2PageField");
            holder.tvTitle.setText(((X2PageField) object).nameID);
            // Non-matching rows clear the icon with a null bitmap, so a recycled holder drops an
            // old arrow or marker.
            if (((X2PageField) object).id == mFieldModified.id)
                holder.imgIcon.setImageResource(R.drawable.icon_sync04);
            else
                holder.imgIcon.setImageBitmap(null);
        }
    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }

    public Object getItem(int position) {
        return mlist.get(position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView imgIcon;
        TextView tvTitle;
        TextView tvText;

        public Holder(View view) {
            super(view);
            imgIcon = view.findViewById(R.id.imgIcon);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvText = view.findViewById(R.id.tvText);

        }
    }
}
