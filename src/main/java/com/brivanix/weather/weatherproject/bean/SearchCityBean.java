package com.brivanix.weather.weatherproject.bean;

/**
 * A city the user saved from the search screen (xUtils DbUtils table; "_id" is the key, "city_id"
 * the id its weather rows are saved under). MyDBUtils reads the id as a float.
 */
public class SearchCityBean {
    private int _id;
    private float city_id;
    private String cityName;

    public float getCityId() {
        return city_id;
    }

    public void setCityId(float cityId) {
        this.city_id = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
