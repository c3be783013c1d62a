/*
 * Helpers shared by the live-engine tests. One is a listener that records every callback into
 * synchronized lists. Another is a poll loop that steps the main looper's clock while real threads
 * keep running. The last is a granted screen-capture projection. Engine threads call the listener
 * while the test thread reads it, which is why each list is synchronized.
 */
package com.netease.cc.newlive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the engine's threads under Robolectric's paused clock and records what reaches the
 * engine's listener.
 */
public final class LiveEngineTestSupport {

    public static class RecordingListener implements EventListener {
        /**
         * Each onEvent adds one entry to events and one to payloads, so index i in one list
         * matches index i in the other.
         */
        final List<int[]> events = Collections.synchronizedList(new ArrayList<int[]>());
        final List<Object> payloads = Collections.synchronizedList(new ArrayList<Object>());
        final List<int[]> speedReports = Collections.synchronizedList(new ArrayList<int[]>());
        final List<int[]> speedProgress = Collections.synchronizedList(new ArrayList<int[]>());

        @Override
        public void onEvent(int code, int arg1, int arg2, Object obj) {
            events.add(new int[]{code, arg1, arg2});
            payloads.add(obj);
        }

        @Override
        public void onEncoderConfigChanged(int code, int duration, int speed, int network, int vbrLevel, int vbr, boolean b, int mode) {
            speedReports.add(new int[]{code, duration, speed, network, vbrLevel, vbr, mode});
        }

        @Override
        public void onResolutionChanged(int progress, int mode) {
            speedProgress.add(new int[]{progress, mode});
        }

        boolean has(int code) {
            // A synchronized list must be locked by hand while it is iterated; otherwise a
            // concurrent add can throw ConcurrentModificationException.
            synchronized (events) {
                for (int[] e : events) {
                    if (e[0] == code) return true;
                }
            }
            return false;
        }

        /**
         * Returns the payload of the first event with that code, or null when there is none. A
         * null payload therefore looks the same as a missing event.
         */
        Object payloadOf(int code) {
            synchronized (events) {
                for (int i = 0; i < events.size(); i++) {
                    if (events.get(i)[0] == code) return payloads.get(i);
                }
            }
            return null;
        }
    }

    /** Advances the clock in frame-sized steps (background handlers run on it) until done. */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        // The deadline is wall-clock time. Each pass also moves the paused looper forward by 33
        // ms, about one frame at 30 fps, so virtual time and real time drift apart.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            if (condition.call()) {
                return true;
            }
            // The real sleep gives background threads time to act before the next check.
            Thread.sleep(15);
        }
        // After the deadline, one last drain of due tasks and a final check, so work that finishes
        // right at the timeout still counts.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.call();
    }

    /** The projection a user grants on the screen-capture consent page. */
    public static MediaProjection grantedProjection() {
        Context ctx = RuntimeEnvironment.getApplication();
        MediaProjectionManager mpm = (MediaProjectionManager) ctx.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        return mpm.getMediaProjection(Activity.RESULT_OK, new Intent());
    }

    private LiveEngineTestSupport() {
    }
}
