/*
 * Shows an hourly temperature line chart above a row of time labels and a row of weather icons,
 * all inflated from one layout into this frame. setWeatherHourData stores the list, widens the
 * time row and fills both rows. It then plots the chart through setHourData, either at once or,
 * before the first global layout pass, after a 30 ms post. getHourMinMax gives the chart's y range
 * in multiples of 5, in the unit chosen in preferences. onInterceptTouchEvent turns a tap over the
 * children into a call to the listener set by setMyClickListener.
 */
package com.brivanix.weather.weatherproject.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.weather.weatherproject.MyApplication;
import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.bean.WeatherNewHour;
import com.brivanix.weather.weatherproject.utils.AndroidUtils;
import com.brivanix.weather.weatherproject.utils.SharedPreferencesUtils;
import com.brivanix.weather.weatherproject.utils.TimeUntil;
import com.db.chart.Tools;
import com.db.chart.model.LineSet;
import com.db.chart.model.Point;
import com.db.chart.view.ChartView;
import com.db.chart.view.LineChartView;

import java.util.ArrayList;

public class HourlyGraphView extends FrameLayout {
    private Context mContext;

    private LinearLayout mLLWraper;
    private LineChartView mHourView;

    private LinearLayout mLLWeatherTime;
    private LinearLayout mLLWeatherIcon;
    private View mContentView;

    private Paint mGridPaint;
    private boolean mFinishDraw;
    /**
     * Shared by both constructors. It plots whatever mHourList holds when it runs, so a list set
     * again before it fires is the one plotted.
     */
    private Runnable mSetDataRunnable;


    private ArrayList<WeatherNewHour> mHourList = new ArrayList<>();

    /**
     * mFinishDraw turns true after the first global layout pass, and the listener then removes
     * itself. Until then, chart data is applied through a delayed post.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            mFinishDraw = true;
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };

    public HourlyGraphView(Context context) {
        super(context);
        mSetDataRunnable = new Runnable() {
            @Override
            public void run() {
                setHourData(mHourList);
            }
        };
        initView(context);
    }

    public HourlyGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSetDataRunnable = new Runnable() {
            @Override
            public void run() {
                setHourData(mHourList);
            }
        };
        initView(context);
    }

    private void initView(Context context) {
        mFinishDraw = false;
        getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

        mContext = context;
        // Inflated with a null root, so the layout root's params are dropped and addView below
        // supplies MATCH_PARENT on both axes.
        mContentView = LayoutInflater.from(context).inflate(R.layout.layout_hourly_graph, null);
        mHourView = (LineChartView) mContentView.findViewById(R.id.hourChartView9);
        mLLWraper = (LinearLayout) mContentView.findViewById(R.id.wrapper_layout);
        mLLWraper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(view.getContext(),"132123123",Toast.LENGTH_SHORT).show();
            }
        });
        mLLWeatherTime = (LinearLayout) mContentView.findViewById(R.id.ll_weather_time);
        mLLWeatherIcon = (LinearLayout) mContentView.findViewById(R.id.ll_weather_icon);
        addView(mContentView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mGridPaint = new Paint();
        mGridPaint.setColor(Color.BLACK);
        mGridPaint.setAntiAlias(true);
        mGridPaint.setStrokeWidth(Tools.fromDpToPx(.5f));
    }

    /**
     * Down position and whether any ACTION_MOVE arrived, kept across calls so a release can be
     * told apart as a tap or a drag.
     */
    float mDownX = 0;
    float mDownY = 0;
    boolean mIsMove = false;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        System.out.println("HourlyGraphView.onInterceptTouchEvent----->" + ev.getAction());

