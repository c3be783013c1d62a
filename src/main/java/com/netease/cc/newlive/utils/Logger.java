/*
 * Sends tagged messages to logcat and, when file logging is on, to UtilMgr.log2File. info, warn
 * and error go to file even while logEnabled is off; debug never does. error always reaches
 * logcat. The short forms d, i and log forward to debug or info.
 */
package com.netease.cc.newlive.utils;

import android.util.Log;

/**
 * 引擎日志：输出到 logcat，开启 setLogToFile 后同时交给宿主的 StringStore 写文件（UtilMgr.log2File）。
 */
public class Logger {
    private static final String DEFAULT_TAG = "CCLive";
    private static boolean logEnabled = true;
    private static boolean logToFile = false;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setLogToFile(boolean toFile) {
        logToFile = toFile;
    }

    public static void info(String msg) {
        info(DEFAULT_TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (logEnabled) Log.i(tag, msg);
        toFile(tag, msg);
    }

    public static void debug(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (logEnabled) Log.d(tag, msg);
    }

    public static void warn(String msg) {
        warn(DEFAULT_TAG, msg);
    }

    public static void warn(String tag, String msg) {
        if (logEnabled) Log.w(tag, msg);
        toFile(tag, msg);
    }

    public static void error(String msg) {
        error(DEFAULT_TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
        toFile(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void log(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    private static void toFile(String tag, String msg) {
        if (logToFile) {
            UtilMgr.log2File(tag, msg);
        }
    }
}
