/*
 * Delivers one preview frame per request: setHandler and setResolution arm it, the camera calls
 * onPreviewFrame, and the frame goes out as a single message before the callback disarms itself.
 */
package com.mining.app.zxing.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * Hands one preview frame to the handler that asked for it.
 */
final class PreviewCallback implements Camera.PreviewCallback {

    private Handler handler;
    private int what;
    private Point resolution;

    void setHandler(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    void setResolution(Point resolution) {
        this.resolution = resolution;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (handler != null && resolution != null) {
            Message message = handler.obtainMessage(what, resolution.x, resolution.y, data);
            message.sendToTarget();
            // Disarmed so that frames arriving before the next request are dropped.
            handler = null;
        }
    }
}
