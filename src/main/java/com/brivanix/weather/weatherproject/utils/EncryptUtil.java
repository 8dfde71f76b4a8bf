package com.brivanix.weather.weatherproject.utils;

public class EncryptUtil {
    /**
     * The AccuWeather API key setting: a placeholder, like the OpenWeatherMap appid in the code.
     */
    private static final String ACCUWEATHER_KEY = "YOUR_ACCUWEATHER_API_KEY";

    public static String getAccuWeatherKey() {
        return ACCUWEATHER_KEY;
    }
}
