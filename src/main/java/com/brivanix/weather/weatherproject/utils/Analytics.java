/*
 * Sends Google Analytics screen views, events and timings through one lazily built Tracker that
 * all instances share. getInstance keeps a single Analytics holding the first Context it is given.
 * Each send method fetches the Tracker, builds a hit with HitBuilders and sends it. sendEvent also
 * reports a one-time install event, guarded by a flag in the default shared preferences.
 */
package com.brivanix.weather.weatherproject.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brivanix.weather.weatherproject.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Analytics {
    /**
     * Static, so every Analytics object uses the same tracker. If building it throws, it stays
     * null and the next getTracker call tries again.
     */
    private static Tracker mTracker;
    private Context context;
    private static Analytics instance;

    public Analytics(Context ctx) {
        this.context = ctx;
    }

    /**
     * Later calls return the first instance and ignore their ctx argument, so that first Context
     * is the one used for analytics and preferences.
     */
    public static Analytics getInstance(Context ctx) {
        if (instance == null) {
            instance = new Analytics(ctx);
        }
        return instance;
    }

    /**
     * Synchronized so that concurrent first calls build only one Tracker. Its configuration comes
     * from the R.xml.app_tracker resource.
     */
    synchronized private Tracker getTracker() {
        if (mTracker == null) {

            try {
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
                mTracker = analytics.newTracker(R.xml.app_tracker);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mTracker;
    }

    /**
     * Screen view
     *
     * @param screenName
     */
    public void _sendScreenView(String screenName) {
        Tracker tracker = getTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    public void _sendEvent(String category, String action, String label) {
        Tracker tracker = getTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label).build());
    }

    public void _sendEvent(String category, String action, String label, long value) {
        Tracker tracker = getTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    public void sendTimeEvent(String category, long value, String variable, String label) {
        Tracker tracker = getTracker();
        tracker.send(new HitBuilders.TimingBuilder()
                .setCategory(category)
                .setValue(value)
                .setVariable(variable)
                .setLabel(label).build());
    }

    public void _sendEvent(String category, String action) {
        Tracker tracker = getTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action).build());
    }

    private void _trackInstall() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes the flag synchronously before the event goes out, so only the first
        // sendEvent after install adds Statistics/install. For example, the first
        // sendEvent("Home","open") sends install and then Home/open, and every later call sends
        // just its own event.
        if (!prefs.getBoolean("tracked_install", false)) {
            prefs.edit().putBoolean("tracked_install", true).commit();
            Log.d("DEBUG", "track install");
            _sendEvent("Statistics", "install");
        }
    }

    /**
     * Sends an event with a category and an action and no label.
     */
    public void sendEvent(String category, String action) {
        _trackInstall();
        Log.d("DEBUG", "track event:" + category + ":" + action);
        _sendEvent(category, action);
    }
}
