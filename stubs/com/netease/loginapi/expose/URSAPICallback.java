/*
 * Stand-in for the login SDK (URS): the result callback of every request, called on the main
 * thread. onError gets the error type (1 server refused, 2 network, 3 SDK not set up), the code
 * (the server's code, 2002 for a failed connection, -1 when no server is set), a description,
 * and a detail object (SmsUnlockCode, URSErrorInfo or URSException, never null).
 */
package com.netease.loginapi.expose;

public interface URSAPICallback {

    void onSuccess(URSAPI api, Object response, Object extra);

    void onError(URSAPI api, int errorType, int code, String description, Object detail, Object extra);
}
