/*
 * Converts density-independent pixels to physical pixels using the application's display density.
 */
package com.netease.cclive.projectionscreen.utils;

import com.netease.cclive.projectionscreen.ProjectionSdk;

public final class DensityUtils {

    public static int dipToPx(float dip) {
        return ((int) (dip * ProjectionSdk.getApplication().getResources().getDisplayMetrics().density + 0.5f));
    }

}
