package com.netease.cc.newlive.encoder;

import com.netease.cc.newlive.utils.Logger;

import java.util.Locale;

/**
 * Turns changes in the reported buffer level into bitrate steps, evaluated over periods of at
 * least 10 s unless the level reaches bufferLimit, and passes each new value to the listener.
 */
public class VbrController {

    public interface BitrateListener {
        void onBitrateChanged(int bitrate);
    }

    private static String TAG = "[BMR]";
    private int lastBufferSize = 0;
    private int bufferDiffSum = 0;
    private int bufferDiffAbsSum = 0;
    private int diffSumLimit = 100;
    private int diffAbsLimit = 1000;
    private final int bufferLimit = 10000;

    private int currentBitrate = 0;
    private int maxBitrate = 0;
    private int minBitrate = 0;

    // ms
    private long holdUntil = 0;
    private long lastAdjustTime = 0;
    private boolean adjustPending = false; // set after a change; the counters restart once the hold period is over.

    private boolean enabled = false;

    private BitrateListener listener = null;

    public VbrController(BitrateListener listener){
        this.listener = listener;
    }
    public void configure(BitrateListener listener,int maxBitrate,boolean enable) {
        this.listener = listener;
        this.enabled = enable;
        this.maxBitrate = maxBitrate;

        currentBitrate = maxBitrate;
        // 40% of the maximum, but at least 512; e.g. max 2000 gives 800, max 1000 gives 512.
        // Because the clamp applies maxBitrate last, a max below 512 still wins.
        minBitrate = (int)Math.max(maxBitrate * 0.4f, 512);

        lastBufferSize = 0;
        bufferDiffSum = 0;
        bufferDiffAbsSum = 0;
    }

    public void onBufferLevel(int bufferSize){
        if (!this.enabled) {
            return;
        }

        int targetOverLost = currentBitrate;

        long currentTime = System.currentTimeMillis();
        // The first evaluation period is timed from the first sample seen.
        if (lastAdjustTime == 0) {
            lastAdjustTime = currentTime;
        }

        //the first sample only records the level
        if (lastBufferSize == 0) {
            // A level of 0 is stored as is, so the next sample again only records.
            lastBufferSize = bufferSize;
            return;
        }

        bufferDiffSum += bufferSize - lastBufferSize;
        bufferDiffAbsSum += Math.abs(bufferSize - lastBufferSize);
        lastBufferSize = bufferSize;

        // still in hold period
        if (currentTime < holdUntil) {
            // Growth seen during the hold still accumulates, but it is discarded below once
            // adjustPending clears.
            return;
        }

        // After an adjustment, restart the counters and the period
        // once the hold period has passed.
        if (adjustPending) {
            adjustPending = false;
            lastAdjustTime = currentTime;
            bufferDiffSum = 0;
            bufferDiffAbsSum = 0;
        }

        // A level at or above 10000 skips the period wait and is evaluated at once.
        if (bufferSize < bufferLimit

                //not enough time has passed
                && (currentTime - lastAdjustTime < 10000)) {
            return;
        }

        lastAdjustTime = currentTime;

        int vbrDif = 0;
        if (bufferDiffSum > diffSumLimit) {
            // Integer division: a sum of 1200 gives -200, while 101..499 gives 0 and leaves the
            // bitrate unchanged.
            vbrDif = bufferDiffSum / 500 * -100;    //-100 for every full 500 of accumulated growth
        } else if (bufferDiffSum < -diffSumLimit) {
            vbrDif = 0;
        } else {

            // A level at or above the limit counts as congestion, so it never raises the bitrate.
            if (bufferDiffAbsSum > diffAbsLimit || bufferSize >= bufferLimit) {
                if (bufferSize > 5000) {
                    vbrDif = -50;
                } else {
                    vbrDif = 0;
                }
            } else {
                // An unchanged level raises by 100; small movement within both limits raises by
                // 50.
                if (bufferDiffSum == 0 && bufferDiffAbsSum == 0) {
                    vbrDif = 100;
                } else {
                    vbrDif = 50;
                }
            }
        }

        Logger.info(TAG, String.format(Locale.US,"change vbr difLatencySum(%d) difLatencyAbsSum(%d) vbrdiff(%d)", bufferDiffSum, bufferDiffAbsSum,vbrDif));

        int fix = Math.min(maxBitrate, Math.max(minBitrate, currentBitrate + vbrDif));
        if (fix != currentBitrate) {

            //hold further changes for 1.5 times the buffer level
            int time_extra = (int)(1.5f * bufferSize);
            // e.g. a level of 2000 holds further changes for 3000 ms.
            holdUntil = currentTime + time_extra;
            Logger.info(TAG, "change vbr from " + currentBitrate + " to " + fix + " targetOverLost("+ targetOverLost + ") targetOverTime("+
                    targetOverLost + ") will break " + holdUntil + " ms");

            currentBitrate = fix;

            adjustPending = true;
            if(listener != null) {
                listener.onBitrateChanged(currentBitrate);
            }
        }

        // restart the counters for the next period
        bufferDiffSum = 0;
        bufferDiffAbsSum = 0;

    }
}
