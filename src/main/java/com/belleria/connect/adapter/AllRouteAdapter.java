/*
 * Backs a route list with two lists. mlist is the caller's own list object and holds the rows
 * currently shown. mlistForFilter holds every route and is what filter rebuilds mlist from.
 * addRoute and addRouteList append to both lists and re-sort both newest-update-first, so
 * filtering keeps that order. Each row shows the route's name, distance, ascent, creation time,
 * picture, difficulty and source, and its download and upload buttons start FitService with that
 * route.
 */
package com.belleria.connect.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.belleria.connect.FitService;
import com.belleria.connect.R;
import com.belleria.connect.common.Utils;
import com.belleria.connect.data.MyRoute;
import com.belleria.connect.db.DataBaseUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AllRouteAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * The list passed to the constructor, not a copy, so filter and the add methods also change
	 * the caller's list.
	 */
	private List<MyRoute> mlist;
	/**
	 * Holder of the row most recently bound by getView. The click listener reads its button ids,
	 * which match every row's because all rows are inflated from the same layout.
	 */
	private ViewHolder holder;
	private Context mContext;
	
	/**
	 * Full set of routes, copied once at construction; later changes made directly to the caller's
	 * list are not seen here.
	 */
	private List<MyRoute> mlistForFilter;
	private Context context;
	private UploadListener mUploadListener;

	public AllRouteAdapter(Context context, List<MyRoute> list, UploadListener uploadListener) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mlist = list;
		this.context = context;
		
		mlistForFilter = new ArrayList<>();
		mlistForFilter.addAll(mlist);
		
		mUploadListener = uploadListener;
	}

	@Override
	public int getCount() {
		// Returns 0 when the list is null.
		if (mlist == null) {
			return 0;
		}
		return mlist.size();
	}

	@Override
	public MyRoute getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever filter reorders or shrinks the
		// list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Views are looked up once per inflated row and cached in its tag, then reused when the
		// list recycles the row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_allroute, null);
			holder = new ViewHolder();

			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_context1 = (TextView) convertView.findViewById(R.id.tv_context1);
			holder.tv_context2 = (TextView) convertView.findViewById(R.id.tv_context2);
			holder.tv_context3 = (TextView) convertView.findViewById(R.id.tv_context3);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tvType);

			holder.btn_difficulty = (ImageButton) convertView.findViewById(R.id.btnDifficulty);
			holder.downlode_button = (ImageButton) convertView.findViewById(R.id.downlode_button);

			holder.btn_sourceType = (ImageButton) convertView.findViewById(R.id.btnSourceType);
			holder.btn_upload = (ImageButton) convertView.findViewById(R.id.btnUpload);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MyRoute route = getItem(position);
		if (route != null) {
			holder.tv_title.setText(route.getName());
			holder.tv_context1.setText(Utils.getDistance(route.getDistance()));
			// An ascent of zero or less is shown as N/A and also hides the difficulty icon below.
			double ascent = route.getAscent();
			if(ascent > 0){
				holder.tv_context2.setText(Utils.getDistance_m(ascent));
			}else{
				holder.tv_context2.setText("N/A");
			}
			holder.tv_context3.setText(route.getDatetimeCreate());
			Picasso.with(this.context).load(route.getPic_url())
					.error(this.context.getResources().getDrawable(R.drawable.noimg)).into(holder.iv_img);

			// A non-null lookup by type and id means the route is already stored locally, so
			// download is disabled. The state is set on every bind because a recycled row still
			// carries the previous route's state.
			if (DataBaseUtils.readRoute(this.context, mlist.get(position).getType(),
					mlist.get(position).getId()) != null) {
				holder.downlode_button.setEnabled(false);
			} else {
				holder.downlode_button.setEnabled(true);
			}

			// Download passes autosync false; the upload button below passes true, and both use
			// the same listener class.
			holder.downlode_button.setOnClickListener(new downloadButtonListener(position, false));
			
			if(ascent > 0){
				holder.btn_difficulty.setVisibility(View.VISIBLE);
				// Difficulty 1 to 5 picks a level icon; any other value clears the image but
				// leaves the button visible.
				switch(route.getDifficulty()){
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
			}else{
				holder.btn_difficulty.setVisibility(View.GONE);
			}

			// Reset before the type checks so a recycled row does not keep the previous route's
			// label and logo. An unrecognised type shows neither, and EXT shows a label without a
			// logo.
			holder.btn_sourceType.setVisibility(View.GONE);
			holder.tv_type.setText("");

			if(route.getType().equals("X")){
				holder.tv_type.setText("Belleria");
				holder.btn_sourceType.setVisibility(View.VISIBLE);
				holder.btn_sourceType.setImageResource(R.drawable.img_connect_logo_s);
			}
			else if(route.getType().equals("XCN")){
				holder.tv_type.setText("Belleria China");
				holder.btn_sourceType.setVisibility(View.VISIBLE);
				holder.btn_sourceType.setImageResource(R.drawable.img_connect_logo_s);
			}
			else if(route.getType().equals("S")){
				holder.tv_type.setText("Strava");
				holder.btn_sourceType.setVisibility(View.VISIBLE);
				holder.btn_sourceType.setImageResource(R.drawable.img_strava_logo_s);
			}
			else if(route.getType().equals("EXT")){
				holder.tv_type.setText("EXTERNAL_IMPORT");
			}

			holder.btn_upload.setOnClickListener(new downloadButtonListener(position, true));
		}

		return convertView;
	}

	private void sortListWithUpdateTime(List<MyRoute> list){
		Collections.sort(list, new Comparator<MyRoute>() {
			@Override
			public int compare(MyRoute l, MyRoute r) {
				// Both update times are parsed with the same pattern; a null result marks a time
				// that could not be parsed.
				Date ldate = Utils.stringToDate(l.getDatetimeUpdate(), "yyyy-MM-dd HH:mm:ss");
				Date lr = Utils.stringToDate(r.getDatetimeUpdate(), "yyyy-MM-dd HH:mm:ss");

				if(ldate != null && lr != null){
					// Arguments are reversed, so the newest update time sorts first. Routes whose
					// date fails to parse sort after the rest.
					return lr.compareTo(ldate);
				}
				if(ldate != null){
					return -1;
				}
				if(lr != null){
					return 1;
				}

				return 0;
			}
		});
	}

	public void addRoute(MyRoute route){
		mlist.add(route);
		mlistForFilter.add(route);

		// Both lists are sorted so mlist and the filter source keep the same order. The new route
		// is shown even when it does not match an active filter text. Neither add method calls
		// notifyDataSetChanged, so the view refreshes only when the caller notifies.
		sortListWithUpdateTime(mlist);
		sortListWithUpdateTime(mlistForFilter);
	}

	public void addRouteList(List<MyRoute> listRoute) {
		for (MyRoute route : listRoute) {
			mlist.add(route);
			mlistForFilter.add(route);
		}
		
		sortListWithUpdateTime(mlist);
		sortListWithUpdateTime(mlistForFilter);
	}
	
	public List<MyRoute> getMlist(){
		return mlist;
	}

	public void filter(String charText) {

		Log.d("yyy", charText);
		// Matching is a case-insensitive substring test in the default locale: ri matches Ridge
		// Loop and Riverside but not Lake. An empty string restores every route, in the sorted
		// order of mlistForFilter.
		charText = charText.toLowerCase(Locale.getDefault());
		Log.d("yyy", charText);
		mlist.clear();

		Log.d("yyy", "mlistForFilter size:"+mlistForFilter.size());
		
		if (charText.length() == 0) {
			Log.d("yyy", "charText.length() == 0");
			mlist.addAll(mlistForFilter);
		} else {
			for (MyRoute route : mlistForFilter) {
				Log.d("yyy", "search~ "+route.getName());
				if (route.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
					mlist.add(route);
					Log.d("yyy", " add~ "+route.getName());
				}
			}

		}

		// Refreshes the list view; unlike the add methods, filter notifies on its own.
		notifyDataSetChanged();
		

	}

	private class ViewHolder {
		TextView tv_title;
		TextView tv_context1;
		TextView tv_context2;
		TextView tv_context3;
		ImageView iv_img;
		TextView tv_type;
		ImageButton btn_difficulty;
		ImageButton downlode_button;
		ImageButton btn_sourceType;
		ImageButton btn_upload;
	}

	/**
	 * Captures the row position at bind time. On click it looks up the route at that position in
	 * mlist and sends it, serialized, to FitService with the DONWLOAD_ROUTE action and the
	 * autosync flag.
	 */
	class downloadButtonListener implements View.OnClickListener {

		private int position;
		private boolean autosync;

		downloadButtonListener(int pos, boolean sync) {
			position = pos;
			autosync = sync;
		}

		@Override
		public void onClick(View v) {
			int buttonId = v.getId();

			if (buttonId == holder.downlode_button.getId() || buttonId == holder.btn_upload.getId()) {
				Intent intent = new Intent(mInflater.getContext(), FitService.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("route", (Serializable) mlist.get(position));
				bundle.putBoolean("autosync", autosync);
				intent.putExtras(bundle);
				intent.setAction("DONWLOAD_ROUTE");
				mInflater.getContext().startService(intent);

				if(buttonId == holder.downlode_button.getId()){
					// Only the download button disables itself; the upload button stays clickable.
					v.setEnabled(false);
				}

			}

		}
	}

	public interface MyPlaceDeleteListener {
		void onDelete(int position);
	}

	public interface UploadListener {
		void onUpload(int position);
	}
}
