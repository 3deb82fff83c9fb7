/*
 * Renders a training's items as a ListView with two row kinds: title rows backed by TrainingTitle
 * and step rows backed by TrainingStep, chosen by each item's getItemType value. Title rows show a
 * title and, for loops above one, a repeat count whose font is fitted once per position and kept
 * in mFontSizeMap. Step rows show the step title, connector views that are hidden on the final
 * row, and one line of text built from the get*Text helpers. Each helper returns an empty string
 * when its value is absent.
 */
package com.belleria.connect.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belleria.connect.R;
import com.belleria.connect.common.Utils;
import com.belleria.connect.data.TrainingItem;
import com.belleria.connect.data.TrainingStep;
import com.belleria.connect.data.TrainingTitle;
import com.belleria.connect.view.AutoSizeTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrainingItemAdapter extends BaseAdapter {

	private final String TAG = "TrainingItemAdapter";

	/**
	 * Must match the distinct values getItemType returns, 0 and 1, because ListView keeps one
	 * recycle pool per type and expects every type to be below this count.
	 */
	private static final int TYPE_COUNT = 2;

	private Context mContext;
	private LayoutInflater mInflater;
	private List<TrainingItem> mlist;
	/**
	 * Font size in pixels fitted to a title row's loop count, keyed by adapter position, so each
	 * position is measured only once.
	 */
	private Map<Integer,Float> mFontSizeMap;

	private class ViewHolder_Step {
		LinearLayout l_indexMiddle;
		View link1;
		View link2;
		TextView tv_title;
		TextView tv_context1;
	}

	private class ViewHolder_Title {
		LinearLayout l_indexOne;
		RelativeLayout r_loop;
		ImageView iv_img;
		TextView tv_title;
		AutoSizeTextView tv_loop;
	}

	public TrainingItemAdapter(Context context, List<TrainingItem> list) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mlist = list;
		this.mFontSizeMap = new HashMap<Integer,Float>();
	}

	@Override
	public int getItemViewType(int position) {
		// The casts in getView rely on this value: type 0 items must be TrainingTitle and type 1
		// items TrainingStep, or the cast throws ClassCastException.
		return mlist.get(position).getItemType();
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getCount() {
		if (mlist == null)
			return 0;
		else
			return mlist.size();
	}

	@Override
	public TrainingItem getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Item type 0 is a title row, 1 is a step row
		if (getItemViewType(position) == 0) {

			// Init views
			ViewHolder_Title holder;
			final TrainingTitle item = (TrainingTitle) getItem(position);
			final int loop = item.getLoop();
			// View types are pooled separately, so a recycled convertView here always came from a
			// title row and the tag cast holds.
			if (convertView == null){
				convertView = mInflater.inflate(R.layout.item_training_title, null);
				holder = new ViewHolder_Title();
				holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_loop = (AutoSizeTextView) convertView.findViewById(R.id.tv_loop);
				holder.r_loop = (RelativeLayout) convertView.findViewById(R.id.r_loop);
				holder.l_indexOne = (LinearLayout) convertView.findViewById(R.id.l_indexOne);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder_Title) convertView.getTag();
			}

			// Load data
			holder.l_indexOne.setVisibility(View.VISIBLE);
			holder.tv_title.setText(item.getTitle());
			// The loop badge's visibility is set on every bind, so a recycled row never keeps a
			// badge from another position.
			setLoopTime(position, holder.r_loop, holder.tv_loop, loop);

		}else if (getItemViewType(position) == 1) {
			ViewHolder_Step holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_training_step, null);
				holder = new ViewHolder_Step();
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_context1 = (TextView) convertView.findViewById(R.id.tv_context1);
				holder.l_indexMiddle = (LinearLayout) convertView.findViewById(R.id.l_indexMiddle);
				holder.link1 = convertView.findViewById(R.id.link1);
				holder.link2 = convertView.findViewById(R.id.link2);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder_Step) convertView.getTag();
			}
			
			holder.l_indexMiddle.setVisibility(View.VISIBLE);
			final TrainingStep item = (TrainingStep) getItem(position);
			holder.tv_title.setText(item.getStep().getTitle());
			
			// On the last row the connector views are hidden, since no following row exists to
			// link to.
			if(getCount() == position + 1){
				//Last item
				holder.link1.setVisibility(View.INVISIBLE);
				holder.link2.setVisibility(View.INVISIBLE);
			}else{
				holder.link1.setVisibility(View.VISIBLE);
				holder.link2.setVisibility(View.VISIBLE);
			}

			// Each piece is appended, then a space is added only if some text already exists, so a
			// step with no duration starts with its first present piece and no leading space. For
			// example, duration 0, distance 0 and FTP 55/75 give text beginning with the FTP label
			// and 55~75%.
			String context1 = "";
			context1 += getDurationText(item.getStep().getDuration());
			context1 += (context1.isEmpty()?"":" ");
			context1 += getDistanceText(item.getStep().getDistance());
			context1 += (context1.isEmpty()?"":" ");
			context1 += getFTPText(item.getStep().getFtpMin(), item.getStep().getFtpMax());
			context1 += (context1.isEmpty()?"":" ");
			context1 += getHRMText(item.getStep().getHrmMin(), item.getStep().getHrmMax());
			context1 += (context1.isEmpty()?"":" ");
			context1 += getSPDText(item.getStep().getSpdMin(), item.getStep().getSpdMax());
			context1 += (context1.isEmpty()?"":" ");
			context1 += getRPMText(item.getStep().getRpmMin(), item.getStep().getRpmMax());
			context1 += (context1.isEmpty()?"":" ");
			context1 += getGearText(item.getStep().getGearRatioMax());

			holder.tv_context1.setText(context1);
		}

		return convertView;
	}
	
	/**
	 * Shows the loop count when it is above one, caching the fitted font size per position.
	 */
	private void setLoopTime(final int position, View rlayout, final AutoSizeTextView tview, int loopCount){
		// A count of one or less hides both the badge and its layout.
		if (loopCount > 1){
			tview.setText(String.valueOf(loopCount));
			rlayout.setVisibility(View.VISIBLE);
			tview.setVisibility(View.VISIBLE);
			// A cached size applies at once. Otherwise the size is measured on the next pre-draw,
			// after layout has given the text view its dimensions.
			if(mFontSizeMap.containsKey(position)){
				tview.setTextSize(TypedValue.COMPLEX_UNIT_PX,mFontSizeMap.get(position));
			}else{
				ViewTreeObserver observer = tview.getViewTreeObserver();  
			    observer.addOnPreDrawListener(  
			            new ViewTreeObserver.OnPreDrawListener() {  

			                @Override  
			                public boolean onPreDraw() {  
			                	// The result of resizeTextSize is cached for this position and the
			                	// listener removes itself so it runs once. Returning false cancels
			                	// this draw pass, so the next frame uses the new size.
			                	mFontSizeMap.put(position,tview.resizeTextSize());
			                	/* Because we got the font size we needed, remove the listener */
			                	tview.getViewTreeObserver().removeOnPreDrawListener(this); 
			                   	return false;  
			                }             
			            }); 
			}
			
		}else{
			rlayout.setVisibility(View.GONE);
			tview.setVisibility(View.GONE);
		}
	}

	/**
	 * The label and formatted distance are joined without a space; zero or a negative value gives
	 * an empty string.
	 */
	private String getDistanceText(int distance) {
		String out = "";
		if (distance > 0) {
			out = mContext.getString(R.string.step_Distance) + Utils.getDistance(distance);
		}
		return out;
	}

	private String getDurationText(int duration) {
		String out = "";
		if (duration > 0) {
			out = mContext.getString(R.string.step_Duration) + Utils.getDuration(duration);
		}
		return out;
	}

	/**
	 * Both -1 yields nothing, and both -2 yields MAX. A -1 minimum gives an upper bound like <80%,
	 * a -1 maximum gives a lower bound like >60%, and anything else gives a range: 55 and 75 give
	 * 55~75%. The FTP label prefixes every non-empty result.
	 */
	private String getFTPText(int minFtp, int maxFtp) {
		String out = "";
		if (minFtp == -1 && maxFtp == -1) {
			out = "";
		} else {
			if (minFtp == -2 && maxFtp == -2) {
				out += "MAX";
			} else if (minFtp == -1 && maxFtp != -1) {
				out = "<" + maxFtp + "%";
			} else if (minFtp != -1 && maxFtp == -1) {
				out = ">" + minFtp + "%";
			} else {
				out = minFtp + "~" + maxFtp + "%";
			}
			out = mContext.getString(R.string.step_FTP) + out;
		}
		return out;
	}

	/**
	 * Same rules as getFTPText with the HRM label, so -1 and 150 give <150%.
	 */
	private String getHRMText(int minHrm, int maxHrm) {
		String out = "";
		if (minHrm == -1 && maxHrm == -1) {
			out = "";
		} else {
			if (minHrm == -2 && maxHrm == -2) {
				out += "MAX";
			} else if (minHrm == -1 && maxHrm != -1) {
				out = "<" + maxHrm + "%";
			} else if (minHrm != -1 && maxHrm == -1) {
				out = ">" + minHrm + "%";
			} else {
				out = minHrm + "~" + maxHrm + "%";
			}
			out = mContext.getString(R.string.step_HRM) + out;
		}
		return out;
	}

	/**
	 * Same rules with the speed label; these values also carry the % suffix.
	 */
	private String getSPDText(int minSpd, int maxSpd) {
		String out = "";
		if (minSpd == -1 && maxSpd == -1) {
			out = "";
		} else {
			if (minSpd == -2 && maxSpd == -2) {
				out += "MAX";
			} else if (minSpd == -1 && maxSpd != -1) {
				out = "<" + maxSpd + "%";
			} else if (minSpd != -1 && maxSpd == -1) {
				out = ">" + minSpd + "%";
			} else {
				out = minSpd + "~" + maxSpd + "%";
			}
			out = mContext.getString(R.string.record_speed) + out;
		}
		return out;
	}

	/**
	 * Same rules with the RPM label but no % suffix, so 85 and 95 give 85~95.
	 */
	private String getRPMText(int minRpm, int maxRpm) {
		String out = "";
		if (minRpm == -1 && maxRpm == -1) {
			out = "";
		} else {
			if (minRpm == -2 && maxRpm == -2) {
				out += "MAX";
			} else if (minRpm == -1 && maxRpm != -1) {
				out = "<" + maxRpm;
			} else if (minRpm != -1 && maxRpm == -1) {
				out = ">" + minRpm;
			} else {
				out = minRpm + "~" + maxRpm;
			}
			out = mContext.getString(R.string.step_RPM) + out;
		}
		return out;
	}

	/**
	 * Ratio 1 maps to the L gear string and 2 to the H string; any other value adds nothing.
	 */
	private String getGearText(int ratio) {
		String out = "";
		if (ratio == 1) {
			out = mContext.getString(R.string.step_Gear_L);
		} else if (ratio == 2) {
			out = mContext.getString(R.string.step_Gear_H);
		}
		return out;
	}
}
