/*
 * Shows a sequence of radar images for the latitude and longitude given to newInstance, with a
 * seek bar choosing which image is displayed. initData shows the spinner and hands the
 * coordinates, image view and mHandler to AccuWeatherManager; a GET_DATA_SUCCESS message carrying
 * a JSON list of image entries fills mImagesBeens and resets the seek bar. Moving the seek bar
 * labels it with that entry's time and loads its URL into the image view with Glide, whose result
 * messages hide the spinner. A REFRESH_DATA message reloads the data every 15 minutes and
 * reschedules itself until onDestroy removes it.
 */
package com.brivanix.weather.weatherproject.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.bean.accu.RadarImgBean;
import com.brivanix.weather.weatherproject.manager.AccuWeatherManager;
import com.brivanix.weather.weatherproject.utils.Firebase;
import com.brivanix.weather.weatherproject.utils.LogUtils;
import com.brivanix.weather.weatherproject.view.RadarSeekbar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 雷达图Fragment
 */

public class RadarFragment extends Fragment{
    private ImageView mIvRadar;//雷达图img
    private ProgressBar mPbLoading;
    private double mLat;//纬度
    private double mLon;//经度
    public static final String DATA_LAT = "data_lat";
    public static final String DATA_LON = "data_lon";
    public static final String DATA_ID = "data_id";
    public static final int LOAD_IMG_ERROR = 10;
    public static final int LOAD_IMG_SUCCESS = 11;
    /**
     * Radar frames in seek bar order, so progress p shows element p; null until the first
     * GET_DATA_SUCCESS.
     */
    private List<RadarImgBean.SatelliteBean.ImagesBean> mImagesBeens;
    private RadarSeekbar mRadarSeekbar;
    private View mContentView;
    private int mCityId;
    public static final int GET_DATA_SUCCESS = 12;
    public static final int REFRESH_DATA = 1;
    private FrameLayout mAdView;

