/*
 * Builds and posts an ongoing weather panel notification from a custom RemoteViews layout, and a
 * separate auto-cancelling weather alert. buildNotification picks a small icon whose drawable name
 * encodes the temperature, fills a fresh template through initCollapsedLayout, then posts it under
 * SEVEN_CLOCK_NOTIFICATION. It keeps the result in mNotification and mNotificationTemplate, which
 * UpdateNotification, ClearNotification and killNotification later read or reset. Alerts use
 * BAD_WEATHER_ALERT, so they never replace the panel. collapseStatusBar is an unrelated static
 * helper that reaches the status bar service by reflection.
 */
package com.brivanix.weather.weatherproject.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.widget.RemoteViews;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.bean.WeatherNewCurrently;

import java.lang.reflect.Method;

@SuppressLint("NewApi")
public class NotificationHelper {

    /**
     * Context from the constructor, used only to create the content PendingIntents. The other
     * methods use the context passed to each call.
     */
    private final Context mService;

    public static final String CATEGORY = "通知栏";
    public static final String ACTION = "点击";
    private final NotificationManager mNotificationManager;
    /**
     * Fixed notification ids. notify with an id that is already showing replaces that
     * notification, so the two values keep the alert and the panel side by side.
     */
    private static final int BAD_WEATHER_ALERT = 12;
    private static final int SEVEN_CLOCK_NOTIFICATION = 1123;
    /**
     * Last panel built. It is null before buildNotification, and again after ClearNotification or
     * killNotification.
     */
    private Notification mNotification = null;
    /**
     * Layout shown by the panel. Each buildNotification call replaces it, and UpdateNotification
     * edits it in place.
     */
    private RemoteViews mNotificationTemplate;
    /**
     * Set by buildNotification so that initCollapsedLayout can read the refresh_time string
     * resource.
     */
    private Context context;


    public NotificationHelper(Context context) {

        mService = context;
        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

    }


    /**
     * Re-posts mNotification under the panel id with a new refresh bitmap. It relies on
     * buildNotification having set mNotification first. The template is only touched when one
     * exists.
     */
    public void UpdateNotification(Context context, Bitmap refreshIcon) {
        //存在notification才更新
        if (mNotificationTemplate != null) {
            mNotificationTemplate.setImageViewBitmap(R.id.iv_refresh, refreshIcon);
        }
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing SEVEN_CLOCK_NOTIFICATION replaces the panel already on screen instead of adding
        // a second one.
        notificationManager.notify(SEVEN_CLOCK_NOTIFICATION, mNotification);
    }


