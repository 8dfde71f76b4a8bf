/*
 * Keeps the app's settings and small saved state (units, reminder time, location, guide and
 * first-run flags, timestamps, cached text) in the default SharedPreferences, through static
 * getter and setter pairs. Every method uses the given Context, or falls back to
 * MyApplication.mContext when it is null, so callers without a Context can still read and write.
 * Keys come from the private Shared_Name constants, and each getter supplies its own default for a
 * missing key, which is how "never set" and first-run state are expressed. Setters use either
 * apply() or commit(); both update the in-memory values at once, so a getter called right after a
 * setter in the same process sees the new value. Two setters also report the change to analytics
 * before writing.
 */
package com.brivanix.weather.weatherproject.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brivanix.weather.weatherproject.MyApplication;

/**
 * Holds no instance state; all reads and writes go through the default preferences file of the
 * resolved Context, so values are shared with any other code that reads that same file.
 */
public class SharedPreferencesUtils {
    public static final String SHARED_NAME = "weather";
    /**
     * The string values, not the constant names, are the keys stored on disk, so changing a string
     * makes values saved earlier unreachable under the new key. A key must always be read with the
     * same type it was written with, because SharedPreferences throws ClassCastException when, for
     * example, getInt reads a key that putBoolean stored.
     */
    private interface Shared_Name {
        String BG_RES = "bg_res";
        String DIALOG_SHOW_TIME = "dialog_show_time";
        String DIALOG_ENABLE = "dialog_enable";
        String IS_FIRST_ENTER = "is_first_enter";
        String SEARCH_CITY_ID = "search_city_id";
        String NEWS_DETIAL = "news_details";
        String FLOAT_ENABLE = "float_enable";
        String IS_FIRST_OPEN_APP = "is_first_open_app";
        String SHOW_FLOAT_TIME = "show_float_time";
        String LAST_OPEN_APP_TIME = "last_open_app_time";
        String USER_IP = "user_ip";
        String IS_IP_LOCATION = "is_ip_location";
        String BALL_CLICK_TIME = "ball_click_time";
        /**
         * The stored key text differs from the constant's name; keep the text as it is so values
         * saved earlier are still found.
         */
        String REMIND_SHOW_TIME = "reamind_show_time";
        String REMIND_HOUR = "remind_hour";
        String REMIND_MINUTE = "remind_minute";
        String REMIND_CHECKBOX = "remind_checkbox";
        String TEM_MODE = "tem_mode";
        String WIND_UNITS = "wind_units";
        String PRESSURE_UNITS = "pressure_units";
        String DISTANCE_UNITS = "distance_units";
        String FIRST_START = "first_start";
        String SCREEN_LOCK = "screen_lock";
        String AUTO_LOCATION = "auto_location";
        String LOCATION_CITY = "location_city";
        String REFRESH_TIME = "refresh_time";
        String AUTO_REGRESH_TIME = "auto_refresh_time";
        String NOTIFICATION_SWITCH = "notification_switch";
        String LOCATION_LON_LAT = "location_lon_lat";
        String FIVE_STAR = "five_star";
        String NEED_SHOW_CITY = "need_show_city";
        String AUTO_LOCATION_LAT = "auto_location_lat";
        String AUTO_LOCATION_LON = "auto_location_lon";
        String RANDOM_CHECKBOX = "random_checkbox";
        String GUIDE_VIEWPAGER_SWIP="guide_viewpager_swip";
        String GUIDE_WEATHER_REFRESH = "guide_weather_refresh";
        String AUTO_LOCATION_LAT_IP = "auto_location_lat_ip";
        String AUTO_LOCATION_LON_IP = "auto_loaction_lon_ip";
        String AUTO_LOCATION_CITYID = "auto_location_id";
        String GUIDE_CITY_DELETE = "guide_city_delete";
        String RANDOM_SCREEN_MODE = "random_screen_mode";
        String BG_COUNT = "bg_count";
        String WEARHWE_LOCK_SCREEN_BG = "weather_lock_screen_bg";
        String LAST_TIME = "last_time";
        String WEATHER_SOURCE = "weather_source";
        String OPEN_WEATHER = "open_weather";
        String REQ_WEATHER = "req_weather";
        String ACCU_WEATHER = "accu_weather";
        String ALERT_CODE = "alert_code";
        String IS_OVER_UNLOCK = "is_over_unlock";
        String IS_LOG_CITY_COUNT = "is_log_city_count";
        String AD_VIDEO_TIME = "ad_video_time";
    }

