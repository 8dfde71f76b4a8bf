/*
 * Keeps one FirebaseAnalytics inside a lazily created singleton and sends each event as a Firebase
 * event named by its category. The action and the optional label go into the Bundle as strings.
 */
package com.brivanix.weather.weatherproject.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends the app's events to Firebase Analytics, with the same category/action/label shape as
 * Analytics uses for Google Analytics.
 */
public class Firebase {
    private static Firebase instance;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The application context is kept so that the singleton does not hold on to an Activity.
     */
    private Firebase(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
    }

    public static synchronized Firebase getInstance(Context context) {
        if (instance == null) {
            instance = new Firebase(context);
        }
        return instance;
    }

    public void logEvent(String category, String action) {
        logEvent(category, action, null);
    }

    public void logEvent(String category, String action, String label) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        // A null label is left out of the Bundle rather than sent as a parameter.
        if (label != null) {
            bundle.putString("label", label);
        }
        mFirebaseAnalytics.logEvent(category, bundle);
    }
}
