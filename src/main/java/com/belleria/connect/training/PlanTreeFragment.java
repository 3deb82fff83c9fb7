/*
 * Shows a training plan's topics grouped by week in an expandable list and lets the user pick a
 * Sunday as the plan's new start date. The Plan arrives as the serializable extra "plan_" on the
 * host activity's intent. init() groups its topics into Weeks for a TopicWeekAdapter, and child
 * clicks open ItemDetailActivity with the plan and a step id. The options-menu date action opens
 * MyDatePickerDialog at the coming Sunday. onDateSet then renames the plan's JSON file to include
 * the chosen date and, only if the rename succeeds, stores the new start time and path through
 * DataBaseUtils. init() needs the list view found in onViewCreated, so it runs later, from
 * onActivityCreated.
 */
package com.belleria.connect.training;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.belleria.connect.R;
import com.belleria.connect.adapter.TopicWeekAdapter;
import com.belleria.connect.common.Utils;
import com.belleria.connect.data.Plan;
import com.belleria.connect.data.TopicItems;
import com.belleria.connect.data.Topics;
import com.belleria.connect.data.Weeks;
import com.belleria.connect.db.DataBaseUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Of the implemented callbacks only onDateSet does work; onClick and onItemClick are empty, so
 * child clicks reach the code through stvClickEvent instead.
 */
public class PlanTreeFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, DatePickerDialog.OnDateSetListener{
    public static final String TAG = PlanTreeFragment.class.getSimpleName();

    private ExpandableListView mExpandableListView;

