/*
 * Lists three live phases, preview, living and stopped, each tied to an int code from 0 to 2.
 * intValue and fromInt convert in both directions.
 */
package com.netease.ccrecordlive.activity.living.model;

public enum LiveStatus {
    LIVE_PREVIEW(0),
    LIVING(1),
    LIVING_STOP(2);

    private int mIntValue;

    private LiveStatus (int value) {
        mIntValue = value;
    }

    public int intValue () {
        return mIntValue;
    }

    /**
     * Any code outside 0 to 2 throws IllegalArgumentException rather than returning null.
     */
    public static LiveStatus fromInt (int value) {
        switch (value) {
            case 0: return LIVE_PREVIEW;
            case 1: return LIVING;
            case 2: return LIVING_STOP;
            default:
                throw new IllegalArgumentException ("Unknown enum value: " + value);
        }
    }
}
