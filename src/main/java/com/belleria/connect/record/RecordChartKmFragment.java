/*
 * Builds the scrolling list of charts for the distance view from the RecordData in the host
 * activity's intent. The work runs in onViewCreated through findContentView, after onCreateView
 * has inflated mView. findContentView replaces missing samples in seven series with zero, pairs
 * each series with a localized title in its own map, and hands the maps, the screen width and the
 * distance series to CharKmAdapter. setRetainInstance(true) in onActivityCreated keeps the
 * fragment instance across configuration changes.
 */
package com.belleria.connect.record;

import android.app.Fragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belleria.connect.R;
import com.belleria.connect.adapter.CharKmAdapter;
import com.belleria.connect.common.Constant;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class RecordChartKmFragment extends Fragment {
    private View mView = null;
    private RecordData myData;
    public static final String TAG = "RecordChartKmFragment";
    /**
     * This series is passed to the adapter twice: once inside the first map and once as its own
     * argument.
     */
    List<Float> DistanceList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.tab_activity_chart_fragment_time, container, false);

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        findContentView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
    }

    private void findContentView() {
        Log.d(TAG,"fragmentTime_TEST");
        // The extra is read with the same "MyData_detail" key that RecordChartActivity uses, so
        // this fragment depends on the intent that started its host.
        myData = (RecordData) getActivity().getIntent().getExtras().get("MyData_detail");

        // These are the lists held by myData, so the zeroing below changes them in place rather
        // than changing copies.
        DistanceList =  myData.mDistanceList;
        List<Float> SpeedList =  myData.mSpeedList;
        List<Integer> HeartRateList =  myData.mHeartRateList;
        List<Integer> CadenceList =  myData.mCadenceList;
        List<Integer> PowerList =  myData.mPowerList;
        List<Float> AltitudeList =  myData.mAltitudeList;
        List<Float> TemperatureList =  myData.mTemperatureList;

        // -274 marks a missing sample; chart it as zero
        if(DistanceList != null && DistanceList.size() > 0){
            // The loop runs to the length of the distance series and reads each other series at
            // the same index, so those series need at least as many samples. If the distance
            // series is null or empty, no series is cleaned at all.
            for(int i = 0; i < DistanceList.size(); i++){
                if(DistanceList.get(i) == Constant.NONE_VALUE){
                    DistanceList.set(i, 0.0f);
                }

                if(SpeedList.get(i) == Constant.NONE_VALUE){
                    SpeedList.set(i, 0.0f);
                }

                if(HeartRateList.get(i) == Constant.NONE_VALUE){
                    HeartRateList.set(i, 0);
                }

                if(CadenceList.get(i) == Constant.NONE_VALUE){
                    CadenceList.set(i, 0);
                }

                if(PowerList.get(i) == Constant.NONE_VALUE){
                    PowerList.set(i, 0);
                }

                if(AltitudeList.get(i) == Constant.NONE_VALUE){
                    AltitudeList.set(i, 0.0f);
                }

                if(TemperatureList.get(i) == Constant.NONE_VALUE){
                    TemperatureList.set(i, 0.0f);
                }
            }
        }

        // The order of the maps fixes the order of the chart rows: distance series under the time
        // title, then speed, heart rate, cadence, power, altitude and temperature. Each map holds
        // the title under "title" and the series under "value".
        List<LinkedHashMap> Maplist = new ArrayList<>();

        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("title", getResources().getString(R.string.record_time));
        map.put("value", DistanceList);

        LinkedHashMap<String, Object> map1 = new LinkedHashMap<>();
        map1.put("title", getResources().getString(R.string.record_speed));
        map1.put("value", SpeedList);

        LinkedHashMap<String, Object> map2 = new LinkedHashMap<>();
        map2.put("title", getResources().getString(R.string.record_heart_rate));
        map2.put("value", HeartRateList);

        LinkedHashMap<String, Object> map3 = new LinkedHashMap<>();
        map3.put("title", getResources().getString(R.string.record_tread_frequency));
        map3.put("value", CadenceList);

        LinkedHashMap<String, Object> map4 = new LinkedHashMap<>();
        map4.put("title", getResources().getString(R.string.record_power));
        map4.put("value", PowerList);

        LinkedHashMap<String, Object> map5 = new LinkedHashMap<>();
        map5.put("title", getResources().getString(R.string.record_altitude));
        map5.put("value", AltitudeList);

        LinkedHashMap<String, Object> map6 = new LinkedHashMap<>();
        map6.put("title", getResources().getString(R.string.record_temperature));
        map6.put("value", TemperatureList);

        Maplist.add(map);
        Maplist.add(map1);
        Maplist.add(map2);
        Maplist.add(map3);
        Maplist.add(map4);
        Maplist.add(map5);
        Maplist.add(map6);

        getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        // The display's pixel width is measured here and passed to the adapter.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        // This uses mView, so it only works after onCreateView has run, which onViewCreated
        // guarantees.
        ListView Charlist = (ListView) mView.findViewById(R.id.chartList_time);
        CharKmAdapter listAdapter = new CharKmAdapter(getActivity(), Maplist,screenWidth, DistanceList,myData);
        Charlist.setAdapter(listAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void init() {
    }

    private void uninit() {
    }

}