    /**
     * Stores any int the caller passes. Because getBGRes returns -1 when the key is missing, a
     * stored -1 cannot be told apart from "never set".
     */
    public static void setBGRes(int res, Context context) {
        PreferenceManager
                .getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .edit()
                .putInt(Shared_Name.BG_RES, res)
                .apply();
    }

    public static int getBGRes(Context context) {
        return PreferenceManager
                .getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getInt(Shared_Name.BG_RES, -1);
    }

    /**
     * The unset default here is -2, unlike the -1 used by getBGRes and getAutoLocationCityId, so a
     * caller checking for "no city saved" must compare with -2.
     */
    public static int getSearchCityId(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getInt(Shared_Name.SEARCH_CITY_ID,-2);
    }

    public static void setSearchCityId(Context context,int searchCityId){
        PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .edit().putInt(Shared_Name.SEARCH_CITY_ID,searchCityId).apply();
    }

    /**
     * Saves the whole JSON text as one string value without parsing it. Passing null to putString
     * removes the key, after which getNewsJson returns "" again.
     */
    public static void saveNewsJson(Context context, String json) {
        PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .edit().putString(Shared_Name.NEWS_DETIAL, json).apply();
    }

    /**
     * Returns "" when nothing has been saved, so callers must handle the empty string before
     * parsing it as JSON.
     */
    public static String getNewsJson(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getString(Shared_Name.NEWS_DETIAL, "");
    }

    public static void setApplyShowTime(Context context, long time) {
        PreferenceManager
                .getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .edit()
                .putLong(Shared_Name.DIALOG_SHOW_TIME, time)
                .apply();
    }

    /**
     * Returns -1 until setApplyShowTime has run, which marks "never shown" apart from any stored
     * time.
     */
    public static long getApplyShowTime(Context context) {
        return PreferenceManager
                .getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getLong(Shared_Name.DIALOG_SHOW_TIME, -1);
    }

    public static void setApplyEnable(Context context, boolean enable) {
        PreferenceManager
                .getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .edit()
                .putBoolean(Shared_Name.DIALOG_ENABLE, enable)
                .apply();
    }

    /**
     * Defaults to true, so the dialog counts as enabled until setApplyEnable(false) is stored.
     */
    public static boolean getApplyEnable(Context context) {
        return PreferenceManager
                .getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getBoolean(Shared_Name.DIALOG_ENABLE, true);
    }

    /**
     * Defaults to true on a fresh install. IS_FIRST_ENTER, IS_FIRST_OPEN_APP and FIRST_START are
     * separate keys, so each first-run flag flips on its own.
     */
    public static boolean getIsFirst(Context context){
        return PreferenceManager
                .getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getBoolean(Shared_Name.IS_FIRST_ENTER, true);
    }

    public static void setIsFirst(Context context, boolean isFirst){
        PreferenceManager
                .getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .edit()
                .putBoolean(Shared_Name.IS_FIRST_ENTER, isFirst)
                .apply();
    }

    /**
     * Defaults to false, so the floating weather option is off until setFloatWeather(true) is
     * stored.
     */
    public static boolean getFloatWeather(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getBoolean(Shared_Name.FLOAT_ENABLE, false);
    }

