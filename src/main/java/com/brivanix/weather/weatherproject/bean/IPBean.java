package com.brivanix.weather.weatherproject.bean;

/**
 * ip-api.com /json answer: the caller's address and the coordinates of its city.
 */
public class IPBean {
    private String query;
    private double lat;
    private double lon;

    public String getQuery() {
        return query;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
