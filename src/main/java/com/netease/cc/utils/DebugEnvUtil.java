/*
 * Debug helpers: opening the shared "setting" preferences file, attaching a click listener that
 * runs an action on a quick second tap, and storing the config_x5_switch flag there.
 */
package com.netease.cc.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.application.AppContext;

@SuppressWarnings("all")
public class DebugEnvUtil {

    public static SharedPreferences getSettingsPrefs(Context context) {
        return context.getSharedPreferences("setting", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    public static void setDebugClickListener(View view, final Runnable runnable) {
        view.setOnClickListener(new View.OnClickListener() {
            // Tap counter: a click within 2000 ms of the previous one decrements it, and a slower
            // click resets it to 2. The first tap resets it to 2, and a quick second tap brings it
            // to 1 and runs the action. A third quick tap gives 0 and runs nothing until a 2 s
            // pause restarts the count.
            int clickCount = 2;
            long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime < 2000) {
                    clickCount--;
                } else {
                    clickCount = 2;
                }
                lastClickTime = System.currentTimeMillis();

                if (clickCount == 1) {
                    runnable.run();
                }

                BehaviorLog.logClick("com/netease/cc/utils/DebugEnvUtil", "onClick", "99", v);
            }
        });
    }

    //x5内核开关
    public static void setX5Switch(boolean b) {
        DebugEnvUtil.getSettingsPrefs(AppContext.getInstance()).edit().putBoolean("config_x5_switch", b).apply();
    }
}
