/*
 * Shows the current, hourly and daily weather for one city id taken from the fragment arguments,
 * reading cached data from WeatherManager into header text views and two graph views. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, updates the clock on each minute
 * tick and stops the swipe-refresh spinner when a refresh fails, is cancelled or succeeds. A
 * success reloads the data only when WeatherManager's refresh city id equals this fragment's id,
 * so every refresh start sets that id before calling updateDate. Five seconds after each data
 * load, a handler message runs the lock-screen prompt check. On the first app open an animated
 * source-picker header drops in, and scrolling or resuming can play a one-time reveal animation on
 * the ad container.
 */
package com.brivanix.weather.weatherproject.fragment;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.weather.weatherproject.MyApplication;
import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.activity.DataExpandActivity;
import com.brivanix.weather.weatherproject.activity.MainAppActivity;
import com.brivanix.weather.weatherproject.adapter.NewsAdapter;
import com.brivanix.weather.weatherproject.bean.WeatherNewCurrently;
import com.brivanix.weather.weatherproject.bean.WeatherNewDay;
import com.brivanix.weather.weatherproject.bean.WeatherNewHour;
import com.brivanix.weather.weatherproject.manager.WeatherManager;
import com.brivanix.weather.weatherproject.utils.Analytics;
import com.brivanix.weather.weatherproject.utils.AndroidUtils;
import com.brivanix.weather.weatherproject.utils.DensityUtil;
import com.brivanix.weather.weatherproject.utils.Firebase;
import com.brivanix.weather.weatherproject.utils.LogUtils;
import com.brivanix.weather.weatherproject.utils.SharedPreferencesUtils;
import com.brivanix.weather.weatherproject.utils.TimeUntil;
import com.brivanix.weather.weatherproject.view.AlertWeatherHeaderView;
import com.brivanix.weather.weatherproject.view.ChooseWeatherSourceHeaderView;
import com.brivanix.weather.weatherproject.view.DailyGraphView;
import com.brivanix.weather.weatherproject.view.HourlyGraphView;
import com.brivanix.weather.weatherproject.view.RollTextView;
import com.brivanix.weather.weatherproject.view.SlowScrollView;
import com.brivanix.weather.weatherproject.view.WindPath;
import com.brivanix.weather.weatherproject.view.anim.Rotate3dAnimation;
import com.brivanix.weather.weatherproject.view.anim.SpringInterflate;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the click listener for the alert text, the data-source label and the hourly and daily
 * detail links. It is also the scroll listener of the scroll view, which drives the ad reveal
 * check.
 */
public class TodayFragment extends Fragment implements View.OnClickListener, NestedScrollView.OnScrollChangeListener {
    /**
     * Argument key for the city id; onCreate reads it back with a default of -1.
     */
    public static final String DATA = "data";
    private final String TAG = getClass().getSimpleName();


    @ViewInject(R.id.dayChartView)
    DailyGraphView mDayChartView;

    @ViewInject(R.id.hourChartView)
    HourlyGraphView mHourChartView;

    @ViewInject(R.id.wind_speed2)
    TextView mWindText2;

    @ViewInject(R.id.humidity_text)
    TextView mHumidityText;

    @ViewInject(R.id.pressure_text)
    TextView mPressureText;

    @ViewInject(R.id.visibility_text)
    TextView mVisibilityText;

    @ViewInject(R.id.windPath)
    WindPath mWindPath;

    /**
     * Registered in initView with this fragment as its scroll listener, so each scroll step
     * reaches onScrollChange.
     */
    @ViewInject(R.id.scrollview)
    SlowScrollView mScrollView;

    @ViewInject(R.id.time)
    TextView mTimeTextView;

    /**
     * Its on-screen y position, read in onResume, becomes mToolBarHeight.
     */
    @ViewInject(R.id.today_top_layout)
    RelativeLayout mTopLayout;

    @ViewInject(R.id.tv_location)
    TextView mTvLocation;

    /**
     * The last current-conditions record loaded by initData. The source-picker save button
     * re-renders from it and the alert click opens its uri.
     */
    private WeatherNewCurrently mWeatherCurrent;

    @ViewInject(R.id.today_weather_temp)
    TextView mTemp;

    @ViewInject(R.id.today_weather_states)
    TextView mStates;

    @ViewInject(R.id.tv_sunrise_content)
    TextView mSunriseText;

    @ViewInject(R.id.tv_sunset_content)
    TextView mSunsetText;

    @ViewInject(R.id.today_weather_max)
    TextView mTempMax;

    @ViewInject(R.id.today_weather_min)
    TextView mTempMin;

