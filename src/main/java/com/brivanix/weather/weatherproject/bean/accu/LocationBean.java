package com.brivanix.weather.weatherproject.bean.accu;

/**
 * AccuWeather /locations/v1/cities/geoposition/search answer. Key is the location key (digits) the
 * other AccuWeather requests take. Field names are the JSON's PascalCase keys, for Gson.
 */
public class LocationBean {
    private String Key;
    private String LocalizedName;
    private String EnglishName;

    public String getKey() {
        return Key;
    }

    public String getLocalizedName() {
        return LocalizedName;
    }

    public String getEnglishName() {
        return EnglishName;
    }
}
