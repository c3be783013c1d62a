/*
 * Runs posted callbacks either on a dedicated background HandlerThread or on the Android main
 * looper, chosen per call by a flag. The constructor starts the thread and builds both Handlers.
 * If no background handler could be made, background work falls back to the main handler. finalize
 * quits the background thread when the invoker is garbage collected.
 */
package com.netease.cc.common.tcp.helper;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.netease.cc.common.log.Log;

public class TcpResponseInvoker {
    private HandlerThread mBackgroundHandlerThread;
    private Handler mBackgroundHandler;
    private Handler mMainHandler;
    public static String LOG_TAG = "TcpResponseInvoker";

    public TcpResponseInvoker() {
        mBackgroundHandlerThread = null;
        mBackgroundHandler = null;
        mMainHandler = null;
        init();
    }

    @Override
    protected void finalize() {
        if (mBackgroundHandlerThread != null) {
            mBackgroundHandlerThread.quit();
            Log.e(LOG_TAG, "mBackgroundHandlerThread quit", true);
        }
    }

    public void post(boolean isRunBackground, Runnable r) {
        if (isRunBackground) {
            mBackgroundHandler.post(r);
        } else {
            mMainHandler.post(r);
        }
    }

    public Thread getBackgroundThread() {
        return mBackgroundHandlerThread;
    }


    private void init() {
        Log.e(LOG_TAG, "init " + this, true);
        try {
            mBackgroundHandlerThread = new HandlerThread("TcpResponseInvokerBackgroundThread");
            if (mBackgroundHandlerThread != null) {
                // The thread must be started before getLooper is called, because getLooper waits
                // until the thread's looper exists.
                mBackgroundHandlerThread.start();
                mBackgroundHandler = new Handler(mBackgroundHandlerThread.getLooper());
            }

            mMainHandler = new Handler(Looper.getMainLooper());

            // In this fallback, posts flagged for the background run on the main thread instead.
            if (mBackgroundHandler == null) {
                mBackgroundHandler = mMainHandler;
                Log.e(LOG_TAG, "mBackgroundHandler = mMainHandler", true);
            }
            if (mMainHandler == null) {
                Log.e(LOG_TAG, "mMainHandler is null", true);
            }

            Log.e(LOG_TAG,
                    "init end \n" + mBackgroundHandlerThread + "\n" + mMainHandler, true);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), true);
        }
    }
}
