package com.netease.cc.utils;

/**
 * dp to pixel conversion under the name the face-detection dialogs use.
 */
public class ScreenUtil {

    public static int dp2px(int dp) {
        return DisplayUtils.dp2px(dp);
    }
}
