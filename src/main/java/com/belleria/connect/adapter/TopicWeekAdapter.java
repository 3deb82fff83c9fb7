/*
 * Drives an outer ExpandableListView of Weeks. Each group row shows a week's topic count and its
 * week number, and each child row is a newly built ExpandableListView showing one Topics through
 * its own TopicDateAdapter. A nested list starts one ItemHeight tall, grows to fit its items when
 * its single group expands and shrinks back when it collapses. Clicks on topic items inside the
 * nested lists go to the listener passed to the constructor, while the outer list's own children
 * are not selectable.
 */
package com.belleria.connect.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belleria.connect.R;
import com.belleria.connect.data.Topics;
import com.belleria.connect.data.Weeks;

import java.util.List;

public class TopicWeekAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	private Context mContext;

	List<Weeks> TopicList;
	
	/**
	 * Handed to every nested list built in getChildView. Each nested list holds one topic, so the
	 * group position it reports is always 0.
	 */
	private ExpandableListView.OnChildClickListener stvClickEvent;

	public List<Weeks> getTopicList() {
		return TopicList;
	}

	public void UpdateTopicList(List<Weeks> topicList) {
		TopicList = topicList;
	}

	public void RemoveAll() {
		// Clears the list passed to the constructor or to UpdateTopicList, which the caller
		// shares; a null list throws here.
		TopicList.clear();
	}

	public TopicWeekAdapter(Context c, List<Weeks> topicList, ExpandableListView.OnChildClickListener event) {
		this.TopicList = topicList;
		this.mInflater = LayoutInflater.from(c);
		this.mContext = c;
		
		this.stvClickEvent = event;
	}
	
	/**
	 * Builds a new list on each call, full width and one ItemHeight tall, which is the collapsed
	 * height of a nested topic list.
	 */
	public ExpandableListView getExpandableListView() {
		AbsListView.LayoutParams params;
		ExpandableListView list;
		
		params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,
				TopicDateAdapter.ItemHeight);
		
		list = new ExpandableListView(mContext);

		list.setLayoutParams(params);

		return list;
	}

	//*****1.Child 的方法*****
	public Object getChild(int groupPosition, int childPosition) {

		return TopicList.get(groupPosition).topics.get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {

		return getCombinedChildId(groupPosition, childPosition);
	}

	public int getChildrenCount(int groupPosition) {

		return TopicList.get(groupPosition).topics.size();
	}
	//*****1.分隔線*****

	//*****2.Group 的方法*****
	public Object getGroup(int position) {

		return TopicList.get(position);
	}

	public int getGroupCount() {

		return TopicList.size();
	}

	public long getGroupId(int position) {

		return position;
	}

	public boolean hasStableIds() {

		return true;
	}
	//*****2.分隔線*****

	/* 3. Group cell view */
	public View getGroupView(int position, boolean isExpanded, 
			View convertView, ViewGroup parent) {

		ViewHolder vh = null;
		
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_topic_week, null);
			
			TextView week_number = (TextView)convertView.findViewById(R.id.topic_week_number);
			TextView week_title = (TextView)convertView.findViewById(R.id.topic_week_title);
			TextView week_period = (TextView)convertView.findViewById(R.id.topic_week_period);
			
			vh = new ViewHolder(week_number, week_title, week_period);
			
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		
		Weeks rowData = (Weeks) getGroup(position);

		// An empty week clears the row texts. The count shown is the number of topics,
		// and the week number comes from the first topic.
		if(rowData != null && rowData.topics.size() > 0) { 

			// rowData是每列要填入的資料
			vh.week_number.setText(String.valueOf(rowData.topics.size()));
			vh.week_title.setText(mContext.getString(R.string.week_num_text, rowData.topics.get(0).getWeek()));
		} else {
			vh.week_number.setText("");
			vh.week_title.setText("");
		}

		return convertView;
	}

	/* 4. Child cell view */
	public View getChildView(final int groupPosition, final int topicPosition, 
			boolean isLastChild, View convertView, ViewGroup parent) {

		// convertView is ignored: every call builds a new nested list and adapter, so nothing
		// carries over between bindings of a row.
		final ExpandableListView elv = getExpandableListView();
		TopicDateAdapter adapter = new TopicDateAdapter(mContext, 0);

		// 取得所有日期（Topics）
		final List<Topics> itemList = adapter.GetItemList();
		// The shared Topics object is changed here: setMonDay stores the week's start time, which
		// TopicDateAdapter shows as the day number when it is non-zero.
		final Topics topics = TopicList.get(groupPosition).getTopics().get(topicPosition);
		Log.d("TAG_weekStartTime", "group: "+groupPosition + "/child: " +topicPosition + "/" + TopicList.get(groupPosition).getStartTime());
		topics.setMonDay(TopicList.get(groupPosition).getStartTime());
		
		// itemList is the new adapter's own empty list, so after this add it holds exactly this
		// one topic; UpdateItemList then stores that same reference.
		itemList.add(topics);

		adapter.UpdateItemList(itemList);
		elv.setAdapter(adapter);
		// Dividers and the group indicator are removed so the nested list draws only its own rows
		// over the allPlan_bg background.
		elv.setDivider(null);
		elv.setChildDivider(null);
		elv.setGroupIndicator(null);

		elv.setBackgroundColor(mContext.getResources().getColor(R.color.allPlan_bg));
		
		elv.setOnChildClickListener(stvClickEvent);
		elv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// The height is ItemHeight times the item count plus one row for the group
				// header, so 0 items still show the header.
				AbsListView.LayoutParams params;
				params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT,
						TopicDateAdapter.ItemHeight * (topics.getTopicItemsList().size() + 1));
				
				elv.setLayoutParams(params);
			}
		});
		elv.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				AbsListView.LayoutParams params;
				params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT,
						TopicDateAdapter.ItemHeight);
				
				elv.setLayoutParams(params);
			}
		});

		return elv;
	}

	/* 5. Other method */
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		// Outer children are not selectable; item clicks are handled inside each nested list
		// through stvClickEvent.
		return false;
	}

	private class ViewHolder {
		TextView week_number;
		TextView week_title;
		TextView week_period;

		public ViewHolder(TextView week_number, TextView week_title, TextView week_period){
			this.week_number = week_number;
			this.week_title = week_title;
			this.week_period = week_period;
		}
	} 
}
