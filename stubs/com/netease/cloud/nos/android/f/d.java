/*
 * Stand-in for the upload SDK (NOS): its log under the short names the callers use
 * (a debug, b error, c warn).
 */
package com.netease.cloud.nos.android.f;

import com.netease.cloud.nos.android.util.NosLog;

public class d {

    public static void a(String tag, String message) {
        NosLog.debug(tag, message);
    }

    public static void b(String tag, String message) {
        NosLog.error(tag, message, null);
    }

    public static void b(String tag, String message, Throwable error) {
        NosLog.error(tag, message, error);
    }

    public static void c(String tag, String message) {
        NosLog.warn(tag, message);
    }
}
