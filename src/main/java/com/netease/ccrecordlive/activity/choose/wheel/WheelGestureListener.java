/*
 * Forwards fling gestures on a WheelView3D to its scrollBy, passing only the vertical velocity.
 */
package com.netease.ccrecordlive.activity.choose.wheel;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.netease.ccrecordlive.activity.choose.widget.channelchoose.WheelView3D;

public final class WheelGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final WheelView3D wheel;

    public WheelGestureListener(final WheelView3D wheel) {
        this.wheel = wheel;
    }

    @Override
    public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        // Returning true marks the fling as consumed; velocityX is ignored.
        wheel.scrollBy(velocityY);
        return true;
    }

}
