/*
 * Reads the system's available memory through ActivityManager.MemoryInfo, returning it either as
 * whole mebibytes or as a size string formatted for display.
 */
package com.netease.cc.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;

public class MemoryUtils {
    /**
     * 获得当前可用内存
     */
    public static long getAvailableMemory(Context context) { // 获取android当前可用内存大小
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Divides the byte count by 1048576 (1024 × 1024) and truncates the result, so
        // 1,610,612,736 bytes gives 1536.
        return (long) (mi.availMem / 1048576.0D);
    }

    public static String getAvailableMemoryText(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Passes the raw byte count rather than the mebibyte value, so Formatter chooses the unit
        // itself.
        return Formatter.formatFileSize(context, mi.availMem); // 将获取的内存大小规格化;
    }
}
