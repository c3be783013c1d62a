/*
 * Keeps permission-request outcomes as boolean flags in the main app settings preferences file,
 * the same file AppSettings uses, so keys here must not collide with its keys. Each public setter
 * and getter names its fixed key and passes through the two private helpers. Every flag reads
 * false until it is set.
 */
package com.netease.ccrecordlive.config;

import com.netease.ccrecordlive.application.AppContext;

public class PermissionStore {
    /**
     * Writes with apply: a later getPermissionFlag in this process sees the value at once, while
     * the disk write happens in the background.
     */
    private static void putPermissionFlag(String prefName, String key, boolean flagValue) {
        AppContext.getInstance().getSharedPreferences(prefName, 4).edit().putBoolean(key, flagValue).apply();
    }

    /**
     * Returns defaultValue for a key that was never written.
     */
    private static boolean getPermissionFlag(String prefName, String key, boolean defaultValue) {
        return AppContext.getInstance().getSharedPreferences(prefName, 4).getBoolean(key, defaultValue);
    }

    /**
     * Camera flag; the getter below reads the same key.
     */
    public static void setCameraPermissionsApplySuccess(boolean success) {
        String prefName = "com.netease.cc.app.setting";
        String key = "camera_permissions_apply_success";
        putPermissionFlag(prefName, key, success);
    }

    public static boolean isCameraPermissionsApplySuccess() {
        String prefName = "com.netease.cc.app.setting";
        String key = "camera_permissions_apply_success";
        boolean defaultValue = false;
        return getPermissionFlag(prefName, key, defaultValue);
    }

    /**
     * Flag for the requisite permission set, separate from each single-permission flag.
     */
    public static void setRequisitePermissionsApplySuccess(boolean success) {
        String prefName = "com.netease.cc.app.setting";
        String key = "requisite_permissions_apply_success";
        putPermissionFlag(prefName, key, success);
    }

    public static boolean isRequisitePermissionsApplySuccess() {
        String prefName = "com.netease.cc.app.setting";
        String key = "requisite_permissions_apply_success";
        boolean defaultValue = false;
        return getPermissionFlag(prefName, key, defaultValue);
    }

    /**
     * The phone-state key differs from the read-phone key further down, so setting one leaves the
     * other unchanged.
     */
    public static void setPhoneStateDeniedNoAsk(boolean deniedNoAskValue) {
        String prefName = "com.netease.cc.app.setting";
        String key = "key_permission_phone_state_denied_no_ask";
        putPermissionFlag(prefName, key, deniedNoAskValue);
    }

    /**
     * The storage success key carries a "key_" prefix and differs from the storage denied-no-ask
     * key, so the two flags are independent.
     */
    public static void setStoragePermissionsApplySuccess(boolean success) {
        String prefName = "com.netease.cc.app.setting";
        String key = "key_storage_permissions_apply_success";
        putPermissionFlag(prefName, key, success);
    }

    /**
     * Microphone flag, read back by isMicPermissionsApplySuccess.
     */
    public static void setMicPermissionsApplySuccess(boolean success) {
        String prefName = "com.netease.cc.app.setting";
        String key = "mic_permissions_apply_success";
        putPermissionFlag(prefName, key, success);
    }

    public static boolean isMicPermissionsApplySuccess() {
        String prefName = "com.netease.cc.app.setting";
        String key = "mic_permissions_apply_success";
        boolean defaultValue = false;
        return getPermissionFlag(prefName, key, defaultValue);
    }

    /**
     * Calendar flag pair, false until set true.
     */
    public static void setCalendarPermissionsApplySuccess(boolean success) {
        String prefName = "com.netease.cc.app.setting";
        String key = "calendar_permissions_apply_success";
        putPermissionFlag(prefName, key, success);
    }

    public static boolean isCalendarPermissionsApplySuccess() {
        String prefName = "com.netease.cc.app.setting";
        String key = "calendar_permissions_apply_success";
        boolean defaultValue = false;
        return getPermissionFlag(prefName, key, defaultValue);
    }

    /**
     * Location flag pair, false until set true.
     */
    public static void setLocationPermissionsApplySuccess(boolean success) {
        String prefName = "com.netease.cc.app.setting";
        String key = "location_permissions_apply_success";
        putPermissionFlag(prefName, key, success);
    }

    public static boolean isLocationPermissionsApplySuccess() {
        String prefName = "com.netease.cc.app.setting";
        String key = "location_permissions_apply_success";
        boolean defaultValue = false;
        return getPermissionFlag(prefName, key, defaultValue);
    }

    /**
     * Storage denied-no-ask flag; isStorageDeniedNoAsk reads the same key.
     */
    public static void setStorageDeniedNoAsk(boolean deniedNoAskValue) {
        String prefName = "com.netease.cc.app.setting";
        String key = "key_permission_storage_denied_no_ask";
        putPermissionFlag(prefName, key, deniedNoAskValue);
    }

    public static boolean isStorageDeniedNoAsk() {
        String prefName = "com.netease.cc.app.setting";
        String key = "key_permission_storage_denied_no_ask";
        boolean defaultValue = false;
        return getPermissionFlag(prefName, key, defaultValue);
    }

    /**
     * Read-phone denied flag, independent of the phone-state flag set earlier.
     */
    public static void setReadPhoneDeniedNoAsk(boolean deniedNoAskValue) {
        String prefName = "com.netease.cc.app.setting";
        String key = "key_permission_read_phone_denied_no_ask";
        putPermissionFlag(prefName, key, deniedNoAskValue);
    }

    public static boolean isReadPhoneDeniedNoAsk() {
        String prefName = "com.netease.cc.app.setting";
        String key = "key_permission_read_phone_denied_no_ask";
        boolean defaultValue = false;
        return getPermissionFlag(prefName, key, defaultValue);
    }

    /**
     * Floating-window flag under has_check_floatwindow_permission; false until set.
     */
    public static void setFloatWindowPermissionChecked(boolean checked) {
        String prefName = "com.netease.cc.app.setting";
        String key = "has_check_floatwindow_permission";
        putPermissionFlag(prefName, key, checked);
    }

    public static boolean isFloatWindowPermissionChecked() {
        String prefName = "com.netease.cc.app.setting";
        String key = "has_check_floatwindow_permission";
        boolean defaultValue = false;
        return getPermissionFlag(prefName, key, defaultValue);
    }
}
