// Stand-in for the Dark Sky client library (com.johnhiott.darkskyandroidlib), with only the
// members this app calls.
package com.johnhiott.darkskyandroidlib;

import com.johnhiott.darkskyandroidlib.models.Request;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

import retrofit.Callback;

/** Sends a forecast Request through the service that ForecastApi.create set up. */
public class RequestBuilder {

    private final ForecastApi mApi;

    public RequestBuilder() {
        mApi = ForecastApi.getInstance();
    }

    public void getWeather(Request request, Callback<WeatherResponse> callback) {
        String exclude = request.getExcludeBlocks();
        mApi.getService().getWeather(mApi.getApiKey(), request.getLat(), request.getLng(),
                request.getUnits() == null ? null : request.getUnits().toString(),
                request.getLanguage() == null ? null : request.getLanguage().toString(),
                exclude.isEmpty() ? null : exclude, callback);
    }
}
