/*
 * Drives screen capture for live streaming on one dedicated handler thread. Most public calls only
 * post a message, and handleMessage does the work on that thread, so GL and encoder state are
 * touched there. The capture path depends on the frame listener: an EncoderMgr gets rendering into
 * an EGL context created here, while any other listener's startEncode is called first and capture
 * begins only if it succeeds. Capture is a virtual display from the config's media projection that
 * draws into EGLRender's decode surface. A self-rescheduling MSG_UPDATE_SURFACE then renders each
 * frame and passes the texture id to the listener.
 */
package com.netease.cc.mlive.screenrecorder;

import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.opengl.EGL14;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.netease.cc.mlive.LiveConfig;
import com.netease.cc.mlive.ccliveengine.InnerCCEngineListener;
import com.netease.cc.mlive.ccliveengine.LiveItem;
import com.netease.cc.mlive.egl.EglContextWrapper;
import com.netease.cc.mlive.encoder.EncoderMgr;
import com.netease.cc.mlive.encoder.FrameListener;
import com.netease.cc.mlive.render.RenderRectMgr;
import com.netease.cc.mlive.utils.LogUtil;

public class ScreenRecorderMgr implements
        Handler.Callback {
    private static final String TAG = "ScreenRecorderMgr";

    private static final int MSG_INIT                   = 500;
    private static final int MSG_START_LIVE             = 501;
    private static final int MSG_STOP_LIVE              = 502;
    private static final int MSG_UPDATE_SURFACE         = 503;
    private static final int MSG_SET_PRIVACY_BITMAP     = 504;
    private static final int MSG_ENABLE_CAPTURE_SCREEN  = 505;
    private static final int MSG_VIDEO_SIZE_CHANGE      = 506;
    private static final int MSG_RELEASE                = 509;
    private static final int MSG_SAVE_PICTURE           = 508;

    private InnerCCEngineListener mInnerCCEngineListener = null;
    private RenderRectMgr mRenderRectMgr            = null;
    private HandlerThread mThread                   = null;
    private Handler mHandler                        = null;
    private EglContextWrapper mEglContext           = null;

    private boolean isLive                          = false;

    private FrameListener mFrameListener            = null;
    private EGLRender eglRender                     = null;

    private VirtualDisplay virtualDisplay           = null;
    /**
     * Delay in ms between frame renders. prepare replaces it with 1000 / fps (fps 20 gives 50) and
     * keeps the old value when fps is 0.
     */
    private int mFpsInterval                        = 66;	// ~1000/15
    /**
     * Stored so that prepare passes the latest choice to eglRender.init on each start.
     */
    private boolean mbEnableCaptureScreen           = true;

    private LiveItem mLiveItem                      = null;

    public ScreenRecorderMgr(
            InnerCCEngineListener innerCCEngineListener,
            RenderRectMgr renderRectMgr
    ) {
        mInnerCCEngineListener = innerCCEngineListener;
        mRenderRectMgr = renderRectMgr;
        // The thread starts at construction, and its MSG_INIT is queued first, so the EGLRender
        // exists before any later message posted here is handled.
        initThread();
    }

    /**
     * After this runs, mHandler is null, so none of the public posting methods may be called
     * again.
     */
    private void doRelease() {
        LogUtil.LOGE("screen mgr release");
        if (mFrameListener != null) {
            mFrameListener.release();
            mFrameListener = null;
        }

        if (mHandler != null) {
            mHandler = null;
        }

        if (mThread != null) {
            // quitSafely, available from API 18, lets messages that are already due run first;
            // older releases fall back to quit, which drops the queue.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mThread.quitSafely();
            }
            else {
                mThread.quit();
            }
            mThread = null;
        }

        if (eglRender != null) {
            eglRender.release();
            eglRender = null;
        }

        if (mEglContext != null) {
            mEglContext.release();
            mEglContext = null;
        }

        mInnerCCEngineListener = null;
    }

    private void doStartLive() {
        // Set before anything else so the MSG_UPDATE_SURFACE posted at the end keeps rescheduling
        // itself, and so the fallback doStopLive below actually tears down.
        isLive = true;

        // On the EncoderMgr path, the EGL context and renderer are prepared first, and encoding
        // and frame updates start only if creating the virtual display did not throw.
        if (isRender2FBO()) {
            prepare();

            if (startScreenRecorder()) {
                if (mFrameListener != null)
                    mFrameListener.startEncode();

                mHandler.sendEmptyMessage(MSG_UPDATE_SURFACE);
            }
        }
        else {
            // Other listeners receive the size, fps and bitrate from the live item. Only on
            // success is rendering prepared and the display created, and on this path the first
            // update is posted whatever startScreenRecorder returns.
            if (mFrameListener.startEncode(mLiveItem.videoWidth, mLiveItem.videoHeight, mLiveItem.fps, mLiveItem.vbr)) {
                prepare();

                startScreenRecorder();
                mHandler.sendEmptyMessage(MSG_UPDATE_SURFACE);
            }
            else {  // 硬编初始化失败则直接停止推流
                mInnerCCEngineListener.onEvent(1018, 0, 0, null);
                doStopLive();
            }
        }
    }

    private void doStopLive() {
        // Guarded by isLive, so a repeated stop, such as the one release puts at the front of the
        // queue ahead of MSG_RELEASE, does nothing the second time.
        if (isLive) {
            isLive = false;

            if (mFrameListener != null)
                mFrameListener.stopEncode();

            if (virtualDisplay != null) {
                // VirtualDisplay.release is called only from API 19; on older releases the
                // reference is just dropped.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
                    virtualDisplay.release();

                virtualDisplay = null;
            }

            // Only the non-FBO path resets the renderer's GL data on stop; on the FBO path that
            // data stays until release.
            if (!isRender2FBO() && eglRender != null) {
                eglRender.resetOpenGLData();
            }
        }
    }

    private void eglSetup(){
        // Created at most once per manager, and only after a live item supplies the input size. It
        // makes an offscreen surface of that size current on this thread, so later GL calls have a
        // context.
        if (mEglContext == null && mLiveItem != null) {
            mEglContext = new EglContextWrapper(mLiveItem.liveConfig.getInputWidth(), mLiveItem.liveConfig.getInputHeight());
            mEglContext.eglSetup(null, 1);
            mEglContext.createOffscreenSurface(mLiveItem.liveConfig.getInputWidth(), mLiveItem.liveConfig.getInputHeight());
            mEglContext.makeCurrent();

            LogUtil.LOGE("egl Context Setup");
        }
    }

    private void initEglRender() {
        if (eglRender == null) {
            eglRender = new EGLRender(mInnerCCEngineListener);
        }
    }

    private void initThread() {
        if (mThread == null) {
            mThread = new HandlerThread("GLThread");
            mThread.start();
            mHandler = new Handler(mThread.getLooper(), this);
            mHandler.sendEmptyMessage(MSG_INIT);
        }
    }

    private boolean isRender2FBO() {
        // The listener's concrete type selects the path: true only for an EncoderMgr.
        return mFrameListener != null && mFrameListener instanceof EncoderMgr;
    }

    private void prepare() {
        final LiveConfig liveConfig = mLiveItem.liveConfig;

        if (mLiveItem.fps != 0) {
            mFpsInterval = 1000 / mLiveItem.fps;
        }

        if (isRender2FBO()) eglSetup();

        if (eglRender != null) {
            eglRender.setScreenRectInfo(liveConfig.getMainStreamRenderRect());
            eglRender.init(mbEnableCaptureScreen, isRender2FBO());
        }

        if (mInnerCCEngineListener != null) {
            // The listener receives whichever EGL context is current on this thread; on the FBO
            // path that is the one eglSetup just made current.
            mInnerCCEngineListener.onPrepareStream(EGL14.eglGetCurrentContext());
        }
    }

    /**
     * Also returns true when no capture is attempted, for example with no media projection or on
     * an API below 21. It returns false only when creating the virtual display throws, and in that
     * case the listener gets event 1015 with 220.
     */
    private boolean startScreenRecorder() {
        boolean success = true;

        try {
            if (mLiveItem != null && mLiveItem.liveConfig != null && mLiveItem.liveConfig.getMediaProjection() != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                virtualDisplay = mLiveItem.liveConfig.getMediaProjection().createVirtualDisplay("screen",
                        mLiveItem.liveConfig.getInputWidth(),
                        mLiveItem.liveConfig.getInputHeight(),
                        mLiveItem.liveConfig.getScreenDpi(),
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                        eglRender.getDecodeSurface(),
                        null,
                        null);
            }
        }
        catch (Exception e) {
            success = false;
            e.printStackTrace();
            if (mInnerCCEngineListener != null)
                mInnerCCEngineListener.onEvent(1015, 220, 0, null);
        }

        return success;
    }

    /*检测当前状态，屏幕直播在sdk版本低于21时无法使用*/
    public int checkLiveState() {
        if (Build.VERSION.SDK_INT < 21)
            return -11;
        else
            return 0;
    }

    public void enableCaptureScreen(boolean bEnable) {
        mHandler.obtainMessage(MSG_ENABLE_CAPTURE_SCREEN, bEnable).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_INIT: {
                initEglRender();
                break;
            }
            case MSG_START_LIVE: {
                mLiveItem = (LiveItem)msg.obj;
                doStartLive();
                break;
            }
            case MSG_STOP_LIVE:{
                doStopLive();
                break;
            }
            case MSG_RELEASE:{
                if (isLive) {
                    doStopLive();
                }
                doRelease();
                break;
            }
            case MSG_UPDATE_SURFACE:{
                if (isLive) {
                    // Rescheduling before rendering keeps the period close to mFpsInterval even
                    // when rendering takes time. Once isLive is false, nothing is reposted and the
                    // chain stops.
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_SURFACE, mFpsInterval);
                    eglRender.updateImage(mRenderRectMgr);

                    if (mFrameListener != null)
                        mFrameListener.frameAvailable(eglRender.getTextureId(), null);
                }
                break;
            }
            case MSG_SET_PRIVACY_BITMAP: {
                eglRender.setPrivacyBitmap((Bitmap)msg.obj);
                break;
            }
            case MSG_ENABLE_CAPTURE_SCREEN: {
                mbEnableCaptureScreen = (boolean)msg.obj;
                // Stored as well as forwarded, so the choice survives into the next start.
                eglRender.enableCaptureScreen((boolean)msg.obj);
                break;
            }
            case MSG_VIDEO_SIZE_CHANGE: {
                if (eglRender != null) {
                    eglRender.setVideoSize(msg.arg1, msg.arg2);
                }
                break;
            }
            case MSG_SAVE_PICTURE: {
                if (eglRender != null) {
                    eglRender.reqCapture();
                }
                break;
            }
        }

        // Returning false lets Handler fall through to its own handleMessage, which does nothing
        // for a plain Handler like this one.
        return false;
    }

    public void release() {
        // 保证MSG_STOP_LIVE的执行优先级高，以丢弃后续排队等待的渲染消息
        mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_STOP_LIVE));
        // MSG_RELEASE goes to the back of the queue, so renders queued before it still run but
        // find isLive false; it stops again if needed and then tears down.
        mHandler.obtainMessage(MSG_RELEASE).sendToTarget();
    }

    public void savePicture() {
        mHandler.obtainMessage(MSG_SAVE_PICTURE).sendToTarget();
    }

    public void setFrameListener(FrameListener frameListener) {
        // Set directly on the caller's thread rather than posted, and read by doStartLive, so it
        // has to be set before startLive to choose the path.
        mFrameListener = frameListener;
    }

    public void setPrivacyBitmap(Bitmap bitmap) {
        mHandler.obtainMessage(MSG_SET_PRIVACY_BITMAP, bitmap).sendToTarget();
    }

    public void setVideoSize(int arg1, int arg2) {
        mHandler.obtainMessage(MSG_VIDEO_SIZE_CHANGE, arg1, arg2, null).sendToTarget();
    }

    public void startLive(LiveItem liveItem) {
        mHandler.obtainMessage(MSG_START_LIVE, liveItem).sendToTarget();
    }

    public void stopLive() {
        mHandler.obtainMessage(MSG_STOP_LIVE).sendToTarget();
    }
}
