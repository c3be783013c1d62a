package com.netease.glfacedetect.video.logging;

import android.util.Log;

import java.util.Map;

/**
 * Statistics events of the SDK. No statistics service is wired in, so an event is written to
 * logcat with its fields.
 */
public class Logger {

    public static void logEvent(String event, Map<String, Object> fields) {
        Log.i("GLFaceDetect/stat", event + " " + fields);
    }
}
