/*
 * Obtains network-provider fixes and turns one into a weather request for the automatically
 * located city. start registers this object with LocationManager. onLocationChanged then either
 * just stores the coordinates on the first app open, or looks up a city name and passes
 * coordinates and name to WeatherWrapper. The lookup uses OpenWeatherMap when the device language
 * is en and Google's geocoding service otherwise. Most paths call stop, which unregisters the
 * listener and nulls locationManager, so start must run again for another fix. Failures share one
 * handler: a toast after 3 seconds, then SearchCityActivity after 5, with the auto-location flag
 * cleared.
 */
package com.brivanix.weather.weatherproject.manager;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.widget.Toast;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.activity.MainAppActivity;
import com.brivanix.weather.weatherproject.activity.SearchCityActivity;
import com.brivanix.weather.weatherproject.bean.CityANDIdBean;
import com.brivanix.weather.weatherproject.bean.CityNameBean;
import com.brivanix.weather.weatherproject.utils.Analytics;
import com.brivanix.weather.weatherproject.utils.AndroidUtils;
import com.brivanix.weather.weatherproject.utils.Firebase;
import com.brivanix.weather.weatherproject.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;
import java.util.Locale;

public class MyLocationManager implements LocationListener {

    private LocationManager locationManager;
    private Context context;
    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs this object, and that thread must have one. Message 0 shows the failure toast and
     * message 1 opens manual city search. Failure paths send both, 3 and 5 seconds out, so the
     * toast appears before the screen switch.
     */
    private Handler mhandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    Toast.makeText(context,R.string.locate_fail,Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    try {
                        Analytics.getInstance(context).sendEvent("自动定位失败new", "跳转到SearchCityActivity");
                        Firebase.getInstance(context).logEvent("自动定位失败new", "跳转到SearchCityActivity");
                        Intent intent = new Intent(context, SearchCityActivity.class);
                        // NEW_TASK lets context be a non-Activity context. An
                        // AndroidRuntimeException from startActivity is swallowed, leaving only
                        // the earlier toast.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    }catch (AndroidRuntimeException e){
                        // ignored
                    }
                    break;
            }
        }
    };
    // 定位的最小时间间隔为1秒
    private static final long MIN_TIME = 1000;
    // 定位的最小位移10米
    private static final float MIN_DISTANCE = 10;

    /**
     * Keeps the context for toasts, preferences, analytics, broadcasts and starting activities;
     * nothing is registered until start.
     */
    public MyLocationManager(Context context) {
        this.context = context;
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null fix is only reported here. The checks below decide whether updates stop.
        if (location == null) {
            Analytics.getInstance(context).sendEvent("自动定位失败new", "location==null");
            Firebase.getInstance(context).logEvent("自动定位失败new", "location==null");
        }
        // On the first app open only the coordinates are saved and updates stop. This branch makes
        // no city lookup or weather request, even when location is null.
        if (SharedPreferencesUtils.getIsFirstOpenApp(context)) {
            if (location != null){
                double longitude = location.getLongitude();
                double latitude = location.getLatitude();
                Log.e("longtitude", longitude + "");
                Log.e("latitude", latitude + "");
                SharedPreferencesUtils.setAutoLocationData(context, latitude, longitude);
            }
            stop();
            return;
        }

        double longitude;
        double latitude;
        if (location != null){
            longitude = location.getLongitude();
            latitude = location.getLatitude();
            Log.e("longtitude", longitude + "");
            Log.e("latitude", latitude + "");
            SharedPreferencesUtils.setAutoLocationData(context, latitude, longitude);
            // The latitude is compared as text. A latitude that prints as 4.9E-324 is treated as a
            // failed fix: the auto-location flag is cleared and both delayed failure messages are
            // queued. The coordinates were already saved just above, before this check.
            if("4.9E-324".equals(location.getLatitude()+"")) {
                SharedPreferencesUtils.setAutoLocation(context, false);
                mhandler.sendEmptyMessageDelayed(0, 3000);
                mhandler.sendEmptyMessageDelayed(1, 5000);
                Analytics.getInstance(context).sendEvent("自动定位失败new", "4.9E-324");
                Firebase.getInstance(context).logEvent("自动定位失败new", "4.9E-324");
                stop();
                return;
            }
            // Without network the method returns before stop, so the listener stays registered and
            // a later fix retries the lookup. A null location returns the same way through the
            // else below.
            if(!AndroidUtils.isNetworkAvailable(context)) {
                Analytics.getInstance(context).sendEvent("自动定位失败new", "没有网");
                return;
            }
        }else
            return;

        // Only the bare language code is checked, so en_US and en_GB both take the OpenWeatherMap
        // branch. Every other language goes to geocoding with that code.
        String lang = Locale.getDefault().getLanguage();

        String weather_url;
        if ("en".equals(lang)) {
            // %1s, %2s and %3s are width specifiers applied to latitude, longitude and app id in
            // order, not argument indexes. Each value is at least one character long, so nothing
            // is padded, and replaceAll then removes any spaces. Example: 51.5 and -0.12 give
            // lat=51.5&lon=-0.12.
            String format = String.format("http://api.openweathermap.org/data/2.5/weather?lat=%1s&lon=%2s&mode=json&units=metric&appid=%3s",
                    latitude, longitude, "YOUR_OPENWEATHERMAP_APP_ID");
            weather_url = format.replaceAll(" ", "");
            Log.v("weather_url", "weather_url:" + weather_url);
            HttpUtils httpUtils = new HttpUtils();
            // Both lookups use a 10000 ms timeout.
            httpUtils.configTimeout(10000);
            httpUtils.send(HttpRequest.HttpMethod.GET, weather_url, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.e("current_location", responseInfo.result);

                    Gson gson = new Gson();
                    try {
                        // Only the name field of the reply is used here. Gson errors are routed to
                        // onFailure with a null exception, giving the same toast, search screen
                        // and broadcast as a network failure.
                        CityANDIdBean cityANDIdBean = gson.fromJson(responseInfo.result, CityANDIdBean.class);
                        if (cityANDIdBean !=null) {
                            String name = cityANDIdBean.getName();
                            Analytics.getInstance(context).sendEvent("定位的城市", name);
                            // Marks the located entry with the fixed AUTO_LOCATION_CITY_ID, the
                            // same id passed to requestCurrentWeather on the next line.
                            SharedPreferencesUtils.setAutoLocationCityId(context, MainAppActivity.AUTO_LOCATION_CITY_ID);
                            //请求当前定位位置的天气
                            WeatherWrapper.getInstance().requestCurrentWeather(latitude, longitude, context, false, MainAppActivity.AUTO_LOCATION_CITY_ID, name);
                            Analytics.getInstance(context).sendEvent("自动定位请求天气new", "成功");
                            Firebase.getInstance(context).logEvent("自动定位请求天气new", "成功");

                            if (SharedPreferencesUtils.getIsFirstOpenApp(context)) {
                                Analytics.getInstance(context).sendEvent("第一次进入new", "所有数据加载成功");
                                Firebase.getInstance(context).logEvent("第一次进入new", "所有数据加载成功");
                            }
                        } else {
                            Analytics.getInstance(context).sendEvent("自动定位请求天气new", "cityANDIdBean==null");
                        }
                    } catch (IllegalStateException e) {
                        onFailure(null, e.getMessage());
                    } catch (JsonSyntaxException e) {
                        onFailure(null, e.getMessage());
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // The failure path queues the toast and search screen, clears auto-location,
                    // logs the error text s and broadcasts weather_fail_action.
                    mhandler.sendEmptyMessageDelayed(0,3000);
                    mhandler.sendEmptyMessageDelayed(1,5000);
                    SharedPreferencesUtils.setAutoLocation(context, false);
                    Firebase.getInstance(context).logEvent("第一次进入new", "失败", s);
                    Analytics.getInstance(context)._sendEvent("自动定位请求天气new", "失败", s);
                    context.sendBroadcast(new Intent("weather_fail_action"));
                }
            });
        } else {
            // Coordinates are concatenated in Double's default string form, and lang selects the
            // language of the returned names.
            weather_url = "http://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude + "&sensor=false&language=" + lang;
            Log.v("weather_url", "weather_url:" + weather_url);
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(10000);
            httpUtils.send(HttpRequest.HttpMethod.GET, weather_url, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.e("current_location", responseInfo.result);

                    Gson gson = new Gson();
                    try {
                        CityNameBean cityNameBean = gson.fromJson(responseInfo.result, CityNameBean.class);
                        // Empty results make needUpdate false and nothing happens: there is no
                        // weather request and no failure handling.
                        boolean needUpdate = (cityNameBean != null)
                                && (cityNameBean.getResults().size() > 0);
                        if (needUpdate) {
                            String cityName;
                            CityNameBean.ResultsBean resultsBean = cityNameBean.getResults().get(0);
                            List<CityNameBean.ResultsBean.AddressComponentsBean> address_components = resultsBean.getAddress_components();
                            // The city is the short_name of the third address component. A list of
                            // 5 components uses index 2; a list of 2 is ignored without calling
                            // onFailure.
                            if (address_components.size() > 2) {
                                CityNameBean.ResultsBean.AddressComponentsBean addressComponentsBean = address_components.get(2);
                                cityName = addressComponentsBean.getShort_name();

                                SharedPreferencesUtils.setAutoLocationCityId(context, MainAppActivity.AUTO_LOCATION_CITY_ID);

                                //请求当前定位位置的天气
                                WeatherWrapper.getInstance().requestCurrentWeather(latitude, longitude, context, false, MainAppActivity.AUTO_LOCATION_CITY_ID, cityName);
                                Analytics.getInstance(context).sendEvent("自动定位请求天气new", "成功");
                                Firebase.getInstance(context).logEvent("自动定位请求天气new", "成功");

                                if (SharedPreferencesUtils.getIsFirstOpenApp(context)) {
                                    Analytics.getInstance(context).sendEvent("第一次进入new", "所有数据加载成功");
                                    Firebase.getInstance(context).logEvent("第一次进入new", "所有数据加载成功");

                                }
                            }
                        }
                    } catch (IllegalStateException e) {
                        onFailure(null, e.getMessage());
                    } catch (JsonSyntaxException e) {
                        onFailure(null, e.getMessage());
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // Same as the English branch's failure path, except that no Analytics event is
                    // sent.
                    mhandler.sendEmptyMessageDelayed(0,3000);
                    mhandler.sendEmptyMessageDelayed(1,5000);
                    SharedPreferencesUtils.setAutoLocation(context, false);
                    Firebase.getInstance(context).logEvent("第一次进入new", "失败", s);
                    context.sendBroadcast(new Intent("weather_fail_action"));
                }
            });
        }


        // Runs right after the lookup is queued, not when it finishes. The listener is therefore
        // removed and the refresh time recorded even if the lookup later fails.
        stop();
        SharedPreferencesUtils.setRefreshTime(context, System.currentTimeMillis());

    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @SuppressWarnings("ResourenceType")
    public void start() {
        // Needs location permission; without it requestLocationUpdates throws SecurityException,
        // which is not caught here. Only the network provider is used. When the device has none,
        // the failure messages are queued at once.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
            Log.i("正在定位", "正在定位");
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME,
                    MIN_DISTANCE, this);
        }else {
            mhandler.sendEmptyMessageDelayed(0,3000);
            mhandler.sendEmptyMessageDelayed(1,5000);
        }
    }

    /**
     * Nulling locationManager makes later calls do nothing until start runs again.
     */
    public void stop() {
        if (locationManager != null) {
            // 移除定位监听器
            locationManager.removeUpdates(this);
            locationManager = null;
        }
    }


}
