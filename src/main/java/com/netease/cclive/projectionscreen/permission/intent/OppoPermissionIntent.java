/*
 * Builds an explicit intent for the ColorOS safe center's single-page permission activity. The
 * caller's package name is passed in the "package" extra, and FLAG_ACTIVITY_NEW_TASK is set.
 */
package com.netease.cclive.projectionscreen.permission.intent;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

public class OppoPermissionIntent implements PermissionIntentProvider {
    private final String packageName = "com.coloros.safecenter";
    private final String permissionActivity = "com.coloros.safecenter.permission.singlepage.PermissionSinglePageActivity";
    private final Activity activity;

    public OppoPermissionIntent(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Intent createIntent() throws Exception {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("package", activity.getPackageName());
        ComponentName componentName = new ComponentName(packageName, permissionActivity);
        intent.setComponent(componentName);
        return intent;
    }
}
