/*
 * Builds a collapsible week → topic → item tree for a training plan with AndroidTreeView and lets
 * the user move the plan's start to a chosen Sunday. init() reads the Plan from the activity
 * intent and files its topics into one Weeks per plan week. TreeListInit() then turns those into
 * tree nodes, so it must run after init(); both run from onCreateView and again after a successful
 * date change. Item rows open ItemDetailActivity, while week rows collapse every other week. A
 * queued message then scrolls the tree to the bottom when the clicked node is an expanded last
 * child. Date changes rename the plan's JSON file and update the database before the tree is
 * rebuilt with the new start time.
 */
package com.belleria.connect.training;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;
import com.belleria.connect.R;
import com.belleria.connect.adapter.TopicWeekAdapter;
import com.belleria.connect.common.Utils;
import com.belleria.connect.data.Plan;
import com.belleria.connect.data.TopicItems;
import com.belleria.connect.data.Topics;
import com.belleria.connect.data.Weeks;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.training.TreeHolder.ItemsHolder;
import com.belleria.connect.training.TreeHolder.TopicHolder;
import com.belleria.connect.training.TreeHolder.WeekHolder;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class TopicsTreeFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, DatePickerDialog.OnDateSetListener {
    public static final String TAG = TopicsTreeFragment.class.getSimpleName();

    private ExpandableListView mExpandableListView;

    private TopicWeekAdapter adapter;
    private Plan mPlan;
    /**
     * Start date picked in onDateSet, as yyyyMMdd. init() copies it onto the plan only when
     * timeChang is set or the plan has no start time of its own.
     */
    private  String mStartTime;
    /**
     * Set after a successful rename and cleared by init() once used. It makes init() override the
     * start time of the plan re-read from the intent, whose extras onDateSet never updates.
     */
    private  boolean timeChang = false;
    TreeNode mTreeRoot;
    /**
     * Node handed from nodeClickListener to mHandler for the scroll check, then cleared there.
     */
    TreeNode selectedNode;
    ViewGroup containerView;
    /**
     * One Weeks per plan week at index week number - 1, replaced on every init().
     */
    List<Weeks> arrayList;
    /**
     * Rebuilt by every TreeListInit(); onDateSet swaps its new view into containerView.
     */
    AndroidTreeView tView;
    /**
     * Separate from mHandler and used only to post and repeat the scroll runnable.
     */
    private Handler handler = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_topic_tree, container,false);

        containerView = (ViewGroup) contentView.findViewById(R.id.container);
        // init() must come before TreeListInit(), which reads arrayList. The tree's view is
        // attached to the container here, during view creation.
        init();
        TreeListInit();
        containerView.addView(tView.getView());

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findContentView();
        Log.d(TAG, "treeFragment_viewcreated");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
        setViewListener();

        Log.d(TAG, "treeFragment_ActivityCreated");
    }


    private void findContentView()
    {

    }

    private void setViewListener()
    {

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
        mPlan = (Plan) getActivity().getIntent().getExtras().getSerializable("plan_");

        // On first creation mStartTime is still null, so a plan without a start time keeps none,
        // and the tree then shows no period labels or topic dates.
        if( mPlan.getStartTime() == null || mPlan.getStartTime().equals("") || timeChang) {
            mPlan.setStartTime(mStartTime);
            timeChang = false;
        }

        // setup weeks list by topicsList.
        arrayList= new ArrayList<Weeks>();
        // Every plan week gets a group even without topics, so empty weeks still appear as rows.
        int weekLenth = mPlan.getWeek();
        for(int i = 0 ; i < weekLenth ; i++)
        {
            Weeks weeks = new Weeks();
            weeks.setWeek(i + 1);

            weeks.setStartTime(mPlan.getStartTime());
            arrayList.add(weeks);
        }
        for( int i = 0 ; i < mPlan.getTopicsList().size() ; i++){
            Topics topics = mPlan.getTopicsList().get(i);
            // Each topic receives the plan start time before it is filed under its week. A week
            // number outside 1..getWeek() makes get() throw IndexOutOfBoundsException.
            topics.setMonDay(mPlan.getStartTime());
            arrayList.get(topics.getWeek()-1).topics.add(topics);
        }

        // reverse TopicsList of weeks
        for( int i = 0 ; i < arrayList.size() ;i++){
            List<Topics> topicsList = arrayList.get(i).getTopics();
            Collections.reverse(topicsList);
            arrayList.get(i).setTopics(topicsList);
        }

    }

    private void TreeListInit(){
        TreeNode root = TreeNode.root();
        // With no weeks the root stays empty and the tree view shows nothing.
        if(arrayList != null && arrayList.size() > 0) {
            for(Weeks week : arrayList ) {
                String lable = getTimeLoop(week);
                String size = String.valueOf(week.getTopics().size());
                String title = getString(R.string.week_num_text, week.getWeek());
                // Week rows carry the period label, topic count and week title, and no TopicItems;
                // they are drawn by the default WeekHolder set below.
                WeekHolder.WeekViewHolder weekViewHolder = new WeekHolder.WeekViewHolder( lable, size,title,"", "", null);

                TreeNode weekNode = new TreeNode(weekViewHolder);
                for(Topics topic : week.topics) {
                    String text = week.getStartTime();
                    Calendar calendar = Calendar.getInstance();
                    // The topic's day number is set as a weekday of the current week only to
                    // format its short day name. A day of -1 marks a topic without a day, and its
                    // name is blanked below.
                    calendar.set(Calendar.DAY_OF_WEEK, topic.getDay());
                    String day = Utils.getDateTime("EEE", calendar.getTimeInMillis());
                    String title1 = topic.getTitle();
                    if (topic.getDay() == -1)
                        day = "";
                    // The topic's getMonDay value is shown only when the week has a start time.
                    String infoTxt = (text == null || text.equals("") ? "" : String.valueOf(topic.getMonDay()));
                    WeekHolder.WeekViewHolder h = new WeekHolder.WeekViewHolder( "","", title1, day, infoTxt, null);
                    TreeNode n = new TreeNode(h);
                    n.setViewHolder(new TopicHolder(getActivity()));
                    weekNode.addChild(n);

                    for (TopicItems topicItem : topic.getTopicItemsList()) {

                        String topicItemTitle = topicItem.getTitle();
                        // Only item rows carry their TopicItems, which nodeClickListener uses to
                        // tell them apart from week and topic rows.
                        WeekHolder.WeekViewHolder hh = new WeekHolder.WeekViewHolder("", "", topicItemTitle, "", "", topicItem);
                        TreeNode m = new TreeNode(hh);
                        m.setViewHolder(new ItemsHolder(getActivity()));
                        n.addChild(m);
                    }
                }
                root.addChild(weekNode);
            }
        }

        mTreeRoot = root;
        tView = new AndroidTreeView(getActivity(), root);
        tView.setDefaultAnimation(true);
        tView.setDefaultNodeClickListener(nodeClickListener);
        // Nodes given no holder of their own, which are the week nodes, are drawn by WeekHolder.
        tView.setDefaultViewHolder(WeekHolder.class);

        Log.d(TAG, "treeFragment");
    }

    private String getTimeLoop(Weeks weeks)
    {
        String lable = null;
        String text = weeks.getStartTime();
        // The label stays null unless a start time exists; getPeriodTime gets that start time and
        // the 1-based week number.
        if( text != null && !text.equals("") && text != null && !text.equals("")) {
            lable = Utils.getPeriodTime(text,weeks.getWeek());
        }
        return   lable;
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
            // Days before that Sunday cannot be selected.
            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
            datePickerDialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(Calendar.YEAR, year); // 設置 Calendar 時間的「年月日」，以格式化日期
        selectedDate.set(Calendar.MONTH, monthOfYear);
        selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        String datetext;
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        datetext = dateFormat.format(selectedDate.getTime());

        String oldPath =  DataBaseUtils.readDatajsonFilePath(getActivity(), mPlan.getId());

        File folder = new File(getActivity().getExternalFilesDir(null),"plan");
        String newPath = new File(folder,mPlan.getId()+"_"+datetext +".json").getPath();
        // Only a successful rename updates the database and rebuilds the tree. The flag makes
        // init() apply datetext, and the new tree view replaces the old one, so any expansion
        // state is lost.
        if(Utils.renameFile(oldPath, newPath)){
            DataBaseUtils.updateDataStartTime(getActivity(), mPlan.getId(), datetext);
            DataBaseUtils.updateDatajsonFilePath(getActivity(), mPlan.getId(), newPath);
            mStartTime = datetext;
            timeChang = true;
            init();
            TreeListInit();
            containerView.removeAllViews();
            containerView.addView(tView.getView());
        }
    }

    /*
     * MyDatePickerDialog extends DatePickerDialog
     * rewrite onDateChanged() to set calendar rule.
     *
     * selected date is moved back to the Sunday of its week.
     */
    public class MyDatePickerDialog extends DatePickerDialog {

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

            if(dateChangedCallback !=null)
                dateChangedCallback.onDateChanged(view, year, monthOfYear, dayOfMonth);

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
                // Adding SUNDAY (1) minus the weekday returns to that week's Sunday: Tuesday (3)
                // gets -2 days, Saturday (7) gets -6.
                calendar.add(Calendar.DAY_OF_WEEK, -calendar.get(Calendar.DAY_OF_WEEK) + Calendar.SUNDAY);
                getDatePicker().updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            }
        }
    }
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long selectId) {

    }

    public boolean onBackPressed() {
        return false;
    }

    private TreeNode.TreeNodeClickListener nodeClickListener = new TreeNode.TreeNodeClickListener(){
        @Override
        public void onClick(TreeNode node, Object value) {
            WeekHolder.WeekViewHolder item = (WeekHolder.WeekViewHolder) value;
                // Item rows open the detail screen with the plan and a <topicsId>_<itemId> step
                // id, e.g. "3_12".
                if(item.topicItems !=null){
                    Intent intent = new Intent(getActivity(), ItemDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("plan_", mPlan);
                    bundle.putString("StepsId", item.topicItems.getTopicsId() + "_" + item.topicItems.getId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                else if (item.timeLoop != null && !item.timeLoop.isEmpty()) {
                ((WeekHolder) node.getViewHolder()).getView().findViewById(R.id.viewTab).setVisibility(View.VISIBLE);
                for( TreeNode otherNode : mTreeRoot.getChildren()){
                    if(otherNode != node){
                        for(TreeNode otherNode2 : otherNode.getChildren()) {
                            // Topic nodes are collapsed before their week, so their item rows are
                            // folded as well.
                            tView.collapseNode(otherNode2);
                        }
                        tView.collapseNode(otherNode);
                        ((WeekHolder) otherNode.getViewHolder()).getView().findViewById(R.id.viewTab).setVisibility(View.GONE);
                    }
                }
            }
            // Every click, whatever its row type, records the node and queues message 1, so the
            // scroll check runs after this callback returns.
            selectedNode = node;
            Message message = new Message();
            message.what = 1;
            mHandler.sendMessage(message);
            Log.d(TAG, "click_test");
        }
    };

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what == 1 && containerView != null) {

                // Only an expanded last child triggers scrolling. The container's first child is
                // cast to the tree's ScrollView and scrolled to its bottom.
                if (selectedNode.isLastChild() && selectedNode.isExpanded()){
                    final ScrollView sv = (ScrollView) containerView.getChildAt(0);
                    // A one-element array lets the anonymous runnable change its own counter.
                    final int count[] = {0};
                    handler.post(new Runnable() {
                        public void run() {
                            // Trace: the first run scrolls and sets the count to 1, and a second
                            // run 500 ms later scrolls and sets 2. The third run stops without
                            // reposting, so there are two scrolls in all.
                            if(count[0] < 2) {
                                count[0]++;
                                boolean b = sv.fullScroll(ScrollView.FOCUS_DOWN);
                                Log.d(TAG + "/fullScroll", "" + b);
                                Log.d(TAG + "/run", "" + count[0]);
                                handler.postDelayed(this, 500);
                            }
                        }
                    });

                }

                // Cleared only inside this branch; the next click sets it again.
                selectedNode = null;

            }
        }
    };
}
