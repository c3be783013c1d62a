/*
 * Drives the scan loop on the main thread as a three-state machine. The constructor starts the
 * decode thread and the preview, and restartPreview then asks for the first frame and for focus.
 * Each miss reported by the decode thread asks for one more frame, while a hit stops the loop
 * until the host calls restartPreview. Auto-focus repeats itself only in PREVIEW, and quit tears
 * the loop down.
 */
package com.mining.app.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.Result;
import com.mining.app.zxing.camera.CameraManager;

/**
 * Runs a scan on the main thread: starts the camera preview and a decode thread, asks for frames
 * and auto-focus, passes a decoded code to the host and asks for the next frame after a miss.
 */
public final class CaptureHandler extends Handler {

    /**
     * DECODE and QUIT go to the decode thread's handler; the others come back to this one.
     */
    static final int AUTO_FOCUS = 1;
    static final int DECODE = 2;
    static final int DECODE_SUCCEEDED = 3;
    static final int DECODE_FAILED = 4;
    static final int QUIT = 5;

    static final String BARCODE_BITMAP = "barcode_bitmap";

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final CaptureHost host;
    private final DecodeThread decodeThread;
    private State state;

    public CaptureHandler(CaptureHost host) {
        super(Looper.getMainLooper());
        this.host = host;
        decodeThread = new DecodeThread(this, host);
        decodeThread.start();
        // SUCCESS here is what lets the restartPreview call below start the first scan.
        // startPreview has to come first, since frame and focus requests are ignored until the
        // preview runs.
        state = State.SUCCESS;
        CameraManager.get().startPreview();
        restartPreview();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case AUTO_FOCUS:
                if (state == State.PREVIEW) {
                    CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case DECODE_SUCCEEDED:
                // Leaving PREVIEW stops the auto-focus loop, and no frame is requested until
                // restartPreview is called.
                state = State.SUCCESS;
                Bundle bundle = message.getData();
                Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable(BARCODE_BITMAP);
                host.onDecodeResult((Result) message.obj, barcode);
                break;
            case DECODE_FAILED:
                state = State.PREVIEW;
                CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
                break;
            default:
                break;
        }
    }

    /**
     * Scans again after a decoded code has been handled.
     */
    public void restartPreview() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
            CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
            host.drawViewfinder();
        }
    }

    public void quit() {
        state = State.DONE;
        CameraManager.get().stopPreview();
        Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Drops results the decode thread posted before it stopped, so the host gets none after
        // quit; a queued AUTO_FOCUS finds state DONE and does nothing.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
