/*
 * Static front end: it resolves a tag, builds a LogEvent, and hands the event to the current
 * LogDispatcher, or to LogBuffer while none is set. The named methods only fix the level and pick
 * an overload; logFormat and w log at WARN, and logThrowable logs at ERROR. setSink routes
 * LogBuffer's output to the dispatcher.
 */
package com.netease.cc.common.log;

import android.text.TextUtils;

public class Logger {

    /**
     * Stack index used to pick a class name as the tag when none is given.
     */
    private static int stackDepth = 5;

    /**
     * Not volatile; each log method copies it to a local before use.
     */
    private static LogDispatcher sink = null;

    /**
     * The installed LogSink forwards to whatever sink is current when it runs, so after
     * setSink(null) its events are dropped. A null argument installs no new LogSink.
     * LogBuffer.flush is called only after the LogSink is in place.
     */
    public static void setSink(LogDispatcher dispatcher) {
        sink = dispatcher;
        if (dispatcher != null) {
            LogBuffer.setSink(new LogBuffer.LogSink() {
                @Override
                public void write(LogEvent event) {
                    if (sink != null) {
                        sink.dispatch(event);
                    }
                }
            });
            LogBuffer.flush();
        }
    }

    private static String resolveTag(String tag, int depth) {
        if (!TextUtils.isEmpty(tag)) {
            return tag;
        }
        // The index counts from the top of this thread's stack, so the frame it names depends on
        // how many Logger methods sit above resolveTag. A stack with no more than depth frames
        // gives "tag".
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        if (elements.length > depth) {
            tag = elements[depth].getClassName();
        } else {
            tag = "tag";
        }
        return tag;
    }


    static void log(int level, String tag, Throwable tr, String msg, Object... args) {
        int depth = stackDepth;
        tag = resolveTag(tag, depth);
        LogEvent event = LogEvent.create(level, tag, tr, msg, args);
        // The field is read once, so a concurrent setSink cannot turn it null between the check
        // and the dispatch.
        LogDispatcher dispatcher = sink;
        if (dispatcher != null) {
            dispatcher.dispatch(event);
        } else {
            LogBuffer.log(event);
        }
    }

    static void log(int level, String tag, String msg, Object... args) {
        log(level, tag, null, msg, args);
    }

    /**
     * Lets the caller choose the stack index used for the tag instead of stackDepth.
     */
    static void logAt(int level, int depth, String tag, Throwable tr, String msg, Object... args) {
        tag = resolveTag(tag, depth);
        LogEvent event = LogEvent.create(level, tag, tr, msg, args);
        LogDispatcher dispatcher = sink;
        if (dispatcher != null) {
            dispatcher.dispatch(event);
        } else {
            LogBuffer.log(event);
        }
    }

    public static void verbose(String tag, String msg) {
        log(android.util.Log.VERBOSE, tag, msg);
    }


    public static void debug(String tag, String msg, Object... args) {
        log(android.util.Log.DEBUG, tag, msg, args);
    }


    /**
     * Example: debug(tag, "50%") passes an empty args array, so the text skips String.format and
     * the percent sign survives.
     */
    public static void debug(String tag, String msg) {
        log(android.util.Log.DEBUG, tag, msg);
    }

    public static void info(String tag, String msg, Object... args) {
        log(android.util.Log.INFO, tag, msg, args);
    }

    public static void info(String tag, String msg) {
        log(android.util.Log.INFO, tag, msg);
    }

    public static void info(String tag, String msg, Throwable tr, Object... args) {
        log(android.util.Log.INFO, tag, tr, msg, args);
    }

    public static void info(String tag, Throwable tr) {
        // The empty message is not null, so formatMessage prints a newline followed by the stack
        // trace.
        log(android.util.Log.INFO, tag, tr, "");
    }


    public static void warn(String tag, String msg) {
        log(android.util.Log.WARN, tag, msg);
    }

    public static void warn(String tag, String msg, Throwable tr, Object... args) {
        log(android.util.Log.WARN, tag, tr, msg, args);
    }

    public static void warn(String tag, Throwable tr) {
        log(android.util.Log.WARN, tag, tr, "");
    }


    public static void error(String tag, String msg, Object... args) {
        log(android.util.Log.ERROR, tag, msg, args);
    }

    public static void error(String tag, String msg) {
        log(android.util.Log.ERROR, tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr, Object... args) {
        log(android.util.Log.ERROR, tag, tr, msg, args);
    }

    public static void error(String tag, Throwable tr) {
        log(android.util.Log.ERROR, tag, tr, "");
    }

    /**
     * The tag is null here, so it is always resolved from the call stack.
     */
    public static void error(String msg, Throwable tr, Object... args) {
        log(android.util.Log.ERROR, null, tr, msg, args);
    }

    // Names the callers use for the members above.

    public static void w(String tag, String msg) {
        log(android.util.Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr, Object... args) {
        log(android.util.Log.ERROR, tag, tr, msg, args);
    }

    public static void errorFormat(String tag, String msg, Object... args) {
        log(android.util.Log.ERROR, tag, msg, args);
    }

    public static void infoFormat(String tag, String msg, Object... args) {
        log(android.util.Log.INFO, tag, msg, args);
    }

    public static void logFormat(String tag, String msg, Object... args) {
        log(android.util.Log.WARN, tag, msg, args);
    }

    public static void logThrowable(String tag, Throwable tr) {
        log(android.util.Log.ERROR, tag, tr, "");
    }
}
