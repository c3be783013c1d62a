/*
 * Collects items of type S in a shared list and, on one background thread at a fixed period,
 * drains them. It turns each drained batch into a T through the subclass's processBatch and hands
 * that T to a BatchHandler. A handler that returns false puts the drained items back, so the next
 * tick retries them. The schedule starts in the constructor, and stop ends it.
 */
package com.netease.glfacedetect.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class BatchProcessor<S ,T>{


    /**
     * This is a single thread, so flushes never overlap, and processBatch and the handler always
     * run on this thread.
     */
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    public List<S> pending = Collections.synchronizedList(new ArrayList<S>());
    private BatchHandler<T> callback;

    public void stop(){
        executor.shutdown();
    }

    public BatchProcessor(long delay,long interval){
        // Field initializers run before the constructor body, so flushTask is already set here
        // even though it is declared further down.
        executor.scheduleAtFixedRate(flushTask,delay,interval, TimeUnit.MILLISECONDS);
    }
    public BatchProcessor(long interval) {
        this(0,interval);
    }

    private final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            List<S> toProcess = null;

            // The copy and the clear happen under the list's own lock, which is also the lock the
            // synchronized list uses for add. An add from another thread therefore lands in this
            // batch or the next one, and never between the two steps.
            synchronized (pending) {
                if (!pending.isEmpty()) {
                    toProcess = new ArrayList<S>(pending);
                    pending.clear();
                }
            }

            if (toProcess != null && !toProcess.isEmpty()) {
                // When no callback is set, the drained items are not put back, so they are
                // dropped.
                if (callback != null) {
                    // If processBatch or handle throws, the scheduled executor cancels all later
                    // runs and this batch is lost.
                    if (!callback.handle(processBatch(toProcess))) {
                        // Retried items go after anything added since the drain, so batch order is
                        // not kept across a failed handle.
                        pending.addAll(toProcess);
                    }
                }
            }
        }
    };
    public void setCallback(BatchHandler<T> handler) {
        this.callback = handler;
    }
    public abstract T processBatch(List<S> tasks);



    public interface BatchHandler<T> {
        boolean handle(T result);
    }
}
