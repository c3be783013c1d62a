/*
 * Builds the intent that opens a phone maker's permission settings page. It picks a
 * PermissionIntentProvider by matching Build.MANUFACTURER, ignoring case, against five brand
 * names. Any other maker gets the default provider. If the chosen provider throws while building
 * its intent, the error is logged and the default provider's intent is returned instead.
 */
package com.netease.cclive.projectionscreen.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.netease.cclive.projectionscreen.permission.intent.DefaultPermissionIntent;
import com.netease.cclive.projectionscreen.permission.intent.HuaweiPermissionIntent;
import com.netease.cclive.projectionscreen.permission.intent.MeizuPermissionIntent;
import com.netease.cclive.projectionscreen.permission.intent.OppoPermissionIntent;
import com.netease.cclive.projectionscreen.permission.intent.PermissionIntentProvider;
import com.netease.cclive.projectionscreen.permission.intent.VivoPermissionIntent;
import com.netease.cclive.projectionscreen.permission.intent.XiaomiPermissionIntent;

public class PermissionIntentFactory {
    /**
     * Read once when the class loads and shared by every call.
     */
    final static String manufacturer = Build.MANUFACTURER;

    public static Intent createPermissionIntent(Activity activity) {
        // Stays the provider when the manufacturer matches none of the branches below; for
        // example, "samsung" falls through to this one.
        PermissionIntentProvider provider = new DefaultPermissionIntent(activity);
        try {
            if ("HUAWEI".equalsIgnoreCase(manufacturer)) {
                provider = new HuaweiPermissionIntent(activity);
            } else if ("OPPO".equalsIgnoreCase(manufacturer)) {
                provider = new OppoPermissionIntent(activity);
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                provider = new VivoPermissionIntent(activity);
            } else if ("XIAOMI".equalsIgnoreCase(manufacturer)) {
                provider = new XiaomiPermissionIntent(activity);
            } else if ("meizu".equalsIgnoreCase(manufacturer)) {
                provider = new MeizuPermissionIntent(activity);
            }
            // Only createIntent can throw here, because the provider constructors just store the
            // activity.
            return provider.createIntent();
        } catch (Exception e) {
            Log.e("Permissions4M", "手机品牌为：" + manufacturer + "异常抛出，：" + e.getMessage());
            // This fallback is built outside the try, so an exception thrown here reaches the
            // caller.
            return new DefaultPermissionIntent(activity).createIntent();
        }
    }

}
