/*
 * Builds list rows that each show a title and a line chart of one ride metric plotted against
 * distance. getView reads the row's map and passes its sample list to setChart. setChart thins the
 * samples to suit the view width and pairs each kept sample with the distance at the same index as
 * the point's x value. It then styles the chart. Axis labels go through the inner formatter, which
 * reads the unit setting every time it formats a label.
 */
package com.belleria.connect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.common.Utils;
import com.belleria.connect.record.RecordData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * List adapter where each row is a map with "title" and "value" (a list of Float or Integer
 * samples). Each row shows a line chart of the samples over the distance ridden at each sample,
 * so the value list and the distance list are indexed alike.
 */
public class CharKmAdapter extends BaseAdapter {
    private List<LinkedHashMap> mCharKmMap;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * View width in pixels; setChart uses it to decide how many samples to skip.
     */
    private int width;
    /**
     * Distance at each sample, in metres. All rows share it as their x values.
     */
    private List<Float> mDistance;
    private RecordData myData;

    public CharKmAdapter(Context context, List<LinkedHashMap> charKmMap, int w, List<Float> distance, RecordData rData) {
        mCharKmMap = charKmMap;
        mContext = context;
        width = w;
        mDistance = distance;
        myData = rData;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mCharKmMap.size();
    }

    @Override
    public Object getItem(int position) {
        return mCharKmMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = mInflater.inflate(R.layout.item_chart_km, null);
        TextView tv_title = (TextView) convertView.findViewById(R.id.titleTV);
        LineChart mChart = (LineChart) convertView.findViewById(R.id.chart);

        LinkedHashMap linkedHashMap = mCharKmMap.get(position);
        if (linkedHashMap != null && linkedHashMap.size() > 0) {
            String strTitle = (String) linkedHashMap.get("title");
            List value = (List) linkedHashMap.get("value");
            tv_title.setText(strTitle);
            // With no samples or no distance list, the row keeps its title but the chart gets no
            // data.
            if (value != null && value.size() > 0 && mDistance != null) {
                setChart(mChart, strTitle, value);
            }
        }
        return convertView;
    }

    private void setChart(LineChart chart, String strTitle, List value) {
        // About two samples per horizontal pixel, as in the time charts.
        int step = 1;
        // Below 2, width / 2 would be 0 and the division on the next line would throw, so step
        // stays 1.
        if (width >= 2) {
            // Integer division, e.g. width 400 and 1000 samples gives 1000 / 200 = 5, so every
            // fifth sample is drawn. With 100 samples the quotient is 0 and max lifts it to 1.
            step = Math.max(1, value.size() / (width / 2));
        }

        List<Entry> yVals = new ArrayList<Entry>();
        // The two lists may differ in length, so only indexes present in both are read.
        int count = Math.min(value.size(), mDistance.size());
        for (int i = 0; i < count; i = i + step) {
            Object v = value.get(i);
            // Samples must be Integer or Float. Any other type makes the cast throw
            // ClassCastException.
            float y = (v instanceof Integer) ? (Integer) v : (Float) v;
            // x is the distance in metres at the same index, which is why the axis formatter
            // divides by 1000.
            yVals.add(new Entry(mDistance.get(i), y));
        }

        LineDataSet set1 = new LineDataSet(yVals, strTitle);
        set1.setDrawValues(false);
        set1.setDrawCircles(false);
        set1.setLineWidth(1.5f);
        set1.setColor(mContext.getResources().getColor(R.color.holo_green_light));
        LineData data = new LineData();
        data.addDataSet(set1);
        chart.setData(data);

        Description description = new Description();
        // An empty text hides the chart's default description label.
        description.setText("");
        chart.setDescription(description);
        // Turns off pinch and double-tap zoom on the chart inside the list row.
        chart.setScaleEnabled(false);

        Legend legend = chart.getLegend();
        // Hides the colour marker beside the legend label.
        legend.setForm(Legend.LegendForm.NONE);

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(mContext.getResources().getColor(R.color.colorGray2));
        xAxis.setValueFormatter(new DistanceAxisValueFormatter());

        chart.getAxisLeft().setTextColor(mContext.getResources().getColor(R.color.colorGray2));
        // Only the left axis shows values.
        chart.getAxisRight().setEnabled(false);
    }

    /**
     * Metres to kilometres (or miles when the unit setting is "Miles") with one decimal: 12345
     * becomes "12.3".
     */
    public class DistanceAxisValueFormatter implements IAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            double dist = value / 1000.0;
            // The setting is read on each label, so a unit change shows at the next redraw.
            if (Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Miles")) {
                dist = dist * Utils.CONVERT_VALUE_KM_MI;
            }
            // In miles, 12345 m gives 12.345 * 0.62137 = 7.6708, then 76.708 rounds to 77, giving
            // "7.7".
            return "" + (float) (Math.round(dist * 10.0) / 10.0);
        }
    }
}
