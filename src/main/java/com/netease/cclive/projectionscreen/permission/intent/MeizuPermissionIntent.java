/*
 * Builds an intent that opens Meizu's security app, with the caller's package name as an extra.
 * The target activity depends on the Android version.
 */
package com.netease.cclive.projectionscreen.permission.intent;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.netease.cclive.projectionscreen.permission.DeviceWhitelist;

public class MeizuPermissionIntent implements PermissionIntentProvider {
    private final String permissionActivity = "com.meizu.safe.permission.PermissionMainActivity";
    private final String securityActivity = "com.meizu.safe.SecurityMainActivity";
    private final String packageName = "com.meizu.safe";
    private final Activity activity;

    public MeizuPermissionIntent(Activity activity) {
        this.activity = activity;
    }

    /**
     * Picks SecurityMainActivity on API 21–22 and PermissionMainActivity otherwise. For example,
     * SDK 22 gives SecurityMainActivity and SDK 23 gives PermissionMainActivity.
     */
    private String selectTargetActivity() {
        if (DeviceWhitelist.isLollipopDevice()) {
            return securityActivity;
        }
        return permissionActivity;
    }

    @Override
    public Intent createIntent() throws Exception {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("package", activity.getPackageName());
        ComponentName componentName = new ComponentName(packageName, selectTargetActivity());
        intent.setComponent(componentName);
        return intent;
    }
}
