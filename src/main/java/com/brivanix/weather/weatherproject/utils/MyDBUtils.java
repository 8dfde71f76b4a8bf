/*
 * A static data layer over one lazily created xUtils DbUtils for "weather.db", version 1. It
 * stores searched cities, current weather, and daily and hourly forecasts, all keyed by city_id.
 * Each save first deletes the rows with the same city id and then inserts, which replaces data per
 * city. Most methods catch DbException and NullPointerException and print them, so a failed lookup
 * returns null. The two forecast delete methods throw DbException instead, and the save methods
 * that call them catch it.
 */
package com.brivanix.weather.weatherproject.utils;

import android.content.Context;

import com.brivanix.weather.weatherproject.bean.SearchCityBean;
import com.brivanix.weather.weatherproject.bean.WeatherNewCurrently;
import com.brivanix.weather.weatherproject.bean.WeatherNewDay;
import com.brivanix.weather.weatherproject.bean.WeatherNewHour;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class MyDBUtils {
    /**
     * Shared by every method; created on the first getWeatherDbInstance call and reused
     * afterwards.
     */
    private static DbUtils mWeatherDbUtils;

    public static DbUtils getWeatherDbInstance(Context context) {
        if (mWeatherDbUtils == null) {
            // The second null test inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (String.class) {
                if (mWeatherDbUtils == null) {
                    DbUtils.DaoConfig daoConfig = new DbUtils.DaoConfig(context);
                    daoConfig.setDbName("weather.db");
                    daoConfig.setDbVersion(1);
                    mWeatherDbUtils = DbUtils.create(daoConfig);
                }
            }
        }
        // Runs on every call, so SQL debug output stays off even for the cached instance.
        mWeatherDbUtils.configDebug(false);
        return mWeatherDbUtils;
    }

    public static void saveOrUpdateCity(Context context, SearchCityBean city) {
        try {
            // Delete and save are separate steps with no transaction, so if the save fails the old
            // row is already gone; a null city fails here with a NullPointerException, which is
            // printed, and nothing is saved.
            deleteCity(context, city.getCityId());
            getWeatherDbInstance(context).save(city);
        } catch (DbException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static void deleteCity(Context context, float cityId) {
        try {
            getWeatherDbInstance(context).delete(SearchCityBean.class, WhereBuilder.b("city_id", "=", cityId));
        } catch (DbException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static List<SearchCityBean> findAllCity(Context context) {
        List<SearchCityBean> list = null;
        try {
            // The second orderBy argument requests descending order, so the highest _id comes
            // first.
            list = getWeatherDbInstance(context)
                    .findAll(Selector.from(SearchCityBean.class).orderBy("_id", true));
        } catch (DbException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Null when the query failed.
        return list;
    }

    public static SearchCityBean findCityByCityId(Context context, float cityId) {
        SearchCityBean city = null;
        try {
            city = getWeatherDbInstance(context)
                    .findFirst(Selector.from(SearchCityBean.class).where("city_id", "=", cityId));
        } catch (DbException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return city;
    }

    /**
     * Unlike deleteCity, this lets DbException reach the caller.
     */
    public static void deleteWeatherDayByCityId(Context context, float cityId) throws DbException {
        getWeatherDbInstance(context)
                .delete(WeatherNewDay.class, WhereBuilder.b("city_id", "=", cityId));
    }

    public static void saveWeatherDayByCityId(Context context, List<WeatherNewDay> dayList) {
        if (dayList != null && dayList.size() > 0) {
            try {
                // The city id comes from the first element only; with a list for city 101, only
                // the old rows for 101 are deleted before every element is inserted.
                int cityId = dayList.get(0).getCity_id();
                // The int id widens to the float parameter.
                deleteWeatherDayByCityId(context, cityId);
                getWeatherDbInstance(context).saveAll(dayList);
            } catch (DbException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    public static List<WeatherNewDay> findAllWeatherDayByCityId(Context context, int cityId) {
        List<WeatherNewDay> list = null;
        try {
            list = getWeatherDbInstance(context)
                    .findAll(Selector.from(WeatherNewDay.class)
                            .where("city_id", "=", cityId));
        } catch (DbException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void deleteWeatherHourByCityId(Context context, int cityId) throws DbException {
        getWeatherDbInstance(context)
                .delete(WeatherNewHour.class, WhereBuilder.b("city_id", "=", cityId));
    }

    public static void saveWeatherHourByCityId(Context context, List<WeatherNewHour> hours) {
        if (hours != null && hours.size() > 0) {
            try {
                // Same first-element rule as the daily save: only that city's old hourly rows are
                // cleared.
                int cityId = hours.get(0).getCity_id();
                deleteWeatherHourByCityId(context, cityId);
                getWeatherDbInstance(context).saveAll(hours);
            } catch (DbException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    public static List<WeatherNewHour> findAllWeatherHourByCityId(Context context, int cityId) {
        List<WeatherNewHour> list = null;
        try {
            list = getWeatherDbInstance(context)
                    .findAll(Selector.from(WeatherNewHour.class)
                            .where("city_id", "=", cityId));
        } catch (DbException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void saveOrUpdateCurrentCity(Context context, WeatherNewCurrently city) {
        try {
            // A null argument throws a NullPointerException here, which is caught; nothing is
            // deleted or saved.
            deleteCurrentCityByCityId(context, city.getCity_id());
            getWeatherDbInstance(context).save(city);
        } catch (DbException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static void deleteCurrentCityByCityId(Context context, int cityId) {
        try {
            getWeatherDbInstance(context).delete(WeatherNewCurrently.class,
                    WhereBuilder.b("city_id", "=", cityId));
        } catch (DbException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static WeatherNewCurrently findCurrentWeatherByCityId(Context context, int cityId) {
        WeatherNewCurrently weather = null;
        try {
            weather = getWeatherDbInstance(context)
                    .findFirst(Selector.from(WeatherNewCurrently.class)
                            .where("city_id", "=", "" + cityId));
        } catch (DbException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return weather;
    }

    public static List<WeatherNewCurrently> findAllCurrentWeather(Context context) {
        List<WeatherNewCurrently> list = null;
        try {
            // Sorted by descending _id, as in findAllCity.
            list = getWeatherDbInstance(context)
                    .findAll(Selector
                            .from(WeatherNewCurrently.class)
                            .orderBy("_id", true));
        } catch (DbException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return list;
    }
}
