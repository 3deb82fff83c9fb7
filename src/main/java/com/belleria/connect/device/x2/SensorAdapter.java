/*
 * Binds a list of sensor messages to switch rows in a RecyclerView. Each row shows an icon, a
 * name, the sensor key after "ID:", a switch that is checked when the sensor is connected, and a
 * next button that appears only for connected CBSC or SPD sensors. User actions leave the adapter
 * as row positions through three listener interfaces. Row clicks and the next button reach the
 * edit listener only while editing is enabled, long clicks go to the long-click listener, and
 * switch presses go to the selected listener. The switch callback is posted through the
 * RecyclerView captured in onAttachedToRecyclerView, so the adapter must be attached before a
 * switch is pressed.
 */
package com.belleria.connect.device.x2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melnevel.blelib.bean.Sensor.SENSOR_STATUS_TYPE;
import com.melnevel.blelib.bean.Sensor.SENSOR_TYPE;
import com.melnevel.blelib.bean.Sensor.sensor_data_message;
import com.belleria.connect.R;
import com.belleria.connect.view.ItemClickSupport;

import java.util.List;

public class SensorAdapter extends RecyclerView.Adapter<SensorAdapter.SwitchItemHolder>  {
    public static final String TAG = "SensorAdapter";
    private Context context;
    /**
     * Set in onAttachedToRecyclerView and used only to post switch callbacks, so it stays null
     * until the adapter is attached.
     */
    private RecyclerView mRecyclerView;
    private List<sensor_data_message> mlist;
    /**
     * Editing is off by default. Row clicks and the next button reach the edit listener only while
     * this is true.
     */
    private boolean mbEditable = false;

    private SwitchItemSelectedListener mSwitchItemSelectedListener = null;
    private SwitchItemEditedListener mSwitchItemEditedListener = null;
    private SwitchItemLongClickListener mSwitchItemLongClickListener = null;

    public SensorAdapter(Context context, List<sensor_data_message> list) {
        this.context = context;
        this.mlist = list;
    }

    public void setSwitchItemSelectedListener(SwitchItemSelectedListener switchItemSelectedListener) {
        this.mSwitchItemSelectedListener = switchItemSelectedListener;
    }

    public void setSwitchItemEditedListener(SwitchItemEditedListener switchItemEditedListener) {
        this.mSwitchItemEditedListener = switchItemEditedListener;
    }

    public void setSwitchItemEditable(boolean editable) {
        this.mbEditable = editable;
    }

    public void setSwitchItemLongClickListener(SwitchItemLongClickListener switchItemLongClickListener) {
        this.mSwitchItemLongClickListener = switchItemLongClickListener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.mRecyclerView = recyclerView;
    }

    @Override
    @NonNull
    public SwitchItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_switch, parent, false);

        SwitchItemHolder holder = new SwitchItemHolder(view);

        // 绑定点击事件监听器
        ItemClickSupport.addTo((RecyclerView) parent).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView parent, int position, View v) {
                if (mbEditable) {
                    if (mSwitchItemEditedListener != null) {
                        mSwitchItemEditedListener.onEdit(position);
                    }
                }
            }
        });
        ItemClickSupport.addTo((RecyclerView) parent).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClicked(RecyclerView parent, int position, View v) {
                if (mSwitchItemLongClickListener != null) {
                    mSwitchItemLongClickListener.onItemLongClicked(position);
                }

                // Returns true only when a listener exists, so the long press is consumed only
                // then. With no listener, the event is left for other handling.
                return mSwitchItemLongClickListener != null;
            }
        });

        return holder;
    }



    @Override
    public void onBindViewHolder(@NonNull SwitchItemHolder holder, int position) {
        sensor_data_message item = getItem(position);
        if (item != null) {
            // Utils.getIconResource reports "no icon" as -1. In that case the image is cleared, so
            // a reused holder does not keep the previous row's icon.
            int resid = Utils.getIconResource(item);
            if (resid == -1) {
                holder.ivIcon.setImageBitmap(null);
            } else {
                holder.ivIcon.setImageResource(resid);
            }

            holder.tvName.setText(Utils.getString(item));
            holder.tvContent.setText("ID:"+item.getSensorKey());


            // This setChecked call is programmatic, so the switch listener ignores it because the
            // button is not pressed.
            boolean flg=item.getSensorStatusType()== SENSOR_STATUS_TYPE.enum_SENSOR_STATUS_TYPE_CONNECTED;
            holder.switcher.setChecked(flg);

            // The next button is visible only when the sensor is connected and its type is CBSC or
            // SPD. Every other case sets GONE explicitly, because holders are reused across rows.
            if(item.getSensorStatusType()== SENSOR_STATUS_TYPE.enum_SENSOR_STATUS_TYPE_CONNECTED){
                SENSOR_TYPE st = item.getSensorType();
                if (st == SENSOR_TYPE.enum_SENSOR_TYPE_CBSC || st == SENSOR_TYPE.enum_SENSOR_TYPE_SPD) {
                    holder.imgNext.setVisibility(View.VISIBLE);
                } else {
                    holder.imgNext.setVisibility(View.GONE);
                }
            }else{
                holder.imgNext.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }

    /**
     * Reads the list directly, so an out-of-range position throws instead of returning null. The
     * null check in onBindViewHolder only catches null entries.
     */
    public sensor_data_message getItem(int position) {
        return mlist.get(position);
    }


    class SwitchItemHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvContent;
        ImageButton imgNext;
        SwitchCompat switcher;

        public SwitchItemHolder(View itemView) {
            super(itemView);

            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvName = itemView.findViewById(R.id.tvName);
            tvContent = itemView.findViewById(R.id.tvContent);
            switcher = itemView.findViewById(R.id.switcher);
            imgNext= itemView.findViewById(R.id.imgNext);

            // These visibilities are set once per holder. onBindViewHolder changes only imgNext's
            // visibility, so the switch stays invisible while its checked state is still updated.
            tvContent.setVisibility(View.VISIBLE);
            ivIcon.setVisibility(View.VISIBLE);
            switcher.setVisibility(View.INVISIBLE);


            // 绑定switcher事件监听器
            switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // Only user presses pass this check. Programmatic changes from
                    // onBindViewHolder do not notify the listener.
                    if (buttonView.isPressed()) {
                        // Posting defers the callback until after the current event.
                        // getAdapterPosition is read when the runnable runs, so it reflects any
                        // change to the row's position in the meantime.
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mSwitchItemSelectedListener != null) {
                                    mSwitchItemSelectedListener.onChecked(getAdapterPosition(), isChecked);
                                }
                            }
                        });
                    }
                }
            });
            imgNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Follows the same rule as a row click: the edit listener is called only while
                    // editing is enabled.
                    if (mbEditable) {
                        if (mSwitchItemEditedListener != null) {
                            mSwitchItemEditedListener.onEdit(getAdapterPosition());
                        }
                    }
                }
            });
        }
    }

    public interface SwitchItemSelectedListener {
        void onChecked(int pos, boolean bChecked);
    }

    public interface SwitchItemEditedListener {
        void onEdit(int pos);
    }

    public interface SwitchItemLongClickListener {
        void onItemLongClicked(int pos);
    }

}
