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
 * Base chart: holds the data sets, the value range and the frame (grid, axes, axis labels).
 * Points sit at the middle of equal columns across the width; values are scaled between the
 * axis border values. Nothing is drawn until show().
 */
public abstract class ChartView extends View {

    public enum GridType {
        NONE, FULL, HORIZONTAL, VERTICAL
    }

    protected final List<ChartSet> data = new ArrayList<>();
    protected final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mXAxis = true;
    private boolean mYAxis = true;
    private boolean mXYvisible = true;
    private float mBorderSpacing;
    private int mMinValue;
    private int mMaxValue;
    private int mStep = 1;
    private GridType mGridType = GridType.NONE;
    private Paint mGridPaint;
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
        mAxisPaint.setColor(0xff000000);
        mAxisPaint.setStrokeWidth(Tools.fromDpToPx(1));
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
        mXAxis = visible;
        return this;
    }

    public ChartView setYAxis(boolean visible) {
        mYAxis = visible;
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
        mStep = step;
        return this;
    }

    public ChartView setGrid(GridType type, Paint paint) {
        mGridType = type;
        mGridPaint = paint;
        return this;
    }

    /** Shows or hides the axis labels: point labels under the chart, step values on the left. */
    public ChartView setXYvisible(boolean visible) {
        mXYvisible = visible;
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
        return getPaddingLeft() + mBorderSpacing + (mXYvisible ? labelPaint.getTextSize() * 2 : 0);
    }

    protected float getInnerRight() {
        return getWidth() - getPaddingRight() - mBorderSpacing;
    }

    protected float getInnerTop() {
        return getPaddingTop() + labelPaint.getTextSize() * 2;
    }

    protected float getInnerBottom() {
        return getHeight() - getPaddingBottom() - getBottomExtend()
                - (mXYvisible ? labelPaint.getTextSize() * 1.5f : 0);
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
        List<Point> first = data.get(0).getEntries();
        float left = getInnerLeft();
        float right = getInnerRight();
        float top = getInnerTop();
        float bottom = getInnerBottom();
        if (mGridPaint != null && (mGridType == GridType.FULL || mGridType == GridType.HORIZONTAL)) {
            for (int v = mMinValue; mStep > 0 && v <= mMaxValue; v += mStep) {
                canvas.drawLine(left, getY(v), right, getY(v), mGridPaint);
            }
        }
        if (mGridPaint != null && (mGridType == GridType.FULL || mGridType == GridType.VERTICAL)) {
            for (int i = 0; i < first.size(); i++) {
                float x = getX(i, first.size());
                canvas.drawLine(x, top, x, bottom, mGridPaint);
            }
        }
        if (mXAxis) {
            canvas.drawLine(left, bottom, right, bottom, mAxisPaint);
        }
        if (mYAxis) {
            canvas.drawLine(left, top, left, bottom, mAxisPaint);
        }
        if (mXYvisible) {
            labelPaint.setColor(mAxisPaint.getColor());
            for (int i = 0; i < first.size(); i++) {
                canvas.drawText(first.get(i).getLabel(), getX(i, first.size()),
                        bottom + labelPaint.getTextSize() * 1.2f, labelPaint);
            }
            for (int v = mMinValue; mStep > 0 && v <= mMaxValue; v += mStep) {
                canvas.drawText(String.valueOf(v), left - labelPaint.getTextSize(),
                        getY(v) + labelPaint.getTextSize() / 3, labelPaint);
            }
        }
        onDrawChart(canvas);
    }
}