    @ViewInject(R.id.today_weather_icon)
    ImageView mWeatherIcon;

    /**
     * RefreshData sets this label from the stored weather source, and clicking it opens the
     * matching site in a browser chooser.
     */
    @ViewInject(R.id.data_source)
    TextView mDataSorce;

    @ViewInject(R.id.refreshLayout)
    SwipeRefreshLayout mRefreshLayout;

    /**
     * RefreshData fills it with the alert title and description, and hides it when the record has
     * no alert title.
     */
    @ViewInject(R.id.tv_alert_content)
    RollTextView mAlertContent;

    @ViewInject(R.id.refresh_time)
    TextView mRefreshTime;

    @ViewInject(R.id.mapview_layout)
    FrameLayout mMapLayout;

    /**
     * During scrolling, its on-screen y position is compared with mToolBarHeight to set
     * mScrollCode.
     */
    @ViewInject(R.id.ll_hourly_title)
    LinearLayout mLLHourlyTitle;

    @ViewInject(R.id.ll_daily_all_data)
    LinearLayout mLLDailyAllData;

    /**
     * Shown by RefreshData once for each distinct alert title, and hidden again by its close
     * button.
     */
    @ViewInject(R.id.hv_alert)
    AlertWeatherHeaderView mAlertWeatherHeaderView;

    /**
     * A copy of the source picker used only for the drop-in animation. When the animation ends,
     * the interactive picker below takes its place.
     */
    @ViewInject(R.id.hv_anim)
    ChooseWeatherSourceHeaderView mAnimChooseWeatherSourceHeaderView;

    @ViewInject(R.id.hv_true)
    ChooseWeatherSourceHeaderView mTrueChooseWeatherSourceHeaderView;

    @ViewInject(R.id.ll_news_title)
    LinearLayout mNewsTitle;

    /**
     * Copied from the current record in RefreshData and returned by getIcon. It stays null until a
     * non-null record has been rendered while the fragment is added.
     */
    private String icon;

    /**
     * Loaded from WeatherManager in initData and passed straight to the graph views.
     */
    private ArrayList<WeatherNewDay> dayList;
    private ArrayList<WeatherNewHour> hourList;
    private float[][] mValues;
    private String[] mLabels;

    private String title;
    /**
     * Read from the arguments in onCreate. It is compared with WeatherManager's refresh city id to
     * decide whether a result broadcast belongs to this fragment.
     */
    private int city_id;

    @ViewInject(R.id.feature_more)
    private Button mDayMore;

    @ViewInject(R.id.hour_more)
    private Button mHourMore;

    /**
     * Argument key for the location title shown in mTvLocation.
     */
    private static final String TITLE = "title";
    /**
     * Screen y of the top layout, measured once in onResume. It stays 0 until that measurement
     * succeeds, so until then any hourly title position above 0 counts as below it.
     */
    private int mToolBarHeight;
    private float mBgAlpha = 0;
    private View mContentView;
    private IntentFilter mIntentFilter = null;
    /**
     * Time of the last toast shown, used by ShowToast for throttling. Starting at 0 means the
     * first toast always shows.
     */
    private long toastShowTime = 0;

