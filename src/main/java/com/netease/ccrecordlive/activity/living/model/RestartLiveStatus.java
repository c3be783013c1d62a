/*
 * Names the states a live restart can be in, from INIT through CDN disconnect and reconnect,
 * engine restart and the start-live request. Each state has an int code from 0 to 5.
 */
package com.netease.ccrecordlive.activity.living.model;

public enum RestartLiveStatus {
    INIT(0),
    CDN_DISCONNECTED(1),
    CDN_CONNECTED(2),
    ENGINE_RESTARTING(3),
    ENGINE_RESTARTED(4),
    START_LIVE_REQUESTING(5);
    private int mIntValue;

    private RestartLiveStatus(int value) {
        mIntValue = value;
    }

    public int intValue() {
        return mIntValue;
    }

    /**
     * The inverse of intValue. Codes outside 0 to 5 throw IllegalArgumentException, so stored
     * codes must be validated or the exception caught.
     */
    public static RestartLiveStatus fromInt(int value) {
        switch (value) {
            case 0:
                return INIT;
            case 1:
                return CDN_DISCONNECTED;
            case 2:
                return CDN_CONNECTED;
            case 3:
                return ENGINE_RESTARTING;
            case 4:
                return ENGINE_RESTARTED;
            case 5:
                return START_LIVE_REQUESTING;
            default:
                throw new IllegalArgumentException("Unknown enum value: " + value);
        }
    }
}
