package com.belleria.connect.training.TreeHolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.unnamed.b.atv.model.TreeNode;
import com.belleria.connect.R;

/**
 * Renders one item of a topic by its title; a click on it opens the item's detail.
 */
public class ItemsHolder extends TreeNode.BaseNodeViewHolder<WeekHolder.WeekViewHolder> {
    TextView title;
    Context context;

    public ItemsHolder(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View createNodeView(TreeNode node, WeekHolder.WeekViewHolder value) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_topic_item, null, false);

        title = (TextView) view.findViewById(R.id.topic_item_title);
        title.setText(value.title);

        return view;
    }
}
