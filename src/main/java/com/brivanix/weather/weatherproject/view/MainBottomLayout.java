/*
 * Bottom bar with two tabs, weather and radar, inflated from one item layout and stretched to fill
 * this horizontal layout. A tap on either tab's container first notifies the OnItemClickListener,
 * and then swichViewState restyles the bar. setChecked and changeItemView reach that same method
 * to select a tab from code. swichViewState sets both tabs to their unselected icon and
 * background, highlights the chosen one, stores it in mCurrentItem and logs an event through the
 * Firebase helper. Selection from code is therefore logged just like a tap.
 */
package com.brivanix.weather.weatherproject.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.utils.Firebase;

public class MainBottomLayout extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    ImageView mWeatherImageView;
    TextView mWeatherTextView;
    LinearLayout mWeatherLinearLayout;
    ImageView mRadarImageView;
    TextView mRadarTextView;
    LinearLayout mRadarLinearLayout;

    private View mItemView;
    /**
     * Starts as weather, but init applies no highlight itself; the views only show a selection
     * after swichViewState runs.
     */
    private ItemType mCurrentItem= ItemType.weather;

    private static final int STATR_FALSE = 0x2DF;
    private boolean mExploreBottomState = false;

    private OnItemClickListener mItemClickListener;
    public enum ItemType{
        weather,
        radar
    }

    public interface OnItemClickListener{
        void onItemClick(View v,ItemType itemType);
    }
    public MainBottomLayout(Context context) {
        super(context);
        init(context);
    }

    public MainBottomLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MainBottomLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MainBottomLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * initView must run before initEvent, since the click listeners are set on containers found in
     * the inflated item view.
     */
    private void init(Context context) {
        mContext = context;
        setOrientation(HORIZONTAL);
        initView();
        initEvent();
    }

    private void initView() {
        // Inflated without a root, so addView supplies MATCH_PARENT params in place of any params
        // the layout's root declares.
        mItemView = LayoutInflater.from(mContext).inflate(R.layout.item_main_bottom,null,false);
        initChildView();

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        addView(mItemView,params);
    }

    private void initChildView() {
        mWeatherLinearLayout = (LinearLayout) mItemView.findViewById(R.id.weather_item_layout);
        mWeatherImageView = (ImageView) mItemView.findViewById(R.id.weather_bottom_iv);
        mWeatherTextView = (TextView) mItemView.findViewById(R.id.weather_bottom_tv);
        mRadarLinearLayout = (LinearLayout) mItemView.findViewById(R.id.radar_item_layout);
        mRadarImageView = (ImageView) mItemView.findViewById(R.id.radar_bottom_iv);
        mRadarTextView = (TextView) mItemView.findViewById(R.id.radar_bottom_tv);
    }

    private void initEvent() {
        mWeatherLinearLayout.setOnClickListener(this);
        mRadarLinearLayout.setOnClickListener(this);
    }

    private void removeAllViewState() {
        mWeatherImageView.setImageResource(R.mipmap.weather_not_select);
        mWeatherLinearLayout.setBackgroundColor(Color.parseColor("#415057"));
        mRadarImageView.setImageResource(R.mipmap.radar_not_selected);
        mRadarLinearLayout.setBackgroundColor(Color.parseColor("#415057"));
    }

    public void setChecked(ItemType type) {
        swichViewState(type);
    }

    public OnItemClickListener getItemClickListener() {
        return mItemClickListener;
    }

    public void setItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * The listener runs before the restyle, so inside onItemClick the previous tab is still
     * highlighted and mCurrentItem still holds it. Tapping the tab that is already selected
     * notifies and logs again.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.radar_item_layout:
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(view,ItemType.radar);
                }
                swichViewState(ItemType.radar);
                break;
            case R.id.weather_item_layout:
                if (mItemClickListener != null){
                    mItemClickListener.onItemClick(view,ItemType.weather);
                }
                swichViewState(ItemType.weather);
                break;
        }
    }


    private void swichViewState(ItemType itemType) {
        // Clearing both tabs first leaves exactly one highlighted afterwards, whatever was
        // selected before, since each of the two enum cases highlights one tab.
        removeAllViewState();
        switch (itemType){
            case radar:
                mRadarImageView.setImageResource(R.mipmap.radar_selected);
                mRadarLinearLayout.setBackgroundColor(Color.parseColor("#33474e"));
                mCurrentItem = ItemType.radar;

                // The last argument names the tab, and both tabs use the same event name and key.
                Firebase.getInstance(mContext).logEvent("底部按钮点击","点击种类","radar");
                break;
            case weather:
                mWeatherImageView.setImageResource(R.mipmap.weather_select);
                mWeatherLinearLayout.setBackgroundColor(Color.parseColor("#33474e"));
                mCurrentItem = ItemType.weather;

                Firebase.getInstance(mContext).logEvent("底部按钮点击","点击种类","weather");
                break;
        }
    }

    public void changeItemView(ItemType itemType) {
        swichViewState(itemType);
    }
}
