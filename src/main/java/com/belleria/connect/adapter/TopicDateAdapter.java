/*
 * Feeds an ExpandableListView with Topics as groups and each topic's TopicItems as children. A
 * group row shows either a short weekday name on a green circle, with an optional month-day
 * number, or the week_user_select text on a blue circle when getDay is not positive. A child row
 * shows the item label, a 1-based number and the item's title. UpdateItemList swaps the list and
 * RemoveAll empties it, but neither call notifies the view. TopicWeekAdapter builds one of these
 * adapters for each of its child rows.
 */
package com.belleria.connect.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belleria.connect.R;
import com.belleria.connect.common.Utils;
import com.belleria.connect.data.TopicItems;
import com.belleria.connect.data.Topics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TopicDateAdapter extends BaseExpandableListAdapter {

	/**
	 * Default left padding; the constructor replaces it with its own argument.
	 */
	public static final int PaddingLeft = 0;
	
	/**
	 * Height used by TopicWeekAdapter for the nested lists: one ItemHeight when collapsed, and a
	 * multiple of it when expanded.
	 */
	public final static int ItemHeight = 215;

	private LayoutInflater mInflater;

	private int myPaddingLeft = PaddingLeft;

	Context parentContext;

	/**
	 * Starts empty so all counts are 0 before UpdateItemList. UpdateItemList stores the caller's
	 * reference, so a later RemoveAll also clears the caller's list.
	 */
	List<Topics> mItemList = new ArrayList<Topics>();

	public List<Topics> GetItemList() {
		return mItemList;
	}

	public void UpdateItemList(List<Topics> topicList) {
		mItemList = topicList;
	}

	public void RemoveAll() {
		mItemList.clear();
	}

	public TopicDateAdapter(Context c, int paddingLeft) {

		parentContext = c;

		myPaddingLeft = paddingLeft;

		mInflater = LayoutInflater.from(parentContext);
	}



	//*****1.Child 的方法*****
	public Object getChild(int groupPosition, int childPosition) {

		return mItemList.get(groupPosition).getTopicItemsList().get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {

		// Packs the group and child positions into one id; with hasStableIds returning true, these
		// ids follow positions and change when topics or items move.
		return this.getCombinedChildId(groupPosition, childPosition);
	}

	public int getChildrenCount(int groupPosition) {

		return mItemList.get(groupPosition).getTopicItemsList().size();
	}
	//*****1.分隔線*****

	//*****2.Group 的方法*****
	public Object getGroup(int position) {

		return mItemList.get(position);
	}

	public int getGroupCount() {

		return mItemList.size();
	}

	public long getGroupId(int position) {

		return position;
	}

	public boolean hasStableIds() {

		return true;
	}
	//*****2.分隔線*****

	//*****3.Child cell View*****
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, 
			View convertView, ViewGroup parent) {

		/* Item */

		ViewHolder_item holder_item = null;

		if(convertView == null){

			convertView = mInflater.inflate(R.layout.item_topic_item, null);

			TextView title = (TextView) convertView.findViewById(R.id.topic_item_title);

			holder_item = new ViewHolder_item(title);

			convertView.setTag(holder_item);
		}else{

			holder_item = (ViewHolder_item) convertView.getTag();
		}


		Topics topics = (Topics) getGroup(groupPosition);
		// Reads the same data getChild returns; a childPosition past the item list throws
		// IndexOutOfBoundsException.
		TopicItems data = topics.getTopicItemsList().get(childPosition);

		if(data != null) {

			// the holder never binds a number view, so only set it when present
			if(holder_item.item_number != null) {
				holder_item.item_number.setText(String.valueOf(childPosition+1));
			}
			// Numbering is 1-based: childPosition 0 with title "Warm up" shows the item string,
			// then "1 Warm up".
			holder_item.item_title.setText(parentContext.getResources().getString(R.string.item) + String.valueOf(childPosition+1) + " " + data.getTitle() );
		}

		return convertView;
	}
	//*****3.分隔線*****

	//*****4.Group Cell View*****
	public View getGroupView(int groupPosition, boolean isExpanded, 
			View convertView, ViewGroup parent) {

		ViewHolder_title holder_title = null;

		if(convertView == null){

			convertView = mInflater.inflate(R.layout.item_topic_title, null);

			TextView title_day 		= (TextView)convertView.findViewById(R.id.topic_title_day);
			TextView title_weekdays = (TextView)convertView.findViewById(R.id.topic_title_weekdays);
			TextView title_title 	= (TextView)convertView.findViewById(R.id.topic_title_title);
			LinearLayout  layoutIndex= (LinearLayout)convertView.findViewById(R.id.layoutIndex);
			
			holder_title = new ViewHolder_title(title_day, title_weekdays, title_title,layoutIndex);

			convertView.setTag(holder_title);
		}else{
			
			holder_title = (ViewHolder_title) convertView.getTag();
		}

		Topics data = (Topics) getGroup(groupPosition);

		if(data != null){
			// getDay is passed as a Calendar.DAY_OF_WEEK value (1 is Sunday through 7 Saturday); 0
			// or less selects the user-select style.
			if(data.getDay()>0){
				//計畫課表
				holder_title.title_day.setVisibility(View.GONE);
				// Hidden first and shown only for a non-zero month day, so a recycled view never
				// keeps a number from a previous row.
				if(data.getMonDay() != 0){
					holder_title.title_day.setVisibility(View.VISIBLE);
					holder_title.title_day.setText(String.valueOf(data.getMonDay()));
					Log.d("TAG_Topics_getDay", ""+data.getMonDay());
				}
				// Setting DAY_OF_WEEK moves today's date to that weekday, and only the "EEE" short
				// weekday name is shown, so the exact date chosen does not matter.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.DAY_OF_WEEK, data.getDay());
				String weekdays = Utils.getDateTime("EEE", calendar.getTimeInMillis());
				holder_title.title_weekdays.setText(weekdays);
	            holder_title.layoutIndex.setBackgroundResource(R.drawable.circle_green);
			}else{
		        // title_day is hidden in this branch too, for the same reason as above with
		        // recycled views.
		        holder_title.title_day.setVisibility(View.GONE);
		        holder_title.layoutIndex.setBackgroundResource(R.drawable.circle_blue_center);
		        holder_title.title_weekdays.setText(R.string.week_user_select);
			}
			
		    // The title is set in both branches; a null group leaves every text from the recycled
		    // view unchanged.
		    holder_title.title_title.setText(data.getTitle());
	       	
		}

		return convertView;
	}
	//*****4.分隔線*****

	private class ViewHolder_title {
		TextView title_day;
		TextView title_weekdays;
		TextView title_title;
		LinearLayout layoutIndex;

		public ViewHolder_title(TextView title_day, TextView title_weekdays, TextView title_title,LinearLayout layoutIndex){
			this.title_day = title_day;
			this.title_weekdays = title_weekdays;
			this.title_title = title_title;
			this.layoutIndex = layoutIndex;

		}
	}

	private class ViewHolder_item {
		TextView item_number;
		TextView item_title;

		public ViewHolder_item(TextView item_title){

			this.item_title = item_title;
		}
	}
}
