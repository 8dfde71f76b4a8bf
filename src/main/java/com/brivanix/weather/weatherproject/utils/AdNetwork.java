package com.brivanix.weather.weatherproject.utils;

/**
 * Chooses the ad source. All covers both of the other two values.
 */
public enum AdNetwork {
    All,// admob+facebook
    Facebook, // facebook
    Admob // admob
}
