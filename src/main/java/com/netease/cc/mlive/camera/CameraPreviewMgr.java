/*
 * Connects CameraMgr to a GLSurfaceView so that camera frames become GL textures, which are
 * filtered and handed to an encoder. When the surface is created it makes an external texture and
 * a SurfaceTexture, and the camera previews into it. Each new frame requests a render, and
 * onDrawFrame latches the frame, runs RenderMgr over it and passes the resulting texture id to the
 * FrameListener. init() must be called before the surface is created, because the GL callbacks use
 * the RenderMgr and CameraMgr it creates. Pausing releases the camera; preview restarts only when
 * the surface exists, the camera manager exists and preview is enabled.
 */
package com.netease.cc.mlive.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.netease.cc.mlive.CCLiveConstants;
import com.netease.cc.mlive.ccliveengine.InnerCCEngineListener;
import com.netease.cc.mlive.ccliveengine.LiveItem;
import com.netease.cc.mlive.encoder.FrameListener;
import com.netease.cc.mlive.opengl.OpenGlUtils;
import com.netease.cc.mlive.render.RenderMgr;
import com.netease.cc.mlive.utils.LogUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraPreviewMgr implements SurfaceTexture.OnFrameAvailableListener,
        Camera.PreviewCallback, GLSurfaceView.Renderer,
        Handler.Callback, CameraPreviewMgrInterface {
    private static final String TAG = "CameraPreviewMgr";


    private InnerCCEngineListener mInnerCCEngineListener = null;

    private RenderMgr mRenderMgr = null;
    private CameraMgr mCameraMgr = null;

    private LiveItem mLiveItem = null;

    private Context mContext = null;
    private GLSurfaceView mGLSurfaceView;

    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;

    private boolean isFrontCamera = false;
    private boolean mbSurfaceCreated = false;
    private SurfaceTexture mSurface = null;
    private int mTextureID = -1;
    private int mTargetZoomInScale = 0;

    private FrameListener mFrameListener = null;
    /**
     * When false, onDrawFrame only clears to black and the camera stays released.
     */
    private boolean mEnableCameraPreview = true;

    //用来保存SurfaceTexture输出的变换矩阵
    private float[] transformerMtx = new float[16];

    public CameraPreviewMgr(Context context, LiveItem liveItem, GLSurfaceView glsurfaceView,
                            final InnerCCEngineListener listener) {
        mInnerCCEngineListener = listener;
        mContext = context;
        mLiveItem = liveItem;
        mGLSurfaceView = glsurfaceView;
        initRender();
    }

    private void initCamera() {
        // These listener methods are invoked from CameraMgr's camera thread, not from the GL or UI
        // thread.
        mCameraMgr = new CameraMgr(mContext, new CameraStateListener() {
            @Override
            public boolean onCameraOpened(boolean isOpen) {
                // Recomputes sizes from the newly opened camera's info and requests a render so
                // the new configuration is drawn.
                onPreviewInfoChange();
                if (mGLSurfaceView != null) {
                    mGLSurfaceView.requestRender();
                }

                return false;
            }

            @Override
            public void onAutoFocusCallback(boolean result) {
                if (mInnerCCEngineListener != null) {
                    // Forwards the focus result to the engine listener under event code 2002.
                    mInnerCCEngineListener.onEvent(2002, result);
                }
            }

            @Override
            public boolean onCameraRelease(boolean isSucc) {
                if (mGLSurfaceView != null) {
                    mGLSurfaceView.requestRender();
                }

                return false;
            }
        });
    }

    private void initRender() {
        // The client version must be set before setRenderer and the render mode after it; with
        // RENDERMODE_WHEN_DIRTY a frame is drawn only when requestRender is called.
        mGLSurfaceView.setEGLContextClientVersion(2);
        mGLSurfaceView.setRenderer(this);
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    // 显示模式、横竖屏改变
    private void onPreviewInfoChange() {
        if (mGLSurfaceView != null) {
            CameraMode cameraMode = mCameraMgr.getCameraInfo();
            if (cameraMode != null && mLiveItem != null && mLiveItem.liveConfig != null) {
                // Orientation 0 swaps the camera's width and height, so a 1280x720 preview becomes
                // 720x1280 here; any other value keeps 1280x720.
                if (mLiveItem.liveConfig.getOrientation() == 0) {
                    mPreviewWidth = cameraMode.previewHeight;
                    mPreviewHeight = cameraMode.previewWidth;
                } else {
                    mPreviewWidth = cameraMode.previewWidth;
                    mPreviewHeight = cameraMode.previewHeight;
                }

                LogUtil.LOGI("onPreviewInfoChange width:" + mPreviewWidth + " height:" + mPreviewHeight);

                // 摄像头只设置主路渲染区域
                if (mLiveItem.captureMode == CCLiveConstants.CAPTURE_MODE.CAMERA_LIVE) {
                    mLiveItem.liveConfig.getMainStreamRenderRect().setInputSize(mPreviewWidth, mPreviewHeight);
                }

                isFrontCamera = cameraMode.isFront;
                // RenderMgr gets the oriented size, the facing and the orientation to use for the
                // frames that follow.
                mRenderMgr.updateCameraInfo(mPreviewWidth, mPreviewHeight, isFrontCamera,
                        mLiveItem.liveConfig.getOrientation());
                if (mInnerCCEngineListener != null) {
                    mInnerCCEngineListener.onEvent(2004,
                            mPreviewWidth, mPreviewHeight, isFrontCamera);
                }
            }
        }
    }

    private void startPreview() {
        // Needs the GL surface, since mSurface is created there. open and startPreview are posted
        // to the same camera thread, so the open always runs first, and it does nothing if a
        // camera is already open.
        if (mbSurfaceCreated && mCameraMgr != null && mSurface != null && mEnableCameraPreview) {
            mCameraMgr.open();
            mCameraMgr.startPreview(mSurface);
        }
    }

    private void stopPreview() {
        if (mCameraMgr != null) {
            // Releases the camera instead of only stopping preview, so startPreview has to reopen
            // it.
            mCameraMgr.releaseCamera();
        }
    }

    @Override
    public void autoFocus() {
        mCameraMgr.autoFocus();
    }

    public int checkLiveState() {
        if (!mEnableCameraPreview) {
            // Gives -2 while camera preview is switched off, otherwise 0.
            return -2;
        }

        return 0;
    }

    @Override
    public boolean enableFlashLight(boolean enable) {
        mCameraMgr.enableFlash(enable);

        return true;
    }

    public float[] getBeautyDefaultParam() {
        return mRenderMgr.getBeautyDefaultParam();
    }

    public CameraMode getCameraInfo() {
        return mCameraMgr != null ? mCameraMgr.getCameraInfo() : null;
    }

    public int[] getPreviewSize() {
        return new int[]{mPreviewWidth, mPreviewHeight};
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every message goes to RenderMgr first; the codes below are then also dispatched to this
        // class's own methods.
        if (mRenderMgr != null) {
            mRenderMgr.handleMessage(msg);
        }

        switch (msg.what) {
            case 203:
                autoFocus();
                break;
            case 201:
                // msg.obj must hold a Boolean for this code and a Float for 204; any other type
                // throws ClassCastException.
                boolean enable = (Boolean) msg.obj;
                enableFlashLight(enable);
                break;
            case 204:
                int type = msg.arg1;
                float value = (Float) msg.obj;
                setBeautyParam(type, value);
                break;
            case 206:
                setBeautyDefaultParam();
                break;
            case 202:
                int camera = msg.arg1;
                setCameraFacing(camera);
                break;
            case 207:
                boolean isEnable = (Boolean) msg.obj;
                switchCameraPreview(isEnable);
                break;
            default:
                break;
        }

        return false;
    }

    public void init() {
        // Must run before the GL surface is created, because onSurfaceCreated and onSurfaceChanged
        // call mRenderMgr without a null check.
        mRenderMgr = new RenderMgr(mInnerCCEngineListener);
        initCamera();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (mEnableCameraPreview) {
            // updateTexImage latches the newest camera frame into mTextureID and must run on this
            // GL thread, whose context owns the texture; the matrix it fills maps texture
            // coordinates for that frame.
            mSurface.updateTexImage();
            mSurface.getTransformMatrix(transformerMtx);
            // 使用opengl进行帧滤镜处理
            int modifyTextureID = mRenderMgr.Render(mTextureID, transformerMtx);
            if (mFrameListener != null) {
                // Hands over the filtered texture, not the raw camera texture.
                mFrameListener.frameAvailable(modifyTextureID, mSurface);
            }
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surface) {
        if (mGLSurfaceView != null) {
            // Called when the camera produces a frame; requestRender is needed because the view
            // draws only on demand.
            mGLSurfaceView.requestRender();
        }
    }

    public void onPause() {
        stopPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

    }

    public void onResume() {
        startPreview();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.i(TAG, "onSurfaceChanged");
        GLES20.glViewport(0, 0, width, height);
        mRenderMgr.setSurfaceSize(width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mbSurfaceCreated = true;
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        // A new GL context invalidates the old texture, so the previous SurfaceTexture is released
        // and a new texture is made before preview restarts on it.
        if (mSurface != null) {
            mSurface.release();
        }
        mTextureID = OpenGlUtils.createTextureID();
        mSurface = new SurfaceTexture(mTextureID);
        mSurface.setOnFrameAvailableListener(this);
        startPreview();

        mRenderMgr.onSurfaceCreated();
        // The frame listener hears of the new surface only while the live state is START_LIVE.
        if (mFrameListener != null && mLiveItem != null && mLiveItem.liveState == LiveItem.LIVE_STATE.START_LIVE) {
            mFrameListener.onSurfaceCreated();
        }
    }

    public void release() {
        if (mRenderMgr != null) {
            mRenderMgr.release();
            mRenderMgr = null;
        }

        if (mCameraMgr != null) {
            mCameraMgr.release();
            mCameraMgr = null;
        }

        // Deletes the texture after the camera manager has been told to release, then frees the
        // SurfaceTexture.
        OpenGlUtils.deleteTextureId(new int[]{mTextureID});
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }

        mContext = null;
        mInnerCCEngineListener = null;
        if (mGLSurfaceView != null) {
            mGLSurfaceView = null;
        }

        mFrameListener = null;
    }

    public void savePicture() {
        mRenderMgr.reqCapture();
    }

    @Override
    public void setBeautyDefaultParam() {
        mRenderMgr.setBeautyDefaultParam();
    }

    @Override
    public void setBeautyParam(int type, float value) {
        if (mRenderMgr != null) {
            mRenderMgr.setBeautyParam(type, value);
        }
    }

    @Override
    public void setCameraFacing(int facing) {
        mCameraMgr.changeFacing(facing);
        // changeFacing posts stop, release and open; startPreview then posts a second open, which
        // does nothing because the camera is open by then, followed by a start on the existing
        // surface.
        startPreview();
    }

    // 主播视频帧回调
    public void setFrameListener(FrameListener frameListener) {
        mFrameListener = frameListener;
    }

    public void setFrontStreamMirror(boolean mirror) {
        if (mRenderMgr != null) {
            mRenderMgr.setFrontStreamMirror(mirror);
        }
    }

    // 直播过程中切换横竖屏
    public void setLiveOrientation(final int orientation) {
        // Recomputes the preview size from the orientation that liveConfig currently holds.
        onPreviewInfoChange();
    }

    public void setZoomInScale(int scale) {
        mRenderMgr.setZoomInScale(scale);
    }

    public void startLive() {
        if (mGLSurfaceView != null && mbSurfaceCreated) {
            // queueEvent runs the encoder start on the GL thread, where the context is current;
            // nothing is queued if the surface has not been created yet.
            mGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (mFrameListener != null) {
                        mFrameListener.startEncode();
                    }
                }
            });
        }
    }

    public void stopLive() {
        if (mGLSurfaceView != null && mbSurfaceCreated) {
            // Stops encoding on the GL thread, under the same surface condition as startLive.
            mGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (mFrameListener != null) {
                        mFrameListener.stopEncode();
                    }
                }
            });
        }
    }

    @Override
    public void switchCameraPreview(boolean enable) {
        mEnableCameraPreview = enable;
        // Enabling reopens the camera and starts preview if the surface exists; disabling releases
        // the camera.
        if (enable) {
            startPreview();
        } else {
            stopPreview();
        }
    }
}
