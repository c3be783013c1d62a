/*
 * Collects user-behaviour log lines from instrumented call sites and from app-level system events,
 * and hands each one to a single static Logger. init stores the Logger and hooks screen on/off
 * broadcasts, memory-trim callbacks and activity lifecycle callbacks so that switches between
 * foreground and background are logged. Nothing is written until init has supplied a non-null
 * Logger and setEnabled(true) has been called, in either order. Each public log method checks that
 * gate and a per-type ignore map, then either logs a fixed message or fills a
 * BehaviorReporter.LogBuilder for BehaviorReporter to format. Exceptions thrown while logging are
 * caught and passed to the Logger as a throwable with a null message.
 */
package com.netease.cc.instrument;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BehaviorLog {

    /**
     * Receives every message from this class and from BehaviorReporter; in the shown calls the
     * message is null exactly when a throwable is being reported.
     */
    public interface Logger {
        void log(String tag, String msg, Throwable throwable);
    }

    /**
     * Kinds of instrumented events, used as keys of the ignore map so that each kind can be muted
     * for particular classes.
     */
    public enum LOG_TYPE {
        LOG_ON_CLICK,
        LOG_ON_PAGE_SELECTED,
        LOG_ON_PULL_DOWN_TO_REFRESH,
        LOG_ON_PULL_UP_TO_REFRESH,
        LOG_ON_REFRESH,
        LOG_ON_SCROLL_STATE_CHANGED,
        LOG_AFTER_TEXT_CHANGED,
        LOG_ON_KEY_DOWN,
    }

    /**
     * Maps an event type to the class names whose events of that type are skipped; cleared on
     * every init and read by isIgnored.
     */
    private static Map<LOG_TYPE, List<String>> ignoredTypes = new ConcurrentHashMap<>();
    private static Logger logger;
    /**
     * Last known visibility state; it starts false (foreground), so the first hidden signal is
     * logged as a switch to background.
     */
    private static boolean inBackground;

    /**
     * Defaults to false, so logging stays off until setEnabled(true) even after init.
     */
    private static boolean enabled;

    /**
     * Registered by init for both screen actions; it logs one fixed message for screen on and
     * another for screen off, and nothing while logging is disabled.
     */
    private static BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isLogEnabled()) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                BehaviorLog.logEvent("屏幕解锁");

            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                BehaviorLog.logEvent("屏幕锁屏");
            }
        }
    };

    /**
     * Throws if application is null. A repeated call replaces the logger, clears the ignore map
     * and registers the receiver and both callback objects again.
     */
    public static void init(final Application application, Logger logger) {
        if (application == null) {
            throw new RuntimeException("BehaviorLog init, Application must not be null");
        }
        BehaviorLog.logger = logger;
        ignoredTypes.clear();
        // The same receiver instance is registered once per action, so one object handles both
        // screen-on and screen-off.
        application.registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        application.registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        application.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                // TRIM_MEMORY_UI_HIDDEN is delivered when the app's UI is no longer visible, and
                // is treated here as the move to background.
                if (level == TRIM_MEMORY_UI_HIDDEN) { //当app不在可视时
                    updateBackground(true);
                }
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void onLowMemory() {

            }
        });

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Any resumed activity means the app is visible, so every resume clears the
                // background state.
                updateBackground(false);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Only on devices matched by isSpecialDevice, each activity stop also checks the
                // top task and processes, and marks background when the launcher is on top or the
                // app is not in the foreground.
                if (ForegroundChecker.isSpecialDevice() && (ForegroundChecker.isTopActivityHome(application)
                        || !ForegroundChecker.isAppForeground(application))) {
                    updateBackground(true);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Logs only on an actual change. For example, a UI_HIDDEN trim followed by a matching activity
     * stop both pass true, and the second call does nothing. The state is updated even while
     * logging is disabled, so enabling later does not replay old switches.
     */
    private static void updateBackground(boolean inBackground) {
        if (BehaviorLog.inBackground != inBackground) {
            BehaviorLog.inBackground = inBackground;
            if (!isLogEnabled()) {
                return;
            } else {
                logEvent(inBackground ? "切换到后台" : "回到前台");
            }
        }
    }

    public static void setEnabled(boolean enabled) {
        BehaviorLog.enabled = enabled;
    }

    /**
     * Both a logger from init and the enabled flag are required.
     */
    public static boolean isLogEnabled() {
        return logger != null && enabled;
    }

    /**
     * Uses exact string equality on the class name; a type with no entry in the map is never
     * ignored.
     */
    public static boolean isIgnored(LOG_TYPE logType, String currentClass) {
        List<String> list = ignoredTypes.get(logType);
        if (list != null) {
            for (String item : list) {
                if (item.equals(currentClass)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every message goes out under the fixed tag "BehaviorLog".
     */
    public static void logEvent(String msg) {
        try {
            if (!isLogEnabled()) {
                return;
            }
            logger.log("BehaviorLog" , msg, null);
        } catch (Throwable e) {
            logger.log("BehaviorLog", null, e);
        }
    }

    /**
     * Time in milliseconds of the last logged back-key press, shared by all callers.
     */
    private static long lastBackKeyTime = 0;

    public static void logKeyEvent(String currentClass, int keyCode, KeyEvent event) {
        try {
            if (!isLogEnabled()) {
                return;
            }

            if (isIgnored(LOG_TYPE.LOG_ON_KEY_DOWN, currentClass)) {
                return;
            }
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    // Only ACTION_DOWN of KEYCODE_BACK, read from the event, is logged, and
                    // presses within 300 ms of the last logged one are dropped. For example, with
                    // the last press logged at 1000, a press at 1250 is skipped, while one at 1301
                    // is logged and moves the mark to 1301.
                    if (System.currentTimeMillis() - lastBackKeyTime > 300) {
                        lastBackKeyTime = System.currentTimeMillis();
                        logEvent("按下了返回键");
                    }
                }
            }
        } catch (Throwable e) {
            logger.log("BehaviorLog", null, e);
        }
    }

    //自动化埋点区域
    public static void logClick(String currentClass, String methodName, String lineNumber, View v) {
        try {
            if (!isLogEnabled()) {
                return;
            }
            if (isIgnored(LOG_TYPE.LOG_ON_CLICK, currentClass)) {
                return;
            }
            // The builder carries the class, method and line of the call site plus the clicked
            // view, from which the reporter derives the view's class and id name.
            BehaviorReporter.LogBuilder builder = new BehaviorReporter.LogBuilder();
            builder.setCurrentClass(currentClass)
                    .setMethodName(methodName)
                    .setLineNumber(lineNumber)
                    .setView(v);
            BehaviorReporter.report(builder, logger);
        } catch (Throwable e) {
            logger.log("BehaviorLog", null, e);
        }
    }

    /**
     * The page index is appended as the extra text, so index 2 ends the line with ":2". The target
     * supplies a class name only because no view is set.
     */
    public static void logPageSelected(String currentClass, String methodName, String lineNumber, Object target, int param) {
        try {
            if (!isLogEnabled()) {
                return;
            }
            if (isIgnored(LOG_TYPE.LOG_ON_PAGE_SELECTED, currentClass)) {
                return;
            }
            BehaviorReporter.LogBuilder builder = new BehaviorReporter.LogBuilder();
            builder.setCurrentClass(currentClass)
                    .setMethodName(methodName)
                    .setLineNumber(lineNumber)
                    .setExtra(param + "")
                    .setObject(target);
            BehaviorReporter.report(builder, logger);
        } catch (Throwable e) {
            logger.log("BehaviorLog", null, e);
        }
    }

    /**
     * Only the text length is recorded, never its content; for example, "hello" gives the extra
     * "5".
     */
    public static void logTextChanged(String currentClass, String methodName, String lineNumber, Object target, Editable editable) {
        try {
            if (!isLogEnabled()) {
                return;
            }
            if (isIgnored(LOG_TYPE.LOG_AFTER_TEXT_CHANGED, currentClass)) {
                return;
            }
            BehaviorReporter.LogBuilder builder = new BehaviorReporter.LogBuilder();
            builder.setCurrentClass(currentClass)
                    .setMethodName(methodName)
                    .setLineNumber(lineNumber)
                    .setObject(target)
                    .setExtra(editable.length() + "");
            BehaviorReporter.report(builder, logger);
        } catch (Throwable e) {
            logger.log("BehaviorLog", null, e);
        }
    }

    /**
     * Shared by the pull-down and pull-up entry points; it has no ignore check of its own because
     * each caller checks its own event type first.
     */
    private static void logView(String currentClass, String methodName, String lineNumber, View view) {
        try {
            if (!isLogEnabled()) {
                return;
            }
            BehaviorReporter.LogBuilder builder = new BehaviorReporter.LogBuilder();
            builder.setCurrentClass(currentClass)
                    .setMethodName(methodName)
                    .setLineNumber(lineNumber)
                    .setView(view);
            BehaviorReporter.report(builder, logger);
        } catch (Throwable e) {
            logger.log("BehaviorLog", null, e);
        }
    }

    /**
     * Skipped when the class is ignored for LOG_ON_PULL_DOWN_TO_REFRESH; otherwise logged through
     * logView.
     */
    public static void logPullDown(String currentClass, String methodName, String lineNumber, View view) {
        try {
            if (!isLogEnabled()) {
                return;
            }
            if (isIgnored(LOG_TYPE.LOG_ON_PULL_DOWN_TO_REFRESH, currentClass)) {
                return;
            }
            logView(currentClass, methodName, lineNumber, view);
        } catch (Throwable e) {
            logger.log("BehaviorLog", null, e);
        }
    }

    /**
     * Skipped when the class is ignored for LOG_ON_PULL_UP_TO_REFRESH; otherwise logged through
     * logView.
     */
    public static void logPullUp(String currentClass, String methodName, String lineNumber, View view) {
        try {
            if (!isLogEnabled()) {
                return;
            }
            if (isIgnored(LOG_TYPE.LOG_ON_PULL_UP_TO_REFRESH, currentClass)) {
                return;
            }
            logView(currentClass, methodName, lineNumber, view);
        } catch (Throwable e) {
            logger.log("BehaviorLog", null, e);
        }
    }
}
