/*
 * Starts a location lookup through MyLocationManager only when started with the boolean extra
 * "request" set to true; any other start does nothing. Binding is not supported.
 */
package com.brivanix.weather.weatherproject.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.brivanix.weather.weatherproject.manager.MyLocationManager;

public class MyLocationService extends Service {
    private final String TAG = getClass().getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(TAG, "onStartCommand");
        boolean requestLocation = false;
        // A sticky restart delivers a null intent, so requestLocation stays false and no lookup
        // runs.
        if(intent != null) {
            requestLocation = intent.getBooleanExtra("request", false);
        }
        if(requestLocation) {
            // Each requesting start creates a new manager.
            new MyLocationManager(this).start();
        }
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
