/*
 * Runs speed tests one at a time. A start request during a running test queues a new tester and
 * stops the current one. The queued tester starts only when the running one reports done, and it
 * uses the item and listener from the latest start call.
 */
package com.netease.cc.newlive.speedTest;

import com.netease.cc.newlive.EventListener;
import com.netease.cc.newlive.ccliveengine.LiveItem;
import com.netease.cc.newlive.utils.Logger;

public class SpeedTestController implements SpeedTester.SpeedTestCallback {
    private final String tag = "[STM]";

    private SpeedTester tester;
    /**
     * Holds at most one queued tester. A newer start call destroys the previous queued one, so
     * only the latest request runs.
     */
    private SpeedTester pendingTester;
    private LiveItem item;
    private EventListener listener;

    public void start(LiveItem item, EventListener l) {
        this.item = item;
        this.listener = l;

        if (tester != null) {
            if (pendingTester != null) {
                pendingTester.destroy();
            }
            pendingTester = new SpeedTester(this);
            tester.stop();
        } else {
            tester = new SpeedTester(this);
            tester.start(this.item, l);
        }
    }

    public void stop() {
        // Clearing the queue means the next done report ends the chain instead of starting another
        // test.
        pendingTester = null;
        if (tester != null) {
            tester.stop();
        }
    }

    @Override
    public void onSpeedTestDone(int id) {
        Logger.info(tag, "speed test done " + id);
        // Each finished tester is destroyed here, so its handler drops any later native posts.
        tester.destroy();
        if (pendingTester != null) {
            tester = pendingTester;
            pendingTester = null;
            tester.start(item, listener);
        } else {
            tester = null;
        }
    }
}
