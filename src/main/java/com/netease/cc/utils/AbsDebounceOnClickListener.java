/*
 * Drops any click that lands within 600 ms of the click before it and forwards the rest to
 * onDebouncedClick. Each click is logged through BehaviorLog, whether it is dropped or not.
 */
package com.netease.cc.utils;

import android.os.SystemClock;
import android.view.View;

import com.netease.cc.instrument.BehaviorLog;

public abstract class AbsDebounceOnClickListener implements View.OnClickListener {
    // 间隔时间
    private static final long INTERVAL = 600;
    /**
     * Uptime of the last click, updated even when that click is dropped, so taps 500 ms apart keep
     * being dropped after the first one.
     */
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long systemUid = SystemClock.uptimeMillis();
        boolean isFastDoubleClick = isWithinInterval(lastClickTime, systemUid, INTERVAL);
        lastClickTime = systemUid;
        if (isFastDoubleClick) {
            BehaviorLog.logClick("com/netease/cc/utils/CCAbsOnClickListener", "onClick", "37", v);
            return;
        }
        onDebouncedClick(v);
        BehaviorLog.logClick("com/netease/cc/utils/CCAbsOnClickListener", "onClick", "37", v);
    }

    /**
     * 某个点击事件是否在指定的时间间隔内
     *
     * @param prevTime     前一个事件发生的系统时间
     * @param currentTime  当前事件发生的系统时间
     * @param intervalMSec 间隔的毫秒数
     */
    public static boolean isWithinInterval(long prevTime, long currentTime, long intervalMSec) {
        // The check is inclusive, so a gap of exactly intervalMSec still counts as within the
        // interval.
        return (currentTime - prevTime) <= intervalMSec;
    }

    public abstract void onDebouncedClick(View v);
}
