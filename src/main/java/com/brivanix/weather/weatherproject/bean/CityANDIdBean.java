package com.brivanix.weather.weatherproject.bean;

/**
 * The part of OpenWeatherMap's /data/2.5/weather answer the code reads: the city id and name.
 */
public class CityANDIdBean {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
