/*
 * Computes the app's storage root once, when the class first loads, and builds the log, update and
 * audio paths by appending fixed subfolders to it. The root comes from the app context, preferring
 * the app's external files folder and falling back to internal files, and it stays the same for
 * the rest of the process.
 */
package com.netease.ccrecordlive.constants;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.netease.cc.utils.DeviceUtils;
import com.netease.ccrecordlive.application.AppContext;

import java.io.File;

/**
 * CC目录
 */
public class CcDirectories {

    /**
     * CC应用根目录
     *
     * 如果外部存储已挂载，使用外部存储目录下的CCRecordLive目录，
     * 否则使用内部存储的files目录
     */
    public static final String rootDir = resolveBaseDir(AppContext.getInstance());

    /**
     * Holds the same string as rootDir, so either name gives the same path.
     */
    public static final String ROOT_DIR = rootDir;

    /**
     * 系统根目录下的CCRecordLive目录
     */
    public static final String systemDir = Environment.getRootDirectory().getAbsolutePath() + "/CCRecordLive";

    /**
     * Log目录
     */
    public static final String logDir = rootDir + "/log";

    /**
     * 更新目录
     */
    public static final String updateDir = rootDir + "/Update";

    /**
     * 录音目录
     */
    public static final String audioDir = rootDir + "/audio";

    /**
     * 解析CC应用目录：
     *
     * 如果外部存储已挂载，使用外部存储目录下的CCRecordLive目录，
     * 否则使用内部存储的files目录；context为空时返回空字符串
     */
    private static String resolveBaseDir(Context context) {
        // With a null context this empty value is returned, so the derived paths become
        // root-relative, e.g. logDir is just "/log".
        String baseDir = "";

        if (context != null) {
            // Internal storage is set first so it is kept when external storage isn't mounted or
            // yields no folder.
            baseDir = context.getFilesDir().getAbsolutePath();

            Log.i("initCcDirectory", "init CC ExternalStorageState == mounted: " + DeviceUtils.isExternalStorageMounted());

            if (DeviceUtils.isExternalStorageMounted()) {

                File file = context.getExternalFilesDir("/CCRecordLive");
                // getExternalFilesDir can return null when external storage is unavailable, which
                // keeps the internal path.
                if (file != null) {
                    baseDir = file.getAbsolutePath();
                }
            }
        }

        Log.i("initCcDirectory", "init CC DIRECTORY: " + baseDir);
        return baseDir;
    }
}
