/*
 * Robolectric tests of the weather data layer against StandInServer: WeatherManager.updateDate and
 * WeatherWrapper requests across both weather sources and located cities, plus an unreachable
 * server, a refusing one and no network. setUp registers a receiver that records the five weather
 * broadcasts in broadcasts. Each test starts a request, waits in await for an outcome action, then
 * checks what MyDBUtils and WeatherManager stored. The list only empties when a test clears it, so
 * looping tests clear it between rounds.
 */
package com.brivanix.weather.weatherproject.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.brivanix.weather.standin.StandInServer;
import com.brivanix.weather.weatherproject.AppDevice;
import com.brivanix.weather.weatherproject.activity.MainAppActivity;
import com.brivanix.weather.weatherproject.bean.WeatherNewCurrently;
import com.brivanix.weather.weatherproject.service.MyLocationService;
import com.brivanix.weather.weatherproject.utils.MyDBUtils;
import com.brivanix.weather.weatherproject.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The data layer against the stand-in server: refresh and locate.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherManagerTest {
    /**
     * City ids for rows that saveCity writes. LOCATED is the id a located city is stored under.
     */
    private static final int LONDON = 100;
    private static final int NEW_YORK = 101;
    private static final int LOCATED = MainAppActivity.AUTO_LOCATION_CITY_ID;

    private Application app;
    /**
     * Appended by the receiver on the main thread as the looper runs. It is read only by await and
     * cleared only by the tests.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppDevice.freshProcess();
        // English by default. Tests that switch to France rely on tearDown to set it back.
        Locale.setDefault(Locale.US);
        // Clears any refusal a previous test left on the server before starting it.
        StandInServer.setRefusing(false);
        StandInServer.start();
        // Not a first open unless a test sets it again, as
        // locatedCityIsStoredUnderFiveInOtherLanguages does.
        SharedPreferencesUtils.setIsFirstOpenApp(app, false);
        SharedPreferencesUtils.setAutoLocationCityId(app, LOCATED);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"weather_success_action", "weather_refresh_action", "weather_fail_action",
                "weather_single_success_action", "weather_single_fail_action"}) {
            filter.addAction(action);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        StandInServer.setRefusing(false);
        Locale.setDefault(Locale.US);
    }

    private void saveCity(int id, String name, double lat, double lon) {
        WeatherNewCurrently city = new WeatherNewCurrently();
        city.setCity_id(id);
        city.setCityName(name);
        city.setLat(lat);
        city.setLon(lon);
        MyDBUtils.saveOrUpdateCurrentCity(app, city);
    }

    /**
     * Returns the first recorded intent, oldest first, whose action is one of those given. Each 50
     * ms round first idles the main looper so the receiver runs. After 20 s it fails and lists
     * everything received. Because it scans the whole list, an intent from an earlier request
     * still matches until broadcasts is cleared.
     */
    private Intent await(String... actions) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : broadcasts) {
                for (String action : actions) {
                    if (action.equals(intent.getAction())) {
                        return intent;
                    }
                }
            }
            Thread.sleep(50);
        }
        fail("no broadcast " + String.join(",", actions) + " in " + broadcasts);
        return null;
    }

    /**
     * A stored forecast means a current row with a nonzero temperature, plus at least one day row
     * and one hour row for the city.
     */
    private void assertStored(int cityId) {
        WeatherManager manager = WeatherManager.getInstance();
        WeatherNewCurrently current = manager.getWeatherCurrent(app, cityId);
        assertNotNull(current);
        assertTrue(current.getTemperature() != 0);
        assertFalse(manager.getWeatherDay(app, cityId).isEmpty());
        assertFalse(manager.getHourWeather(app, cityId).isEmpty());
    }

    @Test
    public void refreshWithAccuWeatherStoresTheCityAndItsAlert() throws Exception {
        SharedPreferencesUtils.setWeatherSource(app, 1);
        saveCity(NEW_YORK, "New York", 40.7128, -74.0060);
        // The test expects this refresh to report success as weather_refresh_action.
        WeatherManager.getInstance().setRefresh(true);
        WeatherManager.updateDate(app, NEW_YORK);

        // Also waiting for the fail action ends the wait at once on failure, and the asserts below
        // then report it.
        assertEquals(NEW_YORK, await("weather_refresh_action", "weather_fail_action").getIntExtra("city_id", -1));
        assertStored(NEW_YORK);
        // The alert title from the source-1 answer is kept in the current row's title.
        assertEquals("Wind Advisory", MyDBUtils.findCurrentWeatherByCityId(app, NEW_YORK).getTitle());
        // The hourly answer holds no pressure (its ceiling is no pressure).
        assertEquals("", WeatherManager.getInstance().getHourWeather(app, NEW_YORK).get(0).getPressure());
    }

    @Test
    public void singleCityRequestReportsSuccessWithTheSavedRow() throws Exception {
        // One round per weather source, 0 then 1, against the same city id.
        for (int source = 0; source < 2; source++) {
            SharedPreferencesUtils.setWeatherSource(app, source);
            WeatherWrapper.getInstance().requestCurrentWeather(51.5074, -0.1278, app, true, LONDON, "London");
            Intent done = await("weather_single_success_action", "weather_single_fail_action");
            assertEquals("weather_single_success_action", done.getAction());
            // The success intent carries the saved row as the parcelable new_current, and its id
            // must be the one requested.
            assertEquals(LONDON, ((WeatherNewCurrently) done.getParcelableExtra("new_current")).getCity_id());
            // Cleared so the next source's await cannot match this round's success.
            broadcasts.clear();
        }
    }

    @Test
    public void unreachableLookupsFail() throws Exception {
        // Stops the server so both lookups fail. The finally block starts it again even when an
        // await fails.
        StandInServer.stop();
        try {
            // With IP location on, city -1 makes updateDate locate by IP, as
            // ipLocationFindsThisMachinesCity shows while the server is up.
            SharedPreferencesUtils.setIsIPLocation(app, true);
            WeatherManager.updateDate(app, -1);
            await("weather_fail_action");
            broadcasts.clear();
            // The second lookup is the French, source-1 first request. Its failure is seen on its
            // own because broadcasts was just cleared.
            Locale.setDefault(Locale.FRANCE);
            SharedPreferencesUtils.setWeatherSource(app, 1);
            WeatherWrapper.getInstance().FirstRequestWeather(48.85f, 2.35f, app);
            await("weather_fail_action");
        } finally {
            StandInServer.start();
        }
    }

    @Test
    public void offlineRefreshFails() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so the refresh must report weather_fail_action.
        shadowOf(cm).setActiveNetworkInfo(null);
        WeatherManager.updateDate(app, LONDON);
        await("weather_fail_action");
    }

    @Test
    public void refusedServiceFails() throws Exception {
        saveCity(LONDON, "London", 51.5074, -0.1278);
        // The server refuses every request, so both sources must report failure.
        StandInServer.setRefusing(true);
        for (int source = 0; source < 2; source++) {
            SharedPreferencesUtils.setWeatherSource(app, source);
            WeatherManager.updateDate(app, LONDON);
            await("weather_fail_action");
            broadcasts.clear();
        }
        // saveCity set no summary. A null summary after both failures shows that neither refused
        // answer wrote over the row.
        assertNull(MyDBUtils.findCurrentWeatherByCityId(app, LONDON).getSummary());
    }

    @Test
    public void locatedCityIsStoredUnderFiveInOtherLanguages() throws Exception {
        // A first open with a French default locale. The located city must still be stored under
        // LOCATED and named Paris.
        SharedPreferencesUtils.setIsFirstOpenApp(app, true);
        Locale.setDefault(Locale.FRANCE);
        WeatherWrapper.getInstance().FirstRequestWeather(48.85f, 2.35f, app);
        assertEquals(LOCATED, await("weather_success_action", "weather_fail_action").getIntExtra("city_id", -1));
        assertEquals("Paris", MyDBUtils.findCurrentWeatherByCityId(app, LOCATED).getCityName());
        assertStored(LOCATED);
    }

    @Test
    public void locatedCityIsKnownUnderFiveInEnglishWithEitherSource() throws Exception {
        // Not the first open: the source picks the English lookup, OpenWeatherMap's or AccuWeather's.
        for (int source = 0; source < 2; source++) {
            SharedPreferencesUtils.setWeatherSource(app, source);
            // Reset to -1 each round, so finding LOCATED afterwards proves this round's request
            // saved it.
            SharedPreferencesUtils.setAutoLocationCityId(app, -1);
            WeatherWrapper.getInstance().FirstRequestWeather(51.5f, -0.13f, app);
            assertEquals(LOCATED, await("weather_success_action", "weather_fail_action").getIntExtra("city_id", -1));
            assertEquals(LOCATED, SharedPreferencesUtils.getAutoLocationCityId(app));
            broadcasts.clear();
        }
    }

    @Test
    public void locationServiceFixRequestsTheWeather() throws Exception {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With the network provider enabled, the started service can listen for locations.
        // simulateLocation then hands it coordinates in Paris.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Robolectric.buildService(MyLocationService.class, new Intent().putExtra("request", true)).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(48.86);
        fix.setLongitude(2.35);
        shadowOf(locationManager).simulateLocation(fix);

        Intent done = await("weather_success_action", "weather_fail_action");
        assertEquals("weather_success_action", done.getAction());
        assertEquals(LOCATED, done.getIntExtra("city_id", -1));
        assertEquals("Paris", MyDBUtils.findCurrentWeatherByCityId(app, LOCATED).getCityName());
    }

    @Test
    public void ipLocationFindsThisMachinesCity() throws Exception {
        SharedPreferencesUtils.setIsIPLocation(app, true);
        // City -1 with IP location on: the city comes from the server's IP answer and is stored
        // under LOCATED.
        WeatherManager.updateDate(app, -1);
        assertEquals(LOCATED, await("weather_success_action", "weather_fail_action").getIntExtra("city_id", -1));
        assertEquals("San Francisco", MyDBUtils.findCurrentWeatherByCityId(app, LOCATED).getCityName());
    }
}