    public static void setFloatWeather(Context context, boolean showWeather) {
        // Sends the new value as the text "true" or "false" before writing, so the event goes out
        // even if the later write is lost; apply() reports no failure to the caller.
        Analytics.getInstance(context == null ? MyApplication.mContext : context).sendEvent("设置悬浮窗", showWeather+"");
        PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .edit()
                .putBoolean(Shared_Name.FLOAT_ENABLE, showWeather)
                .apply();
    }

    /**
     * Defaults to true until setIsFirstOpenApp(false) is stored.
     */
    public static boolean getIsFirstOpenApp(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getBoolean(Shared_Name.IS_FIRST_OPEN_APP, true);
    }

    public static void setIsFirstOpenApp(Context context, boolean isFirstOpenApp) {
        PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .edit()
                .putBoolean(Shared_Name.IS_FIRST_OPEN_APP, isFirstOpenApp)
                .apply();
    }

    /**
     * Defaults to 0L, whereas getBallClickTime defaults to -1L. A caller computing now -
     * getShowFloatTime() gets now itself when the key is unset, so an unset value looks like a
     * very old time.
     */
    public static long getShowFloatTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getLong(Shared_Name.SHOW_FLOAT_TIME, 0L);
    }

    public static void setShowFloatTime(Context context, long currentTime) {
        PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .edit()
                .putLong(Shared_Name.SHOW_FLOAT_TIME, currentTime)
                .apply();
    }

    /**
     * Defaults to 0L, like getShowFloatTime, so the same subtraction rule applies to an unset
     * value.
     */
    public static long getLastOpenAppTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getLong(Shared_Name.LAST_OPEN_APP_TIME, 0L);
    }

    public static void setLastOpenAppTime(Context context, long currentTime) {
        PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .edit()
                .putLong(Shared_Name.LAST_OPEN_APP_TIME, currentTime)
                .apply();
    }

    /**
     * Stores the string as given. A null ip removes the key, so getUserIP then returns "".
     */
    public static void setUserIP(Context context, String ip) {
        PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .edit()
                .putString(Shared_Name.USER_IP, ip)
                .apply();
    }

    public static String getUserIP(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getString(Shared_Name.USER_IP, "");
    }

    /**
     * Sets the IP-location flag. getIsIpLocaton reads it back and defaults to false.
     */
    public static void setIsIPLocation(Context context, boolean isIPLocation) {
        PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .edit()
                .putBoolean(Shared_Name.IS_IP_LOCATION, isIPLocation)
                .apply();
    }

    public static boolean getIsIpLocaton(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getBoolean(Shared_Name.IS_IP_LOCATION, false);
    }

    public static void setBallClickTime(Context context, long now) {
        PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .edit()
                .putLong(Shared_Name.BALL_CLICK_TIME, now)
                .apply();
    }

    /**
     * Returns -1L until a click time has been stored.
     */
    public static long getBallClickTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getLong(Shared_Name.BALL_CLICK_TIME, -1L);
    }

    /**
     * Returns "---" until setRemindShowTime has stored a date string, so comparing it with any
     * date string fails while unset.
     */
    public static String getRemindShowTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getString(Shared_Name.REMIND_SHOW_TIME, "---");
    }

    /**
     * Takes no value and always records the date string that TimeUntil.getYYYYMMdd builds from
     * System.currentTimeMillis() at the moment of the call.
     */
    public static void setRemindShowTime(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .edit()
                .putString(Shared_Name.REMIND_SHOW_TIME, TimeUntil.getYYYYMMdd(System.currentTimeMillis()))
                .apply();
    }

    /**
     * Defaults to 21, and getRemindMinute defaults to 0, so an untouched setting reads as 21:00.
     * Neither setter checks its range; any int passed is stored and returned.
     */
    public static int getRemindHour(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getInt(Shared_Name.REMIND_HOUR, 21);
    }

    public static void setRemindHour(Context context, int hour) {
        PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .edit()
                .putInt(Shared_Name.REMIND_HOUR, hour)
                .apply();
    }

    public static int getRemindMinute(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getInt(Shared_Name.REMIND_MINUTE, 0);
    }

    public static void setRemindMinute(Context context, int minute) {
        PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .edit()
                .putInt(Shared_Name.REMIND_MINUTE, minute)
                .apply();
    }

    /**
     * Defaults to true, so the reminder is on for new installs until setIsRemind(false) is stored.
     */
    public static boolean getIsRemind(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getBoolean(Shared_Name.REMIND_CHECKBOX, true);
    }

    public static void setIsRemind(Context context, boolean isRemind) {
        PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .edit()
                .putBoolean(Shared_Name.REMIND_CHECKBOX, isRemind)
                .apply();
    }

    /**
     * Reads RANDOM_CHECKBOX, which is a different key from the RANDOM_SCREEN_MODE flag behind
     * getRandomUnit; the two are stored and changed independently. Defaults to true.
     */
    public static boolean getIsRandom(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getBoolean(Shared_Name.RANDOM_CHECKBOX, true);
    }

    public static void setIsRandom(Context context, boolean isRandom) {
        PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .edit()
                .putBoolean(Shared_Name.RANDOM_CHECKBOX, isRandom)
                .apply();
    }

    /**
     * Returns true until setGuideViewpager runs. The setter takes no value and always writes
     * false, so through these methods the flag only goes one way and stays false unless the
     * preferences are cleared.
     */
    public static boolean IsGuideViewpager(Context context){return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
            .getBoolean(Shared_Name.GUIDE_VIEWPAGER_SWIP,true);
    }
    public static void setGuideViewpager(Context context){PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
            .edit()
            .putBoolean(Shared_Name.GUIDE_VIEWPAGER_SWIP,false).apply();
    }

    /**
     * Follows the same one-way pattern as the viewpager guide: true until setGuideWeatherRefresh
     * writes false.
     */
    public static boolean IsGuideWeatherRefresh(Context context){return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getBoolean(Shared_Name.GUIDE_WEATHER_REFRESH,true);
    }
    public static void setGuideWeatherRefresh(Context context){PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
            .edit()
            .putBoolean(Shared_Name.GUIDE_WEATHER_REFRESH,false).apply();
    }

    /**
     * Stores the city id for the automatic location. getAutoLocationCityId returns -1 when none is
     * saved.
     */
    public static void setAutoLocationCityId(Context context, int cityId) {PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
            .edit()
            .putInt(Shared_Name.AUTO_LOCATION_CITYID, cityId).apply();
    }
    public static int getAutoLocationCityId(Context context){return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getInt(Shared_Name.AUTO_LOCATION_CITYID, -1);
    }

    /**
     * Follows the same one-way pattern: true until SetGuideCityDelete writes false.
     */
    public static boolean IsGuideCityDelete(Context context){return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
            .getBoolean(Shared_Name.GUIDE_CITY_DELETE, true);
    }
    public static void SetGuideCityDelete(Context context){PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
            .edit()
            .putBoolean(Shared_Name.GUIDE_CITY_DELETE, false)
            .apply();
    }

    /**
     * Defaults to true when RANDOM_SCREEN_MODE is missing.
     */
    public static boolean getRandomUnit(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getBoolean(Shared_Name.RANDOM_SCREEN_MODE, true);
    }

    /**
     * Uses commit(), which writes to disk on the calling thread before returning; its boolean
     * result is ignored, so a failed write goes unnoticed here.
     */
    public static void setRandomUnit(Context context,boolean randomUnit){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context).edit();
        editor.putBoolean(Shared_Name.RANDOM_SCREEN_MODE,randomUnit);
        editor.commit();
    }
    //温度单位默认华氏
    public static boolean getTemModeIsFahrenheit(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getBoolean(Shared_Name.TEM_MODE, true);
    }

    /**
     * Uses commit(), so the unit choice is on disk before the method returns.
     */
    public static void setTemModeIsFahrenheit(Context context,boolean isFahrenheit){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context).edit();
        editor.putBoolean(Shared_Name.TEM_MODE,isFahrenheit);
        editor.commit();
    }
    //风速单位
    public static int getWindUnits(Context context){
        // Returns a unit index that callers interpret, 0 when unset; no range is checked on read
        // or write.
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getInt(Shared_Name.WIND_UNITS, 0);
    }

    /**
     * Uses apply(), unlike the temperature setter above, so the disk write happens in the
     * background while the in-memory value changes at once.
     */
    public static void setWindUnits(Context context,int windUnit){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context).edit();
        editor.putInt(Shared_Name.WIND_UNITS,windUnit);
        editor.apply();
    }

    //默认不锁屏
    public static boolean IsLock(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getBoolean(Shared_Name.SCREEN_LOCK, false);
    }
    //设置锁屏
    public static void setLock(Context context,boolean isLock){
        // Reports the new value through both Analytics and Firebase as "true" or "false" before
        // the commit, so both events are sent even if the write later fails; commit's result is
        // discarded.
        Analytics.getInstance(context == null ? MyApplication.mContext : context).sendEvent("设置锁屏", isLock+"");
        Firebase.getInstance(context == null ? MyApplication.mContext : context).logEvent("设置锁屏", isLock+"");
        PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context).edit().putBoolean(Shared_Name.SCREEN_LOCK,isLock).commit();
    }

    /**
     * Index 0 is returned when unset; the stored int is whatever the caller passed.
     */
    public static int getPressureUnits(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getInt(Shared_Name.PRESSURE_UNITS, 0);
    }

    public static void setPressureUnits(Context context,int index){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context).edit();
        editor.putInt(Shared_Name.PRESSURE_UNITS,index);
        editor.apply();
    }
    /**
     * Index 0 is returned when unset, the same rule as for pressure units.
     */
    public static int getDistanceUnits(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getInt(Shared_Name.DISTANCE_UNITS, 0);
    }

    public static void setDistanceUnits(Context context,int index){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context).edit();
        editor.putInt(Shared_Name.DISTANCE_UNITS,index);
        editor.apply();
    }


    /**
     * Defaults to true, so automatic location counts as on until setAutoLocation(false) is
     * committed.
     */
    public static boolean getAutoLocation(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getBoolean(Shared_Name.AUTO_LOCATION, true);
    }

    public static void setAutoLocation(Context context,boolean isLocation){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context).edit();
        editor.putBoolean(Shared_Name.AUTO_LOCATION,isLocation);
        editor.commit();
    }
    /**
     * Returns true until SetFirstStart runs. That setter always commits false, so the flag only
     * goes one way.
     */
    public static boolean IsFirstStart(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getBoolean(Shared_Name.FIRST_START, true);
    }

    public static void SetFirstStart(Context context){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context).edit();
        editor.putBoolean(Shared_Name.FIRST_START,false);
        editor.commit();
    }

    /**
     * Defaults to 0 when no refresh time has been stored.
     */
    public static long getRefreshTime(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getLong(Shared_Name.REFRESH_TIME, 0);
    }

    public static void setRefreshTime(Context context,long time){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context).edit();
        editor.putLong(Shared_Name.REFRESH_TIME,time);
        editor.commit();
    }

    /**
     * Kept under its own key, separate from getRefreshTime, and also 0 when unset.
     */
    public static long getAutoRefreshTime(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getLong(Shared_Name.AUTO_REGRESH_TIME, 0);
    }

    public static void setAutoRefreshTime(Context context,long time){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context).edit();
        editor.putLong(Shared_Name.AUTO_REGRESH_TIME,time);
        editor.commit();
    }


    /**
     * Uses commit(); getNotification treats a missing key as true, so notifications count as on
     * until false is stored.
     */
    public static void setNotification(Context context,boolean hasNotification){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context).edit();
        editor.putBoolean(Shared_Name.NOTIFICATION_SWITCH,hasNotification);
        editor.commit();
    }

    public static boolean getNotification(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getBoolean(Shared_Name.NOTIFICATION_SWITCH, true);
    }

    /**
     * Joins latitude then longitude with a comma, e.g. "31.23" and "121.47" give "31.23,121.47";
     * latitude comes first even though the key name says lon then lat. A null argument is joined
     * as the text "null".
     */
    public static void setLocationLonLat(Context context,String latitude,String longitude){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context).edit();
        editor.putString(Shared_Name.LOCATION_LON_LAT,latitude+","+longitude);
        editor.commit();
    }

    /**
     * Returns "" when unset; a caller splitting that on "," gets an array with one empty element,
     * not two numbers.
     */
    public static String getLocationLonLat(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getString(Shared_Name.LOCATION_LON_LAT,"");
    }

    public static void setFiveStar(Context context,boolean isFiveStar){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context).edit();
        editor.putBoolean(Shared_Name.FIVE_STAR,isFiveStar);
        editor.commit();
    }

    public static boolean getFiveStar(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getBoolean(Shared_Name.FIVE_STAR,true);
    }

    public static void setNeedShowCityId(Context context,int needCityId){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context).edit();
        editor.putInt(Shared_Name.NEED_SHOW_CITY,needCityId);
        editor.commit();
    }

    public static int getNeedShowCityId(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getInt(Shared_Name.NEED_SHOW_CITY,-1);
    }

    /**
     * Both values are cast to float, which keeps about 7 significant digits, e.g. 121.4737012 is
     * stored as about 121.4737. Both keys go through one editor and one apply(), so they are
     * applied as one batch.
     */
    public static void setAutoLocationData(Context context,double latitude,double longitude){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context).edit();
        editor.putFloat(Shared_Name.AUTO_LOCATION_LAT,(float)latitude);
        editor.putFloat(Shared_Name.AUTO_LOCATION_LON,(float)longitude);
        editor.apply();
    }

    /**
     * Each missing coordinate defaults to 999, so an unset pair comes back as "999.0,999.0"
     * (Float.toString of 999f). Real coordinates never exceed 180 in magnitude, so 999 can only
     * mean "not saved".
     */
    public static String getAutoLocationData(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context);
        // The key must have been stored with putFloat; reading it as float is only valid because
        // setAutoLocationData writes floats.
        float latitude = sharedPreferences.getFloat(Shared_Name.AUTO_LOCATION_LAT,999);
        float longitude = sharedPreferences.getFloat(Shared_Name.AUTO_LOCATION_LON,999);
        // The result is always "lat,lon" in float text form, e.g. a stored 31.23f gives "31.23",
        // so callers parse both parts from this string.
        return latitude+","+longitude;
    }

    /**
     * Uses the same "lat,lon" format and 999 defaults as getAutoLocationData, but reads the
     * separate IP-based keys, so the two positions never overwrite each other.
     */
    public static String getAutoIPLoactionData(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context);
        float latitude = sharedPreferences.getFloat(Shared_Name.AUTO_LOCATION_LAT_IP,999);
        float longitude = sharedPreferences.getFloat(Shared_Name.AUTO_LOCATION_LON_IP,999);
        return latitude+","+longitude;
    }
    /**
     * Casts to float and writes both IP-based coordinates in one apply(), matching what
     * getAutoIPLoactionData reads back.
     */
    public static void setAutoIPLocationData(Context context,double latitude,double longitude){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context).edit();
        editor.putFloat(Shared_Name.AUTO_LOCATION_LAT_IP,(float)latitude);
        editor.putFloat(Shared_Name.AUTO_LOCATION_LON_IP,(float)longitude);
        editor.apply();
    }

    /**
     * Uses commit(); getBgCount returns 0 when nothing is stored.
     */
    public static void setBgCount(Context context, int bgCount) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context).edit();
        editor.putInt(Shared_Name.BG_COUNT, bgCount);
        editor.commit();
    }

    public static int getBgCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getInt(Shared_Name.BG_COUNT, 0);
    }

    /**
     * Returns 0 when unset; setLastTime commits any long the caller passes.
     */
    public static long getLastTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getLong(Shared_Name.LAST_TIME, 0);
    }
    public static void setLastTime(Context context,long time){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context).edit();
        editor.putLong(Shared_Name.LAST_TIME,time);
        editor.commit();
    }

    /**
     * Stores an int whose meaning callers define; getWeatherSource returns 0 when unset.
     */
    public static void setWeatherSource(Context context,int weatherSource){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context).edit();
        editor.putInt(Shared_Name.WEATHER_SOURCE,weatherSource);
        editor.commit();
    }

    public static int getWeatherSource(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getInt(Shared_Name.WEATHER_SOURCE,0);
    }

    /**
     * The getter returns 0f when unset, so a stored temperature of exactly 0 cannot be told apart
     * from no value.
     */
    public static void setOpenWeatherTem(Context context,float openTem){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context).edit();
        editor.putFloat(Shared_Name.OPEN_WEATHER,openTem);
        editor.commit();
    }

    public static float getOpenWeatherTem(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getFloat(Shared_Name.OPEN_WEATHER,0f);
    }

    /**
     * Follows the same rule as the open-weather value: 0f is also the unset default, so a real 0
     * cannot be told apart from missing.
     */
    public static void setAccuWeatherTem(Context context,float accuTem){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context).edit();
        editor.putFloat(Shared_Name.ACCU_WEATHER,accuTem);
        editor.commit();
    }

    public static float getAccuWeatherTem(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getFloat(Shared_Name.ACCU_WEATHER,0f);
    }

    /**
     * Returns 0 from the getter when unset, so a caller computing elapsed time from it sees the
     * full current time.
     */
    public static void setReqWeatherTime(Context context,long reqTime){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context).edit();
        editor.putLong(Shared_Name.REQ_WEATHER,reqTime);
        editor.commit();
    }

    public static long getReqWeatherTime(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getLong(Shared_Name.REQ_WEATHER,0);
    }

    /**
     * Stores the code string as given; null removes the key, and getAlertCode then returns "".
     */
    public static void setAlerCode(Context context,String code){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context).edit();
        editor.putString(Shared_Name.ALERT_CODE,code);
        editor.commit();
    }

    public static String getAlertCode(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getString(Shared_Name.ALERT_CODE,"");
    }

    /**
     * Defaults to false until setIsOverUnLock(true) is committed.
     */
    public static boolean getIsOverUnLock(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getBoolean(Shared_Name.IS_OVER_UNLOCK,false);
    }

    public static void setIsOverUnLock(Context context,boolean isOverUnLock){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context).edit();
        editor.putBoolean(Shared_Name.IS_OVER_UNLOCK,isOverUnLock);
        editor.commit();
    }

    /**
     * Uses commit(); isLogCityCount returns false until true has been stored.
     */
    public static void setIsLogCityCount(Context context, boolean isLoged) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context).edit();
        editor.putBoolean(Shared_Name.IS_LOG_CITY_COUNT, isLoged);
        editor.commit();
    }

    public static boolean isLogCityCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getBoolean(Shared_Name.IS_LOG_CITY_COUNT,false);
    }

    /**
     * Returns 0L when no time has been stored.
     */
    public static long getVideoAdTime(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .getLong(Shared_Name.AD_VIDEO_TIME,0L);
    }

    /**
     * Calls commit() inline and discards its boolean result, so the write finishes on the calling
     * thread and a failure is not reported.
     */
    public static void setVideoADTime(Context context,long adTime){
        PreferenceManager.getDefaultSharedPreferences(context == null ? MyApplication.mContext : context)
                .edit().putLong(Shared_Name.AD_VIDEO_TIME,adTime).commit();
    }
}
