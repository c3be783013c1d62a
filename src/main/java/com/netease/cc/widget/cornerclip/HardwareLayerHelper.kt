/*
 * Forces a software layer on a view, but only for one specific device model on API 22.
 */
package com.netease.cc.widget.cornerclip

import android.os.Build
import android.view.View

object HardwareLayerHelper {
    /**
     * Meitu V4s（API 22）上改用软件层绘制
     */
    fun applyLayerWorkaround(view: View) {
        if ("Meitu V4s" == Build.MODEL && Build.VERSION.SDK_INT == 22) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
    }
}
