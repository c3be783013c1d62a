/*
 * Maps Android permission names to the numeric request codes that PermissionActivity switches on,
 * and supplies the default permission set. Both location permissions share code 1, so either one
 * is handled as location.
 */
package com.netease.cc.permission;

import android.Manifest;

import java.util.HashMap;

public class PermissionConfig {

    /**
     * 默认权限集合
     */
    public static String[] defaultPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    // 权限与请求码的对应关系
    public final static HashMap<String, Integer> permissionCodes = new HashMap<>();

    static {
        // These codes also index R.array.array_permission when the settings prompt looks up a
        // display name.
        permissionCodes.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
        permissionCodes.put(Manifest.permission.READ_PHONE_STATE, 2);
        permissionCodes.put(Manifest.permission.CAMERA, 3);
        permissionCodes.put(Manifest.permission.RECORD_AUDIO, 4);
        permissionCodes.put(Manifest.permission.WRITE_CALENDAR, 5);
        permissionCodes.put(Manifest.permission.READ_CALENDAR, 6);
        permissionCodes.put(Manifest.permission.ACCESS_FINE_LOCATION, 1);
        permissionCodes.put(Manifest.permission.ACCESS_COARSE_LOCATION, 1);
    }

    /**
     * Returns the same public static array whatever the argument, so changing its elements changes
     * it for every caller.
     */
    public static String[] getDefaultPermissions(boolean isMovie) {
        return defaultPermissions;
    }
}
