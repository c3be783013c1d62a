/*
 * Stand-in for the upload SDK (NOS): the outcome of one upload, handed to the callback: a() the
 * file parameter the upload was started with, b() the HTTP status (-1 when no answer came), c()
 * the server's answer or the failure's text.
 */
package com.netease.cloud.nos.android.task;

public class b_2 {

    private final Object fileParam;
    private final int httpCode;
    private final String response;

    public b_2(Object fileParam, int httpCode, String response) {
        this.fileParam = fileParam;
        this.httpCode = httpCode;
        this.response = response;
    }

    public Object a() {
        return fileParam;
    }

    public int b() {
        return httpCode;
    }

    public String c() {
        return response;
    }
}
