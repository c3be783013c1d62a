package com.netease.glfacedetect.thread;

import android.os.HandlerThread;

/**
 * One started background thread with a looper, for the SDK's file work (saving frames, zipping).
 */
public class BackgroundThread extends HandlerThread {

    private static BackgroundThread instance;

    private BackgroundThread() {
        super("GLFaceDetect-background");
    }

    public static synchronized BackgroundThread getInstance() {
        if (instance == null) {
            instance = new BackgroundThread();
            instance.start();
        }
        return instance;
    }
}
