/*
 * Maps integer weather icon codes to the names of the app's icons. The constructor fills the map
 * through init, getAccuIconMap exposes it, and getInstance hands out one lazily created shared
 * instance. Several codes share one name, so the mapping is many-to-one.
 */
package com.brivanix.weather.weatherproject.utils;

import java.util.HashMap;

public class AccWeatherIconUtil {

    /**
     * Only the codes put in init are keys. Codes skipped there, such as 9, 10, 27 and 28, give
     * null from get, so callers must handle a missing name.
     */
    private HashMap<Integer, String> mAccuIconMap = new HashMap<>();
    private static AccWeatherIconUtil mInstance;

    public AccWeatherIconUtil() {
        init();
    }

    /**
     * Builds the instance on the first call and returns that same object afterwards. Its map has
     * already been filled by the constructor's init call.
     */
    public static AccWeatherIconUtil getInstance() {
        if (mInstance == null) {
            mInstance = new AccWeatherIconUtil();
        }
        return mInstance;
    }

    public HashMap<Integer, String> getAccuIconMap() {
        return mAccuIconMap;
    }

    /**
     * Puts fixed values for fixed keys, so calling it again rewrites the same entries and leaves
     * the map unchanged.
     */
    public void init(){

        if (mAccuIconMap == null)
            mAccuIconMap = new HashMap<>();

        mAccuIconMap.put(1, "clear_day");
        mAccuIconMap.put(2, "clear_day");
        mAccuIconMap.put(3, "clear_day");
        mAccuIconMap.put(4, "partly_cloudy_day");
        mAccuIconMap.put(5, "partly_cloudy_day");
        mAccuIconMap.put(6, "partly_cloudy_day");
        mAccuIconMap.put(7, "cloudy");
        mAccuIconMap.put(8, "cloudy");
        mAccuIconMap.put(11, "fog");
        mAccuIconMap.put(12, "rain");
        mAccuIconMap.put(13, "rain");
        mAccuIconMap.put(14, "rain");
        mAccuIconMap.put(15, "rain");
        mAccuIconMap.put(16, "rain");
        mAccuIconMap.put(17, "rain");
        mAccuIconMap.put(18, "rain");
        mAccuIconMap.put(19, "snow");
        mAccuIconMap.put(20, "snow");
        mAccuIconMap.put(21, "snow");
        mAccuIconMap.put(22, "snow");
        mAccuIconMap.put(23, "snow");
        mAccuIconMap.put(24, "snow");
        mAccuIconMap.put(25, "sleet");
        mAccuIconMap.put(26, "sleet");
        mAccuIconMap.put(29, "sleet");
        mAccuIconMap.put(30, "clear_day");
        mAccuIconMap.put(31, "cloudy");
        mAccuIconMap.put(32, "wind");
        mAccuIconMap.put(33, "clear_night"); // night
        mAccuIconMap.put(34, "clear_night"); // night
        mAccuIconMap.put(35, "partly_cloudy_night"); // night
        mAccuIconMap.put(36, "partly_cloudy_night"); // night
        mAccuIconMap.put(37, "partly_cloudy_night"); // night
        mAccuIconMap.put(38, "cloudy");
        mAccuIconMap.put(39, "rain");
        mAccuIconMap.put(40, "rain");
        mAccuIconMap.put(41, "rain");
        mAccuIconMap.put(42, "rain");
        mAccuIconMap.put(43, "snow");
        mAccuIconMap.put(44, "snow");
        mAccuIconMap.put(45, "snow");
    }
}
