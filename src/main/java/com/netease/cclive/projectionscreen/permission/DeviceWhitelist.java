/*
 * Holds two fixed phone-brand sets and a check for Android API levels 21–22. Brand entries are
 * compared case-sensitively by HashSet, so "XIAOMI" and "Xiaomi" are different keys.
 */
package com.netease.cclive.projectionscreen.permission;

import android.os.Build;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Phone brand lists and Android version checks.
 */
public class DeviceWhitelist {

    private static String[] legacyBrands = new String[]{"XIAOMI", "meizu"};
    private static Set<String> legacyBrandSet = new HashSet<>(Arrays.asList(legacyBrands));

    private static String[] brands = new String[]{"XIAOMI", "meizu", "OPPO"};
    private static Set<String> brandSet = new HashSet<>(Arrays.asList(brands));

    /**
     * whether current device's android version is 5.0-5.1 (API 21-22)
     * @return
     */
    public static boolean isLollipopDevice() {
        // SDK 21 or 22 returns true, while 20 or 23 returns false. MeizuPermissionIntent uses this
        // result to pick its target page.
        if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            return false;
        }
    }
}
