/*
 * Decides whether an activity launch should be redone, for one hard-coded device model on API 25
 * only, using the flags of the previous launch it recorded.
 */
package com.netease.cc.utils;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Locale;

@SuppressWarnings({"unused"})
public class LaunchFlagUtil {

    /** 记录上一次启动 Activity 携带的 Flags */
    private static int lastLaunchFlags = -1;


    // Returns true only when the model and SDK match, the intent carries FLAG_ACTIVITY_NEW_TASK or
    // FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, and an earlier launch was recorded. Because of the -1
    // start value, the first call never returns true. The flags of each non-null intent are stored
    // for the next call.
    public static boolean isReLaunchNeeded(Intent intent) {
        if (intent == null) {
            return false;
        }
        int flags = intent.getFlags();
        boolean reLaunchNeeded = "mi 5x".equalsIgnoreCase(Build.MODEL.toLowerCase()) && Build.VERSION.SDK_INT == 25
                && ((flags & Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) != 0
                || (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) && lastLaunchFlags != -1;
        int previousLaunchFlags = lastLaunchFlags;
        lastLaunchFlags = flags;
        if (reLaunchNeeded) {
            Log.i("TAG_UTILS",
                    String.format(Locale.getDefault(), "reLaunchCompat() model:%s, version:%d, flags:%d, FIRST_LAUNCH_FLAGS:%d",
                            Build.MODEL, Build.VERSION.SDK_INT, flags, previousLaunchFlags));
            return true;
        }
        return false;
    }
}
