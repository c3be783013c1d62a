/*
 * Null-tolerant string checks, plus cleanup of SSIDs read from the platform.
 */
package com.netease.cclive.projectionscreen.utils;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        // Trimming makes whitespace-only strings blank, unlike isEmpty.
        return s == null || s.trim().length() == 0;
    }

    /**
     * 去掉 SSID 两端的引号（WifiInfo.getSSID 返回 "\"name\""）。
     */
    public static String normalize(String ssid) {
        if (ssid == null) {
            return "";
        }
        String s = ssid.trim();
        // Only a matching pair of quotes is removed: "Home" becomes Home, while a lone quote of
        // length 1 stays as it is.
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            s = s.substring(1, s.length() - 1);
        }
        return s;
    }

    public static String formatSsid(String ssid) {
        return normalize(ssid);
    }
}
