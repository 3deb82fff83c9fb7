package com.belleria.connect.training.TreeHolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.unnamed.b.atv.model.TreeNode;
import com.belleria.connect.R;
import com.belleria.connect.data.TopicItems;

/**
 * Renders one week of a plan as a tree node: the number of topics, the week title and the
 * period of the week. viewTab stays hidden until TopicsTreeFragment marks the week as selected.
 */
public class WeekHolder extends TreeNode.BaseNodeViewHolder<WeekHolder.WeekViewHolder> {
    TextView size;
    TextView title;
    TextView timeLoop;
    View viewTab;
    Context context;

    public WeekHolder(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View createNodeView(TreeNode node, WeekViewHolder value) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_topic_week, null, false);

        size = (TextView) view.findViewById(R.id.topic_week_number);
        size.setText(value.size);

        title = (TextView) view.findViewById(R.id.topic_week_title);
        title.setText(value.title);

        timeLoop = (TextView) view.findViewById(R.id.topic_week_period);
        timeLoop.setText(value.timeLoop);

        viewTab = view.findViewById(R.id.viewTab);
        viewTab.setVisibility(View.GONE);

        return view;
    }

    //傳進來的資料
    public static class WeekViewHolder {
        /**
         * One payload type serves the three holders: WeekHolder reads timeLoop, size and title,
         * TopicHolder reads title, day and info, ItemsHolder reads title. Only item nodes carry
         * topicItems.
         */
        public String timeLoop;
        public String size;
        public String title;
        public String day;
        public String info;
        public TopicItems topicItems;

        public WeekViewHolder(String timeLoop, String size, String title, String day, String info, TopicItems topicItems) {
            this.timeLoop = timeLoop;
            this.size = size;
            this.title = title;
            this.day = day;
            this.info = info;
            this.topicItems = topicItems;
        }
    }
}
