/*
 * Holds two process-wide flags; setDevMode sets both to the same value.
 */
package com.netease.cc.newlive.utils;

import android.content.Context;

public class DebugConfig {
    public static final String VERSION = "2.0.0";

    /** 测试环境：封面等接口走 dev 地址 */
    public static boolean isDebug = false;

    /** 开播前校验 LiveItem 的完整性（StreamHelper.verifyItemIntegrity） */
    public static boolean enabled = false;

    public static void setDevMode(boolean devMode, Context context) {
        isDebug = devMode;
        enabled = devMode;
    }
}
