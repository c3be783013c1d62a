/*
 * Stand-in for the upload SDK (NOS): the upload callback, called on the main thread:
 * a(fileParam, oldContext, newContext) when an upload context is made for the file,
 * a(fileParam, sent, total) as bytes go out, then one of a(done), b(failed), c(cancelled).
 */
package com.netease.cloud.nos.android.task;

public interface c {

    void a(Object fileParam, String oldContext, String newContext);

    void a(Object fileParam, long current, long total);

    void a(b_2 result);

    void b(b_2 result);

    void c(b_2 result);
}
