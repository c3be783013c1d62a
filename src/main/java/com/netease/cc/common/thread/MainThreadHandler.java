/*
 * Posts runnables to the main thread's message queue through one static Handler bound to the main
 * Looper, and can remove them again.
 */
package com.netease.cc.common.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MainThreadHandler {
    private static Handler handler;
    static {
        handler = new Handler(Looper.getMainLooper());
    }

    public static boolean isMainThread(){
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * 提交一个任务到主线程的队列，等待框架调度执行
     * @param run
     * 任务
     */
    public static void post(Runnable run) {
        // Even with zero delay the task is queued, so on the main thread it runs after the current
        // work returns, not inline.
        postDelayed(run, 0);
    }

    /**
     * 提交一个延时任务到主线程的队列，等待框架调度执行
     * @param run
     * 任务
     */
    public static void postDelayed(Runnable run, long delayMillis) {
        postDelayedWithToken(run, delayMillis, null);
    }

    /**
     * 提交一个延时任务到主线程的队列，等待框架调度执行
     * @param run
     * 任务
     * @param token
     * 不为空时，其hashCode作为消息的what
     */
    private static void postDelayedWithToken(Runnable run, long delayMillis, Object token) {
        if(handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        // The runnable becomes the message callback, which is why removeCallbacks(run) can later
        // drop it from the queue.
        Message msg = Message.obtain(handler, run);
        if (token != null) {
            msg.what = token.hashCode();
        }
        handler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * 移除队列中的任务
     * @param run
     * 任务
     */
    public static void removeCallbacks(Runnable run) {
        if(run == null || handler == null){
            return;
        }
        handler.removeCallbacks(run);
    }
}
