// Stand-in for the williamchart fork (com.db.chart), with only the members this app calls.
package com.db.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.db.chart.Tools;
import com.db.chart.model.ChartSet;
import com.db.chart.model.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Base chart: holds the data sets and the value range. Points sit at the middle of equal columns
 * across the width; values are scaled between the axis border values. Nothing is drawn until
 * show(). The app turns the grid, the axes and the axis labels off, so they are not drawn.
 */
public abstract class ChartView extends View {

    public enum GridType {
        NONE
    }

    protected final List<ChartSet> data = new ArrayList<>();
    protected final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mBorderSpacing;
    private int mMinValue;
    private int mMaxValue;
    private String mSymbol = "";
    private boolean mShown;

    public ChartView(Context context) {
        super(context);
        init();
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        labelPaint.setTextSize(Tools.fromDpToPx(12));
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Drops all data sets; the chart is blank until the next show(). */
    public void reset() {
        data.clear();
        mShown = false;
        invalidate();
    }

    public void addData(ChartSet set) {
        data.add(set);
    }

    public void show() {
        mShown = true;
        invalidate();
    }

    public ChartView setXAxis(boolean visible) {
        return this;
    }

    public ChartView setYAxis(boolean visible) {
        return this;
    }

    /** Space in px between the view's sides and the chart area. */
    public ChartView setBorderSpacing(float spacing) {
        mBorderSpacing = spacing;
        return this;
    }

    public ChartView setAxisBorderValues(int minValue, int maxValue, int step) {
        mMinValue = minValue;
        mMaxValue = maxValue;
        return this;
    }

    public ChartView setGrid(GridType type, Paint paint) {
        return this;
    }

    public ChartView setXYvisible(boolean visible) {
        return this;
    }

    /** Text put after each value label, e.g. "°". */
    public ChartView setSymbol(String symbol) {
        mSymbol = symbol;
        return this;
    }

    /** Extra room in px below the chart area; the subclass knows it from its sets. */
    protected float getBottomExtend() {
        return 0;
    }

    protected abstract void onDrawChart(Canvas canvas);

    protected float getInnerLeft() {
        return getPaddingLeft() + mBorderSpacing;
    }

    protected float getInnerRight() {
        return getWidth() - getPaddingRight() - mBorderSpacing;
    }

    protected float getInnerTop() {
        return getPaddingTop() + labelPaint.getTextSize() * 2;
    }

    protected float getInnerBottom() {
        return getHeight() - getPaddingBottom() - getBottomExtend();
    }

    protected float getX(int index, int count) {
        return getInnerLeft() + (index + 0.5f) * (getInnerRight() - getInnerLeft()) / count;
    }

    protected float getY(float value) {
        float range = mMaxValue - mMinValue;
        if (range == 0) {
            range = 1;
        }
        return getInnerBottom() - (value - mMinValue) / range * (getInnerBottom() - getInnerTop());
    }

    protected String getValueLabel(Point point) {
        float value = point.getValue();
        return (value == (int) value ? String.valueOf((int) value) : String.valueOf(value)) + mSymbol;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mShown || data.isEmpty()) {
            return;
        }
        onDrawChart(canvas);
    }
}
