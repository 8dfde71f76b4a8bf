/*
 * Fetches weather for a coordinate from the AccuWeather API through the shared Retrofit
 * WeatherApi, converts it into the app's current, hourly and daily records, and saves them with
 * MyDBUtils under a city id. Each full chain resolves the coordinate to a location key, then asks
 * in turn for current conditions, the 10-day forecast, the 12-hour forecast and alerts. Each
 * flatMap step stores its response in an instance field that the final map step reads through
 * saveCurrently, saveHourly and saveDaily. Lighter chains fetch only the current temperature or a
 * radar image, and results go back through OnResult or a Handler.
 */
package com.brivanix.weather.weatherproject.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brivanix.weather.weatherproject.MyApplication;
import com.brivanix.weather.weatherproject.activity.MainAppActivity;
import com.brivanix.weather.weatherproject.api.WeatherApi;
import com.brivanix.weather.weatherproject.bean.CityNameBean;
import com.brivanix.weather.weatherproject.bean.WeatherNewCurrently;
import com.brivanix.weather.weatherproject.bean.WeatherNewDay;
import com.brivanix.weather.weatherproject.bean.WeatherNewHour;
import com.brivanix.weather.weatherproject.bean.accu.Accu12HourWeatherBean;
import com.brivanix.weather.weatherproject.bean.accu.AccuAlertBean;
import com.brivanix.weather.weatherproject.bean.accu.CurrentWeatherBean;
import com.brivanix.weather.weatherproject.bean.accu.LocationBean;
import com.brivanix.weather.weatherproject.bean.accu.RadarImgBean;
import com.brivanix.weather.weatherproject.fragment.RadarFragment;
import com.brivanix.weather.weatherproject.bean.accu.Weather10DailyBean;
import com.brivanix.weather.weatherproject.utils.AccWeatherIconUtil;
import com.brivanix.weather.weatherproject.utils.Analytics;
import com.brivanix.weather.weatherproject.utils.EncryptUtil;
import com.brivanix.weather.weatherproject.utils.Firebase;
import com.brivanix.weather.weatherproject.utils.LogUtils;
import com.brivanix.weather.weatherproject.utils.MyDBUtils;
import com.brivanix.weather.weatherproject.utils.RetrofitUtil;
import com.brivanix.weather.weatherproject.utils.RxUtil;
import com.brivanix.weather.weatherproject.utils.SharedPreferencesUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import io.reactivex.Flowable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Accu天气
 */

public class AccuWeatherManager {

    /**
     * Static and shared by every manager instance; whichever constructor runs first fills it from
     * RetrofitUtil, and later constructors leave it as is.
     */
    private static WeatherApi mWeatherService;
    /**
     * Created when the class loads, so this construction is the first to fill mWeatherService.
     */
    private static AccuWeatherManager mInstance = new AccuWeatherManager();
    private AccuWeatherManager() {
        if (mWeatherService == null) {
            mWeatherService = RetrofitUtil.getInstance().getWeather();
        }
    }

    /**
     * The next fields hold the responses of one request chain: earlier flatMap steps write them
     * and the final map step reads them. Two chains running on the same instance would overwrite
     * each other's values.
     */
    private List<Accu12HourWeatherBean> mAccu12HourWeatherBeenList;
    private Weather10DailyBean mWeather10DailyBean;
    private AccuAlertBean mAccuAlertBean;
    private List<CurrentWeatherBean> mCurrentWeatherBeen;
    private WeatherNewCurrently mWeatherCurrent = null;
    private LocationBean mLocationBean;
    /**
     * AccuWeather location key taken from the geo-position response; every later request in a
     * chain is keyed by it.
     */
    private String localId;

    /**
     * Builds a new manager on every call, so each caller's chain writes its own copy of the
     * response fields; only mWeatherService is shared between them.
     */
    public static AccuWeatherManager getInstance() {
        return new AccuWeatherManager();
    }

    /**
     * Callback for the chains below: onSuccess receives the first current-conditions entry, and
     * onError receives either "no data" or an exception message.
     */
    public interface OnResult {
        void onSuccess(CurrentWeatherBean bean);
        void onError(String msg);
    }

    /**
     * Thin pass-through to the Retrofit service; the returned Flowable does nothing until
     * something subscribes to it.
     */
    public Flowable<List<CurrentWeatherBean>> getCurrentWeather(String localId, String accuWeatherKey, String language, String details) {
        return mWeatherService.getCurrentConditions(localId, accuWeatherKey, language, details);
    }

    /**
     * Same pass-through for the 10-day forecast; the chains below always pass "false" as metric.
     */
    public Flowable<Weather10DailyBean> get10DayWeather(String localId, String accuWeatherKey, String language, String details, String metric) {
        return mWeatherService.get10DayForecasts(localId, accuWeatherKey, language, details, metric);
    }

