package com.brivanix.weather.weatherproject.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.manager.WeatherManager;
import com.brivanix.weather.weatherproject.manager.WeatherWrapper;
import com.brivanix.weather.weatherproject.service.BackService;
import com.brivanix.weather.weatherproject.service.MyLocationService;
import com.brivanix.weather.weatherproject.utils.SharedPreferencesUtils;

/**
 * The launcher. On the first open it locates the device (MyLocationService, or the IP lookup when
 * chosen), asks for the located city's weather and opens the main screen when that weather has
 * arrived. Later opens go straight to the main screen. When locating fails, MyLocationManager
 * opens SearchCityActivity itself; when the first request fails, this activity opens it.
 */
public class WelcomeActivity extends Activity {

    /**
     * While the first open is set, MyLocationManager only stores the fix (auto_location_lat/lon)
     * and stops; the stored fix is handed on from here. Both coordinates are stored together, so
     * the latitude's change alone starts the request.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mFixListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("auto_location_lat".equals(key)) {
                String[] latLon = SharedPreferencesUtils.getAutoLocationData(WelcomeActivity.this).split(",");
                WeatherWrapper.getInstance().FirstRequestWeather(Float.parseFloat(latLon[0]), Float.parseFloat(latLon[1]), WelcomeActivity.this);
                PreferenceManager.getDefaultSharedPreferences(WelcomeActivity.this).unregisterOnSharedPreferenceChangeListener(this);
            }
        }
    };

    private BroadcastReceiver mWeatherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the first weather broadcast opens the main screen. When the first request fails,
            // the user picks a city, as when locating fails.
            if (isFinishing()) {
                return;
            }
            if ("weather_fail_action".equals(intent.getAction())) {
                Toast.makeText(WelcomeActivity.this, R.string.refresh_fail, Toast.LENGTH_LONG).show();
                startActivity(new Intent(WelcomeActivity.this, SearchCityActivity.class));
                finish();
            } else {
                openMain();
            }
        }
    };
    private boolean mReceiverRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The notification, widgets, reminder, ball and lock screen run in BackService.
        startService(new Intent(this, BackService.class));
        if (!SharedPreferencesUtils.getIsFirstOpenApp(this)) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_welcome);
        IntentFilter filter = new IntentFilter();
        filter.addAction("weather_success_action");
        filter.addAction("weather_refresh_action");
        filter.addAction("weather_fail_action");
        registerReceiver(mWeatherReceiver, filter);
        mReceiverRegistered = true;
        // The first open saves the located city under AUTO_LOCATION_CITY_ID; it is the shown city
        // from now on, so BackService builds its notifications from the first answer.
        SharedPreferencesUtils.setNeedShowCityId(this, MainAppActivity.AUTO_LOCATION_CITY_ID);
        if (SharedPreferencesUtils.getIsIpLocaton(this)) {
            // The IP lookup hands its fix to FirstRequestWeather itself.
            WeatherManager.IPLocation(this);
        } else {
            // A fix equal to the stored one would not count as a change.
            PreferenceManager.getDefaultSharedPreferences(this).edit().remove("auto_location_lat").apply();
            PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(mFixListener);
            Intent intent = new Intent(this, MyLocationService.class);
            intent.putExtra("request", true);
            startService(intent);
        }
    }

    private void openMain() {
        startActivity(new Intent(this, MainAppActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(mFixListener);
        if (mReceiverRegistered) {
            unregisterReceiver(mWeatherReceiver);
        }
    }
}
