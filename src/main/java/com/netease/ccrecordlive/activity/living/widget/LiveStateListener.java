/*
 * Callback contract for live state: an error code with a message, mix-stream support, the playing
 * flag, and the start.
 */
package com.netease.ccrecordlive.activity.living.widget;

public interface LiveStateListener {
    void onStateChanged(int errorCode, String msg);

    void onFlagChanged(boolean supportMixStream);

    void onPlayingChanged(boolean isPlaying);

    void onLiveStarted();
}
