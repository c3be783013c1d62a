/*
 * Carries a live-control event code, one of the EVENT_ constants from 0 to 6, together with a tag
 * string. Both fields are public and are set in the constructor.
 */
package com.netease.ccrecordlive.activity.living.model;

public class LiveManageEvent {
    public static final int EVENT_PAUSE_LIVE = 0;
    public static final int EVENT_CONTINUE_LIVE = 1;
    public static final int EVENT_VIDEO_ON = 2;
    public static final int EVENT_VIDEO_OFF = 3;
    public static final int EVENT_SOUND_ON = 4;
    public static final int EVENT_SOUND_OFF = 5;
    public static final int EVENT_PHONE_CALL_PAUSE_LIVE = 6;

    public String tag;
    public int event;

    public LiveManageEvent(String tag, int event){
        this.tag = tag;
        this.event = event;
    }
}
