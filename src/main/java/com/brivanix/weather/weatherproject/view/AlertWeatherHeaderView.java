/*
 * Shows a dismissible weather alert banner. Every constructor runs init, which inflates
 * layout_looking_ahead, caches its icon, title, text and close views, and then wires the close
 * icon. Callers fill the banner through setData with a WeatherNewCurrently. They learn of
 * dismissals through the OnItemClickListener passed to setItemClickListener. Each setData call
 * with a non-null title also reports one analytics event and one Firebase event.
 */
package com.brivanix.weather.weatherproject.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.weather.weatherproject.MyApplication;
import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.bean.WeatherNewCurrently;
import com.brivanix.weather.weatherproject.utils.Analytics;
import com.brivanix.weather.weatherproject.utils.Firebase;

public class AlertWeatherHeaderView extends LinearLayout {
    private View mItemView;
    private Context mContext;
    private ImageView mIvAlert;
    private TextView  mTvAlertTitle;
    private TextView  mTvAlertText;
    private ImageView mIvClose;
    private OnItemClickListener mItemClickListener;

    public AlertWeatherHeaderView(Context context) {
        super(context);
        init(context);
    }

    public AlertWeatherHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AlertWeatherHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AlertWeatherHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, Context context1) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Order matters: initView must run before initEvent, because the click wiring dereferences
     * mIvClose, which initChildView assigns.
     */
    private void init(Context context){
        mContext = context;
        this.setOrientation(HORIZONTAL);
        initView();
        initEvent();
    }

    private void initEvent() {
        mIvClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap is ignored, and the view does not hide itself.
                if(mItemClickListener == null)
                    return ;
                mItemClickListener.onCloseClick();
            }
        });
    }

    private void initView() {
        // Inflating with a null root drops any layout params from the XML root, so addView below
        // supplies MATCH_PARENT in both directions.
        mItemView = LayoutInflater.from(mContext).inflate(R.layout.layout_looking_ahead, null, false);
        initChildView();
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mItemView,layoutParams);
    }

    private void initChildView() {
        mIvAlert = (ImageView) mItemView.findViewById(R.id.iv_alert_icon);
        mTvAlertTitle = (TextView) mItemView.findViewById(R.id.tv_alert_title);
        mTvAlertText = (TextView) mItemView.findViewById(R.id.tv_alert_text);
        mIvClose = (ImageView) mItemView.findViewById(R.id.iv_close);
    }

    public void setData(WeatherNewCurrently currently){
        // A null title leaves the banner untouched and sends no events. A non-null title reports
        // both events on every call, so repeated calls log repeatedly. A null description sets the
        // body text to an empty string.
        if(currently.getTitle() == null)
            return ;
        Analytics.getInstance(MyApplication.mContext).sendEvent("alert weather", "alert head view\u51fa\u73b0");
        Firebase.getInstance(MyApplication.mContext).logEvent("alert weather", "alert head view\u51fa\u73b0");
        mTvAlertTitle.setText(currently.getTitle());
        mTvAlertText.setText(currently.getDescription() == null ? "" : currently.getDescription());
    }

    public OnItemClickListener getItemClickListener() {
        return mItemClickListener;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    /**
     * Only the close icon reaches this callback; taps on the rest of the banner have no event.
     */
    public interface OnItemClickListener {
        void onCloseClick();
    }
}
