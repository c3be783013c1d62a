/*
 * Owns one android.hardware.Camera and runs every operation on it from a private HandlerThread.
 * The public methods only post messages, and the handler callback runs the matching do* method in
 * the order the messages were posted. The camera is opened on that thread, so its platform
 * callbacks (such as auto-focus results) also arrive there, and CameraStateListener is invoked
 * from there too. Opening sets a focus mode, the supported frame rate nearest 15, and preview and
 * picture sizes, then reads the applied values back into a CameraMode that callers can query.
 * mIsPreview tracks whether frames are streaming, and focus, flash and capture are skipped when
 * they are not.
 */
package com.netease.cc.mlive.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.netease.cc.mlive.utils.LogUtil;

import java.util.List;

public class CameraMgr {
    private final String TAG = "CameraMgr";

    private Context mCtx = null;

    private Camera mCamera;
    /**
     * Starts front-facing; changeFacing replaces it, and the next open uses the new id.
     */
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;

    private static final short DEFAULT_PREVIEW_WIDTH = 1280;    //default preview width 1280
    private static final short DEFAULT_PREVIEW_HEIGHT = 720;    //default preview height 720
    private static final short DEFAULT_PICTURE_WIDTH = 1920;    //default picture width 1920
    private static final short DEFAULT_PICTURE_HEIGHT = 1080;   //default picture height 1080

    /**
     * Message codes for the camera thread; each one is handled by one case in the callback built
     * in createThread.
     */
    private final short MSG_OPEN_CAMERA = 300;
    private final short MSG_START_PREVIEW = 301;
    private final short MSG_STOP_PREVIEW = 302;
    private final short MSG_ENABLE_FLASH = 303;
    private final short MSG_AUTO_FOCUS = 304;
    private final short MSG_TAKE_PICTURE = 305;
    private final short MSG_RELEASE_CAMERA = 306;

    private static final String CAMERA_MGR_THREAD_NAME = "CameraMgrThread";
    private HandlerThread mCameraThread = null;
    private Handler mCameraHandler = null;
    /**
     * Holds the defaults until a camera opens, then the sizes and orientation the driver actually
     * applied; null after release().
     */
    private CameraMode mCameraInfo = null;
    private Handler.Callback mCallback = null;
    private CameraStateListener mCameraListener = null;
    private int mFrameRate = 15;
    /**
     * True only between a successful preview start and the next stop, release or picture; written
     * only on the camera thread.
     */
    private boolean mIsPreview = false;

    public CameraMgr(Context context, CameraStateListener listener) {
        mCtx = context;
        mCameraListener = listener;
        init();
    }

