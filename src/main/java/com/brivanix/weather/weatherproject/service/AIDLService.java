/*
 * Serves the weather stored for the currently selected city to bound clients through an AIDL
 * binder. Each call reads the selected city id from shared preferences, loads the matching
 * current, daily or hourly rows through MyDBUtils, and converts them into widget beans with
 * WidgetFactory. The service keeps no weather state of its own; the stub is its only field.
 * Clients get data only by binding, since starting it just keeps it alive.
 */
package com.brivanix.weather.weatherproject.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.bean.AIDLWeatherManager;
import com.brivanix.weather.weatherproject.bean.WeatherNewDay;
import com.brivanix.weather.weatherproject.bean.WeatherNewHour;
import com.brivanix.weather.weatherproject.bean.WidgetFactory;
import com.brivanix.weather.weatherproject.bean.WidgetNewCurrently;
import com.brivanix.weather.weatherproject.bean.WidgetNewDay;
import com.brivanix.weather.weatherproject.bean.WidgetNewHour;
import com.brivanix.weather.weatherproject.utils.MyDBUtils;
import com.brivanix.weather.weatherproject.utils.SharedPreferencesUtils;

import java.util.List;

public class AIDLService extends Service{

    @Nullable
    private AIDLWeatherManager.Stub mAIDLWeatherManager=new AIDLWeatherManager.Stub() {
        @Override
        public WidgetNewCurrently getWeatherCurrentBean() throws RemoteException {
            // The city id is read again on every call, so a city change in preferences shows up on
            // the next call without rebinding.
            return WidgetFactory.CreatWidgetCurrentBean(MyDBUtils.findCurrentWeatherByCityId(AIDLService.this,SharedPreferencesUtils.getNeedShowCityId(AIDLService.this)),AIDLService.this);
        }

        @Override
        public List<WidgetNewDay> getWeatherDayBean() throws RemoteException {
            List<WeatherNewDay> weatherNewDays=MyDBUtils.findAllWeatherDayByCityId(AIDLService.this,SharedPreferencesUtils.getNeedShowCityId(AIDLService.this));
            return WidgetFactory.CreatWidgetDay(AIDLService.this,weatherNewDays);
        }

        @Override
        public List<WidgetNewHour> getWeatherHourBean() throws RemoteException {
            List<WeatherNewHour> weatherNewHours=MyDBUtils.findAllWeatherHourByCityId(AIDLService.this,SharedPreferencesUtils.getNeedShowCityId(AIDLService.this));
            return WidgetFactory.CreatWidgetHour(AIDLService.this,weatherNewHours);
        }

        @Override
        public String getTempIcon() throws RemoteException {
            // The unit symbol also follows the preference at call time: a true Fahrenheit flag
            // returns the Fahrenheit icon string, otherwise Celsius.
            if(SharedPreferencesUtils.getTemModeIsFahrenheit(AIDLService.this)){
                return getString(R.string.tem_fahrenheit_icon);
            }else{
                return getString(R.string.tem_celsius_icon);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // never read here, so a null restart intent is harmless.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The same stub instance is returned for every bind.
        return mAIDLWeatherManager;
    }
}
