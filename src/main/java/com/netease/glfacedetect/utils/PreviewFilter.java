/*
 * Wraps an OesTextureRenderer and passes drawFrame calls straight to it, returning its output
 * texture or -1. When a preview is given, the filter registers itself as that preview's frame
 * callback. release frees the renderer's GL objects, so it belongs on the thread that holds the GL
 * context.
 */
package com.netease.glfacedetect.utils;

import android.content.Context;

import com.netease.glfacedetect.video.CameraPreview;
import com.netease.glfacedetect.video.cameraview.Camera2;
import com.netease.glfacedetect.video.cameraview.FrameCallback;

public class PreviewFilter implements FrameCallback {

    private OesTextureRenderer renderer;
    public PreviewFilter(Context context, CameraPreview preview) {
        renderer = new OesTextureRenderer(context);
        if (preview != null)
            preview.setFrameCallback(this);
    }
    public int drawFrame(int texture, int width, int height, int mode, boolean mirror) {
        return renderer.drawFrame(texture, width, height, mode, mirror);
    }

    @Override
    public void onFrame(Camera2 camera, byte[] data, long time) {

    }
    public void release() {
        if (renderer != null) {
            renderer.release();
        }
    }
}
