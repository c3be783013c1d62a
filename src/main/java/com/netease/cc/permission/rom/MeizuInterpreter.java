/*
 * Handles Meizu's Flyme. It checks the overlay permission through app op 24 from KitKat up to
 * Lollipop and through the base check otherwise, and it requests the permission by opening Flyme's
 * app security page for this package.
 */
package com.netease.cc.permission.rom;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.netease.cc.permission.PermissionChecker;
import com.netease.cc.utils.RomUtils;
import com.netease.ccrecordlive.application.AppContext;

public class MeizuInterpreter
        extends BaseRomInterpreter {

    @Override
    public boolean isAvailable() {
        return RomUtils.isFlyme();
    }

    @Override
    public boolean checkPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 24: OP_SYSTEM_ALERT_WINDOW
            return PermissionChecker.checkOp(context, 24);
        } else {
            return super.checkPermission(context);
        }
    }

    @Override
    public void requestPermission(Object host) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        // The package name comes from the application instance rather than from the host, so the
        // host is used only to start the screen.
        intent.putExtra("packageName", AppContext.getInstance().getPackageName());
        startForResult(host, intent, 1);
    }
}