    private TopicWeekAdapter adapter;
    private Plan mPlan;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_topic_tree, container, false);

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findContentView();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps mPlan and adapter on this fragment object when the activity
        // is re-created, while the view and list are still rebuilt.
        setRetainInstance(true);
        setViewListener();
        init();
    }

    private void findContentView()
    {
        mExpandableListView = (ExpandableListView) getView().findViewById(R.id.topic_expandablelistview);
    }

    private void setViewListener()
    {
        mExpandableListView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        uninit();
    }

    private void init() {
        // Requires the host activity to have been started with extras holding a Plan under
        // "plan_"; without extras getExtras() returns null and this line throws.
        mPlan = (Plan) getActivity().getIntent().getExtras().getSerializable("plan_");
        List<Weeks> arrayList = new ArrayList<Weeks>();
        Weeks weeks = new Weeks();
        // Grouping starts from the last topic's week; with no topics the loop never runs, the
        // fallback 1 is never compared, and the adapter gets an empty list.
        int currentWeek = mPlan.getTopicsList().size() > 0 ? mPlan.getTopicsList().get(mPlan.getTopicsList().size() - 1).getWeek() : 1;
        // Walks topics from last to first and opens a new group whenever the week number changes.
        // Example: weeks [1,1,2,3,3] give groups [3,3], [2], [1,1] in that order, each with its
        // topics reversed. Only adjacent changes split groups, so a week number that reappears
        // after another week forms a second group.
        for(int i = mPlan.getTopicsList().size() -1 ; i > -1 ; i--)
        {
            Topics topics = mPlan.getTopicsList().get(i);
            if(currentWeek == topics.getWeek())
            {
                currentWeek = topics.getWeek();
                weeks.topics.add(topics);
            }
            else
            {
                // A week change closes the group collected so far before the current topic opens
                // the next one.
                arrayList.add(weeks);
                weeks = new Weeks();
                weeks.topics.add(topics);
                currentWeek = topics.getWeek();
            }
            // Index 0 is the last topic visited, so the still-open group is appended here; nothing
            // after the loop would add it.
            if(i == 0)
                arrayList.add(weeks);
        }

        // The Weeks objects built above hold only topics; no week number or start time is set on
        // them.
        adapter = new TopicWeekAdapter(getActivity(), arrayList, stvClickEvent);
        mExpandableListView.setAdapter(adapter);
        mExpandableListView.setChildDivider(null);
    }

    private void uninit() {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_plan, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if( item.getItemId() == R.id.action_pickdate) {
            Calendar calendar = Calendar.getInstance();

            // 如果目前日(今天)不是所在週的第一天
            if(calendar.get(Calendar.DAY_OF_WEEK) != calendar.getActualMinimum(Calendar.DAY_OF_WEEK)) {
                int dateCount = 0;
                // calendar 的日曜日從1開始， 月曜日是2
                // 得到下一個日曜日日期
                dateCount = calendar.getActualMaximum(Calendar.DAY_OF_WEEK) - calendar.get(Calendar.DAY_OF_WEEK);
                calendar.add(Calendar.DAY_OF_WEEK, dateCount+1);
            }


            MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(getActivity(), this,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),  calendar.get(Calendar.DAY_OF_MONTH));
            // The earliest selectable day is that Sunday, so past days cannot be picked, and
            // neither can today unless it is a Sunday.
            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
            datePickerDialog.show();

        }
        // Every menu item, the date action included, still returns the superclass result.
        return super.onOptionsItemSelected(item);
    }


    /**
     * MyDatePickerDialog extends DatePickerDialog
     * rewrite onDateChanged() to set calendar rule.
     *
     * selected date is moved back to the Sunday of its week.
     */
    public class MyDatePickerDialog extends DatePickerDialog{

        DatePicker.OnDateChangedListener dateChangedCallback;

        public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth){
            super(context,callBack,year, monthOfYear, dayOfMonth);
        }

        public void setOnDateChangedListener(DatePicker.OnDateChangedListener callBack){
            this.dateChangedCallback = callBack;
        }

        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            super.onDateChanged(view, year, monthOfYear, dayOfMonth);

            // The optional listener sees the raw picked date before any move back to Sunday.
            if(dateChangedCallback !=null)
                dateChangedCallback.onDateChanged(view, year, monthOfYear, dayOfMonth);

            // The fresh Calendar keeps the current time of day; only its date fields are replaced
            // before the weekday is read.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // if selected day is Sunday, does not to handle anything.
            if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                return;
            }
            else{
                // not Sunday, back to Sunday and show toast.
                Toast.makeText(getActivity(), R.string.setting_start_date_hint, Toast.LENGTH_SHORT).show();
                // Adding SUNDAY (1) minus the weekday steps back to that week's Sunday: a Thursday
                // (5) gets -4 days and a Saturday (7) gets -6.
                calendar.add(Calendar.DAY_OF_WEEK, -calendar.get(Calendar.DAY_OF_WEEK) + Calendar.SUNDAY);
                getDatePicker().updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            }
        }
    }

    ExpandableListView.OnChildClickListener stvClickEvent = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            String message = "parent id:" + String.valueOf(groupPosition)
                    + ",children id:" + String.valueOf(childPosition);

            // The clicked group's Topics is fetched from the list view's adapter by group
            // position. The child position then indexes that topic's item list.
            Topics topics = (Topics) parent.getAdapter().getItem(groupPosition);
            Intent intent = new Intent(getActivity(), ItemDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("plan_",mPlan);
            // The step id has the form <topicsId>_<itemId>, so topic 3 with item 12 gives "3_12".
            // The whole plan is passed on under the same "plan_" key it was read from.
            bundle.putString("StepsId",topics.getTopicItemsList().get(childPosition).getTopicsId() + "_" + topics.getTopicItemsList().get(childPosition).getId());
            intent.putExtras(bundle);
            startActivity(intent);

            // Returning false leaves the click unconsumed, so the list view may still apply its
            // own handling.
            return false;
        }
    };
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long selectId) {

    }

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDateSet(DatePicker view2, int year, int monthOfYear, int dayOfMonth) {

        // The toast shows the picker's zero-based month, while the yyyyMMdd text below holds the
        // one-based month produced by SimpleDateFormat.
        Toast.makeText(getActivity(), "onDateSet~ " + year + "/" + monthOfYear + "/" + dayOfMonth, Toast.LENGTH_SHORT).show();
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(Calendar.YEAR, year); // 設置 Calendar 時間的「年月日」，以格式化日期
        selectedDate.set(Calendar.MONTH, monthOfYear);
        selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        String datetext;
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        datetext = dateFormat.format(selectedDate.getTime());

        String oldPath =  DataBaseUtils.readDatajsonFilePath(getActivity(), mPlan.getId());

        File folder = new File(getActivity().getExternalFilesDir(null),"plan");
        // The new name is <planId>_<yyyyMMdd>.json in the "plan" folder of the app's external
        // files directory, for example plan 5 gives "5_" followed by the chosen day's eight
        // digits.
        String newPath = new File(folder,mPlan.getId()+"_"+datetext +".json").getPath();
        // A failed rename leaves the stored start time and path unchanged. Neither mPlan nor the
        // list shown here is refreshed afterwards.
        if(Utils.renameFile(oldPath, newPath)){
            DataBaseUtils.updateDataStartTime(getActivity(), mPlan.getId(), datetext);
            DataBaseUtils.updateDatajsonFilePath(getActivity(), mPlan.getId(), newPath);

        }
    }

}
