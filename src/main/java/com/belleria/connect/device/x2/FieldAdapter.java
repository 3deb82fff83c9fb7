/*
 * Shows the fields of an X2 page as grid cells, each displaying the field's name resource. The
 * host passes the list at construction, then sets how many cells to show and an optional fixed
 * cell height before binding. A click on a cell is passed back as its adapter position through
 * FieldSelectedListener.onEdit, and the host can look the field up with getItem.
 */
package com.belleria.connect.device.x2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belleria.connect.R;
import com.belleria.connect.device.ble.x2.X2PageField;
import com.belleria.connect.view.ItemClickSupport;

import java.util.List;

public class FieldAdapter extends RecyclerView.Adapter<FieldAdapter.FieldHolder> {
    public static final String TAG = FieldAdapter.class.getSimpleName();
    private Context context = null;
    private List<X2PageField> mlist;
    /**
     * Cell count reported by getItemCount instead of the list size, so it must not exceed
     * mlist.size() or getItem throws.
     */
    private int mFieldNum;
    /**
     * Cell height in pixels; the default 0 keeps the height from the item layout.
     */
    private int mFieldHeight;

    public FieldAdapter(Context context, List<X2PageField> list) {
        this.context = context;
        mlist = list;
    }

    public void setFieldNum(int num) {
        mFieldNum = num;
    }

    public void setFieldHeight(int height) {
        mFieldHeight = height;
    }

    public interface FieldSelectedListener {
        void onEdit(int position);
    }
    private FieldSelectedListener mFieldSelectedListener = null;
    public void setFieldSelectedListener(FieldSelectedListener listener) {
        mFieldSelectedListener = listener;
    }

    @NonNull
    @Override
    public FieldHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_field, parent, false);
        FieldHolder holder = new FieldHolder(view);
        // Clicks are handled on the parent RecyclerView, which supplies the position; with no
        // listener set they are ignored.
        ItemClickSupport.addTo((RecyclerView) parent).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View view) {
                if (mFieldSelectedListener != null)
                    mFieldSelectedListener.onEdit(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull FieldHolder holder, int position) {
        if (mFieldHeight != 0) {
            // The cast requires a GridLayoutManager; the params are set back so the new height
            // takes effect.
            GridLayoutManager.LayoutParams params  = (GridLayoutManager.LayoutParams) holder.layout.getLayoutParams();
            params.height = mFieldHeight;
            holder.layout.setLayoutParams(params);
        }
        X2PageField field = getItem(position);
        if (field != null) {
            holder.tvName.setText(field.nameID);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty grid whatever mFieldNum is; with 6 fields and mFieldNum 4,
        // only the first 4 show.
        if (mlist == null)
            return 0;
        return mFieldNum;
    }

    public X2PageField getItem(int position) {
        return mlist.get(position);
    }

    class FieldHolder extends RecyclerView.ViewHolder {
        FrameLayout layout;
        TextView tvName;
        public FieldHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.layout);
            tvName = view.findViewById(R.id.tvName);

        }
    }
}
