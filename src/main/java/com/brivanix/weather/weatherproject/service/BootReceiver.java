/*
 * When a broadcast arrives, checks whether BackService is already running and, only if it is not,
 * logs a wake-up event through the Analytics and Firebase helpers and starts it. The check scans
 * the running-services list for BackService's fully qualified class name.
 */
package com.brivanix.weather.weatherproject.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivanix.weather.weatherproject.utils.Analytics;
import com.brivanix.weather.weatherproject.utils.Firebase;

import java.util.List;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if(!isServiceWork(context, BackService.class.getName())){
            Analytics.getInstance(context).sendEvent("广播唤醒","广播唤醒");
            Firebase.getInstance(context).logEvent("广播唤醒","广播唤醒");
            Intent service = new Intent(context, BackService.class);
            // From Android O, background apps may not call startService freely, so a foreground
            // start is used there; the started service must then call startForeground promptly.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) context.startForegroundService(service);
            else context.startService(service);
        }
    }

    /**
     * 判断服务是否开启
     */
    public static boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // From API 26 this list holds only the caller's own services, which still includes
        // BackService when it runs.
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(Integer.MAX_VALUE);
        if (runningService.size() <= 0) {
            return false;
        }
        for (int i = 0; i < runningService.size(); i++) {
            // Exact match on the full class name; the first match ends the scan.
            if (runningService.get(i).service.getClassName().equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }
}
