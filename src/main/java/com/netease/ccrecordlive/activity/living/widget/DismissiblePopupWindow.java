/*
 * A PopupWindow whose dismiss first removes the pending dismissTask from its handler, when one is
 * set, so that task cannot run after dismissal.
 */
package com.netease.ccrecordlive.activity.living.widget;

import android.os.Handler;
import android.widget.PopupWindow;

public class DismissiblePopupWindow extends PopupWindow {
    private Handler handler;
    Runnable dismissTask;


    @Override
    public void dismiss() {
        if (handler != null) {
            handler.removeCallbacks(dismissTask);
        }
        super.dismiss();
    }
}