        if(ev.getAction() == MotionEvent.ACTION_MOVE) {
            mIsMove = true;
            return super.onInterceptTouchEvent(ev);
        } else if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mIsMove = false;
            return super.onInterceptTouchEvent(ev) ;
        } else if(ev.getAction() == MotionEvent.ACTION_UP) {
            // A release counts as a drag only when a move was seen and the finger travelled more
            // than 10 px on both axes. A 30 px horizontal swipe with 4 px vertical drift still
            // reaches the click branch.
            if(mIsMove && Math.abs(ev.getX() - mDownX) > 10 && Math.abs(ev.getY() - mDownY) > 10) {
                return super.onInterceptTouchEvent(ev);
            }
            System.out.println("HourlyGraphView.onInterceptTouchEvent-----click");
            if(null != mMyClickListener)
                mMyClickListener.onClick(this);
            // Returning true intercepts the release, so the touched child gets ACTION_CANCEL
            // instead of ACTION_UP and the tap is reported only through mMyClickListener.
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    private MyClickListener mMyClickListener;

    public void setMyClickListener(MyClickListener myClickListener) {
        mMyClickListener = myClickListener;
    }

    public interface MyClickListener {
        public void onClick(View view);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        System.out.println("HourlyGraphView.onTouchEvent");
        return super.onTouchEvent(event);
    }

    public ArrayList<WeatherNewHour> getHourData() {
        return mHourList;
    }

    private void inflateTimeTextView() {
        LayoutInflater.from(mContext).inflate(R.layout.item_daily_graph_tv, mLLWeatherTime, true);
    }

    private void inflateIconFrameLayout() {
        LayoutInflater.from(mContext).inflate(R.layout.item_daily_graph_framelayout, mLLWeatherIcon, true);
    }

    private void setWrapperLayoutParam(int itemCount) {

        ViewGroup.LayoutParams params = mLLWeatherTime.getLayoutParams();
        // Only the time row is widened, at 65 dp per item converted to px. For example, 24 items
        // give 1560 dp.
        params.width = MyApplication.dip2px(mContext,65) * itemCount;
        mLLWeatherTime.setLayoutParams(params);
    }

    private void addTimeTextView() {
        mLLWeatherTime.removeAllViews();
        for (int i = 0; i < mHourList.size(); i++) {
            // Inflating with attachToRoot true appends one child per call, so child i is the view
            // just added. The count check skips labelling if nothing was added.
            inflateTimeTextView();
            if (mLLWeatherTime.getChildCount() > i) {
                // Index 1 shows the now string, and setHourData makes that same index the only
                // solid point. Other labels format getTime(), read as seconds and multiplied by
                // 1000 into milliseconds.
                if (i == 1) {
                    ((TextView) mLLWeatherTime.getChildAt(i)).setText(getResources().getString(R.string.now));
                } else {
                    ((TextView) mLLWeatherTime.getChildAt(i)).setText(TimeUntil.getHHmm((long) mHourList.get(i).getTime()*1000));
                }
            }
        }
    }

    private void addIconFrameLayout() {
        mLLWeatherIcon.removeAllViews();
        for (int i = 0; i < mHourList.size(); i++) {
            inflateIconFrameLayout();
            // Each cell's iv_icon gets the bitmap AndroidUtils resolves from that hour's icon
            // value, under the same guard as the time labels.
            if (mLLWeatherIcon.getChildCount() > i) {
                ((ImageView)mLLWeatherIcon.getChildAt(i).findViewById(R.id.iv_icon)).
                        setImageBitmap(AndroidUtils.getIconBitmapFromRes(mContext,mHourList.get(i).getIcon()));
            }
        }
    }

    public void setWeatherHourData(ArrayList<WeatherNewHour> hourList) {
        Log.d("1ls-----","setWeatherHourData-------");
        // The list is stored even when null or empty, but in that case the rows and the chart keep
        // their earlier content.
        this.mHourList = hourList;
        if(null == mHourList || mHourList.size() == 0) {
            return;
        }
        setWrapperLayoutParam(mHourList.size());
        addTimeTextView();
        addIconFrameLayout();
        mHourView.setVisibility(View.VISIBLE);
        if(mFinishDraw) {
            setHourData(mHourList);

        } else {
            // Removing a pending post first means several calls within 30 ms lead to one plot. The
            // post calls setHourData directly and does not check mFinishDraw again.
            removeCallbacks(mSetDataRunnable);
            postDelayed(mSetDataRunnable, 30);
        }
    }


    private void setHourData(ArrayList<WeatherNewHour> hour) {
        if(null == hour || hour.size() == 0) {
            return;
        }
        mHourView.clearAnimation();
        mHourView.reset();

        LineSet dataset = new LineSet();

        for (int i = 0; hour != null && i < hour.size(); i++) {
            // Temperatures are kept in Fahrenheit; convert when Celsius mode is selected
            Point point;
            // The unit preference is read for every point. In Celsius mode the value is truncated
            // to int before FtoC, the same conversion getHourMinMax uses, so the axis matches the
            // points.
            if(SharedPreferencesUtils.getTemModeIsFahrenheit(mContext)){
                point = new Point(TimeUntil.getStringDateFormatHM(hour.get(i).getTime(),mContext) + "", (int) hour.get(i).getTemperature());
            } else {
                int temp = AndroidUtils.FtoC((int) hour.get(i).getTemperature());
                point = new Point(TimeUntil.getStringDateFormatHM(hour.get(i).getTime(),mContext) + "", temp);
            }

            // All points except index 1 are hollow with stroke width 6, which leaves the hour
            // labelled now as the only filled dot.
            if (i != 1) {
                point.setHollow(true);
                point.setStrokeWidth(6);
            }
            point.setShowTop(false);
            dataset.addPoint(point);

        }
        dataset.setColor(Color.WHITE)
                .setInnerChartBottomExtend(35)
                .setFill(0)
                .setDotsColor(Color.WHITE)
                .setSmooth(false)
                .setDotsRadius(Tools.fromDpToPx(4))
                .setThickness(2);
        mHourView.addData(dataset);

        mHourView.setSymbol(AndroidUtils.getTemSymbol(mContext));

        mHourView.setXAxis(false)
                .setYAxis(false)
                .setBorderSpacing(5)
                .setAxisBorderValues(getHourMinMax(hour)[0],getHourMinMax(hour)[1],5)
                .setGrid(ChartView.GridType.NONE, mGridPaint)
                .setXYvisible(false);

        mHourView.show();
    }

    /**
     * Returns {min, max} of the hourly temperatures in the display unit, widened by about 5% and
     * pushed outward to multiples of 5. Index 0 seeds both bounds, so the list must not be empty.
     */
    private int[] getHourMinMax(ArrayList<WeatherNewHour> hourList) {
        int[] data = new int[2];
        int[] celsius = new int[hourList.size()];

        if(SharedPreferencesUtils.getTemModeIsFahrenheit(mContext) || null == hourList || hourList.size() <= 0){
            if(hourList !=null && hourList.size()>=0){
                data[0] = (int) hourList.get(0).getTemperature();
                data[1] = (int) hourList.get(0).getTemperature();
            }
            for (int i = 0; hourList != null && i < hourList.size(); i++) {
                if (hourList.get(i).getTemperature() < data[0]) {
                    data[0] = (int) hourList.get(i).getTemperature();
                }
                if (hourList.get(i).getTemperature() > data[1]) {
                    data[1] = (int) hourList.get(i).getTemperature();
                }
            }
        } else {
            for (int j = 0; j < hourList.size(); j++) {
                celsius[j] = AndroidUtils.FtoC((int) hourList.get(j).getTemperature());
            }

            data[0] = celsius[0];
            data[1] = celsius[0];
            for(int m=0;m<celsius.length;m++){
                if(celsius[m]<data[0]){
                    data[0] = celsius[m];
                }
                if(celsius[m]>data[1]){
                    data[1] = celsius[m];
                }
            }
        }

        // Only positive bounds are scaled. A min of 62 becomes (int)(62 / 1.05) = 59 and a max of
        // 81 becomes (int)(81 * 1.05) = 85, while zero and negative bounds keep their value.
        if(data[0] > 0) {
            data[0] = (int)(data[0] / 1.05f);
        }
        if(data[1] > 0) {
            data[1] = (int)(data[1] * 1.05f);
        }

        // Java's remainder keeps the sign, so both loops move outward for negatives too: 59 goes
        // to 55, 85 stays, -3 goes to -5, and a max of -1 goes to 0.
        while (data[0] % 5 != 0) {
            data[0]--;
        }
        while (data[1] % 5 != 0) {
            data[1]++;
        }

        return data;
    }

}
