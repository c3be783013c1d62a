/*
 * Counts started activities to tell whether the app is in the foreground and pushes each change to
 * ReconnectManager; every lifecycle callback is also logged with the activity's simple class name.
 * Each start raises the count and marks the app as foreground, each stop lowers it, and only a
 * drop to zero marks it as background. For example, opening B over A gives counts 1 then 2;
 * stopping A leaves 1 and the app stays foreground; stopping B gives 0 and background.
 */
package com.netease.cc.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.netease.cc.common.log.Log;
import com.netease.cc.tcp.ReconnectManager;

/**
 * activity 状态
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private boolean inBackground = false;
    private int startedCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.info("TAG_ACTIIVITY_LIFECYCLE", "onActivityCreated:" + activity.getClass().getSimpleName(), true);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.info("TAG_ACTIIVITY_LIFECYCLE", "onActivityStarted:" + activity.getClass().getSimpleName(), true);
        startedCount++;
        // Foreground is reported on every start, not only when the count leaves zero.
        setBackground(false);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.info("TAG_ACTIIVITY_LIFECYCLE", "onActivityResumed:" + activity.getClass().getSimpleName(), true);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.info("TAG_ACTIIVITY_LIFECYCLE", "onActivityPaused:" + activity.getClass().getSimpleName(), true);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.info("TAG_ACTIIVITY_LIFECYCLE", "onActivityStopped:" + activity.getClass().getSimpleName(), true);
        startedCount--;
        if(startedCount == 0) {
            setBackground(true);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.info("TAG_ACTIIVITY_LIFECYCLE", "onActivitySaveInstanceState:" + activity.getClass().getSimpleName(), true);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.info("TAG_ACTIIVITY_LIFECYCLE", "onActivityDestroyed:" + activity.getClass().getSimpleName(), true);
    }

    private void setBackground(boolean background) {
        inBackground = background;
        ReconnectManager.getInstance().setBackground(inBackground);
    }


}
