/*
 * Supplies device-picker rows, each showing one DeviceInfo's name. Row views are recycled through
 * a ViewHolder kept in the view's tag.
 */
package com.belleria.connect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belleria.connect.R;
import com.belleria.connect.device.DeviceInfo;

import java.util.List;

/**
 * Rows of the device picker that DeviceUploader shows, one per device, by name. Positions index
 * straight into the list the caller passed.
 */
public class DialogListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * May be null; getCount then reports no rows.
     */
    private List<DeviceInfo> mlist;
    /**
     * The file type and the route/plan type of the file being sent (Protocol.FILE_TYPE_*).
     */
    private int mFileType;
    private String mType;

    public DialogListAdapter(Context context, List<DeviceInfo> list, int fileType, String type) {
        this.mInflater = LayoutInflater.from(context);
        this.mlist = list;
        this.mFileType = fileType;
        this.mType = type;
    }

    @Override
    public int getCount() {
        return mlist == null ? 0 : mlist.size();
    }

    @Override
    public DeviceInfo getItem(int position) {
        // Position indexes the caller's list directly, so it must stay below getCount.
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view already carries the holder set below. This only works because every row
        // inflates the same layout.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_dialog_list, null);
            holder = new ViewHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DeviceInfo data = getItem(position);
        holder.tv_title.setText(data.mName);
        return convertView;
    }

    private class ViewHolder {
        TextView tv_title;
    }
}
