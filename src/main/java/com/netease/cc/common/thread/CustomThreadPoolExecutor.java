/*
 * Thread pool that takes its worker threads from NamedThreadFactory and logs any exception a task
 * ended with from its afterExecute hook. This includes exceptions held inside the futures made by
 * submit().
 */
package com.netease.cc.common.thread;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.NamedThreadFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A ThreadPoolExecutor with named threads that logs the exceptions its tasks end with.
 */
public class CustomThreadPoolExecutor extends ThreadPoolExecutor {

    private static final String TAG = "CustomThreadPoolExecutor";

    public CustomThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                    BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, new NamedThreadFactory("ThreadPool"));
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // Tasks from submit() are FutureTasks that catch their own exception, so t is null here.
        // Calling get() on the finished future rethrows it wrapped in ExecutionException, and the
        // cause is logged; cancellation is logged as well.
        if (t == null && r instanceof Future<?> && ((Future<?>) r).isDone()) {
            try {
                ((Future<?>) r).get();
            } catch (CancellationException e) {
                t = e;
            } catch (ExecutionException e) {
                t = e.getCause();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that get() cleared; nothing is logged in this case.
                Thread.currentThread().interrupt();
            }
        }
        if (t != null) {
            Log.error(TAG, "task failed", t, true);
        }
    }
}
