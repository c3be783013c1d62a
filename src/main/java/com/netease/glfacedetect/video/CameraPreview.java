/*
 * The public calls bindView, pause, resume, recordVideo, stopRecording and release post their work
 * to the camera thread, so it runs there in the order called. The listener fields are volatile,
 * and each is read into a local once per use. The encoder, its path and its finish callback are
 * swapped together under the object's lock, because onPreviewFrame feeds the encoder while
 * recordVideo and finishRecording replace it. bindView must come first, since openCamera does
 * nothing without a view.
 */
package com.netease.glfacedetect.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Size;

import com.netease.glfacedetect.video.cameraview.Camera2;
import com.netease.glfacedetect.video.cameraview.CameraException;
import com.netease.glfacedetect.video.cameraview.CameraStateListener;
import com.netease.glfacedetect.video.cameraview.CameraView;
import com.netease.glfacedetect.video.cameraview.FrameCallback;
import com.netease.glfacedetect.video.cameraview.RecordCallbacks;
import com.netease.glfacedetect.video.cameraview.RecordResult;
import com.netease.glfacedetect.video.log.Logger;

/**
 * The capture core: runs the camera on a thread of its own (post() runs work there), shows its
 * preview in a CameraView and hands each frame (NV21) first to the face recognizer, then to the
 * frame callback, to the recorder while one runs, and last to the frame listener. A recording is
 * an H.264 MP4 of the frames (see VideoEncoder) that stops by itself after its length. Outcomes go
 * to the CameraStateListener on the main thread.
 */
public class CameraPreview implements Camera.PreviewCallback {

    private static final String TAG = "CameraPreview";
    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 480;

