/*
 * Stand-in for the upload SDK (NOS): a started upload; a() cancels it.
 */
package com.netease.cloud.nos.android.task;

public class g {

    private final CancelableTask query;

    g(CancelableTask query) {
        this.query = query;
    }

    public void a() {
        query.cancel();
    }
}
