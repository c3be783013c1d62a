/*
 * Reads server-pushed levels, switches and lists from the AppSettings config table, each with a
 * fixed default used when the row is absent or empty.
 */
package com.netease.ccrecordlive.config;

import android.content.Context;

import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.constants.ConfigKeys;

public class RemoteConfig {
    public static int getLogLevel() {
        String key = "log_level";
        int level = 8;
        return AppSettings.getConfigInt(key, level);
    }

    public static int getNewLogToFileLevel() {
        String key = "new_log_to_file_level";
        int level = 4;
        return AppSettings.getConfigInt(key, level);
    }

    /**
     * Disabled unless the stored value is 1; with no row, the default 1 keeps the webview enabled.
     * Example: a stored 0 or 2 gives true.
     */
    public static boolean isX5WebviewDisabled() {
        String key = "enable_x5_webview";
        int defaultEnable = 1;
        return AppSettings.getConfigInt(key, defaultEnable) != 1;
    }

    public static String getX5SdkBlackList() {
        String key = "x5_sdk_black_list";
        String defValue = "";
        return AppSettings.getDbConfigValue(key, defValue);
    }

    public static String getX5BlackList() {
        String key = "x5_black_list";
        String defValue = "";
        return AppSettings.getDbConfigValue(key, defValue);
    }

    /**
     * Goes through isConfigTrue, so only a stored "1", or no row at all, gives true.
     */
    public static boolean isZhimaAuthV2Enabled() {
        Context context = AppContext.getInstance();
        String key = "enable_zhima_auth_v2";
        boolean defaultValue = true;
        return AppSettings.isConfigTrue(context, key, defaultValue);
    }

    /**
     * Follows the same rule as the webview switch: any value other than 1 disables.
     */
    public static boolean isSecondaryFeatureDisabled() {
        String key = ConfigKeys.anchorHiddenContributeValueKey;
        int defaultValue = 1;
        return AppSettings.getConfigInt(key, defaultValue) != 1;
    }
}
