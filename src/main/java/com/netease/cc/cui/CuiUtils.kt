/*
 * Reports errors either by throwing them or by logging a warning. It also provides a main-thread
 * check that reports through the same path.
 */
@file:JvmName("CuiUtils")

package com.netease.cc.cui

import android.os.Looper
import android.util.Log

/**
 * Private and never reassigned, so reportError always rethrows and the logging branch is not
 * reached.
 */
private var throwOnError: Boolean = true

fun reportError(throwable: Throwable) {
    if (throwOnError) {
        throw throwable
    }
    Log.w("CUI_UTILS", "遇到错误 ${throwable.message} ")
    throwable.printStackTrace()
}

fun assertMainThread(message: String = "当前线程不是主线程，请在主线程上调用") {
    val looper = Looper.getMainLooper()
    // Compares thread identity with the main looper's thread. Any background caller gets an
    // IllegalArgumentException reported.
    if (looper.thread != Thread.currentThread()) {
        reportError(IllegalArgumentException(message))
    }
}
