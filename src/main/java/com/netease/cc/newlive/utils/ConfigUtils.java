/*
 * Reads integer switches from one private SharedPreferences file and falls back to a default when
 * there is nothing to read. init caches the preferences, so later calls with a null context still
 * read them.
 */
package com.netease.cc.newlive.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 引擎开关配置（log_2_file、enable_udp_stream、merge_stream、encoder_profile_baseline_v2 ...），
 * 保存在 SharedPreferences "com.netease.cc.newlive.switcher"，未配置的键取默认值。
 */
public class ConfigUtils {
    private static final String PREF_NAME = "com.netease.cc.newlive.switcher";
    private static SharedPreferences prefs = null;

    public static void init(Context context) {
        prefs = getPrefs(context);
        Logger.info("[Config]", "switcher config " + (prefs != null ? prefs.getAll() : null));
    }

    public static int getInt(Context context, String key) {
        return getConfigInt(context, key, 0);
    }

    /**
     * A null context uses the cache from init; if init never ran, def is returned. A key stored
     * with another type makes getInt throw ClassCastException, which also yields def.
     */
    public static int getConfigInt(Context context, String key, int def) {
        SharedPreferences p = getPrefs(context);
        if (p == null) {
            return def;
        }
        try {
            return p.getInt(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    /**
     * Returns the int switch boxed, with 0 as the default.
     */
    public static Object getConfig(Context context, String key) {
        return getConfigInt(context, key, 0);
    }

    private static SharedPreferences getPrefs(Context context) {
        if (context == null) {
            return prefs;
        }
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
