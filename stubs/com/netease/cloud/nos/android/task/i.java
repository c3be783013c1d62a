/*
 * Stand-in for the upload SDK (NOS): where a file goes: c(bucket), d(object name), b(upload token),
 * a(content type).
 */
package com.netease.cloud.nos.android.task;

public class i {

    String bucket;
    String objectName;
    String token;
    String contentType;

    public void c(String bucket) {
        this.bucket = bucket;
    }

    public void d(String objectName) {
        this.objectName = objectName;
    }

    public void b(String token) {
        this.token = token;
    }

    public void a(String contentType) {
        this.contentType = contentType;
    }
}
