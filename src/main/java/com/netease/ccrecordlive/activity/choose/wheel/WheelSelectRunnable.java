/*
 * Runnable that reports the wheel's current item to its onItemSelectedListener.
 */
package com.netease.ccrecordlive.activity.choose.wheel;

import com.netease.ccrecordlive.activity.choose.widget.channelchoose.WheelView3D;

public final class WheelSelectRunnable implements Runnable {
    final WheelView3D wheel;

    public WheelSelectRunnable(final WheelView3D wheel) {
        this.wheel = wheel;
    }

    /**
     * Calls item selection listener.
     */
    @Override
    public final void run() {
        // getCurrentItem is read when run executes, not when the runnable is created.
        wheel.onItemSelectedListener.onItemSelected(wheel.getCurrentItem());
    }

}
