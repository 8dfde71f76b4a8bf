/*
 * Routes weather requests to WeatherManager according to the stored weather source preference and
 * logs which source was used. One instance is created lazily on the first getInstance call and
 * keeps the WeatherManager obtained then. Both request methods first record the request time in
 * preferences through MyApplication.mContext.
 */
package com.brivanix.weather.weatherproject.manager;

import android.content.Context;

import com.brivanix.weather.weatherproject.MyApplication;
import com.brivanix.weather.weatherproject.utils.Firebase;
import com.brivanix.weather.weatherproject.utils.SharedPreferencesUtils;

public class WeatherWrapper {

    private WeatherManager mWeatherManager = WeatherManager.getInstance();

    private static WeatherWrapper mInstance;

    public static WeatherWrapper getInstance() {

        if (mInstance == null) {
            mInstance = new WeatherWrapper();
        }
        return mInstance;

    }

    /**
     * Source 0 goes to RequestCurrentWeather and any other value to requestCurrentAccuWeather,
     * with all arguments passed unchanged. The Firebase event records which one was chosen.
     */
    public void requestCurrentWeather(double lat, double lon, final Context context, final boolean singleBroadCast, final int cityId, String cityName) {
        SharedPreferencesUtils.setReqWeatherTime(MyApplication.mContext, (System.currentTimeMillis()));
        if (SharedPreferencesUtils.getWeatherSource(context) == 0) {
            mWeatherManager.RequestCurrentWeather(lat, lon, context, singleBroadCast, cityId, cityName);

            Firebase.getInstance(MyApplication.mContext).logEvent("统计数据请求", "Open");
        } else {
            mWeatherManager.requestCurrentAccuWeather(lat, lon, context, singleBroadCast, cityId, cityName);

            Firebase.getInstance(MyApplication.mContext).logEvent("统计数据请求", "AccuWeather");
        }
    }

    /**
     * On the first app open the source preference is not consulted and FirstRequestWeather is
     * always used. Afterwards source 0 uses it too, and any other value uses
     * firstRequestfAccuWeather.
     */
    public void FirstRequestWeather(final float lat, final float lon, Context mContext) {
        SharedPreferencesUtils.setReqWeatherTime(MyApplication.mContext, (System.currentTimeMillis()));
        if (SharedPreferencesUtils.getIsFirstOpenApp(mContext)) {
            WeatherManager.FirstRequestWeather(lat, lon, mContext);
        } else {
            if (SharedPreferencesUtils.getWeatherSource(mContext) == 0) {
                WeatherManager.FirstRequestWeather(lat, lon, mContext);
            } else {
                WeatherManager.firstRequestfAccuWeather(lat, lon, mContext);
            }
        }
    }


}
