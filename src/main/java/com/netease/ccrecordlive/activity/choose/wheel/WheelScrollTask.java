/*
 * TimerTask that eases WheelView3D's totalScrollY over a fixed distance. Each run moves a tenth of
 * the remaining distance, at least 1, until one unit or less is left. It then cancels the timer
 * and sends 3000 so the selected item is reported.
 */
package com.netease.ccrecordlive.activity.choose.wheel;

import com.netease.ccrecordlive.activity.choose.widget.channelchoose.WheelView3D;

import java.util.TimerTask;

public final class WheelScrollTask extends TimerTask {
    final WheelView3D wheel;
    /**
     * remainingSteps starts as Integer.MAX_VALUE so the first run loads totalSteps; stepSize is
     * recomputed on every run.
     */
    int remainingSteps, stepSize, totalSteps;

    public WheelScrollTask(final WheelView3D wheel, final int itemsToScroll) {
        this.wheel = wheel;
        this.totalSteps = itemsToScroll;
        this.remainingSteps = Integer.MAX_VALUE;
        this.stepSize = 0;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        if (remainingSteps == Integer.MAX_VALUE) {
            remainingSteps = totalSteps;
        }
        // e.g. 50 remaining gives steps of 5, 4, 4, 3 and so on; below 10 the truncated tenth is
        // 0, so a step of 1 or -1 is used instead.
        stepSize = (int) (remainingSteps * 0.1F);

        if (stepSize == 0) {
            if (remainingSteps < 0) {
                stepSize = -1;
            } else {
                stepSize = 1;
            }
        }

        // The finish check comes after the step is chosen, so with 1, 0 or -1 left nothing moves
        // and the selection is reported.
        if (Math.abs(remainingSteps) <= 1) {
            wheel.cancelFuture();
            wheel.handler.sendEmptyMessage(3000);
        } else {
            this.wheel.totalScrollY += (float) (this.stepSize);
            if (!wheel.isLoop) {
                float itemHeight = wheel.itemHeight;
                float top = -wheel.initPosition * itemHeight;
                float bottom = (wheel.getItemsCount() - 1 - wheel.initPosition) * itemHeight;
                // Without loop mode, a step that reaches or passes an end is undone, and the
                // scroll ends there with the selection reported.
                if (this.wheel.totalScrollY <= top || this.wheel.totalScrollY >= bottom) {
                    this.wheel.totalScrollY -= (float) (this.stepSize);
                    wheel.cancelFuture();
                    wheel.handler.sendEmptyMessage(3000);
                    return;
                }
            }

            this.wheel.handler.sendEmptyMessage(1000);
            remainingSteps -= stepSize;
        }

    }
}
