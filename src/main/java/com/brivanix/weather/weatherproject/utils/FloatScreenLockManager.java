package com.brivanix.weather.weatherproject.utils;

import android.content.Context;

/**
 * Shows or takes down the lock screen overlay. One LockWindowManager is kept, so repeated screen
 * events reuse the view it has added.
 */
public class FloatScreenLockManager {
    private static LockWindowManager mLockWindowManager;

    public static void showFloatScreenLock(Context context, boolean show) {
        if (mLockWindowManager == null) {
            mLockWindowManager = new LockWindowManager(context.getApplicationContext());
        }
        if (show) {
            mLockWindowManager.showWindowView();
        } else {
            mLockWindowManager.removeWindow();
        }
    }
}
