/*
 * Single-method callback that reports a position as an int.
 */
package com.netease.ccrecordlive.activity.living.widget.micqueue;

/**
 * 连麦队列回调
 */
public interface OnPositionListener {
    void onPosition(int position);
}
