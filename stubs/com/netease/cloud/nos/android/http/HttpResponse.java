/*
 * Stand-in for the upload SDK (NOS): the answer of one upload request: the HTTP status (-1 when
 * no answer came) and the body, or the failure's text.
 */
package com.netease.cloud.nos.android.http;

public class HttpResponse {

    private final int statusCode;
    private final String body;

    public HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
