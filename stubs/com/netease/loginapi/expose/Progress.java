/*
 * Stand-in for the login SDK (URS): told on the main thread when a request starts and ends.
 */
package com.netease.loginapi.expose;

public interface Progress {

    void onProgress();

    void onDone(boolean success);
}
