/*
 * Lists third-party accounts by name, and each row opens a detail screen for its entry. getView
 * binds the name and attaches click listeners to both the settings button and the surrounding row
 * area. Either one starts the detail activity with the chosen entry attached as a serialized
 * extra.
 */
package com.belleria.connect.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belleria.connect.R;
import com.belleria.connect.data.PartyData;
import com.belleria.connect.setting.PartyDetailActivity;

import java.io.Serializable;
import java.util.List;

public class PartyAdapter extends BaseAdapter {

	class Holder {
		TextView party_name;
		ImageButton party_setting;
		LinearLayout set_linear;

		public Holder(TextView party_name, ImageButton party_setting,
				LinearLayout set_linear) {
			this.party_name = party_name;
			this.party_setting = party_setting;
			this.set_linear = set_linear;
		}
	}

	/**
	 * Keeps only the row position. On click it looks the entry up in the adapter's current list,
	 * so the list most recently passed to setList is the one read.
	 */
	class goSettingListener implements android.view.View.OnClickListener {
		private int position;
		
		goSettingListener(int position){
			this.position = position;
			
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, PartyDetailActivity.class);
			Bundle bundle = new Bundle();
			// PartyData must be Serializable, or this cast throws ClassCastException. The detail
			// activity receives the entry under the key "party_data".
			bundle.putSerializable("party_data", (Serializable) list.get(position));
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

	private Context context;
	private List<PartyData> list;
	private LayoutInflater mInflater;

	private Holder holder;

	/**
	 * Only swaps the reference. Shown rows change after notifyDataSetChanged is called.
	 */
	public void setList(List<PartyData> list) {
		this.list = list;
	}

	public PartyAdapter(Context context, List<PartyData> list) {
		this.context = context;
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// list must be non-null here, since there is no null check.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_party, null);
			TextView party_name = (TextView) convertView.findViewById(R.id.party_name);
			ImageButton party_setting = (ImageButton) convertView.findViewById(R.id.party_setting);
			LinearLayout set_linear = (LinearLayout) convertView.findViewById(R.id.set_linear);
			holder = new Holder(party_name, party_setting, set_linear);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		PartyData data = list.get(position);
		if (data != null) {
			String name = data.getPartyName();
			holder.party_name.setText(name);
			// getPartyName must not return null, because contentEquals is called on it. The entry
			// named "Xingzhe" is shown with a localized string instead of its raw name.
			if (name.contentEquals("Xingzhe")){
				holder.party_name.setText(context.getString(R.string.thirdparty_Xingzhe));
			}
			holder.party_setting.setOnClickListener(new goSettingListener(position));
			holder.set_linear.setOnClickListener(new goSettingListener(position));
		}

		return convertView;
	}

}
