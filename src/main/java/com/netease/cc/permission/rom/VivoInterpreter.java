/*
 * Handles vivo devices and the iQOO security app. The overlay permission counts as granted only
 * when PermissionStore reports it as checked and the base canDrawOverlays check also passes.
 * Requests try vivo's permission manager first, then the iQOO security app's permission screen,
 * and finally launch the i-manager app itself. Each screen that is reached is paired with a toast
 * naming the app and the steps to enable floating windows.
 */
package com.netease.cc.permission.rom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.netease.cc.utils.RomUtils;
import com.netease.ccrecordlive.activity.main.LiveEntryHelper;
import com.netease.ccrecordlive.config.PermissionStore;

public class VivoInterpreter
        extends BaseRomInterpreter {

    @Override
    public boolean isAvailable() {
        return RomUtils.isVivo();
    }

    @Override
    public boolean checkPermission(Context context) {
        // Without the stored flag, false is returned even when canDrawOverlays alone would report
        // the overlay as allowed.
        if (PermissionStore.isFloatWindowPermissionChecked()) {
            return super.checkPermission(context);
        } else {
            return false;
        }
    }

    @Override
    public void requestPermission(Object host) {
        // Each attempt returns false only when its screen does not resolve; for example, if
        // neither component resolves, the flow reaches openSafeCenterFallback.
        if (!tryVivoPermissionManager(host)) {
            if (!tryIqooPermissionManager(host)) {
                openSafeCenterFallback(host);
            }
        }
    }

    public void openSafeCenterFallback(Object host) {
        // This is the security package's launcher entry, so the user lands on its home screen and
        // follows the toast's directions from there.
        Intent launchIntent = resolveActivity(host).getPackageManager()
                .getLaunchIntentForPackage("com.iqoo.secure");
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startForResult(host, launchIntent, 1);
        Toast.makeText(resolveActivity(host),
                String.format("在i管家中，点击软件管理>悬浮窗管理>选中%s>打开悬浮窗权限",
                        LiveEntryHelper.getAppName()), Toast.LENGTH_LONG).show();
    }

    public boolean tryVivoPermissionManager(Object host) {
        // Both attempts use the same action; the explicit component decides which app's
        // PurviewTabActivity opens.
        Intent intent = new Intent("com.iqoo.secure.PERMISSION_MANAGER");
        ComponentName componentName = new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity");
        intent.setComponent(componentName);
        if (canResolveIntent(intent, resolveActivity(host))) {
            try {
                startForResult(host, intent, 1);
                // The toast follows the start call, so it appears only when the launch did not
                // throw.
                Toast.makeText(resolveActivity(host),
                        String.format("在权限管理中，点击%s>打开悬浮窗权限", LiveEntryHelper.getAppName()),
                        Toast.LENGTH_LONG)
                        .show();
                return true;
            } catch (Exception e) {
                // On failure the fallback is opened here and true is returned, so
                // requestPermission makes no further attempt.
                openSafeCenterFallback(host);
                return true;
            }
        }
        return false;
    }

    public boolean tryIqooPermissionManager(Object host) {
        // Same action as in tryVivoPermissionManager; only the component, now inside
        // com.iqoo.secure, differs.
        Intent intent = new Intent("com.iqoo.secure.PERMISSION_MANAGER");
        ComponentName componentName = new ComponentName("com.iqoo.secure",
                "com.iqoo.secure.safeguard.PurviewTabActivity");
        intent.setComponent(componentName);
        if (canResolveIntent(intent, resolveActivity(host))) {
            try {
                startForResult(host, intent, 1);
                Toast.makeText(resolveActivity(host),
                        String.format("在权限管理中，点击%s>打开悬浮窗权限", LiveEntryHelper.getAppName()),
                        Toast.LENGTH_LONG)
                        .show();
                return true;
            } catch (Exception e) {
                // On failure the fallback is opened here and true is returned, so
                // requestPermission makes no further attempt.
                openSafeCenterFallback(host);
                return true;
            }
        }
        return false;
    }
}
