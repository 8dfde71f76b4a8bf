/*
 * Declares the Retrofit GET endpoints of the weather service, each returning an RxJava Flowable
 * that emits the parsed response body. Path segments carry the location id and, for radar, the
 * image size; query parameters carry the apikey, language, details and metric flags as plain
 * strings. Each leading "/" makes the path resolve from the host root, so any path in the Retrofit
 * base URL is dropped. Calling a method only builds the Flowable; the request runs when it is
 * subscribed.
 */
package com.brivanix.weather.weatherproject.api;

import com.brivanix.weather.weatherproject.bean.accu.Accu12HourWeatherBean;
import com.brivanix.weather.weatherproject.bean.accu.AccuAlertBean;
import com.brivanix.weather.weatherproject.bean.accu.CurrentWeatherBean;
import com.brivanix.weather.weatherproject.bean.accu.LocationBean;
import com.brivanix.weather.weatherproject.bean.accu.RadarImgBean;
import com.brivanix.weather.weatherproject.bean.accu.Weather10DailyBean;

import io.reactivex.Flowable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface WeatherApi
{
    /**
     * The hourly endpoint answers with a JSON array, so the body is a List rather than a single
     * bean.
     */
    @GET("/forecasts/v1/hourly/12hour/{id}")
    Flowable<List<Accu12HourWeatherBean>> get12HourWeather(@Path("id") String id,
                                                           @Query("apikey") String apikey,
                                                           @Query("language") String language,
                                                           @Query("details") String details,
                                                           @Query("metric") String metric);
    @GET("/forecasts/v1/daily/10day/{id}")
    Flowable<Weather10DailyBean> get10DayForecasts(@Path("id") String id,
                                                   @Query("apikey") String apikey,
                                                   @Query("language") String language,
                                                   @Query("details") String details,
                                                   @Query("metric") String metric);

    /**
     * This is the only call without a location id in the path; the position goes in the q query
     * parameter instead.
     */
    @GET("/locations/v1/cities/geoposition/search")
    Flowable<LocationBean> getGeoPosition(@Query("apikey") String apikey,
                                          @Query("q") String q,
                                          @Query("language") String language,
                                          @Query("details") String details,
                                          @Query("toplevel") String toplevel);

    /**
     * Unlike the forecast calls, no metric parameter is sent here.
     */
    @GET("/currentconditions/v1/{id}")
    Flowable<List<CurrentWeatherBean>> getCurrentConditions(@Path("id") String id,
                                                            @Query("apikey") String apikey,
                                                            @Query("language") String language,
                                                            @Query("details") String details
                                                            );

    /**
     * The two path values fill the URL in order, size first and then id.
     */
    @GET("/imagery/v1/maps/radsat/{size}/{id}")
    Flowable<RadarImgBean> getRadarImg(@Path("size") String size,
                                       @Path("id") String id,
                                       @Query("apikey") String apikey,
                                       @Query("language") String language
                                       );

    /**
     * Alerts come back as a JSON array, one element per alert.
     */
    @GET("/alerts/v1/{id}")
    Flowable<List<AccuAlertBean>> getAlertWeather(@Path("id") String id,
                                                  @Query("apikey") String apikey,
                                                  @Query("language") String language,
                                                  @Query("details") String details
    );
}
