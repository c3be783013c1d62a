/*
 * Keeps one Runnable per thread: the launcher stores it, a passed Zhima check runs it once, and
 * finish drops it. Setting and running it throw unless called on the main looper.
 */
package com.netease.cc.zhimaauth;

import android.os.Looper;

public class PendingCallbacks {
    static private ThreadLocal<Runnable> pendingTask = new ThreadLocal<>();

    static public void setPending(Runnable run) {
        checkMainThread();
        pendingTask.set(run);

    }

    static void runPending() {
        checkMainThread();

        Runnable r = pendingTask.get();
        if (r != null) {
            r.run();
        }
        pendingTask.remove();
    }

    static private void checkMainThread() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("Must call on mainthread");
        }
    }

    /**
     * There is no thread check here, so this clears only the calling thread's slot.
     */
    static void clearPending() {
        pendingTask.remove();
    }
}
