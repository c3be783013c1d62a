/*
 * Callback interface that hands one untyped object to its implementer.
 */
package com.netease.ccrecordlive.activity.choose.widget.channelchoose.callback;

public interface ObjectCallback {

    void onObject(Object obj);

}
