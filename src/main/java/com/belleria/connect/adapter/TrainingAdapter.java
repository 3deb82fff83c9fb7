/*
 * Binds a list of Plan objects to ListView rows, inflating one item_plan_training layout per row
 * and reusing rows through a ViewHolder kept in the view's tag. getView reads each plan's title,
 * JSON duration, distance, level, sport, accessories JSON and id, and turns them into text, icons
 * and visibility on the row. Taps on a row's download button are passed by position to the
 * listener given to setOnSyncClickListener; with no listener set, the tap does nothing. setMlist
 * only replaces the list reference and does not notify the view.
 */
package com.belleria.connect.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.belleria.connect.R;
import com.belleria.connect.common.Utils;
import com.belleria.connect.data.Plan;
import com.belleria.connect.training.TrainingFrom;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingAdapter extends BaseAdapter {
	
	/**
	 * Callback for the per-row download button; it receives the adapter position of the tapped
	 * row.
	 */
	public interface OnSyncClickListener{
		void OnSyncClick(int position);
	}
	private OnSyncClickListener mSyncClickListener;
	public void setOnSyncClickListener(OnSyncClickListener listener){
		mSyncClickListener = listener;
	}

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * May be null, in which case getCount reports zero rows; getView and getItem index into it
	 * directly.
	 */
	private List<Plan> mlist;
	
	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	private class ViewHolder {
		ImageView iv_img;
		TextView tv_title;
		TextView tv_duration;
		TextView tv_distance;
		ImageButton btn_difficulty;
		ImageButton downlode_button;
		ImageButton btn_sport;
		ImageButton btn_accessories;
	}

	public TrainingAdapter(Context context, List<Plan> list) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mlist = list;
	}
	
	@Override
	public int getCount() {
		if(mlist == null)return 0;
		else return mlist.size();
	}

	@Override
	public Plan getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids follow list order rather than the plan.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// holder stored in the tag. Otherwise the recycled row's holder is reused, and every field
		// below must be reset.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_plan_training, null);
			holder = new ViewHolder();
			holder.iv_img = (ImageView)convertView.findViewById(R.id.iv_img);
			holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
			holder.tv_duration = (TextView)convertView.findViewById(R.id.tv_duration);
			holder.tv_distance = (TextView)convertView.findViewById(R.id.tv_distance);
			holder.btn_difficulty = (ImageButton)convertView.findViewById(R.id.btnDifficulty);
			holder.downlode_button = (ImageButton)convertView.findViewById(R.id.downlode_button);
			holder.btn_sport = (ImageButton)convertView.findViewById(R.id.btnSport);
			holder.btn_accessories = (ImageButton)convertView.findViewById(R.id.btnAccessories);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		
		final Plan item = mlist.get(position);
		if(item != null){
			
			// Download
				holder.downlode_button.setImageResource(R.drawable.btn_upload_seletor);
				// Set on every bind so that a recycled row never keeps the toast listener
				// installed below for a different plan.
				holder.downlode_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mSyncClickListener != null)mSyncClickListener.OnSyncClick(position);
					}
				});
			
			int seconds = 0;
			double meter = item.getDistance();
			String durationStr = "";
			String distanceStr = "";
			// Duration is a JSON object with int keys sec and week. A week of -1 or less means a
			// plain length in seconds: {"sec":3600,"week":-1} gives Utils.getDuration(3600).
			// Otherwise the week count plus the week string is shown, replaced by
			// Utils.getPeriodTime when a start time exists. A missing key throws JSONException,
			// which is printed and leaves the text as built so far.
			try {
				if(item.getDuration() != null&&!item.getDuration().isEmpty()){
					JSONObject json = new JSONObject(item.getDuration());
					seconds = json.getInt("sec");
					int week = json.getInt("week");
					if(week>-1){
						durationStr = String.valueOf(json.getInt("week")) + mContext.getString(R.string.week);
						//set duration for period
						String startTime = item.getStartTime();
						if(startTime != null && !startTime.isEmpty()){
							durationStr = Utils.getPeriodTime(startTime,item.getWeek());
						}else{
							// Without a start date, the button shows a toast asking for one in
							// place of the sync callback.
							holder.downlode_button.setImageResource(R.drawable.btn_upload_seletor);
							holder.downlode_button.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Toast.makeText(mContext, R.string.notify_setting_start_date, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}else{
						if(seconds > 0){
							durationStr = Utils.getDuration(seconds);
						}
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			holder.tv_title.setText(item.getTitle());

			// distanceStr is still empty here, so the duration row appears only when parsing
			// produced duration text. The label is added after the test.
			if (!TextUtils.isEmpty(durationStr + distanceStr)){
				durationStr = convertView.getResources().getText(R.string.step_Duration) + " " + durationStr;
				holder.tv_duration.setText(durationStr);
				holder.tv_duration.setVisibility(View.VISIBLE);
			}else{
				holder.tv_duration.setVisibility(View.GONE);
			}

			// Distance is shown only for a positive meter count, formatted by Utils.getDistance.
			if(meter > 0){
				distanceStr = convertView.getResources().getText(R.string.step_Distance) + " " + Utils.getDistance(meter);
				holder.tv_distance.setText(distanceStr);
				holder.tv_distance.setVisibility(View.VISIBLE);
			}else{
				holder.tv_distance.setVisibility(View.GONE);
			}

			// Levels 1 to 5 pick a matching icon; any other value clears the image so a recycled
			// row shows none.
			switch (item.getLevel()) {
			case 1:
				holder.btn_difficulty.setImageResource(R.drawable.path_icn_training_level01);
				break;
			case 2:
				holder.btn_difficulty.setImageResource(R.drawable.path_icn_training_level02);
				break;
			case 3:
				holder.btn_difficulty.setImageResource(R.drawable.path_icn_training_level03);
				break;
			case 4:
				holder.btn_difficulty.setImageResource(R.drawable.path_icn_training_level04);
				break;
			case 5:
				holder.btn_difficulty.setImageResource(R.drawable.path_icn_training_level05);
				break;
			default:
				holder.btn_difficulty.setImageBitmap(null);
				break;
			}
			String sport = item.getSport();
			// Hidden first on every bind so a recycled row loses any old icon. Only cycling makes
			// it visible; running and swimming keep it hidden.
			holder.btn_sport.setVisibility(View.INVISIBLE);
			if(sport != null && !sport.isEmpty()){
				if(sport.equals("cycling")){
					holder.btn_sport.setImageResource(R.drawable.img_bike);
					holder.btn_sport.setVisibility(View.VISIBLE);
				}
				if(sport.equals("running")){
					holder.btn_sport.setVisibility(View.INVISIBLE);
				}
				if(sport.equals("swimming")){
					holder.btn_sport.setVisibility(View.INVISIBLE);
				}
				
			}
			
			String apparatus =item.getAccessories();
			holder.btn_accessories.setVisibility(View.INVISIBLE);
			// The accessories JSON is matched on its serialized text, so an entry containing power
			// wins over hrm. Null or malformed JSON throws, the exception is printed, and the icon
			// stays hidden.
			try {
				JSONArray accessoriesArray = new JSONArray(apparatus);
				if (accessoriesArray.toString().contains("power")){
					holder.btn_accessories.setImageResource(R.drawable.path_icn_dynamometer);
					holder.btn_accessories.setVisibility(View.VISIBLE);
				}
				else if (accessoriesArray.toString().contains("hrm")){
					holder.btn_accessories.setImageResource(R.drawable.path_icn_heart);
					holder.btn_accessories.setVisibility(View.VISIBLE);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		
			long id = item.getId();
			// Cancels any pending load into this recycled ImageView so an earlier plan's image
			// cannot arrive after the new one is set.
			Picasso.with(mContext).cancelRequest(holder.iv_img);
			// The plan's id decides its source. Belleria plans load their image URL through
			// Picasso, with noimg on error; Trainingpeaks plans show a fixed logo; any other
			// source gets noimg.
			switch (TrainingFrom.getTrainningFrom(id)){
				case Belleria:
					Picasso.with(mContext).load(item.getImage()).error(mContext.getResources().getDrawable(R.drawable.noimg)).into(holder.iv_img);
					break;
				case Trainingpeaks:
					holder.iv_img.setImageResource(R.drawable.img_tp_logo);
					break;
				default:
					holder.iv_img.setImageResource(R.drawable.noimg);
					break;
			}
		}
		return convertView;
	}

	public List<Plan> getMlist() {
		return mlist;
	}

	/**
	 * Replaces the reference only; the ListView redraws once notifyDataSetChanged is called on
	 * this adapter.
	 */
	public void setMlist(List<Plan> mlist) {
		this.mlist = mlist;
	}
	
	
}
