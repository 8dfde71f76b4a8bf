/*
 * Writes error logs tagged with the simple name of the calling class, and only while LOGE is true.
 * It is false by default.
 */
package com.brivanix.weather.weatherproject.utils;

import android.util.Log;

public class LogUtils {

    private static boolean LOGE;

    public static void e(String message) {
        if (LOGE) {
            Log.e(getTag(), message);
        }
    }

    private static String getTag() {
        StackTraceElement[] stackTrace = (new Throwable()).fillInStackTrace().getStackTrace();
        // Starting at index 2 skips the getTag and e frames, so for com.x.MainActivity calling e()
        // the tag is "MainActivity".
        for (int i = 2; i < stackTrace.length; i++) {
            Class<?> clazz = stackTrace[i].getClass();
            if (clazz.equals(LogUtils.class)) {
                continue;
            }
            String callingClass = stackTrace[i].getClassName();
            callingClass = callingClass.substring(callingClass.lastIndexOf('.') + 1);
            return callingClass;
        }
        // Returned when the stack has no frame past index 1.
        return "";
    }
}
