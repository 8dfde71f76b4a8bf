/*
 * Shows a number in a TextView and, when the number changes while the screen is on, flips the old
 * digits out and the new ones in. setNumText() stores the value and starts the flip-out animator,
 * which turns the view edge-on while fading it. When the flip-out ends, its listener sets the
 * stored text and starts the flip-in animator.
 */
package com.brivanix.weather.weatherproject.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

public class NumClockTextView extends TextView {
    private Context mContext = null;
    private String value = "";
    private ValueAnimator flipOutAnimator;
    private ValueAnimator flipInAnimator;

    private PowerManager mPowerManager = null;

    public NumClockTextView(Context context) {
        super(context);
        mContext = context;
        mPowerManager = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
        initAnim();
    }

    public NumClockTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mPowerManager = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
        initAnim();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The animators, first built by the constructors, are rebuilt on every attach.
        initAnim();
    }

    /**
     * Each animator lasts 1 s; 270 → 360 ends at the same orientation as 0, so the new text turns
     * in from edge-on just as the old text turned out to 90.
     */
    private void initAnim(){
        flipOutAnimator = ValueAnimator.ofFloat(0,90);
        flipInAnimator = ValueAnimator.ofFloat(270,360);
        flipOutAnimator.setDuration(1*1000);
        flipInAnimator.setDuration(1*1000);

        flipOutAnimator.setInterpolator(new AccelerateInterpolator());
        flipInAnimator.setInterpolator(new AccelerateInterpolator());

        flipOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The value is read here at the end, so a setNumText() call made during the
                // flip-out still shows its latest number.
                flipInAnimator.start();
                setText(value);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        flipOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Alpha falls from 1 to 0 along with the rotation, so the view is invisible when
                // it reaches edge-on at 90.
                setAlpha(1-animation.getAnimatedFraction());
                setRotationY((Float)animation.getAnimatedValue());
            }
        });

        flipInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setAlpha(animation.getAnimatedFraction());
                setRotationY((Float)animation.getAnimatedValue());
            }
        });
    }

    /**
     * value is stored first because the flip-out listener reads it later. The text is set at once
     * when skipAnim is true, the view is empty or the screen is off; otherwise an animation starts
     * only if the text differs, so 12 → 12 does nothing.
     */
    public void setNumText(int num, boolean skipAnim){
        value = String.valueOf(num);
        if (skipAnim){
            setText(value);
            return;
        }
        if (TextUtils.isEmpty(getText().toString())){
            setText(value);
        }else {
            if (!mPowerManager.isScreenOn()){
                setText(value);
            }else {
                if (!getText().toString().equals(value)){
                    flipOutAnimator.start();
                }
            }
        }
    }
}
