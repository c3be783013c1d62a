/*
 * Holds the data of one log call and reuses instances from a linked-list pool guarded by a lock.
 * It renders the caller's text with its format arguments and stack trace.
 */
package com.netease.cc.common.log;

import java.util.Arrays;
import java.util.Locale;

public class LogEvent {

    /**
     * Head of the pool's singly linked list, chained through nextInPool; poolSize counts the
     * entries.
     */
    private static LogEvent pool;
    private static final Object poolLock = new Object();
    private static int poolSize = 0;

    public int level;
    public boolean toLogcat;
    public long timeMillis;
    public String tag;
    public String message;
    public Throwable throwable;
    public Object[] args;
    public long threadId;
    public String threadName;

    private LogEvent nextInPool;

    /**
     * Pops the head under poolLock; when the pool is empty it allocates a new event outside the
     * lock.
     */
    static LogEvent obtain() {
        synchronized (poolLock) {
            if (pool != null) {
                LogEvent event = pool;
                pool = event.nextInPool;
                event.nextInPool = null;
                poolSize--;
                return event;
            }
        }
        return new LogEvent();
    }

    static LogEvent create(int level, String tag, Throwable tr, String msg, Object... args) {
        LogEvent event = obtain();
        // Thread name and id are taken on the calling thread, before any appender hands the event
        // to another thread.
        String threadName = Thread.currentThread().getName();
        long threadId = Thread.currentThread().getId();
        event.timeMillis = System.currentTimeMillis();
        event.level = level;
        event.tag = tag;
        event.message = msg;
        event.throwable = tr;
        event.args = args;
        event.threadId = threadId;
        event.threadName = threadName;

        return event;
    }

    public String formatMessage() {
        String message = null;
        // The placeholder is used only when both are null; an empty message with a throwable
        // yields a newline and then the stack trace.
        if (this.message == null && this.throwable == null) {
            message = "**log message is null**";
        } else {
            message = this.message;
            // Only the message is passed to String.format; the stack trace is appended afterwards.
            // On a format error the text keeps the message and arguments plus the exception's message.
            if (this.args != null && this.args.length != 0) {
                try {
                    message = String.format(Locale.CHINA, this.message, this.args);
                } catch (Exception e) {
                    message = this.message + " " + Arrays.toString(this.args) + " (" + e.getMessage() + ")";
                }
            }
            if (throwable != null) {
                message = message + "\n" + android.util.Log.getStackTraceString(throwable);
            }
        }
        return message;
    }
}
