/*
 * Resets a view's alpha, scale, translation and rotation to their defaults, and re-centres its
 * pivot. Because the pivot uses the measured size, it is (0, 0) for a view that has not been
 * measured yet.
 */
package com.brivanix.weather.weatherproject.adapter;

import android.support.v4.view.ViewCompat;
import android.view.View;

public final class ViewHelper {

    public static void clear(View view) {
        ViewCompat.setAlpha(view, 1);
        ViewCompat.setScaleY(view, 1);
        ViewCompat.setScaleX(view, 1);
        ViewCompat.setTranslationY(view, 0);
        ViewCompat.setTranslationX(view, 0);
        ViewCompat.setRotation(view, 0);
        ViewCompat.setRotationY(view, 0);
        ViewCompat.setRotationX(view, 0);
        // Integer halves of the measured size, e.g. a 201×100 view gets a pivot of (100, 50).
        ViewCompat.setPivotY(view, view.getMeasuredHeight()/2);
        ViewCompat.setPivotX(view, view.getMeasuredWidth()/2);
        // Clears any interpolator and start delay left on the view's shared ViewPropertyAnimator,
        // so the next animation starts with default timing.
        ViewCompat.animate(view).setInterpolator(null).setStartDelay(0);
    }
}
