/*
 * Binds SwitchItem rows to the item_switch layout: a name, a switch and, depending on item type,
 * an icon or a summary of alert conditions. The adapter keeps the caller's list, so callers change
 * that list and then notify the adapter. A toggle comes from a row tap (outside edit mode) or the
 * row's switch. Either way the item is updated first, then a posted task calls the selected
 * listener and rebinds the row.
 */
package com.belleria.connect.device.x2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belleria.connect.R;
import com.belleria.connect.view.ItemClickSupport;

import java.util.List;
import java.util.Map;

public class SwitchItemAdapter extends RecyclerView.Adapter<SwitchItemAdapter.SwitchItemHolder>{
    public final static String TAG = SwitchItemAdapter.class.getSimpleName();
    private Context context;
    private List<SwitchItem> mlist;
    private RecyclerView mRecyclerView;
    /**
     * In edit mode, row taps go to the edit listener, while the row's switch still toggles the
     * item.
     */
    private boolean mbEditable = false;
    private SwitchItemSelectedListener mSwitchItemSelectedListener = null;
    private SwitchItemEditedListener mSwitchItemEditedListener = null;

    public interface SwitchItemSelectedListener {
        public void onChecked(int position, boolean isChecked);
    }

    public void setSwitchItemSelectedListener(SwitchItemSelectedListener lsn) {
        mSwitchItemSelectedListener = lsn;
    }

    public interface SwitchItemEditedListener {
        public void onEdit(int position);
    }

    public void setSwitchItemEditedListener(SwitchItemEditedListener lsn) {
        mSwitchItemEditedListener = lsn;
    }

    public void setSwitchItemEditable(boolean bEditable){
        mbEditable = bEditable;
    }

    public SwitchItemAdapter (Context context, List<SwitchItem> list) {
        this.context = context;
        // The list is kept by reference, so caller changes appear after a notify call.
        mlist = list;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView view){
        super.onAttachedToRecyclerView(view);
        // Kept so the click and switch handlers can post work onto this view's queue.
        mRecyclerView = view;
    }

    @NonNull
    @Override
    public SwitchItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_switch, parent, false);
        SwitchItemHolder holder = new SwitchItemHolder(view);
        // The click listener is attached to the parent RecyclerView through ItemClickSupport
        // rather than to the row view, and it receives the clicked adapter position.
        ItemClickSupport.addTo((RecyclerView) parent).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Edit mode needs both the flag and a listener; if either is missing, a tap
                // toggles the item instead.
                if(mbEditable && mSwitchItemEditedListener != null){
                    mSwitchItemEditedListener.onEdit(position);
                }else{
                    final SwitchItem item = getItem(position);
                    if (item != null) {
                        // The model flips immediately, while the listener call and rebind are
                        // posted, so the listener sees the new state and the switch is redrawn
                        // from it.
                        item.setChecked(!item.isChecked());
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if(mSwitchItemSelectedListener != null){
                                    mSwitchItemSelectedListener.onChecked(position, item.isChecked());
                                }
                                notifyItemChanged(position);
                            }
                        });
                    }
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull SwitchItemHolder holder, int position) {
        SwitchItem item = getItem(position);
        if (item != null) {
            // Rows are recycled, so the summary line is hidden first and only the alert branch
            // shows it again.
            holder.tvContent.setVisibility(View.GONE);
            if(item.getItemType() ==  SwitchItem.TYPE_Notify){
                holder.ivIcon.setVisibility(View.GONE);
            }else if(item.getItemType() ==  SwitchItem.TYPE_Sensor){
                holder.ivIcon.setVisibility(View.VISIBLE);
                Sensor sensor = (Sensor)item;
                if(sensor.mType == Sensor.SensorType.Cadence) {
                    holder.ivIcon.setImageResource(R.drawable.icon_cad);
                }else if(sensor.mType == Sensor.SensorType.Power) {
                    holder.ivIcon.setImageResource(R.drawable.icon_power);
                }else if(sensor.mType == Sensor.SensorType.HeartRate) {
                    holder.ivIcon.setImageResource(R.drawable.icon_hrm);
                }
            }else if(item.getItemType() ==  SwitchItem.TYPE_Alert){
                holder.ivIcon.setVisibility(View.GONE);

                // A null condition map hides the summary. Parts are appended without a separator:
                // Time "30" and Distance "5" give "30 s5 km". A range needs both bounds:
                // Cadence_Min "60" with Cadence_Max "90" adds "60~90 rpm", while a single bound
                // adds nothing.
                Map<Alert.AlertCondition, String> map = ((Alert)item).mConditionMap;
                if(map == null){
                    holder.tvContent.setVisibility(View.GONE);
                }else {
                    holder.tvContent.setVisibility(View.VISIBLE);
                    String content = "";
                    if(map.containsKey(Alert.AlertCondition.Time)){
                        content += (map.get(Alert.AlertCondition.Time) + " s");
                    }
                    if(map.containsKey(Alert.AlertCondition.Distance)){
                        content += (map.get(Alert.AlertCondition.Distance) + " km");
                    }
                    if(map.containsKey(Alert.AlertCondition.Cadence_Max) && map.containsKey(Alert.AlertCondition.Cadence_Min)){
                        String min = map.get(Alert.AlertCondition.Cadence_Min);
                        String max = map.get(Alert.AlertCondition.Cadence_Max);
                        content += (min +"~"+ max + " rpm");
                    }
                    if(map.containsKey(Alert.AlertCondition.HeartRate_Max) && map.containsKey(Alert.AlertCondition.HeartRate_Min)){
                        content += (map.get(Alert.AlertCondition.HeartRate_Min) +"~"+ map.get(Alert.AlertCondition.HeartRate_Max) + " bpm");
                    }
                    if(map.containsKey(Alert.AlertCondition.Power_Max) && map.containsKey(Alert.AlertCondition.Power_Min)){
                        content += (map.get(Alert.AlertCondition.Power_Min) +"~"+ map.get(Alert.AlertCondition.Power_Max) + " w");
                    }
                    holder.tvContent.setText(content);
                }
            }

            holder.tvName.setText(item.getName());
            // This setChecked is programmatic, so the holder's isPressed check keeps it from
            // reaching the listener.
            holder.switcher.setChecked(item.isChecked());
        }
    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }

    public SwitchItem getItem(int position) {
        // A position outside 0 to size-1 makes List.get throw IndexOutOfBoundsException.
        return mlist.get(position);
    }

    class SwitchItemHolder extends RecyclerView.ViewHolder{
        ImageView ivIcon;
        TextView tvName;
        TextView tvContent;
        SwitchCompat switcher;

        public SwitchItemHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvName = itemView.findViewById(R.id.tvName);
            tvContent = itemView.findViewById(R.id.tvContent);
            switcher = itemView.findViewById(R.id.switcher);
            // Hidden by default; onBindViewHolder shows it only for alert items with a condition
            // map.
            tvContent.setVisibility(View.GONE);
            switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    // isPressed is true only for a change from the user's touch, so setChecked
                    // during binding neither writes the model nor calls the listener.
                    if (buttonView.isPressed()) {
                        final SwitchItem item = getItem(getAdapterPosition());
                        item.setChecked(isChecked);

                        // The position is read again inside the posted task when it runs, rather
                        // than captured at toggle time.
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mSwitchItemSelectedListener != null) {
                                    mSwitchItemSelectedListener.onChecked(getAdapterPosition(), isChecked);
                                }
                                notifyItemChanged(getAdapterPosition());
                            }
                        });
                    }
                }
            });
        }
    }
}
