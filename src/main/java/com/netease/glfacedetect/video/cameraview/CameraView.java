package com.netease.glfacedetect.video.cameraview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * Shows the camera preview, filling the view without stretching (the middle of the upright image).
 * It knows the id of the camera shown (-1 while none is open) and tells its SurfaceListener when
 * its texture can take the preview.
 */
public class CameraView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface SurfaceListener {
        void onSurfaceAvailable(SurfaceTexture surface);

        void onSurfaceDestroyed();
    }

    private volatile int cameraId = -1;
    private int uprightWidth;
    private int uprightHeight;
    private SurfaceListener surfaceListener;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setSurfaceListener(SurfaceListener listener) {
        this.surfaceListener = listener;
    }

    /**
     * The size of the preview as shown, i.e. turned upright.
     */
    public void setPreviewSize(int uprightWidth, int uprightHeight) {
        this.uprightWidth = uprightWidth;
        this.uprightHeight = uprightHeight;
        post(new Runnable() {
            @Override
            public void run() {
                updateTransform();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateTransform();
    }

    private void updateTransform() {
        int w = getWidth(), h = getHeight();
        if (w == 0 || h == 0 || uprightWidth == 0 || uprightHeight == 0) {
            return;
        }
        // The texture is stretched to the view; scale one side back so the image keeps its shape.
        float scale = Math.max((float) w / uprightWidth, (float) h / uprightHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(uprightWidth * scale / w, uprightHeight * scale / h, w / 2f, h / 2f);
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (surfaceListener != null) {
            surfaceListener.onSurfaceAvailable(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (surfaceListener != null) {
            surfaceListener.onSurfaceDestroyed();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
