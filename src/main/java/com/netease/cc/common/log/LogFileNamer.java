/*
 * Produces the current log file path and recomputes it only when a subclass reports the path as
 * stale. getCurrentPath asks needsRefresh, calls computePath, caches the result, and passes the
 * new and old names to onPathChanged. The daily subclass builds one file per day from the
 * directory, prefix and suffix, and creates the directory and an empty file when they are missing.
 */
package com.netease.cc.common.log;

import android.annotation.SuppressLint;
import android.os.Build;

import com.netease.cc.utils.date.DateUtil;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.constants.CcDirectories;

import java.io.File;
import java.io.IOException;

@SuppressLint("HardwareIds")
public abstract class LogFileNamer {

    private String currentFileName = null;
    protected File file = null;
    /**
     * These defaults stay in place when a constructor argument is null or empty.
     */
    protected String directory = CcDirectories.logDir;
    protected String prefix = Build.SERIAL;
    protected String suffix = ".log";
    protected String fileName = null;

    public LogFileNamer(String directory, String prefix, String suffix) {
        if (StringUtils.isNotEmpty(directory)) {
            this.directory = directory;
        }
        if (StringUtils.isNotEmpty(prefix)) {
            this.prefix = prefix;
        }
        if (StringUtils.isNotEmpty(suffix)) {
            this.suffix = suffix;
        }
    }

    public abstract String computePath();

    public abstract Boolean needsRefresh();

    public abstract void onPathChanged(String currentFileName, String previousFileName);

    /**
     * The path stays cached until needsRefresh returns true; its Boolean is unboxed here, so a
     * null return would throw NullPointerException.
     */
    public final String getCurrentPath() {
        if (needsRefresh()) {
            String previousFileName = currentFileName;
            currentFileName = computePath();
            onPathChanged(currentFileName, previousFileName);
        }
        return currentFileName;
    }

    public static class DailyLogFileNamer extends LogFileNamer {

        public DailyLogFileNamer(String directory, String prefix, String suffix) {
            super(directory, prefix, suffix);
        }

        @Override
        public String computePath() {
            // Returning null leaves file and fileName as they were.
            if (StringUtils.isEmpty(directory)) {
                return null;
            }
            File dir = new File(directory);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String date = DateUtil.formatNow("yyyyMMdd");
            // Example: prefix "dev" and suffix ".log" give "dev_" followed by the eight-digit date
            // and ".log", the same string needsRefresh rebuilds to detect a new day.
            fileName = new StringBuffer()
                    .append(prefix)
                    .append("_")
                    .append(date)
                    .append(suffix)
                    .toString();
            file = new File(dir, fileName);
            if (!file.exists()) {
                try {
                    // A failed create is ignored, and the path is still returned.
                    file.createNewFile();
                } catch (IOException ignored) {
                }
            }
            return file.getAbsolutePath();
        }

        @Override
        public Boolean needsRefresh() {
            // Refreshes when no file exists yet, the file has gone, or the date has changed.
            return file == null || !file.exists()
                    || !(prefix + "_" + DateUtil.formatNow("yyyyMMdd") + suffix).equals(fileName);
        }

        @Override
        public void onPathChanged(String currentFileName, String previousFileName) {
        }
    }
}
