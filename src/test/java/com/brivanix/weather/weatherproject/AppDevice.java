package com.brivanix.weather.weatherproject;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.weather.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Plays the device for the app under Robolectric: starts the manifest's launcher activity, runs the
 * services and activities the app starts (activities on a back stack, results handed back), gives a
 * location fix, and runs the main looper, its clock and the network threads in bounded waits.
 */
public final class AppDevice {
    /** The notification's skins, by the skin index BackService keeps under "notification". */
    public static final int[] NOTIFICATION_SKINS = {R.drawable.no_skin1, R.drawable.no_skin4, R.drawable.no_skin6, R.drawable.no_skin2, R.drawable.no_skin5, R.drawable.no_skin3};
    public final Application app = RuntimeEnvironment.getApplication();
    /** Intents for activities outside the app, such as the browser chooser. */
    public final List<Intent> outside = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId = 0;
    private final Canvas screen = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
    /** Where the last fix put the device; a location request made later is answered with it. */
    private double[] place;

    public AppDevice() {
        StandInServer.start();
        freshProcess();
        // The user lets the app use the location, as in the system settings.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Robolectric keeps the app's classes, and so their static fields, from one test to the next;
     * a device starts each run in a new process, so the app's singletons, and the response cache
     * that all clients of the xUtils stand-in share, are dropped here.
     */
    public static void freshProcess() {
        String appPackage = "com.brivanix.weather.weatherproject.";
        try {
            Field dbUtils = Class.forName(appPackage + "utils.MyDBUtils").getDeclaredField("mWeatherDbUtils");
            dbUtils.setAccessible(true);
            if (dbUtils.get(null) != null) {
                Field db = dbUtils.get(null).getClass().getDeclaredField("db");
                db.setAccessible(true);
                ((android.database.sqlite.SQLiteDatabase) db.get(dbUtils.get(null))).close();
            }
            Field cache = com.lidroid.xutils.HttpUtils.class.getDeclaredField("CACHE_EXPIRES");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        set(appPackage + "utils.MyDBUtils", "mWeatherDbUtils", null);
        set(appPackage + "manager.WeatherWrapper", "mInstance", null);
        set(appPackage + "manager.WeatherManager", "mCurrentRefreshing", false);
        set(appPackage + "manager.WeatherManager", "manager", newInstance(appPackage + "manager.WeatherManager"));
        com.lidroid.xutils.HttpUtils httpUtils = new com.lidroid.xutils.HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(1000 * 60);
        set(appPackage + "manager.WeatherManager", "httpUtils", httpUtils);
    }

    private static Object newInstance(String className) {
        try {
            java.lang.reflect.Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(String className, String fieldName, Object value) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the launcher activity named by the manifest, as a tap on the app's icon does. */
    public Activity launch() {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return top();
    }

    /** A network fix at the given place. */
    public void fix(double lat, double lon) {
        place = new double[]{lat, lon};
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(30);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** First open at the given place, until the main screen shows the located city's weather. */
    public Activity firstOpen(double lat, double lon) throws Exception {
        launch();
        runUntil(5000, () -> services.containsKey("com.brivanix.weather.weatherproject.service.MyLocationService"));
        fix(lat, lon);
        if (!runUntil(20000, () -> top() != null && top().getClass().getSimpleName().equals("MainAppActivity")
                && text(R.id.today_weather_temp).length() > 0)) {
            throw new AssertionError("the first open did not reach the Today page:\n" + screenText());
        }
        return top();
    }

    /** Pulls the SwipeRefreshLayout down as a swipe does; runs the app until its spinner stops, tells whether in 20 s. */
    public boolean pullToRefresh(View view) throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) view;
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        return runUntil(20000, () -> !layout.isRefreshing());
    }

    /** Runs the app until the condition holds or ms (of real time) have passed; tells whether it holds. */
    public boolean runUntil(long ms, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            step(50);
            if (condition.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
    }

    /** Lets ms of the app's clock pass at once (delayed messages, animations). */
    public void advance(long ms) {
        step(ms);
        step(0);
    }

    private void step(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        if (place != null && !shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty()) {
            fix(place[0], place[1]);
        }
        // The screen's frame: drawing moves the view animations on.
        if (top() != null) {
            top().getWindow().getDecorView().draw(screen);
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            startService(service);
        }
        List<Intent> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            started.add(0, next.intent);
        }
        for (Intent intent : started) {
            start(intent);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                finish(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            return;
        }
        ServiceController<? extends Service> controller = services.get(component.getClassName());
        if (controller == null) {
            try {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(component.getClassName()), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(component.getClassName(), controller);
        }
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            outside.add(intent);
            return;
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !below.get().isFinishing()) {
            below.pause().stop();
        }
        try {
            stack.add(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(component.getClassName()), intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void finish(int i) {
        ActivityController<? extends Activity> controller = stack.remove(i);
        Activity activity = controller.get();
        boolean wasTop = i == stack.size();
        controller.pause().stop().destroy();
        if (wasTop && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            if (!below.get().isFinishing()) {
                shadowOf(below.get()).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                below.restart().resume();
            }
        }
    }

    /** The activity on top of the back stack, or null. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public View view(int id) {
        return top().findViewById(id);
    }

    public String text(int id) {
        View view = view(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    /** The view of the app's notification with the given id, or null when none is shown. */
    public static View notificationView(int id) {
        Application app = RuntimeEnvironment.getApplication();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        return notification == null ? null : notification.contentView.apply(app, new FrameLayout(app));
    }

    /** The centre pixel of an image view's bitmap. */
    public static int pixel(View root, int id) {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) root.findViewById(id)).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The centre pixel of a drawable resource's bitmap. */
    public static int resPixel(int drawableId) {
        Bitmap bitmap = ((BitmapDrawable) RuntimeEnvironment.getApplication().getResources().getDrawable(drawableId)).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Taps a view and lets the app answer. */
    public void click(View view) {
        view.performClick();
        step(0);
    }

    /** The texts of the shown views of the top activity and of a dialog over it, one a line. */
    public String screenText() {
        StringBuilder sb = new StringBuilder();
        if (top() != null) {
            texts(top().getWindow().getDecorView(), sb);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts(dialog.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
