package com.netease.glfacedetect.video.cameraview;

/**
 * A camera failure: reason 1 the camera could not be opened, 2 its preview could not start.
 */
public class CameraException extends Exception {

    public static final int REASON_OPEN_FAILED = 1;
    public static final int REASON_PREVIEW_FAILED = 2;

    private final int reason;

    public CameraException(int reason, String message, Throwable cause) {
        super(message, cause);
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }
}
