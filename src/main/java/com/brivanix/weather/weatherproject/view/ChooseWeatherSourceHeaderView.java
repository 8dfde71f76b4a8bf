/*
 * Card that lets the user pick one of two weather data sources and save the choice. init inflates
 * layout_choose_data_source, caches its radio buttons, save button and temperature labels, fills
 * those labels from values stored in SharedPreferences, and then attaches listeners. The host
 * preselects a source with setChecked and learns the saved choice from onSaveButtonClick. That
 * callback carries 0 for the rb_open_weather_source button and 1 otherwise. The radio group
 * listener keeps the checked button's text black and the other one gray.
 */
package com.brivanix.weather.weatherproject.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.utils.AndroidUtils;
import com.brivanix.weather.weatherproject.utils.SharedPreferencesUtils;

public class ChooseWeatherSourceHeaderView extends LinearLayout {
    private View mItemView;
    private Context mContext;
    CardView mCVChooseWeatherSource;
    RadioGroup mRgWeatherSource;
    AppCompatRadioButton mRbOpenWeatherSource;
    AppCompatRadioButton mRbAccuWeatherSource;
    TextView mBtnSave;
    TextView mTvOpenWeatherTem;
    TextView mTvAccuWeatherTem;
    private OnItemClickListener mItemClickListener;

    public ChooseWeatherSourceHeaderView(Context context) {
        super(context);
        init(context);
    }

    public ChooseWeatherSourceHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChooseWeatherSourceHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ChooseWeatherSourceHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, Context context1) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * initView must precede initEvent, because the listeners are set on fields that initChildView
     * fills.
     */
    private void init(Context context){
        mContext = context;
        this.setOrientation(HORIZONTAL);
        initView();
        initEvent();
    }

    private void initEvent() {
        mBtnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mItemClickListener == null)
                    return ;
                // Only rb_open_weather_source is tested, so any other state, including neither
                // button checked, reports 1.
                int source = mRbOpenWeatherSource.isChecked() ? 0 : 1;
                mItemClickListener.onSaveButtonClick(source);
            }
        });
        mRgWeatherSource.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Ids other than the two buttons, such as -1 when the group is cleared, change no
                // colours.
                if(checkedId == R.id.rb_open_weather_source){
                    mRbOpenWeatherSource.setTextColor(Color.BLACK);
                    mRbAccuWeatherSource.setTextColor(mContext.getResources().getColor(R.color.text_gray_color));
                }else if(checkedId == R.id.rb_accy_weather_source){
                    mRbAccuWeatherSource.setTextColor(Color.BLACK);
                    mRbOpenWeatherSource.setTextColor(mContext.getResources().getColor(R.color.text_gray_color));
                }
            }
        });
    }

    private void initView() {
        // Inflated without a root, so the MATCH_PARENT params passed to addView are the only
        // layout params the content gets.
        mItemView = LayoutInflater.from(mContext).inflate(R.layout.layout_choose_data_source, null, false);
        initChildView();
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mItemView,layoutParams);
        // Stored temperatures are truncated to int before formatting, so 21.8 shows as 21. Calling
        // toString on the returned spannable sets plain text, so only its characters reach the
        // TextView.
        mTvOpenWeatherTem.setText(AndroidUtils.getSpannableByTemp((int) SharedPreferencesUtils.getOpenWeatherTem(mContext),mContext,20,15).toString());
        mTvAccuWeatherTem.setText(AndroidUtils.getSpannableByTemp((int) SharedPreferencesUtils.getAccuWeatherTem(mContext),mContext,20,15).toString());
    }

    private void initChildView(){
        mCVChooseWeatherSource = (CardView) mItemView.findViewById(R.id.cv_choose_weather_source);
        mRgWeatherSource = (RadioGroup) mItemView.findViewById(R.id.rg_weather_source);
        mRbOpenWeatherSource = (AppCompatRadioButton) mItemView.findViewById(R.id.rb_open_weather_source);
        mRbAccuWeatherSource = (AppCompatRadioButton) mItemView.findViewById(R.id.rb_accy_weather_source);
        mBtnSave = (TextView) mItemView.findViewById(R.id.btn_save);
        mTvOpenWeatherTem = (TextView) mItemView.findViewById(R.id.tv_open_weather_tem);
        mTvAccuWeatherTem = (TextView) mItemView.findViewById(R.id.tv_accu_weather_tem);
    }

    // 0 selects the OpenWeather source, anything else AccuWeather
    public void setChecked(int source){
        // Each button is set explicitly. Checking a button inside the RadioGroup also fires the
        // group's checked-change listener, so the text colours follow this call.
        if(source == 0){
            mRbOpenWeatherSource.setChecked(true);
            mRbAccuWeatherSource.setChecked(false);
        }else {
            mRbOpenWeatherSource.setChecked(false);
            mRbAccuWeatherSource.setChecked(true);
        }
    }

    public OnItemClickListener getItemClickListener() {
        return mItemClickListener;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    /**
     * onSaveButtonClick is the only method this view invokes, but hosts still have to implement
     * onCloseClick.
     */
    public interface OnItemClickListener {
        void onSaveButtonClick(int source);
        void onCloseClick();
    }
}
