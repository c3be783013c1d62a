/*
 * Stand-in for the upload SDK (NOS): a running step that can be stopped.
 */
package com.netease.cloud.nos.android.task;

public interface CancelableTask {

    void cancel();
}
