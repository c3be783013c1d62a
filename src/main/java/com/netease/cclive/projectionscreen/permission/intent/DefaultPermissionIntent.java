/*
 * Builds an intent for the system app-details settings screen of the activity's own package.
 */
package com.netease.cclive.projectionscreen.permission.intent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 系统的应用详情页（其他品牌与厂商页面打不开时使用）。
 */
public class DefaultPermissionIntent implements PermissionIntentProvider {
    private final Activity activity;

    public DefaultPermissionIntent(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Intent createIntent() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The screen opens in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The data is a package: URI, which selects whose details are shown.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        return intent;
    }
}
