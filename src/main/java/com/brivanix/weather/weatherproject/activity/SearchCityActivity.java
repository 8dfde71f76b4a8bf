/*
 * search passes the typed name to WeatherManager, and the receiver listens for the city success
 * and fail broadcasts. On success it reads the matched places back from WeatherManager, keeps them
 * in mCities and shows their formatted addresses. A tapped row indexes mCities by position, and
 * addCity stores the city, starts its weather request through WeatherWrapper and finishes. The
 * receiver is registered in onCreate and unregistered in onDestroy, so results only reach a live
 * screen.
 */
package com.brivanix.weather.weatherproject.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.bean.CityLaLoBean;
import com.brivanix.weather.weatherproject.bean.SearchCityBean;
import com.brivanix.weather.weatherproject.bean.WeatherNewCurrently;
import com.brivanix.weather.weatherproject.manager.WeatherManager;
import com.brivanix.weather.weatherproject.manager.WeatherWrapper;
import com.brivanix.weather.weatherproject.utils.MyDBUtils;
import com.brivanix.weather.weatherproject.utils.SharedPreferencesUtils;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds a city by name and adds it. A pick saves the city under a new id, asks for its weather
 * and goes back to the main screen, which shows it: as the result of request 400 when started
 * from the main screen ("fromMain"), else by opening the main screen.
 */
public class SearchCityActivity extends Activity {
    /**
     * The extra key under which the new city's id goes back to the caller.
     */
    public static final String CITY_ID = "city_id";
    /** Saved cities get ids from here up, clear of the located city's id. */
    private static final int FIRST_CITY_ID = 100;

    private EditText mNameText;
    private ArrayAdapter<String> mAdapter;
    /**
     * Kept in the same order as the adapter's strings, so a list position is also an index into
     * this list.
     */
    private List<CityLaLoBean.ResultsBean> mCities = new ArrayList<>();

    private BroadcastReceiver mCityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("weather_city_success_action".equals(intent.getAction())) {
                ArrayList<CityLaLoBean.ResultsBean> cities = WeatherManager.getInstance().getWeatherCity(SearchCityActivity.this);
                // A null answer becomes an empty list, which clears the rows and shows the failure
                // toast.
                mCities = cities == null ? new ArrayList<CityLaLoBean.ResultsBean>() : cities;
                mAdapter.clear();
                for (CityLaLoBean.ResultsBean city : mCities) {
                    mAdapter.add(city.getFormatted_address());
                }
                if (mCities.isEmpty()) {
                    Toast.makeText(SearchCityActivity.this, R.string.search_city_fail, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Any other action, that is the fail broadcast, gets the same toast and leaves the
                // current rows as they are.
                Toast.makeText(SearchCityActivity.this, R.string.search_city_fail, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_city);
        mNameText = (EditText) findViewById(R.id.search_city_name);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = (ListView) findViewById(R.id.search_city_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addCity(mCities.get(position));
            }
        });
        findViewById(R.id.search_city_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("weather_city_success_action");
        filter.addAction("weather_city_fail_action");
        registerReceiver(mCityReceiver, filter);
    }

    private void search() {
        String name = mNameText.getText().toString().trim();
        // The input is trimmed first, so a name made only of spaces counts as empty and sends no
        // request.
        if (name.isEmpty()) {
            Toast.makeText(this, R.string.search_city_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            WeatherManager.getInstance().RequestWeatherByCity(name, this);
        } catch (MalformedURLException e) {
            Toast.makeText(this, R.string.search_city_fail, Toast.LENGTH_SHORT).show();
        }
    }

    private void addCity(CityLaLoBean.ResultsBean result) {
        double lat = result.getGeometry().getLocation().getLat();
        double lon = result.getGeometry().getLocation().getLng();
        // The short name is the first address component's long name; with no components, the whole
        // formatted address is used.
        String name = result.getAddress_components() != null && !result.getAddress_components().isEmpty()
                ? result.getAddress_components().get(0).getLong_name() : result.getFormatted_address();
        // The id is taken before saving, so the new city's own row is not yet counted.
        int cityId = newCityId();
        SearchCityBean city = new SearchCityBean();
        city.setCityId(cityId);
        city.setCityName(name);
        MyDBUtils.saveOrUpdateCity(this, city);
        // The weather request runs under the same id the city was saved with, so the later weather
        // row matches the city.
        WeatherWrapper.getInstance().requestCurrentWeather(lat, lon, this, false, cityId, name);
        // When started from the main screen, the id goes back as the activity result instead of
        // being made the shown city here.
        if (getIntent().getBooleanExtra("fromMain", false)) {
            setResult(RESULT_OK, new Intent().putExtra(CITY_ID, cityId));
        } else {
            SharedPreferencesUtils.setNeedShowCityId(this, cityId);
            // The main screen starts afresh: the launcher or a main screen below is dropped.
            startActivity(new Intent(this, MainAppActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        finish();
    }

    /** One more than the highest id of the saved cities and weather rows, and at least FIRST_CITY_ID. */
    private int newCityId() {
        // Starting at 99 makes the first id 100 when nothing is saved. With cities 100 and 103 and
        // weather rows 5 and 101, the result is 104, and the located city's 5 never wins.
        int max = FIRST_CITY_ID - 1;
        List<SearchCityBean> cities = MyDBUtils.findAllCity(this);
        if (cities != null) {
            for (SearchCityBean city : cities) {
                max = Math.max(max, (int) city.getCityId());
            }
        }
        List<WeatherNewCurrently> rows = MyDBUtils.findAllCurrentWeather(this);
        if (rows != null) {
            for (WeatherNewCurrently row : rows) {
                max = Math.max(max, row.getCity_id());
            }
        }
        return max + 1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mCityReceiver);
    }
}
