package com.brivanix.weather.weatherproject.utils;

import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;

import com.brivanix.weather.weatherproject.R;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Static helpers. Stored weather values are US units (°F, mph, miles, mbar); the spannable helpers
 * convert them to the units the preferences choose and show the number in bigSp and the unit in
 * smallSp.
 */
public class AndroidUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Rounds to the nearest degree, e.g. 71 gives 22 and 0 gives -18.
     */
    public static int FtoC(int fahrenheit) {
        return Math.round((fahrenheit - 32) * 5 / 9f);
    }

    public static String getTemSymbol(Context context) {
        return context.getString(SharedPreferencesUtils.getTemModeIsFahrenheit(context)
                ? R.string.tem_fahrenheit_icon : R.string.tem_celsius_icon);
    }

    /**
     * temp is °F, e.g. 71 gives "71℉", or "22℃" in Celsius mode.
     */
    public static SpannableString getSpannableByTemp(int temp, Context context, int bigSp, int smallSp) {
        return sizeSpan(toTemMode(temp, context) + "", getTemSymbol(context), bigSp, smallSp);
    }

    /**
     * min and max are °F, e.g. 50 and 71 give "50/71℉".
     */
    public static SpannableString getSpannableByTemp(int min, int max, Context context, int bigSp, int smallSp) {
        return sizeSpan(toTemMode(min, context) + "/" + toTemMode(max, context), getTemSymbol(context), bigSp, smallSp);
    }

    public static int toTemMode(int fahrenheit, Context context) {
        return SharedPreferencesUtils.getTemModeIsFahrenheit(context) ? fahrenheit : FtoC(fahrenheit);
    }

    /**
     * mph, shown in the unit index of SharedPreferencesUtils.getWindUnits (WeatherManager.WIND_UNITS:
     * 0 mph, 1 km/h, 2 m/s, 3 kn).
     */
    public static SpannableString getWindSpannable(Context context, float mph, int bigSp, int smallSp) {
        switch (SharedPreferencesUtils.getWindUnits(context)) {
            case 1:
                return sizeSpan(format(mph * 1.609344f, 0), context.getString(R.string.unit_kmh), bigSp, smallSp);
            case 2:
                return sizeSpan(format(mph * 0.44704f, 1), context.getString(R.string.unit_ms), bigSp, smallSp);
            case 3:
                return sizeSpan(format(mph * 0.868976f, 0), context.getString(R.string.unit_kn), bigSp, smallSp);
            default:
                return sizeSpan(format(mph, 0), context.getString(R.string.unit_mph), bigSp, smallSp);
        }
    }

    /**
     * mbar, shown in the unit index of SharedPreferencesUtils.getPressureUnits
     * (WeatherManager.PRESSURE_UNITS: 0 hPa, 1 mmHg, 2 atm, 3 kPa).
     */
    public static SpannableString getPressureSpannable(Context context, float mbar, int bigSp, int smallSp) {
        switch (SharedPreferencesUtils.getPressureUnits(context)) {
            case 1:
                return sizeSpan(format(mbar * 0.750062f, 0), context.getString(R.string.unit_mmhg), bigSp, smallSp);
            case 2:
                return sizeSpan(format(mbar / 1013.25f, 2), context.getString(R.string.unit_atm), bigSp, smallSp);
            case 3:
                return sizeSpan(format(mbar / 10f, 1), context.getString(R.string.unit_kpa), bigSp, smallSp);
            default:
                return sizeSpan(format(mbar, 0), context.getString(R.string.unit_hpa), bigSp, smallSp);
        }
    }

    /**
     * Miles, shown in the unit index of SharedPreferencesUtils.getDistanceUnits
     * (WeatherManager.DISTANCE_UNITS: 0 mi, 1 km).
     */
    public static SpannableString getDistanceSpannable(Context context, float miles, int bigSp, int smallSp) {
        if (SharedPreferencesUtils.getDistanceUnits(context) == 1) {
            return sizeSpan(format(miles * 1.609344f, 1), context.getString(R.string.unit_km), bigSp, smallSp);
        }
        return sizeSpan(format(miles, 1), context.getString(R.string.unit_mi), bigSp, smallSp);
    }

    /**
     * At most the given decimals, trailing zeros dropped, e.g. 10.04 with 1 gives "10".
     */
    private static String format(float value, int decimals) {
        return new BigDecimal(value).setScale(decimals, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static SpannableString sizeSpan(String value, String unit, int bigSp, int smallSp) {
        SpannableString spannable = new SpannableString(value + unit);
        spannable.setSpan(new AbsoluteSizeSpan(bigSp, true), 0, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(smallSp, true), value.length(), spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * icon is a weather icon name in the Dark Sky form ("partly-cloudy-day") or the AccWeatherIconUtil
     * form ("partly_cloudy_day"); the drawable has the underscore name. A null or unknown name gives
     * clear_day.
     */
    public static Bitmap getIconBitmapFromRes(Context context, String icon) {
        int id = icon == null ? 0 : context.getResources().getIdentifier(icon.replace("-", "_"), "drawable", context.getPackageName());
        if (id == 0) {
            id = R.drawable.clear_day;
        }
        return getIconBitmapFromRes(context, id);
    }

    public static Bitmap getIconBitmapFromRes(Context context, int drawableId) {
        return drawableToBitmap(ContextCompat.getDrawable(context, drawableId));
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Whether the app may show overlay windows. From API 23 on this is Settings.canDrawOverlays;
     * before that the hidden AppOpsManager op OP_SYSTEM_ALERT_WINDOW (24) is checked by reflection.
     */
    public static boolean isFloatWindowOpAllowed(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        try {
            Object manager = context.getSystemService(Context.APP_OPS_SERVICE);
            Method checkOp = manager.getClass().getMethod("checkOp", int.class, int.class, String.class);
            return (Integer) checkOp.invoke(manager, 24, android.os.Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens this app's page in the system settings, where the permissions are.
     */
    public static void openSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Whether the device has a secure system lock screen (PIN, pattern or password) switched on.
     */
    public static boolean checkLockScreenSwitchEnable(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isKeyguardSecure();
    }

    /**
     * Opens the package's Play Store page in the Play Store app; label goes in as the referrer.
     */
    public static void startGooglePlayByHttpUrl(Context context, String packageName, String label) {
        try {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + "&referrer=utm_source%3D" + label);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("AndroidUtils", "ERR: " + e.getMessage());
        }
    }
}
