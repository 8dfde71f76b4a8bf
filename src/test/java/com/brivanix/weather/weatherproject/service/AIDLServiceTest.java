/*
 * Robolectric test of AIDLService as a client in another app uses it. It seeds the shown city with
 * one current row, two day rows and one hour row in Fahrenheit and selects Celsius. It then binds
 * by the service's action and reads everything back through AIDLWeatherManager. The expected
 * values show conversion on the way out: 68 becomes 20, 59 becomes 15 and 86 becomes 30, each (F −
 * 32) × 5 / 9, with ℃ as the unit symbol.
 */
package com.brivanix.weather.weatherproject.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.brivanix.weather.weatherproject.bean.AIDLWeatherManager;
import com.brivanix.weather.weatherproject.bean.WeatherNewCurrently;
import com.brivanix.weather.weatherproject.bean.WeatherNewDay;
import com.brivanix.weather.weatherproject.bean.WeatherNewHour;
import com.brivanix.weather.weatherproject.bean.WidgetNewCurrently;
import com.brivanix.weather.weatherproject.bean.WidgetNewDay;
import com.brivanix.weather.weatherproject.bean.WidgetNewHour;
import com.brivanix.weather.weatherproject.utils.MyDBUtils;
import com.brivanix.weather.weatherproject.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Another app binds AIDLService by its action and reads the shown city's weather and unit symbol. */
@RunWith(RobolectricTestRunner.class)
public class AIDLServiceTest {
    private static final String ACTION = "com.brivanix.weather.weatherproject.service.AIDLService";

    @Test
    public void boundClientGetsShownCityWeather() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int city = 7;
        WeatherNewCurrently current = new WeatherNewCurrently();
        current.setCity_id(city);
        current.setCityName("Paris");
        current.setTemperature(68);
        MyDBUtils.saveOrUpdateCurrentCity(app, current);
        List<WeatherNewDay> days = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            WeatherNewDay day = new WeatherNewDay();
            day.setCity_id(city);
            // Minimums 50 and 59. The second day's 59 is the value checked after conversion.
            day.setTemperatureMin(50 + i * 9);
            day.setTemperatureMax(77);
            day.setSummary("Day " + i);
            days.add(day);
        }
        MyDBUtils.saveWeatherDayByCityId(app, days);
        WeatherNewHour hour = new WeatherNewHour();
        hour.setCity_id(city);
        hour.setTemperature(86);
        hour.setSummary("Hot");
        MyDBUtils.saveWeatherHourByCityId(app, Arrays.asList(hour));
        // The service answers for the shown city, so city 7 is made the shown one. Turning
        // Fahrenheit off asks for Celsius output.
        SharedPreferencesUtils.setNeedShowCityId(app, city);
        SharedPreferencesUtils.setTemModeIsFahrenheit(app, false);

        // The service is found through its manifest action; the binder reaches the client as it would in another
        // process, so every call goes through the Proxy and its Parcels.
        Intent intent = new Intent(ACTION).setPackage(app.getPackageName());
        // Resolving through the package manager checks that the manifest declares this action for
        // AIDLService.
        ComponentName component = app.getPackageManager().resolveService(intent, 0).serviceInfo.getComponentName();
        assertEquals(AIDLService.class.getName(), component.getClassName());
        // The real stub comes from the service's own onBind.
        final IBinder stub = Robolectric.buildService(AIDLService.class, intent).create().get().onBind(intent);
        // A plain Binder that forwards each transaction to the stub carries no local interface.
        // Stub.asInterface therefore cannot hand back the stub itself and wraps the binder in the
        // Proxy.
        shadowOf(app).setComponentNameAndServiceForBindService(component, new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        });
        // A one-element array lets the anonymous connection store the interface it receives.
        final AIDLWeatherManager[] manager = new AIDLWeatherManager[1];
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                manager[0] = AIDLWeatherManager.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Robolectric posts onServiceConnected to the main looper, and idling delivers it before
        // manager[0] is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(manager[0]);

        WidgetNewCurrently now = manager[0].getWeatherCurrentBean();
        assertEquals("Paris", now.getCityName());
        assertEquals(20, now.getTemperature());
        List<WidgetNewDay> dayBeans = manager[0].getWeatherDayBean();
        assertEquals(2, dayBeans.size());
        // A delta of 0 demands exactly 15 after conversion.
        assertEquals(15, dayBeans.get(1).getTemperatureMin(), 0);
        assertEquals("Day 1", dayBeans.get(1).getSummary());
        List<WidgetNewHour> hourBeans = manager[0].getWeatherHourBean();
        assertEquals(1, hourBeans.size());
        assertEquals(30, hourBeans.get(0).getTemperature(), 0);
        assertEquals("℃", manager[0].getTempIcon());
    }
}
