/*
 * Fragment that takes a list of WeatherNewCurrently records through its arguments and inflates a
 * layout holding a frame layout. newInstance stores the list as a parcelable array list, onCreate
 * reads it back, and onCreateView looks up the frame layout; the list and the frame layout are
 * kept in fields.
 */
package com.brivanix.weather.weatherproject.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.bean.WeatherNewCurrently;

import java.util.ArrayList;

public class TodayGroupFragment extends Fragment {
    private ArrayList<WeatherNewCurrently> mWeatherNewCurrentlies;
    public static final String LIST_DATA = "weather_data";

    private View mContentView;
    private FrameLayout mFLContent;
    private ArrayList<TodayFragment> mFragments = new ArrayList<>();

    /**
     * The list travels in the arguments bundle, which the fragment manager keeps when it recreates
     * the fragment, so onCreate can read it again.
     */
    public static TodayGroupFragment newInstance(ArrayList<WeatherNewCurrently> weatherNewCurrently) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(LIST_DATA,weatherNewCurrently);
        TodayGroupFragment fragment = new TodayGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments is null when the fragment was built without newInstance, which would fail
        // here.
        mWeatherNewCurrentlies = bundle.getParcelableArrayList(LIST_DATA);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        mContentView = inflater.inflate(R.layout.fragment_today_group, container, false);
        mFLContent = (FrameLayout) mContentView.findViewById(R.id.content_frame_layout);
        return mContentView;
    }
}
