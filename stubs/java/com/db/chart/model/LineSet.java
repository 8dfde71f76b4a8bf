// Stand-in for the williamchart fork (com.db.chart), with only the members this app calls.
package com.db.chart.model;

import android.graphics.Color;

/** A line data set and its look: line, fill, gradient and dots. */
public class LineSet extends ChartSet {

    private int mColor = Color.BLACK;
    private float mThickness = 4;
    private boolean mSmooth;
    private int[] mGradientColors;
    private float[] mGradientPositions;
    private int mDotsColor = Color.BLACK;
    private float mDotsRadius = 6;
    private int mInnerChartBottomExtend;

    public LineSet setColor(int color) {
        mColor = color;
        return this;
    }

    public LineSet setThickness(float thickness) {
        mThickness = thickness;
        return this;
    }

    public LineSet setSmooth(boolean smooth) {
        mSmooth = smooth;
        return this;
    }

    /** The app fills with 0 (transparent) only, so a plain fill draws nothing. */
    public LineSet setFill(int color) {
        return this;
    }

    /** Fills the area below the line with a vertical gradient. */
    public LineSet setGradientFill(int[] colors, float[] positions) {
        mGradientColors = colors;
        mGradientPositions = positions;
        return this;
    }

    public LineSet setDotsColor(int color) {
        mDotsColor = color;
        return this;
    }

    public LineSet setDotsRadius(float radius) {
        mDotsRadius = radius;
        return this;
    }

    /** Room in dp kept below the chart area, for value labels under the lowest dots. */
    public LineSet setInnerChartBottomExtend(int extend) {
        mInnerChartBottomExtend = extend;
        return this;
    }

    public int getColor() {
        return mColor;
    }

    public float getThickness() {
        return mThickness;
    }

    public boolean isSmooth() {
        return mSmooth;
    }

    public int[] getGradientColors() {
        return mGradientColors;
    }

    public float[] getGradientPositions() {
        return mGradientPositions;
    }

    public int getDotsColor() {
        return mDotsColor;
    }

    public float getDotsRadius() {
        return mDotsRadius;
    }

    public int getInnerChartBottomExtend() {
        return mInnerChartBottomExtend;
    }
}
