package com.belleria.connect.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.belleria.connect.R;

/**
 * One row per setting title. SettingFragment matches the tapped row by its text.
 */
public class SettingAdapter extends ArrayAdapter<String> {

    public SettingAdapter(Context context, String[] items) {
        super(context, R.layout.item_setting, R.id.tv_title, items);
    }
}
