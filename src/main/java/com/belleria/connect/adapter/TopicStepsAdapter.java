/*
 * Lists TopicSteps rows in item_topicsteps views, each showing the title of its first Step and a
 * one-line summary of that step's duration, FTP, heart-rate, cadence and gear targets. Each row
 * also gets one of four index markers chosen by position (single, start, middle or end), so the
 * rows read as a connected sequence. The private get*Text helpers build the summary pieces and
 * getView joins them with spaces. A null list counts as zero rows.
 */
package com.belleria.connect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belleria.connect.R;
import com.belleria.connect.common.Utils;
import com.belleria.connect.data.Step;
import com.belleria.connect.data.TopicSteps;

import java.util.List;

public class TopicStepsAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	
	private List<TopicSteps> mlist;
	
	public TopicStepsAdapter(Context c, List<TopicSteps> list){
		this.mContext = c;
		this.mInflater = LayoutInflater.from(c);
		this.mlist = list;
	}

	@Override
	public int getCount() {
		// A null list reports 0 rows, so the widget asks for no row and getItem, which has no null
		// check, is not reached.
		if(mlist == null)
			return 0;
		else 
			return mlist.size();
	}
	
	@Override
	public TopicSteps getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;

		if(convertView == null){
			
			convertView = mInflater.inflate(R.layout.item_topicsteps, null);

			viewHolder = new ViewHolder();
			viewHolder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_context1 = (TextView) convertView.findViewById(R.id.tv_context1);
			viewHolder.tv_context2 = (TextView) convertView.findViewById(R.id.tv_context2);
			
			viewHolder.l_indexOne = (LinearLayout)convertView.findViewById(R.id.l_indexOne);
			viewHolder.l_indexStart = (LinearLayout)convertView.findViewById(R.id.l_indexStart);
			viewHolder.l_indexMiddle = (LinearLayout)convertView.findViewById(R.id.l_indexMiddle);
			viewHolder.l_indexEnd = (LinearLayout)convertView.findViewById(R.id.l_indexEnd);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// All four markers are hidden first because a recycled view may still show its previous
		// row's marker; exactly one is then made visible.
		viewHolder.l_indexOne.setVisibility(View.GONE);
		viewHolder.l_indexStart.setVisibility(View.GONE);
		viewHolder.l_indexMiddle.setVisibility(View.GONE);
		viewHolder.l_indexEnd.setVisibility(View.GONE);
		
		// With 3 rows the markers are start, middle, end; with 2 rows start and end; with 1 row
		// only the single marker.
		if(position == 0){
			
		  	if(getCount()==1){
		  		
		  		viewHolder.l_indexOne.setVisibility(View.VISIBLE);
		  	}else{
		  		
		  		viewHolder.l_indexStart.setVisibility(View.VISIBLE);
		  	}
		}else if(position == (getCount()-1)){
			
			viewHolder.l_indexEnd.setVisibility(View.VISIBLE);
		}else{
			
			viewHolder.l_indexMiddle.setVisibility(View.VISIBLE);
		}
		
		
		TopicSteps data = getItem(position);
		if(data != null) {
			
			List<Step> mTopicStepList = data.getTopicStepList();
			
			// With no steps the text is cleared and only the markers are updated for this row.
			if(mTopicStepList == null || mTopicStepList.isEmpty()){
				viewHolder.tv_title.setText("");
				viewHolder.tv_context1.setText("");
				return convertView;
			}
			
			// Only the first Step of the list is shown in the row.
			Step step = mTopicStepList.get(0);
			
			if(step != null){
				
				viewHolder.tv_title.setText(step.getTitle());

				// The space check looks at the whole text so far, not the last piece, so once the
				// duration is present a space follows every piece. A missing FTP therefore leaves
				// two spaces between the duration and the HRM text.
				String context = "";
				
				//Duration
				context += getDurationText(step.getDuration());
				context += (!context.isEmpty()?" ":"");
				
				//FTP
				context += getFTPText(step.getFtpMin(), step.getFtpMax());
				context += (!context.isEmpty()?" ":"");
				
				//HRM
				context += getHRMText(step.getHrmMin(), step.getHrmMax());
				context += (!context.isEmpty()?" ":"");
				
				//RPM
				context += getRPMText(step.getRpmMin(), step.getRpmMax());
				context += (!context.isEmpty()?" ":"");
				
				//Gear
				context += getGearText(step.getGearRatioMax());
				
				// tv_context2 and iv_img are not written here, so they keep whatever the layout or
				// a recycled row gave them.
				viewHolder.tv_context1.setText(context);
			}
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		ImageView iv_img;
		
		TextView tv_title;
		TextView tv_context1;
		TextView tv_context2;
		
		LinearLayout l_indexOne;
		LinearLayout l_indexStart;
		LinearLayout l_indexMiddle;
		LinearLayout l_indexEnd;
	}
	
	/**
	 * Always returns at least the step_Duration label followed by Utils.getDuration(seconds), even
	 * for 0 seconds.
	 */
	private String getDurationText(int seconds){
		
		String context = "";

		context += mContext.getString(R.string.step_Duration);
		
		context += Utils.getDuration(seconds);
		
		return context;
	}
	
	/**
	 * -1 means no bound and -2 on both sides means maximum effort. Examples: (-1,-1) gives "",
	 * (-2,-2) gives "MAX", (-1,80) gives "<80%", (60,-1) gives ">60%" and (60,80) gives "60~80%",
	 * each after the step_FTP label.
	 */
	private String getFTPText(int min, int max){
		
		if(min == -1 && max == -1)
			return "";
		
		String context = "";

		context += mContext.getString(R.string.step_FTP);
		
		String value = "";
		
		if(min == -2 && max == -2){
			value += "MAX";
		}else if(min == -1 && max != -1){
			value += "<" + max + "%";
		}else if(min != -1 && max == -1){
			value += ">" + min + "%";
		}else{
			value += min + "~" + max + "%";
		}
		
		context += value;
		
		return context;
	}
	
	/**
	 * Same bound rules and percent output as getFTPText, under the step_HRM label.
	 */
	private String getHRMText(int min, int max){
		
		if(min == -1 && max == -1)
			return "";
		
		String context = "";

		context += mContext.getString(R.string.step_HRM);
		
		String value = "";
		
		if(min == -2 && max == -2){
			value += "MAX";
		}else if(min == -1 && max != -1){
			value += "<" + max + "%";
		}else if(min != -1 && max == -1){
			value += ">" + min + "%";
		}else{
			value += min + "~" + max + "%";
		}

		context += value; 
		return context;
	}
	
	/**
	 * Same bound rules as getFTPText but with no percent sign, so (80,95) gives "80~95" after the
	 * step_RPM label.
	 */
	private String getRPMText(int min, int max){
		
		if(min == -1 && max == -1)
			return "";
		
		String context = "";

		context += mContext.getString(R.string.step_RPM);
		
		String value = "";
		
		if(min == -2 && max == -2){
			value += "MAX";
		}else if(min == -1 && max != -1){
			value += "<" + max;
		}else if(min != -1 && max == -1){
			value += ">" + min;
		}else{
			value += min + "~" + max;
		}
		
		context += value;
		return context;
	}
	
	/**
	 * 1 selects the low-gear label and 2 the high-gear label; any other value gives "". As the
	 * last piece, no separator follows it.
	 */
	private String getGearText(int gearRatioMax){
		String context = "";

		if(gearRatioMax == 1){
			context += mContext.getString(R.string.step_Gear_L);
		}else if(gearRatioMax == 2){
			context += mContext.getString(R.string.step_Gear_H);
		}
		
				
		return context;
	}
}
