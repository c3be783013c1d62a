/*
 * Sends debug, error, info, verbose and warning messages to Android Log, either under the default
 * tag or under one the caller passes in. The LOGF pair does not use Log. It joins tag and text
 * into one line and hands it to CameraRecorder.log2File, but only after enableLog2File(true) has
 * been called. enableLog2File sets both this class's flag and the recorder's own switch, so the
 * two stay in step.
 */
package com.netease.cc.mlive.utils;

import android.util.Log;

import com.netease.cc.mlive.stream.CameraRecorder;

/**
 * Log打印日志工具类
 */
public class LogUtil {

    /**
     * Tag used by every one-argument overload.
     */
    private static final String LOG_TAG = "CCVideo";
    /**
     * A final constant that every method checks first, so setting it false silences all console
     * output and file logging too.
     */
    private static final boolean LOG_ENABLE = true;
    /**
     * Starts false, so LOGF does nothing until enableLog2File(true) is called, which is the only
     * place it changes.
     */
    private static boolean LOG_2_FILE_ENABLE = false;

    public static final int LOG_FILE_SWITCHER_ON = 1;

    public static void LOGD(String debug) {
        if (LOG_ENABLE) {
            Log.d(LOG_TAG, debug);
        }
    }

    public static void LOGD(String tag, String debug) {
        if (LOG_ENABLE) {
            Log.d(tag, debug);
        }
    }

    public static void LOGE(String error) {
        if (LOG_ENABLE) {
            Log.e(LOG_TAG, error);
        }
    }

    public static void LOGE(String tag, String error) {
        if (LOG_ENABLE) {
            Log.e(tag, error);
        }
    }

    public static void LOGF(String logs) {
        if (LOG_ENABLE && LOG_2_FILE_ENABLE) {
            // The tag is folded into the text because the recorder takes a single string, for
            // example "CCVideo camera opened".
            String log = LOG_TAG + " " + logs;
            CameraRecorder.log2File(log);
        }
    }

    public static void LOGF(String tag, String logs) {
        if (LOG_ENABLE && LOG_2_FILE_ENABLE) {
            String log = tag + " " + logs;
            CameraRecorder.log2File(log);
        }
    }

    public static void LOGI(String infomation) {
        if (LOG_ENABLE) {
            Log.i(LOG_TAG, infomation);
        }
    }

    public static void LOGI(String tag, String infomation) {
        if (LOG_ENABLE) {
            Log.i(tag, infomation);
        }
    }

    public static void LOGV(String message) {
        if (LOG_ENABLE) {
            Log.v(LOG_TAG, message);
        }
    }

    public static void LOGV(String tag, String message) {
        if (LOG_ENABLE) {
            Log.v(tag, message);
        }
    }

    public static void LOGW(String warning) {
        if (LOG_ENABLE) {
            Log.w(LOG_TAG, warning);
        }
    }

    public static void LOGW(String tag, String warning) {
        if (LOG_ENABLE) {
            Log.w(tag, warning);
        }
    }

    public static void enableLog2File(boolean enable) {
        // The local flag is set before the recorder is told, so LOGF and CameraRecorder both end
        // up with the same setting.
        LOG_2_FILE_ENABLE = enable;
        CameraRecorder.enableLog2File(enable);
    }
}
