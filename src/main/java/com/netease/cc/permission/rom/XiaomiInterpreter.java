/*
 * Handles MIUI by choosing the overlay-permission screen from the MIUI version and the Android
 * level. From M with MIUI 9 or later it uses the base overlay screen. Otherwise MIUI 5 gets the
 * App info page, 6 and 7 the security-center permission editor, and 8 or later a chain of editor
 * intents that ends with PermissionIntentFactory's intent. Each screen is checked with
 * canResolveIntent before starting, and an unresolvable one is only logged.
 */
package com.netease.cc.permission.rom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.netease.cc.common.log.Log;
import com.netease.cc.permission.PermissionChecker;
import com.netease.cc.utils.RomUtils;
import com.netease.cclive.projectionscreen.permission.PermissionIntentFactory;

/**
 * 运行于小米ROM支持的权限处理器
 */
public class XiaomiInterpreter
        extends BaseRomInterpreter {

    private static boolean overrideDefault = true;

    @Override
    public boolean isAvailable() {
        return RomUtils.isMiui();
    }

    @Override
    public boolean checkPermission(Context context) {
        int miuiVersion = RomUtils.getMiuiVersion();
        // Worked cases: Android 5.1 on MIUI 8 uses app op 24; Android 5.1 on MIUI 7 falls to the
        // base check, which returns true below API 23; Android 6 always uses canDrawOverlays.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && miuiVersion >= 8) {
            // 24: OP_SYSTEM_ALERT_WINDOW
            return PermissionChecker.checkOp(context, 24);
        } else {
            return super.checkPermission(context);
        }
    }

    @Override
    public void requestPermission(Object host) {
        int miuiVersion = RomUtils.getMiuiVersion();

        // Example: Android 6 on MIUI 8 skips this branch and reaches openMiuiEditorFallback, while
        // Android 6 on MIUI 9 opens the platform overlay screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && miuiVersion >= 9) {
            overrideDefault = true;
            super.requestPermission(host);
            return;
        }

        if (miuiVersion == 5) {
            openAppDetails(host);
        } else if (miuiVersion == 6) {
            openMiuiEditor6(host);
        } else if (miuiVersion == 7) {
            openMiuiEditor7(host);
        } else if (miuiVersion >= 8) {
            openMiuiEditorFallback(host);
        } else {
            // Versions below 5 open no screen at all; only this log entry is written.
            Log.e("XiaomiInterpreter", "this is a special MIUI rom version, its version code " + miuiVersion, true);
        }
    }

    /**
     * 进入授权页面
     */
    private void openAppDetails(Object host) {
        Context context = resolveActivity(host);
        String packageName = context.getPackageName();
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The package URI form "package:<name>" selects this app's App info page.
        intent.setData(Uri.fromParts("package", packageName, null));
        if (canResolveIntent(intent, context)) {
            startForResult(host, intent, 1);
        } else {
            Log.e("XiaomiInterpreter", "intent is not available!", true);
        }
    }

    private void openMiuiEditor7(Object host) {
        Context context = resolveActivity(host);
        // MIUI7
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        // extra_pkgname tells the security-center editor which app's permissions to show;
        // openMiuiEditor6 builds the identical intent.
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        if (canResolveIntent(intent, context)) {
            startForResult(host, intent, 1);
        } else {
            Log.e("XiaomiInterpreter", "Intent is not available!", true);
        }
    }

    private void openMiuiEditor6(Object host) {
        Context context = resolveActivity(host);
        // MIUI6
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        if (canResolveIntent(intent, context)) {
            startForResult(host, intent, 1);
        } else {
            Log.e("XiaomiInterpreter", "Intent is not available!", false);
        }
    }
    
    private void openMiuiEditorFallback(Object host) {
        Activity activity = resolveActivity(host);
        // Unlike the other openers, this one returns early when the host yields no Activity.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        // First choice is the explicit PermissionsEditorActivity component in the security center.
        intent.setClassName("com.miui.securitycenter", 
                "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", activity.getPackageName());
        if (canResolveIntent(intent, activity)) {
            startForResult(host, intent, 1);
        } else {
            intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            // The second attempt drops the class and keeps only the package, so the system may
            // pick any activity in the security center that handles the action.
            intent.setPackage("com.miui.securitycenter");
            intent.putExtra("extra_pkgname", activity.getPackageName());
            if (canResolveIntent(intent, activity)) {
                startForResult(host, intent, 1);
            } else {
                // Last resort; canResolveIntent returns false for a null intent, so a null result
                // here only leads to the log line.
                intent = PermissionIntentFactory.createPermissionIntent(activity);
                if (canResolveIntent(intent, activity)) {
                    startForResult(host, intent, 1);
                } else {
                    Log.e("XiaomiInterpreter", "Intent is not available!", false);
                }
            }
        }
    }
}
