// Stand-in for the Dark Sky client library (com.johnhiott.darkskyandroidlib), with only the
// members this app calls.
package com.johnhiott.darkskyandroidlib;

import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/** Holds the API key and the Retrofit service of the Dark Sky address. */
public class ForecastApi {

    private static ForecastApi sInstance;

    private final String mApiKey;
    private final ForecastService mService;

    interface ForecastService {
        @GET("/{key}/{lat},{lng}")
        void getWeather(@Path("key") String key, @Path("lat") String lat, @Path("lng") String lng,
                        @Query("units") String units, @Query("lang") String lang,
                        @Query("exclude") String exclude, Callback<WeatherResponse> callback);
    }

    private ForecastApi(String apiKey) {
        mApiKey = apiKey;
        mService = new RestAdapter.Builder()
                .setEndpoint("https://api.forecast.io/forecast/")
                .build()
                .create(ForecastService.class);
    }

    public static void create(String apiKey) {
        sInstance = new ForecastApi(apiKey);
    }

    static ForecastApi getInstance() {
        return sInstance;
    }

    String getApiKey() {
        return mApiKey;
    }

    ForecastService getService() {
        return mService;
    }
}
