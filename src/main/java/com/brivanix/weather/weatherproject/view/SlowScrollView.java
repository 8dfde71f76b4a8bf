package com.brivanix.weather.weatherproject.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

/**
 * The Today page's scrolling root: a NestedScrollView (so it works inside SwipeRefreshLayout)
 * whose fling runs at half the speed.
 */
public class SlowScrollView extends NestedScrollView {

    public SlowScrollView(Context context) {
        super(context);
    }

    public SlowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY / 2);
    }
}
