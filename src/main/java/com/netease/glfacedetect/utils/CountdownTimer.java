package com.netease.glfacedetect.utils;

import java.util.List;

/**
 * Lighting levels collected over each interval; the listener hears the latest level of an interval
 * in which levels came in (3: too far from the screen to be lit by it). Levels are added to
 * {@link #pending}.
 */
public class CountdownTimer extends BatchProcessor<Integer, Integer> {

    public CountdownTimer(long interval) {
        super(interval);
    }

    public void addListener(BatchHandler<Integer> listener) {
        setCallback(listener);
    }

    public void cancel() {
        stop();
    }

    @Override
    public Integer processBatch(List<Integer> levels) {
        return levels.get(levels.size() - 1);
    }
}
