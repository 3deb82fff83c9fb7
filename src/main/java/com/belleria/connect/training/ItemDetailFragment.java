/*
 * Lists the steps of one topic item from a Plan passed in the fragment arguments. The view lookup
 * runs in onViewCreated, while the listener and data loading run later in onActivityCreated,
 * because both need the ListView found first. init picks the topic item, sets it as the activity
 * title, and fills the list with one of two adapters chosen by the plan's JSON version. When data
 * is missing at any point, init returns and leaves the list without an adapter.
 */
package com.belleria.connect.training;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belleria.connect.R;
import com.belleria.connect.adapter.StepAdapter;
import com.belleria.connect.adapter.TrainingItemAdapter;
import com.belleria.connect.data.Plan;
import com.belleria.connect.data.Step;
import com.belleria.connect.data.TopicItems;
import com.belleria.connect.data.TopicSteps;
import com.belleria.connect.data.Topics;
import com.belleria.connect.data.TrainingItem;
import com.belleria.connect.data.TrainingStep;
import com.belleria.connect.data.TrainingTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the training steps of a single topic item of a plan.
 */
public class ItemDetailFragment extends Fragment implements View.OnClickListener , AdapterView.OnItemClickListener {
    /**
     * Tag for the debug log lines written in init.
     */
    public final static String TAG = "ItemDetailFragment";

    private Plan mPlan;
    private TopicItems mTopicItems;

    private ListView mlvTopic;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ItemDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_itemdetail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        findContentView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Retaining the instance keeps mPlan and mTopicItems across configuration changes while
        // the view and list are recreated.
        setRetainInstance(true);
        setViewListener();

        init();
    }

    private void findContentView(){
        mlvTopic = (ListView)getView().findViewById(R.id.list);
    }

    private void setViewListener(){
        mlvTopic.setOnItemClickListener(this);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();

        uninit();
    }

    @Override
    public void onClick(View v) {
    }

    private void init() {



        Bundle bundle = getArguments();
        if(bundle!=null) {
            // mPlan stays null without the plan_ key, and the null check below then stops init.
            if (bundle.containsKey("plan_")) {
                mPlan = (Plan) bundle.getSerializable("plan_");
                Log.d(TAG, "" + mPlan.getTitle());
                Log.d(TAG, "" + mPlan.getId());
                Log.d(TAG, "" + mPlan.getDuration());
            }


        }

        if (mPlan == null) {
            return;
        }


        //針對今天的side做特殊處理
        if(mPlan.getWeek() == -1){
            // A week value of -1 takes the first item of the first topic instead of looking one up
            // by id, and stops early if either list is null or empty.
            List<Topics> topicList = mPlan.getTopicsList();
            if (topicList == null || topicList.isEmpty()) {
                return;
            }

            Topics topic = topicList.get(0);
            List<TopicItems> topicItemList = topic.getTopicItemsList();
            if (topicItemList == null || topicItemList.isEmpty()) {
                return;
            }
            mTopicItems = topicItemList.get(0);

        }


        else {
            // Only reached with a non-null bundle, because a null bundle leaves mPlan null and
            // init has already returned. StepsId is split on underscores: p[1] is matched to a
            // topic id and p[2] to an item id, so "x_3_7" selects item 7 in topic 3, with p[0]
            // unused and the last match kept.
            String id = bundle.getString("StepsId");
            String[] p = id.split("_");

            TopicItems topicItems = null;

            for (Topics topic : mPlan.getTopicsList()) {
                if (topic.getId() == Integer.valueOf(p[1])) {
                    for (TopicItems topicItem : topic.getTopicItemsList()) {

                        if (topicItem.getId() == Integer.valueOf(p[2])) {
                            topicItems = topicItem;
                        }
                    }
                }
            }

            // With no match, mTopicItems keeps its earlier value, which is null on the first run.
            if (topicItems != null)
                mTopicItems = topicItems;

        }


        if(mTopicItems == null){
            return;
        }


        List<TopicSteps> ts = mTopicItems.getTopicStepsList();
        if (ts == null || ts.isEmpty())
            return;




        getActivity().setTitle(mTopicItems.getTitle());


        // Versions above 0 list each group as a title row carrying its loop count, followed by its
        // steps once, without repeating them.
        if(mPlan.getJsonVersion()>0){
            List<TrainingItem> items = new ArrayList<>();
            for(TopicSteps topicSteps : ts){
                items.add(new TrainingTitle(topicSteps.getTitle() , topicSteps.getLoop()));
                for(Step step : topicSteps.getTopicStepList()){
                    items.add(new TrainingStep(step));
                }
            }

            TrainingItemAdapter adapter = new TrainingItemAdapter(getActivity() , items);

            mlvTopic.setAdapter(adapter);
        }

        else if(mPlan.getJsonVersion()==-1){

            // Version -1 repeats each group's steps loop times, so a loop of 3 over 2 steps gives
            // 6 rows, and a loop of 0 gives none. Any other version sets no adapter.
            List<Step> items = new ArrayList<>();
            for(TopicSteps topicSteps : ts){
                for(int i=0; i<topicSteps.getLoop(); i++)
                    items.addAll(topicSteps.getTopicStepList());
            }


            StepAdapter adapter = new StepAdapter(getActivity() , items);

            mlvTopic.setAdapter(adapter);
        }
    }


    private void uninit(){
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }
}
