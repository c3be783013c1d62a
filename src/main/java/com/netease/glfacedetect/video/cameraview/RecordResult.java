package com.netease.glfacedetect.video.cameraview;

/**
 * A finished (or failed) recording: the file and how many frames it holds.
 */
public class RecordResult {

    public final String path;
    public final int frameCount;

    public RecordResult(String path, int frameCount) {
        this.path = path;
        this.frameCount = frameCount;
    }
}
