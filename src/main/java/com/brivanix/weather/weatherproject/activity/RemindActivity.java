/*
 * Builds one inflated row per stored day into a container, with the weekday, an icon, the min/max
 * temperature and a summary, plus a close button that finishes the activity.
 */
package com.brivanix.weather.weatherproject.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.bean.WeatherNewDay;
import com.brivanix.weather.weatherproject.manager.WeatherManager;
import com.brivanix.weather.weatherproject.utils.AndroidUtils;
import com.brivanix.weather.weatherproject.utils.TimeUntil;

import java.util.List;

/**
 * The daily reminder: one row per coming day from WeatherManager.remindDayBean, which BackService
 * sets before starting this activity.
 */
public class RemindActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind);
        LinearLayout days = findViewById(R.id.ll_remind_days);
        // The list comes from a static field, not from the intent, so it holds whatever was last
        // stored there; when it is null, only the close button is shown.
        List<WeatherNewDay> dayList = WeatherManager.remindDayBean;
        if (dayList != null) {
            for (WeatherNewDay day : dayList) {
                // The row is inflated without attaching, so it keeps the container's layout
                // params; it is added once it is filled.
                View item = LayoutInflater.from(this).inflate(R.layout.item_remind_day, days, false);
                ((TextView) item.findViewById(R.id.tv_remind_week)).setText(TimeUntil.UTCparseGetWeek(day.getTime(), this, false));
                // The drawable name is "no_" plus the icon text with hyphens turned into
                // underscores, so "partly-cloudy-day" looks up no_partly_cloudy_day and a null
                // icon looks up no_null; getIdentifier returns 0 for a missing name, which falls
                // back to no_clear_day.
                int iconId = getResources().getIdentifier("no_" + (day.getIcon() + "").replace("-", "_"), "drawable", getPackageName());
                ((ImageView) item.findViewById(R.id.iv_remind_icon)).setImageResource(iconId > 0 ? iconId : R.drawable.no_clear_day);
                ((TextView) item.findViewById(R.id.tv_remind_temp)).setText(AndroidUtils.getSpannableByTemp(
                        (int) day.getTemperatureMin(), (int) day.getTemperatureMax(), this, 16, 12));
                ((TextView) item.findViewById(R.id.tv_remind_summary)).setText(day.getSummary());
                days.addView(item);
            }
        }
        findViewById(R.id.tv_remind_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
