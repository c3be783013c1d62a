/*
 * Thin wrappers over android.util.Log at info, debug, warn and error level; each prefixes the
 * caller's tag with "GLFaceDetect/", so every SDK line shares one logcat prefix.
 */
package com.netease.glfacedetect.video.log;

import android.util.Log;

/**
 * The SDK's log, written to logcat under the tag "GLFaceDetect/<tag>".
 */
public class Logger {

    private static String tag(String tag) {
        return "GLFaceDetect/" + tag;
    }

    public static void log(String tag, String message) {
        Log.i(tag(tag), message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag(tag), message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag(tag), message);
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag(tag), message, error);
    }
}
