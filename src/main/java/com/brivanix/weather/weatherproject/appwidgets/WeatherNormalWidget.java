/*
 * Tells BackService when the first normal widget is placed and when the last one is removed,
 * marking each start intent with a boolean extra keyed by NORMAL_WIDGET_UPDATE or
 * NORMAL_WIDGET_CANCEL, and records both events through Analytics. The periodic onUpdate only
 * prints a line and starts no service, unlike the large widget. Both starts choose
 * startForegroundService from Android O on and startService below it.
 */
package com.brivanix.weather.weatherproject.appwidgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.brivanix.weather.weatherproject.service.BackService;
import com.brivanix.weather.weatherproject.utils.Analytics;

public class WeatherNormalWidget extends AppWidgetProvider {
    public final static String ACTION = "点击";
    public final static String CATEGORY = "小部件";
    /**
     * These two strings are intent extra keys that BackService reads; changing them on one side
     * only breaks the signal.
     */
    public static final String NORMAL_WIDGET_UPDATE = "normal_widget_update";
    public static final String NORMAL_WIDGET_CANCEL = "normal_widget_cancel";
    private static WeatherNormalWidget mInstance;
    /**
     * Lazily created shared instance, separate from the provider objects the system creates for
     * each broadcast.
     */
    public static synchronized WeatherNormalWidget getInstance() {
        if (mInstance == null) {
            mInstance = new WeatherNormalWidget();
        }
        return mInstance;
    }
    /**
     * Starts nothing, so update broadcasts for this widget reach BackService only through
     * onEnabled and onDisabled.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){
        System.out.println("WeatherNormalWidget.onUpdate");
    }

    /**
     * 每当第一个此类型的桌面小部件被装载时调用
     * */
    @Override
    public void onEnabled(Context context){
        Analytics.getInstance(context)._sendEvent(CATEGORY, ACTION, "增加小部件");
        Intent myintent= new Intent(context, BackService.class);
        // The flag tells BackService the request comes from this widget type being added; a
        // removal sends NORMAL_WIDGET_CANCEL instead.
        myintent.putExtra(NORMAL_WIDGET_UPDATE,true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(myintent);
        else
            context.startService(myintent);
    }
    /**
     * 当最后一个该类型的桌面小部件被删除时调用
     * */
    @Override
    public void onDisabled(Context context){
        Analytics.getInstance(context)._sendEvent(CATEGORY, ACTION, "移出小部件");
        // Sends the cancel flag, so BackService can tell the last widget's removal from an add.
        Intent myintent= new Intent(context, BackService.class);
        myintent.putExtra(NORMAL_WIDGET_CANCEL,true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(myintent);
        else
            context.startService(myintent);
    }
}
