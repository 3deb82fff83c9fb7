/*
 * Shows stored history entries in a list. Each entry is a HashMap returned by
 * DataBaseUtils.queryCacheFile and rendered by LogAdapter. onViewCreated looks up the ListView,
 * then onActivityCreated attaches the listeners and loads the data. The adapter is bound to the
 * shared mlist before rows are added, and a change notification afterwards makes the list redraw.
 * The row tap handler is empty.
 */
package com.belleria.connect.setting;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belleria.connect.R;
import com.belleria.connect.adapter.LogAdapter;
import com.belleria.connect.db.DataBaseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LogFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public static final String TAG = LogFragment.class.getSimpleName();

    private ListView mlvLog;
    /**
     * This list is shared with mLogAdapter: rows come from whatever this list holds when the
     * adapter is notified.
     */
    private List<HashMap> mlist;
    private LogAdapter mLogAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_log, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findContentView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment instance is kept across configuration changes. init still rebuilds mlist
        // and reloads from the database each time this callback runs, so the rows are not
        // duplicated.
        setRetainInstance(true);
        setViewListener();
        init();
    }

    private void findContentView() {
        // getView() is only non-null after onCreateView has returned, which is why this lookup
        // runs from onViewCreated.
        mlvLog = (ListView) getView().findViewById(R.id.list);
    }

    private void setViewListener() {
        mlvLog.setOnItemClickListener(this);
        mlvLog.setOnItemLongClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the host activity's title each time the fragment resumes; with the activities
        // above, this call lands in their overridden setTitle.
        getActivity().setTitle(R.string.setting_history);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        uninit();
    }

    private void init() {
        mlist = new ArrayList<>();
        mLogAdapter = new LogAdapter(getActivity(), mlist);
        mlvLog.setAdapter(mLogAdapter);
        // The query runs on the calling thread, here the main thread, during onActivityCreated.
        List<HashMap> list = DataBaseUtils.queryCacheFile(getActivity());
        mlist.addAll(list);
        mLogAdapter.notifyDataSetChanged();
    }

    private void uninit() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so no normal item click follows it.
        return true;
    }
}
