/*
 * Drives the per-frame camera render pipeline: setters may be called from any thread and queue
 * their OpenGL work as Runnables, which Render drains on the GL thread before drawing. Each frame
 * converts the camera OES texture to RGB with cameraFilter, runs it through the video beauty
 * filter group and optionally a separate preview group, overlays registered images onto the video
 * output, and draws the preview to the default framebuffer. After drawing, pending snapshot
 * requests are served and the video filter's texture is handed to the RenderRectMgr for stream
 * upload. onSurfaceCreated must run before Render, and a video effect must be set before Render
 * produces anything.
 */
package com.netease.cc.mlive.render;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.netease.cc.mlive.CCLiveConstants;
import com.netease.cc.mlive.RenderRect;
import com.netease.cc.mlive.ccliveengine.InnerCCEngineListener;
import com.netease.cc.mlive.cover.CoverHelper;
import com.netease.cc.mlive.opengl.CCFboPool;
import com.netease.cc.mlive.opengl.CCVImageFBO;
import com.netease.cc.mlive.opengl.OpenGlUtils;
import com.netease.cc.mlive.opengl.TextureRotationUtil;
import com.netease.cc.mlive.render.filter.CCFilterFactory;
import com.netease.cc.mlive.render.filter.CameraInputFilter;
import com.netease.cc.mlive.render.filter.GPUImageFilterGroup;
import com.netease.cc.mlive.render.filter.ImageRenderHelper;
import com.netease.cc.mlive.render.filter.ImageRenderInfo;
import com.netease.cc.mlive.render.filter.MLiveCCFilterType;
import com.netease.cc.mlive.render.utils.ImageHelper;
import com.netease.cc.mlive.render.utils.RunnableQueue;
import com.netease.cc.mlive.utils.LogUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 *  渲染帧数据管理类
 */
public class RenderMgr implements Handler.Callback,RenderInterface,RunnableQueue {

    private String TAG = "RenderMgr";

    /**
     * Multiplier used by setZoomInScale: a scale of 100 enlarges the vertex quad by 1 + 4 = 5
     * times.
     */
    private static final int MAX_ZOOM_IN_SCALE = 4;

    /**
     * Set by reqCapture and cleared after the next captured frame has been delivered through event
     * 2003.
     */
    private boolean mUserCaptureReq = false;

    private InnerCCEngineListener mInnerCCEngineListener = null;

    // 摄像头数据filter
    private CameraInputFilter cameraFilter = null;

    // 美颜效果filter-预览图像链接
    private GPUImageFilterGroup mPreviewFilter = null;
    // 美颜效果filter-视频图像链接
    private GPUImageFilterGroup mVideoFilter = null;

    private CCFboPool mCCFboPool = null;
    private ImageRenderHelper mRenderImgHelper = new ImageRenderHelper();
    private CoverHelper mCoverHelper = null;

    // 绘制用坐标
    private FloatBuffer mFbVertex = null;
    private FloatBuffer mFbTexture = null;
    private FloatBuffer mFbPreviewVertex = null;
    // 绘制Surface的尺寸
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;
    // 预览数据（相机数据）的尺寸
    private int mPreviewImgWidth = 0;
    private int mPreviewImgHeight = 0;

    private int mTargetZoomInScale = 0;
    private int mCurrentZoomInScale = 0;

    private int mLiveOrientation = 0;
    private boolean frontStreamMirror = false;
    // 用于上传到视频流的数据坐标
    private RenderRect mStreamRenderRect = null;
    // 用于屏幕预览的数据坐标
    private RenderRect mPreviewRect = new RenderRect.Builder().withType(1).build();
    private RenderRectMgr mRenderRectMgr = null;

    /**
     * Tasks queued by addTask and run in order at the start of each Render; access is guarded by
     * locking this list.
     */
    private final LinkedList<Runnable> mRunOnDraw = new LinkedList<Runnable>();

    /**
     * The listener must be non-null, because init immediately reads the render rect manager and
     * main stream rect from it.
     */
    public RenderMgr(InnerCCEngineListener listener) {
        mInnerCCEngineListener = listener;
        init();
    }

