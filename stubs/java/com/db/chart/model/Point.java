// Stand-in for the williamchart fork (com.db.chart), with only the members this app calls.
package com.db.chart.model;

/** One chart entry: an x label, a value, and how its dot and value label are drawn. */
public class Point {

    private final String mLabel;
    private final float mValue;
    private boolean mShowTop = true;
    private boolean mHollow;
    private int mStrokeWidth = 2;

    public Point(String label, float value) {
        mLabel = label;
        mValue = value;
    }

    /** true puts the value label above the dot, false below it. */
    public void setShowTop(boolean showTop) {
        mShowTop = showTop;
    }

    /** A hollow dot is drawn as a ring of the stroke width. */
    public void setHollow(boolean hollow) {
        mHollow = hollow;
    }

    public void setStrokeWidth(int strokeWidth) {
        mStrokeWidth = strokeWidth;
    }

    public String getLabel() {
        return mLabel;
    }

    public float getValue() {
        return mValue;
    }

    public boolean isShowTop() {
        return mShowTop;
    }

    public boolean isHollow() {
        return mHollow;
    }

    public int getStrokeWidth() {
        return mStrokeWidth;
    }
}
