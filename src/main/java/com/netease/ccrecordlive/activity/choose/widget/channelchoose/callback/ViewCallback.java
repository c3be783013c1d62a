/*
 * Callback interface that hands one Android View to its implementer.
 */
package com.netease.ccrecordlive.activity.choose.widget.channelchoose.callback;

import android.view.View;

public interface ViewCallback {

    void onView(View view);

}
