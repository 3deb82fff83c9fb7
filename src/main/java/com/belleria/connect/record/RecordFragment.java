/*
 * Shows a month calendar of stored records with month totals for distance and time, and lists the
 * records for one chosen day. Records come from DataBaseUtils queries over millisecond ranges
 * built from Date fields. Each month load resets PRIME_TABLE and marks the days that have records;
 * the decorators read those marks to color those days and disable the rest. At start the view
 * jumps to the day of the latest record, and a FitService broadcast, relayed through mHandler,
 * repeats that load. A tap opens a detail screen, and a long press asks before deleting a record
 * and its files.
 */
package com.belleria.connect.record;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.belleria.connect.FitService;
import com.belleria.connect.MainActivity;
import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.common.Utils;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.uiComp.MyDialogFragment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RecordFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private View mView = null;
    private String activity_TAG = "TAG";
    private TextView mFragmentDistance;
    private TextView mFragmentTime;
    private TextView mTitleText;
    /**
     * Used only to count how many whole multiples of this value the stored total distance holds,
     * shown in the title.
     */
    private float EarthCircumference = 40075;
    List<RecordData> mDataList;
    List<RecordData> newFit;
    List<File> newFile;
    /**
     * The same action string is used to register the receiver and to check incoming intents in
     * FitBroadcastReceiver.
     */
    private static final String BROADCAST_ACTION = "com.eten.connect.action.FITSERVICE";
    private MaterialCalendarView widget;
    private FitService mFitService = null;
    /**
     * Registered in onResume and unregistered in onDestroyView.
     */
    FitBroadcastReceiver receiver = new FitBroadcastReceiver();
    /**
     * Kept as a field so the listeners and setLastData can move the black highlight and then
     * invalidate the decorators.
     */
    private final OneDayDecorator oneDayDecorator = new OneDayDecorator();
    public static final String TAG = RecordFragment.class.getSimpleName();

    private TextView mNonData;
    private ListView listView;
    private RecordListViewAdapter mRecordListViewAdapter;

    /**
     * On connect, keeps the service reference and acts only when getDataUpMessenger() is above
     * zero. Folder status 0 is first set to 2 and then dataUpNewFile(-1) is called. Status 1 turns
     * setReceiver on, and any other status does nothing.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name,
                                       IBinder binder) {
            mFitService = ((FitService.LocalBinder) binder).getService();
            if(mFitService.getDataUpMessenger() > 0){
                Log.d("TAG_serviceMessenger", mFitService.getDataUpMessenger() + "");
                if (mFitService.getFolderStatus_INT() == 0) {
                    mFitService.setFolderStatus_INT(2);
                    mFitService.dataUpNewFile(-1);
                } else if (mFitService.getFolderStatus_INT() == 1) {
                    mFitService.setReceiver(true);
                }
            }

        }

        public void onServiceDisconnected(ComponentName name) {
            Log.d("TAG_service", "onServiceDisconnected()" +name.getClassName());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before onViewCreated, so widget is assigned here before findContentView and
        // setLastData use it.
        mView = inflater.inflate(R.layout.fragment_record, container, false);

        widget = (MaterialCalendarView) mView.findViewById(R.id.calendarView);
        // The week starts on the first day given by the device locale's Calendar.
        widget.state().edit()
                .setFirstDayOfWeek(Calendar.getInstance().getFirstDayOfWeek())
                .commit();
        widget.setCurrentDate(Calendar.getInstance());

        // The decorators read PRIME_TABLE and oneDayDecorator when days are drawn, so code that
        // changes either must call invalidateDecorators afterwards.
        widget.addDecorators(
                new SelectDecorator(),
                new Decorator(),
                new DisDecorator(),
                oneDayDecorator
        );
        widget.clearSelection();
        widget.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                // The query bounds span the picked day from 00:00:00 to 23:59:59.999 local time.
                Date startDate = date.getCalendar().getTime();
                startDate.setHours(0);
                startDate.setMinutes(0);
                startDate.setSeconds(0);
                Date endDate = date.getCalendar().getTime();
                endDate.setHours(23);
                endDate.setMinutes(59);
                endDate.setSeconds(59);
                // The end bound drops the milliseconds and adds 999, so 23:59:59.412 becomes
                // 23:59:59.999 and the range covers the whole last second.
                List<RecordData> mDatalist = DataBaseUtils.readRecordDataForDate(getActivity(),
                        startDate.getTime(), endDate.getTime() / 1000 * 1000 + 999, 0);
                // When the day has records, a new adapter replaces the list. When it has none, the
                // current adapter's list is emptied in place so no rows show.
                if(mDatalist != null && mDatalist.size() > 0){
                    mRecordListViewAdapter = new RecordListViewAdapter(getActivity(), mDatalist);
                    listView.setAdapter(mRecordListViewAdapter);

                    mRecordListViewAdapter.notifyDataSetChanged();
                }else {
                    mRecordListViewAdapter =((RecordListViewAdapter) listView.getAdapter());
                    mRecordListViewAdapter.clearData();
                    mRecordListViewAdapter.notifyDataSetChanged();
                }

                // Moves the black highlight to the tapped day.
                oneDayDecorator.setDate(date.getDate());
                widget.invalidateDecorators();
            }
        });

        widget.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // Selection and the day list are cleared on every page change. Totals are zeroed
                // only once an adapter exists, and are written again below only when the new month
                // has records.
                widget.clearSelection();
                if (mRecordListViewAdapter != null){
                    mRecordListViewAdapter = ((RecordListViewAdapter) listView.getAdapter());
                    mRecordListViewAdapter.clearData();
                    mRecordListViewAdapter.notifyDataSetChanged();
                    mFragmentDistance.setText(Utils.getDistance(0.0));
                    mFragmentTime.setText("0" + getResources().getString(R.string.m));
                }

                // Passes the listener's month plus one, because getDataListWithDate expects a
                // 1-based month.
                List<RecordData> mDatalist = getDataListWithDate(date.getMonth() + 1, date.getYear());
                setDefaultPRIME_TABLE();
                if(mDatalist != null && mDatalist.size() > 0){
                    float distance = 0;
                    long TotalTime = 0;
                    for(RecordData record_next :mDatalist){
                        // Marks the record's day of month, so a record starting on the 14th sets
                        // PRIME_TABLE[14]. Its distance and seconds are added to the month totals.
                        PRIME_TABLE[(record_next.startTime.getDate())] = true;
                        distance += record_next.distance;
                        TotalTime += record_next.totalTime;
                    }
                    setTotalValueText(distance, TotalTime);
                }


                // Clears the single-day highlight, since no day is selected after the page change.
                oneDayDecorator.setDate(null);
                widget.invalidateDecorators();
            }
        });

        return mView;
    }

    /**
     * Writes the distance through Utils.getDistance and formats the seconds in three bands. Above
     * 356400 (99 hours) it shows hours only, so 400000 gives 111 hr. From 3600 it shows hours plus
     * the leftover minutes, so 7380 gives 2 hr 3 min. Below 3600 it shows minutes only, so 125
     * gives 2 min. Partial units are truncated.
     */
    private void setTotalValueText(float distance, long TotalTime){
        mFragmentDistance.setText(Utils.getDistance(distance));
        if(TotalTime > 356400){
            // more than 99 hours: show hours only
            long hr = TotalTime / 3600;
            mFragmentTime.setText(hr + getResources().getString(R.string.hr));
        }else if(TotalTime >= 3600){
            long min = (TotalTime % 3600) / 60;
            long hr = TotalTime / 3600;
            mFragmentTime.setText(hr + getResources().getString(R.string.hr) + " "
                    + min + getResources().getString(R.string.m));
        }else if(TotalTime < 3600){
            long min = TotalTime / 60;
            mFragmentTime.setText(min + getResources().getString(R.string.m));
        }
    }


    /**
     * Returns the records from 00:00:00 on the first day to 23:59:59.999 on the last day of the
     * given 1-based month. Date counts years from 1900, so 2024 is stored as 124.
     */
    public List<RecordData> getDataListWithDate(int month ,int year){
        Date date = new Date();
        date.setYear(year - 1900);
        // The day is set to 1 before the month, so today's day number cannot overflow a shorter
        // target month.
        date.setDate(1);
        date.setMonth(month - 1);
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        Date end_Date = new Date();
        end_Date.setYear(year - 1900);
        end_Date.setMonth(month - 1);
        // Picks the last day of the month; a month outside 1-12 sets no day.
        switch (month){
            case 1:case 3:case 5:case 7:case 8:case 10:case 12:
                end_Date.setDate(31);
                break;
            // Gregorian rule: 2024 and 2000 give 29, while 1900 and 2023 give 28.
            case 2:
                // February has 29 days in leap years
                end_Date.setDate(((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) ? 29 : 28);
                break;
            case 4:case 6:case 9:case 11:
                end_Date.setDate(30);
                break;
        }
        // Setting the month again undoes a rollover from the first setMonth. On the 31st with
        // month 4, setMonth(3) gives April 31, which becomes May 1. Then setDate(30) gives May 30,
        // and this call brings it back to April 30.
        end_Date.setMonth(month - 1);
        end_Date.setHours(23);
        end_Date.setMinutes(59);
        end_Date.setSeconds(59);
        // Uses the same end-of-second rounding as onDateSelected.
        List<RecordData> mDatalist = DataBaseUtils.readRecordDataForDate(this.getActivity(),
                date.getTime(), end_Date.getTime() / 1000 * 1000 + 999, 0);
        return mDatalist;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findContentView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment instance, with its fields and service reference, across activity
        // re-creation.
        setRetainInstance(true);
        setViewListener();
        init();
    }

    /**
     * Finds the views before setLastData writes to them. The title gets placeholder values first,
     * which setLastData then replaces with the stored totals.
     */
    private void findContentView() {
        mFragmentDistance = (TextView) mView.findViewById(R.id.Record_FragmentDistance);
        mFragmentTime = (TextView) mView.findViewById(R.id.Record_FragmentTime);
        mTitleText = (TextView) mView.findViewById(R.id.title_text);
        mNonData = (TextView) mView.findViewById(R.id.non_data);

        listView = (ListView) mView.findViewById(R.id.recordListView);
        mTitleText.setText(getResources().getString(R.string.record_excitation,"xxx","xxx"));

        setLastData();
    }

    /**
     * Reads the stored total into the title. If any record exists, it pages the calendar to the
     * latest record's date, marks that month in PRIME_TABLE and sets the month totals. It then
     * selects and highlights that day and lists its records. With no records, only the title
     * changes.
     */
    private void setLastData(){
        // The preference is stored as a string, parsed with Float.valueOf, and defaults to "0.0".
        float s = Float.valueOf((getActivity().getSharedPreferences("FIT_DATAUP_SIGN",
                Context.MODE_PRIVATE)).getString("DB_TOTAL_DISTANCE", "0.0"));
        // The value is divided by 1000 and rounded to two decimals, so 1234567 gives 1234.57.
        // circle is the whole number of EarthCircumference multiples: 0 here, and 2 for a result
        // of 80150.
        float result = (float) (Math.round((s / 1000f)*100f) / 100.0);
        int circle = (int)(result / EarthCircumference);
        mTitleText.setText(getResources().getString(R.string.record_excitation,String.valueOf(circle),String.valueOf(result)));
        // Element 0 of queryLastRecord is taken as the latest record.
        mDataList = DataBaseUtils.queryLastRecord(getActivity(), 0);
        if (mDataList != null  && mDataList.size() > 0){
            Date lastDay = mDataList.get(0).startTime;

            List<RecordData> mDatalist = getDataListWithDate(lastDay.getMonth() + 1, (lastDay.getYear()+1900));

            // Builds midnight-to-end-of-day bounds from the latest record's year, month and day,
            // with the same end-of-second rounding used elsewhere.
            Date startDate = new Date(lastDay.getYear(),lastDay.getMonth(),lastDay.getDate());
            startDate.setHours(0);
            startDate.setMinutes(0);
            startDate.setSeconds(0);
            Date endDate = new Date(lastDay.getYear(),lastDay.getMonth(),lastDay.getDate());
            endDate.setHours(23);
            endDate.setMinutes(59);
            endDate.setSeconds(59);
            List<RecordData> mDatalist_lastDay = DataBaseUtils.readRecordDataForDate(this.getActivity(),
                    startDate.getTime(), endDate.getTime() / 1000 * 1000 + 999, 0);
            // Pages the calendar before the selection and highlight are placed on the same date.
            widget.setCurrentDate(lastDay);
            float distance = 0;
            long TotalTime = 0;
            setDefaultPRIME_TABLE();
            if (mDatalist != null && mDatalist.size() > 0) {
                for (RecordData record_next : mDatalist) {
                    PRIME_TABLE[(record_next.startTime.getDate())] = true;
                    distance += record_next.distance;
                    TotalTime += record_next.totalTime;
                }
            }

            if (mFragmentDistance != null && mFragmentTime != null){
                setTotalValueText(distance, TotalTime);
            }
            widget.setSelectedDate(lastDay);

            oneDayDecorator.setDate(lastDay);
            widget.invalidateDecorators();

            // When that day has no rows, the adapter already on the list stays in place.
            if(mDatalist_lastDay != null  && mDatalist_lastDay.size() > 0){
                mRecordListViewAdapter = new RecordListViewAdapter(getActivity(), mDatalist_lastDay);
                listView.setAdapter(mRecordListViewAdapter);
            }

            // The click and long-click listeners are attached only when at least one record
            // exists.
            listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(this);
        }
    }

    private void init() {

    }

    private void setViewListener() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The host activity must be a MainActivity, or this cast throws.
        getActivity().setTitle(R.string.title_record);
        ((MainActivity)getActivity()).setNavigationView(TAG);
        // Starts and binds FitService only while no service reference is held, then listens for
        // BROADCAST_ACTION until onDestroyView.
        initService();
        IntentFilter intentFilter = new IntentFilter(BROADCAST_ACTION);
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(receiver);
    }

    private void uninit(){
        if (mFitService != null){
            if (mFitService.getDataUpMessenger() > 0) {
                Intent mAlarmIntent = new Intent(getActivity(), FitService.class);
                getActivity().getApplicationContext().unbindService(mServiceConnection);
                getActivity().stopService(mAlarmIntent);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Takes the tapped record from the adapter currently on the list and passes it to
        // RecordDetailActivity as a Serializable extra under "MyData".
        Intent intent_RecordDetail = new Intent();
        Bundle bundle = new Bundle();

        RecordData myData;
        mRecordListViewAdapter = ((RecordListViewAdapter) listView.getAdapter());
        myData = mRecordListViewAdapter.getList().get(position);

        bundle.putSerializable("MyData", myData);

        intent_RecordDetail.putExtras(bundle);
        intent_RecordDetail.setClass(getActivity(), RecordDetailActivity.class);
        startActivity(intent_RecordDetail);
    }



    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // The record is captured before the dialog opens, so the callback deletes the row that was
        // long-pressed.
        final RecordData mRecordData = mRecordListViewAdapter.getList().get(position);

        MyDialogFragment.TwoBtnDialogCallback callback = new MyDialogFragment.TwoBtnDialogCallback() {
            @Override
            public void clickPositiveButton() {
                final String DataPath = mRecordData.getDataPath();
                if(DataBaseUtils.deleteRecord(RecordFragment.this.getActivity(),mRecordData) != -1 && !DataPath.isEmpty()){
                    final String dir_path = DataPath.substring(0, DataPath.lastIndexOf("/"));
                    final String finalName_ = DataPath.substring(DataPath.lastIndexOf("/") +1, DataPath.length() ).replace(".fit", "");
                    File dir = new File(dir_path);
                    File[] matched = dir.listFiles(new FilenameFilter() {  //指定文件過濾器
                        @Override
                        public boolean accept(File dir, String filename) {
                            if(filename.startsWith(finalName_)){
                                return true;
                            }else{
                                return false;
                            }

                        }
                    });
                    // listFiles can return null, for instance when the folder is missing; an empty
                    // array then skips the loop.
                    for (File file : matched != null ? matched : new File[0]) {
                        if(file.exists()){
                            file.delete();
                        }
                    }
                    // Deletes the record's own file if it still exists after the prefix pass.
                    File mfit_file = new File(DataPath);
                    if(mfit_file.exists()){
                        mfit_file.delete();
                    }
                    // The start date is read before the row is removed from the adapter's list,
                    // and the list is then redrawn.
                    Date removed_Date = mRecordListViewAdapter.getList().get(position).startTime;
                    mRecordListViewAdapter.getList().remove(position);
                    mRecordListViewAdapter.notifyDataSetChanged();
                    // Recomputes the totals and day marks for the month shown in the calendar,
                    // writing zeros when no records are left.
                    List<RecordData> mDatalist = getDataListWithDate(widget.getCurrentDate().getMonth() + 1, widget.getCurrentDate().getYear());
                    setDefaultPRIME_TABLE();
                    if(mDatalist != null && mDatalist.size() > 0){
                        float distance = 0;
                        long TotalTime = 0;
                        for(RecordData record_next :mDatalist){
                            PRIME_TABLE[(record_next.startTime.getDate())] = true;
                            distance += record_next.distance;
                            TotalTime += record_next.totalTime;
                        }
                        setTotalValueText(distance, TotalTime);
                    }else {
                        setTotalValueText(0, 0);
                    }
                    //delete dot
                    boolean isRefresh = true;
                    // Marks the removed record's month on top of the current marks and checks
                    // whether any record remains on the removed day. If none does, setLastData
                    // reloads the view around the latest remaining record.
                    List<RecordData> mDatalist_ = getDataListWithDate(removed_Date.getMonth() + 1, (removed_Date.getYear()+1900));
                    if(mDatalist_ != null && mDatalist_.size() > 0){
                        for(RecordData record_next :mDatalist_){
                            int dot_day = record_next.startTime.getDate();
                            PRIME_TABLE[dot_day] = true;
                            if(removed_Date.getDate() == dot_day){
                                isRefresh = false;
                            }
                        }
                    }

                    widget.invalidateDecorators();
                    if(isRefresh){
                        setLastData();
                    }
                }
            }

            @Override
            public void clickNegativeButton() {

            }
        };

        // The dialog's title, button and message texts are passed to MyDialogFragment by key.
        HashMap<String, String> param_str = new HashMap<String, String>();
        param_str.put("title_text", MainApplication.mContext.getString(R.string.prompt));
        param_str.put("pos_btn_text", MainApplication.mContext.getString(R.string.ok));
        param_str.put("neg_btn_text", MainApplication.mContext.getString(R.string.cancel));
        param_str.put("msg_text", MainApplication.mContext.getString(R.string.delete_record_msg));

        MyDialogFragment myDialogFragment = new MyDialogFragment(callback, param_str);
        myDialogFragment.show(getFragmentManager(), "Delete");
        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;

    }


    /**
     * Runs on the main thread when BROADCAST_ACTION arrives and posts message 1, which mHandler
     * turns into a setLastData reload.
     */
    public class FitBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().toString().equals(BROADCAST_ACTION)){
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
                Log.d(TAG, "Receive_up ui");
            }
        }
    }

    private void initService() {
        // Binds through the application context, so onDestroy unbinds through the same context.
        if(mFitService == null){
            Intent mAlarmIntent = new Intent(getActivity(), FitService.class);
            getActivity().startService(mAlarmIntent);
            getActivity().getApplicationContext().bindService(mAlarmIntent, mServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Handles only what == 1; any other message is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    setLastData();
                    break;
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds and drops the reference, so a later initService binds again.
        if (mFitService != null) {
            getActivity().getApplicationContext().unbindService(mServiceConnection);
            mFitService = null;
        }
    }


    // one flag per day of month, true when that day has records
    private boolean[] PRIME_TABLE = 		{false, false, false, false, false,
            false, false, false,false,false,
            false,false,false,false, false,
            false,false,false,false, false,
            false,false,false,false, false,
            false,false,false,false, false,
            false,false,false,false, false};

    /**
     * Clears every day flag. Each month load calls this before marking, so days from an earlier
     * month do not stay marked.
     */
    private void setDefaultPRIME_TABLE(){
        for(int i = 0 ; i < PRIME_TABLE.length ; i++){
            PRIME_TABLE[i] = false;
        }
    }

    /**
     * Disables each day whose day-of-month flag is false, so the library lets only days with
     * records be selected.
     */
    private class DisDecorator implements DayViewDecorator {

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return !PRIME_TABLE[day.getDay()];
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setDaysDisabled(true);
        }
    }

    /**
     * Colors the days that have records
     */
    private class Decorator implements DayViewDecorator {

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            // Looks the flag up by day of month alone, the same 1-31 index that the month loads
            // fill.
            return PRIME_TABLE[day.getDay()];
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPink)));
        }
    }

    /**
     * Highlights one date with a black text color
     */
    private class OneDayDecorator implements DayViewDecorator {

        /**
         * The highlighted day; null means no day is highlighted.
         */
        private CalendarDay date;


        public OneDayDecorator() {

        }

        public boolean shouldDecorate(CalendarDay day) {
            // CalendarDay equality compares the date, so at most one day matches.
            return date != null && day.equals(date);
        }

        public void decorate(DayViewFacade view) {
            view.addSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlack)));
        }

        /**
         * We're changing the internals, so make sure to call {@link MaterialCalendarView#invalidateDecorators()}
         */
        public void setDate(Date day) {
            // onMonthChanged passes null here to clear the highlight.
            this.date = CalendarDay.from(day);
        }
    }



    private class SelectDecorator implements DayViewDecorator {

        /**
         * Loaded once, when the decorator is built in onCreateView; loading it needs the
         * fragment's resources.
         */
        private final Drawable drawable = getResources().getDrawable(R.drawable.my_selector);

        public SelectDecorator() { }

        public void decorate(DayViewFacade view) {
            view.setSelectionDrawable(drawable);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
                // Matches no day, so the library never applies decorate.
                return false;
        }
    }


}
