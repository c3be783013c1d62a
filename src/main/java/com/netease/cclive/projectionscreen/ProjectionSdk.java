/*
 * Static holder for the application, debug flag, version and log directory. init sets these values
 * and connects the live engine's string output to the SDK log. Call init before getApplication, or
 * that method returns null.
 */
package com.netease.cclive.projectionscreen;

import android.app.Application;

import com.netease.cc.newlive.CCLiveEngine;
import com.netease.cc.newlive.StringStore;
import com.netease.cclive.projectionscreen.utils.log.Log;
import com.netease.cclive.projectionscreen.utils.log.LogFile;

public class ProjectionSdk {
    private static Application application;
    private static boolean debugMode;
    public static String version = "";
    /** 网络变化的本地广播（PhoneNetworkReceiver 发出） */
    public static final String ACTION_NETWORK_CHANGED = "com.netease.ccrecordlive.network.state.change";
    public static int mode;

    public static Application getApplication() {
        return application;
    }

    /**
     * Stores everything in static fields, so a later call overwrites the values from an earlier
     * one. Logging is switched on whether or not debugMode is set.
     */
    public static void init(Application application, boolean debugMode, String dir, String version) {
        ProjectionSdk.application = application;
        ProjectionSdk.debugMode = debugMode;
        LogFile.logDir = dir;
        ProjectionSdk.version = version;
        Log.setEnabled(true);
        // Routes the live engine's output into the SDK log
        CCLiveEngine.setLiveUtils(new StringStore() {
            @Override
            public void putString(String id, String value) {
                Log.info(id, value, true);
            }

            @Override
            public boolean containsKey(String key) {
                // Reports every key as absent, so the engine cannot find any value that was
                // "stored" here; putString only writes to the log.
                return false;
            }
        });
    }

    public static boolean isDebugMode() {
        return debugMode;
    }
}
