/*
 * Builds the header row of a log node and defines WeekViewHolder, the value type shared by this
 * holder and LogDetailHolder. The header only uses the value's title, while the detail rows read
 * its log map.
 */
package com.belleria.connect.setting.PartyHolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.unnamed.b.atv.model.TreeNode;
import com.belleria.connect.R;

import java.util.HashMap;

public class PartyDetailHolder extends TreeNode.BaseNodeViewHolder<PartyDetailHolder.WeekViewHolder> {
    TextView title;
    View viewTab;
    Context context;

    public PartyDetailHolder(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View createNodeView(TreeNode node, WeekViewHolder value) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_party_log, null, false);
        title = (TextView) view.findViewById(R.id.party_updata_log);
        // The title is passed as a format argument to a string resource, so the resource decides
        // where the title appears in the displayed text.
        title.setText(context.getResources().getString(R.string.updata_log_dec_ten, value.title));

        return view;
    }

    //傳進來的資料
    public static class WeekViewHolder{
        public String title;
        /**
         * Raw map read by LogDetailHolder under the keys numbering, title and detail; the header
         * row here never reads it.
         */
        public HashMap log;

        public WeekViewHolder(String title, HashMap log) {
            this.title = title;
            this.log = log;
        }
    }
}
