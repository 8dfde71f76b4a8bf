package com.brivanix.weather.weatherproject;

import android.app.Application;
import android.content.Context;

import com.brivanix.weather.weatherproject.utils.DensityUtil;
import com.brivanix.weather.weatherproject.utils.SpUtil;
import com.johnhiott.darkskyandroidlib.ForecastApi;

import okhttp3.OkHttpClient;

/**
 * The app's start-up: keeps the application context and the screen width for the rest of the
 * code, and readies the preference wrapper and the Dark Sky client.
 */
public class MyApplication extends Application {
    /**
     * The Dark Sky API key, a placeholder like the OpenWeatherMap app id in WeatherManager.
     */
    public static final String DARK_SKY_KEY = "YOUR_DARKSKY_API_KEY";

    public static Context mContext;
    public static int SCREEN_WIDTH;
    private static OkHttpClient mOkHttpClient = new OkHttpClient();

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
        SpUtil.getInstance().init(this);
        ForecastApi.create(DARK_SKY_KEY);
    }

    public static int dip2px(Context context, int dp) {
        return DensityUtil.dip2px(context, dp);
    }

    public static OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }
}
