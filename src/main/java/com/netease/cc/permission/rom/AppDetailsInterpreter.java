/*
 * Selected on EMUI devices, it sends the user to the system App info page for the host's package
 * instead of the overlay-permission screen that the base class opens. The permission check stays
 * the base canDrawOverlays check.
 */
package com.netease.cc.permission.rom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.netease.cc.utils.RomUtils;

/**
 * 打开应用详情设置页面
 */
public class AppDetailsInterpreter
        extends BaseRomInterpreter {

    @Override
    public boolean isAvailable() {
        return RomUtils.isEmui();
    }

    @Override
    public boolean checkPermission(Context context) {
        return super.checkPermission(context);
    }

    @Override
    public void requestPermission(Object host) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The package name is read from the host's Activity, so a host that resolveActivity cannot
        // map to an Activity fails here.
        intent.setData(Uri.fromParts("package", resolveActivity(host).getPackageName(), null));
        startForResult(host, intent, 1);
    }
}