    /**
     * 自动聚焦
     */
    private void doAutoFocus() {
        // Focus is requested only while streaming; the callback reports the result and then
        // cancels the focus run.
        if (mCamera != null && mIsPreview) {
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (mCameraListener != null) {
                        mCameraListener.onAutoFocusCallback(success);
                    }

                    mCamera.cancelAutoFocus();
                }
            });
        }
    }

    /**
     * 打开手电筒
     */
    private void doEnableFlash(boolean enable) {
        // Flash is skipped for the front camera and when not previewing, so a request that runs
        // before the preview start has run is dropped, not queued.
        if (mCamera != null && mCameraId != Camera.CameraInfo.CAMERA_FACING_FRONT && mIsPreview) {
            CameraUtils.enableFlashLight(mCamera, enable);
        }
    }

    // open one camera
    private void doOpenCamera() {
        boolean isOpen = false;
        // Opening does nothing when a camera is already held, and in that case the listener is not
        // called; changeFacing queues a release first so this check passes.
        if (mCamera == null) {
            try {
                mCamera = Camera.open(mCameraId);

                // Parameters are applied before isOpen is set, so a parameter failure lands in the
                // catch and the camera is released.
                setDefaultParameters();
                mIsPreview = false;

                isOpen = true;
            } catch (Exception e) {
                // free a camera that opened but could not be configured
                if (mCamera != null) {
                    mCamera.release();
                }
                mCamera = null;
            }

            // Camera info is refreshed only on success, so after a failed open mCameraInfo keeps
            // its previous values.
            if (isOpen) {
                updateCameraInfo();
            }

            if (mCameraListener != null) {
                mCameraListener.onCameraOpened(isOpen);
            }
        }
    }

    private void doRelease() {
        boolean releaseSuc = false;
        if (mCamera != null) {
            try {
                // The preview callback is cleared before release so no frame reaches it once the
                // camera is gone. If release throws, mCamera stays set and the listener receives
                // false.
                mCamera.setPreviewCallback(null);
                mCamera.release();
                mCamera = null;
                releaseSuc = true;
                mIsPreview = false;
            } catch (Exception e) {
            }

            if (mCameraListener != null) {
                mCameraListener.onCameraRelease(releaseSuc);
            }
        }
    }

    private void doStartPreview(SurfaceTexture surface) {
        // The !mIsPreview guard turns a repeated start into a no-op; a null texture also skips the
        // call.
        if (mCamera != null && !mIsPreview && surface != null) {
            try {
                mCamera.setPreviewTexture(surface);
                mCamera.startPreview();
                // Cancels any focus run in progress as soon as streaming starts.
                mCamera.cancelAutoFocus();
                mIsPreview = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void doStopPreview() {
        if (mCamera != null && mIsPreview) {
            try {
                mCamera.stopPreview();
                mIsPreview = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void doTakePicture(android.hardware.Camera.PictureCallback jpeg) {
        if (mCamera != null && mIsPreview) {
            // Only the JPEG callback is passed to the platform; the shutter and raw slots are
            // null.
            mCamera.takePicture(null, null, jpeg);
            // The platform stops preview when a picture is taken.
            mIsPreview = false;
        }
    }

    private void init() {
        initCameraInfo();
        createThread();
    }

    private void initCameraInfo() {
        if (mCameraInfo == null) {
            mCameraInfo = new CameraMode();
            mCameraInfo.previewWidth = DEFAULT_PREVIEW_WIDTH;
            mCameraInfo.previewHeight = DEFAULT_PREVIEW_HEIGHT;
            mCameraInfo.pictureWidth = DEFAULT_PICTURE_WIDTH;
            mCameraInfo.pictureHeight = DEFAULT_PICTURE_HEIGHT;
            mCameraInfo.isFront = (mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
    }

    private void createThread() {
        // Without a context no thread or handler is made, and every public method that posts a
        // message then does nothing.
        if (mCtx != null) {
            if (mCallback == null) {
                mCallback = new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        LogUtil.LOGD(TAG, "recv msg " + msg.what);
                        switch (msg.what) {
                            case MSG_OPEN_CAMERA:
                                doOpenCamera();
                                break;
                            case MSG_START_PREVIEW:
                                // msg.obj carries the SurfaceTexture passed to startPreview;
                                // enableFlash boxes its boolean into msg.obj the same way.
                                doStartPreview((SurfaceTexture) msg.obj);
                                break;
                            case MSG_STOP_PREVIEW:
                                doStopPreview();
                                break;
                            case MSG_ENABLE_FLASH:
                                doEnableFlash((Boolean) msg.obj);
                                break;
                            case MSG_AUTO_FOCUS:
                                doAutoFocus();
                                break;
                            case MSG_TAKE_PICTURE:
                                android.hardware.Camera.PictureCallback jpeg
                                        = (android.hardware.Camera.PictureCallback) msg.obj;
                                if (jpeg != null) {
                                    doTakePicture(jpeg);
                                }
                                break;
                            case MSG_RELEASE_CAMERA:
                                doRelease();
                                break;
                            default:
                                break;
                        }

                        // Returning false lets Handler fall through to its own handleMessage,
                        // which does nothing for a plain Handler.
                        return false;
                    }
                };
            }

            mCameraThread = new HandlerThread(CAMERA_MGR_THREAD_NAME);
            mCameraThread.start();
            // The handler is bound to the new thread's looper, so everything posted through it
            // runs there one message at a time.
            mCameraHandler = new Handler(mCameraThread.getLooper(), mCallback);
        }
    }

    private void setDefaultParameters() {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters != null) {
                //force focus mode config
                List<String> focusModesList = parameters.getSupportedFocusModes();
                // Auto focus is set only when the camera lists it; otherwise the driver's default
                // mode stays.
                if (focusModesList.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }

                setFps(parameters);
                setPreviewSize(parameters);
                setPictureSize(parameters);

                mCamera.setParameters(parameters);
            }
        }
    }

    private void setFps(Camera.Parameters parameters) {
        // Picks the supported rate nearest mFrameRate, and on a tie keeps the first listed.
        // Example: target 15 with rates 10, 20, 30 gives deltas 5, 5, 15, so 10 is chosen. An
        // empty list leaves chooseRate at 0, and the rate is not set.
        int minDelta = Integer.MAX_VALUE;
        int chooseRate = 0;
        List<Integer> previewRates = parameters.getSupportedPreviewFrameRates();
        for (int rate : previewRates) {
            int delta = Math.abs(mFrameRate - rate);
            if (delta < minDelta) {
                minDelta = delta;
                chooseRate = rate;
            }
        }

        if (chooseRate > 0) {
            parameters.setPreviewFrameRate(chooseRate);
        }
    }

    private void setPictureSize(Camera.Parameters parameters) {
        // Uses 1920x1080 when the camera supports it, otherwise the size that
        // CameraUtils.getLargePictureSize returns.
        if (!CameraUtils.pictureSizeSupported(mCamera, DEFAULT_PICTURE_WIDTH, DEFAULT_PICTURE_HEIGHT)) {
            Camera.Size size = CameraUtils.getLargePictureSize(mCamera);
            parameters.setPictureSize(size.width, size.height);
        } else {
            parameters.setPictureSize(DEFAULT_PICTURE_WIDTH, DEFAULT_PICTURE_HEIGHT);
        }
    }

    private void setPreviewSize(Camera.Parameters parameters) {
        Camera.Size size = CameraUtils.findBestPreviewSize(mCamera, DEFAULT_PREVIEW_WIDTH, DEFAULT_PREVIEW_HEIGHT);
        // When CameraUtils finds no size for 1280x720, the defaults are requested unchanged.
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        } else {
            parameters.setPreviewSize(DEFAULT_PREVIEW_WIDTH, DEFAULT_PREVIEW_HEIGHT);
        }
    }

    private void updateCameraInfo() {
        if (mCamera != null && mCameraInfo != null) {
            // Reads the parameters back after setParameters, so the stored sizes are what the
            // driver accepted, not the requested defaults.
            Camera.Parameters parameters = mCamera.getParameters();
            Camera.Size previewSize = parameters.getPreviewSize();
            Camera.Size pictureSize = parameters.getPictureSize();
            mCameraInfo.previewWidth = previewSize.width;
            mCameraInfo.previewHeight = previewSize.height;
            mCameraInfo.pictureWidth = pictureSize.width;
            mCameraInfo.pictureHeight = pictureSize.height;
            mCameraInfo.isFront = (mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT);

            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mCameraId, info);
            // Sensor orientation in degrees, as the platform reports it for this camera id.
            mCameraInfo.orientation = info.orientation;
        }
    }

    /**
     * 自动聚焦
     */
    public void autoFocus() {
        if (mCameraHandler != null) {
            mCameraHandler.obtainMessage(MSG_AUTO_FOCUS).sendToTarget();
        }
    }

    /**
     * 改变前后置摄像头
     */
    public void changeFacing(int facing) {
        // Does nothing when the facing is unchanged. Otherwise it posts stop, release and open to
        // the one camera thread, so they run in that order and the old camera is released before
        // the new id is opened.
        if (mCameraId != facing && mCameraHandler != null) {
            mCameraId = facing;

            stopPreview();
            releaseCamera();
            open();
        }
    }

    /**
     * 打开手电筒
     */
    public void enableFlash(boolean enable) {
        if (mCameraHandler != null) {
            mCameraHandler.obtainMessage(MSG_ENABLE_FLASH, 0, 0, enable).sendToTarget();
        }
    }

    /**
     * 获取当前的摄像头对象
     *
     * @return camera
     */
    public Camera getCamera() {
        // Returns the field directly; it is null before the open message has run and after a
        // release.
        return mCamera;
    }

    /**
     * 获取当前的摄像头id
     *
     * @return int
     */
    public int getCameraFacing() {
        return mCameraId;
    }

    /**
     * 获取当前的摄像头信息
     *
     * @return CameraMode
     */
    public CameraMode getCameraInfo() {
        return mCameraInfo;
    }

    /**
     * 获取预览的高
     */
    public int getPreviewHeight() {
        // Gives 0 after release() has cleared mCameraInfo; before any open it gives the 720
        // default.
        return mCameraInfo != null ? mCameraInfo.previewHeight : 0;
    }

    /**
     * 获取预览的宽
     */
    public int getPreviewWidth() {
        return mCameraInfo != null ? mCameraInfo.previewWidth : 0;
    }

    public void open() {
        LogUtil.LOGD(TAG, "open");
        if (mCameraHandler != null) {
            mCameraHandler.obtainMessage(MSG_OPEN_CAMERA).sendToTarget();
        }
    }

    public void release() {
        // Posted first so the stop runs before the release message posted next.
        stopPreview();

        if (mCameraHandler != null) {
            releaseCamera();
            // Clearing the handler turns later public calls into no-ops. quitSafely below still
            // lets the stop and release messages already queued run before the thread ends.
            mCameraHandler = null;
        }

        if (mCameraThread != null) {
            mCameraThread.quitSafely();
            mCameraThread = null;
        }

        if (mCameraInfo != null) {
            mCameraInfo = null;
        }

        mCtx = null;
    }

    /**
     * 释放相机
     */
    public void releaseCamera() {
        if (mCameraHandler != null) {
            mCameraHandler.obtainMessage(MSG_RELEASE_CAMERA).sendToTarget();
        }
    }

    public void setPreviewCallback(android.hardware.Camera.PreviewCallback previewCallback) {
        if (mCamera != null) {
            // Applied directly on the calling thread, and only when the camera is already open;
            // otherwise the request is logged and dropped.
            mCamera.setPreviewCallback(previewCallback);
        } else {
            Log.e(TAG, "Error setPreviewCallback on null object");
        }
    }

    /**
     * 开始预览，在此之前要开启相机
     */
    public void startPreview(SurfaceTexture surfaceTexture) {
        LogUtil.LOGD(TAG, "startPreview " + surfaceTexture);
        if (mCameraHandler != null) {
            // The texture travels in msg.obj; the camera thread uses it only if the camera is open
            // and not already previewing.
            mCameraHandler.obtainMessage(MSG_START_PREVIEW, surfaceTexture).sendToTarget();
        }
    }

    /**
     * 结束预览
     */
    public void stopPreview() {
        LogUtil.LOGD(TAG, "stopPreview ");
        if (mCameraHandler != null) {
            mCameraHandler.obtainMessage(MSG_STOP_PREVIEW).sendToTarget();
        }
    }

    /**
     * 照相
     */
    public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (mCameraHandler != null) {
            // Only jpeg is forwarded, and a null jpeg is dropped on the camera thread without a
            // picture being taken.
            mCameraHandler.obtainMessage(MSG_TAKE_PICTURE, jpeg).sendToTarget();
        }
    }
}
