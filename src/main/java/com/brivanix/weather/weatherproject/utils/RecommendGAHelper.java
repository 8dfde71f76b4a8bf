/*
 * Wraps a Google Analytics Tracker built for each helper instance with a fixed tracker id.
 * Advertising-id collection and exception reporting are on. Automatic activity tracking is off, so
 * screens are reported only through sendScreenView. Events and timings go out through the same
 * tracker.
 */
package com.brivanix.weather.weatherproject.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Google Analytics 助手类
 */
public final class RecommendGAHelper {
    private static final String TRACKER_ID = "UA-XXXXXXXX-X";
    private Tracker mTracker;
    private Context mContext;

    public RecommendGAHelper(Context context) {
        mContext = context;
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        // With dry run off, hits are actually dispatched.
        analytics.setDryRun(false);
        mTracker = analytics.newTracker(TRACKER_ID);
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.enableExceptionReporting(true);
        mTracker.enableAutoActivityTracking(false);
    }

    public void sendScreenView(String screenName) {
        // The screen name stays on the tracker, so later events and timings from it carry the same
        // name until it is set again.
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * 统计点击或者网络请求时长等
     *
     * @param category  类别
     * @param variable  名称
     * @param millis    毫秒
     * @param net  标识网络（当网络请求时需要,没有用到网络地方传空字符串）
     */
    public void sendTimingEvent(@NonNull String category, @NonNull String variable, long millis, @NonNull String net) {
        mTracker.send(new HitBuilders.TimingBuilder(category, variable, millis).setLabel(net).build());
    }

    /**
     * 统计点击或者网络请求时长等
     *
     * @param category  类别
     * @param variable  名称
     * @param millis    毫秒
     */
    public void sendTimingEvent(@NonNull String category, @NonNull String variable, long millis) {
        mTracker.send(new HitBuilders.TimingBuilder(category, variable, millis).build());
    }

    public void sendEvent(@NonNull String category, @NonNull String action, @NonNull String label) {
        // Same as the two-argument form, but with a label attached.
        mTracker.send(new HitBuilders.EventBuilder(category, action).setLabel(label).build());
    }


    /**
     * 统计不需要标识的事件
     */
    public void sendEvent(@NonNull String category, @NonNull String action) {
        mTracker.send(new HitBuilders.EventBuilder(category, action).build());
    }

}
