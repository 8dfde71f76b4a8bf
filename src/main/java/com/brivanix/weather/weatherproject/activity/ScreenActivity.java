/*
 * Shows a LockView full screen over the keyguard and has the view unregister when the activity
 * ends.
 */
package com.brivanix.weather.weatherproject.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.brivanix.weather.weatherproject.view.LockView;

/**
 * The lock screen as an activity, for when the overlay permission is missing.
 */
public class ScreenActivity extends AppCompatActivity {
    private LockView mLockView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before any content is set, so it comes first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mLockView = new LockView(this);
        setContentView(mLockView);
    }

    @Override
    protected void onDestroy() {
        // The view's unRegister runs before the superclass teardown, while the view still belongs
        // to a live activity.
        mLockView.unRegister();
        super.onDestroy();
    }
}
