package com.brivanix.weather.weatherproject.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brivanix.weather.weatherproject.MyApplication;
import com.brivanix.weather.weatherproject.bean.WeatherNewDay;
import com.brivanix.weather.weatherproject.bean.WeatherNewHour;
import com.brivanix.weather.weatherproject.utils.AndroidUtils;

import java.util.ArrayList;

/**
 * Line graph of the temperatures of the list it is given, in the unit the user chose, drawn like
 * HourlyGraphView (one white line of hourly temperatures) and DailyGraphView (a white line of the
 * daily minimums under a yellow line of the maximums), with each point's value above it. At most
 * 24 entries are drawn, as many as the forecast list shows. A null list clears the graph.
 */
public class TempGraphView extends View {
    private int[][] mLines = new int[0][];
    private final int[] mColors = {Color.WHITE, Color.parseColor("#F5BE00")};
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TempGraphView(Context context) {
        super(context);
    }

    public TempGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWeatherHourData(ArrayList<WeatherNewHour> hourList) {
        int size = hourList == null ? 0 : Math.min(hourList.size(), 24);
        int[] temps = new int[size];
        for (int i = 0; i < size; i++) {
            temps[i] = toShownUnit(hourList.get(i).getTemperature());
        }
        mLines = new int[][]{temps};
        invalidate();
    }

    public void setWeatherDayData(ArrayList<WeatherNewDay> dayList) {
        int size = dayList == null ? 0 : Math.min(dayList.size(), 24);
        int[] min = new int[size];
        int[] max = new int[size];
        for (int i = 0; i < size; i++) {
            min[i] = toShownUnit(dayList.get(i).getTemperatureMin());
            max[i] = toShownUnit(dayList.get(i).getTemperatureMax());
        }
        mLines = new int[][]{min, max};
        invalidate();
    }

    // Temperatures are kept in Fahrenheit; converted when Celsius mode is selected.
    private int toShownUnit(double temperature) {
        return AndroidUtils.toTemMode((int) temperature, getContext());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLines.length == 0 || mLines[0].length == 0) {
            return;
        }
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int[] line : mLines) {
            for (int t : line) {
                min = Math.min(min, t);
                max = Math.max(max, t);
            }
        }
        float pad = MyApplication.dip2px(getContext(), 24);
        float stepX = (getWidth() - 2 * pad) / Math.max(1, mLines[0].length - 1);
        float stepY = (getHeight() - 2 * pad) / Math.max(1, max - min);
        mPaint.setTextSize(MyApplication.dip2px(getContext(), 12));
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStrokeWidth(MyApplication.dip2px(getContext(), 2));
        for (int l = 0; l < mLines.length; l++) {
            mPaint.setColor(mColors[l]);
            int[] line = mLines[l];
            for (int i = 0; i < line.length; i++) {
                float x = pad + i * stepX;
                float y = pad + (max - line[i]) * stepY;
                if (i > 0) {
                    canvas.drawLine(x - stepX, pad + (max - line[i - 1]) * stepY, x, y, mPaint);
                }
                canvas.drawCircle(x, y, MyApplication.dip2px(getContext(), 4), mPaint);
                canvas.drawText(line[i] + "°", x, y - MyApplication.dip2px(getContext(), 8), mPaint);
            }
        }
    }
}