    /**
     * Created without a Looper, so it handles messages on the thread that built the fragment.
     * initData posts message 1 with a 5 s delay, and onDestroy removes pending messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                checkLockScreenPrompt();
                // Clearing the first-open flag after the check means later checks take the
                // non-first-open branch of checkLockScreenPrompt.
                SharedPreferencesUtils.setIsFirstOpenApp(getActivity(), false);
            }
        }
    };
    private boolean isfirst = true;
    /**
     * Set once the ad reveal animation has started, so that animation plays at most once per
     * fragment instance.
     */
    private boolean playAdAnim = false;
    private boolean playAdAnim1 = false;
    /**
     * Lowest screen y, in pixels, that the ad container's bottom edge may reach before it counts
     * as fully in view. It is set in onCreateView.
     */
    private int adBottomLine = 0;
    /**
     * One receiver for four actions. ACTION_TIME_TICK is delivered every minute and only to
     * receivers registered at run time, as this one is in onCreate.
     */
    private BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                // The receiver is registered from onCreate, before the view exists, so a tick can
                // arrive while this field is still null.
                if (mTimeTextView != null) {
                    mTimeTextView.setText(TimeUntil.getTodayFragmentTime());
                }
            } else if (intent.getAction().equals("weather_fail_action")) {
                // Every registered fragment receives the failure broadcast and stops its spinner.
                // Only the fragment whose city was being refreshed shows the failure toast.
                StopRefresh();
                if (city_id == WeatherManager.getInstance().getRefreshCityId()) {
                    ShowToast(R.string.refresh_fail);
                }
            } else if (intent.getAction().equals("weather_cancel_action")) {
                // A cancel toasts without any city check. The 10 s throttle in ShowToast limits
                // repeats within one fragment.
                ShowToast(R.string.refresh_cancel);
                StopRefresh();
            } else if (intent.getAction().equals("weather_refresh_action")) {
                StopRefresh();
                if (city_id == WeatherManager.getInstance().getRefreshCityId()) {
                    ShowToast(R.string.refresh_success);
                    // Re-reads all cached data for this city, re-renders it and posts another
                    // delayed prompt message.
                    initData();
                }
            }

        }
    };

    private String newsJson;

    private NewsAdapter newsAdapter;

    /**
     * The fragment should be created here, because onCreate reads getArguments without a null
     * check.
     */
    public static TodayFragment newInstance(int cityId, String title) {
        Bundle args = new Bundle();
        args.putInt(DATA, cityId);
        args.putString(TITLE, title);
        TodayFragment fragment = new TodayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Decides whether to show the lock-screen dialog. Checked case by case, both branches show it
     * only when the switch check is true, the lock flag is false, the stored show time falls on a
     * different date from now and the apply-enable flag is still set. The first-open branch
     * additionally logs an event when the switch check is false.
     */
    private void checkLockScreenPrompt() {
        boolean lockSwitch = AndroidUtils.checkLockScreenSwitchEnable(getActivity());
        boolean isFirstOpenApp = SharedPreferencesUtils.getIsFirstOpenApp(getActivity());
        //如果是第一次打开应用，不用去判断是否关闭了应用上方的加锁
        if (isFirstOpenApp) {
            if (!lockSwitch) {
                Firebase.getInstance(getActivity()).logEvent("锁屏", "直接设置锁屏");
            } else {
                boolean isLock = SharedPreferencesUtils.IsLock(getActivity());
                if (!isLock) {
                    long mills = SharedPreferencesUtils.getApplyShowTime(getActivity());
                    // Comparing the formatted dates rather than raw millis means a dismissal at
                    // any time earlier today suppresses the dialog until the date changes.
                    if (!TimeUntil.getYYYYMMdd(System.currentTimeMillis()).equals(TimeUntil.getYYYYMMdd(mills))) {
                        //是否可以显示锁屏弹框
                        boolean enable = SharedPreferencesUtils.getApplyEnable(getActivity());
                        if (enable) {
                            Analytics.getInstance(getActivity()).sendEvent("锁屏通知窗口", "显示");
                            Firebase.getInstance(getActivity()).logEvent("锁屏通知窗口", "显示");
                            ShowApplyDialog();
                        }
                    }
                }
            }

        } else {
            //如果没有开启加锁的开关,也没有加锁，不用提示
            if (!lockSwitch && !SharedPreferencesUtils.IsLock(getActivity())) {
                // Switch off and no lock set means there is nothing to prompt about.
                return;
            } else {
                // Reached when the switch is on or a lock is already set. A set lock skips the
                // dialog.
                boolean isLock = SharedPreferencesUtils.IsLock(getActivity());
                if (!isLock) {
                    long mills = SharedPreferencesUtils.getApplyShowTime(getActivity());
                    if (!TimeUntil.getYYYYMMdd(System.currentTimeMillis()).equals(TimeUntil.getYYYYMMdd(mills))) {
                        //是否可以显示弹框
                        boolean enable = SharedPreferencesUtils.getApplyEnable(getActivity());
                        if (enable) {
                            Analytics.getInstance(getActivity()).sendEvent("锁屏通知窗口", "显示");
                            Firebase.getInstance(getActivity()).logEvent("锁屏通知窗口", "显示");
                            ShowApplyDialog();
                        }
                    }
                }
            }
        }
    }

    /**
     * Not cancelable, so the user has to press one of the two buttons. Dislike stores the current
     * time, which the same-day check in checkLockScreenPrompt reads. Like turns the lock on.
     */
    private void ShowApplyDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog);
        dialog.setContentView(R.layout.screen_apply);
        dialog.setCancelable(false);
        // Dislike records the dismissal time, which the date comparison in checkLockScreenPrompt
        // reads.
        dialog.findViewById(R.id.tv_dislike).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesUtils.setApplyShowTime(getActivity(), System.currentTimeMillis());
                Analytics.getInstance(getActivity()).sendEvent("锁屏通知窗口", "关闭");
                Firebase.getInstance(getActivity()).logEvent("锁屏通知窗口", "关闭");
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.tv_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance(getActivity()).sendEvent("锁屏通知窗口", "点击应用");
                Firebase.getInstance(getActivity()).logEvent("锁屏通知窗口", "点击应用");
                //通知开启锁屏
                SharedPreferencesUtils.setLock(getActivity(), true);
                dialog.dismiss();
            }
        });
        // The enable flag is cleared as soon as the dialog appears, whichever button is pressed
        // later.
        dialog.show();
        //只显示一次
        SharedPreferencesUtils.setApplyEnable(getActivity(), false);
    }

    /**
     * Drops any toast requested within 10 s of the previous one. For example, a toast at t=0
     * suppresses one at t=4 s, and one at t=11 s shows again.
     */
    private void ShowToast(int id) {
        if (System.currentTimeMillis() - toastShowTime > 10000) {
            toastShowTime = System.currentTimeMillis();
            Toast.makeText(getActivity(), getString(id), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the ad check here because the ad may already be in view without any scrolling.
     */
    @Override
    public void onResume() {
        super.onResume();
        playAdAnimation();
        // Updates the clock at once instead of waiting up to a minute for the next tick.
        mTimeTextView.setText(TimeUntil.getTodayFragmentTime());
        // The top layout reports y = 0 until it is placed on screen. In that case the measurement
        // is retried on the next resume instead of storing 0.
        if (!isInitToolBarHeight) {
            int[] topLocation = new int[2];
            mTopLayout.getLocationOnScreen(topLocation);
            if (topLocation[1] > 0) {
                mToolBarHeight = topLocation[1];
                isInitToolBarHeight = true;
            }
        }
    }

    /**
     * Needs the arguments set by newInstance. The receiver stays registered on the activity from
     * here until onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // -1 marks a missing id and matches no real refresh city.
        city_id = bundle.getInt(DATA, -1);
        title = bundle.getString(TITLE);

        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        mIntentFilter.addAction("weather_fail_action");
        mIntentFilter.addAction("weather_cancel_action");
        mIntentFilter.addAction("weather_refresh_action");
        getActivity().registerReceiver(mTimeReceiver, mIntentFilter);
    }

    public int getCityId() {
        return city_id;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Inflates the layout and injects the views, then renders the cached data. It also runs a
     * one-time forced refresh, asks the host to show ads and news, and computes the ad bottom
     * line.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.today_layout, container, false);
        ViewUtils.inject(this, mContentView);

        Log.e("------", SharedPreferencesUtils.getAutoRefreshTime(getActivity()) + "");
        Log.e("------", SharedPreferencesUtils.getIsFirstOpenApp(getActivity()) + "");
        // The one-time forced refresh runs only if all four conditions hold. The auto-refresh time
        // must be 0, this must not be the first app open, and the last refresh must be more than
        // 10 * 60 * 1000 = 600000 ms ago. The isFirst flag must also still be set.
        if (SharedPreferencesUtils.getAutoRefreshTime(getActivity()) == 0 &&
                !SharedPreferencesUtils.getIsFirstOpenApp(getActivity()) &&
                (System.currentTimeMillis() - SharedPreferencesUtils.getRefreshTime(getActivity())) > 10 * 60 * 1000 &&
                SharedPreferencesUtils.getIsFirst(getActivity())) {
            // Clears the flag first, so this block runs at most once while the flag stays false.
            SharedPreferencesUtils.setIsFirst(getActivity(), false);
            if (isAdded()) {
                ((MainAppActivity) getActivity()).ShowDialog();
                WeatherManager.updateDate(getActivity(), city_id);
                newsJson = SharedPreferencesUtils.getNewsJson(getActivity());
                addNews();
            }
        }

        // initView must run before initData, because initData may start the spinner and render
        // into the injected views.
        initView();
        initData();
        MainAppActivity activity = (MainAppActivity) getActivity();
        if (activity != null) {
            activity.showNativeAdAndNews();
        }
        // Screen height in pixels minus 100 dp converted to pixels. For example, 1920 px at
        // density 3 gives 1920 - 300 = 1620.
        adBottomLine = getResources().getDisplayMetrics().heightPixels - (int) (getResources().getDisplayMetrics().density * 100);
        return mContentView;
    }

    /**
     * Loads the cached current, daily and hourly data for city_id and renders it. It also
     * schedules the lock-screen check and wires up the source picker.
     */
    private void initData() {
        mWeatherCurrent = WeatherManager.getInstance().getWeatherCurrent(getActivity(), city_id);
        // Data older than 5 * 60 * 1000 = 300000 ms triggers a background refresh. The cached
        // values are still rendered right away below. A null record triggers no refresh here.
        if (mWeatherCurrent != null && System.currentTimeMillis() - mWeatherCurrent.getRefreshTime() > 5 * 60 * 1000) {
            startRefresh();
            // The refresh flag and city id are set before updateDate, so the result broadcast
            // passes the receiver's city check.
            WeatherManager.getInstance().setRefresh(true);
            WeatherManager.getInstance().setRefreshCityId(city_id);
            WeatherManager.updateDate(getActivity(), city_id);
        }
        RefreshData(mWeatherCurrent);

        dayList = WeatherManager.getInstance().getWeatherDay(getActivity(), city_id);
        RefreshWeekData(dayList);

        hourList = WeatherManager.getInstance().getHourWeather(getActivity(), city_id);
        ReFreshHourData(hourList);

        newsJson = SharedPreferencesUtils.getNewsJson(getActivity());
        Locale.getDefault().getLanguage();
        addNews();

        // Each call posts another delayed message, so repeated loads within 5 s queue more than
        // one prompt check.
        mHandler.sendEmptyMessageDelayed(1, 5000);

        mTrueChooseWeatherSourceHeaderView.setChecked(SharedPreferencesUtils.getWeatherSource(getActivity()));
        // Saving hides both picker copies, stores the chosen source and re-renders the cached
        // record so the source label changes at once. It then refreshes this city under the new
        // source and broadcasts change_weather_source.
        mTrueChooseWeatherSourceHeaderView.setItemClickListener(new ChooseWeatherSourceHeaderView.OnItemClickListener() {
            @Override
            public void onSaveButtonClick(int checkId) {
                mTrueChooseWeatherSourceHeaderView.setVisibility(View.GONE);
                mAnimChooseWeatherSourceHeaderView.setVisibility(View.GONE);
                SharedPreferencesUtils.setWeatherSource(getActivity(), checkId);
                RefreshData(mWeatherCurrent);
                WeatherManager.getInstance().setRefresh(true);
                WeatherManager.getInstance().setRefreshCityId(city_id);
                WeatherManager.updateDate(getActivity(), city_id);
                getActivity().sendBroadcast(new Intent("change_weather_source"));
                Firebase.getInstance(getContext()).logEvent("头部数据源选择", "点击事件", "选择code-->" + checkId);
            }

            @Override
            public void onCloseClick() {
                Firebase.getInstance(getContext()).logEvent("头部数据源选择", "点击事件", "关闭");
            }
        });
    }

    /**
     * The drop-in animation plays only while the first-open flag is still set. The handler clears
     * that flag 5 s after initData.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (SharedPreferencesUtils.getIsFirstOpenApp(getActivity())) {
            startAnimal();
        }
    }


    /**
     * The animated copy of the source header drops 200 dp while rotating from 45 degrees to 0
     * around the screen center and a pivot 40 dp down (200 / 5). It fades from 0.3 to 1 over 1500
     * ms. AnimationSet(false) lets the spring interpolator apply to the translation alone. When
     * the set ends, the real, clickable header takes the animated copy's place.
     */
    private void startAnimal() {
        int dip200 = DensityUtil.dip2px(getActivity(), 200);
        System.out.println("height--------------" + dip200);
        // The animator is created but never started, so it has no visible effect.
        ValueAnimator.ofFloat(0, dip200);


        float centerX = MyApplication.SCREEN_WIDTH / 2f;
        // The pivot y is dip200 / 5f, one fifth of the 200 dp drop.
        Rotate3dAnimation rotateAnim = new Rotate3dAnimation(getActivity(), 45, 0, centerX, dip200 / 5f, 0, false);
        AlphaAnimation alphaAnim = new AlphaAnimation(0.3f, 1f);
        TranslateAnimation tranAnim = new TranslateAnimation(0, 0, 0, dip200);
        rotateAnim.setRoteY(false);

        rotateAnim.setDuration(1500);
        alphaAnim.setDuration(1500);
        tranAnim.setDuration(1500);

        tranAnim.setInterpolator(new SpringInterflate(0.4f));

        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(rotateAnim);
        animSet.addAnimation(tranAnim);
        animSet.addAnimation(alphaAnim);
        // The copy is made visible just before starting, then hidden when the set ends.
        mAnimChooseWeatherSourceHeaderView.setVisibility(View.VISIBLE);
        mAnimChooseWeatherSourceHeaderView.startAnimation(animSet);
        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTrueChooseWeatherSourceHeaderView.setVisibility(View.VISIBLE);
                mAnimChooseWeatherSourceHeaderView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }


    /**
     * isAdded is checked because the spannable needs an attached activity. For example, a
     * temperature of 12.8 arrives here already truncated to 12.
     */
    public void setMinMaxTemp(int min, int max) {
        if (isAdded()) {
            SpannableString minSp = AndroidUtils.getSpannableByTemp(min, getActivity(), 16, 15);
            SpannableString maxSp = AndroidUtils.getSpannableByTemp(max, getActivity(), 16, 15);
            mTempMin.setText(minSp);
            mTempMax.setText(maxSp);
        }
    }


    /**
     * The first list entry supplies today's minimum and maximum. The graph still receives the list
     * when it is null or empty, so it can clear or handle that case itself.
     */
    public void RefreshWeekData(ArrayList<WeatherNewDay> list) {
        if (!isAdded()) {
            return;
        }
        if (list != null && list.size() >= 1) {
            setMinMaxTemp((int) list.get(0).getTemperatureMin(), (int) list.get(0).getTemperatureMax());
        }
        mDayChartView.setWeatherDayData(list);
    }


    /**
     * Shows at most the first 12 hours. For example, a 48-entry list is cut to indexes 0 to 11.
     * The subList is copied into a new ArrayList because setWeatherHourData takes an ArrayList.
     */
    private void ReFreshHourData(ArrayList<WeatherNewHour> list) {
        if (isAdded()) {
            if (list.size() > 12) {
                List<WeatherNewHour> hours = list.subList(0, 12);
                mHourChartView.setWeatherHourData(new ArrayList<WeatherNewHour>(hours));
            } else {
                mHourChartView.setWeatherHourData(list);
            }
        }
    }


    /**
     * Sets the source label before the null and isAdded guard, so the label updates even when
     * there is no current record. It then fills temperature, summary, sun times, humidity,
     * pressure, visibility, alert, icon, wind and refresh time from the record.
     */
    private void RefreshData(WeatherNewCurrently currently) {
        if (SharedPreferencesUtils.getWeatherSource(getActivity()) == 0) {
            mDataSorce.setText("Powered by Dark Sky");
        } else {
            mDataSorce.setText("Powered by AccuWeather");
        }
        if (currently == null || !isAdded()) {
            return;
        }
        icon = currently.getIcon();


        mTemp.setText(AndroidUtils.getSpannableByTemp((int) currently.getTemperature(), getActivity(), 90, 60));
        mStates.setText(currently.getSummary());
        // Selecting the summary view allows marquee scrolling of long text where the layout
        // enables it.
        mStates.setSelected(true);


        // The times are multiplied by 1000L, so the product is a long millisecond value.
        mSunriseText.setText(TimeUntil.getHHmm(currently.getSunriseTime() * 1000L));
        mSunsetText.setText(TimeUntil.getHHmm(currently.getSunsetTime() * 1000L));
        // Humidity arrives as a fraction in a string. For example, "0.65" becomes 65%, and the int
        // cast drops any fractional percent.
        mHumidityText.setText((int) (Float.parseFloat(currently.getHumidity()) * 100) + "%");
        mPressureText.setText(AndroidUtils.getPressureSpannable(getActivity(), (float) currently.getPressure(), 16, 15));
        if (currently.getVisibility() != null) {
            mVisibilityText.setText(AndroidUtils.getDistanceSpannable(getActivity(), Float.parseFloat(currently.getVisibility()), 16, 15));
        } else {
            mVisibilityText.setText("None");
        }

        if (currently.getTitle() == null) {
            mAlertContent.setVisibility(View.GONE);
            mAlertWeatherHeaderView.setVisibility(View.GONE);
        } else {
            Analytics.getInstance(getActivity()).sendEvent("todayFragment", "滚动alert_出现");
            Firebase.getInstance(getActivity()).logEvent("todayFragment", "滚动alert_出现");
            mAlertContent.setText(currently.getTitle() + " " + currently.getDescription());

            // The alert header appears only when the title differs from the last stored alert
            // code, and the new title is then stored. Each distinct alert pops up once, while the
            // rolling text shows whenever a title exists.
            if (!currently.getTitle().equals(SharedPreferencesUtils.getAlertCode(getActivity()))) {
                mAlertWeatherHeaderView.setVisibility(View.VISIBLE);
                mAlertWeatherHeaderView.setData(currently);
                mAlertWeatherHeaderView.setItemClickListener(new AlertWeatherHeaderView.OnItemClickListener() {
                    @Override
                    public void onCloseClick() {
                        mAlertWeatherHeaderView.setVisibility(View.GONE);
                    }
                });
                SharedPreferencesUtils.setAlerCode(getActivity(), currently.getTitle());
            }


        }

        mWeatherIcon.setImageBitmap(AndroidUtils.getIconBitmapFromRes(getActivity(), currently.getIcon()));

        mWindText2.setText(AndroidUtils.getWindSpannable(getActivity(), Float.parseFloat(currently.getWindSpeed()), 16, 15));


        mRefreshTime.setText(String.format(getString(R.string.refresh_time), TimeUntil.formatTimeLong(currently.getRefreshTime())));
    }

    /**
     * Pairs the unregister with the register in onCreate. It also removes the pending prompt
     * message so it cannot run after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mTimeReceiver);
        mHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Sets the clock, location title and refresh colours, and registers the swipe-refresh, click
     * and scroll listeners. It then starts the wind path animation.
     */
    private void initView() {
        mTimeTextView.setText(TimeUntil.getTodayFragmentTime());
        mRefreshLayout.setNestedScrollingEnabled(true);
        mRefreshLayout.setColorSchemeColors(Color.GREEN);
        mTvLocation.setText(title);
        // A pull marks the refresh flag and this city id before requesting new data. The spinner
        // is stopped later by the receiver on fail, cancel or success.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                WeatherManager.getInstance().setRefresh(true);
                WeatherManager.getInstance().setRefreshCityId(city_id);
                WeatherManager.updateDate(getActivity(), city_id);
                addNews();
            }
        });
        mAlertContent.setOnClickListener(this);
        mHourMore.setOnClickListener(this);
        mDayMore.setOnClickListener(this);
        mScrollView.setOnScrollChangeListener(this);

        // The graph views report their own clicks through this listener. It opens the detail
        // screen with style 1 and the hours currently in the graph, like the hour cases in
        // onClick.
        mHourChartView.setMyClickListener(new HourlyGraphView.MyClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DataExpandActivity.class);

                Analytics.getInstance(getActivity()).sendEvent("todayFragment", "hourly_more点击");
                Firebase.getInstance(getActivity()).logEvent("todayFragment", "hourly_more点击");
                intent.putParcelableArrayListExtra("data", mHourChartView.getHourData());
                intent.putExtra("style", 1);
                startActivity(intent);
            }
        });
        // Style 2 with the days currently in the graph, matching the day cases in onClick.
        mDayChartView.setMyClickListener(new DailyGraphView.MyClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DataExpandActivity.class);

                Analytics.getInstance(getActivity()).sendEvent("todayFragment", "future_more点击");
                Firebase.getInstance(getActivity()).logEvent("todayFragment", "future_more点击");

                intent.putParcelableArrayListExtra("data", mDayChartView.getDayData());
                intent.putExtra("style", 2);
                startActivity(intent);
            }
        });
        mDataSorce.setOnClickListener(this);
        mLLHourlyTitle.setOnClickListener(this);
        mLLDailyAllData.setOnClickListener(this);
        mWindPath.start();

    }


    /**
     * Both spinner helpers skip the call when the view is not injected or the fragment is
     * detached, which can happen when a broadcast arrives late.
     */
    private void StopRefresh() {
        if (mRefreshLayout != null && isAdded()) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    private void startRefresh() {
        if (mRefreshLayout != null && isAdded()) {
            mRefreshLayout.setRefreshing(true);
        }
    }


    @Override
    public void onClick(View v) {
        // Built up front but used only by the detail and wind cases. The source and alert cases
        // build their own VIEW intents.
        Intent intent = new Intent(getActivity(), DataExpandActivity.class);
        switch (v.getId()) {
            case R.id.data_source:
                ((MainAppActivity) getActivity()).isRateClick = true;
                Analytics.getInstance(getActivity()).sendEvent("todayFragment", "weather_source点击");
                Firebase.getInstance(getActivity()).logEvent("todayFragment", "weather_source点击");
                String sourceUrl;
                // The URL follows the same stored source value that RefreshData uses for the
                // label.
                if (SharedPreferencesUtils.getWeatherSource(getActivity()) == 0) {
                    sourceUrl = "https://darksky.net/poweredby/";
                } else {
                    sourceUrl = "https://www.accuweather.com/";
                }
                Intent it = new Intent();
                it.setAction(Intent.ACTION_VIEW);
                it.setData(Uri.parse(sourceUrl));
                startActivity(Intent.createChooser(it, "please select a Browser"));
                break;
            case R.id.dayChartView:
            case R.id.ll_daily_all_data:
            case R.id.feature_more:
                LogUtils.e("-------------onclick - day");

                Analytics.getInstance(getActivity()).sendEvent("todayFragment", "future_more点击");
                Firebase.getInstance(getActivity()).logEvent("todayFragment", "future_more点击");

                intent.putParcelableArrayListExtra("data", mDayChartView.getDayData());
                intent.putExtra("style", 2);
                startActivity(intent);
                break;
            case R.id.hourChartView:
            case R.id.ll_hourly_title:
            case R.id.hour_more:
                LogUtils.e("-------------onclick - hour");

                Analytics.getInstance(getActivity()).sendEvent("todayFragment", "hourly_more点击");
                Firebase.getInstance(getActivity()).logEvent("todayFragment", "hourly_more点击");
                intent.putParcelableArrayListExtra("data", mHourChartView.getHourData());
                intent.putExtra("style", 1);
                startActivity(intent);
                break;
            case R.id.tv_alert_content:
                ((MainAppActivity) getActivity()).isRateClick = true;
                Firebase.getInstance(getActivity()).logEvent("todayFragment", "滚动_alert点击");
                Analytics.getInstance(getActivity()).sendEvent("todayFragment", "滚动_alert点击");
                // Uses the uri of the last rendered current record.
                String url = mWeatherCurrent.getUri();
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(Intent.createChooser(i, "please select a Browser"));
                break;
            case R.id.windLayout:
                intent.putExtra("style", 3);
                startActivity(intent);
                break;
        }
    }

    private boolean isInitToolBarHeight = false;

    private int mScrollCode = 0;

    /**
     * Sets mScrollCode to 1 when scrollY decreases and to 2 when it increases, but only while the
     * hourly title's screen y is below mToolBarHeight. It resets to 0 once the title reaches it.
     * For example, old 300 and new 250 with the title below gives 1. Each scroll step then
     * re-checks the ad reveal.
     */
    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (isAdded() && getActivity() instanceof MainAppActivity) {
        }

        int[] hourlyTitleLocation = new int[2];
        mLLHourlyTitle.getLocationOnScreen(hourlyTitleLocation);
        System.out.println("loca pos x---->" + hourlyTitleLocation[0]);
        System.out.println("loca pos y---->" + hourlyTitleLocation[1]);
        int[] topLayoutLocation = new int[2];
        mTopLayout.getLocationOnScreen(topLayoutLocation);
        System.out.println("top loca pos x---->" + topLayoutLocation[0]);
        System.out.println("top loca pos y---->" + topLayoutLocation[1]);
        LogUtils.e("------------------------------mToolBarHeight=" + mToolBarHeight);
        if (hourlyTitleLocation[1] > mToolBarHeight) {
            if (oldScrollY > scrollY && oldScrollY - scrollY > 0) {
                LogUtils.e("-----------------------------向下");
                mScrollCode = 1;
            } else if (oldScrollY < scrollY && scrollY - oldScrollY > 0) {
                LogUtils.e("-----------------------------向上");
                mScrollCode = 2;
            }
        } else {
            mScrollCode = 0;
        }

        playAdAnimation();

    }

    public void addNews() {
    }


    private void playAdAnimation() {
        final FrameLayout mAdView = (FrameLayout) mContentView.findViewById(R.id.adView);
        final Rect rect = new Rect();
        // The reveal runs only when the container is at least partly visible, its top is below
        // screen y 0 and its bottom is above adBottomLine, meaning it is fully inside that band.
        if (mAdView.getGlobalVisibleRect(rect)) {
            if (!playAdAnim) {
                if (rect.top > 0 && rect.bottom < adBottomLine) {
                    Firebase.getInstance(getActivity()).logEvent("todayFragment", "显示native广告位1");
                    // The view kept as the container's tag is what gets revealed. With no tag,
                    // playAdAnim stays false and the check repeats on later scrolls or resumes.
                    final View cloneView = (View) mAdView.getTag();
                    if (cloneView != null) {
                        // Clearing the tag and setting playAdAnim together make sure the reveal
                        // cannot start twice.
                        mAdView.setTag(null);
                        cloneView.setVisibility(View.INVISIBLE);
                        // Grows the container's height from 0 to full over 300 ms while the tagged
                        // view is hidden. When that ends, the view is shown and a 300 ms FlipInX
                        // animation plays on the container.
                        ScaleAnimation sa = new ScaleAnimation(1f, 1f, 0f, 1f);
                        sa.setDuration(300);
                        sa.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                cloneView.setVisibility(View.VISIBLE);
                                YoYo.with(Techniques.FlipInX).duration(300).interpolate(new AccelerateDecelerateInterpolator()).playOn(mAdView);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        mAdView.startAnimation(sa);
                        playAdAnim = true;
                    }
                }
            }
        }
    }


    public float getBgAlpha() {
        return mBgAlpha;
    }

}
