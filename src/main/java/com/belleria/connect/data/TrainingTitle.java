/*
 * Pairs a title with a loop count and reports TYPE_TITLE. The only constructor replaces the field
 * default of 1 with its argument.
 */
package com.belleria.connect.data;

public class TrainingTitle extends TrainingItem {
    private CharSequence mTitle;
    private int mLoop = 1;



    public TrainingTitle(CharSequence title, int loop) {
        this.mTitle = title;
        this.mLoop = loop;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public int getLoop() {
        return mLoop;
    }


    @Override
    public int getItemType() {
        return TYPE_TITLE;
    }

}
