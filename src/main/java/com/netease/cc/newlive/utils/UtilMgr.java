/*
 * Keeps the host's key-value store in one static field, shared by every caller. Until setLiveUtils
 * runs with a store, logging does nothing and every library query answers false.
 */
package com.netease.cc.newlive.utils;

import com.netease.cc.newlive.StringStore;

/**
 * 宿主提供的 key-value 工具（CCLiveEngine.setLiveUtils）：日志落地与自带库加载的查询。
 */
public class UtilMgr {
    private static StringStore liveUtils = null;

    public static void setLiveUtils(StringStore store) {
        liveUtils = store;
    }

    public static void log2File(String tag, String msg) {
        if (liveUtils != null) {
            // The tag is the key, so a later message under the same tag goes to the same key.
            liveUtils.putString(tag, msg);
        }
    }

    /**
     * true 表示宿主已自行加载该库；否则由调用方 System.loadLibrary。
     */
    public static boolean tinkerLoadLib(String libName) {
        return liveUtils != null && liveUtils.containsKey(libName);
    }
}
