package com.netease.glfacedetect.video.core;

/**
 * Entry of the SDK's video core, called by the host before a verification. The camera and the
 * encoder are opened per capture by CameraPreview, so nothing has to be made ready up front.
 */
public class VideoCore {

    public static void prepare() {
    }
}
