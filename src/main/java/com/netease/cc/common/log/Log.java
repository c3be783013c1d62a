package com.netease.cc.common.log;

/**
 * The app's logging facade: static calls on the {@link Logger} pipeline
 * (LogDispatcher -> appenders, or LogBuffer until a sink is set).
 * The trailing boolean of most calls asks for the line to be kept in the log file as well; the file
 * appender already keeps every line that passes its filter, so it changes nothing here.
 */
public class Log {

    public enum LEVEL {
        VERBOSE, DEBUG, INFO, WARN, ERROR
    }

    /** Caller -> Log.xxx -> Log.out -> Logger.logAt -> Logger.resolveTag -> getStackTrace. */
    private static final int CALLER_DEPTH = 5;

    private static volatile int logLevel = android.util.Log.VERBOSE;

    /**
     * Switches the pipeline on: every line from then on (and the ones LogBuffer held) goes to the
     * daily log file in directory (INFO and above) and, with toLogcat, to logcat. The returned
     * manager zips that directory to zipPath for upload; zipPath must lie outside the directory.
     */
    public static LogFileManager init(String directory, String zipPath, boolean toLogcat) {
        LogFileManager fileManager = new LogFileManager.Builder()
                .setDirectory(directory)
                .setZipPath(zipPath)
                .build();
        FileAppender fileAppender = new FileAppender.Builder()
                .setFileManager(fileManager)
                .setAutoFlush(true)
                .build();
        FilteredAppender filteredAppender = new FilteredAppender.Builder()
                .setEnabled(toLogcat)
                .setFileAppender(fileAppender)
                .build();
        Logger.setSink(new LogDispatcher.Builder().addListener(filteredAppender).build());
        return fileManager;
    }

    /** Calls below this android.util.Log priority are dropped. */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    private static void out(int priority, String tag, String msg, Throwable tr) {
        if (priority < logLevel) {
            return;
        }
        Logger.logAt(priority, CALLER_DEPTH, tag, tr, msg);
    }

    private static final int V = android.util.Log.VERBOSE;
    private static final int D = android.util.Log.DEBUG;
    private static final int I = android.util.Log.INFO;
    private static final int W = android.util.Log.WARN;
    private static final int E = android.util.Log.ERROR;

    // ---- info level
    public static void info(String tag, String msg) { out(I, tag, msg, null); }
    public static void info(String tag, String msg, boolean save) { out(I, tag, msg, null); }
    public static void info(String tag, String msg, Throwable tr, boolean save) { out(I, tag, msg, tr); }
    public static void i(String tag, String msg) { out(I, tag, msg, null); }
    public static void i(String tag, String msg, boolean save) { out(I, tag, msg, null); }
    public static void i(String tag, String msg, Throwable tr, boolean save) { out(I, tag, msg, tr); }
    public static void log(String tag, String msg, boolean save) { out(I, tag, msg, null); }
    public static void printInfo(String tag, String msg, boolean save) { out(I, tag, msg, null); }
    public static void write(String tag, String msg, boolean save) { out(I, tag, msg, null); }
    public static void logInfo(String tag, String msg, boolean save) { out(I, tag, msg, null); }

    // ---- debug level
    public static void debug(String msg) { out(D, null, msg, null); }
    public static void debug(String tag, String msg) { out(D, tag, msg, null); }
    public static void debug(String tag, String msg, boolean save) { out(D, tag, msg, null); }
    public static void debug(String tag, String msg, Throwable tr, boolean save) { out(D, tag, msg, tr); }
    public static void d(String tag, String msg) { out(D, tag, msg, null); }
    public static void d(String tag, String msg, boolean save) { out(D, tag, msg, null); }
    public static void logDebug(String tag, String msg) { out(D, tag, msg, null); }
    public static void printDebug(String tag, String msg, boolean save) { out(D, tag, msg, null); }

    // ---- verbose level
    public static void verbose(String msg) { out(V, null, msg, null); }
    public static void verbose(String tag, String msg) { out(V, tag, msg, null); }
    public static void verbose(String tag, String msg, boolean save) { out(V, tag, msg, null); }

    // ---- warn level
    public static void warn(String msg, boolean save) { out(W, null, msg, null); }
    public static void warn(String tag, String msg) { out(W, tag, msg, null); }
    public static void warn(String tag, String msg, boolean save) { out(W, tag, msg, null); }
    public static void warn(String tag, Throwable tr, boolean save) { out(W, tag, null, tr); }
    public static void warn(String tag, String msg, Throwable tr, boolean save) { out(W, tag, msg, tr); }

    // ---- error level
    public static void e(String tag, String msg, boolean save) { out(E, tag, msg, null); }
    public static void e(String tag, Throwable tr, boolean save) { out(E, tag, null, tr); }
    public static void error(String tag, String msg, boolean save) { out(E, tag, msg, null); }
    public static void error(String tag, Throwable tr, boolean save) { out(E, tag, null, tr); }
    public static void error(String tag, String msg, Throwable tr, boolean save) { out(E, tag, msg, tr); }
    public static void exception(String tag, Throwable tr, boolean save) { out(E, tag, null, tr); }
    public static void exception(String tag, String msg, Throwable tr, boolean save) { out(E, tag, msg, tr); }
    public static void printException(String tag, Throwable tr, boolean save) { out(E, tag, null, tr); }
    public static void logException(String tag, Throwable tr, boolean save) { out(E, tag, null, tr); }
    public static void printStackTrace(String tag, Throwable tr, boolean save) { out(E, tag, null, tr); }
    public static void printThrowable(String tag, Throwable tr, boolean save) { out(E, tag, null, tr); }
    public static void logError(String tag, String msg, boolean save) { out(E, tag, msg, null); }
    public static void logThrowable(String tag, String msg, Throwable tr, boolean save) { out(E, tag, msg, tr); }
    public static void printExceptionWithMessage(String tag, String msg, Throwable tr, boolean save) { out(E, tag, msg, tr); }
}
