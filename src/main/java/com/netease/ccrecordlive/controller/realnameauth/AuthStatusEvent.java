/*
 * Event posted after saving a real-name status; carries the status and the reply's time stamp.
 */
package com.netease.ccrecordlive.controller.realnameauth;

public class AuthStatusEvent {
    public int status;
    public int stamp;

    public AuthStatusEvent(int status, int stamp) {
        this.status = status;
        this.stamp = stamp;
    }

    public boolean isSuccess() {
        return status == RealNameInfo.AUTH_SUCCESS;
    }
}
