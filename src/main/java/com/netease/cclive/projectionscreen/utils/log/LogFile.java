/*
 * Hands out the path of the current log file and creates a new file only when a subclass says the
 * current one can't be used. getPath asks needsNewFile, calls createFile, passes the new and old
 * paths to onFileChanged, and then caches the new path. Every instance shares the static logDir,
 * and any constructor given a non-empty directory replaces it for all of them. TimestampedLogFile
 * names each file prefix_yyyyMMdd_HHmmss plus the suffix, and asks for a new one whenever its
 * current file is missing.
 */
package com.netease.cclive.projectionscreen.utils.log;

import android.os.Environment;

import com.netease.cclive.projectionscreen.utils.DateUtils;
import com.netease.cclive.projectionscreen.utils.StringUtils;

import java.io.File;
import java.io.IOException;

public abstract class LogFile {

    /**
     * Static, so it is shared by every LogFile; it defaults to the external storage root until a
     * constructor gets a non-empty directory.
     */
    public static String logDir = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Stays null until the first getPath call that creates a file.
     */
    private String currentPath = null;

    protected String prefix = "lan_screen_projection";
    protected String suffix = ".log";
    /**
     * Set by createFile; TimestampedLogFile's needsNewFile checks file to decide whether to make a
     * new one.
     */
    protected String fileName = null;
    protected File file = null;

    /**
     * A null or empty argument keeps the default; the directory is written to the static field,
     * not to this instance.
     */
    public LogFile(String logDir, String prefix, String suffix) {
        if (StringUtils.isNotEmpty(logDir)) {
            LogFile.logDir = logDir;
        }
        if (StringUtils.isNotEmpty(prefix)) {
            this.prefix = prefix;
        }
        if (StringUtils.isNotEmpty(suffix)) {
            this.suffix = suffix;
        }
    }

    public final String getPath() {
        if (needsNewFile()) {
            // onFileChanged runs before currentPath is overwritten, so it still receives the
            // previous path, or null the first time; if createFile returns null, getPath returns
            // null.
            String newPath = createFile();
            onFileChanged(newPath, currentPath);
            currentPath = newPath;
        }
        return currentPath;
    }

    public abstract void onFileChanged(String newPath, String oldPath);

    public abstract boolean needsNewFile();

    public abstract String createFile();

    public static class TimestampedLogFile extends LogFile {
        public TimestampedLogFile(String logDir, String prefix, String suffix) {
            super(logDir, prefix, suffix);
        }

        @Override
        public void onFileChanged(String newPath, String oldPath) {
        }

        @Override
        public boolean needsNewFile() {
            // A deleted file, or one whose creation failed, makes the next getPath create a fresh
            // timestamped file.
            if (file == null || !file.exists()) {
                return true;
            }
            return false;
        }

        @Override
        public String createFile() {

            // With no directory there is no file, and getPath then caches null.
            if (StringUtils.isEmpty(logDir)) {
                return null;
            }

            File dir = new File(logDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            String ts = DateUtils.formatCurrent("yyyyMMdd_HHmmss");
            // With the defaults this gives "lan_screen_projection_", then the timestamp, then
            // ".log"; two calls in the same second get the same name, and the exists check below
            // reuses the file.
            fileName = ( new StringBuffer().append(prefix).append("_").append(ts).append(suffix) ).toString();
            file = new File(dir, fileName);
            if (!file.exists()) {
                try {
                    // A failure here is ignored and the path is still returned; needsNewFile then
                    // reports true again on the next getPath.
                    file.createNewFile();
                } catch (IOException ignore) {
                }
            }

            return file.getAbsolutePath();
        }
    }
}
