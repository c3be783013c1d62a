/*
 * Matches a model name against a fixed list, ignoring case; while the list is empty, every call
 * returns false.
 */
package com.netease.cc.newlive.utils;

public class DeviceChecker {
    /** 手势识别效果良好的机型白名单（暂无） */
    private static final String[] HAND_DETECT_MODELS = new String[]{};

    public static boolean isHandDetectWellSupported(String model) {
        if (model == null) {
            return false;
        }
        for (String m : HAND_DETECT_MODELS) {
            if (m.equalsIgnoreCase(model)) {
                return true;
            }
        }
        return false;
    }
}
