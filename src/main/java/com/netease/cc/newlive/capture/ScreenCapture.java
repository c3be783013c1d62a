/*
 * Captures the screen on a dedicated HandlerThread and turns each frame into one GL texture for
 * the encoder. Callers set volatile flags, call renderRectMgr or post MSG_* messages, and
 * handleGlMessage runs the GL work on that thread, where the context from initGl stays current.
 * The expected order is start (context), then prepare (input size, OES texture and Surface, waited
 * for). startCapture follows (FBO, VirtualDisplay, frame loop), then stopCapture or release. Each
 * MSG_FRAME draws the screen or privacy image plus overlay layers into the FBO, passes its texture
 * to the listener and re-posts itself after the rest of the frame interval.
 */
package com.netease.cc.newlive.capture;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Surface;

import com.netease.cc.newlive.CCLiveConstants;
import com.netease.cc.newlive.LiveConfig2;
import com.netease.cc.newlive.RenderLayer;
import com.netease.cc.newlive.ccliveengine.InnerCCEngineListener;
import com.netease.cc.newlive.ccliveengine.LiveItem;
import com.netease.cc.newlive.cover.CoverRequestQueue;
import com.netease.cc.newlive.egl.EglCore;
import com.netease.cc.newlive.render.GlDrawer;
import com.netease.cc.newlive.render.RenderRectMgr;
import com.netease.cc.newlive.render.ShaderProgram;
import com.netease.cc.newlive.render.TextureUtils;
import com.netease.cc.newlive.utils.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 录屏采集：MediaProjection -> VirtualDisplay -> OES 纹理 -> FBO（叠加水印/logo 等图层），
 * 按帧率定时出帧，把 FBO 纹理交给编码器。关闭画面（403）或隐私模式（401）时改画隐私图（402）。
 * 所有 GL 工作都在自己的线程上进行。
 */
class ScreenCapture implements ICapture {
    private static final String TAG = "ScreenCapture";

    /**
     * Message codes for the capture thread's own handler, kept apart from the engine codes seen in
     * handleMessage.
     */
    private static final int MSG_INIT = 1;
    private static final int MSG_PREPARE = 2;
    private static final int MSG_START = 3;
    private static final int MSG_STOP = 4;
    private static final int MSG_FRAME = 5;
    private static final int MSG_RELEASE = 6;
    private static final int MSG_ORIENTATION = 7;

    /** 录屏不可用（没有 MediaProjection、创建 VirtualDisplay 失败或录屏被系统停止） */
    static final int ERROR_CAPTURE = -4010;

    private final LiveItem item;
    private final CaptureCallback callback;
    private final RenderRectMgr renderRectMgr;
    private final InnerCCEngineListener listener;

    private HandlerThread thread;
    private Handler handler;

    private EglCore eglCore;
    /**
     * A 1x1 pbuffer that only keeps the context current; frame drawing goes into the FBO.
     */
    private EGLSurface offscreenSurface = EGL14.EGL_NO_SURFACE;
    /**
     * OES texture fed by surfaceTexture; the VirtualDisplay renders the screen into inputSurface,
     * which wraps it.
     */
    private int screenTexture = 0;
    private SurfaceTexture surfaceTexture;
    private Surface inputSurface;
    private VirtualDisplay virtualDisplay;
    private MediaProjection projection;
    private MediaProjection.Callback projectionCallback;

    /**
     * Output framebuffer and its colour texture, whose id is what the listener receives each
     * frame; both are recreated on each doStart and deleted in doStop.
     */
    private int fboId = 0;
    private int fboTexture = 0;
    private int outWidth = 0;
    private int outHeight = 0;

    private ShaderProgram oesProgram;
    private ShaderProgram program;
    private GlDrawer drawer;

