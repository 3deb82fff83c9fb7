// Stand-in for MPAndroidChart 3.0.x's LimitLine: a labelled line at a fixed value of an axis.
package com.github.mikephil.charting.components;

/**
 * Limit line settings are kept as plain fields, and setLineWidth stores the width as given, where
 * MPAndroidChart limits it to a range and converts it from dp to pixels.
 */
public class LimitLine extends ComponentBase {

    public enum LimitLabelPosition {
        LEFT_TOP
    }

    private final float mLimit;
    private final String mLabel;
    private int mLineColor;
    private float mLineWidth = 1f;
    private LimitLabelPosition mLabelPosition;

    public LimitLine(float limit, String label) {
        mLimit = limit;
        mLabel = label;
    }

    public float getLimit() {
        return mLimit;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLineColor(int color) {
        mLineColor = color;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public void setLabelPosition(LimitLabelPosition position) {
        mLabelPosition = position;
    }
}
