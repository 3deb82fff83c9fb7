/*
 * Home dashboard that shows the latest workout record, a 30-day bar chart of daily distance and
 * the sync state of the last synced device. onResume sets the title, refreshes the sync indicator,
 * starts a DataTask, updates the menu and registers mReceiver; onPause unregisters it. DataTask
 * fills the last-record panel on the UI thread, sorts the last 30 days of records into day buckets
 * in the background, then draws those buckets through setChart, setupDataset and setupChart.
 * mReceiver re-runs checkDeviceSyncStatus on device status broadcasts and starts a new DataTask on
 * the FIT service broadcast. checkDeviceSyncStatus picks the icon, time text and click action of
 * the sync button from the last device's stored status.
 */
package com.belleria.connect;

import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.belleria.connect.common.Constant;
import com.belleria.connect.common.Loog;
import com.belleria.connect.common.Utils;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.device.DeviceInfo;
import com.belleria.connect.device.DeviceSettingActivity;
import com.belleria.connect.device.DeviceSyncStatus;
import com.belleria.connect.device.DeviceUsage;
import com.belleria.connect.device.MyDevice;
import com.belleria.connect.device.ble.BluetoothHelper;
import com.belleria.connect.device.ble.i3.X3Service;
import com.belleria.connect.device.ble.x2.X2Utility;
import com.belleria.connect.device.wifi.WiFiService;
import com.belleria.connect.record.RecordData;
import com.belleria.connect.record.RecordDetailActivity;
import com.belleria.connect.record.RecordFragment;
import com.belleria.connect.route.AllRouteFragment;
import com.belleria.connect.training.TrainingFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for the three navigation buttons and implements the chart selection
 * callbacks, which do nothing.
 */
public class MyConnectFragment extends Fragment implements View.OnClickListener, OnChartValueSelectedListener {
    public static final String TAG = "MyConnectFragment";

    private ImageButton mbtnRoute;
    private ImageButton mbtnTraining;
    private ImageButton mbtnRecord;

    private BarChart mChart;
    /**
     * Thirty day buckets: index 0 holds records from 29 days ago and index 29 holds today's.
     * setChartData writes it on the background thread and onPostExecute reads it on the UI thread.
     */
    private List<List<RecordData>> mlistRecordSorted = new ArrayList<>();

    /**
     * Stays null until onCreateOptionsMenu runs, so a refreshMenu call from onResume before the
     * menu exists returns without doing anything.
     */
    private Menu mMenu;
    private TextView mtvSyncStatus;
    private TextView mtvSyncTime;
    private ProgressBar mprogressbarSync;
    private ImageView mbtnSync;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked for this fragment and the device
        // shortcut and add items never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myconnect, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // findContentView reads every view through getView(), which only returns the layout after
        // onCreateView has returned it, so the lookups must happen here or later.
        findContentView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps the fragment instance across configuration changes; its fields survive, but the
        // views are inflated again and looked up again in onViewCreated.
        setRetainInstance(true);

        setViewListener();

