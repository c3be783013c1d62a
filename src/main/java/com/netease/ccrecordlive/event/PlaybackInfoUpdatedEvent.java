package com.netease.ccrecordlive.event;

/**
 * Posted when the user's auto-playback switch has been read again; carries no data.
 */
public class PlaybackInfoUpdatedEvent {
}
