/*
 * Stand-in for the upload SDK (NOS): its log, written to logcat.
 */
package com.netease.cloud.nos.android.util;

import android.util.Log;

public class NosLog {

    public static String getTag(Class<?> type) {
        return "NOS_" + type.getSimpleName();
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
