package com.mining.app.zxing.camera;

import android.hardware.Camera;
import android.os.Handler;

/**
 * Tells the handler, 1.5 s after each focus, that it is time to focus again.
 */
final class AutoFocusCallback implements Camera.AutoFocusCallback {

    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    private Handler handler;
    private int what;

    void setHandler(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            handler.sendMessageDelayed(handler.obtainMessage(what, success), AUTO_FOCUS_INTERVAL_MS);
            handler = null;
        }
    }
}
