/*
 * Stand-in for the login SDK (URS): the error detail when a request could not reach the login
 * server or could not be sent.
 */
package com.netease.loginapi.expose;

public class URSException extends Exception {

    public URSException(String message) {
        super(message);
    }

    public URSException(Throwable cause) {
        super(cause);
    }
}
