package com.netease.ccrecordlive.activity.choose.launcher;

import android.content.Context;

import com.netease.ccrecordlive.controller.login.AbsentParts;

/**
 * A ContextLauncher that opens the user center through UCenterActivity.start with the caller's
 * context.
 */
public class UCenterLauncher implements ContextLauncher {
    @Override
    public void launch(Context context) {
        // UCenterActivity.launch(context)
        AbsentParts.callStatic("com.netease.ccrecordlive.activity.ucenter.UCenterActivity", "launch", context);
    }
}
