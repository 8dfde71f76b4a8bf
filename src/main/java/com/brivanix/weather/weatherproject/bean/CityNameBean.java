package com.brivanix.weather.weatherproject.bean;

/**
 * Google Geocoding answer to a reverse lookup ("latlng="): the same answer as a search by name. The
 * code takes the third address component's short name as the city.
 */
public class CityNameBean extends CityLaLoBean {
}
