package com.netease.ccrecordlive.event;

/**
 * Asks the channel-choice top bar to show the playback-switch tip.
 */
public class PlaybackTipEvent {
}
