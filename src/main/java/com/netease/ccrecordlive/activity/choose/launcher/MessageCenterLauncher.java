package com.netease.ccrecordlive.activity.choose.launcher;

import android.content.Context;

import com.netease.ccrecordlive.controller.login.AbsentParts;

/**
 * Opens the message center through MessageCenterActivity.start with the caller's context.
 */
public class MessageCenterLauncher implements ContextAction {

    @Override
    public void launch(Context context) {
        // MessageCenterActivity.start(context)
        AbsentParts.callStatic("com.netease.ccrecordlive.activity.message.MessageCenterActivity", "start", context);
    }
}
