/*
 * Robolectric tests that start BackService and check each thing it drives, reading results from
 * shadows rather than a device. ProviderAppWidgetManager keeps widget views as a launcher would,
 * and RefusingWindowManager can refuse new windows. Both are installed for the whole class. setUp
 * seeds city 7 at 99 °F with no alert and makes it the shown city. start builds and starts the
 * service, and waitFor polls for work the service finishes on other threads. tearDown destroys a
 * started service, clears the window refusal and restores the default time zone, which several
 * tests move.
 */
package com.brivanix.weather.weatherproject.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.brivanix.weather.standin.StandInServer;
import com.brivanix.weather.weatherproject.AppDevice;
import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.activity.RemindActivity;
import com.brivanix.weather.weatherproject.activity.ScreenActivity;
import com.brivanix.weather.weatherproject.appwidgets.WeatherBigWidget;
import com.brivanix.weather.weatherproject.appwidgets.WeatherNormalWidget;
import com.brivanix.weather.weatherproject.appwidgets.WeatherSmallWidget;
import com.brivanix.weather.weatherproject.bean.WeatherNewCurrently;
import com.brivanix.weather.weatherproject.bean.WeatherNewDay;
import com.brivanix.weather.weatherproject.utils.MyDBUtils;
import com.brivanix.weather.weatherproject.utils.SharedPreferencesUtils;
import com.brivanix.weather.weatherproject.utils.TimeUntil;
import com.brivanix.weather.weatherproject.view.LockView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * BackService as Android starts it: the notification, the alert, the widgets, refreshes, the
 * reminder, the floating ball, the lock screen and the restart on boot. Weather is seeded in the
 * database for city 7 (London), which is the shown city.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BackServiceTest.ProviderAppWidgetManager.class, BackServiceTest.RefusingWindowManager.class})
public class BackServiceTest {

    /**
     * A widget shows what the widget service keeps for it, as a launcher does once it lays the
     * widget out again (after a restart or a turn): an update by ComponentName, as BackService
     * sends, replaces it for every id of the provider, a partial update is merged into it.
     */
    @Implements(AppWidgetManager.class)
    public static class ProviderAppWidgetManager extends ShadowAppWidgetManager {
        /**
         * Full updates not yet drawn, keyed by widget id. getViewFor turns each into a view the
         * first time it is read.
         */
        private final Map<Integer, RemoteViews> replaced = new HashMap<>();
        /**
         * Views already drawn, keyed by widget id. Partial updates change these in place.
         */
        private final Map<Integer, View> shown = new HashMap<>();

        @Implementation
        protected synchronized void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Only ids created through the shadow for this provider receive the views, and a later
            // full update replaces a pending one.
            for (int id : getAppWidgetIds(provider)) replaced.put(id, views);
        }

