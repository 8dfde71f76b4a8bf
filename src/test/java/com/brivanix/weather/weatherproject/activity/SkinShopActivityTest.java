/*
 * Robolectric tests that open SkinShopActivity on one tab and check that a choice made there
 * reaches what uses it: the notification BackService draws, a newly built LockView, or a Play
 * Store link. Each test opens the activity through open, which sets it up and then runs the main
 * looper, so posted work has settled before any view is read. StandInServer is started once for
 * the whole class.
 */
package com.brivanix.weather.weatherproject.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.brivanix.weather.standin.StandInServer;
import com.brivanix.weather.weatherproject.AppDevice;
import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.bean.WeatherNewCurrently;
import com.brivanix.weather.weatherproject.service.BackService;
import com.brivanix.weather.weatherproject.utils.MyDBUtils;
import com.brivanix.weather.weatherproject.utils.SharedPreferencesUtils;
import com.brivanix.weather.weatherproject.view.LockView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SkinShopActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /**
     * Runs every task queued on the main looper, so broadcasts, clicks and posted redraws take
     * effect before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SkinShopActivity open(Intent intent) {
        SkinShopActivity activity = Robolectric.buildActivity(SkinShopActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Chooses the tab by name through the tablename extra, the same extra the notification's own
     * shop intent carries.
     */
    private SkinShopActivity open(String tab) {
        return open(new Intent(app, SkinShopActivity.class).putExtra("tablename", tab));
    }

    @Test
    public void notificationSkinChosenInTheShopIsTheNotificationsSkin() {
        // Seeds city 7, makes it the shown city and turns reminders off, so BackService can build
        // its notification before any skin_change arrives.
        WeatherNewCurrently current = new WeatherNewCurrently();
        current.setCity_id(7);
        current.setCityName("London");
        current.setIcon("rain");
        MyDBUtils.saveOrUpdateCurrentCity(app, current);
        SharedPreferencesUtils.setNeedShowCityId(app, 7);
        SharedPreferencesUtils.setIsRemind(app, false);
        Robolectric.buildService(BackService.class, new Intent(app, BackService.class)).create().startCommand(0, 1);
        idle();
        Intent shop = null;
        // Three skin_change broadcasts act as three presses of the notification's skin button. The
        // first press only changes the skin, and a shop start can come only from a later press.
        for (int press = 0; press < 3; press++) {
            app.sendBroadcast(new Intent("skin_change"));
            idle();
        }
        // Drains every started activity and keeps the last one, which must be the shop. If none
        // was started, shop stays null and the next line fails.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) shop = intent;
        assertEquals(SkinShopActivity.class.getName(), shop.getComponent().getClassName());

        ListView list = (ListView) open(shop).findViewById(R.id.lv_notification_list);
        // Picks the skin after the stored one, wrapping with % 6. A stored 2 gives 3, a stored 5
        // gives 0, and a missing key reads as 0 and gives 1. The chosen skin therefore differs
        // from the one shown, which the next assertion confirms.
        int skin = (app.getSharedPreferences("lock_screen_bg", Context.MODE_PRIVATE).getInt("notification", 0) + 1) % 6;
        assertNotEquals(AppDevice.resPixel(AppDevice.NOTIFICATION_SKINS[skin]), AppDevice.pixel(AppDevice.notificationView(1123), R.id.notification_back));
        // the header is list position 0
        list.performItemClick(list.getChildAt(skin + 1 - list.getFirstVisiblePosition()), skin + 1, 0);
        idle();
        // A freshly read notificationView after the click shows the shop stored the choice where
        // the notification's redraw reads it.
        assertEquals(AppDevice.resPixel(AppDevice.NOTIFICATION_SKINS[skin]), AppDevice.pixel(AppDevice.notificationView(1123), R.id.notification_back));
    }

    @Test
    public void lockScreenSkinChosenInTheShopIsTheLockScreensWallpaper() {
        GridView grid = (GridView) open("lockscreen").findViewById(R.id.lv_skin_list);
        // the header row takes positions 0-1; position 5 is the fourth wallpaper
        View item = grid.getChildAt(5 - grid.getFirstVisiblePosition());
        // Checks that position 5 holds the fourth wallpaper before clicking, so a change in the
        // shop's item order fails here rather than in the LockView check.
        assertEquals(R.drawable.wallpager4, shadowOf(((ImageView) item.findViewById(R.id.skin)).getDrawable()).getCreatedFromResId());
        // Passes the adapter's own id for position 5, as a real tap would.
        grid.performItemClick(item, 5, grid.getItemIdAtPosition(5));
        // A new LockView is built after the click and is tied to no shop view, so it can only show
        // wallpager4 if the choice was stored.
        ImageView wallpaper = (ImageView) new LockView(app).findViewById(R.id.lock_bg);
        assertEquals(R.drawable.wallpager4, shadowOf(wallpaper.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void widgetStyleOpensSheetWhoseIndex2ButtonOpensPlayStore() {
        RecyclerView rv = (RecyclerView) open("widget").findViewById(R.id.id_recyclerview);
        // findViewHolderForAdapterPosition needs position 2 laid out, which open's setup and idle
        // have already done.
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        // The idle above lets the sheet appear; getLatestDialog returns it, and its bt_download
        // button starts the store intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_download).performClick();
        // The store intent targets the Play Store app by package and carries the widget package id
        // in its data.
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.vending", play.getPackage());
        assertTrue(play.getDataString().contains("id=com.brivanix.weather.widget.weatherwidget13"));
    }
}
