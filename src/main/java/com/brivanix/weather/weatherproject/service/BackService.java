/*
 * Keeps the app's home-screen widgets, a persistent weather notification, a draggable floating
 * weather ball and a daily reminder in step with the stored weather for the shown city. It runs as
 * a started service, and in the foreground on Android 8.0 and later. Weather broadcasts reach
 * mReceiver, which redraws three widget sizes through updateWidgetWeatherMessage and posts
 * numbered messages to mHandler, so notification, widget-animation and overlay work runs on the
 * main thread. Two Timers (every 30 s and every 5 min), a self-reposting auto-refresh Runnable and
 * a daily alarm drive the rest, and the Timer threads share mWeatherCurrent, params, mBallView and
 * the show flags with the main thread. onCreate must load the bitmaps and preferences before
 * message 1 runs, and a plain start through onStartCommand arms the timers and the alarm.
 */
package com.brivanix.weather.weatherproject.service;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.activity.RemindActivity;
import com.brivanix.weather.weatherproject.activity.ScreenActivity;
import com.brivanix.weather.weatherproject.activity.SkinShopActivity;
import com.brivanix.weather.weatherproject.activity.WelcomeActivity;
import com.brivanix.weather.weatherproject.appwidgets.WeatherBigWidget;
import com.brivanix.weather.weatherproject.appwidgets.WeatherNormalWidget;
import com.brivanix.weather.weatherproject.appwidgets.WeatherSmallWidget;
import com.brivanix.weather.weatherproject.bean.WeatherNewCurrently;
import com.brivanix.weather.weatherproject.bean.WeatherNewDay;
import com.brivanix.weather.weatherproject.manager.WeatherManager;
import com.brivanix.weather.weatherproject.utils.Analytics;
import com.brivanix.weather.weatherproject.utils.AndroidUtils;
import com.brivanix.weather.weatherproject.utils.Firebase;
import com.brivanix.weather.weatherproject.utils.FloatScreenLockManager;
import com.brivanix.weather.weatherproject.utils.FloatWindowUtils;
import com.brivanix.weather.weatherproject.utils.MyDBUtils;
import com.brivanix.weather.weatherproject.utils.NotificationHelper;
import com.brivanix.weather.weatherproject.utils.SharedPreferencesUtils;
import com.brivanix.weather.weatherproject.utils.TimeUntil;
import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class BackService extends Service {
    public static final String TAG = "```BackService";
    /**
     * Assigned in onCreate and used by the touch and animation code to move the ball. Message 5
     * and message 6 fetch their own local WindowManager instead.
     */
    public static WindowManager windowManager;
    /**
     * Layout of the floating ball window. initBallView rebuilds it for each new ball, and the
     * touch listener and both edge animators write its x and y before calling updateViewPosition.
     */
    public static WindowManager.LayoutParams params;
    /**
     * Used as a boolean intent extra. When onStartCommand finds it set to true it restarts the
     * auto-refresh chain; a false value does nothing.
     */
    public static final String AUTO_REFRESH_TIME = "auto_refresh_time";
    /**
     * Broadcast action carried by the widgets' refresh-button PendingIntents and handled in
     * mReceiver.
     */
    public static final String CLICK_REFRESH = "click_refresh_9";
    public static final String NOTIFICATION_SWITCH = "notification_switch";
    public static final String SKIN_CHANGE = "skin_change";
    public static final String SHOP_SKIN_CHANGE = "shop_skin_change";
    /**
     * Extra key put on the daily alarm's intent in initPendIntent, so onStartCommand can tell
     * alarm starts apart from plain starts.
     */
    public static final String SHOW_NOTIFICATION = "show_notification";
    /**
     * Despite its name, this Timer fires every 30 s (see startWidgetTimerSecond).
     */
    private Timer mWidgetTimerSecond;
    /**
     * Despite its name, this Timer fires every 5 min (see startWidgetTimerHour).
     */
    private Timer mWidgetTimerHour;
    /**
     * These weather bitmaps are decoded once in initBitmap, and getBitmapByIcon picks one of them
     * by icon name.
     */
    private Bitmap mWeatherClearDay;
    private Bitmap mWeatherClearNight;
    private Bitmap mWeatherCloudy;
    private Bitmap mWeatherCloudyDay;
    private Bitmap mWeatherCloudyNight;
    private Bitmap mWeatherFog;
    private Bitmap mWeatherRain;
    private Bitmap mWeatherSleet;
    private Bitmap mWeatherSnow;
    private Bitmap mWeatherWind;
    /**
     * The daily alarm pair. cancelAlarmManager sets both to null, and initAlarmManager builds them
     * again.
     */
    private PendingIntent mPendingIntent;
    private AlarmManager mAlarmManager;
    //小部件
    private AppWidgetManager mAppWidgetManager;
    /**
     * Last current-weather bean for the shown city, null until the first load. Message 1 writes it
     * on the main thread, and updateWidgetWeatherMessage writes it on the main thread or on the
     * 5-min Timer thread. Messages 3 and 4 and mRefreshRunnable read it.
     */
    private WeatherNewCurrently mWeatherCurrent = null;
    private NotificationHelper mNotificationHelper;
    /**
     * Runs on the main looper, so work posted from Timer threads or the spin thread touches views
     * and windows there. Codes: 1 rebuilds the notification, 2 pushes a rotated refresh frame, 3
     * shows the severe-weather notification, 4 refreshes the ball, 5 polls the screen-on window
     * and 6 attaches the ball.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The notification switch is checked on every run, so posting message 1 after the
                // switch changes is enough to either build or clear the notification.
                if (SharedPreferencesUtils.getNotification(BackService.this)) {
                    mWeatherCurrent = WeatherManager.getInstance().getWeatherCurrent(BackService.this, SharedPreferencesUtils.getNeedShowCityId(BackService.this));
                    if (mWeatherCurrent != null) {
                        Drawable bg;
                        // The flag defaults to true and is only set false by the SKIN_CHANGE
                        // branch, so the red circle shows until the skin button has been pressed
                        // once.
                        if (sharedPreferences.getBoolean("isshownotificationred", true)) {
                            bg = getResources().getDrawable(R.drawable.red_circle);
                        } else {
                            bg = getResources().getDrawable(R.drawable.nothing_bg);
                        }
                        notificationSkin = sharedPreferences.getInt("notification", 0);
                        // bitmaps has exactly six entries, so the stored skin value is clamped to
                        // 0..5 before indexing. The raw value stays in notificationSkin.
                        int skinIndex = notificationSkin;
                        // Worked values: a stored 6 becomes 5 at the first check, a stored 8 skips
                        // it and is caught by the last check, and a stored -2 becomes 0.
                        if (skinIndex == 6) {
                            skinIndex = 5;
                        }
                        if (skinIndex < 0) {
                            skinIndex = 0;
                        }
                        if (skinIndex > 5) {
                            skinIndex = 5;
                        }
                        // The red circle or the empty background, turned into a bitmap and passed
                        // as the last argument.
                        Bitmap shopBitmap = AndroidUtils.drawableToBitmap(bg);
                        // The (int) casts drop fractions, so 71.9 is shown as 71. The refresh time
                        // is formatted as HH:mm, and the wind speed gets the suffix "mph".
                        mNotificationHelper.buildNotification(
                                BackService.this, mWeatherCurrent.getCityName(), (int) mWeatherCurrent.getTemperature(),
                                mWeatherCurrent.getSummary(), TimeUntil.getHHmm(SharedPreferencesUtils.getRefreshTime(BackService.this)),
                                getBitmapByIcon(mWeatherCurrent.getIcon()), mWeatherCurrent.getIcon(),
                                AndroidUtils.getSpannableByTemp((int) mWeatherCurrent.getTemperatureMax(), BackService.this, 13, 12),
                                AndroidUtils.getSpannableByTemp((int) mWeatherCurrent.getTemperatureMin(), BackService.this, 13, 12),
                                mWeatherCurrent.getWindSpeed() + "mph", bitmaps[skinIndex], shopBitmap);

                        // A non-null title marks a severe-weather bean. A second notification is
                        // then shown and the analytics events are sent on every run of message 1
                        // while that title stays set.
                        if (mWeatherCurrent.getTitle() != null) {
                            Analytics.getInstance(BackService.this).sendEvent("恶劣天气通知栏","显示");
                            Firebase.getInstance(BackService.this).logEvent("恶劣天气通知栏","显示");
                            mNotificationHelper.badVeatherNotification(BackService.this, getBitmapByIcon(mWeatherCurrent.getIcon()),mWeatherCurrent);
                        }
                    }
                } else {
                    mNotificationHelper.ClearNotification(BackService.this);
                }
            } else if (msg.what == 2) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(BackService.this);
                degree = (degree - 1) % 360;
                // Only the normal and small widgets get the frame here. The big widget's refresh
                // area was replaced with its own animation view in the CLICK_REFRESH branch.
                RemoteViews normalRemoteViews = new RemoteViews(getPackageName(), R.layout.weather_normal_widget_christ);
                RemoteViews smallRemoteViews = new RemoteViews(getPackageName(), R.layout.weather_small_widget_christ);
                normalRemoteViews.setImageViewBitmap(R.id.iv_refresh, refreshBitmap);
                smallRemoteViews.setImageViewBitmap(R.id.iv_refresh, refreshBitmap);
                appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(BackService.this, WeatherNormalWidget.class)), normalRemoteViews);
                appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(BackService.this, WeatherSmallWidget.class)), smallRemoteViews);
            }else if (msg.what==3) {
                // Posted by mRefreshRunnable only when mWeatherCurrent had a title. It reads
                // mWeatherCurrent again when handled.
                mNotificationHelper.badVeatherNotification(BackService.this, getBitmapByIcon(mWeatherCurrent.getIcon()),mWeatherCurrent);
            }else  if (msg.what==4){
                // Both checks are needed: the ball views stay null until the first initBallView,
                // and this message is posted on every weather success or change.
                if(mWeatherCurrent!=null && mFloatWeatherIcon!=null){
                    // Icon names become resource names: for example, "partly-cloudy-day" is looked
                    // up as no_partly_cloudy_day. getIdentifier returns 0 when no such drawable
                    // exists, so the clear-day icon is used.
                    String icon = mWeatherCurrent.getIcon().replace("-","_");
                    int resId =getResources().getIdentifier("no_" + icon, "drawable", getPackageName());
                    if (resId<=0){
                        resId=R.drawable.no_clear_day;
                    }
                    mFloatWeatherIcon.setImageResource(resId);
                    mFloatWeatherTemp.setText(AndroidUtils.getSpannableByTemp
                            ((int) mWeatherCurrent.getTemperature(),BackService.this, 14, 13));
                }
            }else if (msg.what == 5) {
                // 600000 ms is ten minutes from the SCREEN_ON that opened the window. Resetting
                // screenLockCount to 0 lets the next SCREEN_ON open a new window.
                if (System.currentTimeMillis() - screenOnWindowStart >= 600000) {
                    screenLockCount = 0;
                    if (mBallView != null) {
                        try {
                            floatIsShowing=false;
                            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                            // removeView throws IllegalArgumentException when the ball is not
                            // attached, for example after a tap already removed it. That case is
                            // ignored.
                            windowManager.removeView(mBallView);
                        } catch (IllegalArgumentException e) {
                        }
                    }
                    // This ends the poll only; the scheduled mRefreshRunnable, posted here too, stays.
                    mHandler.removeMessages(5);
                } else {
                    // Polls once a second until the ten minutes are up.
                    mHandler.sendEmptyMessageDelayed(5, 1000);
                }
            }else if (msg.what==6){
                // Message 6 is sent by initBallView, which runs on the 30 s Timer thread, so the
                // window is added here on the main thread.
                try {
                    WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    if (mBallView != null) {
                        // addView throws if the view is already attached or the window type is
                        // refused. The exception is swallowed so the service keeps running, and
                        // the ball counts as not shown, so a later window tries again.
                        windowManager.addView(mBallView, params);
                    }
                }catch (RuntimeException e){
                    floatIsShowing=false;
                }
            }
        }
    };

    /**
     * Set true by an accepted CLICK_REFRESH and set false only by weather_success_action or
     * weather_fail_action. While true, it keeps the spin loop going and rejects new refresh
     * clicks.
     */
    private Boolean mIsRefresh = false;
    /**
     * True while the spin thread runs. This second guard rejects a click that arrives after the
     * fetch ended but inside the spin's minimum 3 s.
     */
    private boolean mIsRun;
    /**
     * Counts skin-button presses since the shop last opened. It is kept in memory only, so it
     * starts again at 0 when the service is recreated.
     */
    private int clickCount;
    private SharedPreferences sharedPreferences;
    /**
     * The raw stored skin value, loaded by message 1 and by SHOP_SKIN_CHANGE and used for the shop
     * threshold.
     */
    int notificationSkin;
    /**
     * The six notification backgrounds, in the index order set in initBitmap.
     */
    private Bitmap[] bitmaps;
    /**
     * Latest rotated refresh frame. The spin thread writes it and message 2 reads it.
     */
    private Bitmap refreshBitmap;
    private float degree = 0;

    /**
     * Registered in onCreate for the actions listed there and unregistered in onDestroy. It runs
     * on the main thread and dispatches on the action string.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A successful fetch redraws the widgets, then the notification (1) and the ball (4).
            // Clearing mIsRefresh lets the spin loop stop once its 3 s minimum has passed.
            if (intent.getAction().equals("weather_success_action")) {
                updateWidgetWeatherMessage();
                Analytics.getInstance(BackService.this).sendEvent("通知栏","刷新数据");
                mHandler.sendEmptyMessageDelayed(1, 0);
                mHandler.sendEmptyMessageDelayed(4,0);
                mIsRefresh = false;
            }  else if (intent.getAction().equals(BackService.NOTIFICATION_SWITCH)) {
                Analytics.getInstance(BackService.this).sendEvent("通知栏","刷新数据");
                mHandler.sendEmptyMessageDelayed(1, 0);
            } else if (intent.getAction().equals(BackService.SKIN_CHANGE)) {
                Analytics.getInstance(BackService.this).sendEvent("通知栏","换肤按钮");
                Analytics.getInstance(BackService.this).sendEvent("常驻通知栏","换肤按钮点击");
                Firebase.getInstance(BackService.this).logEvent("常驻通知栏","换肤按钮点击");
                // commit writes synchronously, so the message 1 posted below already reads false
                // and drops the red circle.
                sharedPreferences.edit().putBoolean("isshownotificationred",false).commit();
                clickCount++;
                // The shop opens when the stored skin index is 3 or more, or on the third press
                // since the shop last opened. notificationSkin is the index loaded by message 1.
                if (notificationSkin >= 3 || clickCount >= 3) {
                    Analytics.getInstance(BackService.this).sendEvent("常驻通知栏", "3次进入皮肤商城");
                    Firebase.getInstance(BackService.this).logEvent("常驻通知栏", "3次换肤按钮点击");
                    Intent shopIntent = new Intent(BackService.this, SkinShopActivity.class);
                    shopIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shopIntent.putExtra("tablename", "notification");
                    startActivity(shopIntent);
                    NotificationHelper.collapseStatusBar(BackService.this);
                    clickCount=0;
                }
                Random random = new Random();
                // notificationSkin picks up the new value when message 1 rereads preferences.
                int newSkin = random.nextInt(6);
                sharedPreferences.edit().putInt("notification", newSkin).apply();
                mHandler.sendEmptyMessageDelayed(1, 0);
            } else if (intent.getAction().equals("weather_fail_action")) {
                // A failed fetch only ends the spin; the widgets and the notification keep their
                // last data.
                mIsRefresh = false;
            }  else if (intent.getAction().equals(CLICK_REFRESH)) {
                // The click is counted even when one of the guards below rejects it.
                Analytics.getInstance(context)._sendEvent("小部件", "点击", "刷新");

                if(mIsRefresh) return;
                
                if(mIsRun) return;
                mIsRefresh = true;
                // Starts the fetch. Its result comes back later as weather_success_action or
                // weather_fail_action, which clears mIsRefresh.
                WeatherManager.updateDate(BackService.this, SharedPreferencesUtils.getNeedShowCityId(BackService.this));
                //设置动画
                RemoteViews view = new RemoteViews(getPackageName(), R.layout.weather_big_widget_christ);
                view.setTextViewText(R.id.tv_week, TimeUntil.getWeekName());

                RemoteViews refreshView = new RemoteViews(getPackageName(), R.layout.widget_image_view);
                view.removeAllViews(R.id.special_anim);
                view.addView(R.id.special_anim, refreshView);
                // This uses request code 1, the same as the 30 s timer. FLAG_UPDATE_CURRENT keeps the
                // refresh PendingIntent that the timer bound to the other widgets valid.
                view.setOnClickPendingIntent(R.id.iv_refresh, PendingIntent.getBroadcast(BackService.this, 1, new Intent(CLICK_REFRESH), PendingIntent.FLAG_UPDATE_CURRENT));
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(BackService.this);
                appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(BackService.this, WeatherBigWidget.class)), view);

                //设置线程
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        mIsRun=true;
                         Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.refresh);
                         long startTime = System.currentTimeMillis();
                         while (System.currentTimeMillis() - startTime <= 3000 || mIsRefresh) {
                             refreshBitmap = rotateBitmap(bitmap, degree);
                             mHandler.sendEmptyMessage(2);
                             SystemClock.sleep(10);
                         }
                         mIsRun=false;
                    }
                };
                new Thread(runnable).start();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF) || intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                if (SharedPreferencesUtils.IsLock(context)) {
                    KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                    //解锁屏幕
                    if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                        // Uses the old KeyguardLock API. A SecurityException is ignored, so the
                        // lock screen below is still shown.
                        KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("unLock");
                        try {
                            keyguardLock.disableKeyguard();
                        } catch (SecurityException ignored) {
                        }
                    }
                    // Created on first use and kept for the life of the service.
                    if (floatWindowUtils == null) {
                        floatWindowUtils = new FloatWindowUtils(context);
                    }

                    // With overlay permission the lock screen is shown as a floating window;
                    // without it, ScreenActivity is started in a new task, since a service has no
                    // task of its own.
                    if (floatWindowUtils.isCheckWindowPermission()) {
                        Log.e(TAG, "onReceive: 创建以前");
                        FloatScreenLockManager.showFloatScreenLock(context, true);
                    } else {
                        Intent lockScreenIntent = new Intent(context, ScreenActivity.class);
                        lockScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(lockScreenIntent);
                        Log.e(TAG, "onReceive: to ScreenActivity");
                    }

                }

                // screenLockCount is 1 while a window is open, so further SCREEN_ON events within
                // the ten minutes do not restart the poll or move screenOnWindowStart.
                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON) && screenLockCount==0){
                    screenLockCount++;
                    screenOnWindowStart = System.currentTimeMillis();
                    mHandler.sendEmptyMessage(5);
                }


            } else if (intent.getAction().equals("weather_change_action")
                    ||intent.getAction().equals("weather_refresh_action")||
                    intent.getAction().equals("weather_temp_unit_change")) {
                updateWidgetWeatherMessage();
                mHandler.sendEmptyMessageDelayed(1, 0);
                Analytics.getInstance(BackService.this).sendEvent("通知栏","刷新数据");
                mHandler.sendEmptyMessageDelayed(4,0);
            }  else if (intent.getAction().equals(BackService.SHOP_SKIN_CHANGE)) {
                // The shop has stored a new skin, so the value is loaded again for the shop
                // threshold before the notification is rebuilt.
                notificationSkin = sharedPreferences.getInt("notification", 0);
                mHandler.sendEmptyMessageDelayed(1, 0);
                Analytics.getInstance(BackService.this).sendEvent("通知栏","背景更换");
            }
        }


    };

    /**
     * Returns a new bitmap and leaves origin unchanged. For angles that are not multiples of 90,
     * createBitmap sizes the result to the rotated bounds, so a 100x100 icon at 45 degrees comes
     * out about 142x142. The filter flag smooths the edges.
     */
    private Bitmap rotateBitmap(Bitmap origin, float degrees) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.setRotate(degrees);
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationHelper = new NotificationHelper(this);
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O) {
            //设置前台service
            startForeground(1 << 9, getNotification());
        }
        initBitmap();
        sharedPreferences = getSharedPreferences("lock_screen_bg",MODE_PRIVATE);
        Analytics.getInstance(this).sendEvent("通知栏","出现");
        Firebase.getInstance(this).logEvent("通知栏","出现");
        // Even with zero delay, this message runs only after onCreate returns, because it is
        // queued on the main looper that is running onCreate.
        mHandler.sendEmptyMessageDelayed(1,0);
        //悬浮球管理
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction("weather_success_action");
        filter.addAction(CLICK_REFRESH);
        filter.addAction(NOTIFICATION_SWITCH);
        filter.addAction(SKIN_CHANGE);
        filter.addAction(SHOP_SKIN_CHANGE);
        filter.addAction("weather_fail_action");
        filter.addAction("weather_refresh_action");
        filter.addAction("weather_change_action");
        filter.addAction("weather_temp_unit_change");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction("weather_lock_screen_dismis");
        registerReceiver(mReceiver, filter);
        // A stored delay of 0 means auto-refresh is off. StartAutoRefresh also ignores negative
        // values.
        long delayTime = SharedPreferencesUtils.getAutoRefreshTime(this);
        if (delayTime != 0) {
            StartAutoRefresh();
        }

    }
        /**
         * Used by the screen branch of mReceiver to check overlay permission.
         */
        private FloatWindowUtils floatWindowUtils;


    /**
     * Decodes every bitmap up front. The skin slots do not follow file order: index 1 is no_skin4,
     * index 2 is no_skin6, index 3 is no_skin2 and index 5 is no_skin3.
     */
    private void initBitmap() {
        bitmaps = new Bitmap[6];
        mWeatherClearDay = BitmapFactory.decodeResource(getResources(), R.drawable.widget_clear_day);
        mWeatherClearNight = BitmapFactory.decodeResource(getResources(), R.drawable.widget_clear_night);
        mWeatherCloudy = BitmapFactory.decodeResource(getResources(), R.drawable.widget_cloudy);
        mWeatherCloudyDay = BitmapFactory.decodeResource(getResources(), R.drawable.widget_partly_cloudy_day);
        mWeatherFog = BitmapFactory.decodeResource(getResources(), R.drawable.widget_fog);
        mWeatherCloudyNight = BitmapFactory.decodeResource(getResources(), R.drawable.widget_partly_cloudy_night);
        mWeatherRain = BitmapFactory.decodeResource(getResources(), R.drawable.widget_rain);
        mWeatherSleet = BitmapFactory.decodeResource(getResources(), R.drawable.widget_sleet);
        mWeatherSnow = BitmapFactory.decodeResource(getResources(), R.drawable.widget_snow);
        mWeatherWind = BitmapFactory.decodeResource(getResources(), R.drawable.widget_wind);
        bitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.no_skin1);
        bitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.no_skin4);
        bitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable.no_skin6);
        bitmaps[3] = BitmapFactory.decodeResource(getResources(), R.drawable.no_skin2);
        bitmaps[4] = BitmapFactory.decodeResource(getResources(), R.drawable.no_skin5);
        bitmaps[5] = BitmapFactory.decodeResource(getResources(), R.drawable.no_skin3);
    }

    /**
     * Builds a bare notification for startForeground. On Android 8.0 and later the channel must
     * exist before notify, so it is created first; older versions ignore the channel id.
     */
    private Notification getNotification() {
        Notification notification;
        String channelid="notification_weather";
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(this.NOTIFICATION_SERVICE);
        NotificationCompat.Builder  builder = new NotificationCompat.Builder(this, channelid);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setAutoCancel(true);
        notification = builder.build();
        if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O) {
            //android 8.0 以上（安卓O）需要创建通知通道：通道id，通道名称，通道优先级（重要程度）
            NotificationChannel notificationChannel = new NotificationChannel(channelid, channelid, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);//在通知管理者中创建此渠道
        }
        // This is the startForeground id (1 << 9 = 512), so the notification is shown only once.
        notificationManager.notify(1 << 9, notification);
        return notification;
    }

    /**
     * Removing the pending Runnable first keeps only one chain when this is called from both
     * onCreate and onStartCommand. The first refresh runs after a full delay, not at once.
     */
    private void StartAutoRefresh() {
        long delayTime = SharedPreferencesUtils.getAutoRefreshTime(this);
        mHandler.removeCallbacks(mRefreshRunnable);
        if (delayTime>0)mHandler.postDelayed(mRefreshRunnable, delayTime);
    }



    //桌面悬浮窗
    //天气
    private ImageView mFloatWeatherIcon;
    private TextView mFloatWeatherTemp;

    /**
     * Ball shows today, kept in memory only. It is raised by more than one in the noon and evening
     * windows, so the same-day checks there still hold when an earlier window was missed.
     */
    private int floatShowCount = 0;

    /**
     * Called every 30 s from the Timer thread. Hours are inclusive, so the windows are 7:00 to
     * 10:59, 12:00 to 14:59 and 16:00 to 18:59; hours 11 and 15 reach only the click check.
     */
    public void initWindows(){
        if (SharedPreferencesUtils.getFloatWeather(this)){
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            long showTime = SharedPreferencesUtils.getShowFloatTime(this);
            long ballClickTime = SharedPreferencesUtils.getBallClickTime(this);
            if (hour >= 7 && hour <= 10) {
                // The morning ball shows at most once per calendar day, judged by the stored show
                // time, which persists across service restarts.
                if (TimeUntil.getYYYYMMdd(System.currentTimeMillis()).equals(TimeUntil.getYYYYMMdd(showTime)))return;
                floatShowCount++;
                Analytics.getInstance(this).sendEvent("桌面悬浮窗","7点出现");
                Firebase.getInstance(this).logEvent("桌面悬浮窗","7点出现");
                initBallView();
            } else if ( ballClickTime != -1L &&
                    TimeUntil.getYYYYMMdd(ballClickTime).equals
                            (TimeUntil.getYYYYMMdd(System.currentTimeMillis()))){
                return;
            }else if (hour >= 12 && hour <= 14) {
                if (floatShowCount > 1 && TimeUntil.getYYYYMMdd(System.currentTimeMillis()).equals(TimeUntil.getYYYYMMdd(showTime)))return;
                if (floatShowCount==0){
                    floatShowCount+=2;
                }else {
                    floatShowCount++;
                }
                // A ball still open from an earlier window blocks this one. The count has already
                // been raised, so the next tick returns at the same-day check.
                if (floatIsShowing)return;
                Analytics.getInstance(this).sendEvent("桌面悬浮窗","12点出现");
                Firebase.getInstance(this).logEvent("桌面悬浮窗","12点出现");
                initBallView();
            } else if (hour >= 16 && hour <= 18) {
                if (floatShowCount > 2 && TimeUntil.getYYYYMMdd(System.currentTimeMillis()).equals(TimeUntil.getYYYYMMdd(showTime)))return;
                if (floatShowCount==0){
                    floatShowCount+=3;
                }else {
                    floatShowCount++;
                }
                if (floatIsShowing)return;
                Analytics.getInstance(this).sendEvent("桌面悬浮窗","16点出现");
                Firebase.getInstance(this).logEvent("桌面悬浮窗","16点出现");
                initBallView();
            }else if (hour >18){
                floatShowCount=0;
            }
        }
    }

    /**
     * This is set in initBallView and cleared when the ten-minute screen-on window ends or the
     * ball cannot be added.
     */
    private boolean floatIsShowing = false;

    /**
     * Marks the ball shown and saves the show time first, so the next checks in initWindows
     * already see it. It then builds the spring, view and layout, and hands attaching to message
     * 6. It runs on the Timer thread.
     */
    private void initBallView(){
        floatIsShowing=true;
        SharedPreferencesUtils.setShowFloatTime(this,System.currentTimeMillis());
        Analytics.getInstance(this).sendEvent("桌面悬浮窗","出现");
        Firebase.getInstance(this).logEvent("桌面悬浮窗","出现");
        mScaleSpring = mSpringSystem.createSpring()
                .setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(100, 5));
        ScreenWidth = getResources().getDisplayMetrics().widthPixels;
        ScreenHeight = getResources().getDisplayMetrics().heightPixels;
        mBallView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.float_ball_layout, null);
        mFloatWeatherIcon = mBallView.findViewById(R.id.float_icon);
        mFloatWeatherTemp = mBallView.findViewById(R.id.float_temp);
        // The ball shows the first forecast day's icon and its minimum temperature. With fewer
        // than two days stored, the layout's default contents stay.
        List<WeatherNewDay> weatherNewDays = MyDBUtils.findAllWeatherDayByCityId(this, SharedPreferencesUtils.getNeedShowCityId(this));
        if (weatherNewDays !=null && weatherNewDays.size() >=2){
            String icon = weatherNewDays.get(0).getIcon().replace("-","_");
            int resId =getResources().getIdentifier("no_" + icon, "drawable", getPackageName());
            if (resId<=0){
                resId=R.drawable.no_clear_day;
            }
            mFloatWeatherIcon.setImageResource(resId);
            mFloatWeatherTemp.setText(AndroidUtils.
                    getSpannableByTemp((int)weatherNewDays.get(0).getTemperatureMin(), this, 14, 13));
        }
        // A 55 dp square in pixels, cut down to an int: at density 3 it is 165 px.
        int width = (int) (55 * this.getResources().getDisplayMetrics().density);
        int height = (int) (55 * getResources().getDisplayMetrics().density);
        // TYPE_APPLICATION_OVERLAY is required from Android 8.0. FLAG_NOT_FOCUSABLE leaves key
        // input with the app underneath.
        params = new WindowManager.LayoutParams(width,height, android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // Starts at the right edge, centred vertically. On a 1080x1920 screen with a 165 px ball,
        // x is 915 and y is 960 - 82 = 878.
        params.x = ScreenWidth - params.width;
        params.y = ScreenHeight / 2 - params.height / 2;
        mScaleSpring.addListener(mSpringListener);
        mHandler.sendEmptyMessage(6);

        // Movement up to this many pixels on each axis still counts as a tap on release.
        final int touchSize = ViewConfiguration.get(this).getScaledTouchSlop();
        mBallView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    // Setting the end value to 1 shrinks the ball to 0.8 through the spring
                    // listener. The raw touch point and window origin are saved, and the offsets
                    // are set to 0 so a tap without any move reads as zero offset.
                    case MotionEvent.ACTION_DOWN:
                        mScaleSpring.setEndValue(1f);
                        mTouchX = (int) event.getRawX();
                        mTouchY = (int) event.getRawY();
                        mInitX = params.x;
                        mInitY = params.y;
                        mNewOffsetX = 0;
                        mNewOffsetY = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mCurrentX = (int) event.getRawX();
                        mCurrentY = (int) event.getRawY();
                        // The offsets are measured from the raw screen point at ACTION_DOWN, so
                        // the window follows the finger wherever the drag began.
                        mNewOffsetX = mCurrentX - mTouchX;
                        mNewOffsetY = mCurrentY - mTouchY;
                        params.x = mInitX + mNewOffsetX;
                        params.y = mInitY + mNewOffsetY;
                        // Clamped only at the right and bottom, so the ball cannot extend past
                        // ScreenWidth or ScreenHeight on those sides.
                        if (params.x > ScreenWidth - params.width) {
                            params.x = ScreenWidth - params.width;
                        }
                        if (params.y > ScreenHeight - params.height) {
                            params.y = ScreenHeight - params.height;
                        }
                        updateViewPosition();
                        break;
                    // Release springs the ball back to full size. A tap stores the click time,
                    // which blocks later shows today, opens WelcomeActivity in a new task and
                    // removes the ball; any larger move snaps the ball to an edge.
                    case MotionEvent.ACTION_UP:
                        mScaleSpring.setEndValue(0);
                        if (Math.abs(mNewOffsetX) <= touchSize && Math.abs(mNewOffsetY) <= touchSize) {
                            Analytics.getInstance(BackService.this).sendEvent("桌面悬浮窗","点击");
                            Firebase.getInstance(BackService.this).logEvent("桌面悬浮窗","点击");
                            SharedPreferencesUtils.setBallClickTime(BackService.this,System.currentTimeMillis());
                            //来个点击事件(桌面)
                            Intent intent = new Intent(BackService.this, WelcomeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            try {
                                windowManager.removeView(mBallView);
                            } catch (IllegalArgumentException ignored) {}
                        } else moveToScreenEdge(event.getRawX());
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

    }

    /**
     * Exceptions, for example after the ball was removed while an edge animation still runs, are
     * printed and the call is dropped.
     */
    private void updateViewPosition() {
        try {
            windowManager.updateViewLayout(mBallView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the side by the ball's centre. With ScreenWidth 1080 and a 165 px ball, x = 400 gives
     * a centre of 482, which goes left; x = 500 gives 582, which goes right.
     */
    private void moveToScreenEdge(float x) {
        if (params.x+ params.width /2 >= ScreenWidth/2) {
            moveToScreenRight(x);
        } else {
            moveToScreenLeft(x);
        }
    }

    /**
     * The start value is the finger's raw x, not params.x. The duration scales with that x: x =
     * 700 on a 1080 px screen with a 165 px ball gives 700 * 200 / 458 = 305 ms. A result of 0 or
     * less falls back to 1000 ms.
     */
    private void moveToScreenRight(float x) {
        ValueAnimator mAnimator = ValueAnimator.ofFloat(x, ScreenWidth - params.width);
        int duration=(int) (x*200/((ScreenWidth/2-params.width/2)));
        if (duration>0) {
            mAnimator.setDuration(duration);
        }else {
            mAnimator.setDuration(1000);
        }
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
              float frameValue = (float) animation.getAnimatedValue();
                params.x = (int) frameValue;
                updateViewPosition();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {}
        });
        mAnimator.start();
    }

    /**
     * Like moveToScreenRight but ends at 0 with factor 350: x = 300 gives 300 * 350 / 458 = 229
     * ms. A release at x 0 gives 0 and falls back to 1000 ms.
     */
    private void moveToScreenLeft(float x) {
        ValueAnimator mAnimator = ValueAnimator.ofFloat(x, 0);
        int duration=(int) (x*350/((ScreenWidth/2-params.width/2)));
        if (duration>0) {
            mAnimator.setDuration(duration);
        }else {
            mAnimator.setDuration(1000);
        }
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float frameValue = (float) animation.getAnimatedValue();
                params.x = (int) frameValue;
                updateViewPosition();
            }
        });

        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

        }
        });
        mAnimator.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("BackService.onStartCommand");
        // The preferences are assigned in onCreate, since message 1 can run before the first start,
        // and again on each start. Handler message 1 and the skin broadcasts read this field.
        sharedPreferences = getSharedPreferences("lock_screen_bg",MODE_PRIVATE);
        if (intent!=null) {
            if (intent.getExtras()!=null && intent.hasExtra(AUTO_REFRESH_TIME)) {
                if (intent.getBooleanExtra(AUTO_REFRESH_TIME, false)) {
                    StartAutoRefresh();
                }
            } else if (intent.getExtras()!=null && intent.hasExtra(SHOW_NOTIFICATION)) {
                //由每日闹钟启动，不做处理
            }else{
                startWidgetTimerSecond();
                startWidgetTimerHour();
                cancelAlarmManager();
                initAlarmManager();
            }
        }else{
            startWidgetTimerSecond();
            startWidgetTimerHour();
            cancelAlarmManager();
            initAlarmManager();
        }

        return Service.START_STICKY;
    }

    /**
     * Runs on the main thread through mHandler. The severe-weather check uses the bean held before
     * this fetch completes. The delay is read again on each run, so a changed setting applies from
     * the next cycle, and 0 ends the chain.
     */
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            WeatherManager.updateDate(BackService.this, SharedPreferencesUtils.getNeedShowCityId(BackService.this));
            if (mWeatherCurrent != null && mWeatherCurrent.getTitle() !=null) {
                mHandler.sendEmptyMessage(3);
            }
            long delayTime= SharedPreferencesUtils.getAutoRefreshTime(BackService.this);
            if (delayTime>0)mHandler.postDelayed(mRefreshRunnable,delayTime);
        }
    };

    /**
     * The first run is 1 s after the call, then every 300000 ms, on the Timer's own thread.
     * Cancelling first keeps repeated plain starts from stacking timers.
     */
    private void startWidgetTimerHour() {
        System.out.println("BackService.startWidgetTimerHour");
        cancelWidgetTimerHour();
        mWidgetTimerHour = new Timer();
        mWidgetTimerHour.schedule(new TimerTask() {
            @Override
            public void run() {
                updateWidgetWeatherMessage();
            }
        }, 1000, 5 * 60 * 1000);
    }

    /**
     * Shows the reminder at most once a day, during the set hour once its minute is reached. With
     * a reminder at 8:30, the 8:29 tick returns, the first tick from 8:30 fires, and from 9:00 the
     * hour no longer matches, so if no current weather is cached before 9:00 that day is skipped.
     */
    private void ShowRemindDialog() {
        long curTime = System.currentTimeMillis();

        if (SharedPreferencesUtils.getIsRemind(this) == false)
            return;
        if (SharedPreferencesUtils.getRemindShowTime(this).equals(
                TimeUntil.getYYYYMMdd(curTime))) {
            return;
        }

        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        if (hour != SharedPreferencesUtils.getRemindHour(this))
            return;

        if (minute < SharedPreferencesUtils.getRemindMinute(this))
            return;

        int cityId = SharedPreferencesUtils.getNeedShowCityId(this);
        WeatherNewCurrently bean = MyDBUtils.findCurrentWeatherByCityId(
                this, cityId);
        if (bean == null)
            return;

        // The day is marked done before the activity starts, so the 30 s ticks that follow return
        // at the date check.
        SharedPreferencesUtils.setRemindShowTime(this);
        List<WeatherNewDay> temp = WeatherManager.getInstance().getWeatherDay(this, cityId);
        MyDBUtils.saveWeatherDayByCityId(this, temp);
        // The forecast is saved to the database and left in the static field for RemindActivity,
        // which is started right after.
        WeatherManager.remindDayBean = (ArrayList<WeatherNewDay>) temp;

        Intent i = new Intent(this, RemindActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * The first run is at once, then every 30 s on the Timer thread. Each tick runs the reminder
     * and ball checks and then the clock and date. The big widget gets the HH:mm time and the
     * date, the normal widget only the date and the small widget neither, so the clock can lag the
     * real minute by up to 30 s.
     */
    private void startWidgetTimerSecond() {
        cancelWidgetTimerSecond();
        mWidgetTimerSecond = new Timer();
        mWidgetTimerSecond.schedule(new TimerTask() {
            @Override
            public void run() {
                long curMilles = System.currentTimeMillis();

                ShowRemindDialog();//检测是否提醒
                initWindows();//检测是否桌面出现
                initLockScreenWindow();
                String hm = TimeUntil.getHHmm(curMilles);
                String mMdd = TimeUntil.getMMdd(curMilles);
                mAppWidgetManager = AppWidgetManager.getInstance(BackService.this);
                RemoteViews normalRemoteViews = new RemoteViews(getPackageName(), R.layout.weather_normal_widget_christ);
                RemoteViews smallRemoteViews = new RemoteViews(getPackageName(), R.layout.weather_small_widget_christ);
                RemoteViews bigRemoteViews = new RemoteViews(getPackageName(), R.layout.weather_big_widget_christ);
                normalRemoteViews.setTextViewText(R.id.tv_date, mMdd);
                bigRemoteViews.setTextViewText(R.id.tv_time, hm);
                bigRemoteViews.setTextViewText(R.id.tv_date, mMdd);
                // Click actions are bound again on every tick along with the text. Both
                // PendingIntents use request code 1; the activity one reuses a matching existing
                // intent because its flags are 0.
                PendingIntent pendingIntent = PendingIntent.getActivity(BackService.this, 1, new Intent(BackService.this, WelcomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
                normalRemoteViews.setOnClickPendingIntent(R.id.rl_layout, pendingIntent);
                smallRemoteViews.setOnClickPendingIntent(R.id.rl_layout, pendingIntent);
                bigRemoteViews.setOnClickPendingIntent(R.id.rl_layout, pendingIntent);
                Intent intent = new Intent(CLICK_REFRESH);
                // FLAG_CANCEL_CURRENT replaces the earlier refresh PendingIntent with this action
                // each tick, and the new one is bound to all three widgets just below.
                PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(BackService.this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                normalRemoteViews.setOnClickPendingIntent(R.id.iv_refresh, refreshPendingIntent);
                smallRemoteViews.setOnClickPendingIntent(R.id.iv_refresh, refreshPendingIntent);
                bigRemoteViews.setOnClickPendingIntent(R.id.iv_refresh, refreshPendingIntent);

                ComponentName normalWidget = new ComponentName(BackService.this, WeatherNormalWidget.class);
                ComponentName smallWidget = new ComponentName(BackService.this, WeatherSmallWidget.class);
                ComponentName bigWidget = new ComponentName(BackService.this, WeatherBigWidget.class);
                // An exception escaping run would end the Timer for good, so the widget updates
                // are caught and printed.
                try {
                    mAppWidgetManager.partiallyUpdateAppWidget(mAppWidgetManager.getAppWidgetIds(normalWidget), normalRemoteViews);
                    mAppWidgetManager.partiallyUpdateAppWidget(mAppWidgetManager.getAppWidgetIds(smallWidget), smallRemoteViews);
                    mAppWidgetManager.partiallyUpdateAppWidget(mAppWidgetManager.getAppWidgetIds(bigWidget), bigRemoteViews);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, 0, 30 * 1000);
    }

    private void initLockScreenWindow() {

    }


    /**
     * Cancels and sets the field to null, so it can be called whether a timer exists or not.
     */
    private void cancelWidgetTimerSecond() {
        if (mWidgetTimerSecond != null) {
            mWidgetTimerSecond.cancel();
            mWidgetTimerSecond = null;
        }
    }

    private void cancelWidgetTimerHour() {
        if (mWidgetTimerHour != null) {
            mWidgetTimerHour.cancel();
            mWidgetTimerHour = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("BackService.onDestroy");

        mHandler.removeCallbacks(mRefreshRunnable);

        cancelWidgetTimerSecond();
        cancelWidgetTimerHour();
        cancelAlarmManager();

        unregisterReceiver(mReceiver);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, BackService.class));
        }else {
            startService(new Intent(this, BackService.class));
        }
    }

    /**
     * Request code 1 with FLAG_UPDATE_CURRENT. The SHOW_NOTIFICATION extra makes onStartCommand
     * skip its timer setup for alarm starts.
     */
    public void initPendIntent() {
        Intent intent = new Intent(this, BackService.class);
        intent.putExtra(SHOW_NOTIFICATION, true);
        mPendingIntent = PendingIntent.getService(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The first trigger is the time TimeUntil.getSevenHourTime returns for now, moved one day on
     * if that time has passed; for example, a result two hours ago becomes 22 hours from now.
     * RTC_WAKEUP then repeats it every INTERVAL_DAY.
     */
    public void initAlarmManager() {
        if (mPendingIntent != null && mAlarmManager != null) {
            mAlarmManager.cancel(mPendingIntent);
        }

        // cancelAlarmManager sets mPendingIntent to null, so after the cancel in onStartCommand a
        // fresh PendingIntent is built here.
        if (mPendingIntent == null) {
            initPendIntent();
        }

        long triggerTime = TimeUntil.getSevenHourTime(System.currentTimeMillis());
        if (triggerTime < System.currentTimeMillis()) {
            triggerTime += AlarmManager.INTERVAL_DAY;//一天之后
        }

        mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        System.out.println("time------->" + TimeUntil.formatTimeLong(triggerTime));
        //每天发送一次
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, AlarmManager.INTERVAL_DAY, mPendingIntent);
    }

    /**
     * Called on the main thread from mReceiver and on the 5-min Timer thread. It reads current
     * weather and forecast for the shown city, updates mWeatherCurrent when data exists, and
     * partially updates all three widget sizes. Fields with no data are left unset, so the widgets
     * keep their last values.
     */
    private void updateWidgetWeatherMessage() {
        System.out.println("BackService.updateWidgetWeatherMessage");
        String cityName = "";
        String tempMax = "";
        String tempMin = "";
        String weatherContent = "";
        String temperture = "";
        Bitmap weatherIcon = null;
        String oneWeek;
        Bitmap oneWeatherIcon;
        String humidity = "";
        String wind = "";
        String time = "";
        int dayWeatherIds[] = { R.id.tv_day_1, R.id.tv_day_2, R.id.tv_day_3, R.id.tv_day_4, R.id.tv_day_5 };
        int dayWeatherTemp[] = {R.id.tv_day_temp_min_max_1, R.id.tv_day_temp_min_max_2, R.id.tv_day_temp_min_max_3,
                R.id.tv_day_temp_min_max_4, R.id.tv_day_temp_min_max_5};
        int dayWeatherIcon[] ={R.id.iv_day_icon_1,R.id.iv_day_icon_2,R.id.iv_day_icon_3,R.id.iv_day_icon_4,R.id.iv_day_icon_5};
        WeatherNewCurrently localbean = WeatherManager.getInstance().getWeatherCurrent(this, SharedPreferencesUtils.getNeedShowCityId(this));
        List<WeatherNewDay> forecastList = WeatherManager.getInstance().getWeatherDay(BackService.this, SharedPreferencesUtils.getNeedShowCityId(this));

        if (localbean != null) {
            mWeatherCurrent = localbean;
            cityName = mWeatherCurrent.getCityName();
            weatherContent = mWeatherCurrent.getSummary();
            weatherIcon = getBitmapByIcon(mWeatherCurrent.getIcon());
            // Stored temperatures are treated as Fahrenheit. Celsius mode shows the whole number
            // from FtoC, while Fahrenheit mode shows the raw value, so 71.6 appears as 71.6℉.
            temperture = !SharedPreferencesUtils.getTemModeIsFahrenheit(this) ? AndroidUtils.FtoC((int) mWeatherCurrent.getTemperature()) + "℃" : mWeatherCurrent.getTemperature() + "℉";
            wind = mWeatherCurrent.getWindSpeed() + "m/s";
            humidity = mWeatherCurrent.getHumidity() + "%";
            // Sunrise and sunset are in seconds and are multiplied by 1000 for milliseconds.
            time = TimeUntil.getHHmm(mWeatherCurrent.getSunriseTime() * 1000L)+ "/"
                    + TimeUntil.getHHmm(mWeatherCurrent.getSunsetTime() * 1000L);
        }

        mAppWidgetManager = AppWidgetManager.getInstance(BackService.this);
        RemoteViews normalRemoteViews = new RemoteViews(getPackageName(), R.layout.weather_normal_widget_christ);
        RemoteViews smallRemoteViews = new RemoteViews(getPackageName(), R.layout.weather_small_widget_christ);
        RemoteViews bigRemoteViews = new RemoteViews(getPackageName(), R.layout.weather_big_widget_christ);
        //温度icon
        String tempIcon;
        if (SharedPreferencesUtils.getTemModeIsFahrenheit(this)) {
            tempIcon = getString(R.string.tem_fahrenheit_icon);
        } else {
            tempIcon = getString(R.string.tem_celsius_icon);
        }
        smallRemoteViews.setTextViewText(R.id.tv_temp_icon, tempIcon);
        bigRemoteViews.setTextViewText(R.id.tv_temp_icon, tempIcon);
        bigRemoteViews.setTextViewText(R.id.tv_week, TimeUntil.getWeekName());
        //天气
        boolean tempModeIsFahrenheit = SharedPreferencesUtils.getTemModeIsFahrenheit(this);
        // The five-day strip is filled only when at least five days exist, and the loop stops at
        // index 4 even for longer lists. A null day leaves its slot with the earlier contents.
        if (forecastList != null && forecastList.size() >= 5) {
            int min;
            int max;
            for (int i = 0; i < forecastList.size()&& i<=4; i++) {
                WeatherNewDay bean = forecastList.get(i);
                if (bean==null)
                    continue;
                max = (int) bean.getTemperatureMax();
                min = (int) bean.getTemperatureMin();
                if (!tempModeIsFahrenheit) {
                    max = AndroidUtils.FtoC((int) bean.getTemperatureMax());
                    min = AndroidUtils.FtoC((int) bean.getTemperatureMin());
                }
                oneWeek = TimeUntil.UTCparseGetWeek(bean.getTime(), this, false);
                oneWeatherIcon = getBitmapByIcon(bean.getIcon());
                bigRemoteViews.setTextViewText(dayWeatherIds[i],oneWeek);
                bigRemoteViews.setTextViewText(dayWeatherTemp[i],min + "/" + max +
                        (SharedPreferencesUtils.getTemModeIsFahrenheit(this) ?
                                getString(R.string.tem_fahrenheit_icon) : getString(R.string.tem_celsius_icon)));
                if(oneWeatherIcon !=null)
                bigRemoteViews.setImageViewBitmap(dayWeatherIcon[i],oneWeatherIcon);
            }
            tempMax = forecastList.get(0).getTemperatureMax() + "";
            tempMin = forecastList.get(0).getTemperatureMin() + "";
        }

        if (!TextUtils.isEmpty(cityName)) {
            normalRemoteViews.setTextViewText(R.id.tv_city, cityName);
            bigRemoteViews.setTextViewText(R.id.tv_city,cityName);

            bigRemoteViews.setTextViewText(R.id.city,cityName);
        }
        String tempCountry = "";
        if (!TextUtils.isEmpty(tempCountry)) {
            normalRemoteViews.setTextViewText(R.id.tv_country, tempCountry);
        }

        if(!TextUtils.isEmpty(weatherContent)){
            normalRemoteViews.setTextViewText(R.id.tv_descript, weatherContent);
            bigRemoteViews.setTextViewText(R.id.tv_descript, weatherContent);//天气预报
        }

        if (weatherIcon != null) {
            normalRemoteViews.setImageViewBitmap(R.id.iv_icon, weatherIcon);
            smallRemoteViews.setImageViewBitmap(R.id.iv_icon, weatherIcon);
            bigRemoteViews.setImageViewBitmap(R.id.iv_icon, weatherIcon);
        }

        if (!TextUtils.isEmpty(temperture)) {
            normalRemoteViews.setTextViewText(R.id.tv_temp, temperture);
            smallRemoteViews.setTextViewText(R.id.tv_temp, temperture);
            bigRemoteViews.setTextViewText(R.id.tv_temp, temperture);
        }

        ComponentName normalWidget = new ComponentName(this, WeatherNormalWidget.class);
        ComponentName smallWidget = new ComponentName(this, WeatherSmallWidget.class);
        ComponentName bigWidget = new ComponentName(this, WeatherBigWidget.class);
        // The RuntimeException is swallowed so a failed update cannot end the 5-min Timer thread.
        try {
            mAppWidgetManager.partiallyUpdateAppWidget(mAppWidgetManager.getAppWidgetIds(normalWidget), normalRemoteViews);
            mAppWidgetManager.partiallyUpdateAppWidget(mAppWidgetManager.getAppWidgetIds(bigWidget), bigRemoteViews);
            mAppWidgetManager.partiallyUpdateAppWidget(mAppWidgetManager.getAppWidgetIds(smallWidget), smallRemoteViews);
        }catch (RuntimeException ignored){

        }

    }

    /**
     * Null, empty and unrecognized names, for example "hail", all get the clear-day bitmap. Each
     * result is one of the shared bitmaps decoded in initBitmap, not a copy.
     */
    private Bitmap getBitmapByIcon(String iconName) {
        Bitmap icon = mWeatherClearDay;
        if (iconName == null || iconName.length() == 0) {
            //使用默认图标
        } else if (iconName.equals("clear-day")) {
            icon = mWeatherClearDay;
        } else if (iconName.equals("clear-night")) {
            icon = mWeatherClearNight;
        } else if (iconName.equals("rain")) {
            icon = mWeatherRain;
        } else if (iconName.equals("snow")) {
            icon = mWeatherSnow;
        } else if (iconName.equals("sleet")) {
            icon = mWeatherSleet;
        } else if (iconName.equals("wind")) {
            icon = mWeatherWind;
        } else if (iconName.equals("fog")) {
            icon = mWeatherFog;
        } else if (iconName.equals("cloudy")) {
            icon = mWeatherCloudy;
        } else if (iconName.equals("partly-cloudy-day")) {
            icon = mWeatherCloudyDay;
        } else if (iconName.equals("partly-cloudy-night")) {
            icon = mWeatherCloudyNight;
        }
        return icon;
    }

    /**
     * Clears both fields even when nothing was scheduled, so initAlarmManager always builds a new
     * PendingIntent afterwards.
     */
    public void cancelAlarmManager() {
        if (mAlarmManager != null && mPendingIntent != null) {
            mAlarmManager.cancel(mPendingIntent);
        }
        mAlarmManager = null;
        mPendingIntent = null;
    }

    /**
     * Created again for each ball in initBallView. It is driven to 1 on touch down and to 0 on
     * release.
     */
    private Spring mScaleSpring;
    /**
     * The current ball view. initBallView replaces it with a new inflated view each time a ball is
     * shown.
     */
    public static View mBallView;
    private final BaseSpringSystem mSpringSystem = SpringSystem.create();
    private final ExampleSpringListener mSpringListener = new ExampleSpringListener();
    /**
     * Screen size in pixels, read when each ball is created and used for clamping and snapping.
     */
    public static int ScreenWidth;
    public static int ScreenHeight;
    /**
     * Window origin at touch down.
     */
    private int mInitX;
    private int mInitY;
    /**
     * Raw touch point at touch down.
     */
    private int mTouchX;
    private int mTouchY;
    private int mCurrentX;
    private int mCurrentY;
    /**
     * Distance from the touch-down point. Checked against the touch slop on release to tell a tap
     * from a drag.
     */
    private int mNewOffsetX;
    private int mNewOffsetY;

    /**
     * Maps the spring value 0..1 to a scale of 1..0.8: 0 gives full size, 0.5 gives 0.9 and 1
     * gives 0.8. Any exception while scaling is printed.
     */
    private class ExampleSpringListener extends SimpleSpringListener {
        @Override
        public void onSpringUpdate(Spring spring) {
            float scale = (float) SpringUtil.mapValueFromRangeToRange( spring.getCurrentValue(),0,1,1,0.8d);
            try {
                mBallView.setScaleX(scale);
                mBallView.setScaleY(scale);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 0 when no screen-on window is open and 1 while message 5 is polling. It is set in the
     * SCREEN_ON branch and reset by message 5.
     */
    private int screenLockCount=0;
    /**
     * Time in milliseconds of the SCREEN_ON that opened the current window. Message 5 measures the
     * ten minutes from it.
     */
    private long screenOnWindowStart;
}