    /**
     * 正常通知栏
     */
    public void buildNotification(Context context, String city, int temp, String summary, String refreshTime,
                                  Bitmap currentIcon, String iconName, SpannableString todayMax, SpannableString todayMin, String wind, Bitmap background, Bitmap redDotIcon) {
        this.context = context;
        int celsius;
        int icon_id;

        // temp arrives in Fahrenheit, since the Celsius branch converts it with FtoC. The icon
        // number follows whichever unit the user chose.
        if (SharedPreferencesUtils.getTemModeIsFahrenheit(context)) {
            if (temp < 0) {
                // Negative values lose the minus sign and take an "n" prefix, e.g. -5 gives "5"
                // and looks up notifi_n5, while 23 looks up notifi_23.
                String temRes = (temp + "").substring(1);
                icon_id = context.getResources().getIdentifier("notifi_n" + temRes, "drawable", context.getPackageName());
            } else {
                icon_id = context.getResources().getIdentifier("notifi_" + temp, "drawable", context.getPackageName());
            }
        } else {
            celsius = AndroidUtils.FtoC(temp);
            if (celsius < 0) {
                String temRes = (celsius + "").substring(1);
                icon_id = context.getResources().getIdentifier("notifi_n" + temRes, "drawable", context.getPackageName());
            } else {
                icon_id = context.getResources().getIdentifier("notifi_" + celsius, "drawable", context.getPackageName());
            }
        }
        // getIdentifier returns 0 when no drawable has that name, for example for a temperature
        // outside the drawn range. The panel then falls back to clouds_icon.
        if (icon_id <= 0) {
            icon_id = R.drawable.clouds_icon;
        }

        mNotificationTemplate = new RemoteViews(context.getPackageName(), R.layout.notification_seven_clock);

        // This must run after the template is created, since it writes into mNotificationTemplate.
        initCollapsedLayout(city, AndroidUtils.getSpannableByTemp(temp, context, 16, 15), refreshTime,
                summary, currentIcon, todayMax, todayMin, wind, background, redDotIcon);

        // Channel id and name are both the app name, and badVeatherNotification uses the same id,
        // so panel and alert share one channel.
        String id = context.getString(R.string.app_name);
        String channelName = context.getString(R.string.app_name);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, id);
        builder.setLargeIcon(currentIcon);
        builder.setSmallIcon(icon_id);
        builder.setContentIntent(getPendingIntent());
        builder.setContent(mNotificationTemplate);
        mNotification = builder.build();
        // Plain assignment overwrites every flag the builder set, leaving only FLAG_NO_CLEAR, so
        // "clear all" does not remove the panel.
        mNotification.flags = Notification.FLAG_NO_CLEAR;
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent("skin_change");
        // Tapping the R.id.skin view sends a "skin_change" broadcast. FLAG_UPDATE_CURRENT reuses a
        // matching PendingIntent (same request code 1 and action) and refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotificationTemplate.setOnClickPendingIntent(R.id.skin, pendingIntent);
        // Channels exist only on API 26 and up. The channel is created before notify, because
        // there a notification posted to a missing channel is not shown.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(id, channelName, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // A failure to post is printed and dropped, and mNotification still holds the built panel.
        try {
            notificationManager.notify(SEVEN_CLOCK_NOTIFICATION, mNotification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 坏天气通知
     */
    public void badVeatherNotification(Context context, Bitmap bm, WeatherNewCurrently currently) {
        // Looks up one fixed drawable name, whatever the weather, and falls back to clouds_icon
        // when it is absent.
        int icon_id = context.getResources().getIdentifier("weather_icon_", "drawable", context.getPackageName());
        if (icon_id <= 0) {
            icon_id = R.drawable.clouds_icon;
        }

        // The alert goes to the panel's channel. It is kept out of mNotification, which stays the
        // panel that UpdateNotification re-posts.
        String id = context.getString(R.string.app_name);
        Notification notification = new NotificationCompat.Builder(context, id)
                .setLargeIcon(bm).setSmallIcon(icon_id)
                .setContentIntent(getBadWeatherPendingIntent())
                .setContentTitle("Weather Alert")
                .setContentText(currently.getTitle()).build();
        // Assignment replaces the builder's flags with FLAG_AUTO_CANCEL alone, so tapping the
        // alert dismisses it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(id, id, NotificationManager.IMPORTANCE_DEFAULT));
        }
        try {
            notificationManager.notify(BAD_WEATHER_ALERT, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels only when a panel reference is held. After killNotification this call does nothing,
     * even if the panel is still on screen.
     */
    public void ClearNotification(Context context) {
        if (mNotification != null) {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(SEVEN_CLOCK_NOTIFICATION);
            mNotification = null;
        }
    }

    /**
     * Forgets the panel without cancelling it, so the system keeps showing whatever was posted
     * last.
     */
    public void killNotification() {
        mNotification = null;
    }

    /**
     * Calls StatusBarManager.collapse on API 16 and below, and collapsePanels on later versions,
     * through the "statusbar" service. Any failure, such as a missing method or permission, is
     * printed and ignored.
     */
    public static void collapseStatusBar(Context context) {
        int version = android.os.Build.VERSION.SDK_INT;
        try {
            Object statusBarManager = context.getSystemService("statusbar");
            Class<?> statusBarManagerClass = Class.forName("android.app.StatusBarManager");
            if (statusBarManager != null) {
                Method method;
                if (version <= Build.VERSION_CODES.JELLY_BEAN) {
                    method = statusBarManagerClass.getMethod("collapse");
                } else {
                    method = statusBarManagerClass.getMethod("collapsePanels");
                }
                method.setAccessible(true);
                method.invoke(statusBarManager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the same action as getBadWeatherPendingIntent but request code 0, and
     * getBadWeatherPendingIntent uses 1.
     * PendingIntent matching ignores extras, so a shared code would let the last one created set
     * the extras for both.
     */
    private PendingIntent getPendingIntent() {
        // 点击直接进入App
        Intent resultIntent = new Intent("com.brivanix.weather.main");
        resultIntent.putExtra("fromWindow", true);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(mService, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getBadWeatherPendingIntent() {
        // 点击直接进入App
        Intent resultIntent = new Intent("com.brivanix.weather.main");
        // A different extra key from the panel's, so the opened screen can tell an alert tap from
        // a panel tap.
        resultIntent.putExtra("badWeatherFromWindow", true);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(mService, 1, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Writes city, texts and bitmaps into mNotificationTemplate by view id. It needs both the
     * template and the context field already set by buildNotification.
     */
    private void initCollapsedLayout(String city, CharSequence temperature, String refreshTime, String summary,
                                     Bitmap currentIcon, SpannableString todayMax, SpannableString todayMin, String wind, Bitmap background, Bitmap redDotIcon) {

        mNotificationTemplate.setTextViewText(R.id.notification_city, city);
        mNotificationTemplate.setTextViewText(R.id.notification_temp, temperature);
        // refresh_time is a format string that gets refreshTime as its argument.
        mNotificationTemplate.setTextViewText(R.id.notification_update, String.format(context.getString(R.string.refresh_time), refreshTime));
        mNotificationTemplate.setTextViewText(R.id.notification_desc, summary);
        mNotificationTemplate.setTextViewText(R.id.notification_today_max, todayMax);
        mNotificationTemplate.setTextViewText(R.id.notification_today_min, todayMin);
        mNotificationTemplate.setTextViewText(R.id.notification_wind, wind);
        mNotificationTemplate.setImageViewBitmap(R.id.notification_weather_icon, currentIcon);
        mNotificationTemplate.setImageViewBitmap(R.id.notification_back, background);
        mNotificationTemplate.setImageViewBitmap(R.id.notification_red, redDotIcon);
    }

}
