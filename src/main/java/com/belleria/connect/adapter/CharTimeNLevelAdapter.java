/*
 * Builds one list row per map: a titled line chart of a sampled series with an average line and
 * text, plus an optional horizontal bar chart of level shares. getView reads "title" and "value"
 * and passes them to setLineChart. setLineChart thins the samples by the view width and takes the
 * average from the record's stored averages, matched by title against string resources. It then
 * styles the chart through setupDataset and setupChart. When the map has "level", setLevelBarChart
 * styles the bar chart and setLevelData turns counts into percentages. The fields avg_status and
 * avgValue are shared across rows: avg_status is reset after each use, while avgValue keeps its
 * last value.
 */
package com.belleria.connect.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.common.Constant;
import com.belleria.connect.common.Utils;
import com.belleria.connect.record.RecordData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CharTimeNLevelAdapter extends BaseAdapter {
    /**
     * Each map carries "title" (String) and "value" (a List whose first element decides Float or
     * Integer handling). It may also carry "level" (a List of Integer counts), "level_title",
     * "level_text" and "colors" (int[]).
     */
    private List<LinkedHashMap> mCharTimeMap;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Sets the sampling step as value.size()/(width/2); a width below 2 makes width/2 zero, and
     * that integer division throws ArithmeticException.
     */
    private int width;
    /**
     * Source of the stored averages for speed, altitude, temperature, heart rate, cadence and
     * power; a field equal to Constant.NONE_VALUE counts as absent.
     */
    private RecordData myData;
    /**
     * Set true only when a branch in setLineChart found a usable average; setLineChart clears it
     * again before returning, so each row starts from false.
     */
    private boolean avg_status = false;
    /**
     * Not reset per row, so the fallback branches in setLineChart start from whatever the previous
     * row left, or 0 for the first row.
     */
    float avgValue=0;

    public CharTimeNLevelAdapter(Context context, List<LinkedHashMap> charTimeMap, int w, RecordData rData){
        mCharTimeMap = charTimeMap;
        mContext = context;
        width =w;
        myData = rData;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mCharTimeMap.size();
    }

    @Override
    public Object getItem(int position) {
        return mCharTimeMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call instead of reusing convertView, so limit lines and
        // chart data from an earlier row never show in this one.
        convertView = mInflater.inflate(R.layout.item_chart_fragment_time, null);
        TextView tv_title_tv = (TextView)convertView.findViewById(R.id.titleTV);
        LineChart mChart = (LineChart)convertView.findViewById(R.id.chart);
        TextView txt_avg = (TextView)convertView.findViewById(R.id.avg_value);
        LinearLayout layout_level = (LinearLayout)convertView.findViewById(R.id.layoutLevel);
        TextView tv_level_title =(TextView)convertView.findViewById(R.id.level_title);
        HorizontalBarChart mLevelChart = (HorizontalBarChart)convertView.findViewById(R.id.chartLevel);
        TextView tv_level_text =(TextView)convertView.findViewById(R.id.level_text);

        LinkedHashMap linkedHashMap = mCharTimeMap.get(position);
        // A null or empty map leaves the freshly inflated row with its layout defaults and no
        // chart data.
        if(linkedHashMap != null && linkedHashMap.size() > 0){
            String strTitle = (String) linkedHashMap.get("title");
            List value = (List) linkedHashMap.get("value");
            setLineChart(tv_title_tv,mChart,strTitle,value,txt_avg);

            // The level section is made visible only for maps with a "level" key; for other maps
            // it keeps the visibility set in the layout.
            if(linkedHashMap.containsKey("level")){
                tv_level_title.setText((String) linkedHashMap.get("level_title"));
                tv_level_text.setText((String) linkedHashMap.get("level_text"));
                layout_level.setVisibility(View.VISIBLE);
                List level = (List) linkedHashMap.get("level");
                int[] colors = (int[])linkedHashMap.get("colors");
                setLevelBarChart(mLevelChart,level,colors);
            }
        }

        return convertView;
    }

    /**
     * Plots the sampled series, sets the average text, and, when a stored average applies, adds it
     * as a limit line on the left axis.
     */
    private void setLineChart(TextView title,LineChart chart, String strTitle,List value,TextView txt_avg){
        title.setText(strTitle);

        List<Entry> yVals = new ArrayList<Entry>();
        float sumValue =0;
        Integer sumValueInt =0;
        int dataCount=0;
        float mAvg=0;

        int intcnt;
        // Example: width 720 gives width/2 = 360. With 1000 samples the step is 1000/360 = 2, so
        // every second sample is plotted. With 300 samples the step is 0 and is raised to 1.
        intcnt = ((value.size()/(width/2)));
        Log.d("TAG_TIMEINT",width+"/"+value.size()+"/"+intcnt);
        if(intcnt == 0){
            intcnt =1;
        }

        // i starts at 1 and reads value.get(i-1), so each entry's x is its sample index plus one.
        // Every element is cast to the type of the first element. With a single sample the loop
        // body never runs and dataCount stays 0.
        for (int i = 1; i < value.size(); i=i+intcnt) {
            dataCount++;
            if(value.get(0) instanceof Float ) {
                if (i == value.size()) {
                    yVals.add(new Entry(i, (Float) value.get(i-1)));
                }else{
                    yVals.add(new Entry(i, (Float) value.get(i-1)));
                }
                sumValue += (Float) value.get(i-1);
            }
            else if(value.get(0) instanceof Integer  ) {
                if (i == value.size()) {
                    yVals.add(new Entry(i, (Integer) value.get(i-1)));
                }else{
                    yVals.add(new Entry(i, (Integer) value.get(i-1)));
                }
                sumValueInt += (Integer) value.get(i-1);
            }
        }

        if(value != null && value.size() > 0) {
            LineDataSet set1;
            set1 = new LineDataSet(yVals, strTitle);
            setupDataset(set1);
            LineData data = new LineData();
            data.addDataSet(set1);


            String strAvg = mContext.getResources().getString(R.string.record_avg)+" ";
            LimitLine ll = new LimitLine(0f,"");
            // Mean of the plotted Float samples; only the distance branch uses it. With dataCount
            // 0 this is 0/0, which gives NaN.
            mAvg = sumValue / dataCount;
            // -274 marks an average that was not recorded
            if(value.get(0) instanceof Float ) {
                if(strTitle.equals(mContext.getResources().getString(R.string.record_distance))){
                    avg_status = true;
                    // Metres to kilometres with one decimal: a mean of 12345 gives 123.45, which
                    // rounds to 123 and then becomes 12.3.
                    avgValue = (float)(Math.round(mAvg/1000*10) /10.0);
                    ll= new LimitLine(avgValue,"");
                    txt_avg.setText(strAvg + avgValue);
                }else if(strTitle.equals(mContext.getResources().getString(R.string.record_speed))
                        && myData.avgSpeed!=Constant.NONE_VALUE){
                    avg_status = true;
                    // avgSpeed is rounded to one decimal and the limit line is placed on that
                    // value. The axis formatter applies the ×3.6 itself, so the line is not
                    // multiplied here.
                    avgValue = (float)(Math.round(myData.avgSpeed*10) /10.0);
                    ll= new LimitLine(avgValue,"");
                    if(Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Miles")){
                        ll= new LimitLine((float)(Math.round(avgValue*Utils.CONVERT_VALUE_KM_MI*10.0) /10.0),"");
                    }
                    // Only the text gets the ×3.6 step: avgSpeed 5.0 gives a line at 5.0 and the
                    // text 18.0, further scaled by Utils.CONVERT_VALUE_KM_MI in Miles mode.
                    avgValue *= 3.6f;

                    if(Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Miles")){
                        avgValue = (float)(Math.round(avgValue*Utils.CONVERT_VALUE_KM_MI*10.0) /10.0);
                    }
                    txt_avg.setText(strAvg + avgValue);
                }else if(strTitle.equals(mContext.getResources().getString(R.string.record_altitude))
                        && myData.avgAltitude!=Constant.NONE_VALUE){
                    avg_status = true;
                    // Rounded to one decimal first, then in Miles mode scaled by
                    // Utils.CONVERT_VALUE_M_FT and rounded again; the line and the text share the
                    // final value.
                    avgValue = (float)(Math.round(myData.avgAltitude*10) /10.0);
                    if(Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Miles")){
                        avgValue = (float)(Math.round(avgValue*Utils.CONVERT_VALUE_M_FT*10.0) /10.0);
                    }
                    ll= new LimitLine(avgValue,"");
                    txt_avg.setText(strAvg + avgValue);
                }else if(strTitle.equals(mContext.getResources().getString(R.string.record_temperature))
                        && myData.avgTemperature!=Constant.NONE_VALUE){
                    avg_status = true;
                    // In Miles mode the rounded Celsius value goes through
                    // Utils.convertCelciusToFahrenheit and is rounded to one decimal again.
                    avgValue = (float)(Math.round(myData.avgTemperature*10) /10.0);
                    if(Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Miles")){
                        avgValue = (float)(Math.round(Utils.convertCelciusToFahrenheit(avgValue)*10) /10.0);
                    }
                    ll= new LimitLine(avgValue,"");
                    txt_avg.setText(strAvg + avgValue);
                }else{
                    // No matched title, or the average is -274: the line and text use the leftover
                    // avgValue.
                    ll= new LimitLine(avgValue,"");
                    txt_avg.setText(strAvg + avgValue);
                }
            }else if(value.get(0) instanceof Integer  ) {
                // Integer series are matched to heart rate, cadence and power in that order; each
                // stored average is rounded to one decimal before use.
                if(strTitle.equals(mContext.getResources().getString(R.string.record_heart_rate))
                        && myData.avgHeartRate!=Constant.NONE_VALUE){
                    avg_status = true;
                    avgValue = (float)(Math.round(myData.avgHeartRate*10) /10.0);
                    ll= new LimitLine(avgValue,"");
                    txt_avg.setText(strAvg + avgValue);
                }else if(strTitle.equals(mContext.getResources().getString(R.string.record_tread_frequency))
                        && myData.avgCadence!=Constant.NONE_VALUE){
                    avg_status = true;
                    avgValue = (float)(Math.round(myData.avgCadence*10) /10.0);
                    ll= new LimitLine(avgValue,"");
                    txt_avg.setText(strAvg + avgValue);
                }
                else if(strTitle.equals(mContext.getResources().getString(R.string.record_power))
                        && myData.avgPower!=Constant.NONE_VALUE){
                    avg_status = true;
                    avgValue = (float)(Math.round(myData.avgPower*10) /10.0);
                    ll= new LimitLine(avgValue,"");
                    txt_avg.setText(strAvg + avgValue);
                }
                else{
                    // avg_status stays false here, so the text set on this line is replaced by the
                    // no-data message further down, and no line is added.
                    ll= new LimitLine(avgValue,"");
                    txt_avg.setText(strAvg + avgValue);
                }
            }
            // The style is applied to every LimitLine, including ones that end up not being added
            // to the axis.
            ll.setLineColor(mContext.getResources().getColor(R.color.colorWhite));
            ll.setLineWidth(1f);
            ll.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
            ll.setTextSize(15f);
            ll.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);

            // Distance sets avg_status but is kept off the axis, so it shows only the text.
            // Clearing the flag here keeps the next row from inheriting it.
            if(avg_status){
                avg_status=false;
                if(!strTitle.equals(mContext.getResources().getString(R.string.record_distance)))chart.getAxisLeft().addLimitLine(ll);
            }else{
                txt_avg.setText(strAvg + mContext.getString(R.string.no_fit_data));
            }

            // setupChart runs after setData, so axis formatters and the label count apply to the
            // data just set.
            chart.setData(data);
            chart.setScaleEnabled(false);
            setupChart(chart,strTitle);
        }
    }

    /**
     * Styles the line chart. Only distance and speed get y-axis formatters, which convert metres
     * and m/s for display; every other series shows raw axis values.
     */
    private void setupChart(LineChart chart,String strTitle) {
        // Disabled Description
        Description description = new Description();
        description.setText("");
        chart.setDescription(description);

        // Disable scaling.
        chart.setScaleEnabled(false);
        chart.setEnabled(false);

        // Hide the legend.
        Legend legend = chart.getLegend();
        // The legend is hidden by removing its form and making its text transparent, not by
        // disabling it.
        legend.setForm(Legend.LegendForm.NONE);
        legend.setTextColor(mContext.getResources().getColor(R.color.Transparent_bg));

        // Axis X
        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextSize(15f);
        xAxis.setTextColor(mContext.getResources().getColor(R.color.colorGray2));
        // x values are the 1-based sample positions from setLineChart, truncated to long and shown
        // through Utils.getDuration.
        xAxis.setValueFormatter(new MyCustomXAxisValueFormatter());
        // The axis starts at 0 even though the first entry sits at x = 1.
        xAxis.setAxisMinimum(0);
        xAxis.setLabelCount(3);
        xAxis.setSpaceMin(10);
        xAxis.setSpaceMax(50);

        // Axis Y
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);


        leftAxis.setTextSize(15f);
        leftAxis.setTextColor(mContext.getResources().getColor(R.color.colorGray2));


        // Selected by the same title strings as setLineChart, so a title that matches neither
        // keeps the default number labels.
        if(strTitle.equals(mContext.getResources().getString(R.string.record_distance))) {
            leftAxis.setValueFormatter(new MyCustomYAxisValueFormatter());
        }else if(strTitle.equals(mContext.getResources().getString(R.string.record_speed))) {
            leftAxis.setValueFormatter(new MyCustomSpeedAxisValueFormatter());
        }


        // Disabled axis right .
        chart.getAxisRight().setEnabled(false);

    }

    /**
     * The later setDrawCircles(false) is the one in effect, so the series draws as a filled cubic
     * curve without point markers.
     */
    private void setupDataset(LineDataSet set1){
        set1.setDrawCircles(true);
        set1.setDrawVerticalHighlightIndicator(false);
        set1.setDrawHorizontalHighlightIndicator(false);

        set1.setDrawValues(false);
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set1.setDrawCircles(false);
        set1.setLineWidth(1.5f);
        set1.setColor(mContext.getResources().getColor(R.color.holo_green_light));
        set1.setCircleColor(mContext.getResources().getColor(R.color.holo_green_light));
        set1.setCircleColorHole(mContext.getResources().getColor(R.color.holo_green_light));
        set1.setFillDrawable(mContext.getResources().getDrawable(R.drawable.fillbackgroung));
        set1.setDrawFilled(true);
    }



    /**
     * In a HorizontalBarChart the x axis runs vertically and holds the bar positions 10, 20, …,
     * which LevelXAxisValueFormatter turns back into 1, 2, …. The right axis shows percentages
     * through LevelYAxisValueFormatter, while the left axis labels are made transparent.
     */
    private void setLevelBarChart(final HorizontalBarChart mChart,List level,int[] colors) {
        mChart.setScaleEnabled(false);
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);

        mChart.getDescription().setEnabled(false);

        mChart.setMaxVisibleValueCount(60);

        // scaling can now only be done on x- and y-axis separately
        mChart.setPinchZoom(false);

        mChart.setDrawGridBackground(false);

        XAxis xl = mChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawAxisLine(true);
        xl.setDrawGridLines(false);
        // Granularity 10 matches the 10-unit spacing from setLevelData, so each bar gets exactly
        // one label.
        xl.setGranularity(10f);
        xl.setTextColor(mContext.getResources().getColor(R.color.colorGray2));

        xl.setValueFormatter(new LevelXAxisValueFormatter());

        YAxis yl = mChart.getAxisLeft();
        yl.setDrawAxisLine(false);
        yl.setDrawGridLines(false);
        yl.setAxisMinimum(0f);

        yl.setTextColor(mContext.getResources().getColor(R.color.Transparent_bg));

        YAxis xr = mChart.getAxisRight();
        xr.setDrawAxisLine(true);
        xr.setDrawGridLines(false);
        xr.setAxisMinimum(0f);
        xr.setTextColor(mContext.getResources().getColor(R.color.colorGray2));

        xr.setValueFormatter(new LevelYAxisValueFormatter());

        // Data is set before setFitBars so the fit uses the new bars.
        setLevelData(mChart,level,colors);

        mChart.setFitBars(true);

        // Hide the legend.
        Legend l = mChart.getLegend();
        l.setForm(Legend.LegendForm.NONE);
        l.setTextColor(mContext.getResources().getColor(R.color.Transparent_bg));

    }

    /**
     * Turns the level counts into percentages of their sum. Example: [2, 3, 5] gives a total of 10
     * and bars of 20, 30 and 50 at x = 10, 20 and 30. Elements must be Integer or the (int) cast
     * throws ClassCastException.
     */
    private void setLevelData(HorizontalBarChart mChart,List level,int[] colors) {
        ArrayList<BarEntry> values = new ArrayList<BarEntry>();
        int size = level.size();
        int total = 0;
        for(int i=0;i<size;i++){
            total = total + (int) level.get(i);
        }
        Log.d("RecordChartTimeFragment", "==================total="+total);
        for (int i = 0; i < size; i++) {
            float val =0f;
            // A total of zero leaves every bar at 0 instead of dividing by zero.
            if(total != 0){
                val=(((int)level.get(i)*1.0f/total)*100);
            }

            Log.d("RecordChartTimeFragment", "==================val="+val);
            // Bars are spaced 10 units apart; together with a bar width of 9 this leaves a gap of
            // 1 between bars.
            values.add(new BarEntry((i+1)*10, val));
        }

        // If the chart already holds data, only the values are swapped and both notify calls
        // refresh it; the colours and value formatter from the first setup stay.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();

        } else {
            BarDataSet set1;

            set1 = new BarDataSet(values, "DataSet 1");

            set1.setDrawIcons(false);
            // Colours are used per bar in order, and the library cycles through the array when
            // there are more bars than colours.
            set1.setColors(colors);

            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);

            data.setValueTextSize(10f);
            data.setValueTextColor(mContext.getResources().getColor(R.color.colorWhite));
            data.setValueFormatter(new LevelValueFormatter());


            data.setBarWidth(9f);
            mChart.setData(data);
        }
    }
    /**
     * The axis holds m/s and the label shows km/h with one decimal: 5 becomes 18.0.
     */
    public class MyCustomSpeedAxisValueFormatter implements IAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            double xval = value*3.6;
            return "" + (float)(Math.round(xval*10.0) /10.0);
        }
    }

    /**
     * The axis holds metres and the label shows kilometres with one decimal: 2500 becomes 2.5.
     */
    public class MyCustomYAxisValueFormatter implements IAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            float xval = value/1000;
            return "" + (float)(Math.round(xval*10) /10.0);
        }
    }

    public class MyCustomXAxisValueFormatter implements IAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {

            return Utils.getDuration((long)value);
        }
    }

    /**
     * Percentages are truncated, not rounded: 33.7 is shown as "33%".
     */
    public class LevelYAxisValueFormatter implements IAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            int xval = (int)value;
            String strValue = xval +"%";
            return ""+strValue;
        }
    }

    /**
     * Undoes the ×10 spacing from setLevelData: x = 30 is labelled "3".
     */
    public class LevelXAxisValueFormatter implements IAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            int intlevel = (int)value;

            return ""+intlevel/10;
        }
    }

    /**
     * Adding 0.5 before truncation rounds halves up for these non-negative percentages: 33.5
     * becomes "34%" and 33.4 becomes "33%".
     */
    public class LevelValueFormatter implements IValueFormatter {
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            int xval = (int)(value+0.5);
            String strValue = xval +"%";
            return ""+strValue;
        }
    }

    /**
     * Five-colour palette meant to be passed in a row's "colors"; its entries map to level bars in
     * order.
     */
    public static final int[] HeartRate_COLORS = {
            ColorTemplate.rgb("#888888"),ColorTemplate.rgb("#10a9ed"),ColorTemplate.rgb("#72eb24"),
            ColorTemplate.rgb("#ff9f0d"), ColorTemplate.rgb("#ff003b")
    };
    /**
     * Seven-colour palette meant to be passed in a row's "colors"; its entries map to level bars
     * in order.
     */
    public static final int[] Power_COLORS = {
            ColorTemplate.rgb("#888888"),ColorTemplate.rgb("#10a9ed"),ColorTemplate.rgb("#72eb24"),
            ColorTemplate.rgb("#ffff00"),
            ColorTemplate.rgb("#ff9f0d"), ColorTemplate.rgb("#ff003b"),ColorTemplate.rgb("#7c01f9")
    };
}
