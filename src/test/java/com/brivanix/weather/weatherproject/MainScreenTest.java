/*
 * Runs the main screen end to end through a fresh AppDevice per test. Most tests start with
 * firstOpen at a city's coordinates and then check views, toasts, notifications, MyDBUtils rows
 * and SharedPreferencesUtils values. The tests that make StandInServer refuse requests switch it
 * back in a finally block, because the switch is set through a static call and would otherwise
 * leak into later tests. The city tests chain the helpers: addCity calls openSearch, which taps
 * the city list's last item, and then search, which types a name and picks the first place found,
 * and finally waits for the main screen to show that name.
 */
package com.brivanix.weather.weatherproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.weather.standin.StandInServer;
import com.brivanix.weather.weatherproject.activity.DataExpandActivity;
import com.brivanix.weather.weatherproject.activity.MainAppActivity;
import com.brivanix.weather.weatherproject.activity.SearchCityActivity;
import com.brivanix.weather.weatherproject.bean.SearchCityBean;
import com.brivanix.weather.weatherproject.bean.WeatherNewCurrently;
import com.brivanix.weather.weatherproject.utils.MyDBUtils;
import com.brivanix.weather.weatherproject.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** What the main screen does, each reached from the launcher with the stand-in server and a location fix. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The id of the located city, and the key for its current, hourly and daily rows.
     */
    private static final int LOCATED = MainAppActivity.AUTO_LOCATION_CITY_ID;
    private AppDevice device;

    @Before
    public void setUp() {
        device = new AppDevice();
    }

    @Test
    public void firstOpenShowsTheLocatedCityAndItsNotificationsAndLaterOpensShowItAtOnce() throws Exception {
        // The assertions that follow expect these coordinates to resolve to New York with a Wind
        // Advisory alert.
        device.firstOpen(40.7128, -74.0060);
        assertEquals("New York", device.text(R.id.tv_location));
        // Reads the custom layout of the posted notification with this id and checks its city
        // label.
        View ongoing = AppDevice.notificationView(1123);
        assertEquals("New York", ((TextView) ongoing.findViewById(R.id.notification_city)).getText().toString());
        NotificationManager notifications = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Wind Advisory", shadowOf(notifications).getNotification(12).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The Today summary must equal the stored current row, so the page is built from the
        // database.
        assertEquals(MyDBUtils.findCurrentWeatherByCityId(device.app, LOCATED).getSummary(), device.text(R.id.today_weather_states));
        assertTrue(device.text(R.id.humidity_text).endsWith("%"));
        assertTrue(device.text(R.id.data_source).contains("Dark Sky"));
        assertTrue(((ViewGroup) device.view(R.id.hourChartView).findViewById(R.id.ll_weather_time)).getChildCount() > 0);
        assertTrue(((ViewGroup) device.view(R.id.dayChartView).findViewById(R.id.ll_weather_time)).getChildCount() > 0);

        // The second launch is not followed by a fix, yet the city shows after advance(0), so it
        // comes from what the first open stored.
        device.advance(6000);
        device.launch();
        device.advance(0);
        assertTrue(device.top() instanceof MainAppActivity);
        assertEquals("New York", device.text(R.id.tv_location));
    }

    @Test
    public void aFailedFirstRequestOpensTheCitySearch() throws Exception {
        // The refusal starts before launch, so the very first weather request fails.
        StandInServer.setRefusing(true);
        try {
            device.launch();
            device.advance(0);
            // There is no firstOpen here: the launch and the fix are done by hand so that the
            // request made for this fix is the one refused.
            device.fix(51.5074, -0.1278);
            assertTrue(device.runUntil(20000, () -> device.top() instanceof SearchCityActivity));
            assertEquals(device.app.getString(R.string.refresh_fail), ShadowToast.getTextOfLatestToast());
        } finally {
            StandInServer.setRefusing(false);
        }
    }

    @Test
    public void pullToRefreshLocatesAgainAndUpdatesTheWeather() throws Exception {
        device.firstOpen(51.5074, -0.1278);
        // A minute passes first so that the new refresh time can be strictly greater than the
        // stored one.
        device.advance(60000);
        long before = MyDBUtils.findCurrentWeatherByCityId(device.app, LOCATED).getRefreshTime();
        // The new fix is in Paris, and after the pull the row under the same located id names
        // Paris, which shows that the pull locates again rather than reusing the old position.
        device.fix(48.8566, 2.3522);
        assertTrue(device.pullToRefresh(device.view(R.id.refreshLayout)));
        assertTrue(MyDBUtils.findCurrentWeatherByCityId(device.app, LOCATED).getRefreshTime() > before);
        assertEquals("Paris", MyDBUtils.findCurrentWeatherByCityId(device.app, LOCATED).getCityName());
        assertEquals(device.app.getString(R.string.refresh_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedPullOnTheLocatedCityEnds() throws Exception {
        device.firstOpen(51.5074, -0.1278);
        StandInServer.setRefusing(true);
        try {
            // pullToRefresh must still report true when the request fails, and the failure toast
            // is shown.
            assertTrue(device.pullToRefresh(device.view(R.id.refreshLayout)));
            assertEquals(device.app.getString(R.string.refresh_fail), ShadowToast.getTextOfLatestToast());
        } finally {
            StandInServer.setRefusing(false);
        }
    }

    @Test
    public void savingTheOtherSourceRefreshesWithIt() throws Exception {
        device.firstOpen(48.8566, 2.3522);
        String icon = MyDBUtils.findCurrentWeatherByCityId(device.app, LOCATED).getIcon();
        assertTrue(icon.startsWith("clear-"));
        device.advance(2000);
        // The source chooser header is expected to be visible two seconds after the first open.
        View header = device.view(R.id.hv_true);
        assertEquals(View.VISIBLE, header.getVisibility());
        device.click(header.findViewById(R.id.rb_accy_weather_source));
        device.click(header.findViewById(R.id.btn_save));
        assertEquals(View.GONE, header.getVisibility());
        // Saving the second radio button stores source 1 and hides the header.
        assertEquals(1, SharedPreferencesUtils.getWeatherSource(device.app));
        // The AccuWeather path names icons with underscores; it saves on its own thread, where the
        // row is briefly missing while replaced.
        assertTrue(device.runUntil(20000, () -> {
            WeatherNewCurrently row = MyDBUtils.findCurrentWeatherByCityId(device.app, LOCATED);
            // Icon names differ only in separators between sources, so an icon like clear-x must
            // come back as clear_x, and a null row is treated as not done yet.
            return row != null && icon.replace('-', '_').equals(row.getIcon())
                    && device.app.getString(R.string.refresh_success).equals(ShadowToast.getTextOfLatestToast());
        }));
        assertEquals("Powered by AccuWeather", device.text(R.id.data_source));
        // Paris has no alert: a page built on the AccuWeather row shows no blank alert strip.
        ((MainAppActivity) device.top()).RefreshFragment();
        device.advance(0);
        assertEquals(View.GONE, device.view(R.id.tv_alert_content).getVisibility());

        device.click(device.view(R.id.data_source));
        // device.outside collects the intents that leave the app, and the last one is the chooser
        // whose EXTRA_INTENT carries the link.
        Intent chooser = device.outside.get(device.outside.size() - 1);
        assertEquals("https://www.accuweather.com/", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void theAlertShowsAndOpensItsLink() throws Exception {
        device.firstOpen(40.7128, -74.0060);
        View strip = device.view(R.id.tv_alert_content);
        View header = device.view(R.id.hv_alert);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertTrue(device.text(R.id.tv_alert_content).startsWith("Wind Advisory"));
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("Wind Advisory", ((TextView) header.findViewById(R.id.tv_alert_title)).getText().toString());

        // Tapping the strip must go through an ACTION_CHOOSER wrapping a view intent for the
        // alert's page.
        device.click(strip);
        Intent chooser = device.outside.get(device.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString().startsWith("https://alerts.weather.gov/"));
        // The close icon hides only the header, and the strip is not rechecked.
        device.click(header.findViewById(R.id.iv_close));
        assertEquals(View.GONE, header.getVisibility());
    }

    @Test
    public void theCityListSwitchesCityAndDeletesOne() throws Exception {
        device.firstOpen(51.5074, -0.1278);
        // After Paris is added, the list holds three items: the London and Paris cards plus the
        // last item that openSearch taps.
        int paris = addCity("Paris");
        RecyclerView list = (RecyclerView) device.view(R.id.city_list);
        assertTrue(device.runUntil(5000, () -> list.getAdapter().getItemCount() == 3 && card("London") != null));

        device.click(card("London").findViewById(R.id.content_layout));
        assertTrue(device.runUntil(5000, () -> "London".equals(device.text(R.id.tv_location))));
        // Picking the London card stores the located id as the city to show, and only that card's
        // selection mark is visible.
        assertEquals(LOCATED, SharedPreferencesUtils.getNeedShowCityId(device.app));
        assertTrue(card("London").findViewById(R.id.city_select).isShown());
        assertFalse(card("Paris").findViewById(R.id.city_select).isShown());

        // The edit button puts the cards into delete mode, which is seen through the delete layout
        // becoming visible.
        device.click(device.view(R.id.edit_city_btn));
        assertTrue(device.runUntil(5000, () -> card("Paris").findViewById(R.id.delete_layout).isShown()));
        // The cards are rebuilt from new rows as London's delete button is tapped: until the next
        // layout no card knows its position, and the tap deletes no other city.
        ((MainAppActivity) device.top()).RefreshFragment();
        device.click(card("London").findViewById(R.id.delete_btn));
        // For two seconds, Paris's row must still be present after London's delete is tapped.
        assertFalse(device.runUntil(2000, () -> MyDBUtils.findCityByCityId(device.app, paris) == null));
        device.click(card("Paris").findViewById(R.id.delete_btn));
        assertTrue(device.runUntil(5000, () -> list.getAdapter().getItemCount() == 2));
        // Deleting Paris removes both its weather row and its city row, and the screen stays on
        // London.
        assertNull(MyDBUtils.findCurrentWeatherByCityId(device.app, paris));
        assertNull(MyDBUtils.findCityByCityId(device.app, paris));
        assertEquals("London", device.text(R.id.tv_location));
    }

    @Test
    public void searchAddsACityAndRefusesAnEmptyName() throws Exception {
        device.firstOpen(51.5074, -0.1278);
        openSearch();
        // An empty name shows a toast, and a second later the result list is still empty.
        device.click(device.view(R.id.search_city_btn));
        assertEquals(device.app.getString(R.string.search_city_empty), ShadowToast.getTextOfLatestToast());
        device.advance(1000);
        assertEquals(0, ((ListView) device.view(R.id.search_city_list)).getCount());

        int paris = search("Paris");
        assertEquals("Paris", MyDBUtils.findCityByCityId(device.app, paris).getCityName());
        assertTrue(device.runUntil(20000, () -> device.top() instanceof MainAppActivity
                && "Paris".equals(device.text(R.id.tv_location)) && device.text(R.id.today_weather_temp).length() > 0));
        // Picking a searched place also makes it the city to show.
        assertEquals(paris, SharedPreferencesUtils.getNeedShowCityId(device.app));
    }

    @Test
    public void theDetailPageShowsHourlyAndDailyRows() throws Exception {
        device.firstOpen(51.5074, -0.1278);
        // The hourly title opens the detail page with the Today graph's rows, and feature_more
        // later opens it with daily rows capped at 24.
        device.click(device.view(R.id.ll_hourly_title));
        assertTrue(device.top() instanceof DataExpandActivity);
        int hours = MyDBUtils.findAllWeatherHourByCityId(device.app, LOCATED).size();
        // The Today page's graph, and so its detail page, holds the next 12 hours.
        assertEquals(Math.min(12, hours), ((RecyclerView) device.view(R.id.data_list)).getAdapter().getItemCount());
        assertTrue(device.text(R.id.weather_time).matches("\\d\\d:\\d\\d"));

        // Finishing the detail page and running pending work brings the main activity back on top.
        device.top().finish();
        device.advance(0);
        device.click(device.view(R.id.feature_more));
        assertTrue(device.top() instanceof DataExpandActivity);
        int days = MyDBUtils.findAllWeatherDayByCityId(device.app, LOCATED).size();
        assertTrue(days > 0);
        assertEquals(Math.min(24, days), ((RecyclerView) device.view(R.id.data_list)).getAdapter().getItemCount());
    }

    @Test
    public void theLockScreenOffersLikeTurnsTheLockOn() throws Exception {
        // The keyguard is marked secure before the first open, and the lock setting starts off.
        shadowOf((KeyguardManager) device.app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        device.firstOpen(51.5074, -0.1278);
        assertFalse(SharedPreferencesUtils.IsLock(device.app));
        device.advance(5000);
        Dialog dialog = null;
        // Keeps the last showing dialog that has the like view, since other dialogs may also be
        // listed as shown.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(R.id.tv_like) != null) {
                dialog = shown;
            }
        }
        assertNotNull(dialog);
        // Clicking the view directly must both turn the lock setting on and dismiss the dialog.
        dialog.findViewById(R.id.tv_like).performClick();
        assertTrue(SharedPreferencesUtils.IsLock(device.app));
        assertFalse(dialog.isShowing());
    }

    /** The card of the named city in the city list, or null. */
    private View card(String name) {
        RecyclerView list = (RecyclerView) device.view(R.id.city_list);
        // Only laid-out children are searched, and a card without a city_name view is skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView cityName = list.getChildAt(i).findViewById(R.id.city_name);
            // contentEquals compares with the TextView's CharSequence without making a String.
            if (cityName != null && name.contentEquals(cityName.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private void openSearch() throws Exception {
        RecyclerView list = (RecyclerView) device.view(R.id.city_list);
        // The last child of the city list holds the control that opens the search page.
        device.click(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.contentImg));
        assertTrue(device.top() instanceof SearchCityActivity);
    }

    /** Searches the name on the search page and picks the first place found; returns the new city's id. */
    private int search(String name) throws Exception {
        ((EditText) device.view(R.id.search_city_name)).setText(name);
        device.click(device.view(R.id.search_city_btn));
        ListView places = (ListView) device.top().findViewById(R.id.search_city_list);
        assertTrue(device.runUntil(10000, () -> places.getCount() > 0));
        // Simulates a click on result 0 with no view, the same as picking the first place.
        places.performItemClick(null, 0, 0);
        device.advance(0);
        List<SearchCityBean> cities = MyDBUtils.findAllCity(device.app);
        // Returns the id of whichever row findAllCity lists first, narrowed from getCityId to int.
        return (int) cities.get(0).getCityId();
    }

    private int addCity(String name) throws Exception {
        openSearch();
        int id = search(name);
        // Up to 20 s is allowed for the search page to close and the main screen to show the added
        // city's name.
        assertTrue(device.runUntil(20000, () -> device.top() instanceof MainAppActivity && name.equals(device.text(R.id.tv_location))));
        return id;
    }
}
