/*
 * Stand-in for Google Analytics (play-services-analytics): the served 17.0.0 package needs
 * play-services-analytics-impl, which no registry serves. Only the members this app calls; trackers
 * log their hits instead of sending them to the analytics service.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.Resources;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Context context;
    private boolean dryRun;

    private GoogleAnalytics(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context);
        }
        return instance;
    }

    /** A tracker from an XML config whose string "ga_trackingId" holds the tracking id. */
    public Tracker newTracker(int configResId) {
        Resources res = context.getResources();
        int id = res.getIdentifier("ga_trackingId", "string", context.getPackageName());
        return newTracker(id == 0 ? null : res.getString(id));
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId, this);
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    boolean isDryRun() {
        return dryRun;
    }
}
