/*
 * Draws a delete icon that turns into a full-width done background carrying the button's text,
 * driven by one animation fraction. onLayout pins the delete icon to the right edge, centred
 * vertically. StartExtend and StartCloseExtend animate mFraction and invalidate on each frame.
 * onDraw turns mFraction and mExtending into the background's left edge and alpha, then slides and
 * fades the icon and fades the text by the same amount. onDraw uses the mDeleteIconLeft and icon
 * bounds that onLayout sets, so a layout pass must come before the first draw.
 */
package com.brivanix.weather.weatherproject.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brivanix.weather.weatherproject.R;

public class ExtendableButton extends TextView
{
    public ExtendableButton(Context context) {
        super(context);
        init();
    }

    public ExtendableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both drawables are loaded once here, and onLayout and onDraw use them without null checks,
     * so every constructor must call init.
     */
    private void init()
    {
        Resources res = getResources();

        mDeleteDrawable = res.getDrawable(R.drawable.city_delete_btn);
        mDoneDrawable = res.getDrawable(R.drawable.edit_city_done_bg);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // The icon bounds are recomputed only when the size or position changes. For example, a
        // width of 300 and a 60 px icon give mDeleteIconLeft 240 and horizontal bounds 240..300.
        if(changed)
        {
            mViewWidth = right - left;
            mViewHeight = bottom - top;

            int w = mDeleteDrawable.getIntrinsicWidth();
            int h = mDeleteDrawable.getIntrinsicHeight();
            mDeleteIconLeft = mViewWidth - w;
            int t = (mViewHeight - h) / 2;
            mDeleteDrawable.setBounds(mDeleteIconLeft,t,mViewWidth,t + h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Both animators run mFraction up to 1 (from 0 when none was running), so closing uses
        // 1 - mFraction to play the same motion backwards. The initial state (mExtending false,
        // mFraction 1) gives fraction 0, so only the delete icon shows.
        float fraction = mExtending ? mFraction : (1f - mFraction);

        mDoneAlpha = (int)(fraction * 255);
        // The background's left edge moves from the icon's left edge to 0. With mDeleteIconLeft
        // 240 and a fraction of 0.5, mDoneLeft is 120 and the alpha is 127.
        mDoneLeft = (int)(mDeleteIconLeft * (1f - fraction));
        mDoneDrawable.setAlpha(mDoneAlpha);
        mDoneDrawable.setBounds(mDoneLeft,0,mViewWidth,mViewHeight);
        mDoneDrawable.draw(canvas);

        int save = canvas.save();
        // Shifting by mDoneLeft - mDeleteIconLeft keeps the icon on the background's left edge,
        // ending at x 0 when fully extended, while its alpha falls as the background's alpha
        // rises.
        canvas.translate(mDoneLeft - mDeleteIconLeft,0);
        mDeleteDrawable.setAlpha(255 - mDoneAlpha);
        mDeleteDrawable.draw(canvas);
        canvas.restoreToCount(save);

        getDrawingRect(mDrawingRect);
        // The text is drawn into a layer using the background's alpha, so it is invisible while
        // closed and fades in with the background. The layer is the drawing rect widened by the
        // padding.
        int draw = canvas.saveLayerAlpha(mDrawingRect.left - getPaddingLeft(),mDrawingRect.top - getPaddingTop(),
                mDrawingRect.right + getPaddingRight(),mDrawingRect.bottom + getPaddingBottom(),mDoneAlpha,Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        canvas.restoreToCount(draw);
    }

    /**
     * Plays a 400 ms animation to 1 and redraws on every frame. It stops the other animation and
     * starts from the fraction shown, so a close still running turns back without a jump.
     */
    public void StartExtend()
    {
        mExtending = true;
        if (mAnimator != null) mAnimator.cancel();

        ValueAnimator extendAnimator = mAnimator = ValueAnimator.ofFloat(1 - mFraction,1);
        extendAnimator.setDuration(Duration);
        extendAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                mFraction = (float)animation.getAnimatedValue();
                invalidate();
            }
        });

        extendAnimator.start();
    }

    /**
     * Mirrors StartExtend with mExtending false. Starting at 1 - mFraction keeps the shown
     * fraction continuous: an extend stopped at 0.7 restarts here from 0.3, which onDraw shows as
     * 0.7.
     */
    public void StartCloseExtend()
    {
        mExtending = false;
        if (mAnimator != null) mAnimator.cancel();

        ValueAnimator extendAnimator = mAnimator = ValueAnimator.ofFloat(1 - mFraction,1);
        extendAnimator.setDuration(Duration);
        extendAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                mFraction = (float)animation.getAnimatedValue();
                invalidate();
            }
        });

        extendAnimator.start();
    }

    private ValueAnimator mAnimator;
    private Drawable mDeleteDrawable;
    private Drawable mDoneDrawable;

    private Rect mDrawingRect = new Rect();

    private int mViewWidth;
    private int mViewHeight;
    private int mDoneLeft;
    private int mDeleteIconLeft;
    private int mDoneAlpha;

    private boolean mExtending = false;

    private float mFraction = 1;

    private final long Duration = 400;
}
