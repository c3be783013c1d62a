package com.netease.cc.utils;

import android.app.Activity;

/**
 * Orientation tests; the portrait and landscape families are those of
 * {@link DeviceUtils#isNetwork2G(int)} and {@link DeviceUtils#isNetwork3G(int)}.
 */
public class OrientationUtils {

    public static boolean isPortrait(int requestedOrientation) {
        return DeviceUtils.isNetwork2G(requestedOrientation);
    }

    public static boolean isLandscape(Activity activity) {
        return DeviceUtils.isNetwork3G(DeviceUtils.getRequestedOrientation(activity));
    }
}
