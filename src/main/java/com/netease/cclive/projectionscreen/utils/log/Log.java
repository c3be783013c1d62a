/*
 * Every message goes to logcat. A message is also formatted into a line and handed to LogWriter
 * for a lazily created timestamped log file, but only when file logging is enabled and the caller
 * passes toFile. setEnabled(true) must come first: until then, write drops every file line. It
 * also installs a single-thread executor on LogWriter when none is set. The flag, the file and the
 * formatter are static, so all callers share them.
 */
package com.netease.cclive.projectionscreen.utils.log;

import java.util.concurrent.Executors;

/**
 * 投屏 SDK 的日志：输出到 logcat；toFile 为 true 时另写一行到投屏日志文件（LogFile.TimestampedLogFile）。
 */
public class Log {

    public enum LEVEL {
        DEBUG, INFO, ERROR
    }

    /**
     * Starts false, so nothing reaches the file until setEnabled(true) is called, whatever toFile
     * callers pass.
     */
    private static boolean enabled = false;
    private static LogFile logFile = null;
    private static final LogFormatter formatter = new LogFormatter.DefaultLogFormatter();

    public static synchronized void setEnabled(boolean enable) {
        enabled = enable;
        // An executor is installed only when none is present, so repeated setEnabled(true) calls
        // keep the first one, and setEnabled(false) leaves it in place.
        if (enable && LogWriter.getExecutor() == null) {
            LogWriter.setExecutor(Executors.newSingleThreadExecutor());
        }
    }

    public static void i(String tag, String msg) {
        i(tag, msg, false);
    }

    public static void i(String tag, String msg, boolean toFile) {
        android.util.Log.i(tag, msg);
        write(LEVEL.INFO, tag, msg, null, toFile);
    }

    public static void info(String tag, String msg, boolean toFile) {
        i(tag, msg, toFile);
    }

    public static void d(String tag, String msg) {
        d(tag, msg, false);
    }

    public static void d(String tag, String msg, boolean toFile) {
        android.util.Log.d(tag, msg);
        write(LEVEL.DEBUG, tag, msg, null, toFile);
    }

    public static void error(String tag, String msg, boolean toFile) {
        error(tag, msg, null, toFile);
    }

    public static void error(String tag, String msg, Throwable throwable, boolean toFile) {
        android.util.Log.e(tag, msg, throwable);
        write(LEVEL.ERROR, tag, msg, throwable, toFile);
    }

    private static void write(LEVEL level, String tag, String msg, Throwable throwable, boolean toFile) {
        // The logcat call in each public method has already run, so a disabled flag or toFile
        // false suppresses only the file line.
        if (!enabled || !toFile) {
            return;
        }
        String line = formatter.format(level, tag, msg, throwable);
        // An empty formatted line is skipped instead of being written as a blank entry.
        if (line.isEmpty()) {
            return;
        }
        LogWriter.writeLog(getLogFile().getPath(), line);
    }

    /**
     * Synchronized so that concurrent first writes create a single LogFile, built on the shared
     * log directory with null for its other two arguments.
     */
    private static synchronized LogFile getLogFile() {
        if (logFile == null) {
            logFile = new LogFile.TimestampedLogFile(LogFile.logDir, null, null);
        }
        return logFile;
    }
}
