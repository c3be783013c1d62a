/*
 * Owns the decode looper. The constructor fixes the hints: QR only, with finder points forwarded
 * to the host's viewfinder when it has one. run creates the DecodeHandler, and getHandler blocks
 * callers until that handler exists.
 */
package com.mining.app.zxing.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.mining.app.zxing.view.ViewfinderView;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The thread frames are decoded on (QR codes only); found finder points go to the viewfinder.
 */
final class DecodeThread extends Thread {

    private final CaptureHandler captureHandler;
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(CaptureHandler captureHandler, final CaptureHost host) {
        this.captureHandler = captureHandler;
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        // Called on the decode thread while a frame is decoded, which is why ViewfinderView guards
        // its point list with a lock.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
            @Override
            public void foundPossibleResultPoint(ResultPoint point) {
                ViewfinderView view = host.getViewFinderView();
                if (view != null) {
                    view.addPossibleResultPoint(point);
                }
            }
        });
    }

    Handler getHandler() {
        try {
            // Blocks until run has counted down; if the wait is interrupted first, null may be
            // returned.
            handlerInitLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        // prepare must come before the handler, which binds to this thread's looper; loop then
        // blocks until QUIT.
        Looper.prepare();
        handler = new DecodeHandler(captureHandler, hints);
        handlerInitLatch.countDown();
        Looper.loop();
    }
}
