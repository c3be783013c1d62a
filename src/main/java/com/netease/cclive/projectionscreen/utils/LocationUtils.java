/*
 * Reports whether GPS or network location is switched on, using the SDK's application context.
 */
package com.netease.cclive.projectionscreen.utils;

import android.content.Context;
import android.location.LocationManager;

import com.netease.cclive.projectionscreen.ProjectionSdk;

public class LocationUtils {

    /**
     * GPS 或网络定位任一打开即为开启（读取 Wi-Fi 名称需要）。
     */
    public static boolean isLocationEnabled() {
        Context context = ProjectionSdk.getApplication();
        // A missing application context or location service counts as disabled.
        if (context == null) {
            return false;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
