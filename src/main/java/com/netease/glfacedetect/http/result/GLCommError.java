/*
 * Holds why a request failed, as a reason plus, depending on the factory used, an HTTP status or
 * the throwable behind it; the no-argument constructor gives unknown with neither. All fields are
 * final, so an error never changes once made.
 */
package com.netease.glfacedetect.http.result;

/**
 * Why a request got no usable answer, with the failure behind it.
 */
public class GLCommError {

    public enum Reason {
        unknown, url_malformed, http_not_ok, network, timeout
    }

    private final Reason reason;
    private final int httpCode;
    private final Throwable cause;

    public GLCommError() {
        this(Reason.unknown, 0, null);
    }

    private GLCommError(Reason reason, int httpCode, Throwable cause) {
        this.reason = reason;
        this.httpCode = httpCode;
        this.cause = cause;
    }

    public static GLCommError url_malformed(Throwable cause) {
        return new GLCommError(Reason.url_malformed, 0, cause);
    }

    /**
     * Only this factory sets httpCode; the others leave it 0, and toString prints it only for
     * http_not_ok.
     */
    public static GLCommError http_not_ok(int code) {
        return new GLCommError(Reason.http_not_ok, code, null);
    }

    public static GLCommError network(Throwable cause) {
        return new GLCommError(Reason.network, 0, cause);
    }

    public static GLCommError timeout(Throwable cause) {
        return new GLCommError(Reason.timeout, 0, cause);
    }

    public Reason getReason() {
        return reason;
    }

    @Override
    public String toString() {
        // For example, http_not_ok(404) prints "http_not_ok 404", and network(e) prints "network:
        // " followed by e's own toString.
        return reason + (reason == Reason.http_not_ok ? " " + httpCode : "") + (cause != null ? ": " + cause : "");
    }
}
