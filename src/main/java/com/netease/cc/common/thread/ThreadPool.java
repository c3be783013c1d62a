/*
 * Holds three static executors shared by the whole process and exposes one submit method for each.
 */
package com.netease.cc.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

public class ThreadPool {
    /**
     * singleExecutor and serialExecutor are built with identical arguments, a size of 1 and an
     * unbounded LinkedBlockingQueue, and are kept separate so that tasks on one do not wait behind
     * the other.
     */
    private static ExecutorService singleExecutor = new CustomThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());

    /**
     * A SynchronousQueue stores no tasks, so each submission must be handed straight to a thread.
     */
    private static ExecutorService cachedExecutor = new CustomThreadPoolExecutor(0, 128, 60, TimeUnit.SECONDS, new SynchronousQueue<>());

    private static ExecutorService serialExecutor = new CustomThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    /**
     * 缓存线程池，最大支持128个并发线程
     * @param task
     * 任务
     */
    public static void executeCached(Runnable task){
        cachedExecutor.execute(task);
    }

    /**
     * 单个线程池，任务按顺序在异步线程执行
     * @param task
     * 任务
     */
    public static void executeSingle(Runnable task) {
        singleExecutor.execute(task);
    }

    /**
     * 串行线程池，任务按顺序在异步线程执行
     * @param task
     * 任务
     */
    public static void executeSerial(Runnable task) {
        serialExecutor.execute(task);
    }
}
