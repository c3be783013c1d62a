package com.netease.glfacedetect.video;

/**
 * Told of each camera frame on the camera thread: the frame's texture (-1 when the frame is not in a
 * GL texture), its transform matrix and its size as the camera gives it (landscape, e.g. 640 x 480).
 * Returns the texture to show.
 */
public interface FrameListener {
    int onFrame(int texId, float[] matrix, int width, int height);
}
