/*
 * Shows a list of files as rows, each with the file name, its last-modified time and an icon
 * chosen from the file type that ImportActivity.getFileType returns. The list passed in is used
 * directly as the data and is not copied.
 */
package com.belleria.connect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belleria.connect.ImportActivity;
import com.belleria.connect.R;
import com.belleria.connect.common.Utils;

import java.io.File;
import java.util.List;

public class BrowserAdapter extends BaseAdapter {

	private LayoutInflater myInflater;

	private Context mContext;

	private List<File> mList;

	public BrowserAdapter(Context context, List<File> list) {
		mContext = context;
		myInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder myViewHolder = null;

		if (convertView == null) {
			// Inflating against the parent without attaching it lets the row take the parent's
			// layout parameters; the looked-up views are cached in the tag for recycled rows.
			convertView = myInflater.inflate(R.layout.listview_item_file, parent, false);
			myViewHolder = new ViewHolder();
			myViewHolder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			myViewHolder.iv_mark = (ImageView) convertView.findViewById(R.id.iv_mark);
			myViewHolder.tv_context1 = (TextView) convertView.findViewById(R.id.tv_context1);
			myViewHolder.tv_context2 = (TextView) convertView.findViewById(R.id.tv_context2);
			myViewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);

			convertView.setTag(myViewHolder);
		} else {
			myViewHolder = (ViewHolder) convertView.getTag();
		}

		File tmp = getItem(position);
		myViewHolder.tv_title.setText(tmp.getName());
		// The last-modified time in milliseconds, formatted as year/month/day hours:minutes; a
		// file that no longer exists reports 0.
		myViewHolder.tv_context1.setText(Utils.getDateTime("yyyy/MM/dd HH:mm", tmp.lastModified()));

		// GPX, XPR, XPW and FIT each get their own icon selector. Any other type sets no image, so
		// the row keeps the icon from the layout or from the file it showed before being recycled.
		ImportActivity.FileType type = ImportActivity.getFileType(getItem(position).getName());
		if (type == ImportActivity.FileType.GPX) {
			myViewHolder.iv_img.setImageResource(R.drawable.file_gpx_selector);
		} else if (type == ImportActivity.FileType.XPR) {
			myViewHolder.iv_img.setImageResource(R.drawable.file_route_selector);
		} else if (type == ImportActivity.FileType.XPW) {
			myViewHolder.iv_img.setImageResource(R.drawable.file_userwork_selector);
		} else if (type == ImportActivity.FileType.FIT) {
			myViewHolder.iv_img.setImageResource(R.drawable.file_fit_selector);
		}

		return convertView;
	}

	public static class ViewHolder {
		ImageView iv_img;
		TextView tv_context1;
		TextView tv_context2;
		TextView tv_title;
		ImageView iv_mark;
	}

	@Override
	public int getCount() {
		// Reads the list each time it is called, so changes to the list appear once the adapter is
		// notified; a null list throws here.
		return mList.size();
	}

	@Override
	public File getItem(int position) {
		return mList.get(position);
	}

}
