/*
 * Drives an animated weather icon: a RelativeLayout whose ImageView children each get an animation
 * chosen by the layout's own android:id. The constructor reads that id from the raw attributes.
 * onFinishInflate picks a per-icon set of parallel tables (animation, start offset, initial
 * visibility, repeat period), and init turns them into Animation and AnimationDrawable objects
 * indexed by child position. start plays them and, when a repeat period is set, posts itself
 * through a Handler to replay; stop cancels both. Detaching from the window stops everything and
 * drops all references, after which start and stop do nothing.
 */
package com.brivanix.weather.weatherproject.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brivanix.weather.weatherproject.R;

/**
 * Every child must be an ImageView, because init casts each child without checking.
 */
public class WeatherIcon extends RelativeLayout {
    private static final String TAG = "WeatherIcon";
    /**
     * Kept so onFinishInflate can load animation resources after construction; cleared on detach.
     */
    private Context context;
    /**
     * Period in milliseconds between replays; 0 means start plays the animations once and
     * schedules nothing.
     */
    private int repeattime;
    /**
     * Children in layout order; anims, animsFrame and visible are read at the same index as the
     * child they belong to.
     */
    private ImageView[] imgs;
    /**
     * Tween animation per child, or null where the table entry was 0 or -1.
     */
    private Animation[] anims;
    /**
     * Frame animation taken from the child's background, set only where the table entry was -1.
     */
    private AnimationDrawable[] animsFrame;
    /**
     * Initial-visibility flags: 0 means the child is hidden until start runs its animation, and
     * set to GONE again by stop.
     */
    private int[] visible;

