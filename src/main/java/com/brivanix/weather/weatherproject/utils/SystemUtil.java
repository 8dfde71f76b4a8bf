/*
 * Reads device identifiers and the app's version code, returning fallback values instead of
 * throwing.
 */
package com.brivanix.weather.weatherproject.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.net.NetworkInterface;

public class SystemUtil {

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The wlan0 hardware address as "aa:bb:cc:dd:ee:ff", or "" when there is none.
     */
    public static String getWifiMac() {
        try {
            // getByName returns null when there is no wlan0 interface, and getHardwareAddress may
            // also return null; both cases give "".
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : mac) {
                // Each byte prints as two lowercase hex digits, with colons only between bytes;
                // %02x prints a negative byte in its unsigned form, e.g. -1 gives ff.
                builder.append(builder.length() == 0 ? "" : ":").append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 when the package manager cannot find this app's own package.
            return 0;
        }
    }
}
