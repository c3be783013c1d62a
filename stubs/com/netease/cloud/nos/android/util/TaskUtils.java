/*
 * Stand-in for the upload SDK (NOS): releases a waiter of an upload step.
 */
package com.netease.cloud.nos.android.util;

import java.util.concurrent.CountDownLatch;

public class TaskUtils {

    public static void countDown(CountDownLatch latch) {
        if (latch != null) {
            latch.countDown();
        }
    }
}
