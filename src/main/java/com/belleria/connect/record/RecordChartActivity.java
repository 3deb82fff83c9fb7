/*
 * Shows the charts of one recorded activity as one of two fragments in a shared container, chosen
 * by a pair of toggle buttons, and opens on the time view by simulating a button click at the end
 * of onCreate. Button clicks go through onClick to clickKm or clickTime, which restyle both
 * buttons and then replace the fragment. A broadcast receiver, registered only between onResume
 * and onPause, reads the title index that RecordSummaryActivity publishes, stores it in the static
 * tag and picks the matching view. While tag is still -1 a switch is skipped when a fragment with
 * the same tag is already shown; after that every switch replaces the fragment.
 */
package com.belleria.connect.record;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.github.mikephil.charting.charts.LineChart;
import com.belleria.connect.R;

import java.util.Calendar;

public class RecordChartActivity extends Activity implements
		View.OnClickListener {

	private Button mDistanceSwitch, mTimeSwitch;

	private RecordData myData;

	private LineChart mTemperatureChart, mAltitudeChart, mHeartRateChart,
			mCadenceChart, mPowerChart, mDistanceChart, mSpeedChart;

	/**
	 * Static, so it is shared by every instance and outlives this activity; it starts at -1, and
	 * once a broadcast has set it, clickKm and clickTime use switchFragment_tag.
	 */
	public static int tag = -1;
	public Receiver mRecriver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity_chart);
		// The fragments read the same "MyData_detail" extra from this activity's intent.
		myData = (RecordData) getIntent().getExtras().getSerializable("MyData_detail");


		long start = Calendar.getInstance().getTimeInMillis();
		findContentViews();
		// This must come after findContentViews, which attaches the click listener that this click
		// relies on.
		mTimeSwitch.performClick();
		long end = Calendar.getInstance().getTimeInMillis();
		System.out.println("==== spend time: "+(end - start)+" ====");
	}

	public void switchFragment(Fragment targetFragment, String tag) {
		// Returning early keeps a fragment that is already shown with this tag from being rebuilt
		// by a repeated click.
		if (getFragmentManager().findFragmentByTag(tag) != null)
			return;
		if (targetFragment != null) {
			getFragmentManager().beginTransaction()
					.replace(R.id.container, targetFragment, tag)
					.commitAllowingStateLoss();
		}

	}

	/**
	 * Unlike switchFragment, this always replaces the container's content, so a fragment that is
	 * already shown is rebuilt with fresh data.
	 */
	public void switchFragment_tag(Fragment targetFragment, String tag) {
		if (targetFragment != null) {
			getFragmentManager().beginTransaction()
					.replace(R.id.container, targetFragment, tag)
					.commitAllowingStateLoss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter(
				RecordSummaryActivity.changeChartScroll);
		// A new receiver is made on each resume and unregistered in onPause, so broadcasts arrive
		// only while the activity is in the foreground.
		mRecriver = new Receiver();
		registerReceiver(mRecriver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mRecriver);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	private void findContentViews() {
		mDistanceSwitch = (Button) findViewById(R.id.time_switch);
		mTimeSwitch = (Button) findViewById(R.id.distance_switch);

		mDistanceSwitch.setOnClickListener(this);
		mTimeSwitch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mDistanceSwitch) {
			clickKm();
		} else if (v == mTimeSwitch) {
			clickTime();
		}
	}

	private void clickKm() {
		mDistanceSwitch.setSelected(true);
		mDistanceSwitch.setTextColor(getResources().getColor(
				R.color.colorWhite));

		mTimeSwitch.setSelected(false);
		mTimeSwitch.setTextColor(getResources().getColor(R.color.chart_gy));
		if(tag==-1)
		  switchFragment(new RecordChartKmFragment(),RecordChartKmFragment.TAG);
		else
		 switchFragment_tag(new RecordChartKmFragment(),RecordChartKmFragment.TAG);
	}

	private void clickTime() {
		mDistanceSwitch.setSelected(false);
		mDistanceSwitch.setTextColor(getResources().getColor(R.color.chart_gy));

		mTimeSwitch.setSelected(true);
		mTimeSwitch
				.setTextColor(getResources().getColor(R.color.colorWhite));
		if(tag==-1)
		  switchFragment(new RecordChartTimeFragment(),RecordChartTimeFragment.TAG);
		else
		  switchFragment_tag(new RecordChartTimeFragment(),RecordChartTimeFragment.TAG);
	}
	
	public class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					RecordSummaryActivity.changeChartScroll)) {
				tag = RecordSummaryActivity.title_tag;
				// Example: a title_tag of 3 becomes tag 2 and shows the time view, 1 becomes 0 and
				// shows the distance view, and 0 shows the time view. Any other value still
				// overwrites tag but switches nothing.
				switch (tag) {
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 8:
					tag--;
					clickTime();
					break;
				case 1:
					tag = 0;
					clickKm();
					break;
				case 0:
					clickTime();
					break;
				}
			}
		}
	}

}
