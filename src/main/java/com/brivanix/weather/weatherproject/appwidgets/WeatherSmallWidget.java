/*
 * Starts BackService on every widget update and when the first widget is placed, and logs an
 * analytics event when the first widget is added and when the last is removed.
 */
package com.brivanix.weather.weatherproject.appwidgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.brivanix.weather.weatherproject.service.BackService;
import com.brivanix.weather.weatherproject.utils.Analytics;

/**
 * The small widget. Like the other two it only starts BackService, which fills its views.
 */
public class WeatherSmallWidget extends AppWidgetProvider {
    /**
     * These are sent as the action and the category of both analytics events.
     */
    public final static String ACTION = "点击";
    public final static String CATEGORY = "小小部件";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        startBackService(context);
    }

    @Override
    public void onEnabled(Context context) {
        Analytics.getInstance(context)._sendEvent(CATEGORY, ACTION, "增加小部件");
        startBackService(context);
    }

    @Override
    public void onDisabled(Context context) {
        // Removing the last widget only logs the event; the service is not started.
        Analytics.getInstance(context)._sendEvent(CATEGORY, ACTION, "移出小部件");
    }

    private void startBackService(Context context) {
        Intent intent = new Intent(context, BackService.class);
        // From Android 8.0 on, starting a service from the background is limited, so it is started
        // as a foreground service there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(intent);
        else
            context.startService(intent);
    }
}
