package com.brivanix.weather.weatherproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brivanix.weather.weatherproject.utils.Analytics;
import com.brivanix.weather.weatherproject.utils.Firebase;
import com.brivanix.weather.weatherproject.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void appStartsFromItsManifestAndSendsAnalytics() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        assertEquals(app, MyApplication.mContext);
        assertTrue(MyApplication.SCREEN_WIDTH > 0);
        assertEquals("Weather", app.getString(R.string.app_name));
        SpUtil.getInstance().putInt("interval", 3);

        Analytics.getInstance(app).sendEvent("start", "test");
        Firebase.getInstance(app).logEvent("start", "test");
        Firebase.getInstance(app).logEvent("start", "test", null);
        assertNotNull(MyApplication.getOkHttpClient());
    }
}
