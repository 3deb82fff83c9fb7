/*
 * Feeds a ListView with one row per RecordData, showing the formatted distance, the start time as
 * HH:mm, and the device series. It holds the caller's list by reference, so clearData and edits
 * made through getList change the owner's list. The caller must then call notifyDataSetChanged.
 * Rows are recycled through a ViewTag kept on each view.
 */
package com.belleria.connect.record;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belleria.connect.R;
import com.belleria.connect.common.Utils;

import java.util.List;

public class RecordListViewAdapter extends BaseAdapter {
	private LayoutInflater myInflater;
	List<RecordData> list;

	public RecordListViewAdapter(Context context, List<RecordData> list) {
		myInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// The count comes straight from the list, so the list must not be null.
		return list.size();
	}

	@Override
	public RecordData getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the position, so ids shift when rows are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewTag viewTag;
		// A row is inflated, and its child views cached in a ViewTag, only when no recycled view
		// is passed in.
		if (convertView == null) {

			convertView = myInflater.inflate(R.layout.listview_item_record, null);
			viewTag = new ViewTag((ImageView) convertView.findViewById(R.id.iconImgView),
					(TextView) convertView.findViewById(R.id.distanceTV), (TextView) convertView.findViewById(R.id.durationTV),
					(TextView) convertView.findViewById(R.id.speedTV));

			convertView.setTag(viewTag);

		} else {
			viewTag = (ViewTag) convertView.getTag();
		}
		if(list != null & list.size() > 0){

			RecordData RecordData = getItem(position);

			if (RecordData != null) {
				long result =  Math.round((RecordData.distance / 1000f) *100f);
				String Distance = Utils.getFormatDistance_Value(RecordData.distance) + " " + Utils.getFormatDistance_Unit(RecordData.distance);
				// durationTV shows the start time, and speedTV shows the device series.
				String TimeStr = Utils.getDateTime("HH:mm", RecordData.startTime.getTime());
				long Hours = RecordData.totalTime / 3600;
				long Minutes = RecordData.totalTime % 3600 / 60;
				long Seconds = RecordData.totalTime % 3600 % 60;
				StringBuilder st_Builder = new StringBuilder(TimeStr);

				float result_speed=(float) (Math.round(RecordData.avgSpeed * 3.6 *100.0) / 100.0);
				StringBuilder sp_Builder = new StringBuilder("");
				sp_Builder.append(result_speed).append(" km/h ");

				viewTag.distanceTV.setText(Distance);
				viewTag.durationTV.setText(st_Builder);
				viewTag.speedTV.setText(RecordData.deviceSeries);
			}
		}else{
			viewTag.distanceTV.setText("0" + (position + 1) + "km");
			viewTag.durationTV.setText("11:22");
			convertView.setTag(viewTag);
		}
		return convertView;
	}

	class ViewTag {
		TextView durationTV;
		TextView distanceTV;
		TextView speedTV;
		ImageView iconImgView;

		public ViewTag(ImageView iconImgView, TextView distanceTV, TextView durationTV,
					   TextView speedTV) {
			super();
			this.iconImgView = iconImgView;
			this.durationTV = durationTV;
			this.distanceTV = distanceTV;
			this.speedTV = speedTV;
		}

	}

	/**
	 * Empties the list in place; the caller then calls notifyDataSetChanged.
	 */
	public void clearData() {
		list.clear();
	}


	/**
	 * Returns the live list, not a copy.
	 */
	public List<RecordData> getList() {

		return list;

	}




}
