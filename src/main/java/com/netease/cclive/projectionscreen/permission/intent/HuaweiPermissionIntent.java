/*
 * Builds an intent for the Huawei system manager's permission page. It starts from the default
 * provider's intent and adds the app's package name. It retargets the intent only when the system
 * manager package is installed and declares the permission activity. Otherwise the default target
 * is kept.
 */
package com.netease.cclive.projectionscreen.permission.intent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.netease.cclive.projectionscreen.utils.log.Log;

public class HuaweiPermissionIntent implements PermissionIntentProvider {
    private final String systemManagerPackage = "com.huawei.systemmanager";
    private final String permissionActivity = "com.huawei.permissionmanager.ui.MainActivity";
    private final Activity activity;

    public HuaweiPermissionIntent(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Intent createIntent() throws ActivityNotFoundException {
        Intent intent = new DefaultPermissionIntent(activity).createIntent();
        // setFlags replaces all flags on the default intent rather than adding to them, so only
        // FLAG_ACTIVITY_NEW_TASK remains.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("package", activity.getPackageName());
        try {
            PackageManager packageManager = activity.getPackageManager();
            // GET_ACTIVITIES is needed to fill packageInfo.activities. If the package is not
            // installed, NameNotFoundException is thrown, and the catch below returns the intent
            // unchanged.
            PackageInfo packageInfo = packageManager.getPackageInfo(systemManagerPackage, PackageManager.GET_ACTIVITIES);
            ActivityInfo[] activityInfos = packageInfo.activities;
            ComponentName componentName = null;
            // Only target the permission page if the system manager actually declares it
            for (ActivityInfo info : activityInfos) {
                if (info.name.equals(permissionActivity)) {
                    componentName = new ComponentName(systemManagerPackage, permissionActivity);
                }
            }
            if (componentName != null) {
                intent.setComponent(componentName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Logs the failure and falls through, so the caller still gets the default-targeted
            // intent.
            Log.error("HUAWEI", e.toString() ,true);
        }
        return intent;
    }
}
