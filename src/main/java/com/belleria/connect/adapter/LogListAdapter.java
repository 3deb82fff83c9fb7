/*
 * Shows one row per map with "numbering", "title" and "detail" strings and an Integer "successful"
 * flag that hides the note icon when it equals 1. Rows are recycled through a Holder stored in the
 * view tag.
 */
package com.belleria.connect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belleria.connect.R;

import java.util.HashMap;
import java.util.List;

public class LogListAdapter extends BaseAdapter {
    private Context context;
    private List<HashMap> mlist;
    private LayoutInflater mInflater;
    /**
     * Kept as a field but reassigned on every getView call before use, so it is only meaningful
     * within a single call.
     */
    private Holder holder;

    public LogListAdapter(Context context, List<HashMap> list) {
        this.context = context;
        this.mlist = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Unlike getView, this does not check for null; a null list throws NullPointerException
        // here.
        return mlist.size();
    }

    @Override
    public HashMap getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_party_log_detail, null);

            TextView _numering = (TextView) convertView.findViewById(R.id.numbering);
            TextView _title = (TextView) convertView.findViewById(R.id.title);
            TextView _detail = (TextView) convertView.findViewById(R.id.detail);
            final ImageButton _imgNote = (ImageButton) convertView.findViewById(R.id.imgNote);

            holder = new Holder(_numering, _title, _detail, _imgNote);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        if (mlist != null && mlist.size() > 0) {
            HashMap hashmap = mlist.get(position);

            holder.numbering.setText((String) hashmap.get("numbering"));
            holder.title.setText((String) hashmap.get("title"));
            holder.detail.setText((String) hashmap.get("detail"));

            // The value must be an Integer; a missing key throws NullPointerException on unboxing.
            // Every value other than 1 shows the note icon.
            int ret = (int) hashmap.get("successful");
            // Visibility is set in both branches so a recycled row never keeps the icon state of
            // its previous item.
            if (ret == 1) holder.imgNote.setVisibility(View.GONE);
            else holder.imgNote.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    class Holder {
        TextView numbering;
        TextView title;
        TextView detail;
        ImageButton imgNote;

        public Holder(TextView numbering, TextView title, TextView detail, ImageButton imgNote) {
            this.numbering = numbering;
            this.title = title;
            this.detail = detail;
            this.imgNote = imgNote;
        }
    }
}
