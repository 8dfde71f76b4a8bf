/*
 * Checks whether the app may draw windows over other apps and, when it may not, shows a dialog
 * that leads the user to the matching settings screen. MIUI and Meizu devices are tested with
 * AndroidUtils.isFloatWindowOpAllowed. Other devices on API 23 or later are tested with
 * Settings.canDrawOverlays, and below that level they count as allowed. checkWindowPermission
 * makes the decision and shows the dialog; isCheckWindowPermission makes the same decision without
 * any UI. All three dialogs share one field, and each show method dismisses the dialog held there
 * before storing its own.
 */
package com.brivanix.weather.weatherproject.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.TextView;

import com.brivanix.weather.weatherproject.R;

public class FloatWindowUtils {
    /**
     * Used for the permission checks, as the dialog builder's context, and for reading strings,
     * colors and the package name.
     */
    private Context context;

    public FloatWindowUtils(Context context) {
        this.context = context;
    }

    /**
     * 检查权限：悬浮窗权限 | 后台弹出权限
     * @return true ： Permission_able
     */
    public boolean checkWindowPermission(){
        // Starts as true, so any case the branches below do not catch reports permission as
        // granted, such as a non-MIUI, non-Meizu device below API 23.
        boolean isPermissionAble = true;
        // MIUI is tested first, so a MIUI device never reaches the Meizu or canDrawOverlays
        // branches.
        if (MIUIUtils.isMIUI()){
            if (!AndroidUtils.isFloatWindowOpAllowed(context)) {
                isPermissionAble = false;
                showWindowPermissionDialogXiaomi();
            }
        } else {
            // Exact, case-sensitive match on the manufacturer string; any other spelling falls
            // through to the API-level branch.
            if ("Meizu".equals(Build.MANUFACTURER)) {
                if (!AndroidUtils.isFloatWindowOpAllowed(context)) {
                    isPermissionAble = false;
                    showWindowPermissionDialogMeizhu();
                }
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
                    !Settings.canDrawOverlays(context)) {
                // Reached only on API 23 or later; the SDK check before it short-circuits, so
                // canDrawOverlays, which exists only from that level, is never called on older
                // releases.
                isPermissionAble = false;
                showWindowPermissionDialog6();
            }
        }
        return isPermissionAble;
    }

    /**
     * Same decision tree as checkWindowPermission but shows no dialog, so it can be polled
     * silently; a change to one tree must be mirrored in the other.
     */
    public boolean isCheckWindowPermission(){
        boolean isPermissionAble = true;
        if (MIUIUtils.isMIUI()){
            if (!AndroidUtils.isFloatWindowOpAllowed(context)) {
                isPermissionAble = false;
            }
        } else {
            if ("Meizu".equals(Build.MANUFACTURER)) {
                if (!AndroidUtils.isFloatWindowOpAllowed(context)) {
                    isPermissionAble = false;
                }
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
                    !Settings.canDrawOverlays(context)) {
                isPermissionAble = false;
            }
        }
        return isPermissionAble;
    }
    /**
     * Last dialog shown by any show method of this instance; dismissing it before replacing it
     * keeps at most one of these dialogs on screen.
     */
    private AlertDialog mWindowPermissionDilgo;
    private void showWindowPermissionDialog6(){
        if (mWindowPermissionDilgo != null) {
            mWindowPermissionDilgo.dismiss();
        }
        // show() returns the dialog it displays, so storing its result lets the next show call
        // dismiss it.
        mWindowPermissionDilgo = new AlertDialog.Builder(context)
                .setTitle(R.string.permission_title)
                .setMessage(R.string.permission_can_draw_overlay)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system overlay-permission screen for this app only, addressed
                        // by a "package:" URI built from the context's package name.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        // NEW_TASK is required when startActivity is called from a context that is
                        // not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        // If the settings screen is missing or refused, the exception is swallowed
                        // and the dialog still closes below.
                        try {
                            context.startActivity(intent);
                        } catch (SecurityException | ActivityNotFoundException e) {
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Unlike the API-23 dialog, the confirm button only calls AndroidUtils.openSetting and does
     * not dismiss the dialog itself.
     */
    private void showWindowPermissionDialogXiaomi() {
        if (mWindowPermissionDilgo != null) {
            mWindowPermissionDilgo.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The message resource is a format string whose placeholder is filled with the app name.
        builder.setTitle(R.string.permission_title)
                .setMessage(String.format(context.getString(R.string.permission_message_xiaomi)
                        , context.getString(R.string.app_name)))
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AndroidUtils.openSetting(context);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // create() and show() must come before getButton and findViewById, because an AlertDialog
        // returns no buttons until it has been shown.
        mWindowPermissionDilgo = builder.create();
        mWindowPermissionDilgo.show();
        mWindowPermissionDilgo.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.gray_normal));
        mWindowPermissionDilgo.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
        // android.R.id.message is the TextView in which the dialog displays its message.
        TextView message = mWindowPermissionDilgo.findViewById(android.R.id.message);
        message.setTextColor(context.getResources().getColor(R.color.gray_deep));
    }

    /**
     * Identical to the Xiaomi dialog except for the message string resource.
     */
    private void showWindowPermissionDialogMeizhu() {
        if (mWindowPermissionDilgo != null) {
            mWindowPermissionDilgo.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.permission_title)
                .setMessage(String.format(context.getString(R.string.permission_message_meizhu)
                        , context.getString(R.string.app_name)))
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AndroidUtils.openSetting(context);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        mWindowPermissionDilgo = builder.create();
        mWindowPermissionDilgo.show();
        mWindowPermissionDilgo.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.gray_normal));
        mWindowPermissionDilgo.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
        TextView message = mWindowPermissionDilgo.findViewById(android.R.id.message);
        message.setTextColor(context.getResources().getColor(R.color.gray_deep));
    }
}
