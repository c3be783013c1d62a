/*
 * Wraps an optional cancellable task. Cancelling does nothing when no task is set, and any
 * exception thrown by the task's cancel is logged instead of being propagated.
 */
package com.netease.cloud.nos.android.task;

import com.netease.cloud.nos.android.util.NosLog;

public class TaskCanceller {

    private final static String TAG = NosLog.getTag(TaskCanceller.class);

    /**
     * Volatile, so a cancel call on another thread sees the task reference.
     */
    private volatile CancelableTask task;

    public TaskCanceller() {
    }

    public TaskCanceller(CancelableTask cancelableTask) {
        this.task = cancelableTask;
    }

    public void cancel() {
        if (task == null) return;

        try {
            task.cancel();
        } catch (Exception ex) {
            NosLog.error(TAG, "cancel async task exception", ex);
        }
    }
}
