/*
 * TimerTask that animates a fling on WheelView3D. Each run moves totalScrollY by a step derived
 * from the current velocity, slows the velocity by 20, and sends message 1000 so the wheel
 * redraws. Once the speed is 20 or less it cancels the timer and sends 2000, which WheelHandler
 * turns into a settling smooth scroll. Without loop mode, running past either end clamps the
 * offset and sets the velocity to 40 or -40.
 */
package com.netease.ccrecordlive.activity.choose.wheel;

import com.netease.ccrecordlive.activity.choose.widget.channelchoose.WheelView3D;

import java.util.TimerTask;

public final class WheelFlingTask extends TimerTask {
    final WheelView3D wheel;
    final float startVelocity;
    /**
     * Current speed, in the same units as startVelocity; Integer.MAX_VALUE until the first run.
     */
    float velocity;

    public WheelFlingTask(final WheelView3D wheel, final float startVelocity) {
        this.wheel = wheel;
        this.startVelocity = startVelocity;
        this.velocity = Integer.MAX_VALUE;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        // Integer.MAX_VALUE marks the first run; the start velocity is clamped to +-2000
        if (this.velocity == Integer.MAX_VALUE) {
            if (Math.abs(this.startVelocity) > 2000f) {
                if (this.startVelocity > 0) {
                    this.velocity = 2000f;
                } else {
                    this.velocity = -2000f;
                }
            } else {
                this.velocity = this.startVelocity;
            }
        }
        if (Math.abs(this.velocity) >= 0 && Math.abs(this.velocity) <= 20f) {
            wheel.cancelFuture();
            wheel.handler.sendEmptyMessage(2000);
            return;
        }

        int n = 10;
        // The step is velocity/100 truncated; e.g. 2000 moves 20 and 1500 moves 15, while a speed
        // of 99 or less moves 0 but still decays.
        int s = (int) (n * this.velocity / 1000);

        // Subtracting means a positive fling velocity lowers totalScrollY.
        this.wheel.totalScrollY = this.wheel.totalScrollY - s;
        if (!wheel.isLoop) {
            float itemHeight = wheel.itemHeight;
            // top and bottom are the offsets, measured from initPosition, at which the first or
            // last item is selected.
            float top = -wheel.initPosition * itemHeight;
            float bottom = (wheel.getItemsCount() - 1 - wheel.initPosition) * itemHeight;
            // Within a quarter item of an end, the limit becomes the offset before this step
            // (totalScrollY + s), so the clamp below puts the wheel back there.
            if (wheel.totalScrollY - itemHeight * 0.25 < top) {
                top = wheel.totalScrollY + s;
            } else if (wheel.totalScrollY + itemHeight * 0.25 > bottom) {
                bottom = wheel.totalScrollY + s;
            }

            // bounce back when the wheel runs past either end
            if (wheel.totalScrollY <= top) {
                velocity = 40;
                wheel.totalScrollY = (int) top;
            } else if (wheel.totalScrollY >= bottom) {
                wheel.totalScrollY = (int) bottom;
                velocity = -40;
            }
        }
        if (this.velocity < 0) {
            // The decay of 20 per run moves either sign toward zero; a bounce speed of 40 drops to
            // 20 here, so the next run stops the fling.
            this.velocity += 20;
        } else {
            this.velocity -= 20;
        }
        // Message 1000 only invalidates the wheel, and the redraw reads the new totalScrollY.
        wheel.handler.sendEmptyMessage(1000);
    }

}
