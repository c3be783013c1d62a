/*
 * Opens the UCenterActivity screen through its start method with the caller's Context, as a
 * ContextLauncher.
 */
package com.netease.ccrecordlive.activity.choose.launcher;

import android.content.Context;

import com.netease.ccrecordlive.activity.ucenter.UCenterActivity;

public class UCenterLauncher implements ContextLauncher {
    @Override
    public void launch(Context context) {
        UCenterActivity.start(context);
    }
}