    private void checkCameraStreamMirror(boolean isFrontCamera) {
        if(mStreamRenderRect == null || !isCameraLive()) {
            return;
        }

        // Mirroring is on when the camera facing matches the flag: front camera with the flag on,
        // or back camera with it off, gives true; a front camera with the flag off gives false.
        boolean isMirror = isFrontCamera && frontStreamMirror ||
                                (!isFrontCamera) && (!frontStreamMirror);

        LogUtil.LOGI("Mirror " + isMirror);

        // The stream rect's texture coordinates are rebuilt from the normal camera orientation
        // each time, so toggling mirror does not accumulate.
        mStreamRenderRect.setBaseTextureArr(TextureRotationUtil.getTextureCoord(TextureRotationUtil.CAMERA_TEXTURE_NORMAL,
                isMirror, false));
        mStreamRenderRect.updateFB();

    }

    private void checkCapture(GPUImageFilterGroup filterGroup) {
        if(filterGroup == null) {
            return;
        }
        CCVImageFBO fbo = filterGroup.getTargetFBO();
        if(fbo == null) {
            return;
        }

        if(mCoverHelper == null && mInnerCCEngineListener != null) {
            mCoverHelper = mInnerCCEngineListener.getCoverHelper();
        }

        // Runs when either the user asked for a snapshot or the cover helper wants a live camera
        // capture; both can be served from the same frame.
        if(mUserCaptureReq == true || (mCoverHelper != null && mCoverHelper.isReqLiveCaptureCamera())) {
            // The watermark is drawn into the target FBO before reading it back when it is not
            // already being rendered, so captures include it; the default framebuffer is rebound
            // afterwards.
            if(mRenderImgHelper != null && mRenderImgHelper.isRender("water_mark") == false) {
                fbo.Bind();
                mRenderImgHelper.renderImage("water_mark");
                OpenGlUtils.BindFrameBuffer0();
            }
            Bitmap bitmap = filterGroup.captureFrame();
            Bitmap cBitmap = ImageHelper.createCaptureBitmap(bitmap, 0, 0);
            // The user gets the processed copy from ImageHelper, while the cover helper receives
            // the raw captured bitmap.
            if(mUserCaptureReq == true) {
                if(mInnerCCEngineListener != null) {
                    mInnerCCEngineListener.onEvent(2003, cBitmap);
                }
                mUserCaptureReq = false;
            }

            if(mCoverHelper != null && mCoverHelper.isReqLiveCaptureCamera()) {
                mCoverHelper.onLiveCaptured(bitmap);
            }

            // The raw captured bitmap is recycled here after both consumers have been called.
            if(bitmap != null && bitmap.isRecycled() == false) {
                bitmap.recycle();
            }
        }

    }

