/*
 * Each test gets a fresh AppDevice, first opens at the same coordinates, and then checks either
 * the forecast page or the radar tab. The forecast test reads hourly and daily rows from MyDBUtils
 * and compares them with the RecyclerView's children through rowText, switching between the two
 * modes through a popup. The radar test waits on view state with runUntil and checks frame labels
 * with minutes. forecastPage and rowText can only be called once the page is showing and its rows
 * are laid out.
 */
package com.brivanix.weather.weatherproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brivanix.weather.weatherproject.activity.MainAppActivity;
import com.brivanix.weather.weatherproject.bean.WeatherNewDay;
import com.brivanix.weather.weatherproject.bean.WeatherNewHour;
import com.brivanix.weather.weatherproject.fragment.ForecastFragment;
import com.brivanix.weather.weatherproject.utils.MyDBUtils;
import com.brivanix.weather.weatherproject.utils.SharedPreferencesUtils;
import com.brivanix.weather.weatherproject.utils.TimeUntil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** The forecast page beside the Today page and the radar tab, reached from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ForecastRadarTest {
    /**
     * The id under which the app stores the located city, so the first-opened location's rows are
     * looked up with it.
     */
    private static final int LOCATED = MainAppActivity.AUTO_LOCATION_CITY_ID;
    private AppDevice device;

    @Before
    public void setUp() {
        device = new AppDevice();
    }

    @Test
    public void forecastPageShowsHoursSwitchesToExtendedAndEndsItsRefresh() throws Exception {
        device.firstOpen(51.5074, -0.1278);
        View page = forecastPage().getView();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        TextView style = page.findViewById(R.id.forecast_style_text);
        List<WeatherNewHour> hours = MyDBUtils.findAllWeatherHourByCityId(device.app, LOCATED);
        // The hourly list is capped at 24 rows: with 48 stored hours it holds 24, and with 10 it
        // holds 10.
        assertEquals(Math.min(24, hours.size()), list.getAdapter().getItemCount());
        // Inside the ScrollView every row is laid out.
        assertEquals(list.getAdapter().getItemCount(), list.getChildCount());
        assertEquals(hours.get(0).getSummary(), rowText(list, 0, R.id.weather_states));
        // Row times are in seconds, and multiplying by 1000L gives a long millisecond value for
        // Date, formatted as HH:mm in the default time zone.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(hours.get(0).getTime() * 1000L)), rowText(list, 0, R.id.weather_time));
        assertEquals(device.app.getString(R.string.hour), style.getText().toString());

        // Tapping the title opens the mode popup, and picking the extended button must also
        // dismiss it.
        device.click(page.findViewById(R.id.title_layout));
        PopupWindow popup = shadowOf(device.app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        device.click(popup.getContentView().findViewById(R.id.extended_radiobtn));
        assertTrue(!popup.isShowing());
        List<WeatherNewDay> days = MyDBUtils.findAllWeatherDayByCityId(device.app, LOCATED);
        // The adapter is only read after advance(0), which gives the switch to daily rows a chance
        // to reach it.
        device.advance(0);
        assertEquals(Math.min(24, days.size()), list.getAdapter().getItemCount());
        assertEquals(days.get(1).getSummary(), rowText(list, 1, R.id.weather_states));
        // Daily rows are labelled with TimeUntil.getWeekName's weekday rather than a clock time.
        assertEquals(TimeUntil.getWeekName(days.get(1).getTime() * 1000L), rowText(list, 1, R.id.weather_time));
        assertEquals(device.app.getString(R.string.extended_title), style.getText().toString());

        // The style button opens the same popup, and its hour button switches the list back to
        // hourly rows.
        device.click(page.findViewById(R.id.forecast_style_btn));
        device.click(shadowOf(device.app).getLatestPopupWindow().getContentView().findViewById(R.id.hour_radiobtn));
        device.advance(0);
        assertEquals(hours.get(0).getSummary(), rowText(list, 0, R.id.weather_states));

        // A minute passes before the pull, and then pullToRefresh must report true and the success
        // toast must appear.
        device.advance(60000);
        assertTrue(device.pullToRefresh(page.findViewById(R.id.refreshLayout)));
        assertEquals(device.app.getString(R.string.refresh_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void radarTabPlaysTheFramesOfTheShownCity() throws Exception {
        device.firstOpen(51.5074, -0.1278);
        device.click(device.view(R.id.radar_item_layout));
        // A max of 5 gives six seek positions, 0 to 5, one for each frame.
        SeekBar seekBar = (SeekBar) device.view(R.id.sb_progress);
        TextView time = (TextView) device.view(R.id.tv_value);
        ImageView image = (ImageView) device.view(R.id.piv_radar);
        // The stand-in lists 6 frames half an hour apart; the first is loaded and labelled.
        assertTrue(device.runUntil(20000, () -> seekBar.getMax() == 5 && image.getDrawable() != null
                && device.view(R.id.pb_loading).getVisibility() == View.GONE));
        String first = time.getText().toString();
        assertTrue(first, first.matches("\\d\\d:\\d\\d"));
        // This drawable is kept so that an identity check can prove that moving the bar loads a
        // different frame.
        Drawable firstFrame = image.getDrawable();

        seekBar.setProgress(3);
        assertTrue(device.runUntil(20000, () -> image.getDrawable() != firstFrame
                && device.view(R.id.pb_loading).getVisibility() == View.GONE));
        // Position 3 lies three half-hour steps, or 90 minutes, after the first frame, and the
        // modulo wraps past midnight: 23:00 is 1380, plus 90 is 1470, and mod 1440 that gives 30,
        // which is 00:30.
        assertEquals((minutes(first) + 90) % 1440, minutes(time.getText().toString()));

        // A quarter of an hour later the fragment lists the frames again, from the first.
        device.advance(15 * 60 * 1000);
        assertTrue(device.runUntil(20000, () -> seekBar.getProgress() == 0 && seekBar.getMax() == 5));
        // The radar leaves the located city's id as it is.
        assertEquals(LOCATED, SharedPreferencesUtils.getAutoLocationCityId(device.app));
    }

    private ForecastFragment forecastPage() {
        // Returns the first added ForecastFragment on the top activity, and throws so that the
        // test fails with a message rather than a null pointer.
        for (Fragment fragment : ((AppCompatActivity) device.top()).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ForecastFragment && fragment.isAdded()) {
                return (ForecastFragment) fragment;
            }
        }
        throw new AssertionError("no forecast page");
    }

    private static String rowText(RecyclerView list, int row, int id) {
        // Reads by child index, which matches the adapter position only while every row is laid
        // out from the top.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static int minutes(String hhmm) {
        // Expects exactly HH:mm, with the hours in characters 0 and 1 and the minutes from index 3
        // on, so "07:30" gives 7*60+30 = 450.
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
    }
}