        @Implementation
        protected synchronized void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
            // Reapplies onto whatever getViewFor returns, so a pending full update is drawn first
            // and the partial changes land on top of it.
            for (int id : appWidgetIds) views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
        }

        @Override
        public synchronized View getViewFor(int id) {
            // Removing the pending views means each full update is drawn once, on a fresh
            // FrameLayout, dropping earlier partial changes.
            RemoteViews views = replaced.remove(id);
            if (views != null) shown.put(id, views.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication())));
            // Ids with neither a pending nor a drawn view fall back to the base shadow.
            return shown.containsKey(id) ? shown.get(id) : super.getViewFor(id);
        }
    }

    /** A window manager that refuses windows while refuse is set, as a device without the overlay permission does. */
    @Implements(className = "android.view.WindowManagerImpl")
    public static class RefusingWindowManager extends ShadowWindowManagerImpl {
        /**
         * Static so tests can flip it without the shadow instance. tearDown sets it back to false
         * so one test's refusal cannot carry into the next.
         */
        static boolean refuse;

        @Override
        @Implementation
        public void addView(View view, ViewGroup.LayoutParams params) {
            // Throws the same exception type Android uses for a refused window, so BackService's
            // own handling of that exception runs.
            if (refuse) throw new WindowManager.BadTokenException("permission denied for window type");
            super.addView(view, params);
        }
    }

    private static final int CITY = 7;
    private Application app;
    private ServiceController<BackService> service;
    // The default zone as it was when this test instance was made. tearDown restores it after
    // tests that move it.
    private TimeZone timeZone = TimeZone.getDefault();

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.setNeedShowCityId(app, CITY);
        SharedPreferencesUtils.setIsRemind(app, false);
        // Every test starts at 99 °F with no alert. The alert test seeds again with a title.
        seed(99, null);
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        RefusingWindowManager.refuse = false;
        TimeZone.setDefault(timeZone);
    }

    // Overwrites city 7's current row and its seven day rows. Day i starts i × 86400 s after now,
    // with minimum 40 + i and maximum 60 + i, so day 0 is 40/60 and day 4 is 44/64. Only day 0 has
    // the rain icon.
    private void seed(double temperature, String alertTitle) {
        WeatherNewCurrently current = new WeatherNewCurrently();
        current.setCity_id(CITY);
        current.setCityName("London");
        current.setLat(51.5074);
        current.setLon(-0.1278);
        current.setTemperature(temperature);
        current.setTemperatureMax(60);
        current.setTemperatureMin(48);
        current.setSummary("Light Rain");
        current.setIcon("rain");
        current.setWindSpeed("11.5");
        current.setTitle(alertTitle);
        MyDBUtils.saveOrUpdateCurrentCity(app, current);
        List<WeatherNewDay> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            WeatherNewDay day = new WeatherNewDay();
            day.setCity_id(CITY);
            day.setTime((int) (System.currentTimeMillis() / 1000) + i * 86400);
            day.setIcon(i == 0 ? "rain" : "clear-day");
            day.setSummary("Day " + i);
            day.setTemperatureMin(40 + i);
            day.setTemperatureMax(60 + i);
            days.add(day);
        }
        MyDBUtils.saveWeatherDayByCityId(app, days);
    }

    private BackService start() {
        // startId 1 marks the first start. The widget test later sends a second start with id 2.
        service = Robolectric.buildService(BackService.class, new Intent(app, BackService.class)).create().startCommand(0, 1);
        idle();
        return service.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 10 s for work on the service's timer threads and the network. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of idle, check and a 50 ms sleep. The last check runs once more
        // inside assertTrue, so a timeout fails with its message.
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.call());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int drawableRes(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    // Class name of the next started activity, or null once none is left. The empty while loops
    // call it to drain earlier starts.
    private String nextStartedActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void notificationShowsTheShownCityAndTheSkinButtonChangesSkinThenOpensTheShop() {
        start();
        View view = AppDevice.notificationView(1123);
        assertEquals("London", text(view, R.id.notification_city));
        assertEquals("99℉", text(view, R.id.notification_temp));
        assertEquals("Light Rain", text(view, R.id.notification_desc));
        assertEquals(AppDevice.resPixel(R.drawable.red_circle), AppDevice.pixel(view, R.id.notification_red));
        while (nextStartedActivity() != null) ;

        // Starts made while the service came up were drained just above, so shop collects only
        // starts caused by the presses.
        List<Intent> shop = new ArrayList<>();
        for (int press = 1; press <= 3; press++) {
            // The view is read anew for each press, since each redraw builds a new one.
            AppDevice.notificationView(1123).findViewById(R.id.skin).performClick();
            idle();
            view = AppDevice.notificationView(1123);
            // A default of -1 makes a missing key fail with an index error instead of quietly
            // reading skin 0.
            int skin = app.getSharedPreferences("lock_screen_bg", Context.MODE_PRIVATE).getInt("notification", -1);
            assertEquals(AppDevice.resPixel(AppDevice.NOTIFICATION_SKINS[skin]), AppDevice.pixel(view, R.id.notification_back));
            // After any press, nothing_bg takes the red dot's place.
            assertEquals(AppDevice.resPixel(R.drawable.nothing_bg), AppDevice.pixel(view, R.id.notification_red));
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) shop.add(intent);
            // The first press only changes the skin. The shop start may come from press 2 or press
            // 3.
            if (press == 1) assertTrue(shop.isEmpty());
        }
        assertTrue(!shop.isEmpty());
        assertEquals("com.brivanix.weather.weatherproject.activity.SkinShopActivity", shop.get(0).getComponent().getClassName());
        assertEquals("notification", shop.get(0).getStringExtra("tablename"));
    }

    @Test
    public void alertNotificationOnlyForWeatherWithAnAlert() {
        start();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 12 holds the alert notification. With no alert title seeded, nothing is there.
        assertNull(shadowOf(manager).getNotification(12));

        seed(99, "Flood Warning");
        // The service reacts to weather_success_action by reading the reseeded row, whose alert
        // title becomes the notification text.
        app.sendBroadcast(new Intent("weather_success_action"));
        idle();
        Notification alert = shadowOf(manager).getNotification(12);
        assertNotNull(alert);
        // Android 8 and later show no notification without a channel.
        assertNotNull(alert.getChannelId());
        assertNotNull(manager.getNotificationChannel(alert.getChannelId()));
        assertEquals("Flood Warning", alert.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void widgetsShowWeatherTimeAndRefreshWithASpinner() throws Exception {
        final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Widgets are created before start, so their ids exist when the service first updates by
        // ComponentName.
        final int big = widgets.createWidget(WeatherBigWidget.class, R.layout.weather_big_widget_christ);
        final int normal = widgets.createWidget(WeatherNormalWidget.class, R.layout.weather_normal_widget_christ);
        final int small = widgets.createWidget(WeatherSmallWidget.class, R.layout.weather_small_widget_christ);
        start();
        waitFor(() -> "99.0℉".equals(text(widgets.getViewFor(big), R.id.tv_temp)) && !text(widgets.getViewFor(big), R.id.tv_time).isEmpty());

        long now = System.currentTimeMillis();
        View view = widgets.getViewFor(big);
        // Accepts the current minute or the one before, since the minute may turn between the
        // write and this read.
        assertTrue(text(view, R.id.tv_time).equals(TimeUntil.getHHmm(now)) || text(view, R.id.tv_time).equals(TimeUntil.getHHmm(now - 60000)));
        assertEquals(TimeUntil.getMMdd(now), text(view, R.id.tv_date));
        assertEquals("London", text(view, R.id.tv_city));
        assertEquals("Light Rain", text(view, R.id.tv_descript));
        for (int i = 0; i < 5; i++) {
            int day = app.getResources().getIdentifier("tv_day_" + (i + 1), "id", app.getPackageName());
            int temp = app.getResources().getIdentifier("tv_day_temp_min_max_" + (i + 1), "id", app.getPackageName());
            // Five day columns. Column i+1 shows the weekday of now plus i days and the seeded day
            // i's min/max, so column 3 shows 42/62℉.
            assertEquals(TimeUntil.getWeekName(now + i * 86400000L), text(view, day));
            assertEquals((40 + i) + "/" + (60 + i) + "℉", text(view, temp));
        }
        assertEquals(TimeUntil.getMMdd(now), text(widgets.getViewFor(normal), R.id.tv_date));
        assertEquals("London", text(widgets.getViewFor(normal), R.id.tv_city));
        assertEquals("99.0℉", text(widgets.getViewFor(normal), R.id.tv_temp));
        assertEquals("99.0℉", text(widgets.getViewFor(small), R.id.tv_temp));
        assertEquals("℉", text(widgets.getViewFor(small), R.id.tv_temp_icon));
        // Opening the app starts the service again: the 30 s timer writes the time at once, the
        // weather stays.
        service.startCommand(0, 2);
        // Sleeps rather than idles because the 30 s timer writes from its own thread.
        Thread.sleep(300);
        assertEquals("99.0℉", text(widgets.getViewFor(big), R.id.tv_temp));
        assertEquals("London", text(widgets.getViewFor(normal), R.id.tv_city));

        // Captures the spinner's frame before the tap, to show later that it moved during the
        // refresh.
        final Drawable before = ((ImageView) widgets.getViewFor(normal).findViewById(R.id.iv_refresh)).getDrawable();
        widgets.getViewFor(big).findViewById(R.id.iv_refresh).performClick();
        idle();
        // While refreshing, special_anim holds exactly one child.
        assertEquals(1, ((FrameLayout) widgets.getViewFor(big).findViewById(R.id.special_anim)).getChildCount());
        // The stand-in server's London replaces the seeded 99 °F.
        waitFor(() -> !text(widgets.getViewFor(big), R.id.tv_temp).startsWith("99"));
        assertNotEquals(before, ((ImageView) widgets.getViewFor(normal).findViewById(R.id.iv_refresh)).getDrawable());
        // The spinner then stops: no new frame within 300 ms.
        waitFor(() -> {
            // Stopped means the frame read 300 ms and one idle later is still the same object.
            Drawable frame = ((ImageView) widgets.getViewFor(normal).findViewById(R.id.iv_refresh)).getDrawable();
            Thread.sleep(300);
            idle();
            return frame == ((ImageView) widgets.getViewFor(normal).findViewById(R.id.iv_refresh)).getDrawable();
        });
        // It left the weather and the time in place.
        assertEquals("London", text(widgets.getViewFor(normal), R.id.tv_city));
        assertTrue(text(widgets.getViewFor(small), R.id.tv_temp).endsWith("℉"));
        assertTrue(!text(widgets.getViewFor(big), R.id.tv_time).isEmpty());
    }

    @Test
    public void autoRefreshRefreshesTheShownCityAndTheMorningAlarmRestartsTheService() throws Exception {
        // One hour, in milliseconds.
        SharedPreferencesUtils.setAutoRefreshTime(app, 60 * 60 * 1000);
        BackService backService = start();
        assertEquals(99, (int) MyDBUtils.findCurrentWeatherByCityId(app, CITY).getTemperature());
        // The ten-minute screen-on window ends before the refresh is due. The service times it by
        // the wall clock, which the looper's clock leaves alone, so the window starts ten minutes back.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        // screenOnWindowStart is private and set by reflection. Renaming it in BackService makes
        // getDeclaredField throw NoSuchFieldException here.
        Field windowStart = BackService.class.getDeclaredField("screenOnWindowStart");
        windowStart.setAccessible(true);
        windowStart.setLong(backService, System.currentTimeMillis() - 600000);
        // Moves the main looper's clock an hour so the hourly refresh runs. The fetch finishes on
        // another thread, hence the waitFor.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofHours(1));
        waitFor(() -> MyDBUtils.findCurrentWeatherByCityId(app, CITY).getTemperature() != 99);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The next scheduled alarm must fire daily at 07:00 local time.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        while (shadowOf(app).getNextStartedService() != null) ;
        // Earlier service starts were drained above. Firing the alarm must start BackService with
        // the SHOW_NOTIFICATION extra.
        alarms.fireAlarm(alarm);
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(BackService.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.hasExtra(BackService.SHOW_NOTIFICATION));
    }

    @Test
    public void reminderAtItsTimeShowsTheComingDays() throws Exception {
        SharedPreferencesUtils.setIsRemind(app, true);
        // A time zone in which it is now the first half of an hour, so the hour lasts the test.
        TimeZone.setDefault(TimeZone.getTimeZone(Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.MINUTE) < 30 ? "GMT" : "GMT+00:30"));
        // A reminder at hh:00 of the current local hour. The service must start RemindActivity
        // within waitFor's 10 s.
        SharedPreferencesUtils.setRemindHour(app, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        SharedPreferencesUtils.setRemindMinute(app, 0);
        start();
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(RemindActivity.class.getName(), started[0].getComponent().getClassName());

        RemindActivity activity = Robolectric.buildActivity(RemindActivity.class, started[0]).setup().get();
        LinearLayout days = activity.findViewById(R.id.ll_remind_days);
        // Seven rows, one per seeded day, with day 0 first showing its summary and 40/60℉.
        assertEquals(7, days.getChildCount());
        assertEquals("Day 0", text(days.getChildAt(0), R.id.tv_remind_summary));
        assertEquals("40/60℉", text(days.getChildAt(0), R.id.tv_remind_temp));
        assertEquals(R.drawable.no_rain, drawableRes(days.getChildAt(0), R.id.iv_remind_icon));
    }

    @Test
    public void floatingBallInItsHoursShowsWeatherAndATapOpensTheApp() throws Exception {
        // A time zone in which it is now 08:xx, inside the 7-10 window.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The UTC offset that makes local time 8, folded into −12..+11. At UTC 20 it gives (−12 +
        // 36) % 24 − 12 = −12, so GMT-12:00. At UTC 3 it gives (5 + 36) % 24 − 12 = 5, so
        // GMT+05:00.
        int offset = ((8 - utcHour) % 24 + 24 + 12) % 24 - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        SharedPreferencesUtils.setFloatWeather(app, true);
        start();
        final ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The ball appears on the service's own schedule, so the test waits for a window.
        waitFor(() -> !windows.getViews().isEmpty());
        View ball = windows.getViews().get(0);
        assertEquals(R.drawable.no_rain, drawableRes(ball, R.id.float_icon));
        // 40 is the seeded first day's minimum, not the current 99.
        assertEquals("40℉", text(ball, R.id.float_temp));
        while (nextStartedActivity() != null) ;

        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a tap rather than a drag.
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        assertEquals("com.brivanix.weather.weatherproject.activity.WelcomeActivity", nextStartedActivity());
        // The tap also removes the ball's window.
        assertTrue(windows.getViews().isEmpty());
    }

    @Test
    public void lockOnScreenOffAndOnShowsTheLockScreen() {
        SharedPreferencesUtils.setLock(app, true);
        app.getSharedPreferences("lock_screen_bg", Context.MODE_PRIVATE).edit().putInt("bg_count", 2).commit();
        start();
        while (nextStartedActivity() != null) ;

        // Without the overlay permission: ScreenActivity.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenActivity.class.getName(), screen.getComponent().getClassName());
        // Only create runs here, so the lock screen has not yet shown an hour when the zone moves.
        ActivityController<ScreenActivity> controller = Robolectric.buildActivity(ScreenActivity.class, screen).create();
        // The clock moves on (here the zone, by an hour) before the lock screen first shows: its
        // hour flips over to the new one.
        TimeZone.setDefault(new SimpleTimeZone(timeZone.getOffset(System.currentTimeMillis()) + 3600000, "moved"));
        ScreenActivity activity = controller.start().postCreate(null).resume().visible().get();
        // Three seconds of looper time let the activity's clock update run before the hour is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)), ((TextView) activity.findViewById(R.id.lock_hour)).getText().toString());
        assertEquals("London", ((TextView) activity.findViewById(R.id.lock_city)).getText().toString());

        // With it: the overlay, also after the window was once refused.
        ShadowSettings.setCanDrawOverlays(true);
        // The first screen-off meets a refused window. The following screen-off and screen-on must
        // still add the overlay.
        RefusingWindowManager.refuse = true;
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        RefusingWindowManager.refuse = false;
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        View lock = null;
        // Other windows may be present, so the scan keeps the last LockView among them.
        for (View view : windows.getViews()) if (view instanceof LockView) lock = view;
        assertNotNull(lock);
        Calendar now = Calendar.getInstance();
        assertEquals(String.valueOf(now.get(Calendar.HOUR_OF_DAY)), text(lock, R.id.lock_hour));
        // The date line is month and day, a space, then the weekday name.
        assertEquals(TimeUntil.getMMdd(now.getTimeInMillis()) + " " + TimeUntil.getWeekName(), text(lock, R.id.lock_date));
        assertEquals("London", text(lock, R.id.lock_city));
        assertEquals("99℉", text(lock, R.id.lock_temp));
        assertEquals("Light Rain", text(lock, R.id.lock_desc));
        assertEquals(R.drawable.no_rain, drawableRes(lock, R.id.lock_weather_icon));
        assertEquals(R.drawable.wallpager3, drawableRes(lock, R.id.lock_bg));

        lock.findViewById(R.id.lock_unlock).performClick();
        // Unlocking removes the LockView window.
        assertTrue(!windows.getViews().contains(lock));
    }

    @Test
    public void bootStartsBackService() {
        // Clears earlier starts, so the service read next is the one the boot broadcast caused.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(BackService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
