/*
 * ImageView forced to a square whose side is the stored width, which the constructors take from
 * the screen's heightPixels rather than its width.
 */
package com.brivanix.weather.weatherproject.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BgImageView extends ImageView {
    int width = 1520;

    public BgImageView(Context context) {
        super(context);
        width = getResources().getDisplayMetrics().heightPixels;
    }

    public BgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        width = getResources().getDisplayMetrics().heightPixels;
    }

    public int getImageWidth() {
        return width;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This replaces whatever size super computed, so the parent's measure specs are ignored;
        // for example, a 1920 px high screen gives a 1920 by 1920 view.
        setMeasuredDimension(width, width);

    }

    public void setImageWidth(int width) {
        this.width = width;
        invalidate();
        requestLayout();
    }
}
