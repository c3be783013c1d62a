package com.netease.cc.common.okhttp.utils;

import java.util.Locale;

import okhttp3.Response;

/**
 * The type Http exception.
 */
public final class HttpException extends Exception {

    private int code;
    private String message;
    private String body;

    /**
     * Instantiates a new Http exception.
     */
    public HttpException() {
        super();
    }

    /**
     * Instantiates a new Http exception.
     *
     * @param detailMessage the detail message
     */
    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Instantiates a new Http exception.
     *
     * @param detailMessage the detail message
     * @param throwable     the throwable
     */
    public HttpException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Instantiates a new Http exception.
     *
     * @param throwable the throwable
     */
    public HttpException(Throwable throwable) {
        super(throwable);
    }

    /**
     * With response.
     *
     * @param response the response
     * @return the http exception
     */
    public HttpException withResponse(Response response) {
        if (response != null) {
            code = response.code();
            message = response.message();
            try {
                body = response.body().string();
            } catch (Exception e) {
                body = "";
            }
        }
        return this;
    }

    /**
     * Code int.
     *
     * @return the int
     */
    public int code() {
        return code;
    }

    /**
     * Message string.
     *
     * @return the string
     */
    public String message() {
        return message;
    }

    /**
     * Body string.
     *
     * @return the string
     */
    public String body() {
        return body;
    }

    @Override
    public String toString() {
        String msg = getLocalizedMessage();
        return String.format(Locale.getDefault(), "%s: %s{code=%d, message='%s', body='%s'}", getClass().getName(), msg == null ? "" :
                msg + " ", code, message, body == null ? null : body.replaceAll("\n", ""));
    }
}