    public WeatherIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        if (attrs != null) {
            // The raw android:id value has the form "@<resource id>"
            String resStr = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "id");
            if (resStr != null && resStr.startsWith("@")) {
                // For example "@123" gives 123. A suffix that is not a decimal integer makes
                // parseInt throw NumberFormatException out of the constructor.
                id = Integer.parseInt(resStr.substring(1));
            }
        }
    }


    public WeatherIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public WeatherIcon(Context context) {
        // With no attributes, id keeps its default 0, so onFinishInflate applies no icon table.
        this(context, null, 0);
    }

    /**
     * Created during construction, so it posts restarts to the looper of the thread that built the
     * view.
     */
    private Handler mHandler = new Handler();

    /**
     * Resource id parsed from android:id; it selects the animation tables in onFinishInflate.
     */
    private int id;


    @Override
    public void onFinishInflate() {
        // Children exist only after inflation finishes, so init cannot run earlier.
        super.onFinishInflate();

        if (id == -1) {
            return;
        }
        // Each case passes four tables: per-child animation (0 none, -1 frame animation, else a
        // tween resource), start offset in ms, initial visibility (1 shown, 0 hidden), and the
        // repeat period in ms.
        switch (id) {
            case R.id.wi_clear:
                init(context, new int[]{0, R.anim.wi_bright}, new int[]{0, 0}, new int[]{1, 1}, 0);
                break;
            case R.id.wi_clear_night:
                // Here the third child begins 2000 ms after each start, and all three replay every
                // 4000 ms.
                init(context, new int[]{0, R.anim.wi_clearnight_star, R.anim.wi_clearnight_star_small}, new int[]{0, 0, 2000}, new int[]{1, 1, 1}, 4000);
                break;
            case R.id.wi_cloudy:
                init(context, new int[]{R.anim.wi_cloudy}, new int[]{0}, new int[]{1}, 4000);
                break;
            case R.id.wi_cloudy_night:
                init(context, new int[]{0, R.anim.wi_clearnight_star, R.anim.wi_cloudy_night}, new int[]{0, 0, 1000}, new int[]{1, 1, 1}, 4000);
                break;
            case R.id.wi_decreasing_cloud:
                init(context, new int[]{R.anim.wi_decreasing_cloud_cloud2, R.anim.wi_decreasing_cloud_cloud}, new int[]{1000, 2000}, new int[]{1, 1}, 5000);
                break;
            case R.id.wi_fog:
                init(context, new int[]{0, R.anim.wi_fog_alpha_left, R.anim.wi_fog_alpha, R.anim.wi_fog_alpha_right}, new int[]{0, 1000, 1000, 1000}, new int[]{1, 1, 1, 1}, 5000);
                break;
            case R.id.wi_freezing_rain:
                // Children 3 to 11 start hidden and only appear once their own tweens begin, for
                // example the snowflakes after 1500 to 1900 ms.
                init(context, new int[]{R.anim.wi_freezing_rain_alpha_in, R.anim.wi_freezing_rain_alpha_in, R.anim.wi_freezing_rain_alpha_in, R.anim.wi_snow_snowflake_upper_left, R.anim.wi_snow_snowflake_upper_mid, R.anim.wi_snow_snowflake_upper_left, R.anim.wi_freezing_rain_drop, R.anim.wi_freezing_rain_drop, R.anim.wi_freezing_rain_drop, R.anim.wi_freezing_rain_alpha_out, R.anim.wi_freezing_rain_alpha_out, R.anim.wi_freezing_rain_alpha_out, 0}, new int[]{0, 100, 200, 1900, 1500, 1700, 600, 200, 400, 3200, 3300, 3400, 0}, new int[]{1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1}, 4500);
                break;
            case R.id.wi_hail:
                init(context, new int[]{R.anim.wi_heavy_rain_drop_upper, R.anim.wi_heavy_rain_drop_upper, R.anim.wi_heavy_rain_drop_upper, R.anim.wi_heavy_rain_drop_lower, R.anim.wi_heavy_rain_drop_lower, 0}, new int[]{150, 250, 350, 0, 150, 0}, new int[]{1, 1, 1, 1, 1, 1}, 4500);
                break;
            case R.id.wi_hazy:
                init(context, new int[]{0, R.anim.wi_bright}, new int[]{0, 0}, new int[]{1, 1}, 0);
                break;
            case R.id.wi_heavy_cloudy:
                init(context, new int[]{R.anim.wi_heavy_cloudy_cloud, R.anim.wi_heavy_cloudy_cloud2_refl, R.anim.wi_heavy_cloudy_cloud2}, new int[]{0, 0, 0}, new int[]{1, 1, 1}, 3700);
                break;
            case R.id.wi_heavy_cloudy_night:
                init(context, new int[]{0, R.anim.wi_clearnight_star, R.anim.wi_heavy_cloudy_night_cloud, R.anim.wi_heavy_cloudy_night_cloud2}, new int[]{0, 0, 0, 0}, new int[]{1, 1, 1, 1}, 3700);
                break;
            case R.id.wi_heavy_rain:
                init(context, new int[]{R.anim.wi_heavy_rain_drop_upper, R.anim.wi_heavy_rain_drop_upper, R.anim.wi_heavy_rain_drop_upper, R.anim.wi_heavy_rain_drop_lower, R.anim.wi_heavy_rain_drop_lower, 0}, new int[]{100, 200, 300, 0, 100, 0}, new int[]{1, 1, 1, 1, 1, 1}, 4500);
                break;
            case R.id.wi_ice_fog:
                init(context, new int[]{0, R.anim.wi_fog_alpha_left, R.anim.wi_fog_ice, R.anim.wi_fog_ice, R.anim.wi_fog_ice, R.anim.wi_fog_ice, R.anim.wi_fog_ice, R.anim.wi_fog_alpha_right}, new int[]{0, 1000, 0, 0, 0, 0, 0, 1000}, new int[]{1, 1, 1, 1, 1, 1, 1, 1}, 5000);
                break;
            case R.id.wi_increasing_cloud:
                init(context, new int[]{R.anim.wi_increasing_cloud_cloud, R.anim.wi_increasing_cloud_cloud2}, new int[]{0, 0}, new int[]{1, 1}, 3700);
                break;
            case R.id.wi_mildrain:
                init(context, new int[]{R.anim.wi_mildrain_drop_left, R.anim.wi_mildrain_drop_center, R.anim.wi_mildrain_drop_right, 0}, new int[]{0, 0, 0, 0}, new int[]{0, 1, 0, 1}, 5000);
                break;
            case R.id.wi_mixedicerain:
                init(context, new int[]{R.anim.wi_freezing_rain_alpha_in, R.anim.wi_freezing_rain_alpha_in, R.anim.wi_freezing_rain_alpha_in, R.anim.wi_snow_snowflake_upper_left, R.anim.wi_snow_snowflake_upper_mid, R.anim.wi_snow_snowflake_upper_left, R.anim.wi_freezing_rain_drop, R.anim.wi_freezing_rain_drop, R.anim.wi_freezing_rain_drop, R.anim.wi_freezing_rain_alpha_out, R.anim.wi_freezing_rain_alpha_out, R.anim.wi_freezing_rain_alpha_out, 0}, new int[]{0, 100, 200, 1300, 900, 1100, 600, 200, 400, 3000, 3100, 3200, 0}, new int[]{1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1}, 4000);
                break;
            case R.id.wi_moderaterain:
                init(context, new int[]{R.anim.wi_moderaterain_drop, R.anim.wi_moderaterain_drop, R.anim.wi_moderaterain_drop, 0}, new int[]{0, 100, 200, 0}, new int[]{1, 1, 1, 1}, 4000);
                break;
            case R.id.wi_partly_cloudy:
                init(context, new int[]{0, R.anim.wi_clear, 0}, new int[]{0, 0, 0}, new int[]{1, 1, 1}, 0);
                break;
            case R.id.wi_partly_cloudy_night:
                init(context, new int[]{0, R.anim.wi_clearnight_star}, new int[]{0, 0}, new int[]{1, 1}, 4000);
                break;
            case R.id.wi_sandstorm:
                init(context, new int[]{0, R.anim.wi_sandstorm_ice_3, R.anim.wi_sandstorm_ice_4, R.anim.wi_sandstorm_ice_0, R.anim.wi_sandstorm_ice_0, R.anim.wi_sandstorm_ice_0}, new int[]{0, 1100, 1100, 0, 0, 0}, new int[]{1, 1, 1, 1, 1, 1}, 5000);
                break;
            case R.id.wi_scatteredshowers:
                init(context, new int[]{R.anim.wi_scatteredshowers_drop_big, R.anim.wi_scatteredshowers_drop_big2, R.anim.wi_scatteredshowers_drop_big, R.anim.wi_scatteredshowers_drop_small, R.anim.wi_scatteredshowers_drop_small2, R.anim.wi_scatteredshowers_drop_small, 0}, new int[]{1000, 1000, 1200, 900, 900, 700, 0}, new int[]{1, 0, 1, 1, 0, 1, 1}, 6000);
                break;
            case R.id.wi_severethunderstorms:
                // Index 10 is -1, so child 10 runs the frame animation stored in its background,
                // while the last two children stay static.
                init(context, new int[]{R.anim.wi_heavy_rain_drop_upper, R.anim.wi_heavy_rain_drop_upper, R.anim.wi_heavy_rain_drop_upper, R.anim.wi_heavy_rain_drop_lower, R.anim.wi_heavy_rain_drop_lower, R.anim.wi_heavy_rain_drop_upper, R.anim.wi_heavy_rain_drop_upper, R.anim.wi_heavy_rain_drop_upper, R.anim.wi_heavy_rain_drop_lower, R.anim.wi_heavy_rain_drop_lower, -1, 0, 0}, new int[]{100, 200, 300, 0, 100, 100, 200, 300, 0, 100, 0, 0, 0}, new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, 6000);
                break;
            case R.id.wi_smoke:
                init(context, new int[]{0, R.anim.wi_smoke}, new int[]{0, 0}, new int[]{1, 1}, 4000);
                break;
            case R.id.wi_snow:
                init(context, new int[]{R.anim.wi_snow_snowflake_lower_left, R.anim.wi_snow_snowflake_lower_right, R.anim.wi_snow_snowflake_upper_left, R.anim.wi_snow_snowflake_upper_mid, R.anim.wi_snow_snowflake_upper_left, R.anim.wi_snow_snowflake_lower_left2, R.anim.wi_snow_snowflake_lower_right2, 0}, new int[]{1000, 1200, 1800, 1400, 1600, 3200, 3000, 0}, new int[]{1, 1, 0, 0, 0, 0, 0, 1}, 6000);
                break;
            case R.id.wi_snow_flurry:
                init(context, new int[]{R.anim.wi_snow_flurry_snowflake_left, R.anim.wi_snow_flurry_snowflake_center, R.anim.wi_snow_flurry_snowflake_right, 0}, new int[]{1700, 1000, 1200, 0}, new int[]{0, 1, 0, 1}, 5000);
                break;
            case R.id.wi_snow_moderate:
                init(context, new int[]{R.anim.wi_snow_moderate_snowflake_left, R.anim.wi_snow_moderate_snowflake_center, R.anim.wi_snow_moderate_snowflake_right, 0}, new int[]{0, 200, 400, 0}, new int[]{1, 1, 1, 1}, 5000);
                break;
            case R.id.wi_snowstorm:
                init(context, new int[]{R.anim.wi_snow_moderate_snowflake_left, R.anim.wi_snow_moderate_snowflake_center, R.anim.wi_snow_moderate_snowflake_right, 0, 0, R.anim.wi_snowstorm_snowflake_left, R.anim.wi_snowstorm_snowflake_center, R.anim.wi_snowstorm_snowflake_right}, new int[]{0, 200, 400, 0, 0, 0, 200, 400}, new int[]{1, 1, 1, 1, 1, 1, 1, 1}, 5000);
                break;
            case R.id.wi_snowtorain:
                init(context, new int[]{R.anim.wi_snowtorain_alpha_in, R.anim.wi_snowtorain_alpha_in, R.anim.wi_snowtorain_alpha_in, R.anim.wi_snow_snowflake_upper_left, R.anim.wi_snow_snowflake_upper_mid, R.anim.wi_snow_snowflake_upper_left, R.anim.wi_snowtorain_drop, R.anim.wi_snowtorain_drop, R.anim.wi_snowtorain_drop, R.anim.wi_snowtorain_alpha_out, R.anim.wi_snowtorain_alpha_out, R.anim.wi_snowtorain_alpha_out, 0}, new int[]{0, 200, 400, 1400, 1000, 1200, 2800, 2400, 2600, 5200, 5400, 5600, 0}, new int[]{1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1}, 10000);
                break;
            case R.id.wi_storm:
                // Child 0 plays its background frame animation, child 1 is hidden and its tween
                // begins 1000 ms into each cycle, and child 2 is static. The whole set restarts
                // every 4000 ms.
                init(context, new int[]{-1, R.anim.wi_storm_drop, 0}, new int[]{0, 1000, 0}, new int[]{1, 0, 1}, 4000);
                break;
            case R.id.wi_sunny:
                // A repeat period of 0 means the tween plays once per start call.
                init(context, new int[]{0, R.anim.wi_clear}, new int[]{0, 0}, new int[]{1, 1}, 0);
                break;
            default:
                // Ids that match no case never reach init, so imgs stays null and start and stop
                // do nothing.
                break;
        }

    }


    /**
     * imgIds: 0 = no animation, -1 = frame animation from the child's background,
     * otherwise a tween animation resource applied to the child at the same index.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT) private void init(Context context, int[] imgIds, int[] startOffset, int[] visible, int repeattime) {

        // Stored so stop can hide the same children again.
        this.visible = visible;
        // The visible table must have at least one entry per child, since it is read for every
        // index here.
        imgs = new ImageView[getChildCount()];
        for (int i = 0; i < imgs.length; i++) {
            // Any non-ImageView child throws ClassCastException here.
            imgs[i] = (ImageView) getChildAt(i);
            if (visible[i] == 0) {
                imgs[i].setVisibility(View.INVISIBLE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // On API 19 and newer each child is drawn with a software layer.
                imgs[i].setLayerType(LAYER_TYPE_SOFTWARE, null);
            }
        }
        // Sized by the table, while start and stop loop over imgs.length, so imgIds needs at least
        // as many entries as there are children.
        anims = new Animation[imgIds.length];
        animsFrame = new AnimationDrawable[imgIds.length];
        for (int i = 0; i < anims.length; i++) {
            if (imgIds[i] == 0 || imgIds[i] == -1) {
                if (imgIds[i] == -1) {
                    // The child's background must be an AnimationDrawable, or the cast throws.
                    animsFrame[i] = (AnimationDrawable) imgs[i].getBackground();
                }
                continue;
            }
            anims[i] = AnimationUtils.loadAnimation(context, imgIds[i]);
            // The offset delays this tween within every run, not just the first.
            anims[i].setStartOffset(startOffset[i]);
        }
        this.repeattime = repeattime;
    }

    /**
     * Calls start again, and start re-posts this task, so the icon keeps looping every repeattime
     * ms until stop removes it.
     */
    private Runnable mRestartTask = new Runnable() {
        @Override public void run() {
            start();


        }
    };

    @Override protected void onDetachedFromWindow() {
        // Pending restarts must be removed while mHandler and mRestartTask are still set. After
        // they are nulled, a queued task could no longer be cancelled.
        stop();
        // Drops the children, so the icon is empty if it is attached again.
        removeAllViews();
        mRestartTask = null;
        imgs = null;
        anims = null;
        animsFrame = null;
        visible = null;
        mHandler = null;
        context = null;
        super.onDetachedFromWindow();
    }

    /**
     * Starts every child's tween or frame animation, then schedules the next replay when a repeat
     * period is set.
     */
    public void start() {
        try {
            if (imgs != null) {
                for (int i = 0; i < imgs.length; i++) {
                    if (anims[i] != null) {
                        imgs[i].startAnimation(anims[i]);
                        // A child hidden by init becomes visible when its tween is started, even
                        // though the tween's own start offset may still be pending.
                        imgs[i].setVisibility(View.VISIBLE);
                    } else {
                        if (animsFrame[i] != null) {
                            // A running AnimationDrawable ignores start, so stopping it first
                            // makes each replay begin again from the first frame.
                            if (animsFrame[i].isRunning()) {
                                animsFrame[i].stop();
                            }
                            animsFrame[i].start();
                        }
                    }
                }
                if (repeattime != 0 && mHandler != null) {
                    // Removing any pending restart first keeps at most one queued, so a call from
                    // outside and a scheduled restart do not double the loop.
                    mHandler.removeCallbacks(mRestartTask);
                    mHandler.postDelayed(mRestartTask, repeattime);
                }
            }
        } catch (Throwable e) {
        }
    }


    /**
     * Cancels the pending replay before halting animations, so no restart fires after stop
     * returns.
     */
    public void stop() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRestartTask);
        }
        if (imgs != null) {
            for (int i = 0; i < imgs.length; i++) {
                if (anims[i] != null) {
                    // clearAnimation detaches the tween from the view and cancel ends it, so the
                    // child stops moving at once.
                    imgs[i].clearAnimation();
                    anims[i].cancel();
                } else {
                    if (animsFrame[i] != null && animsFrame[i].isRunning()) {
                        animsFrame[i].stop();
                    }
                }

                // Children that began hidden are set to GONE, not INVISIBLE, and start makes them
                // visible again.
                if (visible[i] == 0) {
                    this.imgs[i].setVisibility(View.GONE);
                }
            }
        }
    }


}
