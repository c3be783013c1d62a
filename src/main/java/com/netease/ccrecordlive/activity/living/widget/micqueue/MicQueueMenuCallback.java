/*
 * Callback set for the mic queue menu: state, enabled and sort toggles, adapter creation, removal
 * and moves by position, and refresh requests.
 */
package com.netease.ccrecordlive.activity.living.widget.micqueue;

import com.netease.ccrecordlive.activity.living.adapter.MicQueueAdapter;

/**
 * 连麦队列回调
 */
public interface MicQueueMenuCallback {
    void onStateChanged(boolean open, int listSize, int currentSpeakerCount);

    void onEnabledChanged(boolean open);

    void onSortChanged(boolean open);

    void onAdapterCreated(MicQueueAdapter adapter);

    void onRemove(int position);

    /**
     * SpeakerMgrPopWin passes the current position first and the target position second.
     */
    void onMove(int index, int index2);

    void onRefresh();
}
