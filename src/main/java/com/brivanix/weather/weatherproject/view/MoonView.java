/*
 * Animates a moon picture through a full phase cycle that ends on a chosen phase. A circle image
 * and left and right half images are looked up from an inflated layout. Each of four quarter
 * animators swaps the images between white and black drawables and stretches one half
 * horizontally, and start() chains them in an AnimatorSet. The chosen phase and a started flag are
 * kept so a size change can replay the sequence, while stop(), also run on detach, cancels it and
 * clears the flag.
 */
package com.brivanix.weather.weatherproject.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brivanix.weather.weatherproject.R;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class MoonView extends RelativeLayout {
    private final static String TAG = "MoonView";

    /**
     * Phase codes accepted by start(), in cycle order; a value outside 0 to 7 matches no branch in
     * setupAndStartAnimation(), so an empty set is started.
     */
    public static final int NEW_MOON = 0;
    public static final int WAXING_CRESCENT = 1;
    public static final int FIRST_QUARTER = 2;
    public static final int WAXING_GIBBOUS = 3;
    public static final int FULL_MOON = 4;
    public static final int WANING_GIBBOUS = 5;
    public static final int THIRD_QUARTER = 6;
    public static final int WANING_CRESCENT = 7;

    private View contentView;

    /**
     * Milliseconds for one full quarter; each animator scales it by (to - from), so a half quarter
     * takes 400 ms and every listed sequence lasts 4 × 800 = 3200 ms.
     */
    int animationDuration = 800;
    /**
     * Last phase passed to start(); onSizeChanged() reuses it to replay the same sequence.
     */
    int endPhase;

    ImageView moonCircle;
    ImageView leftMoon;
    ImageView rightMoon;

    /**
     * Set by start() and cleared by stop(); onSizeChanged() only replays while it is true.
     */
    boolean started = false;
    AnimatorSet animatorSet;

    public MoonView(Context context) {
        this(context, null);
    }

    public MoonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        LayoutInflater flater= LayoutInflater.from(context);
        // Inflated without a parent, so the inflated root's own layout params are dropped and the
        // WRAP_CONTENT params below size it inside this layout.
        contentView = flater.inflate(R.layout.moon_layout, null);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(contentView, params);

        // Must follow addView, because findViewById searches this view's children and the images
        // only become reachable once the content is attached.
        init();
    }

    private void init() {
        moonCircle = (ImageView)findViewById(R.id.moon_circle);
        leftMoon = (ImageView)findViewById(R.id.left_moon);
        rightMoon = (ImageView)findViewById(R.id.right_moon);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // These images come from moon_layout, which the constructor adds and init() already
        // looks up, so a view built in code has them too.
        moonCircle = (ImageView)findViewById(R.id.moon_circle);
        leftMoon = (ImageView)findViewById(R.id.left_moon);
        rightMoon = (ImageView)findViewById(R.id.right_moon);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // A zero dimension means nothing is visible yet, so there is nothing to animate.
        if (height == 0 || width == 0) {
            return;
        }
        // Without a prior start() there is no chosen phase, so a layout pass alone never starts
        // the moon.
        if (!started) {
            return;
        }
        // if animation is progressing, don't start the animation
        if (animatorSet != null && animatorSet.isRunning()) {
            return;
        }

        started = true;
        // Replays the whole sequence to endPhase; the left pivot comes from leftMoon.getRight()
        // when each quarter starts, so the replay follows the new layout.
        setupAndStartAnimation();
    }

    public void start(int phase) {
        started = true;

        endPhase = phase;

        setupAndStartAnimation();
    }

    private void setupAndStartAnimation() {
        // 1. create the animators
        // 2. set animation listener
        // 3. start the animation
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }

        animatorSet = new AnimatorSet();
        // Each branch plays one whole cycle that begins just after the chosen phase and ends on
        // it; NEW_MOON runs the quarters first to fourth and finishes where the fourth quarter
        // leaves the images.
        if (endPhase == NEW_MOON) {
            animatorSet.playSequentially(
                    getFirstQuarterAnimation(0, 1),
                    getSecondQuarterAnimation(0, 1),
                    getThirdQuarterAnimation(0, 1),
                    getFourthQuarterAnimation(0, 1)
            );
        } else if (endPhase == WAXING_CRESCENT) {
            // Crescent ends halfway through the first quarter: the opening animator covers 0.5 to
            // 1 (400 ms) and the closing one 0 to 0.5 (400 ms), so with three full quarters
            // between them the total is still 3200 ms. The other in-between phases follow the same
            // split.
            animatorSet.playSequentially(
                    getFirstQuarterAnimation(0.5f, 1),
                    getSecondQuarterAnimation(0, 1),
                    getThirdQuarterAnimation(0, 1),
                    getFourthQuarterAnimation(0, 1),
                    getFirstQuarterAnimation(0, 0.5f)
            );
        } else if (endPhase == FIRST_QUARTER) {

            animatorSet.playSequentially(
                    getSecondQuarterAnimation(0, 1),
                    getThirdQuarterAnimation(0, 1),
                    getFourthQuarterAnimation(0, 1),
                    getFirstQuarterAnimation(0, 1)
            );
        } else if (endPhase == WAXING_GIBBOUS) {
            animatorSet.playSequentially(
                    getSecondQuarterAnimation(0.5f, 1),
                    getThirdQuarterAnimation(0, 1),
                    getFourthQuarterAnimation(0, 1),
                    getFirstQuarterAnimation(0, 1),
                    getSecondQuarterAnimation(0, 0.5f)
            );
        } else if (endPhase == FULL_MOON) {
            animatorSet.playSequentially(
                    getThirdQuarterAnimation(0, 1),
                    getFourthQuarterAnimation(0, 1),
                    getFirstQuarterAnimation(0, 1),
                    getSecondQuarterAnimation(0, 1)
            );

        } else if (endPhase == WANING_GIBBOUS) {
            animatorSet.playSequentially(
                    getThirdQuarterAnimation(0.5f, 1),
                    getFourthQuarterAnimation(0, 1),
                    getFirstQuarterAnimation(0, 1),
                    getSecondQuarterAnimation(0, 1),
                    getThirdQuarterAnimation(0, 0.5f)
            );

        } else if (endPhase == THIRD_QUARTER) {
            animatorSet.playSequentially(
                    getFourthQuarterAnimation(0, 1),
                    getFirstQuarterAnimation(0, 1),
                    getSecondQuarterAnimation(0, 1),
                    getThirdQuarterAnimation(0, 1)
            );
        } else if (endPhase == WANING_CRESCENT) {
            animatorSet.playSequentially(
                    getFourthQuarterAnimation(0.5f, 1),
                    getFirstQuarterAnimation(0, 1),
                    getSecondQuarterAnimation(0, 1),
                    getThirdQuarterAnimation(0, 1),
                    getFourthQuarterAnimation(0, 0.5f)
            );
        }

        animatorSet.start();
    }

    /**
     * Right half narrows: scaleX runs from 1 - from to 1 - to, so (0, 1) goes 1 → 0 and (0.5, 1)
     * goes 0.5 → 0. Returns null when the circle image was not found.
     */
    private ObjectAnimator getFirstQuarterAnimation(float from, float to) {
        if (moonCircle == null) {
            return null;
        }

        ObjectAnimator firstQuarterAnim = ObjectAnimator.ofFloat(rightMoon, "scaleX", 1.0f - from,  1.0f - to);
        firstQuarterAnim.setInterpolator(new LinearInterpolator());
        firstQuarterAnim.setDuration((long)(animationDuration * (to - from)));
        firstQuarterAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Images and starting scale are set when this animator starts, not when it is
                // built, because earlier animators in the sequence change them; pivot 0 keeps the
                // half anchored at its left edge while it narrows.
                moonCircle.setImageResource(R.drawable.moon_white_full);
                leftMoon.setImageResource(R.drawable.moon_black_left);
                rightMoon.setImageResource(R.drawable.moon_black_right);

                rightMoon.setPivotX(0);
                rightMoon.setScaleX(1.0f - from);
                leftMoon.setScaleX(1.0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return firstQuarterAnim;
    }

    private ObjectAnimator getSecondQuarterAnimation(float from, float to) {
        if (moonCircle == null) {
            return null;
        }

        // Left half widens: scaleX runs straight from → to, so (0, 0.5) goes 0 → 0.5 over 400 ms.
        ObjectAnimator secondQuarterAnim = ObjectAnimator.ofFloat(leftMoon, "scaleX", from, to);
        secondQuarterAnim.setInterpolator(new LinearInterpolator());
        secondQuarterAnim.setDuration((long)(animationDuration * (to - from)));
        secondQuarterAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                moonCircle.setImageResource(R.drawable.moon_black_full);
                leftMoon.setImageResource(R.drawable.moon_white_left);
                rightMoon.setImageResource(R.drawable.moon_white_right);

                // The pivot is read when this quarter starts, so it follows the current layout;
                // the right half is held at full width.
                leftMoon.setPivotX(leftMoon.getRight());
                rightMoon.setScaleX(1.0f);
                leftMoon.setScaleX(from);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return secondQuarterAnim;
    }

    private ObjectAnimator getThirdQuarterAnimation(float from, float to) {
        if (moonCircle == null) {
            return null;
        }
        // Same scaling as the first quarter, but over the black circle with white halves, so the
        // narrowing white right half uncovers black.
        ObjectAnimator thirdQuarterAnim = ObjectAnimator.ofFloat(rightMoon, "scaleX",  1.0f - from, 1.0f - to);
        thirdQuarterAnim.setInterpolator(new LinearInterpolator());
        thirdQuarterAnim.setDuration((long)(animationDuration * (to - from)));
        thirdQuarterAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                moonCircle.setImageResource(R.drawable.moon_black_full);
                leftMoon.setImageResource(R.drawable.moon_white_left);
                rightMoon.setImageResource(R.drawable.moon_white_right);

                rightMoon.setPivotX(0);
                leftMoon.setScaleX(1.0f);
                rightMoon.setScaleX(1.0f - from);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return thirdQuarterAnim;
    }

    private ObjectAnimator getFourthQuarterAnimation(float from, float to) {
        if (moonCircle == null) {
            return null;
        }
        // Same scaling as the second quarter, but with a white circle and black halves; a full
        // quarter ends at scale 1, leaving both black halves at full width.
        ObjectAnimator fourthQuarterAnim = ObjectAnimator.ofFloat(leftMoon, "scaleX", from, to);
        fourthQuarterAnim.setInterpolator(new LinearInterpolator());
        fourthQuarterAnim.setDuration((long)(animationDuration * (to - from)));

        fourthQuarterAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                moonCircle.setImageResource(R.drawable.moon_white_full);
                leftMoon.setImageResource(R.drawable.moon_black_left);
                rightMoon.setImageResource(R.drawable.moon_black_right);

                leftMoon.setPivotX(leftMoon.getRight());
                rightMoon.setScaleX(1.0f);
                leftMoon.setScaleX(from);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        return fourthQuarterAnim;
    }

    /**
     * Clearing started means later size changes no longer replay until start() is called again;
     * with no set yet, only the flag changes.
     */
    public void stop() {
        started = false;

        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching stops the set so its animators no longer drive these images.
        stop();

        super.onDetachedFromWindow();
    }
}
