/*
 * Writes log lines under the fixed tag "ENPKit"; the d overloads always log, while the v overloads
 * also require VERBOSE and a debug build.
 */
package com.NORRETIX.mobileplatform.sidekick.kit;

import android.util.Log;

import java.util.Locale;

public class ENPLog {
    private static final String TAG = "ENPKit";
    /**
     * Because this is false, both v overloads log nothing in any build type.
     */
    static final boolean VERBOSE = false;

    public static void d(String format, Object... args) {
        // Formats with the device's default locale, so numbers in args may be written differently
        // from one locale to another.
        Log.d(TAG, String.format(Locale.getDefault(), format, args));
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void v(String format, Object... args) {
        if (VERBOSE && BuildConfig.BUILD_TYPE.equals("debug")) {
            Log.v(TAG, String.format(Locale.getDefault(), format, args));
        }
    }

    public static void v(String msg) {
        if (VERBOSE && BuildConfig.BUILD_TYPE.equals("debug")) {
            Log.v(TAG, msg);
        }
    }
}
