/*
 * Routes the hardware back key to AppContext.handleBackPress instead of the normal back handling,
 * for any activity that extends this class, and logs every key press through BehaviorLog.
 */
package com.netease.ccrecordlive.activity.main;

import android.annotation.SuppressLint;
import android.view.KeyEvent;

import com.netease.cc.base.activity.BaseFragmentActivity;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.application.AppContext;

/**
 * 按下物理返回键时交由AppContext处理退出app。
 */
@SuppressLint("Registered")
public class ExitAppOnDoubleClickActivity extends BaseFragmentActivity {

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down action of the back key is diverted, and it returns false without calling
        // super, so the default back handling does not run for it.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            AppContext.getInstance().handleBackPress();
            BehaviorLog.logKeyEvent("com/netease/ccrecordlive/activity/main/ExitAppOnDoubleClickActivity", keyCode, event);
            return false;
        }
        boolean result = super.onKeyDown(keyCode, event);
        BehaviorLog.logKeyEvent("com/netease/ccrecordlive/activity/main/ExitAppOnDoubleClickActivity", keyCode, event);
        return result;
    }
}
