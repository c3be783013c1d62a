/*
 * Starts the permission settings activity that PermissionIntentFactory selects for the current
 * phone maker.
 */
package com.netease.cclive.projectionscreen.permission;

import android.app.Activity;

public class PermissionJumper {

    public static void jumpToPermissionSettings(Activity activity) {
        activity.startActivity(PermissionIntentFactory.createPermissionIntent(activity));
    }
}
