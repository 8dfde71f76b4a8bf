package com.brivanix.weather.weatherproject.bean;

/**
 * The update server's decrypted answer: the newest version and the check interval.
 */
public class UpdateInfo {
    private String verName;
    private int verCode;
    private int interval;

    public String getVerName() {
        return verName;
    }

    public int getVerCode() {
        return verCode;
    }

    public int getInterval() {
        return interval;
    }
}
