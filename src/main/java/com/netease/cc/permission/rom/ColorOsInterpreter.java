/*
 * Handles OPPO's ColorOS. The overlay permission is checked through app op 24 from KitKat up to
 * Lollipop and through the base check otherwise. Requests go to the ColorOS floating-window list
 * below M and to the platform overlay screen from M on. If either screen cannot be started,
 * openSafeCenter launches the security-center app and shows a toast telling the user where to turn
 * the permission on.
 */
package com.netease.cc.permission.rom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.netease.cc.permission.PermissionChecker;
import com.netease.cc.utils.RomUtils;
import com.netease.ccrecordlive.activity.main.LiveEntryHelper;

/**
 * 自定义rom
 */
public class ColorOsInterpreter
        extends BaseRomInterpreter {

    @Override
    public boolean isAvailable() {
        return RomUtils.isOppo();
    }

    @Override
    public boolean checkPermission(Context context) {
        // Trace below KitKat, for example SDK 18: the base check runs, and canDrawOverlays returns
        // true because the level is under 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 24: OP_SYSTEM_ALERT_WINDOW
            return PermissionChecker.checkOp(context, 24);
        } else {
            return super.checkPermission(context);
        }
    }

    @Override
    public void requestPermission(Object host) {
        // The else-if tests the exact negation, so one of the two branches runs at every SDK
        // level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Intent intent = new Intent("action.coloros.safecenter.FloatWindowListActivity");
            ComponentName componentName = new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
            intent.setComponent(componentName);

            // Resolving first avoids starting a component that is absent; the catch still covers a
            // launch that fails for another reason.
            if (canResolveIntent(intent, resolveActivity(host))) {
                try {
                    startForResult(host, intent, 1);
                } catch (Exception e) {
                    openSafeCenter(host);
                }
            } else {
                openSafeCenter(host);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // The base throws IllegalStateException only below M, which this branch excludes,
                // so the catch handles a failure to start the overlay screen.
                super.requestPermission(host);
            } catch (Exception e) {
                openSafeCenter(host);
            }
        }
    }

    public void openSafeCenter(Object host) {
        Intent launchIntent = resolveActivity(host)
                .getPackageManager()
                .getLaunchIntentForPackage("com.coloros.safecenter");
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Toast.makeText(resolveActivity(host),
                String.format("在手机管家中，点击权限隐私>悬浮窗管理>选中%s>打开悬浮窗权限",
                        LiveEntryHelper.getAppName()), Toast.LENGTH_LONG).show();
        // The same request code 1 as the other screens, so the host handles the result the same
        // way whichever screen was opened.
        startForResult(host, launchIntent, 1);
    }
}
