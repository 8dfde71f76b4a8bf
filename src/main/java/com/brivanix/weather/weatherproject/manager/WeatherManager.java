/*
 * Fetches weather and city data over HTTP and stores it for the rest of the app, reporting each
 * outcome to listeners as a broadcast Intent rather than a return value. A city search geocodes a
 * name and caches the matches. A coordinate request pulls a forecast through the Dark Sky client,
 * writes current, daily and hourly rows through MyDBUtils keyed by city id, then consults
 * AccuWeatherManager before announcing success. Automatic location gets coordinates from the IP or
 * a location service, names the place by reverse geocoding and feeds the coordinates back into the
 * same forecast request. The static flag mCurrentRefreshing is set by setRefresh and cleared by
 * every finishing path; it decides whether a multi-city success is announced as a refresh or a
 * plain success. The read methods return what earlier requests stored, so they see new data only
 * after the matching success broadcast.
 */
package com.brivanix.weather.weatherproject.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.activity.MainAppActivity;
import com.brivanix.weather.weatherproject.bean.CityANDIdBean;
import com.brivanix.weather.weatherproject.bean.CityLaLoBean;
import com.brivanix.weather.weatherproject.bean.CityNameBean;
import com.brivanix.weather.weatherproject.bean.IPBean;
import com.brivanix.weather.weatherproject.bean.SearchCityBean;
import com.brivanix.weather.weatherproject.bean.WeatherNewCurrently;
import com.brivanix.weather.weatherproject.bean.WeatherNewDay;
import com.brivanix.weather.weatherproject.bean.WeatherNewHour;
import com.brivanix.weather.weatherproject.bean.accu.CurrentWeatherBean;
import com.brivanix.weather.weatherproject.service.MyLocationService;
import com.brivanix.weather.weatherproject.utils.ACache;
import com.brivanix.weather.weatherproject.utils.Analytics;
import com.brivanix.weather.weatherproject.utils.AndroidUtils;
import com.brivanix.weather.weatherproject.utils.Firebase;
import com.brivanix.weather.weatherproject.utils.LogUtils;
import com.brivanix.weather.weatherproject.utils.MyDBUtils;
import com.brivanix.weather.weatherproject.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.johnhiott.darkskyandroidlib.RequestBuilder;
import com.johnhiott.darkskyandroidlib.models.DataPoint;
import com.johnhiott.darkskyandroidlib.models.Request;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 获取网络数据
 * 大概包括天气数据，和城市数据
 */
public class WeatherManager {

    /**
     * Shared client for city searches; the static methods below each build their own client, so
     * the cache expiry set in the static block applies to this one only.
     */
    private static HttpUtils httpUtils = new HttpUtils();
    private static WeatherManager manager = new WeatherManager();

    static {
        httpUtils.configCurrentHttpCacheExpiry(1000 * 60); // 设置缓存60秒,60秒内直接返回上次成功请求的结果。
    }

    /**
     * Category name under which analytics events for outgoing requests are filed.
     */
    private final String HTTP_REQUEST_KEY = "网络请求";
    public static ArrayList<WeatherNewDay> remindDayBean = null;

    private final String TAG = getClass().getSimpleName();
    /**
     * Last current-weather row read back for a single-city success; it is held only in memory and
     * dropped by ClearData.
     */
    private WeatherNewCurrently mWeatherCurrent = null;
    /**
     * In-memory copy of the latest search results, mirrored to ACache under "weather_city" so it
     * survives restarts; null means not loaded yet.
     */
    private ArrayList<CityLaLoBean.ResultsBean> mCityList = null;
    private HashMap<String, Double> mDownMap = new HashMap<>();
    private boolean mDayRefreshing = false;
    private boolean mHourRefreshing = false;
    /**
     * Static because the static entry points firstRequestfAccuWeather, updateDate and IPLocation
     * must clear it too; each finishing path resets it to false before broadcasting, so a later
     * success is not mistaken for a refresh.
     */
    private static boolean mCurrentRefreshing = false;

    /**
     * -1 means no city chosen; the value is only stored and returned here.
     */
    private int mRefreshCityId = -1;

    public void setRefreshCityId(int refreshCityId) {
        mRefreshCityId = refreshCityId;
    }

    public int getRefreshCityId() {
        return mRefreshCityId;
    }

    /**
     * Sets all three flags together; only mCurrentRefreshing is read in this class, where true
     * turns the next non-single success into weather_refresh_action.
     */
    public void setRefresh(boolean b) {
        mCurrentRefreshing = b;
        mDayRefreshing = b;
        mHourRefreshing = b;
    }

    /**
     * Returns the cached search results, loading them from ACache on first use or after ClearData;
     * the result may be null when no search has been cached.
     */
    public ArrayList<CityLaLoBean.ResultsBean> getWeatherCity(Context context) {
        if (mCityList == null) {
            mCityList = (ArrayList<CityLaLoBean.ResultsBean>) ACache.get(context).getAsObject("weather_city");
        }

        return mCityList;
    }

    /**
     * 获取保存在数据库的城市
     */
    public ArrayList<SearchCityBean> getSaveWeatherCity(Context context) {
        // The cast requires MyDBUtils to return an ArrayList; any other List type would throw
        // ClassCastException here.
        return (ArrayList<SearchCityBean>) MyDBUtils.findAllCity(context);
    }