    /**
     * Runs the full five-request chain for a coordinate and saves the results under city_id. Each
     * step needs the location key from the first request, which is why they are chained with
     * flatMap rather than sent in parallel. Saving waits for the last step because saveCurrently
     * reads the current, daily and alert responses together. An error in any request skips the
     * rest of the chain and goes to the error consumer.
     */
    public void getCurrentWeather(final Context context, final int city_id, final double mLatitude, final double mLongitude, final OnResult mOnResult) {

        // Builds a language tag from the default locale, e.g. en_US becomes "en-US"; the same tag
        // is sent with every request of this chain.
        String language = Locale.getDefault().toString().replace("_", "-");
        System.out.println(language + "-----------------");
        Firebase.getInstance(MyApplication.mContext).logEvent("Accu统计数据请求", "getGeoPosition");
        mWeatherService.getGeoPosition(EncryptUtil.getAccuWeatherKey(), mLatitude + "," + mLongitude, language, "true", "false")
                .flatMap(new Function<LocationBean, Flowable<List<CurrentWeatherBean>>>() {
                    @Override
                    public Flowable<List<CurrentWeatherBean>> apply(@NonNull LocationBean locationBean) throws Exception {
                        // Cached for the final map step, which takes the saved city name from it.
                        mLocationBean = locationBean;
                        localId = mLocationBean.getKey();
                        Firebase.getInstance(MyApplication.mContext).logEvent("Accu统计数据请求", "使用getCurrentWeather");
                        return getCurrentWeather(localId, EncryptUtil.getAccuWeatherKey(), language, "true");
                    }
                })
                .flatMap(new Function<List<CurrentWeatherBean>, Flowable<Weather10DailyBean>>() {
                    @Override
                    public Flowable<Weather10DailyBean> apply(@NonNull List<CurrentWeatherBean> currentWeatherBeen) throws Exception {
                        // Kept so that both saveCurrently and the success consumer can read the
                        // first entry after the chain ends.
                        mCurrentWeatherBeen = currentWeatherBeen;
                        Firebase.getInstance(MyApplication.mContext).logEvent("Accu统计数据请求", "使用get10DayWeather");
                        return get10DayWeather(localId, EncryptUtil.getAccuWeatherKey(), language, "true", "false");
                    }
                })
                .flatMap(new Function<Weather10DailyBean, Flowable<List<Accu12HourWeatherBean>>>() {
                    @Override
                    public Flowable<List<Accu12HourWeatherBean>> apply(@NonNull Weather10DailyBean weather10DailyBean) throws Exception {
                        // Day 0 of this forecast also supplies today's precipitation chance,
                        // sunrise, sunset and min/max for the current record.
                        mWeather10DailyBean = weather10DailyBean;
                        Firebase.getInstance(MyApplication.mContext).logEvent("Accu统计数据请求", "使用get12HourWeather");
                        return mWeatherService.get12HourWeather(localId, EncryptUtil.getAccuWeatherKey(), language, "true", "false");
                    }
                })
                .flatMap(new Function<List<Accu12HourWeatherBean>, Flowable<List<AccuAlertBean>>>() {
                    @Override
                    public Flowable<List<AccuAlertBean>> apply(@NonNull List<Accu12HourWeatherBean> accu12HourWeatherBeen) throws Exception {
                        // Read later by saveHourly.
                        mAccu12HourWeatherBeenList = accu12HourWeatherBeen;
                        Firebase.getInstance(MyApplication.mContext).logEvent("Accu统计数据请求", "使用getAccuAlertBeanFlowable");
                        return getAccuAlertBeanFlowable(localId, EncryptUtil.getAccuWeatherKey(), language, "true");
                    }
                })
                .map(new Function<List<AccuAlertBean>, String>() {
                    @Override
                    public String apply(@NonNull List<AccuAlertBean> accuAlertBeen) throws Exception {
                        // Only the first alert is kept; a null or empty list clears any alert left
                        // from an earlier run so that no stale alert is saved.
                        if (accuAlertBeen != null && accuAlertBeen.size() > 0) {
                            mAccuAlertBean = accuAlertBeen.get(0);
                        }else {
                            mAccuAlertBean = null;
                        }

                        // The city name falls back to the English name when the localized name is
                        // empty; e.g. localized "" and English "Paris" saves "Paris".
                        saveCurrently(context, mLatitude, mLongitude, city_id, TextUtils.isEmpty(mLocationBean.getLocalizedName()) ?
                                mLocationBean.getEnglishName() : mLocationBean.getLocalizedName());
                        LogUtils.e("save name ---------------------->> " +
                                (TextUtils.isEmpty(mLocationBean.getLocalizedName()) ?
                                mLocationBean.getEnglishName() : mLocationBean.getLocalizedName()));
                        // The hourly and daily saves each return early on their own when their
                        // data is missing, so one empty forecast does not block the other save.
                        saveHourly(context, city_id);
                        saveDaily(context, city_id);
                        return "ok";
                    }
                })
                .compose(RxUtil.<String>rxSchedulerHelper())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        if (s.equals("ok")) {
                            // The map step always emits "ok", so success here depends only on
                            // whether current conditions came back non-empty; an empty list
                            // reports "no data" even though the forecasts may already be saved.
                            if (mCurrentWeatherBeen != null && mCurrentWeatherBeen.size() > 0) {
                                LogUtils.e("-------------保存成功！");
                                mOnResult.onSuccess(mCurrentWeatherBeen.get(0));
                            } else {
                                mOnResult.onError("no data");
                            }
                        }else {
                            mOnResult.onError("no data");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull final Throwable throwable) throws Exception {
                        System.out.println("返回失败...");
                        // Records the failure message with the Firebase helper before the caller
                        // is told.
                        Firebase.getInstance(context).logEvent("异常日志", "发送AccuWeather请求异常", throwable.getMessage());
                        mOnResult.onError(throwable.getMessage());
                    }
                });


    }

    /**
     * Merges the first current-conditions entry, day 0 of the daily forecast and the first alert
     * into one WeatherNewCurrently row. It returns without saving when either the current list or
     * the daily list is null or empty. The row is written with saveOrUpdateCurrentCity, keyed by
     * the city id set here.
     */
    private void saveCurrently(Context context, double mLatitude, double mLongitude, int city_id, String localizedName) {
        if (mCurrentWeatherBeen == null || mCurrentWeatherBeen.size() <= 0 || mWeather10DailyBean == null
                || mWeather10DailyBean.getDailyForecasts() == null || mWeather10DailyBean.getDailyForecasts().size() <= 0)
            return;
        Weather10DailyBean.DailyForecastsBean mDailyForecastsBean = mWeather10DailyBean.getDailyForecasts().get(0);
        CurrentWeatherBean currentWeatherBean = mCurrentWeatherBeen.get(0);

        WeatherNewCurrently weatherCurrent = new WeatherNewCurrently();
        weatherCurrent.setCity_id(city_id);
        // Temperatures, wind speed, dew point, precipitation and visibility use the imperial
        // values of the response, while pressure further down uses the metric value.
        weatherCurrent.setTemperature(currentWeatherBean.getTemperature().getImperial().getValue());
        weatherCurrent.setLon(mLongitude);
        weatherCurrent.setLat(mLatitude);
        weatherCurrent.setCityName(localizedName);
        weatherCurrent.setRefreshTime(System.currentTimeMillis());

        // Several numeric fields are stored as strings through String.valueOf, so a reader has to
        // parse them back.
        weatherCurrent.setWindSpeed(String.valueOf(currentWeatherBean.getWind().getSpeed().getImperial().getValue()));
        weatherCurrent.setSummary(currentWeatherBean.getWeatherText());
        weatherCurrent.setApparentTemperature(currentWeatherBean.getRealFeelTemperature().getImperial().getValue());
        weatherCurrent.setCloudCover(String.valueOf(currentWeatherBean.getCloudCover()));
        weatherCurrent.setDewPoint(String.valueOf(currentWeatherBean.getDewPoint().getImperial().getValue()));
        // The response gives humidity as a percentage and the record keeps a fraction, e.g. 65
        // becomes "0.65".
        weatherCurrent.setHumidity(String.valueOf(currentWeatherBean.getRelativeHumidity() / 100.));
        // Maps the AccuWeather icon number to the app's own icon through AccWeatherIconUtil's map;
        // a number missing from the map gives a null icon.
        weatherCurrent.setIcon(AccWeatherIconUtil.getInstance().getAccuIconMap().get(currentWeatherBean.getWeatherIcon()));
        // Storm distance and ozone have no source here, so they are saved as empty strings.
        weatherCurrent.setNearestStormDistance("");
        weatherCurrent.setOzone("");
        // Precipitation over the last hour fills the intensity field.
        weatherCurrent.setPrecipIntensity(currentWeatherBean.getPrecip1hr().getImperial().getValue());
        // The chance of precipitation comes from the daytime part of the day-0 forecast, not from
        // current conditions.
        weatherCurrent.setPrecipProbability(mDailyForecastsBean.getDay().getPrecipitationProbability());
        weatherCurrent.setPrecipType("rain");
        // Pressure is saved from the metric value, unlike the other measures here.
        weatherCurrent.setPressure(currentWeatherBean.getPressure().getMetric().getValue());
        // Epoch seconds as given by the response.
        weatherCurrent.setTime(currentWeatherBean.getEpochTime());
        weatherCurrent.setVisibility(String.valueOf(currentWeatherBean.getVisibility().getImperial().getValue()));
        // Sunrise and sunset use the epoch fields here, while saveDaily stores the plain rise and
        // set fields.
        weatherCurrent.setSunriseTime(mDailyForecastsBean.getSun().getEpochRise());
        weatherCurrent.setSunsetTime(mDailyForecastsBean.getSun().getEpochSet());
        // Today's min and max come from the daily forecast, because current conditions carry only
        // a single temperature.
        weatherCurrent.setTemperatureMin(mDailyForecastsBean.getTemperature().getMinimum().getValue());
        weatherCurrent.setTemperatureMax(mDailyForecastsBean.getTemperature().getMaximum().getValue());

        // Only the first alert and its first area are used. Without one, the title is null (the
        // readers' mark for "no alert") and the description and link are empty strings.
        if (mAccuAlertBean != null && mAccuAlertBean.getArea() != null && mAccuAlertBean.getArea().size() > 0) {
            weatherCurrent.setDescription(mAccuAlertBean.getArea().get(0).getText());
            weatherCurrent.setTitle(mAccuAlertBean.getDescription().getLocalized());
            weatherCurrent.setUri(mAccuAlertBean.getMobileLink());
        }else {
            weatherCurrent.setDescription("");
            weatherCurrent.setTitle(null);
            weatherCurrent.setUri("");
        }

        //保存到表单
        MyDBUtils.saveOrUpdateCurrentCity(context, weatherCurrent);
    }

    /**
     * Converts every 12-hour forecast entry into a WeatherNewHour row for city_id, then saves the
     * whole list in one call. A null or empty list saves nothing.
     */
    private void saveHourly(Context context, int city_id) {
        if (mAccu12HourWeatherBeenList == null || mAccu12HourWeatherBeenList.size() <= 0)
            return;
        List<WeatherNewHour> hours = new ArrayList<>();

        // List order is kept, so rows are saved in the order the API returned the hours.
        for (int i = 0; i < mAccu12HourWeatherBeenList.size(); i++) {
            WeatherNewHour mHour = new WeatherNewHour();

            mHour.setCity_id(city_id);
            mHour.setVisibility(String.valueOf(mAccu12HourWeatherBeenList.get(i).getVisibility().getValue()));
            mHour.setWindSpeed(String.valueOf(mAccu12HourWeatherBeenList.get(i).getWind().getSpeed().getValue()));
            mHour.setWindBearing(String.valueOf(mAccu12HourWeatherBeenList.get(i).getWind().getDirection().getDegrees()));
            mHour.setTime(mAccu12HourWeatherBeenList.get(i).getEpochDateTime());
            mHour.setCloudCover(String.valueOf(mAccu12HourWeatherBeenList.get(i).getCloudCover()));
            // Same percentage-to-fraction step as the current record, e.g. 80 becomes "0.8".
            mHour.setHumidity(String.valueOf(mAccu12HourWeatherBeenList.get(i).getRelativeHumidity() / 100.));
            mHour.setDewPoint(String.valueOf(mAccu12HourWeatherBeenList.get(i).getDewPoint().getValue()));
            mHour.setSummary(mAccu12HourWeatherBeenList.get(i).getIconPhrase());
            // Uses the same icon map as the current record, so hourly and current icons match.
            mHour.setIcon(AccWeatherIconUtil.getInstance().getAccuIconMap().get(mAccu12HourWeatherBeenList.get(i).getWeatherIcon()));
            mHour.setPrecipIntensity(String.valueOf(mAccu12HourWeatherBeenList.get(i).getRain().getValue()));
            mHour.setPrecipProbability(String.valueOf(mAccu12HourWeatherBeenList.get(i).getPrecipitationProbability()));
            // Precipitation type is "rain" only when the rain amount is above zero, otherwise it
            // is empty; e.g. 0.02 gives "rain" and 0.0 gives "".
            mHour.setPrecipType(mAccu12HourWeatherBeenList.get(i).getRain().getValue() > 0. ? "rain" : "");
            mHour.setPressure("");
            mHour.setOzone("");
            mHour.setTemperature(mAccu12HourWeatherBeenList.get(i).getTemperature().getValue());

            hours.add(mHour);
        }

        // All rows for this city are passed in one call.
        MyDBUtils.saveWeatherHourByCityId(context, hours);
    }

    /**
     * Converts every day of the 10-day forecast into a WeatherNewDay row for city_id and saves the
     * list in one call. Fields the forecast does not carry are saved as empty strings or 0.
     */
    private void saveDaily(Context context, int city_id) {
        if (mWeather10DailyBean == null || mWeather10DailyBean.getDailyForecasts() == null || mWeather10DailyBean.getDailyForecasts().size() <= 0)
            return;
        // Iterates the same list that saveCurrently reads day 0 from.
        List<Weather10DailyBean.DailyForecastsBean> daily = mWeather10DailyBean.getDailyForecasts();

        List<WeatherNewDay> days = new ArrayList<>();

        for (int i = 0; i < daily.size(); i++) {
            WeatherNewDay day = new WeatherNewDay();

            day.setCity_id(city_id);
            day.setVisibility("");
            // Wind, cloud cover, summary, icon and rain all come from the daytime half of each
            // forecast day.
            day.setWindSpeed(String.valueOf(daily.get(i).getDay().getWind().getSpeed().getValue()));
            day.setWindBearing(String.valueOf(daily.get(i).getDay().getWind().getDirection().getDegrees()));
            // The plain min and max temperatures also fill the apparent-temperature fields, and
            // their times are set to 0.
            day.setApparentTemperatureMax(daily.get(i).getTemperature().getMaximum().getValue());
            day.setApparentTemperatureMin(daily.get(i).getTemperature().getMinimum().getValue());
            day.setApparentTemperatureMaxTime(0);
            day.setApparentTemperatureMinTime(0);
            day.setCloudCover(String.valueOf(daily.get(i).getDay().getCloudCover()));
            day.setHumidity("");
            day.setDewPoint("");
            day.setTime(daily.get(i).getEpochDate());
            day.setSummary(daily.get(i).getDay().getLongPhrase());
            // Plain rise and set values, unlike the epoch values used for the current record.
            day.setSunriseTime(daily.get(i).getSun().getRise());
            day.setSunsetTime(daily.get(i).getSun().getSet());
            day.setIcon(AccWeatherIconUtil.getInstance().getAccuIconMap().get(daily.get(i).getDay().getIcon()));
            day.setPrecipIntensity(String.valueOf(daily.get(i).getDay().getRain().getValue()));
            day.setPrecipProbability(String.valueOf(daily.get(i).getDay().getPrecipitationProbability()));
            day.setPrecipType(daily.get(i).getDay().getRain().getValue() > 0 ? "rain" : "");
            day.setPressure("");
            day.setTemperatureMin(daily.get(i).getTemperature().getMinimum().getValue());
            day.setTemperatureMax(daily.get(i).getTemperature().getMaximum().getValue());
            // The night half's long phrase is stored in the moon-phase field.
            day.setMoonPhase(daily.get(i).getNight().getLongPhrase());
            // Takes the first air-and-pollen entry as ozone, so every day needs at least one entry
            // in that list; an empty list throws, the chain goes to its error consumer and the
            // daily rows are not saved.
            day.setOzone(String.valueOf(daily.get(i).getAirAndPollen().get(0).getValue()));
            day.setPrecipIntensityMax(String.valueOf(daily.get(i).getDay().getRain().getValue()));
            // Hours of precipitation are stored in the max-intensity-time field, and the max
            // intensity repeats the day's rain amount.
            day.setPrecipIntensityMaxTime(String.valueOf(daily.get(i).getDay().getHoursOfPrecipitation()));

            days.add(day);
        }

        MyDBUtils.saveWeatherDayByCityId(context, days);
    }

    /**
     * 首次加载发送请求过去
     */
    public void firstRequestWeather(final float latitude, final float longitude, final Context context, final OnResult onResult) {
        // Only the bare language code is checked here, e.g. "en" for both en_US and en_GB.
        String language = Locale.getDefault().getLanguage();
        // English locales query AccuWeather directly. Other locales first ask a reverse-geocoding
        // endpoint and only call getCurrentWeather once it returns an address.
        if ("en".equals(language)) {
            System.out.println(Locale.getDefault().toString() + "-----------------");
            // Full tag sent with every AccuWeather request of this branch, e.g. en_GB becomes
            // "en-GB".
            String languageTag = Locale.getDefault().toString().replace("_", "-");
            System.out.println(languageTag + "-----------------");
            Firebase.getInstance(MyApplication.mContext).logEvent("Accu统计数据请求", "getGeoPosition");
            // Same five-step chain as getCurrentWeather, but results are saved under the
            // auto-location city id and analytics events mark the located city.
            mWeatherService.getGeoPosition(EncryptUtil.getAccuWeatherKey(), latitude + "," + longitude, languageTag, "true", "false")
                    .flatMap(new Function<LocationBean, Flowable<List<CurrentWeatherBean>>>() {
                        @Override
                        public Flowable<List<CurrentWeatherBean>> apply(@NonNull LocationBean locationBean) throws Exception {

                            mLocationBean = locationBean;
                            localId = mLocationBean.getKey();
                            // Inside this block it stores the auto-location id and sends analytics
                            // for the located city before the weather requests continue.
                            if (mLocationBean != null) {

                                String localizedName = mLocationBean.getLocalizedName();
                                // Sends the localized city name as an analytics event.
                                Analytics.getInstance(context).sendEvent("定位的城市", localizedName);

                                // The located city is saved under city id 5 below, so 5 is the
                                // auto-location city id.
                                SharedPreferencesUtils.setAutoLocationCityId(context, MainAppActivity.AUTO_LOCATION_CITY_ID);

                                Analytics.getInstance(context).sendEvent("自动定位请求天气new", "成功");

                                Firebase.getInstance(context).logEvent("自动定位请求天气new", "成功");
                            }
                            Firebase.getInstance(MyApplication.mContext).logEvent("Accu统计数据请求", "getCurrentWeather");
                            // Like the other chains, every later request is keyed by localId from
                            // this response.
                            return getCurrentWeather(localId, EncryptUtil.getAccuWeatherKey(), languageTag, "true");
                        }
                    })
                    .flatMap(new Function<List<CurrentWeatherBean>, Flowable<Weather10DailyBean>>() {
                        @Override
                        public Flowable<Weather10DailyBean> apply(@NonNull List<CurrentWeatherBean> currentWeatherBeen) throws Exception {
                            mCurrentWeatherBeen = currentWeatherBeen;
                            Firebase.getInstance(MyApplication.mContext).logEvent("Accu统计数据请求", "get10DayWeather");
                            return get10DayWeather(localId, EncryptUtil.getAccuWeatherKey(), languageTag, "true", "false");
                        }
                    })
                    .flatMap(new Function<Weather10DailyBean, Flowable<List<Accu12HourWeatherBean>>>() {
                        @Override
                        public Flowable<List<Accu12HourWeatherBean>> apply(@NonNull Weather10DailyBean weather10DailyBean) throws Exception {
                            mWeather10DailyBean = weather10DailyBean;
                            Firebase.getInstance(MyApplication.mContext).logEvent("Accu统计数据请求", "get12HourWeather");
                            return mWeatherService.get12HourWeather(localId, EncryptUtil.getAccuWeatherKey(), languageTag, "true", "false");
                        }
                    })
                    .flatMap(new Function<List<Accu12HourWeatherBean>, Flowable<List<AccuAlertBean>>>() {
                        @Override
                        public Flowable<List<AccuAlertBean>> apply(@NonNull List<Accu12HourWeatherBean> accu12HourWeatherBeen) throws Exception {
                            mAccu12HourWeatherBeenList = accu12HourWeatherBeen;
                            Firebase.getInstance(MyApplication.mContext).logEvent("Accu统计数据请求", "getAccuAlertBeanFlowable");
                            return getAccuAlertBeanFlowable(localId, EncryptUtil.getAccuWeatherKey(), languageTag, "true");
                        }
                    })
                    .map(new Function<List<AccuAlertBean>, String>() {
                        @Override
                        public String apply(@NonNull List<AccuAlertBean> accuAlertBeen) throws Exception {
                            if (accuAlertBeen != null && accuAlertBeen.size() > 0) {
                                mAccuAlertBean = accuAlertBeen.get(0);
                            }else {
                                mAccuAlertBean = null;
                            }
                            // Unlike getCurrentWeather, this saves the localized name with no
                            // English fallback, so an empty localized name is saved as empty.
                            saveCurrently(context, latitude, longitude, MainAppActivity.AUTO_LOCATION_CITY_ID, mLocationBean.getLocalizedName());
                            saveHourly(context, MainAppActivity.AUTO_LOCATION_CITY_ID);
                            saveDaily(context, MainAppActivity.AUTO_LOCATION_CITY_ID);
                            return "ok";
                        }
                    })
                    .compose(RxUtil.<String>rxSchedulerHelper())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(@NonNull String s) throws Exception {
                            // Success needs a non-empty current-conditions list, as in
                            // getCurrentWeather.
                            if (s.equals("ok")) {
                                if (mCurrentWeatherBeen != null && mCurrentWeatherBeen.size() > 0) {
                                    LogUtils.e("-------------保存成功！");
                                    onResult.onSuccess(mCurrentWeatherBeen.get(0));

                                    // The first-open analytics event is sent only after data is
                                    // saved and the caller has been notified.
                                    if (SharedPreferencesUtils.getIsFirstOpenApp(context)) {
                                        Analytics.getInstance(context).sendEvent("第一次进入new", "所有数据加载成功");
                                        Firebase.getInstance(context).logEvent("第一次进入new", "所有数据加载成功");
                                    }

                                } else {
                                    onResult.onError("no data");
                                }
                            }else {
                                onResult.onError("no data");
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull final Throwable e) throws Exception {
                            System.out.println("返回失败...");

                            // This branch sends no Firebase error event; it passes the exception
                            // message straight to the caller.
                            onResult.onError(e.getMessage());
                        }
                    });
        } else {
            // Reverse-geocodes the coordinate with the Google Maps geocoding service in the device
            // language, over plain HTTP GET.
            String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng="
                    + latitude + "," + longitude + "&sensor=false&language=" +language;
            Log.v("weather_url", "weather_url:"+url);
            HttpUtils httpUtils = new HttpUtils();
            // Timeout for the geocoding request, in milliseconds: 10000 is 10 seconds.
            httpUtils.configTimeout(10000);
            // HttpUtils calls back asynchronously; onSuccess gets the raw JSON string and
            // onFailure gets the error text.
            httpUtils.send(HttpRequest.HttpMethod.GET, url,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                            Log.e("current_location",stringResponseInfo.result);
                            Gson gson = new Gson();
                            try{
                                CityNameBean cityNameBean;
                                // Gson throws JsonSyntaxException on malformed JSON and can throw
                                // IllegalStateException on a shape mismatch; both are caught below
                                // and reported through onError.
                                cityNameBean = gson.fromJson(stringResponseInfo.result, CityNameBean.class);
                                // Needs at least one result with at least three address
                                // components. Otherwise this returns without calling onResult.
                                if(cityNameBean == null || cityNameBean.getResults().size() <= 0)
                                    return;
                                List<CityNameBean.ResultsBean.AddressComponentsBean> addressComponents =
                                        cityNameBean.getResults().get(0).getAddress_components();
                                if(addressComponents.size() <= 2)
                                    return;

                                // The geocoded address is used only as a check; the weather chain
                                // that follows names the city from AccuWeather's own location.
                                SharedPreferencesUtils.setAutoLocationCityId(context, MainAppActivity.AUTO_LOCATION_CITY_ID);
                                // onResult is handed on, so the caller's success or error comes
                                // from this AccuWeather chain, not from the geocoding reply.
                                getCurrentWeather(context, MainAppActivity.AUTO_LOCATION_CITY_ID, latitude, longitude, onResult);

                                Analytics.getInstance(context).sendEvent("自动定位请求天气new", "成功");

                                Firebase.getInstance(context).logEvent("自动定位请求天气new", "成功");

                                // Unlike the English branch, this first-open event is sent as soon
                                // as the weather chain starts, before its data is saved.
                                if (SharedPreferencesUtils.getIsFirstOpenApp(context)) {
                                    Analytics.getInstance(context).sendEvent("第一次进入new", "所有数据加载成功");
                                    Firebase.getInstance(context).logEvent("第一次进入new", "所有数据加载成功");
                                }

                            } catch (IllegalStateException e) {
                                onResult.onError(e.getMessage());
                            } catch (JsonSyntaxException e) {
                                onResult.onError(e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            // Passes the xUtils failure text to the caller unchanged.
                            onResult.onError(s);
                        }
                    });
        }
    }

    /**
     * Pass-through for the alerts request; the chains keep only the first alert of the list.
     */
    public Flowable<List<AccuAlertBean>> getAccuAlertBeanFlowable(String localId, String accuWeatherKey, String language, String details) {
        return mWeatherService.getAlertWeather(localId, accuWeatherKey, language, details);
    }

    /**
     * Lighter chain that only resolves the location and fetches current conditions; it saves
     * nothing to the database. city_id is not used in the body.
     */
    public void getCurrentTem(final Context context, int city_id, double mLatitude, double mLongitude, final OnResult onResult) {

        System.out.println(Locale.getDefault().toString() + "-----------------");
        // Same locale-to-tag conversion as the other chains, e.g. en_US becomes "en-US".
        String language = Locale.getDefault().toString().replace("_", "-");
        System.out.println(language + "-----------------");
        Firebase.getInstance(MyApplication.mContext).logEvent("Accu统计数据请求", "getGeoPosition");
        // Also stores the location key and bean in this instance's fields, as the full chains do.
        mWeatherService.getGeoPosition(EncryptUtil.getAccuWeatherKey(), mLatitude + "," + mLongitude, language, "true", "false")
                .flatMap(new Function<LocationBean, Flowable<List<CurrentWeatherBean>>>() {
                    @Override
                    public Flowable<List<CurrentWeatherBean>> apply(@NonNull LocationBean locationBean) throws Exception {
                        mLocationBean = locationBean;
                        localId = mLocationBean.getKey();
                        Firebase.getInstance(MyApplication.mContext).logEvent("Accu统计数据请求", "getCurrentWeather");
                        return getCurrentWeather(localId, EncryptUtil.getAccuWeatherKey(), language, "true");
                    }
                })
                .compose(RxUtil.<List<CurrentWeatherBean>>rxSchedulerHelper())
                .subscribe(new Consumer<List<CurrentWeatherBean>>() {
                    @Override
                    public void accept(@NonNull List<CurrentWeatherBean> currentWeatherBeans) throws Exception {
                        if (currentWeatherBeans != null && currentWeatherBeans.size() > 0) {
                            // Narrows the imperial temperature from double to float before storing
                            // it in preferences.
                            float cur_temp = (float) currentWeatherBeans.get(0).getTemperature().getImperial().getValue();
                            // Preferences keep only the latest reading, so each success overwrites
                            // the previous one.
                            SharedPreferencesUtils.setAccuWeatherTem(context, cur_temp);
                            onResult.onSuccess(currentWeatherBeans.get(0));
                        }else {
                            onResult.onError("no data");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Any failure in either request is reported as "no data"; the exception
                        // message is dropped.
                        onResult.onError("no data");
                    }
                });
    }

    /**
     * Resolves the location, fetches radar/satellite image data and loads the first image into
     * imageView, reporting progress to handler with RadarFragment's message codes. The returned
     * subscription is not kept, which the lint suppression covers.
     */
    @SuppressLint("CheckResult")
    public void getRadarImg(final Context context, double mLatitude, double mLongitude, final ImageView imageView, final Handler handler) {
        // Without a context for Glide or a view to load into there is nothing to do, so no request
        // is sent and no message is posted.
        if (context == null || imageView == null) {
            return;
        }
        Firebase.getInstance(MyApplication.mContext).logEvent("Accu统计数据请求", "getRadarImg");
        // Built outside the chain because both the geo-position request and the radar request send
        // it.
        String language = Locale.getDefault().toString().replace("_", "-");
        Firebase.getInstance(MyApplication.mContext).logEvent("Accu统计数据请求", "getGeoPosition");
        mWeatherService.getGeoPosition(EncryptUtil.getAccuWeatherKey(), mLatitude + "," + mLongitude, language, "true", "false")
                .flatMap(new Function<LocationBean, Flowable<RadarImgBean>>() {
                    @Override
                    public Flowable<RadarImgBean> apply(@NonNull LocationBean locationBean) throws Exception {
                        mLocationBean = locationBean;
                        localId = mLocationBean.getKey();
                        if (mLocationBean != null) {
                            // Stores the located city's id 5 as the auto-location id, like
                            // firstRequestWeather.
                            SharedPreferencesUtils.setAutoLocationCityId(context, MainAppActivity.AUTO_LOCATION_CITY_ID);

                        }
                        Firebase.getInstance(MyApplication.mContext).logEvent("Accu统计数据请求", "getRadarImg");
                        // Asks for the 480x480 radar image size for the resolved location key.
                        return mWeatherService.getRadarImg("480x480", localId, EncryptUtil.getAccuWeatherKey(), language);
                    }
                })
                .compose(RxUtil.<RadarImgBean>rxSchedulerHelper())
                .subscribe(new Consumer<RadarImgBean>() {
                    @Override
                    public void accept(@NonNull RadarImgBean radarImgBean) throws Exception {
                        // When the satellite image list is null or empty, nothing is loaded and
                        // handler gets no message, so the fragment sees neither success nor error.
                        if (radarImgBean != null) {
                            if (radarImgBean.getSatellite() != null && radarImgBean.getSatellite().getImages() != null
                                    && radarImgBean.getSatellite().getImages().size() > 0) {
                                final List<RadarImgBean.SatelliteBean.ImagesBean> images = radarImgBean.getSatellite().getImages();
                                // Message.obtain reuses a pooled Message instead of allocating a
                                // new one.
                                Message msg = Message.obtain();
                                // The whole image list goes to the handler as a JSON string, so
                                // the receiver must parse it back with Gson into the same
                                // ImagesBean type.
                                msg.obj = new Gson().toJson(images);
                                msg.what = RadarFragment.GET_DATA_SUCCESS;
                                handler.sendMessage(msg);
                                // Only the first image is loaded here; the handler receives the
                                // full list through the message sent above.
                                Glide.with(context).load(images.get(0).getUrl()).listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        // Returning false lets Glide handle the failure as usual;
                                        // no error message is sent to handler in this case.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        // Assumes the view sits in a FrameLayout; the cast throws
                                        // for any other parent layout type.
                                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                                        layoutParams.width = MyApplication.SCREEN_WIDTH;
                                        // Keeps the image's aspect ratio at full screen width with
                                        // integer math, e.g. a width of 1080 and a 480x300 image
                                        // give a height of 1080 * 300 / 480 = 675.
                                        layoutParams.height = layoutParams.width * resource.getIntrinsicHeight()/resource.getIntrinsicWidth();
                                        layoutParams.gravity = Gravity.CENTER;
                                        imageView.setLayoutParams(layoutParams);
                                        handler.sendEmptyMessage(RadarFragment.LOAD_IMG_SUCCESS);
                                        // Returning false lets Glide still set the drawable into
                                        // imageView after the size change.
                                        return false;
                                    }
                                }).into(imageView);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Any failure in the location or radar request reports LOAD_IMG_ERROR; the
                        // exception itself is dropped.
                        handler.sendEmptyMessage(RadarFragment.LOAD_IMG_ERROR);
                    }
                });
    }
}
