/*
 * Callback interface that delivers a single int index to its implementer.
 */
package com.netease.ccrecordlive.activity.choose.widget.channelchoose.callback;

public interface IntCallback {

    void onIndex(int i);

}
