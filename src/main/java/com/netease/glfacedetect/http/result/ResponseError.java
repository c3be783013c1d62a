/*
 * Holds either a GLCommError or a plain message. Each constructor sets one and leaves the other
 * null, so callers tell the kind by which getter is non-null.
 */
package com.netease.glfacedetect.http.result;

public class ResponseError {
    private final GLCommError commError;
    private final String message;

    public ResponseError(GLCommError errorMessage) {
        commError = errorMessage;
        message = null;
    }

    public ResponseError(String message) {
        commError = null;
        this.message = message;
    }

    public final GLCommError getCommError() {
        return commError;
    }

    public final String getMessage() {
        return message;
    }
}
