/*
 * Opens the MessageCenterActivity screen by delegating to its start method with the caller's
 * Context, as a ContextAction.
 */
package com.netease.ccrecordlive.activity.choose.launcher;

import android.content.Context;

import com.netease.ccrecordlive.activity.message.MessageCenterActivity;

public class MessageCenterLauncher implements ContextAction {

    @Override
    public void launch(Context context) {
        MessageCenterActivity.start(context);
    }
}
