/*
 * Shows and removes a full-screen LockView as a system overlay window. showWindowView builds the
 * layout params and the view and adds them through WindowManager on the first call; while that
 * view exists, later calls only make it visible again. removeWindow hides the view, detaches it
 * from the window, unregisters it and clears the field, so the next show adds a fresh view.
 * setVisable and setGone toggle the view while it is attached.
 */
package com.brivanix.weather.weatherproject.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.brivanix.weather.weatherproject.view.LockView;

public class LockWindowManager {
    WindowManager wm;
    LockView lockView;
    Context context;

    WindowManager.LayoutParams params;
    private static final String TAG = "LockWindowManager";
    /**
     * From Android O, apps must use TYPE_APPLICATION_OVERLAY for overlays; older releases use
     * TYPE_SYSTEM_ALERT. Both need the overlay permission that FloatWindowUtils checks.
     */
    private int mWindowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

    public LockWindowManager(Context context) {
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.context = context;
    }

    /**
     * 创建锁屏窗口参数
     */
    private void createView(Context context) {
        // A full-screen window that dismisses the keyguard, dims what is behind it and uses a
        // transparent pixel format so the view can draw its own background.
        params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, mWindowType,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                PixelFormat.TRANSPARENT);
        // Holds the window in portrait while it is shown.
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        params.gravity = Gravity.CENTER;
        if (lockView == null) {
            lockView = new LockView(context);
        }
    }


    /**
     * Params are rebuilt only on the path that adds a new view, so they stay fixed for the life of
     * each added window.
     */
    public void showWindowView() {
        if (lockView == null) {
            createView(context);
            lockView = new LockView(context);
            // Immersive flags hide both the status bar and the navigation bar while the lock view
            // is up.
            lockView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
            // A failed addView is logged, not rethrown. The view is dropped, so the next call adds
            // a fresh one.
            try {
                wm.addView(lockView, params);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "showWindowView: " + e.toString());
                lockView = null;
            }
        } else {
            lockView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 删除锁屏界面
     */
    public void removeWindow() {
        // Besides LockView's own isAttachToWindow, attachment is checked again through
        // View.isAttachedToWindow (KitKat and later) and ViewCompat. WindowManager.removeView
        // throws for a view that is not attached. If any check fails, lockView stays set, so
        // showWindowView will only make it visible.
        if (lockView != null && lockView.isAttachToWindow()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && !lockView.isAttachedToWindow()) {
                return;
            }
            if (!ViewCompat.isAttachedToWindow(lockView)) {
                return;
            }
            lockView.setVisibility(View.GONE);
            // The order hides the view, detaches it, unregisters it and clears the field, and
            // clearing lockView is what lets showWindowView add a new window.
            wm.removeView(lockView);
            lockView.unRegister();
            lockView = null;
        }
    }

    /**
     * Both require a view that showWindowView has added and that has not been removed; lockView
     * is null otherwise.
     */
    public void setVisable() {
        lockView.setVisibility(View.VISIBLE);
    }

    public void setGone() {
        lockView.setVisibility(View.GONE);
    }


}
