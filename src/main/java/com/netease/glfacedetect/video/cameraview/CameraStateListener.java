package com.netease.glfacedetect.video.cameraview;

/**
 * Told on the main thread of the camera's and the recorder's outcomes; each method does nothing
 * unless overridden.
 */
public abstract class CameraStateListener {

    public void onRecordSuccess(RecordResult result) {
    }

    public void onRecordError(RecordResult result, Throwable exception) {
    }

    public void onCameraError(CameraException error) {
    }
}
