/*
 * Pairs each queued pts with its enqueue time and matches it when the encoder reports that pts.
 * Counts and latency collect in a window of at least one second, which then reports to the
 * callback and resets.
 */
package com.netease.cc.newlive.utils;

import java.util.LinkedList;

/**
 * 统计编码帧率与编码延迟：入队与编码完成的时间戳按 pts 对应，约每秒回调一次。
 */
public class FrameClock {

    public interface VLinkCallback {
        void onStreamStat(int fps, int bufferTime, int bandwidth);
    }

    private final VLinkCallback callback;
    private final LinkedList<long[]> queued = new LinkedList<>(); // {ptsUs, queuedAtMs}
    private long windowStart = 0;
    private int encodedInWindow = 0;
    private long latencySum = 0;

    public FrameClock(VLinkCallback callback) {
        this.callback = callback;
    }

    public synchronized void onFrameQueued(long ptsUs) {
        queued.add(new long[]{ptsUs, System.currentTimeMillis()});
        // 编码器丢弃的帧不会回来，只保留最近的一批
        while (queued.size() > 120) {
            queued.removeFirst();
        }
    }

    public synchronized void onFrameEncoded(long ptsUs) {
        long now = System.currentTimeMillis();
        // windowStart of 0 marks the first encoded frame, which opens the first window.
        if (windowStart == 0) {
            windowStart = now;
        }
        // Drops every queued entry up to this pts, because output comes in pts order. Only an
        // exact match adds latency; earlier entries are frames that never returned.
        while (!queued.isEmpty() && queued.getFirst()[0] <= ptsUs) {
            long[] q = queued.removeFirst();
            if (q[0] == ptsUs) {
                latencySum += now - q[1];
            }
        }
        encodedInWindow++;
        long elapsed = now - windowStart;
        if (elapsed >= 1000) {
            // Example: 31 frames over 1030 ms gives 31*1000/1030 = 30 fps. Latency divides by all
            // encoded frames, matched or not.
            int fps = (int) (encodedInWindow * 1000L / elapsed);
            int latency = (int) (latencySum / encodedInWindow);
            if (callback != null) {
                callback.onStreamStat(fps, latency, 0);
            }
            windowStart = now;
            encodedInWindow = 0;
            latencySum = 0;
        }
    }
}
