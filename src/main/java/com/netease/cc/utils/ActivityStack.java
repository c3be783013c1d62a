/*
 * Keeps a process-wide map from caller-chosen keys to Activity instances so that one or all of
 * them can be finished from anywhere. The map is created on the first putActivity; until then the
 * finish and remove calls do nothing. Putting under a key already in use replaces the old entry
 * without finishing it.
 */
package com.netease.cc.utils;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class ActivityStack {

    private static ActivityStack instance;
    private static Map<String, Activity> activities;

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void putActivity(String key, Activity activity) {
        if (activities == null) {
            activities = new HashMap<>();
        }
        activities.put(key, activity);
    }

    public void finishActivity(String key) {
        if (activities != null) {
            Activity activity = activities.get(key);
            if (activity != null) {
                activity.finish();
            }
            removeActivity(key);
        }
    }

    public void finishAll() {
        if (activities != null) {
            for (Activity activity : activities.values()) {
                if (activity != null) {
                    activity.finish();
                }
            }
            // Cleared after the loop rather than inside it, so the values view is not changed
            // while it is being iterated.
            activities.clear();
        }
    }

    public void removeActivity(String key) {
        if (activities != null) {
            activities.remove(key);
        }
    }



}
