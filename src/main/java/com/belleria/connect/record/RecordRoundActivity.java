/*
 * Shows the per-lap breakdown of a ride and its totals. The activity reads the RecordData passed
 * in the intent under "MyData_detail" and lists its laps through MyRoundListAdapter. It then sums
 * every lap's duration and distance into the two total views. With no laps, the list is hidden, an
 * empty-state view is shown and both totals read "0".
 */
package com.belleria.connect.record;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.common.Utils;

import java.util.List;

public class RecordRoundActivity extends Activity {

    private ListView mNumberOfTurnsList;

    private TextView mTimeTotal;
    private TextView mDistanceTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_activity_round);

        // Throws if the intent carries no extras. The lap list is used without a null check, so
        // mLapDataList must be non-null.
        RecordData MyData = (RecordData) getIntent().getExtras().get("MyData_detail");
        List myData = MyData.mLapDataList;

        mNumberOfTurnsList = (ListView) findViewById(R.id.number_of_turns_list);
        mTimeTotal = (TextView) findViewById(R.id.time_total);
        mDistanceTotal = (TextView) findViewById(R.id.distance_total);

        Log.d("TAG_Round", myData.size() + "");
        if (myData.size() <= 0) {
            mNumberOfTurnsList.setVisibility(View.INVISIBLE);
            TextView emptyRound = (TextView) findViewById(R.id.non_data_round);
            emptyRound.setVisibility(View.VISIBLE);
            mTimeTotal.setText("0");
            mDistanceTotal.setText("0");
        } else {
            mNumberOfTurnsList.setAdapter(new MyRoundListAdapter(this,
                    (List<RecordData.LapData>) myData));

            // 計算所有回合的時間與距離總計
            long time_total = 0;
            float distance_total = 0;

            for (RecordData.LapData lapData : (List<RecordData.LapData>) myData) {
                time_total += lapData.duration;
                distance_total += lapData.distance;
            }

            // 顯示時間為時：分：秒
            int hour = (int) (time_total / 3600);
            int minute = (int) ((time_total % 3600) / 60);
            int second = (int) ((time_total % 3600) % 60);
            StringBuilder re_time = new StringBuilder("").append(String.format("%02d", hour)).append(":")
                    .append(String.format("%02d", minute)).append(":")
                    .append(String.format("%02d", second));
            mTimeTotal.setText(re_time + "");

            // 顯示距離，單位為公里或英哩
            float distance = (float) ((Math.round((distance_total / 1000) * 100)) / 100.0);
            mDistanceTotal.setText(distance + " km");

            // In the "Miles" unit setting, the km text is replaced. The already rounded km figure
            // is converted and rounded a second time.
            if (Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Miles")) {
                distance = (float) ((Math.round((distance * Utils.CONVERT_VALUE_KM_MI) * 100.0)) / 100.0);
                mDistanceTotal.setText(distance + " mi");
            }


        }

    }
}
