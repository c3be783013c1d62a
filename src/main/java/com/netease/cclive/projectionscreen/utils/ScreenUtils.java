/*
 * Reports the screen width in pixels, preferring the display's full real size.
 */
package com.netease.cclive.projectionscreen.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import com.netease.cclive.projectionscreen.ProjectionSdk;

public final class ScreenUtils {
  public static int getScreenWidth() {
    WindowManager windowManager = (WindowManager) ProjectionSdk.getApplication()
        .getSystemService(Context.WINDOW_SERVICE);
    // Without a window manager, falls back to the width from the resources' display metrics.
    if (windowManager == null) {
      return ProjectionSdk.getApplication().getResources().getDisplayMetrics().widthPixels;
    }
    Point point = new Point();
    // From API 17, getRealSize includes system decorations such as the navigation bar; older
    // versions use getSize, which excludes them.
    if (Build.VERSION.SDK_INT >= 17) {
      windowManager.getDefaultDisplay().getRealSize(point);
    } else {
      windowManager.getDefaultDisplay().getSize(point);
    }
    return point.x;
  }
}
