/*
 * Shows the saved training plans from the local database in a list and lets the user open, delete
 * or sync one. Rows come from DataBaseUtils.queryAllData, and queryData fills in a plan's nested
 * topics, items and steps before the plan is passed on. init binds X2HandleService and registers
 * with X2Manager, and uninit, run from onDestroyView, undoes both. A sync goes through
 * DeviceUploader. When X2Manager reports a file name, an X2 is bonded and the service is
 * connected, the service uploads the fully loaded plan, and its listener drives the progress
 * dialog through PlanFragment's static helpers.
 */
package com.belleria.connect.training;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.belleria.connect.FitService;
import com.belleria.connect.MainActivity;
import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.adapter.TrainingAdapter;
import com.belleria.connect.data.Plan;
import com.belleria.connect.data.TopicItems;
import com.belleria.connect.data.TopicSteps;
import com.belleria.connect.data.Topics;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.device.DeviceInfo;
import com.belleria.connect.device.DeviceUploader;
import com.belleria.connect.device.Protocol;
import com.belleria.connect.device.ble.x2.X2Utility;
import com.belleria.connect.device.x2.X2HandleService;
import com.belleria.connect.device.x2.X2Manager;
import com.belleria.connect.device.x2.X2ManagerListener;
import com.belleria.connect.uiComp.MyDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrainingFragment extends Fragment implements View.OnClickListener ,
        AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener, TrainingAdapter.OnSyncClickListener{
    public static final String TAG = TrainingFragment.class.getSimpleName();

    /**
     * The service listener callbacks use this instead of getActivity(). It is set again in
     * onActivityCreated because a retained fragment can be attached to a new activity.
     */
    private Activity mActivity = null;
    private ImageButton mbtnTraining;
    private ImageButton mbtnPlan;
    private ListView mlvPlan;
    private List<Plan> mlistPlan;
    private TrainingAdapter mTrainingAdapter;

    private X2HandleService mService;
    /**
     * True only from onServiceConnected until onServiceDisconnected or uninit. mService may be
     * used only while this is set.
     */
    private boolean mbBindService = false;
    /**
     * Holds the result of bindService. It decides whether uninit must call unbindService, which is
     * needed even if the connection never completed.
     */
    private boolean mbBindRequested = false;

    /**
     * Registered with the service once connected. Each end of an upload, whether success or either
     * error, passes false to PlanFragment.showProgress, and both error callbacks also show the
     * upload error.
     */
    private X2HandleService.X2ServiceListener mlistener = new X2HandleService.X2ServiceListener() {
        @Override
        public void onWorkoutUploadComplete(long id) {
            super.onWorkoutUploadComplete(id);
            Log.d(TAG,"onWorkoutUploadComplete() "+ id);
            PlanFragment.showProgress(mActivity, false);
        }

        @Override
        public void onWorkoutUploadError() {
            super.onWorkoutUploadError();
            Log.d(TAG,"onWorkoutUploadError()");
            PlanFragment.showProgress(mActivity, false);
            PlanFragment.showUploadError(mActivity);
        }

        @Override
        public void onWorkoutUploadStart() {
            super.onWorkoutUploadStart();
            // Switches the progress message to the synchronizing text when the service reports
            // that the upload has begun.
            PlanFragment.setProgressMessage(mActivity,
                    MainApplication.mContext.getString(R.string.Device_status_Synchronizing));
        }

        @Override
        public void onError(String error, int cmd) {
            super.onError(error, cmd);
            Log.d(TAG,"onError()");
            PlanFragment.showProgress(mActivity, false);
            PlanFragment.showUploadError(mActivity);
        }
    };

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the service to run in this process and to return its LocalBinder.
            X2HandleService.LocalBinder b = (X2HandleService.LocalBinder) service;
            mService = b.getService();
            mbBindService = true;
            Log.d(TAG, "X2HandleService onServiceConnected");

            // Registration waits until now because mService is null before the connection.
            mService.registerX2ServiceListener(mlistener);
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the flag cleared, uninit skips unregistering, and onFileNameSet
            // stops uploading.
            mbBindService = false;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_training, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        findContentView();
        Log.d(TAG,"ViewCreated");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this instance across activity re-creation, so fields such as the adapter and the
        // bind flags survive it.
        setRetainInstance(true);
        mActivity = getActivity();
        // Listeners and init need the views found in onViewCreated, which runs before this.
        setViewListener();
        init();
        Log.d(TAG,"ActivityCreated");
    }

    private void findContentView(){
        mlvPlan = getView().findViewById(R.id.list);
        mbtnTraining = getView().findViewById(R.id.btnTraining);
        mbtnPlan = getView().findViewById(R.id.btnPlan);
    }

    private void setViewListener(){
        mbtnTraining.setOnClickListener(this);
        mbtnPlan.setOnClickListener(this);
        mlvPlan.setOnItemClickListener(this);
        mlvPlan.setOnItemLongClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.title_training);
        ((MainActivity)getActivity()).setNavigationView(TAG);
        // 更新Tarining Plan
        TrainingAdapter trainingAdapter  = (TrainingAdapter)mlvPlan.getAdapter();
        // Rows are reloaded whenever the adapter exists.
        if(trainingAdapter != null){
            List<Plan> list = DataBaseUtils.queryAllData(getActivity());
            ((TrainingAdapter)mlvPlan.getAdapter()).setMlist(list);
            ((TrainingAdapter)mlvPlan.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        uninit();
    }

    private void init(){
        // A fresh empty list each time, so the size check below always passes and the rows are
        // read from the database on every init.
        mlistPlan = new ArrayList<Plan>();
        mTrainingAdapter = new TrainingAdapter(getActivity(),mlistPlan);
        mTrainingAdapter.setOnSyncClickListener(this);
        mlvPlan.setAdapter(mTrainingAdapter);
        Intent bindIntent = new Intent(getActivity(), X2HandleService.class);
        // BIND_AUTO_CREATE starts the service if needed. The connection arrives later through
        // mConnection.
        mbBindRequested = getActivity().bindService(bindIntent, mConnection , Context.BIND_AUTO_CREATE);
        if(mlistPlan.size() == 0){
            List<Plan> list = DataBaseUtils.queryAllData(getActivity());
            mlistPlan.addAll(list);
            mTrainingAdapter.notifyDataSetChanged();
        }
        // Paired with removeNotifiyChange in uninit, so a destroyed view stops receiving file-name
        // events.
        X2Manager.getInstance().addNotifiyChanged(mX2ManagerListener);
    }

    private void uninit(){
        // Only a completed connection is unregistered; any requested binding is unbound. Clearing
        // the flags makes a repeated call leave the service alone.
        if(mbBindService){
            mService.unRegisterX2ServiceListener(mlistener);
            mbBindService = false;
        }
        if(mbBindRequested){
            getActivity().unbindService(mConnection);
            mbBindRequested = false;
            Log.d(TAG, "X2HandleService unbindService");
        }
        X2Manager.getInstance().removeNotifiyChange(mX2ManagerListener);
    }

    @Override
    public void onClick(View v) {
        // Only the plan button has an action. A click on the training button does nothing.
        if (v == mbtnPlan){
            ((MainActivity)getActivity()).switchFragment(new PlanFragment(),PlanFragment.TAG);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        Plan plan = mTrainingAdapter.getItem(position);
        // The adapter row is replaced by a fresh database read by id, and then its nested lists
        // are filled. This requires the plan id to still have a row.
        plan = DataBaseUtils.queryDataFromId(getActivity(),plan.getId()).get(0);
        plan = queryData(getActivity(),plan);

        Bundle bundle = new Bundle();
        bundle.putSerializable("plan_", plan);

        // A week of -1 opens the single item detail, and any other value opens the plan tree. Both
        // receive the loaded plan under "plan_".
        if(plan.getWeek() == -1){
            Intent intent = new Intent(getActivity(), ItemDetailActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }else{
            Intent intent = new Intent(getActivity(), PlanTreeActivity.class);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        final Plan plan = mTrainingAdapter.getItem(position);
        // The callback keeps the row position captured now and acts only on the positive button.
        final MyDialogFragment.TwoBtnDialogCallback twoBtnDialogCallback = new DeletePlan(plan, position);
        HashMap<String, String> cfg = new HashMap<>();
        cfg.put("title_text", MainApplication.mContext.getString(R.string.prompt));
        cfg.put("pos_btn_text", MainApplication.mContext.getString(R.string.ok));
        cfg.put("neg_btn_text", MainApplication.mContext.getString(R.string.cancel));
        cfg.put("msg_text", MainApplication.mContext.getString(R.string.delete_plan_msg));
        MyDialogFragment dialog = new MyDialogFragment(twoBtnDialogCallback,cfg);
        dialog.show(getFragmentManager(),"Delete");
        return true;
    }

    /**
     * Fills the given plan in place, level by level, and returns the same object. Each child level
     * is keyed by its parent's linking id and its own id joined with an underscore. For example, a
     * topic with dataId 7 and id 3 loads its items with "7_3", and an item with topicsId 3 and id
     * 9 loads its steps with "3_9". There is one query per parent, so 2 topics of 4 items each
     * cost 1 + 2 + 8 queries before the step-detail queries.
     */
    public static Plan queryData(Context context,Plan plan){
        List<Topics> listTopics;
        List<TopicItems> listTopicItems;
        List<TopicSteps> listTopicSteps;
        listTopics = DataBaseUtils.queryAllTopics(context,String.valueOf(plan.getId()));
        plan.setTopicsList(listTopics);
        for (int x = 0 ; x < plan.getTopicsList().size() ; x++){
            Topics topics = plan.getTopicsList().get(x);
            listTopicItems = DataBaseUtils.queryAllItems(context,String.valueOf(topics.getDataId() + "_" + topics.getId()));
            topics.setTopicItemsList(listTopicItems);
            for (int y = 0 ; y < topics.getTopicItemsList().size() ; y++){
                TopicItems topicItems = topics.getTopicItemsList().get(y);
                listTopicSteps = DataBaseUtils.queryAllSteps(context,String.valueOf(topicItems.getTopicsId() + "_" +topicItems.getId()));
                topicItems.setTopicStepsList(listTopicSteps);
                for(int z = 0 ; z< topicItems.getTopicStepsList().size() ; z++){
                    TopicSteps topicSteps = topicItems.getTopicStepsList().get(z);
                    topicSteps.setTopicStepList(DataBaseUtils.queryAllStep(context,String.valueOf(topicSteps.getTopicItemId() + "_" + topicSteps.getId())));
                }
            }
        }
        return plan;
    }



    private class DeletePlan implements MyDialogFragment.TwoBtnDialogCallback {
        private Plan plan;
        private int position;

        public DeletePlan(Plan plan, int position) {
            this.plan = plan;
            this.position = position;
        }
        @Override
        public void clickPositiveButton() {
            // Loads the nested lists so FitService receives the complete plan.
            Plan p = queryData(getActivity(),plan);
            String filePath = p.getJsonFilePath();

            // Nothing happens unless the plan has a JSON path and that file exists. In that case
            // the file is deleted first, FitService gets DELETEPLAN with the plan, and the row at
            // the saved position leaves the list.
            if (!filePath.equals("")) {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                    Intent intent = new Intent(getActivity(), FitService.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("plan", p);
                    intent.putExtras(bundle);

                    intent.setAction("DELETEPLAN");
                    getActivity().startService(intent);
                    mTrainingAdapter.getMlist().remove(position);
                    mTrainingAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void clickNegativeButton() {

        }
    }
    @Override
    public void OnSyncClick(int position) {
        // The plan's JSON file is handed to DeviceUploader as a course file, with the plan id as
        // text.
        Plan plan = mTrainingAdapter.getItem(position);
        File file = new File(plan.getJsonFilePath());
        DeviceUploader.DeviceUploadCallback callback = new DeviceUploader.DeviceUploadCallback() {
            @Override
            public void uploadResultX5E(boolean result) {
                // A successful upload redraws the list, and a failure leaves it unchanged.
                if(result) mTrainingAdapter.notifyDataSetChanged();
            }

            @Override
            public void onX2Seleced(DeviceInfo deviceInfo) {
                // For an X2 device the plan goes to X2Manager.setFileName instead. The service
                // upload happens in onFileNameSet below.
                X2Manager.getInstance().setFileName(getFragmentManager(), plan);
            }
        };
        DeviceUploader uploader = new DeviceUploader();
        uploader.upload(getActivity(), Protocol.FILE_TYPE_COURSE, plan.getType(), String.valueOf(plan.getId()), file, callback);
    }

    private X2ManagerListener mX2ManagerListener = new X2ManagerListener() {
        @Override
        public void onFileNameSet(Plan plan, String fileName) {
            super.onFileNameSet(plan, fileName);
            // Needs both a bonded X2 and a connected service. Otherwise the event is ignored and
            // no progress is shown.
            if (X2Utility.isX2Bonded() && mbBindService) {
                PlanFragment.showProgress(mActivity, true);
                // The service gets the plan with its topics, items and steps loaded.
                Plan p = queryData(getActivity(), plan);
                mService.uploadWorkoutFit(p);
            }
        }
    };
}
