package com.netease.cc.utils.window.callback;

/**
 * Runs once the activity window is set up, to colour its bars.
 */
public interface WindowSetupCallback {
    void onSetupWindow();
}
