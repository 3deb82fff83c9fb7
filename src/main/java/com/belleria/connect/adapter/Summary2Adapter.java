/*
 * Binds a list of HashMap rows to item_summary2 views, showing each row's "title" String and
 * "text1" StringBuilder. getView inflates a row only when no recycled view is passed in, and keeps
 * the row's two TextViews in a viewHolder stored as the view's tag so later calls skip the
 * lookups.
 */
package com.belleria.connect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belleria.connect.R;

import java.util.HashMap;
import java.util.List;

public class Summary2Adapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;

	private List<HashMap> summaryData;

	public Summary2Adapter(Context c, List<HashMap> data) {
		this.mContext = c;
		this.inflater = LayoutInflater.from(c);
		this.summaryData = data;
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
		// The position doubles as the id, so a row's id changes when rows before it are inserted
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder = null;

		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_summary2, null);

			TextView title = (TextView) convertView.findViewById(R.id.summary_title);
			TextView text1 = (TextView) convertView.findViewById(R.id.summary_text1);

			holder = new viewHolder(title, text1);

			convertView.setTag(holder);
		}else{
			holder = (viewHolder) convertView.getTag();
		}


		HashMap data = summaryData.get(position);
		if(data != null){

			// "text1" must hold a StringBuilder or the cast throws ClassCastException; a null map
			// leaves a recycled row showing its previous texts.
			String title = (String)data.get("title");
			StringBuilder text1 = (StringBuilder)data.get("text1");


			holder.title.setText(title);
			holder.text1.setText(text1);
		}

		return convertView;
	}
	
	class viewHolder {
		TextView title;
		TextView text1;

		public viewHolder(TextView title, TextView text1){
			this.title = title;
			this.text1 = text1;

		}
	}
}
