/*
 * Combines a play button, a SeekBar and a text label in one view, and steps the bar forward once
 * per second while playing. A tap toggles playback by posting or removing message 1 on a Handler,
 * and each message advances the progress, wraps it to 0 after the max and re-posts itself.
 * Progress changes, whether from the user or from playback, are reported to an optional
 * ProgressListener.
 */
package com.brivanix.weather.weatherproject.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brivanix.weather.weatherproject.MyApplication;
import com.brivanix.weather.weatherproject.R;

public class RadarSeekbar extends FrameLayout {
    private Context mContext;
    private View mItemView;
    private ImageView mIvPlayer;
    private SeekBar mSbProgress;
    private TextView mTvValue;
    private ProgressListener mProgressListener;
    private boolean isPlay = false;
    private float mMoveStep = 0;

    public RadarSeekbar(@NonNull Context context) {
        super(context);
        init(context);
    }

    public RadarSeekbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RadarSeekbar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        mContext = context;
        initView();
        initEvent();
        // Computed once from the bar's max at construction and only logged; a later setMax() does
        // not update it.
        mMoveStep = MyApplication.SCREEN_WIDTH / mSbProgress.getMax() * 2;
        Log.d("radar_seekbar","move step ----------->" + mMoveStep);
    }

    private void initView(){
        mItemView = LayoutInflater.from(mContext).inflate(R.layout.item_radar_seekbar,null,false);
        initChildView();
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        addView(mItemView,layoutParams);
    }

    private void initChildView(){
        if(mItemView == null){
            return;
        }
        mIvPlayer = (ImageView) mItemView.findViewById(R.id.iv_player);
        mSbProgress = (SeekBar) mItemView.findViewById(R.id.sb_progress);
        mTvValue = (TextView) mItemView.findViewById(R.id.tv_value);
    }

    private void initEvent(){
        mIvPlayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playing posts the first tick a second later; pausing removes the pending tick,
                // which also ends the chain because each tick posts the next.
                isPlay = !isPlay;
                if(isPlay){
                    mIvPlayer.setImageResource(R.mipmap.ic_start);
                    mHandler.sendEmptyMessageDelayed(1,1000);
                }else {
                    mIvPlayer.setImageResource(R.mipmap.ic_pause);
                    mHandler.removeMessages(1);
                }
            }
        });

        mSbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for user drags and for programmatic setProgress() calls alike.
                if(mProgressListener != null){
                    mProgressListener.process(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // At the max the bar wraps: with max 10 and progress 10, this tick sets 0 and reports
            // 0. Below the max, the listener is told progress + 1 before the bar moves.
            if(msg.what == 1){
                if(mSbProgress.getProgress() < mSbProgress.getMax()){
                    if(mProgressListener != null){
                        mProgressListener.process(mSbProgress.getProgress()+1);
                    }
                    mSbProgress.setProgress(mSbProgress.getProgress() + 1);
                }else {
                    mSbProgress.setProgress(0);
                    if(mProgressListener != null){
                        mProgressListener.process(0);
                    }
                }
                // Re-posting here keeps the loop going until clear() or a pause removes message 1.
                mHandler.sendEmptyMessageDelayed(1,1000);
            }
        }
    };

    /**
     * Only removes the pending tick; isPlay and the button image keep their values, so the next
     * tap toggles from the playing state.
     */
    public void clear(){
        mHandler.removeMessages(1);
    }

    public void setProgress(int progress){
        // Values outside 0 to max are ignored rather than clamped.
        if(progress < 0 || progress > mSbProgress.getMax()){
            return;
        }
        mSbProgress.setProgress(progress);
    }

    public void setMax(int max){
        // Negative maxima are ignored; 0 is accepted.
        if(max < 0){
            return;
        }
        mSbProgress.setMax(max);
    }

    public void setValue(String value){
        mTvValue.setText(value);
    }

    public ProgressListener getProgressListener() {
        return mProgressListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        mProgressListener = progressListener;
    }

    public interface ProgressListener{
        void process(int progress);
    }
}