    /**
     * Written from the caller's thread and read by drawFrame on the capture thread, hence
     * volatile.
     */
    private volatile boolean captureEnabled = true;
    private volatile boolean privacyMode = false;
    private volatile boolean paused = false;
    private volatile boolean capturing = false;
    private volatile Bitmap privacyBitmap = null;
    /**
     * privacyDirty and privacyTexture are touched only on the capture thread.
     */
    private boolean privacyDirty = false;
    private int privacyTexture = 0;
    /**
     * Delay between frames: doStart sets it to 1000 / fps, e.g. 33 ms at 30 fps, and keeps 66 when
     * fps is 0.
     */
    private long frameIntervalMs = 66;

    ScreenCapture(LiveItem item, CaptureCallback callback, RenderRectMgr renderRectMgr, InnerCCEngineListener listener) {
        this.item = item;
        this.callback = callback;
        this.renderRectMgr = renderRectMgr;
        this.listener = listener;
        // The thread starts at once, so messages can be posted as soon as the object exists; the
        // handler callback routes every message to handleGlMessage.
        thread = new HandlerThread("ScreenCaptureThread");
        thread.start();
        handler = new Handler(thread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return handleGlMessage(msg);
            }
        });
    }

    @Override
    public void start() {
        // Asynchronous: the EGL context may not exist yet when this returns.
        handler.sendEmptyMessage(MSG_INIT);
    }

    @Override
    public void resume() {
        paused = false;
        // Gives an immediate frame instead of waiting for the next tick; removing pending
        // MSG_FRAME first keeps a single chain running.
        if (capturing && handler != null) {
            handler.removeMessages(MSG_FRAME);
            handler.sendEmptyMessage(MSG_FRAME);
        }
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void setCaptureArea(Rect rect) {
        if (rect != null) {
            // Both sizes stay 0 until doPrepare has run.
            rect.set(0, 0, item.captureWidth, item.captureHeight);
        }
    }

    @Override
    public void onOrientationChanged() {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_ORIENTATION);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 401:
                privacyMode = (Boolean) msg.obj;
                break;
            case 402:
                // The bitmap is stored here but uploaded on the capture thread; setting
                // privacyDirty from a posted task keeps that non-volatile flag on the thread that
                // reads it.
                privacyBitmap = (Bitmap) msg.obj;
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            privacyDirty = true;
                        }
                    });
                }
                break;
            case 403:
                captureEnabled = (Boolean) msg.obj;
                Logger.info(TAG, "enable capture screen " + captureEnabled);
                break;
            // Layer changes go to renderRectMgr on the caller's thread; renderRectMgr.draw reads
            // them later on the capture thread.
            case 210:
                renderRectMgr.addLayer((RenderLayer) msg.obj);
                break;
            case 211:
                renderRectMgr.removeLayer((RenderLayer) msg.obj);
                break;
            case 212:
                renderRectMgr.updateLayer((RenderLayer) msg.obj, msg.arg1);
                break;
            default:
                break;
        }
    }

    @Override
    public int[] getCaptureSize() {
        return new int[]{item.captureWidth, item.captureHeight};
    }

    @Override
    public void prepare() {
        runSync(MSG_PREPARE);
    }

    @Override
    public void startCapture() {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_START);
        }
    }

    @Override
    public void stopCapture() {
        // Cleared before waiting, so a MSG_FRAME already queued returns without drawing.
        capturing = false;
        runSync(MSG_STOP);
    }

    @Override
    public void release() {
        capturing = false;
        // MSG_RELEASE is queued before quitSafely, so it still runs. Delayed MSG_FRAME messages
        // due later are dropped, and drawFrame stops rescheduling once handler is null.
        if (handler != null) {
            handler.sendEmptyMessage(MSG_RELEASE);
            handler = null;
        }
        if (thread != null) {
            thread.quitSafely();
            thread = null;
        }
    }

    /** 在 GL 线程执行并等待完成 */
    private void runSync(final int what) {
        Handler h = handler;
        if (h == null) {
            return;
        }
        // On the capture thread itself the work runs inline, because waiting on the latch there
        // would block the thread that must count it down.
        if (Thread.currentThread() == h.getLooper().getThread()) {
            handleGlMessage(h.obtainMessage(what));
            return;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        h.post(new Runnable() {
            @Override
            public void run() {
                handleGlMessage(Message.obtain(null, what));
                latch.countDown();
            }
        });
        try {
            // Waits at most 3 seconds; on timeout the call returns whether or not the work
            // finished.
            latch.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller rather than swallowing it.
            Thread.currentThread().interrupt();
        }
    }

    private boolean handleGlMessage(Message msg) {
        try {
            switch (msg.what) {
                case MSG_INIT:
                    initGl();
                    break;
                case MSG_PREPARE:
                    doPrepare();
                    break;
                case MSG_START:
                    doStart();
                    break;
                case MSG_FRAME:
                    drawFrame();
                    break;
                case MSG_STOP:
                    doStop();
                    break;
                case MSG_ORIENTATION:
                    doOrientationChanged();
                    break;
                case MSG_RELEASE:
                    doStop();
                    releaseGl();
                    break;
            }
        } catch (Exception e) {
            Logger.error(TAG, "capture error " + msg.what + " " + e.toString());
            // Every exception is logged. Failures while starting or drawing also clear capturing,
            // which ends the frame chain, and report ERROR_CAPTURE.
            if (msg.what == MSG_START || msg.what == MSG_FRAME) {
                capturing = false;
                callback.onCaptureFail(ERROR_CAPTURE);
            }
        }
        // Returning true marks each message as handled, so the Handler's own handleMessage is not
        // reached.
        return true;
    }

    private void initGl() {
        // Idempotent: doPrepare calls this too, so prepare still gets a context if start was never
        // called.
        if (eglCore != null) {
            return;
        }
        // No share context and no flags give a GLES2 context, published through item.eglContext
        // for others to share.
        eglCore = new EglCore(null, 0);
        offscreenSurface = eglCore.createOffscreenSurface(1, 1);
        eglCore.makeCurrent(offscreenSurface);
        item.eglContext = eglCore.getContext();
        drawer = new GlDrawer();
        program = new ShaderProgram();
        oesProgram = new ShaderProgram(true);
        Logger.info(TAG, "gl ready");
    }

    /**
     * 读取输入尺寸（未设置时用屏幕尺寸），建好接收屏幕画面的 OES 纹理与 Surface。
     */
    private void doPrepare() {
        initGl();
        LiveConfig2 config = item.streamConfig;
        int w = config.getInputWidth();
        int h = config.getInputHeight();
        // A width or height of 0 or less falls back to the display size in pixels.
        if (w <= 0 || h <= 0) {
            DisplayMetrics dm = item.context.getResources().getDisplayMetrics();
            w = dm.widthPixels;
            h = dm.heightPixels;
        }
        applyOrientation(w, h, config.getOrientation());
        // The OES texture and its Surface are made once and reused across prepares; only the
        // buffer size is reset each time.
        if (surfaceTexture == null) {
            int[] tex = new int[1];
            GLES20.glGenTextures(1, tex, 0);
            screenTexture = tex[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, screenTexture);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            surfaceTexture = new SurfaceTexture(screenTexture);
            inputSurface = new Surface(surfaceTexture);
        }
        surfaceTexture.setDefaultBufferSize(item.captureWidth, item.captureHeight);
    }

    /** 横屏（orientation 1）时宽大于高，否则高大于宽 */
    private void applyOrientation(int w, int h, int orientation) {
        // For input 1080x2340, orientation 1 gives 2340x1080 and any other value gives 1080x2340.
        boolean landscape = orientation == 1;
        int longSide = Math.max(w, h);
        int shortSide = Math.min(w, h);
        item.captureWidth = landscape ? longSide : shortSide;
        item.captureHeight = landscape ? shortSide : longSide;
    }

    private void doOrientationChanged() {
        if (surfaceTexture == null) {
            return;
        }
        // Feeds the current capture size back in, so a change of config orientation swaps width
        // and height; with no change the size stays the same.
        applyOrientation(item.captureWidth, item.captureHeight, item.streamConfig.getOrientation());
        surfaceTexture.setDefaultBufferSize(item.captureWidth, item.captureHeight);
        if (virtualDisplay != null) {
            // The VirtualDisplay is resized as well, so its output matches the new buffer size.
            virtualDisplay.resize(item.captureWidth, item.captureHeight, dpi());
        }
    }

    private int dpi() {
        int dpi = item.streamConfig.getInputDpi();
        return dpi > 0 ? dpi : item.context.getResources().getDisplayMetrics().densityDpi;
    }

    private void doStart() {
        // A null config is accepted; any capture mode other than SCREEN_LIVE fails without
        // starting.
        if (item.config != null && item.config.getCaptureMode() != CCLiveConstants.CAPTURE_MODE.SCREEN_LIVE) {
            Logger.error(TAG, "capture mode not supported " + item.config.getCaptureMode());
            callback.onCaptureFail(ERROR_CAPTURE);
            return;
        }
        // Prepares on demand when prepare() was not called.
        if (surfaceTexture == null) {
            doPrepare();
        }
        // Output size comes from the video params, else from the capture size: width 0 with a
        // capture 1080 wide gives an FBO 1080 wide.
        outWidth = item.width > 0 ? item.width : item.captureWidth;
        outHeight = item.height > 0 ? item.height : item.captureHeight;
        createFbo(outWidth, outHeight);
        renderRectMgr.setVideoSize(outWidth, outHeight);
        frameIntervalMs = item.fps > 0 ? 1000 / item.fps : 66;

        projection = item.streamConfig.getMediaProjection();
        if (projection == null) {
            Logger.error(TAG, "no media projection");
            callback.onCaptureFail(ERROR_CAPTURE);
            return;
        }
        // Registered on the capture handler, so onStop runs on that thread; it reports failure
        // only while capturing.
        projectionCallback = new MediaProjection.Callback() {
            @Override
            public void onStop() {
                Logger.info(TAG, "media projection stopped");
                if (capturing) {
                    capturing = false;
                    callback.onCaptureFail(ERROR_CAPTURE);
                }
            }
        };
        projection.registerCallback(projectionCallback, handler);
        // AUTO_MIRROR makes the virtual display mirror the default display into inputSurface at
        // the capture size and dpi.
        virtualDisplay = projection.createVirtualDisplay("screen", item.captureWidth, item.captureHeight, dpi(),
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, inputSurface, null, handler);
        if (virtualDisplay == null) {
            callback.onCaptureFail(ERROR_CAPTURE);
            return;
        }
        Logger.info(TAG, "start capture " + item.captureWidth + "x" + item.captureHeight + " -> " + outWidth + "x" + outHeight + " every " + frameIntervalMs + "ms");
        capturing = true;
        // Removing pending frames before sending one keeps a single self-rescheduling chain.
        handler.removeMessages(MSG_FRAME);
        handler.sendEmptyMessage(MSG_FRAME);
    }

    /**
     * Each step checks its own field, so running it twice, as release does after a stop, has no
     * further effect.
     */
    private void doStop() {
        capturing = false;
        if (handler != null) {
            handler.removeMessages(MSG_FRAME);
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (projection != null && projectionCallback != null) {
            projection.unregisterCallback(projectionCallback);
        }
        projection = null;
        projectionCallback = null;
        deleteFbo();
    }

    private void drawFrame() {
        Handler h = handler;
        if (!capturing || h == null) {
            return;
        }
        long begin = System.currentTimeMillis();
        if (!paused) {
            // Latches the newest screen frame into screenTexture; this has to run on the thread
            // whose current context owns that texture.
            surfaceTexture.updateTexImage();
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId);
            GLES20.glViewport(0, 0, outWidth, outHeight);
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // With capture off or privacy mode on, the privacy texture replaces the screen;
            // overlay layers are still drawn on top.
            if (captureEnabled && !privacyMode) {
                drawer.draw(screenTexture, null, oesProgram, null, null);
            } else {
                drawer.draw(uploadPrivacy(), null, program, null, null);
            }
            // Blending lets transparent parts of the overlay layers show the frame beneath.
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            renderRectMgr.draw(drawer, program);
            GLES20.glDisable(GLES20.GL_BLEND);
            // Runs while the FBO is still bound, since glReadPixels reads from the bound
            // framebuffer.
            serveSnapshot();
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            // glFinish completes rendering into the FBO texture before its id goes to the
            // listener, whose context shares it.
            GLES20.glFinish();
            listener.onBitrateChange(fboTexture);
        }
        // Subtracts the draw time from the interval: a 33 ms interval and 10 ms of drawing give 23
        // ms, and a 50 ms draw gives 0. While paused nothing is drawn, but the chain keeps
        // ticking.
        long delay = Math.max(0, frameIntervalMs - (System.currentTimeMillis() - begin));
        h.sendEmptyMessageDelayed(MSG_FRAME, delay);
    }

    private int uploadPrivacy() {
        Bitmap bmp = privacyBitmap;
        // Re-uploads only when a new bitmap was announced and is not recycled; otherwise the last
        // uploaded texture is reused.
        if (privacyDirty && bmp != null && !bmp.isRecycled()) {
            if (privacyTexture > 0) {
                GLES20.glDeleteTextures(1, new int[]{privacyTexture}, 0);
            }
            privacyTexture = TextureUtils.loadTexture(bmp, -1);
            privacyDirty = false;
        }
        return privacyTexture;
    }

    /** 封面、截图请求：读回当前 FBO 的画面 */
    private void serveSnapshot() {
        CoverRequestQueue queue = listener.getEncoder();
        if (queue == null || !queue.isPending()) {
            return;
        }
        // RGBA at 4 bytes per pixel: 1280x720 needs 3,686,400 bytes, allocated for each request.
        ByteBuffer buf = ByteBuffer.allocateDirect(outWidth * outHeight * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, outWidth, outHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        buf.rewind();
        Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buf);
        queue.dispatch(bitmap);
    }

    private void createFbo(int width, int height) {
        // Deletes any earlier FBO first, so a restart replaces it rather than adding a second one.
        deleteFbo();
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        fboTexture = tex[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, fboTexture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // CLAMP_TO_EDGE and no mipmaps are what GLES2 requires to sample a texture whose sides are
        // not powers of two.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        int[] fbo = new int[1];
        GLES20.glGenFramebuffers(1, fbo, 0);
        fboId = fbo[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, fboTexture, 0);
        // Unbinds so later drawing goes to the default target until drawFrame binds the FBO again.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private void deleteFbo() {
        if (fboId != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{fboId}, 0);
            fboId = 0;
        }
        if (fboTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{fboTexture}, 0);
            fboTexture = 0;
        }
    }

    private void releaseGl() {
        // Surfaces and GL objects are freed while the context is still current; the EGL surface
        // and context go last.
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (screenTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{screenTexture}, 0);
            screenTexture = 0;
        }
        if (privacyTexture > 0) {
            GLES20.glDeleteTextures(1, new int[]{privacyTexture}, 0);
            privacyTexture = 0;
        }
        if (program != null) {
            program.release();
            program = null;
        }
        if (oesProgram != null) {
            oesProgram.release();
            oesProgram = null;
        }
        if (drawer != null) {
            drawer.release();
            drawer = null;
        }
        if (eglCore != null) {
            eglCore.releaseSurface(offscreenSurface);
            offscreenSurface = EGL14.EGL_NO_SURFACE;
            eglCore.release();
            eglCore = null;
        }
        // Cleared so readers of item no longer get a context that has been destroyed.
        item.eglContext = null;
    }
}