    public static class Builder {
        private Context context;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }
    }

    private final Context context;
    private final HandlerThread thread;
    private final Handler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Camera2 camera = new Camera2();
    /**
     * This is an identity 4x4 matrix, passed unchanged with every frame to the frame listener.
     */
    private final float[] matrix = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    /**
     * Setters may run on any thread; copying the field to a local before each call means a
     * listener cleared in between is never called through null.
     */
    private volatile FrameListener frameListener;
    private volatile FrameCallback faceRecognizer;
    private volatile FrameCallback frameCallback;
    private volatile CameraStateListener stateListener;

    private CameraView view;
    private boolean front = true;
    private Size size;
    /**
     * pause and resume change this on the caller's thread; resume does nothing unless pause came
     * first, so two resumes in a row post only one open.
     */
    private boolean paused;
    /**
     * openCamera makes this preview target of its own when the view has no surface yet; it is kept
     * for later opens and released only by release().
     */
    private SurfaceTexture ownTexture;
    private SurfaceTexture previewTarget;

    private VideoEncoder encoder;
    private String recordPath;
    private RecordCallbacks.OnRecordFinished onRecordFinished;
    /**
     * recordVideo posts this to end the recording after its length; it is the only caller of
     * finishRecording(true), so only a timed end runs the caller's onFinished.
     */
    private final Runnable recordTimeUp = new Runnable() {
        @Override
        public void run() {
            finishRecording(true);
        }
    };

    public CameraPreview(Builder builder) {
        this.context = builder.context;
        thread = new HandlerThread("GLFaceDetect-camera");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void setFrameListener(FrameListener listener) {
        this.frameListener = listener;
    }

    public void setStateListener(CameraStateListener listener) {
        this.stateListener = listener;
    }

    public void setFaceRecognizer(FrameCallback recognizer) {
        this.faceRecognizer = recognizer;
    }

    public void setFrameCallback(FrameCallback callback) {
        this.frameCallback = callback;
    }

    /**
     * Opens the camera (the front one when front is set) at the size nearest previewSize (640 x 480
     * when null) and shows it in view.
     */
    public void bindView(final CameraView view, boolean front, Size previewSize) {
        this.view = view;
        this.front = front;
        this.size = previewSize;
        view.setSurfaceListener(new CameraView.SurfaceListener() {
            @Override
            public void onSurfaceAvailable(final SurfaceTexture surface) {
                // This runs on the camera thread, ordered after openCamera. While the camera
                // previews to ownTexture, the preview moves to the view's new surface; if the
                // camera is not open yet, openCamera picks up the surface itself.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (camera.isOpen() && previewTarget != surface) {
                            camera.stopPreview();
                            startPreview(surface);
                        }
                    }
                });
            }

            @Override
            public void onSurfaceDestroyed() {
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                openCamera();
            }
        });
    }

    private void openCamera() {
        // Returning when bindView has not run or the camera is already open keeps repeated posts
        // from bindView or resume from opening twice.
        if (view == null || camera.isOpen()) {
            return;
        }
        try {
            // Without a size, 640 x 480 is asked for; a failed open is logged and reported to the
            // state listener on the main thread, and no preview is started.
            camera.open(front, size != null ? size.getWidth() : DEFAULT_WIDTH, size != null ? size.getHeight() : DEFAULT_HEIGHT);
        } catch (CameraException e) {
            Logger.error(TAG, "open camera", e);
            reportCameraError(e);
            return;
        }
        view.setCameraId(camera.getCameraId());
        view.setPreviewSize(camera.getHeight(), camera.getWidth());
        SurfaceTexture target = view.isAvailable() ? view.getSurfaceTexture() : null;
        if (target == null) {
            // Until the view can show it, the preview goes to a texture of our own, so that the
            // frames already come.
            if (ownTexture == null) {
                ownTexture = new SurfaceTexture(0);
            }
            target = ownTexture;
        }
        startPreview(target);
    }

    private void startPreview(SurfaceTexture target) {
        try {
            camera.startPreview(target, this);
            previewTarget = target;
        } catch (CameraException e) {
            Logger.error(TAG, "start preview", e);
            // On failure the camera is released and the view is given -1, as closeCamera does, so
            // a later openCamera starts from a closed camera.
            camera.release();
            view.setCameraId(-1);
            reportCameraError(e);
        }
    }

    private void reportCameraError(final CameraException e) {
        // The listener is called through mainHandler on the main thread, whatever thread failed,
        // and it is read when the post runs, not when the error happened.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CameraStateListener listener = stateListener;
                if (listener != null) {
                    listener.onCameraError(e);
                }
            }
        });
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera unused) {
        if (data == null) {
            return;
        }
        // All consumers get one timestamp, so the recognizer, the callback and the encoder see the
        // same time for the same frame.
        long now = System.currentTimeMillis();
        FrameCallback recognizer = faceRecognizer;
        if (recognizer != null) {
            recognizer.onFrame(camera, data, now);
        }
        FrameCallback callback = frameCallback;
        if (callback != null) {
            callback.onFrame(camera, data, now);
        }
        // The lock stops finishRecording or recordVideo from finishing or replacing the encoder
        // while this frame goes in; an encode failure drops only this frame.
        synchronized (this) {
            if (encoder != null) {
                try {
                    encoder.encode(data, now);
                } catch (Exception e) {
                    Logger.error(TAG, "encode frame", e);
                }
            }
        }
        FrameListener listener = frameListener;
        if (listener != null) {
            // The preview is drawn by the CameraView itself, so the frame is in no GL texture.
            listener.onFrame(-1, matrix, camera.getWidth(), camera.getHeight());
        }
    }

    /**
     * Closes the camera until resume().
     */
    public void pause() {
        // paused is set at once, while the close runs later on the camera thread after earlier
        // posts; closeCamera does not end a running recording.
        paused = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                closeCamera();
            }
        });
    }

    public void resume() {
        if (!paused) {
            return;
        }
        paused = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                openCamera();
            }
        });
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void closeCamera() {
        camera.release();
        previewTarget = null;
        if (view != null) {
            view.setCameraId(-1);
        }
    }

    /**
     * Ends the camera thread once the work posted before has run.
     */
    public void release() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ownTexture != null) {
                    ownTexture.release();
                    ownTexture = null;
                }
            }
        });
        // quitSafely still runs the texture release posted above and any other message already
        // due, but drops delayed ones, such as a pending recordTimeUp.
        thread.quitSafely();
    }

    /**
     * Records the frames to outputPath as an MP4 at bitRate bits/s for durationMs, then tells
     * onFinished and the state listener's onRecordSuccess.
     */
    public void recordVideo(final String outputPath, final int bitRate, final long durationMs,
                            final RecordCallbacks.OnRecordFinished onFinished) {
        // Any earlier recording is ended first, without its onFinished, so that only one encoder
        // exists at a time; before the camera reports a size, 640 x 480 is used.
        handler.post(new Runnable() {
            @Override
            public void run() {
                finishRecording(false);
                int width = camera.getWidth() > 0 ? camera.getWidth() : DEFAULT_WIDTH;
                int height = camera.getHeight() > 0 ? camera.getHeight() : DEFAULT_HEIGHT;
                try {
                    VideoEncoder started = new VideoEncoder(outputPath, width, height, bitRate,
                            camera.getOrientation());
                    synchronized (CameraPreview.this) {
                        encoder = started;
                        recordPath = outputPath;
                        onRecordFinished = onFinished;
                    }
                    // The timer starts once the encoder exists: with durationMs 5000,
                    // finishRecording(true) runs about 5 s later, calls onFinished and then tells
                    // the state listener.
                    handler.postDelayed(recordTimeUp, durationMs);
                } catch (final Exception e) {
                    Logger.error(TAG, "start recording", e);
                    // If the encoder cannot be made, nothing is recorded; the listener hears
                    // onRecordError with a result of 0 frames, and onFinished never runs.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CameraStateListener listener = stateListener;
                            if (listener != null) {
                                listener.onRecordError(new RecordResult(outputPath, 0), e);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Ends a running recording now; the state listener hears onRecordSuccess with what was recorded.
     */
    public void stopRecording() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                finishRecording(false);
            }
        });
    }

    private void finishRecording(boolean timeUp) {
        handler.removeCallbacks(recordTimeUp);
        final VideoEncoder finished;
        final String path;
        final RecordCallbacks.OnRecordFinished finishedCallback;
        // Taking and clearing all three under the lock stops onPreviewFrame from feeding the
        // encoder before finish() runs; a second call finds null and reports nothing.
        synchronized (this) {
            finished = encoder;
            path = recordPath;
            // onFinished runs only for a timed end; stopRecording or a new recordVideo drop it.
            finishedCallback = timeUp ? onRecordFinished : null;
            encoder = null;
            recordPath = null;
            onRecordFinished = null;
        }
        if (finished == null) {
            return;
        }
        Throwable failure = null;
        try {
            finished.finish();
        } catch (Exception e) {
            Logger.error(TAG, "finish recording", e);
            failure = e;
        }
        final Throwable error = failure;
        // The frame count is read even when finish() failed, so onRecordError also carries the
        // path and the encoder's frame count.
        final RecordResult result = new RecordResult(path, finished.getFrameCount());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (finishedCallback != null) {
                    finishedCallback.onRecordFinished();
                }
                CameraStateListener listener = stateListener;
                if (listener != null) {
                    if (error == null) {
                        listener.onRecordSuccess(result);
                    } else {
                        listener.onRecordError(result, error);
                    }
                }
            }
        });
    }
}
