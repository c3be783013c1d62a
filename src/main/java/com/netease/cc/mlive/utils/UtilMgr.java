/*
 * Static holder that forwards log calls to one installed LiveUtils; calls made before
 * setLiveUtils, or after passing it null, are dropped.
 */
package com.netease.cc.mlive.utils;

import com.netease.cc.mlive.LiveUtils;

public class UtilMgr {

    private static LiveUtils liveUtils;

    public static void log2File(String tag, String message) {
        // The field is read once so the null check and the call use the same reference.
        LiveUtils utils = UtilMgr.liveUtils;
        if (utils != null) {
            utils.log2File(tag, message);
        }
    }

    public static void setLiveUtils(LiveUtils liveUtils) {
        UtilMgr.liveUtils = liveUtils;
    }

}
