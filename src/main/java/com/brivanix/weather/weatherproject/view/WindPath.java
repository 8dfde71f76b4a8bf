/*
 * Draws a white wind turbine: a mast from the hub to the bottom edge and three blades rotated by
 * mAngle. start() drives mAngle from 0 to 360 with a ValueAnimator and redraws on every frame.
 * Detaching cancels the animator, and only another start() turns the blades again.
 */
package com.brivanix.weather.weatherproject.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A small wind turbine beside the wind speed: a mast and three blades that turn once start() is
 * called.
 */
public class WindPath extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The angle in degrees, written by the animator and read by onDraw. It stays 0 until start().
     */
    private float mAngle = 0;
    private ValueAnimator mAnimator;

    public WindPath(Context context) {
        super(context);
        init();
    }

    public WindPath(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Turns the blades one round every 3 s, without end; a second call restarts the turn. */
    public void start() {
        if (mAnimator != null) {
            // Cancelling first stops two animators from both writing mAngle.
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(0, 360);
        mAnimator.setDuration(3000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // Linear timing keeps the speed constant, and the wrap from 360 to 0 shows the same pose,
        // so there is no jump.
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops frame callbacks for a detached view; a later reattach does not restart the
        // animator.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        // The hub sits at 40% of the height, and the mast runs from it to the bottom.
        float cy = getHeight() * 0.4f;
        float blade = Math.min(getWidth(), getHeight()) * 0.35f;
        // The stroke is an eighth of the blade length, with a minimum of 2 px. For example, a
        // 100×100 view gives blade 35 and stroke 4.375.
        mPaint.setStrokeWidth(Math.max(2, blade / 8));
        canvas.drawLine(cx, cy, cx, getHeight(), mPaint);
        // Save and restore keep the blade rotation from affecting the mast or later drawing.
        canvas.save();
        canvas.rotate(mAngle, cx, cy);
        for (int i = 0; i < 3; i++) {
            canvas.drawLine(cx, cy, cx, cy - blade, mPaint);
            // Three 120° turns space the blades evenly and total 360°.
            canvas.rotate(120, cx, cy);
        }
        canvas.restore();
    }
}
