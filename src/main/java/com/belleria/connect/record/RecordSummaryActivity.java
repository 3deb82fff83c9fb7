/*
 * Builds the ride summary tab. It reads the RecordData extra and turns each metric into a row map
 * with a "title" plus a first and second text line. The rows go to SummaryAdapter in fixed order:
 * distance, time, speed, heart rate, cadence, power, altitude, an optional rotor row, then
 * temperature. Any value equal to Constant.NONE_VALUE is shown as the shared no-data text instead.
 * Tapping a row whose adapter view type is not 0 stores its position in title_tag and asks the
 * parent RecordDetailActivity to open the chart.
 */
package com.belleria.connect.record;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.adapter.SummaryAdapter;
import com.belleria.connect.common.Constant;
import com.belleria.connect.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecordSummaryActivity extends Activity implements AdapterView.OnItemClickListener {

    public static String changeChartScroll = "CHANGE_CHART_SCROLL";
    /**
     * Set to the tapped row position just before the parent opens the chart. Being static, it
     * outlives this activity and keeps the last tap; it starts at -1.
     */
    public static int title_tag = -1;

    private SummaryAdapter summaryAdapter;
    private ListView summaryList;
    private RecordData myData;

    /**
     * Map keys of each row: the label, then the first and second value lines.
     */
    private final String title = "title";
    private final String text1 = "text1";
    private final String text2 = "text2";
    /**
     * Built once from the distance label plus the no-data text. The same instance is put into
     * every row line whose value is missing.
     */
    private StringBuilder NullVaule;

    /**
     * Passed as the format argument to each summary label string.
     */
    private String spacing = " ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_activity_summary);

        NullVaule = new StringBuilder(getResources().getString(
                R.string.summary_distance, spacing))
                .append(getResources().getString(R.string.no_fit_data));

        // Throws if the intent has no extras.
        myData = (RecordData) getIntent().getExtras().get("MyData_detail");
        List<HashMap> summaryItems = new ArrayList<>();
        summaryList = (ListView) findViewById(R.id.summary_list);

        HashMap<String, Object> distance = new HashMap<>();
        distance.put(title, getResources().getString(R.string.record_distance));

        HashMap<String, Object> time = new HashMap<>();
        time.put(title, getResources().getString(R.string.record_time));

        HashMap<String, Object> speed = new HashMap<>();
        speed.put(title, getResources().getString(R.string.record_speed));

        HashMap<String, Object> hr = new HashMap<>();
        hr.put(title, getResources().getString(R.string.record_heart_rate));

        HashMap<String, Object> rpm = new HashMap<>();
        rpm.put(title, getResources().getString(R.string.record_tread_frequency));

        HashMap<String, Object> power = new HashMap<>();
        power.put(title, getResources().getString(R.string.record_power));

        HashMap<String, Object> altitude = new HashMap<>();
        altitude.put(title, getResources().getString(R.string.record_altitude));

        HashMap<String, Object> rotor = new HashMap<>();
        rotor.put(title, getResources().getString(R.string.record_rotor));

        HashMap<String, Object> temperature = new HashMap<>();
        temperature.put(title, getResources().getString(R.string.record_temperature));


        Log.d("TAG_dataPath", myData.dataPath);

        // distance value
        StringBuilder distanceTxt = new StringBuilder(getResources().getString(R.string.summary_distance, spacing));
        // Value and unit formatting come from Utils. Distance has only one line, so text2 is set
        // to an empty builder.
        distanceTxt.append(Utils.getFormatDistance_Value(myData.distance)).append(" ").append(Utils.getFormatDistance_Unit(myData.distance));
        distance.put(text1, myData.distance == Constant.NONE_VALUE ? NullVaule : distanceTxt);
        distance.put(text2, new StringBuilder(""));

        // ride time
        long hoursRideTime, minutesRideTime, secondsRideTime;
        // movingTime is split as seconds. For example, 5025 gives 1 hour, 5025%3600 = 1425,
        // 1425/60 = 23 minutes and 1425%60 = 45 seconds, so it shows "01:23:45".
        hoursRideTime = myData.movingTime / 3600;
        minutesRideTime = (myData.movingTime % 3600) / 60;
        secondsRideTime = (myData.movingTime % 3600) % 60;

        StringBuilder rideTimeTxt = new StringBuilder(getResources().getString(
                R.string.summary_ride_time, spacing));
        // Each part is padded to two digits by hand, so only values below 10 get a leading zero
        // and 100 or more hours print in full.
        rideTimeTxt.append(hoursRideTime < 10 ? "0" + hoursRideTime
                : hoursRideTime).append(":").append(
                minutesRideTime < 10 ? "0" + minutesRideTime
                        : minutesRideTime).append(":").append(
                secondsRideTime < 10 ? "0" + secondsRideTime
                        : secondsRideTime);

        // spend time
        long spendTime = myData.totalTime;

        long hoursTotalTime, minutesTotalTime, secondsTotalTime;
        hoursTotalTime = spendTime / 3600;
        minutesTotalTime = (spendTime % 3600) / 60;
        secondsTotalTime = (spendTime % 3600) % 60;

        StringBuilder spendTimeTxt = new StringBuilder(getResources()
                .getString(R.string.summary_spend_time, spacing));
        spendTimeTxt.append(hoursTotalTime < 10 ? "0" + hoursTotalTime
                : hoursTotalTime).append(":").append(
                minutesTotalTime < 10 ? "0" + minutesTotalTime
                        : minutesTotalTime).append(":").append(
                secondsTotalTime < 10 ? "0" + secondsTotalTime
                        : secondsTotalTime);

        // Each line is checked against NONE_VALUE on its own, so a row can show one value next to
        // the no-data text.
        time.put(text1, myData.movingTime == Constant.NONE_VALUE ? NullVaule : rideTimeTxt);
        time.put(text2, myData.totalTime == Constant.NONE_VALUE ? NullVaule : spendTimeTxt);

        // average speed
        float avgSpeed = (float) ((Math.round(myData.avgSpeed * 3.6 * 100)) / 100.0);

        StringBuilder avgSpeedTxt = new StringBuilder(getResources().getString(
                R.string.summary_average_speed, spacing));
        avgSpeedTxt.append(avgSpeed).append(" km/h");


        // In "Miles" mode, the rounded km/h value is converted with CONVERT_VALUE_KM_MI and
        // rounded again. The label is then rebuilt with the mi/h unit.
        if (Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Miles")) {
            avgSpeed = (float) ((Math.round((avgSpeed * Utils.CONVERT_VALUE_KM_MI) * 100.0)) / 100.0);
            avgSpeedTxt = new StringBuilder(getResources().getString(R.string.summary_average_speed, spacing));
            avgSpeedTxt.append(avgSpeed).append(" mi/h");
        }

        // max speed
        float maxSpeed = (float) ((Math.round(myData.maxSpeed * 3.6 * 100)) / 100.0);

        StringBuilder maxSpeedTxt = new StringBuilder(getResources().getString(
                R.string.summary_max_speed, spacing));
        maxSpeedTxt.append(maxSpeed).append(" km/h");

        if (Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Miles")) {
            maxSpeed = (float) ((Math.round((maxSpeed * Utils.CONVERT_VALUE_KM_MI) * 100.0)) / 100.0);
            maxSpeedTxt = new StringBuilder(getResources().getString(R.string.summary_max_speed, spacing));
            maxSpeedTxt.append(maxSpeed).append(" mi/h");
        }

        // The no-data check uses the raw stored field, not the rounded or converted figure.
        speed.put(text1, myData.avgSpeed == Constant.NONE_VALUE ? NullVaule : avgSpeedTxt);
        speed.put(text2, myData.maxSpeed == Constant.NONE_VALUE ? NullVaule : maxSpeedTxt);

        // heart rate
        StringBuilder avgHR = new StringBuilder(getResources().getString(
                R.string.summary_average_heart_rate, spacing));
        // Heart rate, cadence and power are appended as stored, with no rounding or unit
        // conversion.
        avgHR.append(myData.avgHeartRate).append(" bpm");

        StringBuilder maxHR = new StringBuilder(getResources().getString(
                R.string.summary_max_heart_rate, spacing));
        maxHR.append(myData.maxHeartRate).append(" bpm");

        hr.put(text1, myData.avgHeartRate == Constant.NONE_VALUE ? NullVaule : avgHR);
        hr.put(text2, myData.maxHeartRate == Constant.NONE_VALUE ? NullVaule : maxHR);

        // revolutions per minute on crank each minute
        StringBuilder avgRpf = new StringBuilder(getResources().getString(
                R.string.summary_average_tread_frequency, spacing));
        avgRpf.append(myData.avgCadence).append(" rpm");

        StringBuilder maxRpf = new StringBuilder(getResources().getString(
                R.string.summary_max_tread_frequency, spacing));
        maxRpf.append(myData.maxCadence).append(" rpm");

        rpm.put(text1, myData.avgCadence == Constant.NONE_VALUE ? NullVaule : avgRpf);
        rpm.put(text2, myData.maxCadence == Constant.NONE_VALUE ? NullVaule : maxRpf);


        // power
        StringBuilder avgPower = new StringBuilder(getResources().getString(
                R.string.summary_average_power, spacing));
        avgPower.append(myData.avgPower).append(" w");


        StringBuilder maxPower = new StringBuilder(getResources().getString(
                R.string.summary_max_power, spacing));
        maxPower.append(myData.maxPower).append(" w");

        power.put(text1, myData.avgPower == Constant.NONE_VALUE ? NullVaule : avgPower);
        power.put(text2, myData.maxPower == Constant.NONE_VALUE ? NullVaule : maxPower);

        // altitude
        float climbup = (float) ((Math.round(myData.totalAscent * 100)) / 100.0);

        StringBuilder climbupTxt = new StringBuilder(getResources().getString(
                R.string.summary_climb_up_total, spacing));
        climbupTxt.append(climbup).append(" m");

        if (Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Miles")) {
            climbup = (float) ((Math.round((climbup * Utils.CONVERT_VALUE_M_FT) * 100.0)) / 100.0);
            climbupTxt = new StringBuilder(getResources().getString(R.string.summary_climb_up_total, spacing));
            climbupTxt.append(climbup).append(" ft");
        }

        float climbdown = (float) ((Math.round(myData.totalDescent * 100)) / 100.0);

        StringBuilder climbdownTxt = new StringBuilder(getResources().getString(
                R.string.summary_decline_total, spacing));
        climbdownTxt.append(climbdown).append(" m");

        if (Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Miles")) {
            climbdown = (float) ((Math.round((climbdown * Utils.CONVERT_VALUE_M_FT) * 100.0)) / 100.0);
            climbdownTxt = new StringBuilder(getResources().getString(R.string.summary_decline_total, spacing));
            climbdownTxt.append(climbdown).append(" ft");
        }

        altitude.put(text1, myData.totalAscent == Constant.NONE_VALUE ? NullVaule : climbupTxt);
        altitude.put(text2, myData.totalDescent == Constant.NONE_VALUE ? NullVaule : climbdownTxt);

        // These seven rows are always present, in this order. The position of each row is what
        // title_tag hands on when a row is tapped.
        summaryItems.add(distance);
        summaryItems.add(time);
        summaryItems.add(speed);
        summaryItems.add(hr);
        summaryItems.add(rpm);
        summaryItems.add(power);
        summaryItems.add(altitude);

        // rotor
        if (myData.oca != Constant.NONE_VALUE || myData.ocp != Constant.NONE_VALUE) {
            StringBuilder oca = new StringBuilder(getResources().getString(
                    R.string.summary_oca, spacing));
            oca.append(myData.oca);

            StringBuilder ocp = new StringBuilder(getResources().getString(
                    R.string.summary_ocp, spacing));
            ocp.append(myData.ocp);

            rotor.put(text1, myData.oca == Constant.NONE_VALUE ? NullVaule : oca);
            rotor.put(text2, myData.ocp == Constant.NONE_VALUE ? NullVaule : ocp);

            summaryItems.add(rotor);
        }

        // T1 and T2
        float TPTT1 = (float) ((Math.round(myData.avgTemperature * 100)) / 100.0);
        StringBuilder TPTT1Txt = new StringBuilder(getResources().getString(
                R.string.summary_average_temperature, spacing));
        TPTT1Txt.append(TPTT1).append(getResources().getString(R.string.summary_temp));

        if (Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Miles")) {
            TPTT1 = (float) ((Math.round(Utils.convertCelciusToFahrenheit(TPTT1) * 100)) / 100.0);
            TPTT1Txt = new StringBuilder(getResources().getString(R.string.summary_average_temperature, spacing));
            TPTT1Txt.append(TPTT1).append("°F");
        }

        float maxAtemp = (float) ((Math.round(myData.maxTemperature * 100)) / 100.0);

        StringBuilder maxAtempTxt = new StringBuilder(getResources().getString(R.string.summary_max_temperature, spacing));
        maxAtempTxt.append(maxAtemp).append(getResources().getString(R.string.summary_temp));

        if (Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Miles")) {
            maxAtemp = (float) ((Math.round(Utils.convertCelciusToFahrenheit(maxAtemp) * 100)) / 100.0);
            maxAtempTxt = new StringBuilder(getResources().getString(R.string.summary_max_temperature, spacing));
            maxAtempTxt.append(maxAtemp).append("°F");
        }

        temperature.put(text1, myData.avgTemperature == Constant.NONE_VALUE ? NullVaule
                : TPTT1Txt);
        temperature.put(text2, myData.maxTemperature == Constant.NONE_VALUE ? NullVaule
                : maxAtempTxt);

        // Temperature is always the last row, whether or not the rotor row was added.
        summaryItems.add(temperature);

        summaryAdapter = new SummaryAdapter(this, summaryItems);
        summaryList.setAdapter(summaryAdapter);
        summaryList.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Rows of view type 0 ignore taps; which rows have that type is decided by SummaryAdapter.
        if (summaryAdapter.getItemViewType(position) == 0) {
            return;
        }

        title_tag = position;
        // getParent() returns the embedding activity, so this cast needs the tab to be hosted in a
        // RecordDetailActivity. Started on its own, the parent would be null.
        RecordDetailActivity recordActivity = (RecordDetailActivity) getParent();
        recordActivity.gotoChart2Activity();

    }

    @Override
    public void onBackPressed() {
        // Back is handed to the hosting activity, so the whole container responds instead of just
        // this tab.
        getParent().onBackPressed();
    }

}
