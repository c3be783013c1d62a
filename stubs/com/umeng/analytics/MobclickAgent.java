// Stand-in for the UMeng analytics SDK (com.umeng.analytics, not served by any registry): logs
// each analytics event (start, page resume/pause with its duration, process end) to the Android
// log, and counts sessions: a resume more than the session-continue time after the last pause
// starts a new session.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static class UMAnalyticsConfig {
        final String appKey;
        final String channel;
        final EScenarioType scenarioType;
        final boolean option;

        /** option: a flag the app passes as false; the stand-in only logs it. */
        public UMAnalyticsConfig(Context context, String appKey, String channel, EScenarioType scenarioType, boolean option) {
            this.appKey = appKey;
            this.channel = channel;
            this.scenarioType = scenarioType;
            this.option = option;
        }
    }

    private static UMAnalyticsConfig config;
    private static long sessionContinueMillis = 30000;
    private static int session;
    private static long lastPauseTime;
    private static long resumeTime;

    public static synchronized void startWithConfigure(UMAnalyticsConfig umConfig) {
        config = umConfig;
        Log.i(TAG, "start appKey=" + umConfig.appKey + " channel=" + umConfig.channel
                + " scenario=" + umConfig.scenarioType + " option=" + umConfig.option);
    }

    public static synchronized void setSessionContinueMillis(long millis) {
        sessionContinueMillis = millis;
    }

    public static synchronized void onResume(Context context) {
        long now = SystemClock.elapsedRealtime();
        if (session == 0 || now - lastPauseTime > sessionContinueMillis) {
            session++;
            Log.i(TAG, "session " + session + " start" + (config == null ? " (not configured)" : ""));
        }
        resumeTime = now;
        Log.i(TAG, "session " + session + " resume " + context.getClass().getName());
    }

    public static synchronized void onPause(Context context) {
        long now = SystemClock.elapsedRealtime();
        lastPauseTime = now;
        Log.i(TAG, "session " + session + " pause " + context.getClass().getName() + " after " + (now - resumeTime) + " ms");
    }

    public static synchronized void onKillProcess(Context context) {
        Log.i(TAG, "session " + session + " end (process killed) " + context.getPackageName());
        session = 0;
    }
}
