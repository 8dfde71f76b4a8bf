/*
 * Lazily builds one Retrofit with a fixed base URL, a new OkHttpClient, an RxJava2 call adapter so
 * API methods can return Rx types, and Gson for JSON bodies. getInstance rebuilds the instance
 * whenever it or its Retrofit is null.
 */
package com.brivanix.weather.weatherproject.utils;

import com.brivanix.weather.weatherproject.api.WeatherApi;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtil {

    private Retrofit mRetrofit;
    private static RetrofitUtil mInstance;
    public static final String BASE_URL = "http://dataservice.accuweather.com/";

    private RetrofitUtil() {
            mRetrofit = createRetrofit(BASE_URL);
    }

    public static RetrofitUtil getInstance() {
        if (mInstance == null || mInstance.mRetrofit == null) {
            mInstance = new RetrofitUtil();
        }
        return mInstance;
    }

    private static Retrofit createRetrofit(String url) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(url)
                .client(new OkHttpClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create());
        return builder.build();
    }

    public WeatherApi getWeather() {
        // Each call creates a new WeatherApi implementation from the same Retrofit.
        return mRetrofit.create(WeatherApi.class);
    }
}