        init();
    }

    private void findContentView() {

        mbtnRoute = (ImageButton) getView().findViewById(R.id.btnRoute);
        mbtnTraining = (ImageButton) getView().findViewById(R.id.btnTraining);
        mbtnRecord = (ImageButton) getView().findViewById(R.id.btnRecord);

        mChart = (BarChart) getView().findViewById(R.id.chart);

        // setOnClickListener makes the view clickable even with a null listener, so this
        // empty-chart overlay takes taps without doing anything.
        getView().findViewById(R.id.chartNullView)
                .setOnClickListener(null);

        mtvSyncStatus = (TextView) getView().findViewById(R.id.tvSyncStatus);
        mtvSyncTime = (TextView) getView().findViewById(R.id.tvSyncTime);
        mprogressbarSync = (ProgressBar) getView().findViewById(R.id.progressbarSync);
        mbtnSync = (ImageView) getView().findViewById(R.id.btnSync);

    }

    private void setViewListener() {
        mbtnRoute.setOnClickListener(this);
        mbtnTraining.setOnClickListener(this);
        mbtnRecord.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().setTitle(R.string.title_myconnect);
        ((MainActivity) getActivity()).setNavigationView(TAG);

        // Runs in this order on every resume: sync indicator from the database, then the async
        // data load, then the menu items, which depend on whether a last sync device exists.
        checkDeviceSyncStatus();
        new DataTask().execute();
        refreshMenu();

        // The first three actions are device status changes that only refresh the sync indicator;
        // the fourth reloads the record panel and chart.
        IntentFilter intentfilter = new IntentFilter();
        //wifi
        intentfilter.addAction("WiFiService.WiFi.Status.Changed");
        //x3
        intentfilter.addAction("X3Service.Status.Changed");
        //x2
        intentfilter.addAction("com.belleria.connect.device.ble.x2.X2Service.ACTION_X2_STATUS_CHANGED");

        intentfilter.addAction("com.eten.connect.action.FITSERVICE");

        // Registered on the host activity in each onResume and unregistered in onPause, so
        // registrations stay paired one to one.
        getActivity().registerReceiver(mReceiver, intentfilter);

    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        uninit();
    }

    private void init() {

        LinearLayout layoutSpeed = (LinearLayout) getView().findViewById(R.id.layoutSpeed);

        LinearLayout layoutDuration = (LinearLayout) getView().findViewById(R.id.layoutDuration);

        LinearLayout layoutDistance = (LinearLayout) getView().findViewById(R.id.layoutDistance);

        // Runs before every draw pass and sets the right padding of all three stat rows to the
        // speed row's measured height. For example, a height of 120 px gives each row 120 px of
        // right padding. Returning true lets the draw go ahead.
        layoutSpeed.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                int height = layoutSpeed.getMeasuredHeight();
                layoutSpeed.setPadding(0, 0, height, 0);
                layoutDuration.setPadding(0, 0, height, 0);
                layoutDistance.setPadding(0, 0, height, 0);

                return true;
            }
        });

    }


    /**
     * Empty body, called from onDestroyView.
     */
    private void uninit() {

    }

    @Override
    public void onClick(View v) {

        // Matches the clicked view by identity against the stored buttons and asks MainActivity to
        // swap in the target fragment under that fragment's TAG. Any other view is ignored.
        if (v == mbtnRoute) {

            ((MainActivity) getActivity()).switchFragment(new AllRouteFragment(), AllRouteFragment.TAG);

        } else if (v == mbtnTraining) {

            ((MainActivity) getActivity()).switchFragment(new TrainingFragment(), TrainingFragment.TAG);

        } else if (v == mbtnRecord) {

            ((MainActivity) getActivity()).switchFragment(new RecordFragment(), RecordFragment.TAG);
        }
    }


    /**
     * Turns each day bucket into one bar: it sums the records' distance, divides by 1000 and, when
     * the unit setting reads "Miles", multiplies by Utils.CONVERT_VALUE_KM_MI. For example,
     * records of 2500 and 1500 give 4000 / 1000 = 4.0 on the bar. An empty bucket gives a
     * zero-height bar.
     */
    private void setChart(BarChart barChart, String xAxisName, List<List<RecordData>> listData) {
        List<BarEntry> entries = new ArrayList<BarEntry>();

        for (int i = 0; i < listData.size(); i++) {

            float distance = 0;
            for (RecordData record : listData.get(i)) {
                distance += record.distance;
            }

            float drawData = (float) (distance / 1000.0);

            if (Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Miles")) {//miles
                drawData = (float) (Utils.CONVERT_VALUE_KM_MI * drawData);
            }

            // Bars sit at x = 1..30 so that LevelXAxisValueFormatter's value - 30 turns x = 30
            // into today and x = 1 into 29 days ago.
            entries.add(new BarEntry(i + 1, drawData));
        }

        if (isAdded()) {
            getResources().getDrawable(R.drawable.fillbackgroung, null);
        }

        // The name passed in becomes the dataset label; setupChart hides the legend that would
        // show it.
        BarDataSet set = new BarDataSet(entries, xAxisName);
        setupDataset(set);

        // A fresh BarData replaces the chart's data on every call, so a repeated DataTask redraws
        // the chart rather than adding bars.
        BarData data = new BarData();
        data.addDataSet(set);
        barChart.setData(data);
        barChart.setScaleEnabled(false);

        setupChart(barChart, xAxisName);
    }

    /**
     * Blanks the description, hides the legend form and makes its text transparent, puts date
     * labels under the bars without grid or axis lines, starts the left axis at zero and turns off
     * the right axis.
     */
    private void setupChart(BarChart chart, String xAxisName) {

        Description description = new Description();
        description.setText("");

        chart.setDescription(description);
        chart.setScaleEnabled(false);

        chart.setEnabled(false);

        Legend legend = chart.getLegend();
        legend.setForm(Legend.LegendForm.NONE);
        legend.setTextColor(Color.parseColor("#00000000"));

        int textColor = Color.parseColor("#ff7e7e90");

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextSize(10f);

        xAxis.setTextColor(textColor);
        // Labels are computed from the current time when the axis is drawn, not from the time the
        // buckets were built.
        xAxis.setValueFormatter(new LevelXAxisValueFormatter());

        //YAxis
        YAxis leftAxis = chart.getAxisLeft();
        // Summed distances cannot be negative, so pinning the minimum at zero keeps every bar
        // starting from the baseline.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setTextSize(15f);

        leftAxis.setTextColor(textColor);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

    }

    /**
     * Styles the bar set: no icons or value labels over the bars, a 1.5 border width and one fill
     * colour for all bars.
     */
    private void setupDataset(BarDataSet set) {

        set.setDrawIcons(false);
        set.setDrawValues(false);

        int fillColor = Color.parseColor("#ff97c23d");

        if (isAdded()) {
            getResources().getDrawable(R.drawable.fillbackgroung, null);
        }

        set.setBarBorderWidth(1.5f);
        set.setColor(fillColor);

        // Loads the typeface from the app assets on every call; it applies only to value labels,
        // which are turned off above.
        set.setValueTypeface(Typeface.createFromAsset(MainApplication.mContext.getAssets(), "OpenSans-Light.ttf"));

    }

    /**
     * Fills the last-record panel from the first element of queryLastRecord's result. When the
     * list is empty the panel keeps whatever it showed before and gets no click handler.
     */
    private void setLastData() {

        List<RecordData> listLastRecord = DataBaseUtils.queryLastRecord(getActivity(), 0);

        if (listLastRecord.size() > 0) {

            LinearLayout layoutRecord = (LinearLayout) getView().findViewById(R.id.layoutRecord);
            TextView tvSpeed = (TextView) getView().findViewById(R.id.tvSpeed);
            TextView tvDuration = (TextView) getView().findViewById(R.id.tvDuration);
            TextView tvDistance = (TextView) getView().findViewById(R.id.tvDistance);

            TextView tvLastRecordTime = (TextView) getView().findViewById(R.id.tvLastRecordTime);

            RecordData record = listLastRecord.get(0);

            int SpannablePosition = 0;
            int SpannableLength = 0;

            String textDistance = Utils.getDistance(record.distance);
            // The plain text is set before the span work, so it stays on screen if the span step
            // throws.
            tvDistance.setText(textDistance);
            try {

                // Finds where the unit suffix starts so only the suffix is shrunk. It looks for
                // "km", then "m", and when the unit setting is not "Kilometers" it looks for "mi",
                // then "ft". For example, "5.20 km" gives position 5 and length 7, and the span
                // shrinks "km" to 70% size. If no suffix is found the position is -1, setSpan
                // throws, and the catch leaves the plain text.
                SpannablePosition = textDistance.indexOf("km");
                if (SpannablePosition == -1) {
                    SpannablePosition = textDistance.indexOf("m");
                }

                if (!Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Kilometers")) {
                    SpannablePosition = textDistance.indexOf("mi");
                    if (SpannablePosition == -1) {
                        SpannablePosition = textDistance.indexOf("ft");
                    }
                }

                SpannableLength = textDistance.length();

                Spannable sp = new SpannableString(textDistance);
                sp.setSpan(new RelativeSizeSpan(0.7f),
                        SpannablePosition, SpannableLength,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                tvDistance.setText(sp);

            } catch (Exception e) {
                e.printStackTrace();
            }

            String textDuration = Utils.getDuration(record.totalTime);
            tvDuration.setText(textDuration);

            // A stored NONE_VALUE average speed is shown as 0 rather than formatted as a number.
            float speed = (record.avgSpeed == Constant.NONE_VALUE) ? 0.0f : record.avgSpeed;

            String textSpeed = Utils.getSpeed(speed);
            tvSpeed.setText(textSpeed);
            try {

                // Only one suffix is searched for speed: "km" in kilometre mode, otherwise "mi". A
                // miss falls through to the catch the same way as for distance.
                if (Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Kilometers")) {
                    SpannablePosition = textSpeed.indexOf("km");
                } else {
                    SpannablePosition = textSpeed.indexOf("mi");
                }

                SpannableLength = textSpeed.length();

                Spannable sp = new SpannableString(textSpeed);
                sp.setSpan(new RelativeSizeSpan(0.7f),
                        SpannablePosition, SpannableLength,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                tvSpeed.setText(sp);

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                Date date = record.startTime;
                // Shows only the start date; if formatting throws, the label keeps its earlier
                // text.
                tvLastRecordTime.setText(new SimpleDateFormat("yyyy/MM/dd").format(date));

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Tapping the panel opens RecordDetailActivity with the record serialized under the
            // "MyData" key. A later DataTask replaces this listener with one for the newer record.
            layoutRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MyData", record);
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), RecordDetailActivity.class);
                    startActivity(intent);
                }
            });

        }
    }

    /**
     * Builds 30 empty buckets, then reads records from 00:00:00.000 twenty-nine days ago through
     * 23:59:59.999 today, which spans 30 calendar days. For example, on the 30th of a month the
     * window starts at midnight on the 1st.
     */
    private void setChartData() {

        List<List<RecordData>> listRecordSorted = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            listRecordSorted.add(new ArrayList<RecordData>());
        }

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 23);
        today.set(Calendar.MINUTE, 59);
        today.set(Calendar.SECOND, 59);
        today.set(Calendar.MILLISECOND, 999);

        Calendar day30before = Calendar.getInstance();
        day30before.add(Calendar.DAY_OF_MONTH, -29);
        day30before.set(Calendar.HOUR_OF_DAY, 0);
        day30before.set(Calendar.MINUTE, 0);
        day30before.set(Calendar.SECOND, 0);
        day30before.set(Calendar.MILLISECOND, 0);


        Loog.d(TAG, "setChartData~");
        Loog.d(TAG, "  today:" + Utils.getDateTime("yyyy-MM-dd HH:mm:ss", today.getTimeInMillis()));
        Loog.d(TAG, "  day30before:" + Utils.getDateTime("yyyy-MM-dd HH:mm:ss", day30before.getTimeInMillis()));
        // The trailing 0 is the same argument queryLastRecord receives in setLastData.
        List<RecordData> listRecord = DataBaseUtils.readRecordDataForDate(getActivity(), day30before.getTimeInMillis(), today.getTimeInMillis(), 0);

        Loog.d(TAG, "listRecord size:" + listRecord.size());

        for (RecordData record : listRecord) {
            Date date = record.startTime;
            Calendar recordDay = Calendar.getInstance();
            recordDay.setTime(date);

            // The bucket index is 29 - diffDays: a record from today with diffDays 0 lands in
            // bucket 29, and one with diffDays 29 lands in bucket 0.
            int diffDays = Utils.daysOfTwo(recordDay, today);

            Loog.d(TAG, "  record:" + Utils.getDateTime("yyyy-MM-dd HH:mm:ss", recordDay.getTimeInMillis()));
            Loog.d(TAG, "  diffdays:" + diffDays);

            listRecordSorted.get(29 - diffDays).add(record);
        }

        // The buckets are built in a local list and only then assigned to the field that
        // onPostExecute passes to setChart.
        mlistRecordSorted = listRecordSorted;
        Loog.d(TAG, "mlistRecordSorted size:" + mlistRecordSorted.size());
    }

    /**
     * Selecting a bar has no effect.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Maps an x value back to a date label as MM/dd: it shifts the current date by value - 30
     * days. x = 30 shows today, and x = 1 shows 29 days earlier, which mirrors setChart's i + 1
     * placement.
     */
    public class LevelXAxisValueFormatter implements IAxisValueFormatter {

        @Override
        public String getFormattedValue(float value, AxisBase axis) {

            Calendar calendar = Calendar.getInstance();

            // The cast truncates any fraction, so an axis value of 29.7 gives i = -1, the same
            // label as 29.
            int i = (int) value - 30;
            calendar.add(Calendar.DAY_OF_YEAR, i);

            return "" + Utils.getDateTime("MM/dd", calendar.getTimeInMillis());
        }
    }

    /**
     * Splits the refresh across threads. onPreExecute fills the panel on the UI thread,
     * doInBackground does the ranged database read and bucketing, and onPostExecute draws on the
     * UI thread. onResume and the FIT broadcast can each start a task, and each task replaces
     * mlistRecordSorted wholesale.
     */
    private class DataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            setLastData();
        }

        @Override
        protected Void doInBackground(Void... params) {

            setChartData();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            setChart(mChart, "", mlistRecordSorted);

        }

    }

    /**
     * The three device status actions only refresh the sync indicator. The FIT service action
     * starts a new DataTask so a freshly parsed record shows up in the panel and chart.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Loog.d(TAG, "mReceiver~ " + action);

            if (action != null &&
                    ((action.equals("WiFiService.WiFi.Status.Changed")) ||
                    (action.equals("X3Service.Status.Changed")) ||
                    (action.equals("com.belleria.connect.device.ble.x2.X2Service.ACTION_X2_STATUS_CHANGED")))
                    ) {
                checkDeviceSyncStatus();
            } else if (action.equals("com.eten.connect.action.FITSERVICE")) {
                Loog.d(TAG, " FIT PARSER OK");
                new DataTask().execute();
            }

        }
    };

    /**
     * Reads the last synced device and applies one of four branches. SCAN, CONNECT, UPLOAD and
     * DOWNLOAD show the progress bar and hide the button with its listener removed. OK,
     * FAIL_DOWNLOAD and FAIL_UPLOAD show the sync icon, and a tap starts a sync. FAIL_SCAN and
     * FAIL_CONNECT show the fail icon, and a tap opens device settings. No device or DEFAULT shows
     * the unable icon. Any other status leaves the views as they were.
     */
    private void checkDeviceSyncStatus() {

        final DeviceInfo device = DataBaseUtils.getLastSyncDevice(getActivity());
        if (device != null &&
                (
                        (device.mLastStatus == DeviceSyncStatus.SCAN) ||
                                (device.mLastStatus == DeviceSyncStatus.CONNECT) ||
                                (device.mLastStatus == DeviceSyncStatus.UPLOAD) ||
                                (device.mLastStatus == DeviceSyncStatus.DOWNLOAD)
                )
                ) {
            Loog.d(TAG, "同步中");
            mprogressbarSync.setVisibility(View.VISIBLE);
            mbtnSync.setVisibility(View.GONE);
            mbtnSync.setOnClickListener(null);
        } else if (device != null &&
                (
                        (device.mLastStatus == DeviceSyncStatus.OK) ||
                                (device.mLastStatus == DeviceSyncStatus.FAIL_DOWNLOAD) ||
                                (device.mLastStatus == DeviceSyncStatus.FAIL_UPLOAD)
                )
                ) {
            Loog.d(TAG, "OK");
            mprogressbarSync.setVisibility(View.GONE);
            mbtnSync.setVisibility(View.VISIBLE);
            mbtnSync.setImageResource(R.drawable.icn_sync);
            String time = Utils.getDateTime("yyyy/MM/dd HH:mm", device.mLastStatusTimestamp);
            // A timestamp of 0 is shown as "--" instead of a formatted time.
            time = (device.mLastStatusTimestamp == 0) ? "--" : time;
            mtvSyncTime.setText(time);
            mbtnSync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // X3 needs Bluetooth LE enabled and a passing GPS check; it then sends the
                    // sync action with the device to X3Service and records usage under mWiFiID.
                    // X5E has no checks; it starts the WiFi client in WiFiService and records
                    // usage under mName. X2 has the same checks as X3 and hands off to
                    // X2Utility.SyncX2. When Bluetooth is off, the system enable request is shown
                    // instead. Other types do nothing.
                    switch (device.mType) {
                        case MyDevice.Type.X3:
                            if (BluetoothHelper.BLE_Enabled(getActivity())) {

                                //定位GPS
                                if (Utils.GPSCheck(getActivity())) {

                                    Intent intentService = new Intent(getActivity(), X3Service.class);
                                    intentService.setAction("X3Service.Action.sync");
                                    intentService.putExtra("X3Service.Key.Device", device);
                                    getActivity().startService(intentService);

                                    DeviceUsage.AddUsage(getActivity(), device.mWiFiID);
                                }
                            } else {
                                // Only prompts the user; no sync is started, so the user must tap
                                // the button again after enabling Bluetooth.
                                Intent mBluetoothAdapterIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivity(mBluetoothAdapterIntent);
                            }
                            break;

                        case MyDevice.Type.X5E:

                            Intent intentService = new Intent(getActivity(), WiFiService.class);
                            intentService.setAction("WiFiService.Action.Start.WiFi.Client");
                            intentService.putExtra("WiFiService.Key.Device", device);
                            getActivity().startService(intentService);
                            DeviceUsage.AddUsage(getActivity(), device.mName);
                            break;
                        case MyDevice.Type.X2:
                            if (BluetoothHelper.BLE_Enabled(getActivity())) {

                                //定位GPS
                                if (Utils.GPSCheck(getActivity())) {
                                    //connect
                                    X2Utility.SyncX2(getActivity(), device);
                                }
                            } else {
                                Intent mBluetoothAdapterIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivity(mBluetoothAdapterIntent);
                            }
                            break;
                    }

                }
            });

        } else if (device != null &&
                (
                        //同步失敗
                        (device.mLastStatus == DeviceSyncStatus.FAIL_SCAN) ||
                                (device.mLastStatus == DeviceSyncStatus.FAIL_CONNECT)
                )
                ) {
            Loog.d(TAG, "同步失敗");
            mprogressbarSync.setVisibility(View.GONE);
            mbtnSync.setVisibility(View.VISIBLE);
            mbtnSync.setImageResource(R.drawable.icn_fail);

            String time = Utils.getDateTime("yyyy/MM/dd HH:mm", device.mLastStatusTimestamp);
            time = (device.mLastStatusTimestamp == 0) ? "--" : time;
            mtvSyncTime.setText(time);

            mbtnSync.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), DeviceSettingActivity.class));
                }
            });


        } else if (device == null || device.mLastStatus == DeviceSyncStatus.DEFAULT) {
            Loog.d(TAG, "UNABLE");
            mprogressbarSync.setVisibility(View.GONE);
            mbtnSync.setVisibility(View.VISIBLE);
            mbtnSync.setImageResource(R.drawable.icn_unable);
            String time = "--";
            // The time is formatted only when a device exists with a nonzero timestamp; otherwise
            // it stays "--".
            if (device != null && device.mLastStatusTimestamp != 0) {
                time = Utils.getDateTime("yyyy/MM/dd HH:mm", device.mLastStatusTimestamp);
            }
            mtvSyncTime.setText(time);
            mbtnSync.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), DeviceSettingActivity.class));
                }
            });

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first stops items added earlier by the activity or another fragment from piling
        // up next to this fragment's menu.
        menu.clear();
        menuInflater.inflate(R.menu.menu_myconnect, menu);
        // Stores the menu so later onResume calls can toggle items without re-inflating.
        mMenu = menu;
        refreshMenu();
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    private void refreshMenu() {
        if (mMenu == null) {
            return;
        }

        DeviceInfo device = DataBaseUtils.getLastSyncDevice(getActivity());

        // Exactly one of the two items is visible: the shortcut when a last sync device exists,
        // the add item when it does not.
        mMenu.findItem(R.id.action_device_shortcut).setVisible(device != null);

        mMenu.findItem(R.id.action_device_add).setVisible(device == null);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both items open DeviceSettingActivity. The shortcut passes Target "Detail" with the
        // freshly read device, and the add item passes Target "Add".
        if (item.getItemId() == R.id.action_device_shortcut) {
            DeviceInfo device = DataBaseUtils.getLastSyncDevice(getActivity());
            Intent intent = new Intent(getActivity(), DeviceSettingActivity.class);
            intent.putExtra("Target", "Detail");
            intent.putExtra("DeviceInfo", device);
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_device_add) {
            Intent intent = new Intent(getActivity(), DeviceSettingActivity.class);
            intent.putExtra("Target", "Add");
            startActivity(intent);
        }

        // Returns the superclass result for every item, including the two handled here.
        return super.onOptionsItemSelected(item);
    }
}
