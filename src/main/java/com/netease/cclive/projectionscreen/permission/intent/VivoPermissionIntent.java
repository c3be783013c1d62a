/*
 * Builds an explicit intent for the main activity of the com.iqoo.secure package. It passes the
 * caller's package name in the "package" extra and starts a new task.
 */
package com.netease.cclive.projectionscreen.permission.intent;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

public class VivoPermissionIntent implements PermissionIntentProvider {
    private final String mainActivityName = "com.iqoo.secure.MainActivity";
    private final String packageName = "com.iqoo.secure";
    private final Activity activity;

    public VivoPermissionIntent(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Intent createIntent() throws Exception {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("package", activity.getPackageName());
        ComponentName componentName = new ComponentName(packageName, mainActivityName);
        intent.setComponent(componentName);
        return intent;
    }

}
