package com.brivanix.weather.weatherproject.view.anim;

import android.view.animation.Interpolator;

/**
 * A spring: overshoots the end and settles on it with damped swings. A smaller factor swings
 * more often.
 */
public class SpringInterflate implements Interpolator {
    private final float mFactor;

    public SpringInterflate(float factor) {
        mFactor = factor;
    }

    @Override
    public float getInterpolation(float input) {
        return (float) (Math.pow(2, -10 * input) * Math.sin((input - mFactor / 4) * (2 * Math.PI) / mFactor) + 1);
    }
}
