package com.netease.cc.common.log;

/**
 * Names of android.util.Log priorities as written into log file lines.
 */
public class LevelNames {

    private static final String[] NAMES = {"V", "D", "I", "W", "E", "A"};

    public static String getName(int priority) {
        if (priority >= android.util.Log.VERBOSE && priority <= android.util.Log.ASSERT) {
            return NAMES[priority - android.util.Log.VERBOSE];
        }
        return String.valueOf(priority);
    }
}
