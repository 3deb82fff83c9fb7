/*
 * Shows a list of HashMap summary rows in item_summary views: a title, a first text, an optional
 * second text and a "more" icon. getItemViewType compares the title, ignoring case, with the
 * record_time and record_rotor strings, and getView uses that result to hide the icon on those
 * rows and show it on all others. Row views are reused through a viewHolder kept in each view's
 * tag.
 */
package com.belleria.connect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belleria.connect.R;

import java.util.HashMap;
import java.util.List;

public class SummaryAdapter extends BaseAdapter {

	/**
	 * Codes returned by getItemViewType: 0 for the time and rotor rows, 1 for every other title.
	 */
	public static final int TYPE_NO_CHART_DATA = 0;
	public static final int TYPE_HAS_CHART_DATA = 1;

	private Context mContext;
	private LayoutInflater inflater;
	private List<HashMap> summaryData;

	public SummaryAdapter(Context c, List<HashMap> data) {
		this.mContext = c;
		this.summaryData = data;
		this.inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return summaryData.size();
	}

	@Override
	public Object getItem(int position) {
		return summaryData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Every row map needs a non-null String under "title", otherwise this line throws. For
		// example, a title equal to the record_rotor text in any letter case gives
		// TYPE_NO_CHART_DATA.
		String title = (String)summaryData.get(position).get("title");

		if(title.equalsIgnoreCase(mContext.getResources().getString(R.string.record_time)) ||
				title.equalsIgnoreCase(mContext.getResources().getString(R.string.record_rotor)) ){
			return TYPE_NO_CHART_DATA;
		}else{
			return TYPE_HAS_CHART_DATA;
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder = null;

		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_summary, null);

			TextView title = (TextView) convertView.findViewById(R.id.summary_title);
			TextView text1 = (TextView) convertView.findViewById(R.id.summary_text1);
			TextView text2 = (TextView) convertView.findViewById(R.id.summary_text2);

			ImageView iv_more = (ImageView) convertView.findViewById(R.id.btnMore); 

			holder = new viewHolder(title, text1, text2, iv_more);

			convertView.setTag(holder);
		}else{
			holder = (viewHolder) convertView.getTag();
		}


		HashMap data = summaryData.get(position);
		if(data != null){

			String title = (String)data.get("title");
			StringBuilder text1 = (StringBuilder)data.get("text1");
			StringBuilder text2 = (StringBuilder)data.get("text2");

			holder.title.setText(title);
			holder.text1.setText(text1);

			// A null or zero-length text2 hides the view with INVISIBLE rather than GONE, so the
			// view keeps its space in the layout and the row does not shift.
			if(text2 != null && text2.length() > 0){
				holder.text2.setText(text2);
				holder.text2.setVisibility(View.VISIBLE);
			}else
				holder.text2.setVisibility(View.INVISIBLE);


			// Evaluated on every bind because a recycled view may come from a row of the other
			// type and still show the previous icon state.
			if(getItemViewType(position) == TYPE_HAS_CHART_DATA){
				holder.iv_more.setVisibility(View.VISIBLE);
			}else
				holder.iv_more.setVisibility(View.INVISIBLE);

		}

		return convertView;
	}
	class viewHolder {
		TextView title;
		TextView text1;
		TextView text2;

		ImageView iv_more;

		public viewHolder(TextView title, TextView text1, TextView text2, ImageView iv){
			this.title = title;
			this.text1 = text1;
			this.text2 = text2;
			this.iv_more = iv;
		}
	}
}
