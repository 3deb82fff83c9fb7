/*
 * Shows one row per lap from a RecordData.LapData list, numbering rows from 1 and formatting
 * duration, distance and average speed. Rows are reused through the ViewTag holder kept in each
 * view's tag. Distance and speed units follow the app's unit setting, read again on each getView
 * call. A field equal to Constant.NONE_VALUE is shown as the no-data string instead of a number.
 */
package com.belleria.connect.record;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.common.Constant;
import com.belleria.connect.common.Utils;

import java.util.List;

public class MyRoundListAdapter extends BaseAdapter {

    Context context;
    /**
     * The caller's list is kept as given, so changes the caller makes to it appear once the
     * adapter is told the data changed.
     */
    List<RecordData.LapData> list = null;

    // Layout Inflater 用於將Layout Resource裡設計的畫面轉成View物件
    private LayoutInflater myInflater;

    /**
     * 建構子
     *
     * @param myContext 從Activity中呼叫的Context
     * @param list      資料內容的List物件
     */
    public MyRoundListAdapter(Context myContext, List<RecordData.LapData> list) {
        this.myInflater = LayoutInflater.from(myContext);
        this.list = list;
        this.context = myContext;
    }

    @Override
    public int getCount() {
        // ListView框內Item數量
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // 得到ListView中Item的內容
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // 得到ListView中Item的編號
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 用於暫存由Layout Resource轉成寫入物件的View
        ViewTag tag;
        // 取得Item內容的View物件
        View v = convertView;
        // 判斷是否有Item的View物件，如果有Item的對象就取得tag內容進行編輯
        if (v == null) {
            // 如果沒有Item的對象，就由layout設計轉成立Item的View物件，再取Item中所需的物件(View)設定於tag中
            // tag再由view.setTag(Obejct)方法寫入
            // 這樣可以加快每次更新View時的時間
            v = myInflater.inflate(R.layout.roundlist_item, null);
            tag = new ViewTag((TextView) v.findViewById(R.id.number_of_turns),
                    (TextView) v.findViewById(R.id.time),
                    (TextView) v.findViewById(R.id.distance),
                    (TextView) v.findViewById(R.id.average_speed_item));
            v.setTag(tag);
        } else {
            // 如果有Item的對象，就直接由view.getTag()方法取得
            tag = (ViewTag) v.getTag();
        }
        // 取出bean內容於tag中
        // 再由tag內容解析各個views物件，設定想要改的資料進去
        RecordData.LapData lData = this.list.get(position);
        // Position 0 is shown as lap 1.
        tag.numberOfTurns.setText(String.valueOf(position + 1));
        // Duration in whole seconds split into hours, minutes and seconds, e.g. 3725 gives 1, 2
        // and 5, shown as 01:02:05.
        int iHours = (int) (lData.duration / 3600);
        int iMinutes = (int) ((lData.duration % 3600) / 60);
        int iSeconds = (int) ((lData.duration % 3600) % 60);

        StringBuilder time = new StringBuilder("");
        time.append(String.format("%02d", iHours)).append(":");
        time.append(String.format("%02d", iMinutes)).append(":");
        time.append(String.format("%02d", iSeconds));

        // The time text is built even for NONE_VALUE, but only the no-data string is shown in that
        // case.
        tag.time.setText(lData.duration == Constant.NONE_VALUE ? context.getString(R.string.no_fit_data) : time);

        // Metres to kilometres rounded to two places: 12345 m gives 1234.5, Math.round makes 1235,
        // shown as 12.35 km.
        float value = (float) (Math.round(lData.distance / 1000f * 100) / 100.0);
        String kmValue = String.valueOf(value) + " km";
        // Miles are derived from the already rounded km value and rounded again to two places.
        String mileValue = String.valueOf((float) (Math.round(value * Utils.CONVERT_VALUE_KM_MI * 100) / 100.0)) + " mi";
        // The unit setting is read for every row; any value other than "Miles" shows kilometres.
        String distance = Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Miles") ? mileValue : kmValue;
        tag.distance.setText(lData.distance == Constant.NONE_VALUE ? context.getString(R.string.no_fit_data) : distance);

        // avgSpeed in m/s times 3.6 gives km/h, e.g. 5.0 m/s gives 18.0 km/h, rounded to two
        // places.
        float speedValue = (float) (Math.round(lData.avgSpeed * 3.6 * 100) / 100.0);
        String kmhValue = String.valueOf(speedValue) + " km/h";
        // Miles per hour are derived from the rounded km/h value, the same way as the distance.
        String mphValue = String.valueOf((float) (Math.round(speedValue * Utils.CONVERT_VALUE_KM_MI * 100) / 100.0)) + " mi/h";
        String speed = Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Miles") ? mphValue : kmhValue;
        tag.averageSpeed.setText(lData.avgSpeed == Constant.NONE_VALUE ? context.getString(R.string.no_fit_data) : speed);

        return v;
    }

    /*
    * 當roundlist_item.xml中用到滿多的TextView，為了加速執行速度，將View用暫存的方式，再寫入Tag中，執行速度會加快
    *
    * */
    class ViewTag {
        // 設定顯示不同資料的views物件
        TextView numberOfTurns;
        TextView time;
        TextView distance;
        TextView averageSpeed;

        /**
         * 建構子，設定上面的views物件，再寫入tag中來暫存
         *
         * @param numberOfTurns
         * @param time
         * @param distance
         * @param averageSpeed
         */
        public ViewTag(TextView numberOfTurns, TextView time, TextView distance, TextView averageSpeed) {
            this.numberOfTurns = numberOfTurns;
            this.time = time;
            this.distance = distance;
            this.averageSpeed = averageSpeed;
        }
    }
}
