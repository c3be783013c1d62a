/*
 * Wraps android.hardware.Camera for one preview. open() picks a camera by facing, sets the
 * supported preview size nearest in area to the one asked for, and records the size and sensor
 * orientation actually in effect. startPreview() then binds a SurfaceTexture and a frame callback,
 * and stopPreview() and release() undo these in turn. The getters report the last opened camera;
 * release() resets only the camera id.
 */
package com.netease.glfacedetect.video.cameraview;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;
import java.util.List;

/**
 * The camera device: opens the front (or back) camera at the preview size nearest the one asked
 * for, sends its preview to a texture and hands each preview frame (NV21) to a callback, on the
 * looper of the thread that opened it.
 * <p>
 * Under Robolectric the device is android.hardware.Camera's stand-in (ShadowCamera): the tests give
 * it a camera with ShadowCamera.addCameraInfo and feed frames with invokePreviewCallback.
 */
public class Camera2 {

    /**
     * Null until open() succeeds and again after release(); isOpen() reads this.
     */
    private Camera camera;
    private int cameraId = -1;
    private boolean front;
    private int orientation;
    private int width;
    private int height;

    public void open(boolean front, int preferredWidth, int preferredHeight) throws CameraException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = -1;
        try {
            int wanted = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == wanted) {
                    id = i;
                    break;
                }
            }
            // With no camera of the wanted facing, camera 0 is used and its info reread, so
            // isFront() can differ from what was asked for.
            if (id == -1 && Camera.getNumberOfCameras() > 0) {
                id = 0;
                Camera.getCameraInfo(id, info);
            }
            if (id == -1) {
                throw new CameraException(CameraException.REASON_OPEN_FAILED, "no camera", null);
            }
            camera = Camera.open(id);
        } catch (CameraException e) {
            throw e;
        } catch (Exception e) {
            throw new CameraException(CameraException.REASON_OPEN_FAILED, "open camera " + id, e);
        }
        cameraId = id;
        this.front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        this.orientation = info.orientation;
        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = nearest(parameters.getSupportedPreviewSizes(), preferredWidth, preferredHeight);
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            camera.setParameters(parameters);
            // Read back after setting, so width and height hold the size the camera accepted, not
            // the one asked for.
            Camera.Size previewSize = camera.getParameters().getPreviewSize();
            width = previewSize.width;
            height = previewSize.height;
            // A portrait screen shows the sensor's landscape image turned upright.
            camera.setDisplayOrientation(this.front ? (360 - orientation) % 360 : orientation);
        } catch (Exception e) {
            // The camera was opened above, so it is released before the failure is reported.
            release();
            throw new CameraException(CameraException.REASON_OPEN_FAILED, "configure camera " + id, e);
        }
    }

    /**
     * Picks the size whose pixel count is closest to width*height; ties keep the earlier size, and
     * a null or empty list gives null. Example: asked 640x480 (307200), 1280x720 differs by 614400
     * and 352x288 by 205824, so 352x288 wins.
     */
    private static Camera.Size nearest(List<Camera.Size> sizes, int width, int height) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (best == null || Math.abs(size.width * size.height - width * height)
                        < Math.abs(best.width * best.height - width * height)) {
                    best = size;
                }
            }
        }
        return best;
    }

    public void startPreview(SurfaceTexture target, Camera.PreviewCallback callback) throws CameraException {
        try {
            camera.setPreviewTexture(target);
            camera.setPreviewCallback(callback);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            throw new CameraException(CameraException.REASON_PREVIEW_FAILED, "start preview", e);
        }
    }

    public void stopPreview() {
        if (camera != null) {
            // The callback is cleared before stopping so no frame reaches it after the preview
            // ends.
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }

    public void release() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
        // Reset even when no camera was open, so calling release() twice is harmless.
        cameraId = -1;
    }

    public boolean isOpen() {
        return camera != null;
    }

    public int getCameraId() {
        return cameraId;
    }

    public boolean isFront() {
        return front;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
