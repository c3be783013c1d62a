/*
 * Contract for anything that opens a screen from a given Context.
 */
package com.netease.ccrecordlive.activity.choose.launcher;

import android.content.Context;

/**
 * 页面启动
 */
public interface ContextAction {
    void launch(Context context);
}
