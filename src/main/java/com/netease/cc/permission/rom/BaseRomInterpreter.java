/*
 * Shared base for ROM-specific overlay-permission handlers. By default it checks whether the app
 * may draw over other apps and opens the platform's overlay-permission screen for the app's
 * package. Subclasses override isAvailable to claim a ROM and replace the check or the screen.
 * They reuse resolveActivity, startForResult and canResolveIntent, so a host may be an Activity or
 * either Fragment type. The settings screen's result arrives through the host's own
 * onActivityResult.
 */
package com.netease.cc.permission.rom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.netease.cc.common.log.Log;
import com.netease.cc.permission.interpreter.PermissionInterpreter;

import java.util.List;

public abstract class BaseRomInterpreter implements PermissionInterpreter {

    @Override
    public boolean checkPermission(Context context) {
        return canDrawOverlays(context);
    }

    @Override
    public void requestPermission(Object host) {
        // The overlay settings action only exists from API 23, so older levels throw here;
        // XiaomiInterpreter and ColorOsInterpreter call this only on M or later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.e("BaseRomInterpreter", "BaseRomInterpreter permissionApply false", true);
            throw new IllegalStateException("unknow rom permission apply which version under Android M");
        }

        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
        intent.setData(Uri.parse("package:" + resolveActivity(host).getPackageName()));
        startForResult(host, intent, 1);
    }

    public static boolean canDrawOverlays(Context context) {
        // 23 is Android M; before it the overlay permission was granted at install time, so true
        // is returned without asking the system.
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.canDrawOverlays(context);
        } else {
            return true;
        }
    }

    public void startForResult(Object host, Intent intent, int requestCode) {
        // A host of any other type is ignored, so no screen opens and no exception is raised.
        if (host instanceof Activity) {
            ((Activity) host).startActivityForResult(intent, requestCode);
        } else if (host instanceof androidx.fragment.app.Fragment) {
            ((androidx.fragment.app.Fragment) host).startActivityForResult(intent, requestCode);
        } else if (host instanceof android.app.Fragment) {
            ((android.app.Fragment) host).startActivityForResult(intent, requestCode);
        }
    }

    public Activity resolveActivity(Object host) {
        if (host instanceof Activity) {
            return (Activity) host;
        } else if (host instanceof androidx.fragment.app.Fragment) {
            return ((androidx.fragment.app.Fragment) host).getActivity();
        } else if (host instanceof android.app.Fragment) {
            return ((android.app.Fragment) host).getActivity();
        } else {
            // A null result means no Activity could be derived; openMiuiEditorFallback returns
            // early on it.
            return null;
        }
    }

    public static boolean canResolveIntent(Intent intent, Context context) {
        if (intent == null) {
            return false;
        } else {
            // MATCH_DEFAULT_ONLY limits the query to activities that accept CATEGORY_DEFAULT, the
            // ones an implicit start can reach; one match is enough.
            List list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean isAvailable() {
        // The base never claims a ROM, so RomPermissionManager's scan selects only subclasses that
        // override this.
        return false;
    }
}
