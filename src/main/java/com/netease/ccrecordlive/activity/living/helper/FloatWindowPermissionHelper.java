/*
 * Static helpers for floating windows: a hit test of a screen point against a view, and the choice
 * of overlay window type by Android version and ROM.
 */
package com.netease.ccrecordlive.activity.living.helper;

import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.RomUtils;

public class FloatWindowPermissionHelper {

    /**
     * Returns false for an invisible or disabled view without measuring it; otherwise it tests x,
     * y against the view's visible rectangle in global screen coordinates, so callers pass raw
     * screen positions.
     */
    public static boolean isPointInVisibleView(View view, int x, int y){
        if(view.getVisibility()!= View.VISIBLE || !view.isEnabled()){
            return false;
        }
        android.graphics.Rect rect = new android.graphics.Rect();
        view.getGlobalVisibleRect(rect);
        return rect.contains(x, y);
    }
    public static int getFloatWindowType(){
        Log.error("PermissionUtil", "FloatWindowUtil   getFloatWindowType   Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT
                            + "  RomUtil.isOppo()=" + RomUtils.isOppo()
                            + "  RomUtil.isMiui()= " + RomUtils.isMiui(), true);
        // API 26 and up use TYPE_APPLICATION_OVERLAY and API 25 uses TYPE_SYSTEM_ALERT; below
        // that, OPPO and MIUI 8 or later get TYPE_SYSTEM_ALERT and everything else gets
        // TYPE_TOAST.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;// Android 8.0以上 TYPE_2038
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1){
            return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            if (RomUtils.isOppo() ||
                    (RomUtils.isMiui() && RomUtils.getMiuiVersion() >= 8)) {
                return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            } else {
                return WindowManager.LayoutParams.TYPE_TOAST;
            }
        }
    }
}