    /**
     * onCreate reads these two arguments without a null check, so the fragment must be created
     * through this method.
     */
    public static RadarFragment newInstance(double lat, double lon) {
        Bundle args = new Bundle();
        args.putDouble(DATA_LAT, lat);
        args.putDouble(DATA_LON, lon);
        RadarFragment fragment = new RadarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mLat = bundle.getDouble(DATA_LAT);
        mLon = bundle.getDouble(DATA_LON);
        // 60 * 15 * 1000 = 900000 ms, so the first automatic refresh comes 15 minutes after
        // creation.
        mHandler.sendEmptyMessageDelayed(REFRESH_DATA, 60 * 15 * 1000);
        Firebase.getInstance(getActivity()).logEvent("页面展示","RadarFragment页面");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.e("雷达----------------onCreateView");
        mContentView = inflater.inflate(R.layout.fragment_radar, container, false);
        mIvRadar = (ImageView) mContentView.findViewById(R.id.piv_radar);
        mPbLoading = (ProgressBar) mContentView.findViewById(R.id.pb_loading);
        mRadarSeekbar = (RadarSeekbar) mContentView.findViewById(R.id.radar_seekbar);
        mAdView = (FrameLayout) mContentView.findViewById(R.id.adView);
        mRadarSeekbar.setProgressListener(new RadarSeekbar.ProgressListener() {
            @Override
            public void process(int progress) {
                // Ignores progress values that arrive before any data or beyond the last frame.
                if (mImagesBeens != null && mImagesBeens.size() > progress){
                    mRadarSeekbar.setValue(dealData(mImagesBeens.get(progress).getDate()));
                    mPbLoading.setVisibility(View.VISIBLE);
                    // The listener only drives the spinner; both callbacks return false, so Glide
                    // still finishes the request on mIvRadar as usual.
                    Glide.with(getActivity()).load(mImagesBeens.get(progress).getUrl()).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            mHandler.sendEmptyMessage(LOAD_IMG_ERROR);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            System.out.println("------------------AccuWeatherManager.onResourceReady");
                            mHandler.sendEmptyMessage(LOAD_IMG_SUCCESS);
                            return false;
                        }
                    }).into(mIvRadar);
                }
            }
        });
        // Must run after the views above are found, since initData shows mPbLoading and passes
        // mIvRadar on.
        initData();
        Firebase.getInstance(getActivity()).logEvent("雷达图数据","初始化");
        return mContentView;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            addAd(5);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // REFRESH_DATA reposts itself, so removing it here is what ends the 15-minute loop.
        mHandler.removeMessages(REFRESH_DATA);
        mRadarSeekbar.clear();
    }

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * fragment, and each case below touches views on that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case LOAD_IMG_ERROR:
                    mPbLoading.setVisibility(View.GONE);
                    break;
                case LOAD_IMG_SUCCESS:
                    mPbLoading.setVisibility(View.GONE);
                    break;
                case GET_DATA_SUCCESS:
                    // msg.obj must be non-null; an empty string stops here and leaves any earlier
                    // frames in place.
                    String json = msg.obj.toString();
                    if (TextUtils.isEmpty(json)){
                        return;
                    }
                    mImagesBeens = new Gson().fromJson(json, new TypeToken<List<RadarImgBean.SatelliteBean.ImagesBean>>(){}.getType());
                    // Reads element 0 without a size check, so the JSON list must hold at least
                    // one entry.
                    mRadarSeekbar.setValue(dealData(mImagesBeens.get(0).getDate()));
                    // The max is the last index, so progress maps straight to a list index; six
                    // frames give max 5.
                    mRadarSeekbar.setMax(mImagesBeens.size() - 1);
                    mRadarSeekbar.setProgress(0);
                    break;
                case REFRESH_DATA:
                    refreshData();
                    // Rescheduled after each refresh, giving one reload every 15 minutes while the
                    // fragment lives.
                    mHandler.sendEmptyMessageDelayed(REFRESH_DATA, 60 * 15 * 1000);
                    Firebase.getInstance(getActivity()).logEvent("雷达图数据","自动刷新");
                    break;
            }
        }
    };

    private void addAd(int delayTime){
         if (getActivity() == null){
         }
    }

    /**
     * 加载数据
     */
    private void initData() {
        LogUtils.e("加载数据------------");
        mPbLoading.setVisibility(View.VISIBLE);
        // The manager receives mHandler, and results come back as the messages handled above.
        AccuWeatherManager.getInstance().getRadarImg(getActivity(),mLat,mLon,mIvRadar,mHandler);
    }

    /**
     * 刷新数据
     */
    public void refreshData(){
        LogUtils.e("刷新数据-----------");
        initData();
    }

    /**
     * Turns an entry's timestamp into an hours:minutes label. For a value whose part after T is
     * 14:30:00+08:00, the offset split leaves 14:30:00, the colon split gives 14, 30 and 00, the
     * loop appends every piece but the last with a colon (14:30:), and the trailing colon is cut,
     * giving 14:30. Input without exactly one T, or whose time has no colon, comes back unchanged.
     */
    private String dealData(String data){
        StringBuffer stringBuffer = new StringBuffer();
        String[] s = data.split("T");
        if (s.length == 2){
            // Splitting on either sign strips both positive and negative offsets.
            String[] strings = s[1].split("[+-]");
            if (strings.length >= 1){
                String[] split = strings[0].split(":");
                for (int i = 0; i < split.length; i++) {
                    if (i != split.length - 1)
                        stringBuffer.append(split[i]).append(":");
                }
            }
        }

        if (stringBuffer.length() > 0){
            Log.d("debug", "--------->" + stringBuffer.toString());
            return stringBuffer.substring(0,stringBuffer.length() - 1);
        }else{
            Log.d("debug", "--------->" + data);
            return data;
        }
    }
}
