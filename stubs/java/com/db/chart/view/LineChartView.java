// Stand-in for the williamchart fork (com.db.chart), with only the members this app calls.
package com.db.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.db.chart.Tools;
import com.db.chart.model.ChartSet;
import com.db.chart.model.LineSet;
import com.db.chart.model.Point;

import java.util.List;

/** Draws each LineSet: the gradient fill below it, the line (straight or smooth), dots and value labels. */
public class LineChartView extends ChartView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartView(Context context) {
        super(context);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float getBottomExtend() {
        int extend = 0;
        for (ChartSet set : data) {
            extend = Math.max(extend, ((LineSet) set).getInnerChartBottomExtend());
        }
        return Tools.fromDpToPx(extend);
    }

    @Override
    protected void onDrawChart(Canvas canvas) {
        for (ChartSet chartSet : data) {
            LineSet set = (LineSet) chartSet;
            List<Point> points = set.getEntries();
            int n = points.size();
            if (n == 0) {
                continue;
            }
            float[] xs = new float[n];
            float[] ys = new float[n];
            for (int i = 0; i < n; i++) {
                xs[i] = getX(i, n);
                ys[i] = getY(points.get(i).getValue());
            }
            Path line = new Path();
            line.moveTo(xs[0], ys[0]);
            for (int i = 0; i < n - 1; i++) {
                if (set.isSmooth()) {
                    // Catmull-Rom segment as a cubic Bezier through the neighbouring points
                    int p = Math.max(i - 1, 0);
                    int q = Math.min(i + 2, n - 1);
                    line.cubicTo(xs[i] + (xs[i + 1] - xs[p]) / 6, ys[i] + (ys[i + 1] - ys[p]) / 6,
                            xs[i + 1] - (xs[q] - xs[i]) / 6, ys[i + 1] - (ys[q] - ys[i]) / 6,
                            xs[i + 1], ys[i + 1]);
                } else {
                    line.lineTo(xs[i + 1], ys[i + 1]);
                }
            }

            if (set.getGradientColors() != null) {
                float fillBottom = getHeight() - getPaddingBottom();
                Path fill = new Path(line);
                fill.lineTo(xs[n - 1], fillBottom);
                fill.lineTo(xs[0], fillBottom);
                fill.close();
                mPaint.reset();
                mPaint.setAntiAlias(true);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setShader(new LinearGradient(0, getInnerTop(), 0, fillBottom,
                        set.getGradientColors(), set.getGradientPositions(), Shader.TileMode.CLAMP));
                canvas.drawPath(fill, mPaint);
            }

            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(set.getThickness());
            canvas.drawPath(line, mPaint);

            float radius = set.getDotsRadius();
            labelPaint.setColor(set.getColor());
            for (int i = 0; i < n; i++) {
                Point point = points.get(i);
                mPaint.setColor(set.getDotsColor());
                if (point.isHollow()) {
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(point.getStrokeWidth());
                } else {
                    mPaint.setStyle(Paint.Style.FILL);
                }
                canvas.drawCircle(xs[i], ys[i], radius, mPaint);
                float gap = radius + labelPaint.getTextSize() / 2;
                float textY = point.isShowTop() ? ys[i] - gap : ys[i] + gap + labelPaint.getTextSize() * 0.8f;
                canvas.drawText(getValueLabel(point), xs[i], textY, labelPaint);
            }
        }
    }
}