    private void init() {
        // Direct buffers in native byte order, 4 bytes per float, so OpenGL can read the quad and
        // texture coordinates; position is reset to 0 after filling.
        mFbVertex = ByteBuffer.allocateDirect(TextureRotationUtil.CUBE.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) mFbVertex.put(TextureRotationUtil.CUBE)).position(0);
        mFbPreviewVertex = ByteBuffer.allocateDirect(TextureRotationUtil.CUBE.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) mFbPreviewVertex.put(TextureRotationUtil.CUBE)).position(0);
        mFbTexture = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NORMAL.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) mFbTexture.put(TextureRotationUtil.TEXTURE_NORMAL)).position(0);
        mRenderRectMgr = mInnerCCEngineListener.getRenderRectMgr();
        mStreamRenderRect = mInnerCCEngineListener.getLiveItem().liveConfig.getMainStreamRenderRect();
    }

    /**
     * Created once, sized from the preview dimensions known at that moment; later size changes go
     * through onInputSizeChange in setPreviewSize.
     */
    private void initCCFboPool() {

        if(mCCFboPool == null) {
            mCCFboPool = new CCFboPool();
            mCCFboPool.Init(mPreviewImgWidth, mPreviewImgHeight);
        }

    }

    /**
     * The preview group starts with the video group's beauty parameters when one exists, and
     * beauty level 0 until setPreviewEffect applies its level.
     */
    private void initPreviewFilter() {

        if(mPreviewFilter == null) {
            mPreviewFilter = new GPUImageFilterGroup();
            mPreviewFilter.initInputSize(mPreviewImgWidth, mPreviewImgHeight);
            mPreviewFilter.initOutputSize(mSurfaceWidth, mSurfaceHeight);
            CCFilterFactory.initFilters(mPreviewFilter, MLiveCCFilterType.BEAUTY);
            mPreviewFilter.init();
            if(mVideoFilter != null) {
                mPreviewFilter.setBeautyParams(mVideoFilter.getBeautyParams());
            }
            mPreviewFilter.setBeautyLevel(0);
        }

    }

    private void initVideoFilter() {

        if(mVideoFilter == null) {
            mVideoFilter = new GPUImageFilterGroup();
            mVideoFilter.initInputSize(mPreviewImgWidth, mPreviewImgHeight);
            mVideoFilter.initOutputSize(mSurfaceWidth, mSurfaceHeight);
            CCFilterFactory.initFilters(mVideoFilter, MLiveCCFilterType.BEAUTY);
            mVideoFilter.init();
            mVideoFilter.setBeautyLevel(0);
        }

    }

    /**
     * 是否是摄像头直播
     * @return
     */
    private boolean isCameraLive() {
        return mInnerCCEngineListener != null && mInnerCCEngineListener.getLiveMode() == CCLiveConstants.CAPTURE_MODE.CAMERA_LIVE;
    }

    /**
     * Clearing the preview group makes Render fall back to drawing the video group's output on
     * screen.
     */
    private void releasePreviewFilter() {
        if(mPreviewFilter != null) {
            mPreviewFilter.clear();
            mPreviewFilter = null;
        }
    }

    /**
     * Sizes and orientation are stored immediately, but every GL-side update is queued so it runs
     * on the render thread during the next Render.
     */
    private void setPreviewSize(int width, int height, final int orientation) {
        mPreviewImgWidth = width;
        mPreviewImgHeight = height;
        mLiveOrientation = orientation;
        addTask(new Runnable() {
            @Override
            public void run() {
                if(cameraFilter != null) {
                    cameraFilter.onInputSizeChanged(mPreviewImgWidth, mPreviewImgHeight, orientation);
                }
                if(mCCFboPool != null) {
                    mCCFboPool.onInputSizeChange(mPreviewImgWidth, mPreviewImgHeight);
                }
                if(mPreviewFilter != null) {
                    mPreviewFilter.initInputSize(mPreviewImgWidth, mPreviewImgHeight);
                }
                updateFbPreviewVertex();
                // The stream rect follows the camera size only in camera live mode; other modes
                // keep its input size unchanged.
                if(isCameraLive()) {
                    mStreamRenderRect.setInputSize(mPreviewImgWidth, mPreviewImgHeight);
                    mStreamRenderRect.updateFB();
                }
            }
        });
        Log.i(TAG, "setPreviewSize:" + mPreviewImgWidth + " " + mPreviewImgHeight);
    }

    /**
     * 刷新预览视频的vertex坐标
     */
    private void updateFbPreviewVertex() {
        // Fits the camera image into the surface size; callers must have set both sizes before the
        // rect produces a useful quad.
        mPreviewRect.setInputSize(mPreviewImgWidth, mPreviewImgHeight);
        mPreviewRect.setVideoSize(mSurfaceWidth, mSurfaceHeight);
        mPreviewRect.setBaseTextureArr(TextureRotationUtil.getTextureCoord(TextureRotationUtil.CAMERA_TEXTURE_NORMAL, false, true));
        mPreviewRect.updateFB();
    }

    /**
     * render surface需要在opengl Thread中调用
     * @param textureId
     * @param matrix
     * @return
     */
    public int Render(int textureId, float[] matrix) {
        // Stays -1 when there is no video filter or no stream rect; otherwise it is the value
        // returned by drawStreamRenderRect.
        int ret = -1;

        // Pending setter work is applied first, so a filter created by a queued setVideoEffect is
        // already present for this frame.
        runPendingOnTasks();

        // 如果没有配置视频滤镜，则直接忽略后续图像处理并返回
        if(mVideoFilter == null) {
            // Nothing is drawn until setVideoEffect (or message 401) has created the video filter.
            return ret;
        }
        // 根据预览数据的尺寸初始化FBO
        if(mCCFboPool == null) {
            initCCFboPool();
        }
        if(mVideoFilter == null) {
            initVideoFilter();
        }

        // 相机预览图转码，将oes图像转成RGB
        cameraFilter.setTextureTransformMatrix(matrix);
        textureId = cameraFilter.onDrawToTexture(textureId);
        // A non-null bitmap from the camera filter is reported with event code 2003 and two zero
        // arguments, unlike the user snapshot path in checkCapture.
        Bitmap bitmap = cameraFilter.capture();
        if(bitmap != null) {
            if(mInnerCCEngineListener != null) {
                mInnerCCEngineListener.onEvent(2003, 0, 0, bitmap);
            }
        }
        
        // 视频数据美颜处理
        if(mVideoFilter != null) {
            // Both groups read the same RGB texture and share the FBO pool; the video output feeds
            // the stream, the preview output feeds the screen.
            mVideoFilter.renderToTexture(textureId, mFbVertex, mFbTexture, mCCFboPool);
        }

        // 预览图片美颜处理
        if(mPreviewFilter != null) {
            mPreviewFilter.renderToTexture(textureId, mFbVertex, mFbTexture, mCCFboPool);
        }

        if(mPreviewRect != null) {
            mPreviewRect.updateFB();
        }

        // Overlay images are drawn only into the video output FBO, so they appear in the stream
        // and in the preview only when no separate preview group exists.
        if(mVideoFilter != null && mVideoFilter.getTargetFBO() != null) {
            mVideoFilter.getTargetFBO().Bind();
            if(mRenderImgHelper != null) {
                mRenderImgHelper.renderImages();
            }
            OpenGlUtils.BindFrameBuffer0();
        }

        OpenGlUtils.BindFrameBuffer0();

        // With a separate preview group the screen shows its result, otherwise the video group's
        // result, both using the preview rect's fitted coordinates.
        if(mPreviewFilter != null) {
            mPreviewFilter.renderToFrame(mPreviewRect.getFBVertex(), mPreviewRect.getFBTexture());
        }else {
            mVideoFilter.renderToFrame(mPreviewRect.getFBVertex(), mPreviewRect.getFBTexture());
        }

        checkCapture(mPreviewFilter != null ? mPreviewFilter : mVideoFilter);

        // 视频上传处理
        if(mStreamRenderRect != null) {
            // The stream rect is re-pointed only when the video group's output texture id has
            // changed since the last frame.
            if(mStreamRenderRect.getTextureId() != mVideoFilter.getTargetFBO().TextureID()) {
                mStreamRenderRect.setTextureId(mVideoFilter.getTargetFBO().TextureID());
            }
            ret = mRenderRectMgr.drawStreamRenderRect();
        }

        return ret;
    }

    /**
     * 添加要绘制的图像数据
     * @param info
     */
    public void addRenderImg(ImageRenderInfo info) {
        mRenderImgHelper.addRenderImage(info);
    }

    @Override
    public void addTask(Runnable runnable) {
        // Blocks while runPendingOnTasks is draining, because that drain holds the same lock.
        synchronized (mRunOnDraw) {
            mRunOnDraw.addLast(runnable);
        }
    }

    /**
     * 激活/禁用某图片的绘制
     * @param key
     * @param enable
     */
    public void enableRenderImg(String key, boolean enable) {
        mRenderImgHelper.enableRenderImg(key, enable);
    }

    public float[] getBeautyDefaultParam() {
        if(mVideoFilter != null) {
            return mVideoFilter.getBeautyDefauleParam();
        }
        return null;
    }

    @Override
    public boolean handleMessage(Message message) {

        // 401 sets the video effect and 402 the preview effect, with arg1 as the effect level and
        // arg2 as extra data; returning false lets the Handler also process the message itself.
        switch (message.what) {
            case 401:
                setVideoEffect((com.netease.cc.mlive.MLiveCCFilterType) message.obj, message.arg1, message.arg2);
                break;
            case 402:
                setPreviewEffect((com.netease.cc.mlive.MLiveCCFilterType) message.obj, message.arg1, message.arg2);
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * 在渲染Surface创建时需要调用（openglThread中调用）
     */
    public void onSurfaceCreated() {

        // Only the first call creates and initializes the camera filter with the currently known
        // sizes; later calls keep the existing one.
        if(cameraFilter == null) {
            cameraFilter = new CameraInputFilter();

            cameraFilter.init();
            cameraFilter.onInputSizeChanged(mPreviewImgWidth, mPreviewImgHeight);
            cameraFilter.onDisplaySizeChanged(mSurfaceWidth, mSurfaceHeight);
        }
    }

    public void release() {
        // Queued tasks are dropped without running, so any setter called just before release has
        // no effect.
        if(mRunOnDraw != null) {
            mRunOnDraw.clear();
        }
        releasePreviewFilter();
        if(mVideoFilter != null) {
            mVideoFilter.clear();
            mVideoFilter = null;
        }
        if(cameraFilter != null) {
            cameraFilter = null;
        }

        if(mRenderImgHelper != null) {
            mRenderImgHelper.release();
            mRenderImgHelper = null;
        }

        if(mCCFboPool != null) {
            mCCFboPool.clear();
            mCCFboPool = null;
        }
        // After this the listener is gone, so tasks such as the one in setFrontStreamMirror depend
        // on release not having run yet.
        mInnerCCEngineListener = null;
    }

    public void reqCapture() {
        mUserCaptureReq = true;
    }

    @Override
    public void runPendingOnTasks() {
        // The lock is held while tasks run; a task that calls addTask on this thread re-enters the
        // lock and its new task runs in the same drain.
        synchronized (mRunOnDraw) {
            while (!mRunOnDraw.isEmpty()) {
                try{
                    mRunOnDraw.removeFirst().run();
                }catch (NoSuchElementException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setBeautyDefaultParam() {
        if(mPreviewFilter != null) {
            mPreviewFilter.setBeautyDefaultParam();
        }
        if(mVideoFilter != null) {
            mVideoFilter.setBeautyDefaultParam();
        }
    }

    public void setBeautyLevel(int level) {
    }

    public void setBeautyParam(int key, float value) {
        if(mVideoFilter != null) {
            mVideoFilter.setBeautyParam(key, value);
        }

    }

    /**
     * Returns at once when the stored flag already matches, but the flag itself changes only when
     * the queued task runs, so two quick calls with the same new value both queue tasks.
     */
    public void setFrontStreamMirror(final boolean mirror) {
        if(frontStreamMirror == mirror) {
            return;
        }

        if(mInnerCCEngineListener == null) {
            return;
        }

        addTask(new Runnable() {
            @Override
            public void run() {
                frontStreamMirror = mirror;
                // The camera is treated as back-facing when the listener reports no camera mode.
                boolean isFrontCamera = mInnerCCEngineListener.getCameraMode() != null && mInnerCCEngineListener.getCameraMode().isFront;
                checkCameraStreamMirror(isFrontCamera);
            }
        });

    }

    @Override
    public void setPreviewEffect(com.netease.cc.mlive.MLiveCCFilterType filterType, final int effect, int data) {
        addTask(new Runnable() {
            @Override
            public void run() {
                initPreviewFilter();
                mPreviewFilter.setBeautyLevel(effect);
            }
        });
    }

    /**
     * Filter and overlay output sizes are updated on the calling thread right away, while the
     * preview vertex refresh waits for the next Render.
     */
    public void setSurfaceSize(int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        if(cameraFilter != null) {
            cameraFilter.onDisplaySizeChanged(mSurfaceWidth, mSurfaceHeight);
        }
        if(mPreviewFilter != null) {
            mPreviewFilter.initOutputSize(mSurfaceWidth, mSurfaceHeight);
        }

        if(mVideoFilter != null) {
            mVideoFilter.initOutputSize(mSurfaceWidth, mSurfaceHeight);
        }

        if(mRenderImgHelper != null) {
            mRenderImgHelper.updateOutPutSize(mSurfaceWidth, mSurfaceHeight);
        }
        addTask(new Runnable() {
            @Override
            public void run() {
                updateFbPreviewVertex();
            }
        });
    }

    @Override
    public void setVideoEffect(com.netease.cc.mlive.MLiveCCFilterType filterType, final int effect, int data) {
        addTask(new Runnable() {
            @Override
            public void run() {
                releasePreviewFilter();
                initVideoFilter();
                mVideoFilter.setBeautyLevel(effect);
            }
        });
    }

    /**
     * The task reads mTargetZoomInScale when it runs, so several quick calls all end up applying
     * the latest value.
     */
    public void setZoomInScale(int scale) {
        if(mTargetZoomInScale != scale) {
            mTargetZoomInScale = scale;

            addTask(new Runnable() {
                @Override
                public void run() {
                    // Scaling always starts from the base CUBE, so zoom does not compound; for
                    // example a scale of 25 gives 1 + 25 / 100 * 4 = 2.0, doubling every
                    // coordinate.
                    float[] cube = new float[8];
                    System.arraycopy(TextureRotationUtil.CUBE, 0, cube, 0, TextureRotationUtil.CUBE.length);
                    for(int i = 0; i < 8; i++) {
                        cube[i] *= 1.0f + ((float)mTargetZoomInScale) / 100.0f * ((float)MAX_ZOOM_IN_SCALE);
                    }
                    ((Buffer) mFbVertex).clear();
                    ((Buffer) mFbVertex.put(cube)).position(0);
                }
            });
        }
    }

    public void updateCameraInfo(final int width, final int height, final boolean mirror, final int orientation) {
        // The preview rect and, in camera live mode, the stream rect get the new input size
        // immediately, before the queued task in setPreviewSize repeats the update on the render
        // thread.
        mPreviewRect.setInputSize(width, height);
        if(isCameraLive()) {
            mStreamRenderRect.setInputSize(width, height);
        }

        setPreviewSize(width, height, orientation);

    }
}
