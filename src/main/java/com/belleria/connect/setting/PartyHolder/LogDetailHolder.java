/*
 * Shows one log entry as a tree-node row by inflating a layout and filling three text views from
 * the map carried in the node's WeekViewHolder value. The tree view calls createNodeView when it
 * needs the row, and the returned view is built fresh each time, so the fields only keep
 * references to the latest row built.
 */
package com.belleria.connect.setting.PartyHolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unnamed.b.atv.model.TreeNode;
import com.belleria.connect.R;

import java.util.HashMap;

public class LogDetailHolder extends TreeNode.BaseNodeViewHolder<PartyDetailHolder.WeekViewHolder> {
    TextView numbering;
    TextView title;
    TextView log;
    LinearLayout layoutIndex;

    Context mContext;

    public LogDetailHolder(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View createNodeView(TreeNode node, PartyDetailHolder.WeekViewHolder value) {
        // No parent is passed, so layout parameters from the XML root are not applied until the
        // tree view attaches the row.
        final View view = LayoutInflater.from(mContext).inflate(R.layout.item_party_log_detail, null, false);

        // Values are read under the keys numbering, title and detail and cast to String, so a
        // missing key leaves its text view empty while a non-String value throws
        // ClassCastException.
        HashMap data = value.log;

        numbering = (TextView) view.findViewById(R.id.numbering);
        numbering.setText((String)data.get("numbering"));

        title = (TextView) view.findViewById(R.id.title);
        title.setText((String)data.get("title"));

        log = (TextView) view.findViewById(R.id.detail);
        log.setText((String)data.get("detail"));

        return view;
    }
}
