/*
 * Listener for mic participant state: video, audio, camera, screen, mute, hand and speaking flags,
 * plus online, ban, name and clear events, some of them carrying the affected name.
 */
package com.netease.ccrecordlive.activity.living.widget.micqueue;

/**
 * 连麦队列回调
 */
public interface MicStateCallback {

    void onVideoChanged(boolean on);

    void onAudioChanged(boolean on);

    void onOnlineChanged(boolean on, String name);

    void onNameChanged(String name);

    void onClear();

    void onMuteChanged(boolean mute);

    void onBanChanged(boolean ban, String name);

    void onSpeakingChanged(boolean speaking, String name);

    void onNameRemoved(String name);

    void onHandChanged(boolean hand);

    void onCameraChanged(boolean on);

    void onScreenChanged(boolean on);

}
