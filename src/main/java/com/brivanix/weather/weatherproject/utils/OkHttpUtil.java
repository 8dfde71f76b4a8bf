/*
 * Lazily creates one shared instance on the first getInstance call, and that instance owns an
 * OkHttpClient made with it.
 */
package com.brivanix.weather.weatherproject.utils;

import okhttp3.OkHttpClient;

public class OkHttpUtil {
    private OkHttpClient mOkHttpClient = new OkHttpClient();
    private static  OkHttpUtil mInstance;

    public static OkHttpUtil getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpUtil();
        }
        return  mInstance;
    }
}
