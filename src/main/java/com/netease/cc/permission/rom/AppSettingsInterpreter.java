/*
 * Selected on ZUK devices, it replaces the base overlay-settings screen with the system App info
 * page for this package and keeps the inherited canDrawOverlays check.
 */
package com.netease.cc.permission.rom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.netease.cc.utils.RomUtils;

/**
 * 应用信息设置页面 AppSettings
 */
public class AppSettingsInterpreter
        extends BaseRomInterpreter {

    @Override
    public boolean isAvailable() {
        return RomUtils.isZuk();
    }

    @Override
    public boolean checkPermission(Context context) {
        return super.checkPermission(context);
    }

    @Override
    public void requestPermission(Object host) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", resolveActivity(host).getPackageName(), null));
        // Every startForResult call in these interpreters uses request code 1, so the host's
        // result handler cannot tell which settings page was opened.
        startForResult(host, intent, 1);
    }
}