    public ArrayList<WeatherNewDay> getWeatherDay(Context context, int city_id) {
        // Same cast requirement as above, for the daily rows saved by saveDaily under this city
        // id.
        return (ArrayList<WeatherNewDay>) MyDBUtils.findAllWeatherDayByCityId(context, city_id);

    }

    public ArrayList<WeatherNewHour> getHourWeather(Context context, int city_id) {
        return (ArrayList<WeatherNewHour>) MyDBUtils.findAllWeatherHourByCityId(context, city_id);

    }

    /**
     * Reads the stored current-weather row for city_id; RequestCurrentWeather fills it through
     * SaveCurrently before its success broadcast.
     */
    public WeatherNewCurrently getWeatherCurrent(Context context, int city_id) {
        return MyDBUtils.findCurrentWeatherByCityId(context, city_id);
    }

    /**
     * Geocodes a free-text city name and caches the matches. Results arrive asynchronously:
     * listeners learn of them through weather_city_success_action or weather_city_fail_action, and
     * after either action getWeatherCity returns the current list. Offline, only
     * weather_fail_action is sent and no request goes out.
     */
    public void RequestWeatherByCity(String city, final Context context) throws MalformedURLException {
        if (!(AndroidUtils.isNetworkAvailable(context))) {
            context.sendBroadcast(new Intent("weather_fail_action"));
            return;
        }
        // Uri.encode percent-escapes spaces and non-ASCII letters so the name stays a single query
        // value, e.g. "New York" becomes "New%20York"; the language parameter asks for names in
        // the device language.
        String path = "http://maps.googleapis.com/maps/api/geocode/json?address=" + Uri.encode(city) + "&sensor=false&language=" + Locale.getDefault().getLanguage();
        Log.e("path.url+++", path);
        // Set on the shared client, so the 20-second timeout also holds for later sends made
        // through it.
        httpUtils.configTimeout(20000);
        Analytics.getInstance(context).sendEvent(HTTP_REQUEST_KEY, "搜索城市");
        httpUtils.send(HttpRequest.HttpMethod.GET, path,
                new RequestCallBack<String>() {

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                        mDownMap.remove("http://api.openweathermap.org/data/2.5/find?q=%1s&type=like&mode=json&units=metric&appid=YOUR_OPENWEATHERMAP_APP_ID");
                        // A cancelled search is announced as success, so listeners reload whatever
                        // list is already cached.
                        context.sendBroadcast(new Intent("weather_city_success_action"));
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {

                        String result = info.result;
                        Gson gson = new Gson();
                        CityLaLoBean cityLaLoBean = null;
                        try {
                            // Malformed JSON is routed to onFailure, so listeners get the failure
                            // broadcast instead of an exception escaping the callback.
                            cityLaLoBean = gson.fromJson(result, CityLaLoBean.class);
                        } catch (JsonSyntaxException e) {
                            onFailure(null, e.getMessage());
                            return;
                        }
                        mCityList = (ArrayList<CityLaLoBean.ResultsBean>) cityLaLoBean.getResults();
                        Firebase.getInstance(context).logEvent("搜索城市", "成功");
                        // The cache is written before the broadcast, so a receiver calling
                        // getWeatherCity, or a later call after ClearData, sees the new list.
                        ACache.get(context).put("weather_city", mCityList);
                        context.sendBroadcast(new Intent("weather_city_success_action"));
                        mDownMap.remove("http://api.openweathermap.org/data/2.5/find?q=%1s&type=like&mode=json&units=metric&appid=YOUR_OPENWEATHERMAP_APP_ID");
                    }


                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.e(TAG, "Request fail:" + s);
                        Firebase.getInstance(context).logEvent("搜索城市", "失败");
                        mDownMap.remove("http://api.openweathermap.org/data/2.5/find?q=%1s&type=like&mode=json&units=metric&appid=YOUR_OPENWEATHERMAP_APP_ID");
                        context.sendBroadcast(new Intent("weather_city_fail_action"));
                    }
                });

    }

    /**
     * Requests a forecast for one location through the Dark Sky client and stores it under
     * city_id. singleBroadCast picks the action family: single requests answer with
     * weather_single_success_action carrying the stored row as new_current, others with
     * weather_success_action or weather_refresh_action carrying city_id. cityName is stored with
     * the current row, because the forecast response supplies only coordinates.
     */
    public void RequestCurrentWeather(final double latitude, final double longitude, final Context context, final boolean singleBroadCast, final int city_id, final String cityName) {
        // Offline, the refresh flag is cleared and the matching failure action is sent at once, so
        // the caller's loading state ends without a network round trip.
        if (!AndroidUtils.isNetworkAvailable(context)) {
            mCurrentRefreshing = false;
            if (singleBroadCast) {
                context.sendBroadcast(new Intent("weather_single_fail_action"));
            } else
                context.sendBroadcast(new Intent("weather_fail_action"));
            Toast.makeText(context, R.string.no_internet, Toast.LENGTH_LONG).show();
            return;
        }
        RequestBuilder requestBuilder = new RequestBuilder();
        Request request = new Request();
        // Coordinates are passed as decimal text, e.g. 31.23 becomes "31.23".
        request.setLat(latitude + "");
        request.setLng(longitude + "");
        // US units are always requested; whether temperatures are shown in Fahrenheit or Celsius
        // is a separate preference set below.
        request.setUnits(Request.Units.US);

        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();


        Request.Language languageServer = Request.Language.ENGLISH;

        // Picks the constant whose text equals the device language code, and ENGLISH stays when
        // none matches; the loop does not break, so the last matching constant wins.
        for (Request.Language item : Request.Language.values()) {
            if (language.equals(item.toString())) {
                languageServer = item;
            }
        }

        // On first launch only, the temperature unit preference is seeded from the device country:
        // Fahrenheit for US, Celsius otherwise; later launches keep the stored choice.
        if (SharedPreferencesUtils.getIsFirstOpenApp(context)) {
            if ("US".equals(country)) {
                SharedPreferencesUtils.setTemModeIsFahrenheit(context, true);

            } else {
                SharedPreferencesUtils.setTemModeIsFahrenheit(context, false);
            }
        }

        request.setLanguage(languageServer);
        request.addExcludeBlock(Request.Block.CURRENTLY);
        request.removeExcludeBlock(Request.Block.CURRENTLY);
        Log.e("weather---request", request.toString());
        requestBuilder.getWeather(request, new Callback<WeatherResponse>() {
            @Override
            public void success(WeatherResponse weatherResponse, Response response) {

                Log.d(TAG, "Temp: " + weatherResponse.getCurrently().getTemperature());
                Log.d(TAG, "Summary: " + weatherResponse.getCurrently().getSummary());
                Log.d(TAG, "Hourly Sum: " + weatherResponse.getHourly().getSummary());


                // The three stores run before any broadcast so receivers reading MyDBUtils see the
                // new rows; SaveCurrently also reads daily entry 0 for sunrise, sunset and the
                // day's range.
                SaveCurrently(context, weatherResponse, city_id, cityName);
                saveDaily(context, weatherResponse, city_id);
                saveHourly(context, weatherResponse, city_id);
                // This temperature is in the US units requested above, i.e. Fahrenheit.
                SharedPreferencesUtils.setOpenWeatherTem(context, (float) weatherResponse.getCurrently().getTemperature());

                // A second lookup runs through AccuWeatherManager; both its outcomes broadcast
                // success, because the forecast is already stored by this point.
                AccuWeatherManager.getInstance().getCurrentTem(context, city_id, latitude, longitude, new AccuWeatherManager.OnResult() {
                    @Override
                    public void onSuccess(CurrentWeatherBean bean) {
                        Intent intent = new Intent();
                        if (singleBroadCast) {
                            intent.setAction("weather_single_success_action");
                            if (weatherResponse != null) {
                                // The row is read back from the database rather than built from
                                // the response, so the extra matches what getWeatherCurrent
                                // returns.
                                mWeatherCurrent = getWeatherCurrent(context, city_id);
                                intent.putExtra("new_current", mWeatherCurrent);
                            }
                        } else {
                            if (mCurrentRefreshing) {
                                intent.setAction("weather_refresh_action");
                            } else {
                                intent.setAction("weather_success_action");
                            }

                            if (weatherResponse != null) {
                                intent.putExtra("city_id", city_id);
                            }


                        }
                        // Cleared before sending, so a receiver that starts another request sees a
                        // clean flag.
                        mCurrentRefreshing = false;
                        context.sendBroadcast(intent);
                        // First-launch sessions log under a separate analytics category from
                        // routine requests.
                        if (SharedPreferencesUtils.getIsFirstOpenApp(context)) {
                            Analytics.getInstance(context).sendEvent("第一次进入new", "天气数据加载成功");
                            Firebase.getInstance(context).logEvent("第一次进入new", "天气数据加载成功");

                        } else {
                            Analytics.getInstance(context).sendEvent("请求天气数据", "天气数据加载成功");
                            Firebase.getInstance(context).logEvent("请求天气数据", "天气数据加载成功");

                        }

                    }

                    @Override
                    public void onError(String message) {
                        // Mirrors onSuccess line for line; keep the two blocks in step when
                        // changing the broadcast contents.
                        Intent intent = new Intent();
                        {
                            if (singleBroadCast) {
                                intent.setAction("weather_single_success_action");
                                if (weatherResponse != null) {
                                    mWeatherCurrent = getWeatherCurrent(context, city_id);
                                    intent.putExtra("new_current", mWeatherCurrent);
                                }
                            } else {
                                if (mCurrentRefreshing) {
                                    intent.setAction("weather_refresh_action");
                                } else {
                                    intent.setAction("weather_success_action");
                                }

                                if (weatherResponse != null) {
                                    intent.putExtra("city_id", city_id);
                                }


                            }
                        }


                        mCurrentRefreshing = false;
                        context.sendBroadcast(intent);
                        if (SharedPreferencesUtils.getIsFirstOpenApp(context)) {
                            Analytics.getInstance(context).sendEvent("第一次进入new", "天气数据加载成功");
                            Firebase.getInstance(context).logEvent("第一次进入new", "天气数据加载成功");

                        } else {
                            Analytics.getInstance(context).sendEvent("请求天气数据", "天气数据加载成功");
                            Firebase.getInstance(context).logEvent("请求天气数据", "天气数据加载成功");

                        }

                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                // Transport and parsing errors from the Dark Sky client land here; the action is
                // weather_fail_action even when singleBroadCast is true.
                Log.d(TAG, "Error while calling: " + error.getUrl());
                Log.d(TAG, error.toString());
                mCurrentRefreshing = false;
                context.sendBroadcast(new Intent("weather_fail_action"));
                if (SharedPreferencesUtils.getIsFirstOpenApp(context)) {
                    Analytics.getInstance(context).sendEvent("第一次进入new", "天气数据加载失败");
                    Firebase.getInstance(context).logEvent("第一次进入new", "天气数据加载失败");

                } else {
                    Analytics.getInstance(context).sendEvent("请求天气数据", "天气数据加载失败");
                    Firebase.getInstance(context).logEvent("请求天气数据", "天气数据加载失败");

                }
            }
        });

    }

    /**
     * Unlike RequestCurrentWeather, it makes no connectivity check and writes nothing itself; it
     * only turns AccuWeatherManager's result into the same broadcasts, using the same single and
     * multi-city rules.
     */
    public void requestCurrentAccuWeather(final double latitude, final double longitude, final Context context, final boolean singleBroadCast, final int city_id, final String cityName) {
        AccuWeatherManager.getInstance().getCurrentWeather(context, city_id, latitude, longitude, new AccuWeatherManager.OnResult() {
            @Override
            public void onSuccess(CurrentWeatherBean bean) {
                Intent intent = new Intent();
                if (singleBroadCast) {
                    intent.setAction("weather_single_success_action");
                    // A null bean still yields a success action, just without the extra.
                    if (bean != null) {
                        // The extra carries the city's row as just saved.
                        mWeatherCurrent = getWeatherCurrent(context, city_id);
                        intent.putExtra("new_current", mWeatherCurrent);
                    }
                } else {
                    // As elsewhere, the shared flag alone decides refresh versus plain success for
                    // multi-city requests.
                    if (mCurrentRefreshing) {
                        intent.setAction("weather_refresh_action");
                    } else {
                        intent.setAction("weather_success_action");
                    }

                    if (bean != null) {
                        intent.putExtra("city_id", city_id);
                    }


                }
                mCurrentRefreshing = false;
                context.sendBroadcast(intent);
                if (SharedPreferencesUtils.getIsFirstOpenApp(context)) {
                    Analytics.getInstance(context).sendEvent("第一次进入new", "天气数据加载成功");
                    Firebase.getInstance(context).logEvent("第一次进入new", "天气数据加载成功");

                } else {
                    Analytics.getInstance(context).sendEvent("请求天气数据", "天气数据加载成功");
                    Firebase.getInstance(context).logEvent("请求天气数据", "天气数据加载成功");

                }
            }

            @Override
            public void onError(String message) {
                Log.d(TAG, "Error while calling: " + message);
                mCurrentRefreshing = false;
                // Failure always uses weather_fail_action, whatever singleBroadCast says.
                context.sendBroadcast(new Intent("weather_fail_action"));
                if (SharedPreferencesUtils.getIsFirstOpenApp(context)) {
                    Analytics.getInstance(context).sendEvent("第一次进入new", "天气数据加载失败");
                    Firebase.getInstance(context).logEvent("第一次进入new", "天气数据加载失败");

                } else {
                    Analytics.getInstance(context).sendEvent("请求天气数据", "天气数据加载失败");
                    Firebase.getInstance(context).logEvent("请求天气数据", "天气数据加载失败");

                }
            }
        });
    }

    /**
     * Copies each hourly data point, in response order, into a WeatherNewHour row tagged with
     * city_id and saves the batch in one call; an empty hourly block passes an empty list.
     */
    private void saveHourly(Context mContext, WeatherResponse weatherResponse, int city_id) {
        List<DataPoint> data = weatherResponse.getHourly().getData();
        ArrayList<WeatherNewHour> hours = new ArrayList<>();

        for (int i = 0; i < data.size(); i++) {
            WeatherNewHour weatherNewHour = new WeatherNewHour();
            weatherNewHour.setCity_id(city_id);
            weatherNewHour.setVisibility(data.get(i).getVisibility());
            weatherNewHour.setWindSpeed(data.get(i).getWindSpeed());
            weatherNewHour.setWindBearing(data.get(i).getWindBearing());
            // Epoch seconds are narrowed to int for the row's time field.
            weatherNewHour.setTime((int) data.get(i).getTime());
            weatherNewHour.setCloudCover(data.get(i).getCloudClover());
            weatherNewHour.setHumidity(data.get(i).getHumidity());
            weatherNewHour.setDewPoint(data.get(i).getDewPoint());
            weatherNewHour.setTime((int) data.get(i).getTime());
            weatherNewHour.setSummary(data.get(i).getSummary());
            weatherNewHour.setIcon(data.get(i).getIcon());
            weatherNewHour.setPrecipIntensity(data.get(i).getPrecipIntensity());
            weatherNewHour.setPrecipProbability(data.get(i).getPrecipProbability());
            weatherNewHour.setPrecipType(data.get(i).getPrecipType());
            weatherNewHour.setPressure(data.get(i).getPressure());
            weatherNewHour.setOzone(data.get(i).getOzone());
            weatherNewHour.setTemperature(data.get(i).getTemperature());
            hours.add(weatherNewHour);
        }
        // One save call per response, after the whole list is built.
        MyDBUtils.saveWeatherHourByCityId(mContext, hours);
    }

    /**
     * Same pattern for the daily block: one WeatherNewDay per day, in response order, so index 0
     * is the first day the service returns.
     */
    private void saveDaily(Context mContext, WeatherResponse weatherResponse, int city_id) {
        List<DataPoint> data = weatherResponse.getDaily().getData();
        ArrayList<WeatherNewDay> days = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            WeatherNewDay weatherNewDay = new WeatherNewDay();
            weatherNewDay.setCity_id(city_id);
            weatherNewDay.setVisibility(data.get(i).getVisibility());
            weatherNewDay.setWindSpeed(data.get(i).getWindSpeed());
            weatherNewDay.setWindBearing(data.get(i).getWindBearing());
            weatherNewDay.setApparentTemperatureMax(data.get(i).getApparentTemperatureMax());
            weatherNewDay.setApparentTemperatureMin(data.get(i).getApparentTemperatureMin());
            // Apparent-temperature times are narrowed from epoch seconds to int, while sunrise,
            // sunset and precipitation-peak times pass through unconverted.
            weatherNewDay.setApparentTemperatureMaxTime((int) data.get(i).getApparentTemperatureMaxTime());
            weatherNewDay.setApparentTemperatureMinTime((int) data.get(i).getApparentTemperatureMinTime());
            weatherNewDay.setCloudCover(data.get(i).getCloudClover());
            weatherNewDay.setHumidity(data.get(i).getHumidity());
            weatherNewDay.setDewPoint(data.get(i).getDewPoint());
            weatherNewDay.setTime((int) data.get(i).getTime());
            weatherNewDay.setSummary(data.get(i).getSummary());
            weatherNewDay.setSunriseTime(data.get(i).getSunriseTime());
            weatherNewDay.setSunsetTime(data.get(i).getSunsetTime());

            weatherNewDay.setIcon(data.get(i).getIcon());
            weatherNewDay.setPrecipIntensity(data.get(i).getPrecipIntensity());
            weatherNewDay.setPrecipProbability(data.get(i).getPrecipProbability());
            weatherNewDay.setPrecipType(data.get(i).getPrecipType());
            weatherNewDay.setPressure(data.get(i).getPressure());
            weatherNewDay.setTemperatureMin(data.get(i).getTemperatureMin());
            weatherNewDay.setTemperatureMax(data.get(i).getTemperatureMax());
            weatherNewDay.setMoonPhase(data.get(i).getMoonPhase());
            weatherNewDay.setOzone(data.get(i).getOzone());
            weatherNewDay.setPrecipIntensityMax(data.get(i).getPrecipIntensityMax());
            weatherNewDay.setPrecipIntensityMaxTime(data.get(i).getPrecipIntensityMaxTime());
            days.add(weatherNewDay);
        }
        // Saved after the current row and before the hourly rows, in the order
        // RequestCurrentWeather calls the three methods.
        MyDBUtils.saveWeatherDayByCityId(mContext, days);


    }

    /**
     * Builds the current-weather row for city_id from the currently block plus today's daily
     * entry, stamps it with the local refresh time and hands it to saveOrUpdateCurrentCity.
     */
    private void SaveCurrently(Context context, WeatherResponse weatherResponse, int city_id, String cityName) {
        WeatherNewCurrently weatherNewCurrently = new WeatherNewCurrently();

        weatherNewCurrently.setCity_id(city_id);
        DataPoint currently = weatherResponse.getCurrently();
        weatherNewCurrently.setTemperature(currently.getTemperature());
        // Coordinates come from the response, not the arguments, and updateDate later reuses them
        // to refresh a saved city.
        weatherNewCurrently.setLon(weatherResponse.getLongitude());
        weatherNewCurrently.setLat(weatherResponse.getLatitude());
        weatherNewCurrently.setCityName(cityName);
        // Milliseconds from the device clock, unlike the forecast times, which are seconds.
        weatherNewCurrently.setRefreshTime(System.currentTimeMillis());
        weatherNewCurrently.setWindSpeed(currently.getWindSpeed());
        weatherNewCurrently.setSummary(currently.getSummary());
        weatherNewCurrently.setApparentTemperature(currently.getApparentTemperature());
        weatherNewCurrently.setCloudCover(currently.getCloudClover());
        weatherNewCurrently.setDewPoint(currently.getDewPoint());
        weatherNewCurrently.setHumidity(currently.getHumidity());
        weatherNewCurrently.setIcon(currently.getIcon());
        weatherNewCurrently.setNearestStormDistance(currently.getNearestStormDistance());
        weatherNewCurrently.setOzone(currently.getOzone());
        // These accessors return text, so parseDouble converts it; non-numeric or null text throws
        // out of the success callback before any row is saved.
        weatherNewCurrently.setPrecipIntensity(Double.parseDouble(currently.getPrecipIntensity()));
        weatherNewCurrently.setPrecipProbability(Double.parseDouble(currently.getPrecipProbability()));
        weatherNewCurrently.setPrecipType(currently.getPrecipType());
        weatherNewCurrently.setPressure(Double.parseDouble(currently.getPressure()));
        weatherNewCurrently.setTime((int) currently.getTime());
        weatherNewCurrently.setVisibility(currently.getVisibility());
        // Sunrise and sunset come from daily entry 0 and are parsed from text to int; an empty
        // daily list throws IndexOutOfBoundsException here.
        weatherNewCurrently.setSunriseTime(Integer.parseInt(weatherResponse.getDaily().getData().get(0).getSunriseTime()));
        weatherNewCurrently.setSunsetTime(Integer.parseInt(weatherResponse.getDaily().getData().get(0).getSunsetTime()));
        weatherNewCurrently.setTemperatureMin(weatherResponse.getDaily().getData().get(0).getTemperatureMin());
        weatherNewCurrently.setTemperatureMax(weatherResponse.getDaily().getData().get(0).getTemperatureMax());
        // Only the first alert is kept; with no alerts, the description, title and uri stay at
        // their defaults.
        if (weatherResponse.getAlerts() != null && weatherResponse.getAlerts().size() > 0) {
            weatherNewCurrently.setDescription(weatherResponse.getAlerts().get(0).getDescription());
            weatherNewCurrently.setTitle(weatherResponse.getAlerts().get(0).getTitle());
            weatherNewCurrently.setUri(weatherResponse.getAlerts().get(0).getUri());
        }
        MyDBUtils.saveOrUpdateCurrentCity(context, weatherNewCurrently);
    }

    /**
     * Integer codes for wind-speed units, numbered from 0; callers compare plain ints against
     * these constants.
     */
    public interface WIND_UNITS {
        int MPH = 0;
        int KMH = 1;
        int MS = 2;
        int KN = 3;
    }

    /**
     * Integer codes for pressure units, with HPA as 0.
     */
    public interface PRESSURE_UNITS {
        int HPA = 0; // mbar
        int MM = 1;
        int ATM = 2;
        int KPA = 3;

    }


    /**
     * Integer codes for distance units: miles 0, kilometres 1.
     */
    public interface DISTANCE_UNITS {
        int MI = 0;
        int KM = 1;

    }

    /**
     * Callback shape for delivering either a result object or a bare error signal.
     */
    public interface onWeatherDataReceiver {
        void onReceiver(Object obj);

        void onError();

    }


    /**
     * Returns the single instance created when the class loads, in the same initialisation that
     * sets up the shared httpUtils.
     */
    public static WeatherManager getInstance() {
        return manager;
    }


    /**
     * Drops the in-memory copies only; database rows and the ACache entry remain, so
     * getWeatherCity reloads the cached list on its next call.
     */
    public void ClearData() {
        mWeatherCurrent = null;
        mCityList = null;
    }


    /**
     * Names the place at the given coordinates, then requests its forecast under the auto-location
     * city id. English devices ask OpenWeatherMap for the place name; other languages ask the
     * Google geocoder, so the name comes back in the device language. HTTP or parse failures turn
     * auto-location off and send weather_fail_action.
     */
    public static void FirstRequestWeather(float latitude, float longitude, final Context context) {
        String language = Locale.getDefault().getLanguage();
        if ("en".equals(language)) {
            // %1s prints each float as its default text, e.g. 31.2 and 121.5 give
            // lat=31.2&lon=121.5; replaceAll strips any spaces so none reach the URL.
            String path = String.format("http://api.openweathermap.org/data/2.5/weather?lat=%1s&lon=%2s&mode=json&units=metric&appid=YOUR_OPENWEATHERMAP_APP_ID", latitude, longitude).replaceAll(" ", "");
            Log.v("weather_url", "weather_url:" + path);
            // A fresh client with a 10-second timeout, leaving the shared client's settings
            // untouched.
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(10000);
            httpUtils.send(HttpRequest.HttpMethod.GET, path,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Log.e("current_location", responseInfo.result);
                            Gson gson = new Gson();
                            try {
                                // IllegalStateException is caught along with JsonSyntaxException,
                                // so a response of the wrong shape also ends in onFailure.
                                CityANDIdBean dataBean = gson.fromJson(responseInfo.result, CityANDIdBean.class);
                                if (dataBean != null) {
                                    String city = dataBean.getName();
                                    Analytics.getInstance(context).sendEvent("定位的城市", city);
                                    // The located city's weather is saved under city id 5, the
                                    // auto-location id.
                                    SharedPreferencesUtils.setAutoLocationCityId(context, MainAppActivity.AUTO_LOCATION_CITY_ID);
                                    // The float coordinates widen to double for the forecast
                                    // request.
                                    WeatherManager.getInstance().RequestCurrentWeather(latitude, longitude, context, false, MainAppActivity.AUTO_LOCATION_CITY_ID, city);
                                    Analytics.getInstance(context).sendEvent("自动定位请求天气new", "成功");
                                    Firebase.getInstance(context).logEvent("自动定位请求天气new", "成功");

                                    if (SharedPreferencesUtils.getIsFirstOpenApp(context)) {
                                        Analytics.getInstance(context).sendEvent("第一次进入new", "所有数据加载成功");
                                        Firebase.getInstance(context).logEvent("第一次进入new", "所有数据加载成功");

                                    }
                                } else {
                                    Analytics.getInstance(context).sendEvent("自动定位请求天气new", "cityANDIdBean==null");
                                }
                            } catch (IllegalStateException | JsonSyntaxException e) {
                                onFailure(null, e.getMessage());
                            }

                        }

                        @Override
                        public void onFailure(HttpException e, String msg) {
                            SharedPreferencesUtils.setAutoLocation(context, false);
                            Firebase.getInstance(context).logEvent("第一次进入new", "失败", msg);
                            Analytics.getInstance(context)._sendEvent("自动定位请求天气new", "失败", msg);
                            context.sendBroadcast(new Intent("weather_fail_action"));
                        }
                    });
        } else {
            // Reverse geocoding by latlng, with names requested in the device language.
            String path = "http://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude + "&sensor=false&language=" + language;
            Log.v("weather_url", "weather_url:" + path);
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(10000);
            httpUtils.send(HttpRequest.HttpMethod.GET, path,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Log.e("current_location", responseInfo.result);
                            Gson gson = new Gson();
                            try {
                                CityNameBean cityBean = gson.fromJson(responseInfo.result, CityNameBean.class);
                                // An empty result list, or a first result with fewer than three
                                // address components, ends the callback silently: no forecast
                                // request and no broadcast.
                                if (cityBean != null && cityBean.getResults().size() > 0) {
                                    String city;
                                    List<CityNameBean.ResultsBean.AddressComponentsBean> address_components = cityBean.getResults().get(0).getAddress_components();
                                    if (address_components.size() > 2) {
                                        // The third address component of the first result supplies
                                        // the city name.
                                        city = address_components.get(2).getShort_name();
                                        SharedPreferencesUtils.setAutoLocationCityId(context, MainAppActivity.AUTO_LOCATION_CITY_ID);
                                        WeatherManager.getInstance().RequestCurrentWeather(latitude, longitude, context, false, MainAppActivity.AUTO_LOCATION_CITY_ID, city);
                                        Analytics.getInstance(context).sendEvent("自动定位请求天气new", "成功");
                                        Firebase.getInstance(context).logEvent("自动定位请求天气new", "成功");

                                        if (SharedPreferencesUtils.getIsFirstOpenApp(context)) {
                                            Analytics.getInstance(context).sendEvent("第一次进入new", "所有数据加载成功");
                                            Firebase.getInstance(context).logEvent("第一次进入new", "所有数据加载成功");

                                        }
                                    }

                                }
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                                onFailure(null, e.getMessage());
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                                onFailure(null, e.getMessage());
                            }

                        }

                        @Override
                        public void onFailure(HttpException e, String msg) {
                            LogUtils.e("请求失败--->" + msg);
                            SharedPreferencesUtils.setAutoLocation(context, false);
                            Firebase.getInstance(context).logEvent("第一次进入new", "失败", msg);
                            Analytics.getInstance(context)._sendEvent("自动定位请求天气new", "失败", msg);
                            context.sendBroadcast(new Intent("weather_fail_action"));
                        }
                    });
        }
        // Stamped when the request is sent, not when it finishes, because both sends are
        // asynchronous.
        SharedPreferencesUtils.setRefreshTime(context, System.currentTimeMillis());
    }


    /**
     * AccuWeather counterpart of FirstRequestWeather: AccuWeatherManager handles the location and
     * fetch, and this method only turns the outcome into broadcasts. It never sends the
     * single-city action, and a non-null bean adds the auto-location city id.
     */
    public static void firstRequestfAccuWeather(float latitude, float longitude, final Context context) {
        AccuWeatherManager.getInstance().firstRequestWeather(latitude, longitude, context, new AccuWeatherManager.OnResult() {
            @Override
            public void onSuccess(CurrentWeatherBean bean) {
                Intent intent = new Intent();
                if (mCurrentRefreshing) {
                    intent.setAction("weather_refresh_action");
                } else {
                    intent.setAction("weather_success_action");
                }

                if (bean != null) {
                    intent.putExtra("city_id", MainAppActivity.AUTO_LOCATION_CITY_ID);
                }


                mCurrentRefreshing = false;
                context.sendBroadcast(intent);
                if (SharedPreferencesUtils.getIsFirstOpenApp(context)) {
                    Analytics.getInstance(context).sendEvent("第一次进入new", "天气数据加载成功");
                    Firebase.getInstance(context).logEvent("第一次进入new", "天气数据加载成功");

                } else {
                    Analytics.getInstance(context).sendEvent("请求天气数据", "天气数据加载成功");
                    Firebase.getInstance(context).logEvent("请求天气数据", "天气数据加载成功");

                }
            }

            @Override
            public void onError(String message) {
                mCurrentRefreshing = false;
                context.sendBroadcast(new Intent("weather_fail_action"));
                if (SharedPreferencesUtils.getIsFirstOpenApp(context)) {
                    Analytics.getInstance(context).sendEvent("第一次进入new", "天气数据加载失败");
                    Firebase.getInstance(context).logEvent("第一次进入new", "天气数据加载失败");

                } else {
                    Analytics.getInstance(context).sendEvent("请求天气数据", "天气数据加载失败");
                    Firebase.getInstance(context).logEvent("请求天气数据", "天气数据加载失败");

                }
            }
        });
    }


    /**
     * Refreshes one city. A saved city other than the auto-location one is re-requested from the
     * coordinates stored in its current-weather row. The auto-location city, or -1, triggers a new
     * position fix, by IP or by MyLocationService depending on the saved preference.
     */
    public static void updateDate(Context context, int city_id) {
        if (!(AndroidUtils.isNetworkAvailable(context))) {
            mCurrentRefreshing = false;
            context.sendBroadcast(new Intent("weather_fail_action"));
            Toast.makeText(context, R.string.no_internet, Toast.LENGTH_LONG).show();
            return;
        }
        // -1 is treated like the auto-location city, so it also leads to a new location fix.
        if (city_id != SharedPreferencesUtils.getAutoLocationCityId(context) && city_id != -1) {

            WeatherNewCurrently currentWeather = MyDBUtils.findCurrentWeatherByCityId(context, city_id);
            // A city with no stored row returns silently: no broadcast, and the refresh time is
            // not updated.
            if (currentWeather == null) {
                return;
            }
            double lat = currentWeather.getLat();
            double lon = currentWeather.getLon();
            // The stored city name goes along, so the refreshed row keeps the same label.
            WeatherWrapper.getInstance().requestCurrentWeather(lat, lon, context, false, city_id, currentWeather.getCityName());
        } else {

            if (SharedPreferencesUtils.getIsIpLocaton(context)) {
                //ip定位
                WeatherManager.IPLocation(context);
            } else {

                // Auto-location is switched on before the service starts.
                SharedPreferencesUtils.setAutoLocation(context, true);
                Intent intent = new Intent(context, MyLocationService.class);
                intent.putExtra("request", true);
                context.startService(intent);
            }
        }
        // Stamped when the refresh starts; only the early returns above skip it.
        SharedPreferencesUtils.setRefreshTime(context, System.currentTimeMillis());

    }

    /**
     * IP定位
     */
    public static void IPLocation(final Context mContext) {
        // Gets an approximate position from the device's public IP, stores the reported IP, and
        // passes the coordinates to FirstRequestWeather, which carries on to the forecast request.
        String url = "http://ip-api.com/json";
        Log.v("ip", "ip:" + url);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configTimeout(10000);
        httpUtils.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("responseinfo", responseInfo.result);
                        Gson gson = new Gson();
                        try {
                            IPBean ipBean = gson.fromJson(responseInfo.result, IPBean.class);
                            if (ipBean != null) {
                                Analytics.getInstance(mContext).sendEvent("新用户", "ip定位成功");
                                Firebase.getInstance(mContext).logEvent("新用户", "ip定位成功");
                                SharedPreferencesUtils.setUserIP(mContext, ipBean.getQuery());
                                // The coordinates go through text to float, so they keep only
                                // float precision, about seven significant digits.
                                WeatherManager.FirstRequestWeather(Float.parseFloat(String.valueOf(ipBean.getLat())), Float.parseFloat(String.valueOf(ipBean.getLon())), mContext);
                            }
                        } catch (IllegalStateException | JsonSyntaxException e) {
                            onFailure(null, e.getMessage());
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        Analytics.getInstance(mContext).sendEvent("新用户", "ip定位失败");
                        Firebase.getInstance(mContext).logEvent("新用户", "ip定位成功失败");
                        // Clears the refresh flag so that a later success is not reported as a
                        // refresh.
                        mCurrentRefreshing = false;
                        mContext.sendBroadcast(new Intent("weather_fail_action"));

                    }
                });
    }

    /**
     * Maps a bearing in degrees to one of 16 compass points, each a 22.5-degree sector centred on
     * its direction: 45 gives NE and 200 gives SSW. North wraps around 0, so values at or below
     * 11.25, including negatives, and at or above 348.76 give N.
     */
    public static String getWindDegByDeg(double deg) {
        String windDeg;
        if (deg <= 11.250 || deg >= 348.760) {
            windDeg = "N";
        } else if (deg <= 33.750 && deg >= 11.260) {
            windDeg = "NNE";
        } else if (deg <= 56.250 && deg >= 33.760) {
            windDeg = "NE";
        } else if (deg <= 78.750 && deg >= 56.260) {
            windDeg = "ENE";
        } else if (deg <= 101.250 && deg >= 78.760) {
            windDeg = "E";
        } else if (deg <= 123.750 && deg >= 101.260) {
            windDeg = "ESE";
        } else if (deg <= 146.250 && deg >= 123.760) {
            windDeg = "SE";
        } else if (deg <= 168.750 && deg >= 146.260) {
            windDeg = "SSE";
        } else if (deg <= 191.250 && deg >= 168.760) {
            windDeg = "S";
        } else if (deg <= 213.750 && deg >= 191.260) {
            windDeg = "SSW";
        } else if (deg <= 236.250 && deg >= 213.760) {
            windDeg = "SW";
        } else if (deg <= 258.750 && deg >= 236.260) {
            windDeg = "WSW";
        } else if (deg <= 281.250 && deg >= 258.760) {
            windDeg = "W";
        } else if (deg <= 303.750 && deg >= 281.260) {
            windDeg = "WNW";
        } else if (deg <= 326.250 && deg >= 303.760) {
            windDeg = "NW";
        } else {
            // The else branch covers whatever no earlier test matched, such as 337.5, which gives
            // NNW.
            windDeg = "NNW";
        }

        return windDeg;
    }


}
