/*
 * Maps the integer "style" extra to a ForecastAdapter style and a title, then lists the parcelable
 * "data" extra in a vertical RecyclerView.
 */
package com.brivanix.weather.weatherproject.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.adapter.ForecastAdapter;

/**
 * The detail page: the "data" list as hourly (style 1), daily (style 2) or wind (style 3) rows.
 */
public class DataExpandActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_expand);
        // A missing extra counts as 1 (hourly); any value other than 1 or 2, such as 0 or 3, falls
        // to the wind style.
        int style = getIntent().getIntExtra("style", 1);
        ForecastAdapter.ForecastStyle forecastStyle;
        if (style == 1) {
            forecastStyle = ForecastAdapter.ForecastStyle.HOUR;
            setTitle(R.string.hour);
        } else if (style == 2) {
            forecastStyle = ForecastAdapter.ForecastStyle.EXTENDED;
            setTitle(R.string.extended_title);
        } else {
            forecastStyle = ForecastAdapter.ForecastStyle.WIND;
            setTitle(R.string.wind_title);
        }
        RecyclerView list = (RecyclerView) findViewById(R.id.data_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The same style that chose the title tells ForecastAdapter how to lay out each row of the
        // "data" list.
        list.setAdapter(new ForecastAdapter(this, getIntent().getParcelableArrayListExtra("data"), forecastStyle));
    }
}
