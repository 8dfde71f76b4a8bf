package com.brivanix.weather.weatherproject.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time text in the device's time zone. Arguments named ms are epoch milliseconds, those
 * named seconds are epoch seconds.
 */
public class TimeUntil {

    private static String format(String pattern, long ms) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
    }

    /**
     * e.g. "20240131", used to compare calendar days.
     */
    public static String getYYYYMMdd(long ms) {
        return format("yyyyMMdd", ms);
    }

    public static String getMMdd(long ms) {
        return format("MM/dd", ms);
    }

    public static String getHHmm(long ms) {
        return format("HH:mm", ms);
    }

    /**
     * e.g. "2024-01-31 07:00".
     */
    public static String formatTimeLong(long ms) {
        return format("yyyy-MM-dd HH:mm", ms);
    }

    /**
     * The short weekday name, e.g. "Wed".
     */
    public static String getWeekName(long ms) {
        return format("EEE", ms);
    }

    public static String getWeekName() {
        return getWeekName(System.currentTimeMillis());
    }

    /**
     * The Today page's clock line, renewed every minute, e.g. "Wed, Jan 31 07:00".
     */
    public static String getTodayFragmentTime() {
        return format("EEE, MMM d HH:mm", System.currentTimeMillis());
    }

    /**
     * The time of day in the device's 12 or 24 hour setting, e.g. "07:00" or "7:00 AM".
     */
    public static String getStringDateFormatHM(int seconds, Context context) {
        return DateFormat.getTimeFormat(context).format(new Date(seconds * 1000L));
    }

    /**
     * The weekday in the context's language: the full name when longName is true, else the short
     * one.
     */
    public static String UTCparseGetWeek(int seconds, Context context, boolean longName) {
        return new SimpleDateFormat(longName ? "EEEE" : "EEE", context.getResources().getConfiguration().locale)
                .format(new Date(seconds * 1000L));
    }

    /**
     * 07:00:00.000 of the day that contains ms.
     */
    public static long getSevenHourTime(long ms) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ms);
        calendar.set(Calendar.HOUR_OF_DAY, 7);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
