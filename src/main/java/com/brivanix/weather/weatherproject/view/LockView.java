/*
 * Shows the lock screen inflated from lock_view and refreshes everything on it through update().
 * update() runs at construction, on each attach and on every broadcast the receiver gets. The
 * receiver is registered on the first attach and stays registered across detaches until
 * unRegister(). The unlock button finishes the host Activity, or, for any other context, calls
 * FloatScreenLockManager.showFloatScreenLock(context, false). Weather comes from MyDBUtils for the
 * city id in SharedPreferencesUtils.getNeedShowCityId.
 */
package com.brivanix.weather.weatherproject.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.bean.WeatherNewCurrently;
import com.brivanix.weather.weatherproject.utils.AndroidUtils;
import com.brivanix.weather.weatherproject.utils.FloatScreenLockManager;
import com.brivanix.weather.weatherproject.utils.MyDBUtils;
import com.brivanix.weather.weatherproject.utils.SharedPreferencesUtils;
import com.brivanix.weather.weatherproject.utils.TimeUntil;

import java.util.Calendar;

/**
 * The lock screen: the time, the date, the shown city's weather and the wallpaper picked in the
 * skin shop ("lock_screen_bg"/"bg_count", 0..5 for wallpager1..6). While attached it follows the
 * minute tick and weather refreshes; unRegister() drops that receiver.
 */
public class LockView extends FrameLayout {
    private BgImageView mBg;
    private NumClockTextView mHour;
    private NumClockTextView mMinute;
    private TextView mDate;
    private ImageView mWeatherIcon;
    private TextView mTemp;
    private TextView mCity;
    private TextView mDesc;
    /**
     * Set by onAttachedToWindow and cleared by onDetachedFromWindow. update() passes its negation
     * to setNumText.
     */
    private boolean mIsAttach;
    /**
     * Guards against registering the receiver twice and against unregistering a receiver that is
     * not registered.
     */
    private boolean mRegistered;

    /**
     * Each of the four filtered actions triggers the same full update().
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    public LockView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.lock_view, this);
        mBg = findViewById(R.id.lock_bg);
        mHour = findViewById(R.id.lock_hour);
        mMinute = findViewById(R.id.lock_minute);
        mDate = findViewById(R.id.lock_date);
        mWeatherIcon = findViewById(R.id.lock_weather_icon);
        mTemp = findViewById(R.id.lock_temp);
        mCity = findViewById(R.id.lock_city);
        mDesc = findViewById(R.id.lock_desc);
        findViewById(R.id.lock_unlock).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A LockView hosted by an Activity closes that Activity; otherwise the floating
                // lock is hidden through the manager.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                } else {
                    FloatScreenLockManager.showFloatScreenLock(getContext(), false);
                }
            }
        });
        // Fills the views before the first attach, while mIsAttach is still false.
        update();
    }

    /**
     * Time, date, weather and wallpaper. The clock flips only while attached.
     */
    private void update() {
        Calendar c = Calendar.getInstance();
        mHour.setNumText(c.get(Calendar.HOUR_OF_DAY), !mIsAttach);
        mMinute.setNumText(c.get(Calendar.MINUTE), !mIsAttach);
        mDate.setText(TimeUntil.getMMdd(c.getTimeInMillis()) + " " + TimeUntil.getWeekName());

        int bgCount = getContext().getSharedPreferences("lock_screen_bg", Context.MODE_PRIVATE).getInt("bg_count", 0);
        // Clamps out-of-range values: a stored 9 becomes 5 (wallpager6), and -1 becomes 0
        // (wallpager1).
        bgCount = Math.max(0, Math.min(5, bgCount));
        int bgId = getResources().getIdentifier("wallpager" + (bgCount + 1), "drawable", getContext().getPackageName());
        // getIdentifier returns 0 for a missing drawable, and in that case the previous image
        // stays.
        if (bgId > 0) {
            mBg.setImageResource(bgId);
        }

        WeatherNewCurrently current = MyDBUtils.findCurrentWeatherByCityId(getContext(), SharedPreferencesUtils.getNeedShowCityId(getContext()));
        // With no stored weather for the city, the weather views keep their previous contents.
        if (current != null) {
            // The icon name is prefixed with "no_" and hyphens become underscores, so "clear-day"
            // maps to no_clear_day. That drawable is also the fallback when no match exists.
            int iconId = getResources().getIdentifier("no_" + (current.getIcon() + "").replace("-", "_"), "drawable", getContext().getPackageName());
            mWeatherIcon.setImageResource(iconId > 0 ? iconId : R.drawable.no_clear_day);
            mTemp.setText(AndroidUtils.getSpannableByTemp((int) current.getTemperature(), getContext(), 40, 20));
            mCity.setText(current.getCityName());
            mDesc.setText(current.getSummary());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsAttach = true;
        if (!mRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction("weather_success_action");
            filter.addAction("weather_refresh_action");
            // Detaching does not unregister this receiver; only unRegister() does.
            getContext().registerReceiver(mReceiver, filter);
            mRegistered = true;
        }
        // Refreshes on every attach so the clock and weather are current when shown.
        update();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flag is cleared before super, so any update() after this passes true to setNumText.
        mIsAttach = false;
        super.onDetachedFromWindow();
    }

    public boolean isAttachToWindow() {
        return mIsAttach;
    }

    public void unRegister() {
        // A second call does nothing.
        if (mRegistered) {
            getContext().unregisterReceiver(mReceiver);
            mRegistered = false;
        }
    }
}
