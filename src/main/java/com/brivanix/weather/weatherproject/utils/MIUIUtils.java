package com.brivanix.weather.weatherproject.utils;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class MIUIUtils {

    /**
     * MIUI sets the system property ro.miui.ui.version.name (e.g. "V12"); other systems leave it
     * empty. android.os.SystemProperties is hidden, so it is reached by reflection.
     */
    public static boolean isMIUI() {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return !TextUtils.isEmpty((String) get.invoke(null, "ro.miui.ui.version.name"));
        } catch (Exception e) {
            return false;
        }
    }
}
