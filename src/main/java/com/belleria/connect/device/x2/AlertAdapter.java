/*
 * RecyclerView adapter that shows each alarm parameter message as a row with a name, a value range
 * text and a switch. onBindViewHolder builds "min~max unit" text; ride time is divided by 60 and
 * distance goes through DataUnitConvert. Row clicks, received through ItemClickSupport, reach
 * SwitchItemEditedListener only when editable. Switch presses are posted on the attached
 * RecyclerView and reported to SwitchItemSelectedListener with the row's adapter position. Rows
 * read straight from the list passed to the constructor.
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

import com.melnevel.blelib.bean.Config;
import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.common.dataunit.DataUnitConvert;
import com.belleria.connect.view.ItemClickSupport;

import java.util.List;

public class AlertAdapter extends RecyclerView.Adapter<AlertAdapter.SwitchItemHolder> {

    private Context context;

    private List<Config.alarm_params_set_msg> mlist;

    public final static String TAG = "AlertAdapter";
    /**
     * Set in onAttachedToRecyclerView. Holder switch callbacks post through it, so they depend on
     * the adapter being attached first.
     */
    private RecyclerView mRecyclerView;
    private SwitchItemSelectedListener mSwitchItemSelectedListener = null;
    private SwitchItemEditedListener mSwitchItemEditedListener = null;
    private boolean mbEditable = false;

    public void setSwitchItemSelectedListener(SwitchItemSelectedListener listener) {

        mSwitchItemSelectedListener = listener;

    }

    public void setSwitchItemEditedListener(SwitchItemEditedListener listener) {
        mSwitchItemEditedListener = listener;
    }

    public void setSwitchItemEditable(boolean bEditable) {
        mbEditable = bEditable;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    public AlertAdapter(Context context, List<Config.alarm_params_set_msg> list) {

        this.context = context;
        this.mlist = list;
    }


    @NonNull
    @Override
    public SwitchItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.item_switch, parent, false);

        final SwitchItemHolder mSwitchItemHolder = new SwitchItemHolder(v);
        // The click listener is set on the whole RecyclerView each time a holder is created. It
        // reads mbEditable and the edited listener at click time, so setters called later still
        // take effect.
        RecyclerView recyclerView = (RecyclerView) parent;
        ItemClickSupport.addTo(recyclerView)
                .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                        if (mbEditable && mSwitchItemEditedListener != null) {
                            mSwitchItemEditedListener.onEdit(position);
                        }
                    }
                });

        return mSwitchItemHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull SwitchItemHolder holder, int position) {

        Config.alarm_params_set_msg item = getItem(position);

        if (item != null) {

            // Example: a ride time alarm with min 1800 and max 5430 gives "30~" then "90", using
            // integer division. A heart rate alarm with min 120 and max 170 gives "120~170".
            // Without a minimum only the max part appears.
            String str = "";
            if(item.hasValueMin()){
                if (item.getAlarmType() == Config.ALARM_TYPE.ALARM_TYPE_RIDE_TIME){
                    str=item.getValueMin() / 60+"~";
                }else if (item.getAlarmType() == Config.ALARM_TYPE.ALARM_TYPE_RIDE_DISTANCE){
                    // Distance values are converted with DataUnitConvert's getDynamicDistance, and
                    // its displayValue text is shown.
                    str=DataUnitConvert.getInstance(MainApplication.mContext).getDynamicDistance(item.getValueMin(), 2).displayValue+"~";
                }else {
                    str=item.getValueMin()+"~";
                }
            }

            if (item.getAlarmType() == Config.ALARM_TYPE.ALARM_TYPE_RIDE_TIME){
                // Ride time max is divided by 60, so 5400 shows as 90. The minimum is converted
                // the same way.
                str += item.getValueMax() / 60;
            }else if (item.getAlarmType() == Config.ALARM_TYPE.ALARM_TYPE_RIDE_DISTANCE){
                DataUnitConvert mDataUnitConvert = DataUnitConvert.getInstance(MainApplication.mContext);
                String dis=mDataUnitConvert.getDynamicDistance(item.getValueMax(), 2).displayValue;
                str += dis;
            }else {
                str += item.getValueMax();
            }

            // The alarm type number only selects the unit text. Types 1 to 5 map to a condition,
            // min and max share that unit, and any other number keeps Time.
            Alert.AlertCondition ac= Alert.AlertCondition.Time;
            switch (item.getAlarmType().getNumber()){
                case 1:
                    ac=Alert.AlertCondition.Time;
                    break;
                case 2:
                    ac=Alert.AlertCondition.Distance;
                    break;
                case 3:
                    ac=Alert.AlertCondition.HeartRate_Max;
                    break;
                case 4:
                    ac=Alert.AlertCondition.Cadence_Max;
                    break;
                case 5:
                    ac=Alert.AlertCondition.Power_Max;
                    break;
            }
            str += " "+Utils.getUnit(ac);

            holder.tvContent.setText(str);
            holder.tvName.setText(Utils.getString(item));
            // A status of 1 checks the switch; any other value unchecks it. The switch listener
            // ignores changes not made by a press, so this does not fire onChecked.
            holder.switcher.setChecked(item.getStatus()==1);
        }


    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }

    public Config.alarm_params_set_msg getItem(int position) {
        return mlist.get(position);
    }

    class SwitchItemHolder extends RecyclerView.ViewHolder {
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

            // Net effect: the icon stays hidden and the content text is shown.
            tvContent.setVisibility(View.GONE);
            ivIcon.setVisibility(View.GONE);

            {
                tvContent.setVisibility(View.VISIBLE);
            }

            switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

                    // Only react to changes made by the user, not by binding
                    if (buttonView.isPressed()) {

                        // Posting defers the callback until after the current touch event.
                        // getAdapterPosition is read when it runs and can be
                        // RecyclerView.NO_POSITION if the row was removed meanwhile.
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
        }

    }

    /**
     * Receives the row position and the new switch state after a user presses a row's switch.
     */
    public interface SwitchItemSelectedListener {

        void onChecked(int position, boolean isChecked);

    }

    /**
     * Receives the row position when a row is tapped while editing is enabled.
     */
    public interface SwitchItemEditedListener {
        void onEdit(int position);
    }
}
