/*
 * Stand-in for the upload SDK (NOS): keeps small strings (the upload context of a file, under the
 * file's key) in the app's preferences, so that an upload can be told its earlier context.
 */
package com.netease.cloud.nos.android.f;

import android.content.Context;
import android.content.SharedPreferences;

public class f {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("nos_upload", Context.MODE_PRIVATE);
    }

    public static String a(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void a(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
