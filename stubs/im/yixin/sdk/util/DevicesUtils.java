// Stand-in for the Yixin SDK (im.yixin.sdk.util, not served by any registry): device helpers.
package im.yixin.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class DevicesUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
