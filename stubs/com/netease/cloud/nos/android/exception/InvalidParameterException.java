/*
 * Stand-in for the upload SDK (NOS): thrown when an upload cannot start from what it was given
 * (no file, no bucket, object name or token, no callback, no upload server set).
 */
package com.netease.cloud.nos.android.exception;

public class InvalidParameterException extends Exception {

    public InvalidParameterException(String message) {
        super(message);
    }
}
