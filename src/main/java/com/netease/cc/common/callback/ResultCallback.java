/*
 * Callback that receives a single pass or fail boolean from an operation.
 */
package com.netease.cc.common.callback;

public interface ResultCallback {
    void onResult(boolean result);
}
