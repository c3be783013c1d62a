/*
 * Checks how ReconnectManager limits reconnects, using ActivityLifecycleTracker callbacks to move
 * the app between foreground and background. Retries are uncapped in the foreground and capped at
 * five in the background, and a ConnectStatusEvent posted on EventBus resets the count. The
 * manager is a singleton, so tearDown destroys it to keep counts from carrying into other tests.
 */
package com.netease.cc.tcp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.netease.cc.lifecycle.ActivityLifecycleTracker;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReconnectManagerTest {

    @After
    public void tearDown() {
        ReconnectManager.destroy();
    }

    @Test
    public void backgroundAllowsFiveRetriesUntilAConnectReply() throws Exception {
        ReconnectManager manager = ReconnectManager.getInstance();
        ActivityLifecycleTracker tracker = new ActivityLifecycleTracker();
        // The activity is only created; the tracker's callbacks are called directly to report it
        // as started and stopped.
        Activity screen = Robolectric.buildActivity(Activity.class).get();
        tracker.onActivityStarted(screen);
        // Ten calls, twice the background cap, all allowed while a screen is started.
        for (int i = 0; i < 10; i++) {
            assertTrue("no cap in the foreground", manager.shouldReconnect());
        }

        // The last visible screen stops: the app is in the background.
        tracker.onActivityStopped(screen);
        for (int i = 0; i < 5; i++) {
            assertTrue("retry " + (i + 1), manager.shouldReconnect());
        }
        assertFalse("the sixth background retry is refused", manager.shouldReconnect());

        // A register reply (any result) resets the count; it arrives on an EventBus background thread.
        EventBus.getDefault().post(new ConnectStatusEvent(0));
        // Polls for up to 3 seconds, because the reset reaches the manager on an EventBus
        // background thread rather than during post().
        boolean allowed = false;
        long end = System.currentTimeMillis() + 3000;
        while (!allowed && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            allowed = manager.shouldReconnect();
        }
        assertTrue(allowed);
    }
}
