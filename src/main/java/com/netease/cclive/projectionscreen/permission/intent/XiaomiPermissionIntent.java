/*
 * Builds an explicit intent to a vendor permission-editor activity, passing this app's package
 * name in the extra_pkgname extra.
 */
package com.netease.cclive.projectionscreen.permission.intent;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

public class XiaomiPermissionIntent implements PermissionIntentProvider {
    private final String packageName = "com.miui.securitycenter";
    private final String permissionActivity = "com.miui.permcenter.permissions.PermissionsEditorActivity";
    private final Activity activity;

    public XiaomiPermissionIntent(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Intent createIntent() throws Exception {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_pkgname", activity.getPackageName());
        // Setting the component ties the intent to the one activity named by packageName and
        // permissionActivity, whatever else handles the action.
        intent.setComponent(new ComponentName(packageName, permissionActivity));
        return intent;
    }
}
