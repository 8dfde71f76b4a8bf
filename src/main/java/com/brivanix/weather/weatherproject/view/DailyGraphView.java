/*
 * Draws a multi-day forecast: a row of day labels, a row of icons, a row of summaries, and a line
 * chart with one line for daily minimums and one for maximums. setWeatherDayData is the entry
 * point: it sizes the label row, rebuilds the three rows from the list, then plots the chart.
 * Plotting happens at once, or, before the first global layout, through a runnable posted 30 ms
 * later. The rows, the chart data and the axis bounds from getDayMinMax all read the same mDayList
 * field. Taps are detected in onInterceptTouchEvent and reported through MyClickListener.
 */
package com.brivanix.weather.weatherproject.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.weather.weatherproject.MyApplication;
import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.bean.WeatherNewDay;
import com.brivanix.weather.weatherproject.utils.AndroidUtils;
import com.brivanix.weather.weatherproject.utils.SharedPreferencesUtils;
import com.brivanix.weather.weatherproject.utils.TimeUntil;
import com.db.chart.Tools;
import com.db.chart.model.LineSet;
import com.db.chart.model.Point;
import com.db.chart.view.ChartView;
import com.db.chart.view.LineChartView;

import java.util.ArrayList;

public class DailyGraphView extends FrameLayout {
    private LineChartView mExtendedView;
    private LinearLayout mLLWraper;
    private LinearLayout mLLWeatherTime;
    private LinearLayout mLLWeatherIcon;
    private LinearLayout mLLWeatherState;
    private TextView mTvTime;
    private Context mContext;
    /**
     * setWeatherDayData replaces this reference rather than copying the list, so the caller's list
     * is shared with this view and with the posted runnable.
     */
    private ArrayList<WeatherNewDay> mDayList = new ArrayList<>();
    private View mContentView;
    private Paint mGridPaint;
    /**
     * Decides whether setWeatherDayData plots the chart immediately or defers it through
     * mSetDataRunnable.
     */
    private boolean mFinishDraw;
    public DailyGraphView(Context context) {
        super(context);
        initView(context);
    }
    /**
     * Set on the first global layout and never cleared; the listener then removes itself.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            mFinishDraw = true;
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };

    public DailyGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }
    private void initView(Context context){
        mContext = context;
        mFinishDraw = false;
        // Inflated without a root, so addView supplies MATCH_PARENT params; mGridPaint is only
        // handed to setGrid together with GridType.NONE.
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.layout_daily_graph,null);
        mExtendedView = (LineChartView) mContentView.findViewById(R.id.extendedChartView);
        mLLWraper = (LinearLayout) mContentView.findViewById(R.id.wrapper_layout);
        mLLWeatherTime = (LinearLayout) mContentView.findViewById(R.id.ll_weather_time);
        mLLWeatherIcon = (LinearLayout) mContentView.findViewById(R.id.ll_weather_icon);
        mLLWeatherState = (LinearLayout) mContentView.findViewById(R.id.ll_weather_state);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(mContentView,lp);
        mGridPaint = new Paint();
        mGridPaint.setColor(Color.BLACK);
        mGridPaint.setAntiAlias(true);
        mGridPaint.setStrokeWidth(Tools.fromDpToPx(.5f));
        // Registered after the content is attached, so the first layout pass after construction
        // sets mFinishDraw.
        this.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }
    /**
     * Touch state kept across the onInterceptTouchEvent calls of one gesture: whether a MOVE was
     * seen, and the DOWN position in pixels.
     */
    boolean mIsMove = false;
    float mDownX = 0.0f;
    float mDownY = 0.0f;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        System.out.println("HourlyGraphView.onInterceptTouchEvent----->" + ev.getAction());
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            mIsMove = true;
            return super.onInterceptTouchEvent(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mIsMove = false;
            return super.onInterceptTouchEvent(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Counts as a tap when no MOVE was seen, or when the horizontal or the vertical delta
            // from the DOWN point is 10 px or less.
            if (!mIsMove || Math.abs(ev.getX() - mDownX) <= 10 || Math.abs(ev.getY() - mDownY) <= 10) {
                System.out.println("HourlyGraphView.onInterceptTouchEvent-----click");
                if (mMyClickListener != null) {
                    mMyClickListener.onClick(this);
                }
                // Returning true here intercepts the UP, so child views receive ACTION_CANCEL
                // instead of handling it as their own click.
                return true;
            }
            return super.onInterceptTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }
    private MyClickListener mMyClickListener;
    public void setMyClickListener(MyClickListener listener) {
        mMyClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        System.out.println("HourlyGraphView.onTouchEvent");
        return super.onTouchEvent(ev);
    }

    private void inflateTimeTextView(){
        LayoutInflater.from(mContext).inflate(R.layout.item_daily_graph_tv,mLLWeatherTime,true);
    }
    private void inflateIconFrameLayout(){
        LayoutInflater.from(mContext).inflate(R.layout.item_daily_graph_framelayout,mLLWeatherIcon,true);
    }
    private void inflateStateTextView(){
        LayoutInflater.from(mContext).inflate(R.layout.item_daily_graph_tv,mLLWeatherState,true);
    }
    private void setWrapperLayoutParam(int itemCount){
        ViewGroup.LayoutParams lp = mLLWeatherTime.getLayoutParams();
        // Each day gets 65 dp, so seven days give 455 dp converted to pixels; only the time row's
        // width is set here.
        lp.width = MyApplication.dip2px(mContext,65) * itemCount ;
        mLLWeatherTime.setLayoutParams(lp);
    }
    private void addTimeTextView(){
        mLLWeatherTime.removeAllViews();
        // inflate with attachToRoot true appends the new child to mLLWeatherTime, so child i
        // matches day i; the child-count check skips the text when child i does not exist.
        for (int i = 0; i < mDayList.size(); i++) {
            inflateTimeTextView();
            if(mLLWeatherTime.getChildCount() > i){
                // The first entry always reads as the today string. Later entries show a weekday
                // from getTime, scaled from seconds to milliseconds.
                if(i == 0)
                    ((TextView)mLLWeatherTime.getChildAt(i)).setText(getResources().getString(R.string.today));
                else
                    ((TextView)mLLWeatherTime.getChildAt(i)).setText(TimeUntil.getWeekName(mDayList.get(i).getTime() * 1000L));
            }
        }
    }
    private void addIconFrameLayout(){
        // Cleared first so that a second call replaces the row instead of appending; the time and
        // state rows do the same.
        mLLWeatherIcon.removeAllViews();
        for (int i = 0; i < mDayList.size(); i++) {
            inflateIconFrameLayout();
            if(mLLWeatherIcon.getChildCount() > i){
                ((ImageView)mLLWeatherIcon.getChildAt(i).findViewById(R.id.iv_icon))
                        .setImageBitmap(AndroidUtils.getIconBitmapFromRes(mContext,mDayList.get(i).getIcon()));
            }
        }
    }
    private void addStateTextView(){
        mLLWeatherState.removeAllViews();
        for (int i = 0; i < mDayList.size(); i++) {
            inflateStateTextView();
            if(mLLWeatherState.getChildCount() > i){
                ((TextView)mLLWeatherState.getChildAt(i)).setText(mDayList.get(i).getSummary());
            }
        }
    }

    public ArrayList<WeatherNewDay> getDayData() {
        return mDayList;
    }

    public void setWeatherDayData(ArrayList<WeatherNewDay> dayData) {
        // A null or empty list is still stored, but the call ends before any row or the chart is
        // touched, so the previous rows stay visible.
        mDayList = dayData;
        if(mDayList == null || mDayList.size() == 0)
            return ;
        setWrapperLayoutParam(mDayList.size());
        addTimeTextView();
        addIconFrameLayout();
        addStateTextView();
        mExtendedView.setVisibility(VISIBLE);
        // the chart needs a finished layout, so retry shortly until the first layout pass is done
        if (mFinishDraw){
            setDayData(mDayList);
        }else{
            // Removing first keeps at most one pending draw, so several calls within 30 ms plot
            // once, using whatever mDayList holds when the runnable runs.
            removeCallbacks(mSetDataRunnable);
            postDelayed(mSetDataRunnable, 30);
        }

    }
    private Runnable mSetDataRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs after the delay whether or not mFinishDraw has been set by then.
            setDayData(mDayList);
        }
    };
    private void setDayData(ArrayList<WeatherNewDay> list) {
        if(list == null || list.size() == 0)
            return ;
        // Animation and chart state are cleared before two fresh line sets are built and added
        // below.
        mExtendedView.clearAnimation();
        mExtendedView.reset();

        LineSet lineSet = new LineSet();
        // With the Fahrenheit preference off, each minimum is truncated to int and passed through
        // AndroidUtils.FtoC; otherwise the truncated stored value is plotted. Each point is
        // labelled with getStringDateFormatHM of its time. The first point is drawn solid, and
        // later points hollow with stroke width 6.
        if(!SharedPreferencesUtils.getTemModeIsFahrenheit(mContext)){
            for (int i = 0; list != null && i < list.size(); i++) {
                Point point = new Point("" + TimeUntil.getStringDateFormatHM(list.get(i).getTime(),mContext),AndroidUtils.FtoC((int) list.get(i).getTemperatureMin()));
                // Minimum points use setShowTop false, while the maximum line below uses true.
                point.setShowTop(false);
                if(i != 0){
                    point.setHollow(true);
                    point.setStrokeWidth(6);
                }
                lineSet.addPoint(point);
            }
        }else{
            for (int i = 0; list != null && i < list.size(); i++) {
                Point point = new Point("" + TimeUntil.getStringDateFormatHM(list.get(i).getTime(),mContext),(int)list.get(i).getTemperatureMin());
                point.setShowTop(false);
                if(i != 0){
                    point.setHollow(true);
                    point.setStrokeWidth(6);
                }
                lineSet.addPoint(point);
            }
        }
        // Only the minimum line carries a gradient fill, with colour stops at 40%, 70% and 100%;
        // the maximum line uses setFill(0).
        lineSet.setColor(Color.WHITE)
                .setGradientFill(new int[]{
                                this.getResources().getColor(R.color.start_color),
                                this.getResources().getColor(R.color.bottom_color),
                                this.getResources().getColor(R.color.end_color)
                        },
                        new float[]{0.4f, 0.7f, 1.0f})
                .setInnerChartBottomExtend(35)
                .setDotsColor(Color.WHITE)
                .setSmooth(false)
                .setDotsRadius(Tools.fromDpToPx(4f))
                .setThickness(2);

        LineSet secondLine = new LineSet();
        if(!SharedPreferencesUtils.getTemModeIsFahrenheit(mContext)){
            for (int i = 0; list != null && i < list.size(); i++) {
                Point point = new Point("" + TimeUntil.getStringDateFormatHM(list.get(i).getTime(),mContext),AndroidUtils.FtoC((int) list.get(i).getTemperatureMax()));
                point.setShowTop(true);
                if(i != 0){
                    point.setHollow(true);
                    point.setStrokeWidth(6);
                }
                secondLine.addPoint(point);
            }
        }else{
            for (int i = 0; list != null && i < list.size(); i++) {
                Point point = new Point("" + TimeUntil.getStringDateFormatHM(list.get(i).getTime(),mContext),(int)list.get(i).getTemperatureMax());
                point.setShowTop(true);
                if(i != 0){
                    point.setHollow(true);
                    point.setStrokeWidth(6);
                }
                secondLine.addPoint(point);
            }
        }
        secondLine.setColor(Color.parseColor("#F5BE00"))
                .setFill(0)
                .setDotsColor(Color.WHITE)
                .setSmooth(false)
                .setDotsRadius(Tools.fromDpToPx(4f))
                .setThickness(2);

        mExtendedView.addData(lineSet);
        mExtendedView.addData(secondLine);
        mExtendedView.setSymbol(AndroidUtils.getTemSymbol(mContext));
        // Axis bounds come from getDayMinMax with a step of 5, matching its rounding to multiples
        // of 5. Axes, grid and XY labels are switched off.
        mExtendedView.setXAxis(false)
                .setYAxis(false)
                .setBorderSpacing(5)
                .setAxisBorderValues(getDayMinMax(list)[0], getDayMinMax(list)[1], 5)
                .setGrid(ChartView.GridType.NONE, mGridPaint).setXYvisible(false);
        mExtendedView.show();

    }
    /**
     * Returns {low, high} for the chart axis. With the Fahrenheit preference off, both extremes
     * come from FtoC-converted daily minimums and maximums; otherwise they come from the raw
     * values truncated to int. setDayData, its only caller, returns early on a null or empty list,
     * so the list here has at least one entry.
     */
    private int[] getDayMinMax(ArrayList<WeatherNewDay> list){
        int[] minMax = new int[2];
        if(!SharedPreferencesUtils.getTemModeIsFahrenheit(mContext) && list != null && list.size() > 0){
            int[] min = new int[list.size()];
            int[] max = new int[list.size()];
            for (int i = 0; i < list.size(); i++) {
                min[i] = AndroidUtils.FtoC((int) list.get(i).getTemperatureMin());
                max[i] = AndroidUtils.FtoC((int) list.get(i).getTemperatureMax());
            }
            minMax[0] = min[0];
            minMax[1] = min[0];
            for (int i = 0; i < min.length; i++) {
                if(min[i] < minMax[0] )
                    minMax[0] = min[i];
                if(max[i] > minMax[1])
                    minMax[1] = max[i];
            }
        }else {
            if(list != null && list.size() >= 0) {
                minMax[0] = (int) list.get(0).getTemperatureMax();
                minMax[1] = (int) list.get(0).getTemperatureMin();
            }
            for (int i = 0; list != null && i < list.size(); i++) {
                if(list.get(i).getTemperatureMin() < minMax[0])
                    minMax[0] = (int) list.get(i).getTemperatureMin();
                if(list.get(i).getTemperatureMax() > minMax[1])
                    minMax[1] = (int) list.get(i).getTemperatureMax();
            }
        }

        // widen the range a little and snap both bounds outward to multiples of 5
        if(minMax[0] > 0)
            minMax[0] = (int) (minMax[0] / 1.05f);
        if(minMax[1] > 0)
            minMax[1] = (int) (minMax[1] * 1.05f);
        // Worked example: a low of 12 and a high of 28 become 11 (12/1.05 = 11.43) and 29 (28 ×
        // 1.05 = 29.4), then 10 and 30. A low of -3 is not scaled and steps down to -5, because
        // Java's % keeps the sign and the loop only stops at a multiple of 5.
        while(minMax[0] % 5 != 0){
            minMax[0]--;
        }
        while(minMax[1] % 5 != 0){
            minMax[1]++;
        }
        return minMax;
    }
    /**
     * Separate from View.OnClickListener: onInterceptTouchEvent fires it on a detected tap,
     * passing this view.
     */
    public interface MyClickListener {
        public void onClick(View v);
    }

}
