/*
 * Same single launch(Context) contract as ContextAction, as a separate type.
 */
package com.netease.ccrecordlive.activity.choose.launcher;

import android.content.Context;

public interface ContextLauncher {
    void launch(Context context);
}
