/*
 * Runs submitted tasks one at a time, in submission order, on a single shared background thread.
 */
package com.netease.cc.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 集中处理逻辑线程
 */
public class BackgroundExecutor {

    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
