package com.netease.glfacedetect.video.cameraview;

/**
 * Told of each camera frame as NV21 bytes, with the time it came (System.currentTimeMillis()).
 */
public interface FrameCallback {
    void onFrame(Camera2 camera, byte[] nv21, long timestampMs);
}
