/*
 * Stand-in for the upload SDK (NOS): told the answer of an HttpQuery.
 */
package com.netease.cloud.nos.android.task;

import com.netease.cloud.nos.android.http.HttpResponse;

public interface ResponseListener {

    void onResponse(HttpResponse response);
}
