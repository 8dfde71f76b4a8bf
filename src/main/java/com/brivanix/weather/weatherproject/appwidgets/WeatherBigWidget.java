/*
 * Keeps BackService started from the large widget and records add and remove events through
 * Analytics. Each update broadcast and the first placement both start BackService, as a foreground
 * service from Android O on. Removing the last widget only sends an analytics event and starts no
 * service.
 */
package com.brivanix.weather.weatherproject.appwidgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.brivanix.weather.weatherproject.service.BackService;
import com.brivanix.weather.weatherproject.utils.Analytics;

public class WeatherBigWidget extends AppWidgetProvider {
    public final static String ACTION = "点击";
    public final static String CATEGORY = "3x3小部件";
    private static final String TAG = "WeatherBigWidget";
    private static WeatherBigWidget mInstance;
    /**
     * Lazily creates one shared instance; the system builds its own provider objects for
     * broadcasts, so this instance is not the one that receives them.
     */
    public static synchronized WeatherBigWidget getInstance() {
        if (mInstance == null) {
            mInstance = new WeatherBigWidget();
        }
        return mInstance;
    }
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){
        Log.d(TAG, "onUpdate--");
        Intent intent = new Intent(context, BackService.class);
        // From Android O a background app must use startForegroundService, which obliges the
        // service to go to the foreground soon after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        }else {
            context.startService(intent);
        }
    }
    /**
     * 每当第一个此类型的桌面小部件被装载时调用
     * */
    @Override
    public void onEnabled(Context context){
        Log.d(TAG, "onEnabled--");
        Analytics.getInstance(context)._sendEvent(CATEGORY, ACTION, "增加小部件");
        Intent myintent= new Intent(context, BackService.class);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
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
    }
}
