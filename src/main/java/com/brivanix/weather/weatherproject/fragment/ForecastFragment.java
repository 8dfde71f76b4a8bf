/*
 * Shows the forecast for the city id stored in shared preferences, either hourly or extended, as a
 * temperature graph over a list. onCreateView injects the annotated views, points the title bar
 * and style button at a popup selector, and makes a swipe refresh ask WeatherManager for an
 * update. setData reads the stored city id, fetches the matching list from WeatherManager, feeds
 * it to the graph and builds a new adapter. mCurrentStyle is the state that setData, SwitchStyle,
 * RefreshData and the popup all read or write. StopRefresh, SwitchStyle and RefreshData check
 * isAdded before touching views, so outside callers can reach the fragment while it is detached.
 */
package com.brivanix.weather.weatherproject.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.adapter.ForecastAdapter;
import com.brivanix.weather.weatherproject.bean.WeatherNewDay;
import com.brivanix.weather.weatherproject.bean.WeatherNewHour;
import com.brivanix.weather.weatherproject.manager.WeatherManager;
import com.brivanix.weather.weatherproject.utils.Analytics;
import com.brivanix.weather.weatherproject.utils.SharedPreferencesUtils;
import com.brivanix.weather.weatherproject.view.FullyLinearLayoutManager;
import com.brivanix.weather.weatherproject.view.TempGraphView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class ForecastFragment extends Fragment implements View.OnClickListener{


    /**
     * The annotated fields are filled by ViewUtils.inject in onCreateView and stay null until
     * then.
     */
    @ViewInject(R.id.chart_view)
    TempGraphView mGraphView;
    @ViewInject(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @ViewInject(R.id.forecast_style_btn)
    ImageButton mForecastStyleBtn;
    @ViewInject(R.id.forecast_style_text)
    TextView mStyleText;
    @ViewInject(R.id.refreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    @ViewInject(R.id.scrollView)
    ScrollView mScrollView;
    /**
     * A new popup is created each time the selector opens; the radio listener dismisses whichever
     * one is current.
     */
    PopupWindow popupWindow;

    /**
     * This enum belongs to the fragment, and setData maps each value to the matching
     * ForecastAdapter.ForecastStyle.
     */
    public enum ForecastStyle{
        HOUR,EXTENDED
    }
    /**
     * Starts as HOUR, so the first setData call shows hourly data.
     */
    private  ForecastStyle mCurrentStyle= ForecastStyle.HOUR;
    private ForecastAdapter mAdapter = null;
    private View mContentView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mContentView = layoutInflater.inflate(R.layout.forecast_layout, viewGroup, false);
        // Injection has to run before any annotated field is used, including in setRefreshLis and
        // setData below.
        ViewUtils.inject(this,mContentView);
        FullyLinearLayoutManager layoutManager = new FullyLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(layoutManager);
        // With nested scrolling off, drags on the list scroll the surrounding ScrollView along
        // with the graph.
        mRecyclerView.setNestedScrollingEnabled(false);
        setRefreshLis();
        // setData needs the injected views and the layout manager, so it runs last.
        setData();
        return mContentView;
    }
    private void setRefreshLis(){
        mContentView.findViewById(R.id.title_layout).setOnClickListener(this);
        mContentView.findViewById(R.id.forecast_style_btn).setOnClickListener(this);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.tabIndicatorColor));
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The city id is read again on each pull, so a refresh follows the most recently
                // stored city.
                int cityId = SharedPreferencesUtils.getNeedShowCityId(getActivity());
                WeatherManager.updateDate(getActivity(), cityId);
            }
        });
    }
    public void StopRefresh(){
        // The null check covers calls made before onCreateView, and isAdded guards getString and
        // getActivity.
        if (mRefreshLayout != null && isAdded()){
            if (mRefreshLayout.isRefreshing()){
                // The toast appears only if a pull was actually in progress, so a call with no
                // active refresh stays silent.
                Toast.makeText(getActivity(), getString(R.string.refresh_success), Toast.LENGTH_SHORT).show();
            }
            mRefreshLayout.setRefreshing(false);
        }
    }
    public void SwitchStyle(ForecastStyle style){
        if (isAdded()){
            mCurrentStyle = style;
            // setData rebuilds graph and list for the new style, and the scroll then returns the
            // view to the top.
            setData();
            mScrollView.smoothScrollTo(0, 0);
        }
    }
    private void setData(){
        int cityId = SharedPreferencesUtils.getNeedShowCityId(getActivity());
        if (mCurrentStyle == ForecastStyle.HOUR){
            ArrayList<WeatherNewHour> data = WeatherManager.getInstance().getHourWeather(getActivity(),cityId);
            mGraphView.setWeatherHourData(data);
            mStyleText.setText(R.string.hour);
            // A fresh adapter is built on every call, so the list always starts from the current
            // data.
            mAdapter = new ForecastAdapter(getActivity(),data, ForecastAdapter.ForecastStyle.HOUR);
        }else{
            ArrayList<WeatherNewDay> data = WeatherManager.getInstance().getWeatherDay(getActivity(),cityId);
            mGraphView.setWeatherDayData(data);
            mStyleText.setText(R.string.extended_title);
            mAdapter = new ForecastAdapter(getActivity(),data, ForecastAdapter.ForecastStyle.EXTENDED);

        }
        mRecyclerView.setAdapter(mAdapter);
    }
    /**
     * The graph first receives the lists passed in, then setData reloads both graph and list from
     * WeatherManager for the stored city.
     */
    public void RefreshData(ArrayList<WeatherNewHour> hourArrayList, ArrayList<WeatherNewDay> dayArrayList){
        if (isAdded()){
            if (mCurrentStyle == ForecastStyle.HOUR){
                mGraphView.setWeatherHourData(hourArrayList);
            }else{
                mGraphView.setWeatherDayData(dayArrayList);
            }
            setData();
        }
    }
    @Override
    public void onClick(View view) {
        // Both the title bar and the style button open the same popup and log the same analytics
        // event.
        switch (view.getId()){
            case R.id.title_layout:
            case R.id.forecast_style_btn:
                ShowSelectStylePop();
                Analytics.getInstance(getActivity()).sendEvent("按钮点击", "forecast页面spinner按钮");
                break;
        }
    }
    private void ShowSelectStylePop(){
        // The pressed icon stays until the popup's dismiss listener restores the normal one.
        mForecastStyleBtn.setImageResource(R.drawable.forecast_expand_press_bg);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.forecast_select_style_pop_layout,null,false);
        RadioButton hour_radiobtn = (RadioButton)contentView.findViewById(R.id.hour_radiobtn);
        RadioButton extended_radiobtn = (RadioButton)contentView.findViewById(R.id.extended_radiobtn);
        // The current style is checked before the listener is attached, so this preset fires no
        // listener call.
        if (mCurrentStyle == ForecastStyle.HOUR){
            hour_radiobtn.setChecked(true);
        }else{
            extended_radiobtn.setChecked(true);
        }
        // The cast relies on the root of the popup layout being the RadioGroup itself.
        RadioGroup radioGroup = (RadioGroup)contentView;
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Any checked id other than the hour button selects EXTENDED.
                if (checkedId == R.id.hour_radiobtn){
                    mCurrentStyle = ForecastStyle.HOUR;
                }else{
                    mCurrentStyle = ForecastStyle.EXTENDED;
                }
                setData();
                popupWindow.dismiss();
            }
        });
        // Converts dp to pixels: at density 3.0 the popup is 450 by 240 px, and at 2.0 it is 300
        // by 160 px.
        float density = getResources().getDisplayMetrics().density;
        int width = (int)(150*density);
        int height = (int)(80*density);
        popupWindow = new PopupWindow(contentView,width,height);
        // A background drawable is set so that outside touches and the back key can dismiss the
        // popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.forecast_pop_anim);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mForecastStyleBtn.setImageResource(R.drawable.forecast_expand_normal_bg);
            }
        });
        // The x offset pulls the popup 120 dp left of the button's left edge and the y offset
        // lifts it 7 dp; at density 2.0 that is -240 and -14 px.
        popupWindow.showAsDropDown(mForecastStyleBtn, -(int)(120*density), (int)(-7*density));
    }

}
