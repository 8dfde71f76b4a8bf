package com.brivanix.weather.weatherproject.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.adapter.MainPagerAdapter;
import com.brivanix.weather.weatherproject.adapter.MenuCityAdapter;
import com.brivanix.weather.weatherproject.bean.SearchCityBean;
import com.brivanix.weather.weatherproject.bean.WeatherNewCurrently;
import com.brivanix.weather.weatherproject.fragment.ForecastFragment;
import com.brivanix.weather.weatherproject.fragment.RadarFragment;
import com.brivanix.weather.weatherproject.fragment.TodayFragment;
import com.brivanix.weather.weatherproject.manager.DialogManger;
import com.brivanix.weather.weatherproject.manager.WeatherManager;
import com.brivanix.weather.weatherproject.utils.MyDBUtils;
import com.brivanix.weather.weatherproject.utils.SharedPreferencesUtils;
import com.brivanix.weather.weatherproject.view.ExtendableButton;
import com.brivanix.weather.weatherproject.view.MainBottomLayout;

import java.util.ArrayList;

/**
 * The main screen: the saved cities at the top (MenuCityAdapter, with ExtendableButton as the
 * edit/done control of delete mode), the pages of the shown city, and the weather and radar tabs
 * at the bottom. The shown city is need_show_city; the located city is stored under
 * AUTO_LOCATION_CITY_ID.
 */
public class MainAppActivity extends AppCompatActivity implements MainBottomLayout.OnItemClickListener {
    public static final int AUTO_LOCATION_CITY_ID = 5;
    public static final int REQUEST_SEARCH_CITY = 400;

    /** Set by the Today page before it opens a browser. */
    public boolean isRateClick;

    private ViewPager mPager;
    private MainPagerAdapter mPagerAdapter;
    private View mRadarContainer;
    private MainBottomLayout mBottomLayout;
    private RecyclerView mCityList;
    private MenuCityAdapter mCityAdapter;
    private ExtendableButton mEditButton;
    private ProgressDialog mDialog;
    private ForecastFragment mForecastFragment;
    private RadarFragment mRadarFragment;
    private int mRadarCityId;

    private BroadcastReceiver mWeatherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DismissDialog();
            // Every answer ends the forecast page's pull-to-refresh.
            mForecastFragment.StopRefresh();
            if ("weather_success_action".equals(intent.getAction())) {
                // The Today page listens only for the refresh action, so a plain success
                // rebuilds the pages from the new rows.
                RefreshFragment();
            } else if ("weather_refresh_action".equals(intent.getAction())) {
                // The Today page reloads itself; the forecast page and the city cards follow the
                // new rows.
                int cityId = SharedPreferencesUtils.getNeedShowCityId(MainAppActivity.this);
                mForecastFragment.RefreshData(WeatherManager.getInstance().getHourWeather(MainAppActivity.this, cityId),
                        WeatherManager.getInstance().getWeatherDay(MainAppActivity.this, cityId));
                mCityAdapter.setData(MyDBUtils.findAllCurrentWeather(MainAppActivity.this));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_app);
        mPager = (ViewPager) findViewById(R.id.main_pager);
        mRadarContainer = findViewById(R.id.radar_container);
        mBottomLayout = (MainBottomLayout) findViewById(R.id.main_bottom);
        mBottomLayout.setItemClickListener(this);

        mCityList = (RecyclerView) findViewById(R.id.city_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mCityList.setLayoutManager(layoutManager);
        mCityAdapter = new MenuCityAdapter(this, MyDBUtils.findAllCurrentWeather(this), mCityList);
        mCityList.setAdapter(mCityAdapter);

        mEditButton = (ExtendableButton) findViewById(R.id.edit_city_btn);
        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCityAdapter.IsshowingDeleteBtn()) {
                    mCityAdapter.CloseDeleteBtn(0);
                    mEditButton.StartCloseExtend();
                } else {
                    mCityAdapter.ShowDeleteBtn(0);
                    mEditButton.StartExtend();
                }
            }
        });

        // The pages of the shown city: the Today page, then the forecast page.
        mPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), pages(SharedPreferencesUtils.getNeedShowCityId(this)), this);
        mPager.setAdapter(mPagerAdapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction("weather_success_action");
        filter.addAction("weather_refresh_action");
        filter.addAction("weather_fail_action");
        registerReceiver(mWeatherReceiver, filter);

        DialogManger.initUpdateData(this);
    }

    private ArrayList<Fragment> pages(int cityId) {
        ArrayList<Fragment> list = new ArrayList<>();
        list.add(TodayFragment.newInstance(cityId, cityName(cityId)));
        mForecastFragment = new ForecastFragment();
        list.add(mForecastFragment);
        return list;
    }

    /** The name from the city's weather row, or from the saved city while its weather is still on its way. */
    private String cityName(int cityId) {
        WeatherNewCurrently currently = WeatherManager.getInstance().getWeatherCurrent(this, cityId);
        if (currently != null) {
            return currently.getCityName();
        }
        SearchCityBean city = MyDBUtils.findCityByCityId(this, cityId);
        return city == null ? "" : city.getCityName();
    }

    /** Shows the given city; (-1, null) shows the located city. */
    public void ChangeCity(int cityId, WeatherNewCurrently currently) {
        if (cityId == -1) {
            cityId = AUTO_LOCATION_CITY_ID;
        }
        SharedPreferencesUtils.setNeedShowCityId(this, cityId);
        RefreshFragment();
    }

    /** Rebuilds the pages of the shown city and the city cards from the stored rows. */
    public void RefreshFragment() {
        mPagerAdapter.setData(pages(SharedPreferencesUtils.getNeedShowCityId(this)));
        mCityAdapter.setData(MyDBUtils.findAllCurrentWeather(this));
    }

    public void ShowDialog() {
        if (mDialog == null) {
            mDialog = new ProgressDialog(this);
            mDialog.setMessage(getString(R.string.loading));
        }
        if (!isFinishing()) {
            mDialog.show();
        }
    }

    public void DismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * The Today page calls this once its view is made. There is no ad or news service here, so it
     * shows nothing.
     */
    public void showNativeAdAndNews() {
    }

    @Override
    public void onItemClick(View v, MainBottomLayout.ItemType itemType) {
        // The radar tab shows radar_container with the radar of the shown city.
        boolean radar = itemType == MainBottomLayout.ItemType.radar;
        if (radar) {
            showRadar();
        }
        mPager.setVisibility(radar ? View.GONE : View.VISIBLE);
        mRadarContainer.setVisibility(radar ? View.VISIBLE : View.GONE);
    }

    /** Puts RadarFragment at the coordinates of the shown city's saved weather row, once per city. */
    private void showRadar() {
        int cityId = SharedPreferencesUtils.getNeedShowCityId(this);
        WeatherNewCurrently currently = WeatherManager.getInstance().getWeatherCurrent(this, cityId);
        if (currently == null || (mRadarFragment != null && mRadarCityId == cityId)) {
            return;
        }
        mRadarCityId = cityId;
        mRadarFragment = RadarFragment.newInstance(currently.getLat(), currently.getLon());
        getSupportFragmentManager().beginTransaction().replace(R.id.radar_container, mRadarFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEARCH_CITY && resultCode == RESULT_OK && data != null) {
            ChangeCity(data.getIntExtra(SearchCityActivity.CITY_ID, -1), null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DismissDialog();
        unregisterReceiver(mWeatherReceiver);
    }
}
