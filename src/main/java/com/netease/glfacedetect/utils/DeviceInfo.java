package com.netease.glfacedetect.utils;

import android.os.Build;

public class DeviceInfo {

    /**
     * The Android version the device runs, e.g. "14".
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
