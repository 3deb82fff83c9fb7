/*
 * Builds the view of one topic node in the tree by inflating the topic layout and copying three
 * strings of the node's WeekViewHolder payload into its text views.
 */
package com.belleria.connect.training.TreeHolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.unnamed.b.atv.model.TreeNode;
import com.belleria.connect.R;

/**
 * Renders one topic (a training day) of a week: the day of month, the weekday name and the title.
 */
public class TopicHolder extends TreeNode.BaseNodeViewHolder<WeekHolder.WeekViewHolder> {
    /**
     * These are reassigned on each createNodeView call, so they refer only to the most recently
     * built view.
     */
    TextView info;
    TextView day;
    TextView title;
    Context context;

    public TopicHolder(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View createNodeView(TreeNode node, WeekHolder.WeekViewHolder value) {
        // With no parent, the layout root's own layout params are dropped; the tree view attaches
        // the returned view itself.
        final View view = LayoutInflater.from(context).inflate(R.layout.item_topic_title, null, false);

        // value.info fills the day-of-month view.
        info = (TextView) view.findViewById(R.id.topic_title_day);
        info.setText(value.info);

        day = (TextView) view.findViewById(R.id.topic_title_weekdays);
        day.setText(value.day);

        title = (TextView) view.findViewById(R.id.topic_title_title);
        title.setText(value.title);

        return view;
    }
}
