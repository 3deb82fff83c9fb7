/*
 * Supplies one row per turn instruction, recycling row views through a ViewHolder kept in each
 * view's tag.
 */
package com.belleria.connect.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belleria.connect.R;
import com.belleria.connect.data.TurnByTurn;

import java.util.List;

/**
 * One row per turn instruction, in route order. The text may hold HTML (Google's directions
 * instructions), which is shown as formatted text.
 */
public class TurnByTurnAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<TurnByTurn> mlist;

    public TurnByTurnAdapter(Context context, List<TurnByTurn> list) {
        this.mInflater = LayoutInflater.from(context);
        this.mlist = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mlist == null ? 0 : mlist.size();
    }

    @Override
    public TurnByTurn getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh view is inflated. A recycled one returns the holder stored with setTag,
        // since all rows share one layout.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_turnbyturn, null);
            holder = new ViewHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TurnByTurn data = getItem(position);
        String text = data.getText();
        // Html.fromHtml turns tags such as bold into styled text instead of showing the markup. A
        // null instruction shows as an empty row.
        holder.tv_title.setText(text != null ? Html.fromHtml(text) : "");
        return convertView;
    }

    private class ViewHolder {
        TextView tv_title;
    }
}
