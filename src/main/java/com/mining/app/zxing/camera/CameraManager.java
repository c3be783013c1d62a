package com.mining.app.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.netease.ccrecordlive.application.AppContext;

import java.io.IOException;

/**
 * The back camera used for QR scanning, shown in portrait: opens it on a preview surface, starts
 * and stops the preview, hands single preview frames and auto-focus results to a handler, and
 * turns a frame into the luminance source of the scan box (the centred square the viewfinder
 * draws).
 */
public final class CameraManager {

    private static final float FRAME_SCALE = 0.7f;

    private static CameraManager cameraManager;

    private final Context context;
    private final PreviewCallback previewCallback = new PreviewCallback();
    private final AutoFocusCallback autoFocusCallback = new AutoFocusCallback();
    private Camera camera;
    private Point cameraResolution;
    private Rect framingRect;
    private boolean previewing;

    public static synchronized CameraManager get() {
        if (cameraManager == null) {
            cameraManager = new CameraManager(AppContext.getInstance());
        }
        return cameraManager;
    }

    private CameraManager(Context context) {
        this.context = context;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            cameraResolution = size == null ? new Point(640, 480) : new Point(size.width, size.height);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewCallback.setHandler(null, 0);
            autoFocusCallback.setHandler(null, 0);
            previewing = false;
        }
    }

    /**
     * The next preview frame is sent to handler as message what (arg1 width, arg2 height, obj the
     * YUV bytes).
     */
    public void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            previewCallback.setHandler(handler, what);
            previewCallback.setResolution(cameraResolution);
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    public void requestAutoFocus(Handler handler, int what) {
        if (camera != null && previewing) {
            autoFocusCallback.setHandler(handler, what);
            try {
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                // Fixed-focus cameras refuse; scanning goes on without focus.
            }
        }
    }

    /**
     * The scan box on screen: a centred square of 70% of the screen width.
     */
    public Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int side = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * FRAME_SCALE);
            int left = (metrics.widthPixels - side) / 2;
            int top = (metrics.heightPixels - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * The luminance of the centred square of a portrait frame (width x height, Y plane first).
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        int side = (int) (Math.min(width, height) * FRAME_SCALE);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new PlanarYUVLuminanceSource(data, width, height, left, top, side, side, false);
    }
}
