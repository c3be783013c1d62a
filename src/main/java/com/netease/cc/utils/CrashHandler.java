/*
 * Handles uncaught exceptions by setting a crash flag in AppSettings and logging the throwable. It
 * then hands the throwable to the handler that was the default when the singleton was built.
 */
package com.netease.cc.utils;

import com.netease.cc.common.log.Log;
import com.netease.ccrecordlive.config.AppSettings;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static volatile CrashHandler instance;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    private CrashHandler() {
        // Captured once, when the singleton is built; a default handler set later is not chained.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        instance = this;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        AppSettings.setCrashLogFlag(true);
        Log.printException("ERROR", throwable, true);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

}
