/*
 * Logs, at info level under the PullToRefresh tag, a message asking the caller to swap a
 * deprecated attribute for its new one.
 */
package com.netease.cc.widget.pulltorefresh;

import android.util.Log;

public class DeprecatedAttrLogger {

    public static void logDeprecatedAttr(String deprecatedAttr, String newAttr) {
        String log = "You're using the deprecated " + deprecatedAttr + " attr, please switch over to " + newAttr;
        Log.i("PullToRefresh", log);
    }

}
