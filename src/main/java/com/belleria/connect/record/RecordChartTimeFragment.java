/*
 * Builds the chart screen for one recorded workout: it loads a RecordData, replaces missing
 * samples with zeros, converts units when the setting is not "Kilometers", and wraps each metric
 * series in a map for CharTimeNLevelAdapter. With no "MyData_detail" extra, the record comes from
 * the host RecordDetailActivity and only the chart picked by RecordSummaryActivity.title_tag is
 * shown, with heart-rate and power zone counts attached. Otherwise all seven charts are listed
 * without zones. The power chart also gets a footer list of power statistics built by
 * getPowerOtherInfo. All of this runs once in onViewCreated, after onCreateView has inflated
 * mView, because findContentView looks up the list inside that view.
 */
package com.belleria.connect.record;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.adapter.CharTimeNLevelAdapter;
import com.belleria.connect.adapter.Summary2Adapter;
import com.belleria.connect.common.Constant;
import com.belleria.connect.common.Utils;
import com.belleria.connect.uiComp.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class RecordChartTimeFragment extends Fragment {

	public static final String TAG = "RecordChartTimeFragment";
	private ListView chartTimeList;
	private View mView = null;
	/**
	 * Record whose sample lists feed every chart; in Kilometers mode those lists are passed to the
	 * adapter as they are, so the zero substitution below changes the record itself.
	 */
	private RecordData myData;
	/**
	 * True when the record came from the host activity rather than the intent; this selects
	 * single-chart mode, zone counts and the power footer.
	 */
	private boolean bIsOpenNewPage = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in a field because findContentView, which onViewCreated calls, searches this view
		// for the list.
		mView = inflater.inflate(R.layout.tab_activity_chart_fragment_km, container, false);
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
		
		// Keeps this fragment instance across configuration changes, so the host does not create a
		// new one on rotation.
		setRetainInstance(true);
		
		init();
	}

	private void findContentView() {
		Log.d(TAG, "fragment_TEST");
		// A missing extra yields null here, which switches to the host activity's record below.
		myData = (RecordData) getActivity().getIntent().getExtras().get("MyData_detail");
		
		if(myData == null){
			bIsOpenNewPage = true;

			// Precondition: in this branch the host must be a RecordDetailActivity, otherwise the
			// cast throws.
			myData = ((RecordDetailActivity) getActivity()).data_;
			
			Log.d(TAG, "title_tag=" + RecordSummaryActivity.title_tag);
		}
		
		// 調整各數值 for -274問題
		List<Float> mDistanceList = myData.mDistanceList;
		List<Float> mSpeedList = myData.mSpeedList;
		List<Integer> mHeartRateList = myData.mHeartRateList;
		List<Integer> mCadenceList = myData.mCadenceList;
		List<Integer> mPowerList = myData.mPowerList;
		List<Float> mAltitudeList = myData.mAltitudeList;
		List<Float> mTemperatureList = myData.mTemperatureList;
		
		// Each other list is read at the distance list's positions, so each must hold at least as
		// many samples. Samples equal to Constant.NONE_VALUE become 0, so charts and zone counts
		// treat them as zero.
		if(mDistanceList!=null && mDistanceList.size()>0){
			for(int i=0;i<mDistanceList.size();i++){
				if (mDistanceList.get(i) == Constant.NONE_VALUE)
					mDistanceList.set(i, 0.0f);
				
				if (mSpeedList.get(i) == Constant.NONE_VALUE)
					mSpeedList.set(i, 0.0f);
				
				if (mHeartRateList.get(i) == Constant.NONE_VALUE)
					mHeartRateList.set(i, new Integer(0));
				
				if (mCadenceList.get(i) == Constant.NONE_VALUE)
					mCadenceList.set(i, new Integer(0));
				
				if (mPowerList.get(i) == Constant.NONE_VALUE)
					mPowerList.set(i, new Integer(0));
				
				if (mAltitudeList.get(i) == Constant.NONE_VALUE)
					mAltitudeList.set(i, 0.0f);
				
				if (mTemperatureList.get(i) == Constant.NONE_VALUE)
					mTemperatureList.set(i, 0.0f);
			}
		}
		
		List<LinkedHashMap> chartItems = new ArrayList<LinkedHashMap>();
		
		LinkedHashMap mapDistance = new LinkedHashMap();
		mapDistance.put("title", getResources().getString(R.string.record_distance));
		// Non-kilometre units get a new list: each value times Utils.CONVERT_VALUE_KM_MI, rounded
		// to one decimal by scaling by 10, rounding and dividing back. A converted 12.345 becomes
		// 123.45, then 123, then 12.3.
		if(Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Kilometers"))
			mapDistance.put("value", mDistanceList);
		else{
			List<Float> tmpData = new ArrayList<Float>();
			for(Float f_value : mDistanceList)
				tmpData.add((float) (Math.round(f_value * Utils.CONVERT_VALUE_KM_MI * 10.0)/10.0));
			
			mapDistance.put("value", tmpData);
		}
	
		LinkedHashMap mapSpeed = new LinkedHashMap();
		mapSpeed.put("title", getResources().getString(R.string.record_speed));
		if(Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Kilometers"))
			mapSpeed.put("value", mSpeedList);
		else{			
			List<Float> tmpData = new ArrayList<Float>();
			for(Float f_value : mSpeedList)
				tmpData.add((float) (Math.round(f_value * Utils.CONVERT_VALUE_KM_MI * 10.0)/10.0));
			
			mapSpeed.put("value", tmpData);
		}
	
		LinkedHashMap mapHeartRate = new LinkedHashMap();
		mapHeartRate.put("title", getResources().getString(R.string.record_heart_rate));
		mapHeartRate.put("value", mHeartRateList);
	
		LinkedHashMap mapCadence = new LinkedHashMap();
		mapCadence.put("title", getResources().getString(R.string.record_tread_frequency));
		mapCadence.put("value", mCadenceList);
	
		LinkedHashMap mapPower = new LinkedHashMap();
		mapPower.put("title", getResources().getString(R.string.record_power));
		mapPower.put("value", mPowerList);
	
		LinkedHashMap mapAltitude = new LinkedHashMap();
		mapAltitude.put("title", getResources().getString(R.string.record_altitude));
		// Converted altitude is rounded to a whole number, with no decimal kept.
		if(Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Kilometers"))
			mapAltitude.put("value", mAltitudeList);
		else{
			List<Float> tmpData = new ArrayList<Float>();
			for(Float f_value : mAltitudeList)
				tmpData.add((float) Math.round(f_value * Utils.CONVERT_VALUE_M_FT));
			
			mapAltitude.put("value", tmpData);
		}
		
		LinkedHashMap mapTemperature = new LinkedHashMap();
		mapTemperature.put("title", getResources().getString(R.string.record_temperature));
		// In non-kilometre mode, temperatures are passed through Utils.convertCelciusToFahrenheit
		// into a new list.
		if(Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Kilometers"))
			mapTemperature.put("value", mTemperatureList);
		else{
			List<Float> tmpData = new ArrayList<Float>();
			for(Float f_value : mTemperatureList)
				tmpData.add(Utils.convertCelciusToFahrenheit(f_value));
			
			mapTemperature.put("value", tmpData);
		}

		// Zone breakdowns are built only in single-chart mode. The other mode's rows carry no
		// "level", so CharTimeNLevelAdapter shows no level bars there.
		if(bIsOpenNewPage){
			// for 心率區間
			int hLevel1 = 0;
			int hLevel2 = 0;
			int hLevel3 = 0;
			int hLevel4 = 0;
			int hLevel5 = 0;
			int zonesTarget_maxHeartRate = myData.zonesTarget_MaxHeartRate;

			Log.d(TAG, "==================zonesTarget_maxHeartRate=" + zonesTarget_maxHeartRate);
			if(zonesTarget_maxHeartRate != 0){
				// Zone bounds are percentages of max heart rate, rounded by adding 0.5 before
				// truncation. For 190 they are 129, 139, 152, 165, 177 and 190. A sample of 120 or
				// 195 is in no zone, and with a max of 0 all five counts stay 0.
				int HL1 = (int) (zonesTarget_maxHeartRate * 0.68 + 0.5);
				int HL2 = (int) (zonesTarget_maxHeartRate * 0.73 + 0.5);
				int HL3 = (int) (zonesTarget_maxHeartRate * 0.80 + 0.5);
				int HL4 = (int) (zonesTarget_maxHeartRate * 0.87 + 0.5);
				int HL5 = (int) (zonesTarget_maxHeartRate * 0.93 + 0.5);
				int HL6 = (int) (zonesTarget_maxHeartRate * 1.00 + 0);
				
				// Zones are half-open [low, high); only the top zone includes its upper bound, the
				// max heart rate itself.
				for(int value : mHeartRateList){
					if(HL1 <= value && value < HL2)
						hLevel1++;
					else if(HL2 <= value && value < HL3)
						hLevel2++;
					else if(HL3 <= value && value < HL4)
						hLevel3++;
					else if(HL4 <= value && value < HL5)
						hLevel4++;
					else if(HL5 <= value && value <= HL6)
						hLevel5++;
				}
			}
			
			Log.d(TAG, "==================hLevel5=" + hLevel5);
			Log.d(TAG, "==================hLevel4=" + hLevel4);
			Log.d(TAG, "==================hLevel3=" + hLevel3);
			Log.d(TAG, "==================hLevel2=" + hLevel2);
			Log.d(TAG, "==================hLevel1=" + hLevel1);
			
			// The five counts, lowest zone first, plus a title, a caption with the max heart rate
			// and CharTimeNLevelAdapter.HeartRate_COLORS, become extra keys on the heart-rate row.
			List<Integer> heartRateList = new ArrayList<Integer>(Arrays.asList(
					hLevel1, hLevel2, hLevel3, hLevel4, hLevel5));
			mapHeartRate.put("level_title", getResources().getString(R.string.heartRateSection));
			mapHeartRate.put("level", heartRateList);
			mapHeartRate.put("level_text", getResources().getString(R.string.zonesTarget_MaxHeartRate) + " : " + myData.zonesTarget_MaxHeartRate);
			mapHeartRate.put("colors", CharTimeNLevelAdapter.HeartRate_COLORS);
			
			// for power
			int pLevel1 = 0;
			int pLevel2 = 0;
			int pLevel3 = 0;
			int pLevel4 = 0;
			int pLevel5 = 0;
			int pLevel6 = 0;
			int pLevel7 = 0;
			int zonesTarget_FTP = myData.zonesTarget_FTP;
			Log.d(TAG, "==================zonesTarget_FTP=" + zonesTarget_FTP);
	
			if(zonesTarget_FTP != 0){
				// Power bounds are FTP percentages rounded the same way. For FTP 250 they are 0,
				// 140, 190, 228, 265, 303 and 378. Zone 7 has no upper bound, so only samples
				// below 0 fall in no zone.
				int PL1 = (int) (zonesTarget_FTP * 0.00 + 0.5);
				int PL2 = (int) (zonesTarget_FTP * 0.56 + 0.5);
				int PL3 = (int) (zonesTarget_FTP * 0.76 + 0.5);
				int PL4 = (int) (zonesTarget_FTP * 0.91 + 0.5);
				int PL5 = (int) (zonesTarget_FTP * 1.06 + 0.5);
				int PL6 = (int) (zonesTarget_FTP * 1.21 + 0.5);
				int PL7 = (int) (zonesTarget_FTP * 1.51 + 0.5);
				
				for(int value : mPowerList){
					if(PL1 <= value && value < PL2)
						pLevel1++;
					else if(PL2 <= value && value < PL3)
						pLevel2++;
					else if(PL3 <= value && value < PL4)
						pLevel3++;
					else if(PL4 <= value && value < PL5)
						pLevel4++;
					else if(PL5 <= value && value < PL6)
						pLevel5++;
					else if(PL6 <= value && value < PL7)
						pLevel6++;
					else if(PL7 <= value)
						pLevel7++;
				}
			}
			
			Log.d(TAG, "==================pLevel7=" + pLevel7);
			Log.d(TAG, "==================pLevel6=" + pLevel6);
			Log.d(TAG, "==================pLevel5=" + pLevel5);
			Log.d(TAG, "==================pLevel4=" + pLevel4);
			Log.d(TAG, "==================pLevel3=" + pLevel3);
			Log.d(TAG, "==================pLevel2=" + pLevel2);
			Log.d(TAG, "==================pLevel1=" + pLevel1);
			
			// Seven counts, lowest zone first, stored with the FTP caption and Power_COLORS as
			// with heart rate.
			List<Integer> powerList = new ArrayList<Integer>(Arrays.asList(
					pLevel1, pLevel2, pLevel3, pLevel4, pLevel5, pLevel6, pLevel7));
			mapPower.put("level_title", getResources().getString(R.string.powerSection));
			mapPower.put("level", powerList);
			mapPower.put("level_text", getResources().getString(R.string.zonesTarget_FTP) + " : " + myData.zonesTarget_FTP);
			mapPower.put("colors", CharTimeNLevelAdapter.Power_COLORS);
			
			// only show one chart
			switch (RecordSummaryActivity.title_tag) {
			case 0:
				chartItems.add(mapDistance);
				break;
			case 2:
				chartItems.add(mapSpeed);
				break;
			case 3:
				chartItems.add(mapHeartRate);
				break;
			case 4:
				chartItems.add(mapCadence);
				break;
			case 5:
				chartItems.add(mapPower);
				break;
			case 6:
				chartItems.add(mapAltitude);
				break;
			case 7:
				chartItems.add(mapTemperature);
				break;
			}
		}
		else{
			// for show all chart
			chartItems.add(mapDistance);
			chartItems.add(mapSpeed);
			chartItems.add(mapHeartRate);
			chartItems.add(mapCadence);
			chartItems.add(mapPower);
			chartItems.add(mapAltitude);
			chartItems.add(mapTemperature);
		}

		getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Screen width in pixels is passed to the adapter with the rows and the record.
		int width = displayMetrics.widthPixels;

		chartTimeList = (ListView) mView.findViewById(R.id.chartList_km);
		
		if(bIsOpenNewPage){
			CharTimeNLevelAdapter adapter = new CharTimeNLevelAdapter(getActivity(), chartItems, width, myData);
			chartTimeList.setAdapter(adapter);
			
			// other info : for power
			if(RecordSummaryActivity.title_tag == 5){
				View headerView = getPowerOtherInfo(myData);
				if(headerView != null)
					chartTimeList.addFooterView(headerView);
			}
		}
		else{
			CharTimeNLevelAdapter adapter = new CharTimeNLevelAdapter(getActivity(), chartItems, width, myData);
			chartTimeList.setAdapter(adapter);
		}
	}


	@Override
    public void onResume() {
        super.onResume();
        
        // RecordChartActivity.tag of -1 means no row to jump to; any other value scrolls the list
        // to that position. chartTimeList is set by onViewCreated, which runs before onResume.
        if(RecordChartActivity.tag != -1)
        	chartTimeList.setSelection(RecordChartActivity.tag);
    }

	@Override
	public void onPause() {
		super.onPause();	
	}

	@Override
    public void onDestroyView() {
        super.onDestroyView();        
        
        uninit();
    }
	
	private void init(){		
		
	}
	
	private void uninit(){
		
	}
	
	/**
	 * Builds one row per available power statistic, each a map with "title", "text1" and an empty
	 * "text2" for Summary2Adapter. A statistic is skipped when its field equals
	 * Constant.NONE_VALUE. Returns null when no row was built, or else a list view showing the
	 * rows.
	 */
	private View getPowerOtherInfo(RecordData recData){
		List<HashMap> tmpItems = new ArrayList<HashMap>();
		
		if(recData.mPowerList.isEmpty() == false &&
			myData.maxPower != Constant.NONE_VALUE){
			// Window length in samples: 20 × 60 = 1200.
			int minPowerWithIn20Min = 20*60;
			
			String str = myData.maxPower + "w";
			StringBuilder value_text1 = new StringBuilder(str);
			StringBuilder value_text2 = new StringBuilder("");
			HashMap map = new HashMap();
			map.put("title", getResources().getString(R.string.maxPower));
			map.put("text1", value_text1);
			map.put("text2", value_text2);
			tmpItems.add(map);
			
			List<Integer> mPowerList = new ArrayList<Integer>();
			// Reversing a copy leaves the record's own list in its recorded order.
			mPowerList.addAll(recData.mPowerList);
			Collections.reverse(mPowerList);

			// highest running average over each 20-minute window of samples
			int iMaxValue = mPowerList.size();
			float avgPower = 0;
			float tmpMaxAvgPowerWithIn20Min = 0;
			// Only starts where 1200 samples fit are tried: for 1500 samples, i runs 0 to 300, 301
			// windows. Under 1200 samples the loop stops at once, and the row shows "0.0w".
			for(int i=0;i<iMaxValue;i++){
				if(i+minPowerWithIn20Min-1 >= iMaxValue)
					break;
				
				int powerSum = 0;
				float fPower = 0;
				// Each window's sum is built up sample by sample and divided by the full 1200 at
				// every step, so partial sums are compared as well. The largest value seen over
				// all windows is kept in avgPower.
				for(int value : mPowerList.subList(i, i + minPowerWithIn20Min)){
					powerSum += value;
					fPower = (float) powerSum / minPowerWithIn20Min;
					
					if(fPower > avgPower)
						avgPower = fPower;
					
					if(fPower > tmpMaxAvgPowerWithIn20Min)
						tmpMaxAvgPowerWithIn20Min = fPower;
				}
			}

			String str_maxPowerWithIn20Min = String.format("%.1f", avgPower) + "w";
			StringBuilder value_maxPowerWithIn20Min_test1 = new StringBuilder(str_maxPowerWithIn20Min);
			HashMap map_maxPowerWithIn20Min = new HashMap();
			map_maxPowerWithIn20Min.put("title", getResources().getString(R.string.maxAvgPowerOver20Min));
			map_maxPowerWithIn20Min.put("text1", value_maxPowerWithIn20Min_test1);
			map_maxPowerWithIn20Min.put("text2", value_text2);
			tmpItems.add(map_maxPowerWithIn20Min);			
		}

		if(recData.normalized_power != Constant.NONE_VALUE){
			String str = recData.normalized_power + "w";
			StringBuilder value_text1 = new StringBuilder(str);
			StringBuilder value_text2 = new StringBuilder("");
			HashMap map = new HashMap();
			map.put("title", getResources().getString(R.string.normalizedPower));
			map.put("text1", value_text1);
			map.put("text2", value_text2);
			tmpItems.add(map);
		}

		if(recData.mPowerList.isEmpty() == false &&
			myData.maxPower != Constant.NONE_VALUE){
			// Energy is the sum of every sample divided by 1000: samples adding up to 1,234,567
			// show as "1234.6kj". It uses the same condition as the max-power rows above.
			int iSum = 0;
			for(int power : recData.mPowerList)
				iSum += power;
			
			float f_power = iSum / 1000f;
			
			String str = String.format("%.1f", f_power) + "kj";
			StringBuilder value_text1 = new StringBuilder(str);
			StringBuilder value_text2 = new StringBuilder("");
			HashMap map = new HashMap();
			map.put("title", getResources().getString(R.string.powerInJoule));
			map.put("text1", value_text1);
			map.put("text2", value_text2);
			tmpItems.add(map);
		}

		if(recData.training_stress_score != Constant.NONE_VALUE){
			// Training stress score is shown with one decimal and intensity factor with two, each
			// without a unit.
			String str = "" + String.format("%.1f", recData.training_stress_score);
			StringBuilder value_text1 = new StringBuilder(str);
			StringBuilder value_text2 = new StringBuilder("");
			HashMap map = new HashMap();
			map.put("title", getResources().getString(R.string.trainingStressScore));
			map.put("text1", value_text1);
			map.put("text2", value_text2);
			tmpItems.add(map);
		}
		
		if(recData.intensity_factor != Constant.NONE_VALUE){
			String str = "" + String.format("%.2f", recData.intensity_factor);
			StringBuilder value_text1 = new StringBuilder(str);
			StringBuilder value_text2 = new StringBuilder("");
			HashMap map = new HashMap();
			map.put("title", getResources().getString(R.string.intensityFactor));
			map.put("text1", value_text1);
			map.put("text2", value_text2);
			tmpItems.add(map);
		}
		
		if(recData.avg_left_pedal_smoothness != Constant.NONE_VALUE &&
			recData.avg_right_pedal_smoothness != Constant.NONE_VALUE){
			// Left and right values share one row, each with one decimal and a percent sign, for
			// example "82.0% / 79.5%".
			String str = 
					String.format("%.1f", recData.avg_left_pedal_smoothness) + "% / " +
					String.format("%.1f", recData.avg_right_pedal_smoothness) + "%";
			StringBuilder value_text1 = new StringBuilder(str);
			StringBuilder value_text2 = new StringBuilder("");
			HashMap map = new HashMap();
			map.put("title", getResources().getString(R.string.avg_left_right_pedal_smoothness));
			map.put("text1", value_text1);
			map.put("text2", value_text2);
			tmpItems.add(map);
		}
		
		if(recData.avg_left_torque_effectiveness != Constant.NONE_VALUE &&
			recData.avg_right_torque_effectiveness != Constant.NONE_VALUE){
			String str = 
					String.format("%.1f", recData.avg_left_torque_effectiveness) + "% / " +
					String.format("%.1f", recData.avg_right_torque_effectiveness) + "%";
			StringBuilder value_text1 = new StringBuilder(str);
			StringBuilder value_text2 = new StringBuilder("");
			HashMap map = new HashMap();
			map.put("title", getResources().getString(R.string.torque_effectiveness));
			map.put("text1", value_text1);
			map.put("text2", value_text2);
			tmpItems.add(map);
		}
		
		if(recData.left_right_balance != Constant.NONE_VALUE){
			// Only the low 14 bits are kept, then integer division by 100 gives the right-side
			// percent, and the left side is 100 minus that. A masked 5200 gives 52 and shows "48%
			// / 52%".
			final int LEFT_RIGHT_BALANCE_MASK = 0x3FFF;
			int value = recData.left_right_balance & LEFT_RIGHT_BALANCE_MASK;
			value = value / 100;
			String str = 
					(100 - value) + "% / " +
					value + "%";
			StringBuilder value_text1 = new StringBuilder(str);
			StringBuilder value_text2 = new StringBuilder("");
			HashMap map = new HashMap();
			map.put("title", getResources().getString(R.string.left_right_balance));
			map.put("text1", value_text1);
			map.put("text2", value_text2);
			tmpItems.add(map);
		}

		if(tmpItems.isEmpty())
			return null;

		ExpandableHeightListView otherInfo = new ExpandableHeightListView(getActivity());
        Summary2Adapter infoAadapter = new Summary2Adapter(getActivity(), tmpItems);
        otherInfo.setAdapter(infoAadapter);
        
        return otherInfo;
	}
}
