/*
 * Draws screen-capture frames with GL, and can read the result back as a bitmap. Frames arrive
 * through decodeSurface into a SurfaceTexture bound to an external OES texture. onFrameAvailable
 * flags each frame, and updateImage latches the latest one on the GL thread. drawImage then draws
 * either the screen, with content rects on top, or a privacy image, into the ScreenFBO or the
 * default framebuffer. checkCapture then reads pixels when a capture is pending. setScreenRectInfo
 * must come before init, which reads its sizes, and setVideoSize sets the size used for drawing
 * and readback.
 */
package com.netease.cc.mlive.screenrecorder;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.view.Surface;

import com.netease.cc.mlive.RenderRect;
import com.netease.cc.mlive.ccliveengine.InnerCCEngineListener;
import com.netease.cc.mlive.cover.CoverHelper;
import com.netease.cc.mlive.opengl.OESTextureRender;
import com.netease.cc.mlive.opengl.OpenGlUtils;
import com.netease.cc.mlive.opengl.TextureRender;
import com.netease.cc.mlive.render.RenderRectMgr;
import com.netease.cc.mlive.utils.LogUtil;

import java.nio.IntBuffer;

public class EGLRender implements SurfaceTexture.OnFrameAvailableListener
{
    private static final String TAG = "EncodeDecodeSurface";
    
    private ScreenFBO mScreenFBO = null;
    private Surface decodeSurface = null;
    private SurfaceTexture mScreenTexture = null;
    private int mScreenTextureId = -1;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    /**
     * Starts true so that the first latched image counts as new; onFrameAvailable sets it, and
     * awaitNewImage clears it.
     */
    private boolean mFrameAvailable = true;
    private boolean reqCapture = false;
    /**
     * Set when the source switches between screen and privacy image, so FBO mode redraws once even
     * without a new frame.
     */
    private boolean mbModeChange = false;

    private PrivacyTexture mPrivacyTexture = null;

    private TextureRender mTextureRender = null;
    private OESTextureRender mScreenOESRender = null;

    private boolean mbCaptureScreen = true;
    private boolean mbRender2FBO = false;

    private RenderRect mScreenRenderRect = null;

    private InnerCCEngineListener mCCEngineListener = null;
    private CoverHelper mCoverHelper = null;

    /**
     * Only Java objects are built here; GL resources are created in init.
     */
    EGLRender(InnerCCEngineListener ccListener)
    {
        mCCEngineListener = ccListener;

        mPrivacyTexture = new PrivacyTexture();

        mTextureRender = new TextureRender();
        mScreenOESRender = new OESTextureRender();
        mScreenFBO = new ScreenFBO();
    }

    /**
     * updateTexImage runs on every call to latch the newest frame. The result is true only if a
     * frame arrived since the last call. Exceptions are printed and give false.
     */
    private boolean awaitNewImage() {
        try
        {
            mScreenTexture.updateTexImage();
            if (mFrameAvailable) {
                mFrameAvailable = false;
                return true;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A capture is pending if reqCapture was called or the cover helper asks for one. The
     * framebuffer that was just drawn is bound, so the readback sees this frame.
     */
    private void checkCapture()
    {
        if (mCoverHelper == null && mCCEngineListener != null) {
            mCoverHelper = mCCEngineListener.getCoverHelper();
        }

        if (reqCapture || (mCoverHelper != null && mCoverHelper.isReqLiveCaptureScreen()) )
        {
            if (mbRender2FBO) {
                mScreenFBO.BindFrameBuffer();
            }
            else {
                OpenGlUtils.BindFrameBuffer0();
            }

            Bitmap bitmap = getScreen();
            if (reqCapture && mCCEngineListener != null) {
                // capture screen event
                mCCEngineListener.onEvent(2003, bitmap);
            }
            if (mCoverHelper != null && mCoverHelper.isReqLiveCaptureScreen()) {
                mCoverHelper.onLiveCaptured(bitmap);
            }
            // Only the one-shot request is cleared here; the cover helper's own request flag is
            // not changed.
            reqCapture = false;
        }
    }

    /**
     * In screen mode the OES frame and content rects are drawn on every call. In privacy mode the
     * image is drawn only after a mode change, then the default framebuffer is bound again.
     */
    private void drawImage(RenderRectMgr contentRenderRectMgr) {
        if (mbCaptureScreen) {
            mScreenFBO.bindFrameBuffer(mbRender2FBO);
            mScreenRenderRect.updateFB();
            mScreenOESRender.renderToTexture(mScreenTextureId, mScreenRenderRect.getFBVertex(), mScreenRenderRect.getFBTexture());
            if (contentRenderRectMgr != null) {
                contentRenderRectMgr.drawStreamRenderRect(mTextureRender);
            }
        }
        else {
            if (mbModeChange) {
                mPrivacyTexture.updateTexture();

                if (mbRender2FBO) {
                    mScreenFBO.BindFrameBuffer();
                } else {
                    OpenGlUtils.BindFrameBuffer0();
                }

                mTextureRender.renderToTexture(mPrivacyTexture.getTextureId(), mPrivacyTexture.getRBVertex(), mPrivacyTexture.getFBTexture());

                OpenGlUtils.BindFrameBuffer0();
            }
        }
    }

    /**
     * glReadPixels fills w*h ints with RGBA bytes. These match the byte layout of ARGB_8888
     * memory, so they are copied in without conversion. Rows stay in GL's bottom-first order. The
     * result is null while the video size is unset.
     */
    private Bitmap getScreen()
    {
        Bitmap bitmap = null;
        if (mVideoWidth > 0 && mVideoHeight > 0)
        {
            IntBuffer mGLIntBuffer = IntBuffer.allocate(mVideoWidth * mVideoHeight);

            mGLIntBuffer.position(0);
            GLES20.glReadPixels(0, 0, mVideoWidth, mVideoHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mGLIntBuffer);
            bitmap = Bitmap.createBitmap(mVideoWidth, mVideoHeight, Bitmap.Config.ARGB_8888);

            bitmap.copyPixelsFromBuffer(IntBuffer.wrap(mGLIntBuffer.array()));

            mGLIntBuffer.clear();
        }
        return bitmap;
    }

    /**
     * Flags a mode change only when the mode actually flips, which triggers one redraw.
     */
    void enableCaptureScreen(boolean bCaptureScreen) {
        if (mbCaptureScreen != bCaptureScreen) {
            mbModeChange = true;
        }

        mbCaptureScreen = bCaptureScreen;
        LogUtil.LOGD(TAG, "enableCaptureScreen:" + bCaptureScreen);
    }

    public Surface getDecodeSurface() {
        return decodeSurface;
    }

    int getTextureId() {
        return mScreenFBO.getTextureId();
    }

    /**
     * Needs a current GL context and a prior setScreenRectInfo, since the buffer size is read from
     * it. The texture, SurfaceTexture and Surface are created only once. mbModeChange is forced so
     * that the first updateImage draws.
     */
    public void init(boolean bCaptureScreen, boolean bRender2FBO)
    {
        if (mScreenTextureId == -1) {
            mScreenTextureId = OpenGlUtils.getExternalOESTextureID();
        }

        if (mScreenTexture == null) {
            mScreenTexture = new SurfaceTexture(mScreenTextureId);
        }
        mScreenTexture.setDefaultBufferSize(mScreenRenderRect.getInputWidth(), mScreenRenderRect.getInputHeight());
        mScreenTexture.setOnFrameAvailableListener(this);

        if (decodeSurface == null) {
            decodeSurface = new Surface(mScreenTexture);
        }

        mbRender2FBO = bRender2FBO;
        mbCaptureScreen = bCaptureScreen;
        mbModeChange = true;

        mScreenOESRender.init(bRender2FBO);

        mPrivacyTexture.init(bRender2FBO);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture videoTexture) {
        mFrameAvailable = true;
    }

    /**
     * The texture is deleted before the SurfaceTexture built on it is released. Every object is
     * nulled, so this instance cannot be reused.
     */
    public void release() {
        if (mScreenTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{mScreenTextureId}, 0);
            mScreenTextureId = -1;
        }

        if (mScreenTexture != null) {
            mScreenTexture.setOnFrameAvailableListener(null);
            mScreenTexture.release();
            mScreenTexture = null;
        }

        if (mScreenFBO != null) {
            mScreenFBO.release();
            mScreenFBO = null;
        }

        if (mPrivacyTexture != null) {
            mPrivacyTexture.release();
            mPrivacyTexture = null;
        }

        if (mTextureRender != null) {
            mTextureRender.release();
            mTextureRender = null;
        }

        if (decodeSurface != null) {
            decodeSurface.release();
            decodeSurface = null;
        }
        if (mScreenOESRender != null)
        {
            mScreenOESRender.release();
            mScreenOESRender = null;
        }
        mScreenRenderRect = null;
        mCCEngineListener = null;
        mCoverHelper = null;
    }

    void reqCapture() {
        reqCapture = true;
    }

    /**
     * Drops the GL objects of the FBO, texture renderer and privacy image. The OES texture and the
     * SurfaceTexture are kept.
     */
    public void resetOpenGLData()
    {
        if (mScreenFBO != null) {
            mScreenFBO.resetOpenGLData();
        }
        if (mTextureRender != null) {
            mTextureRender.resetOpenGlData();
        }
        if (mPrivacyTexture != null) {
            mPrivacyTexture.resetOpenGlData();
        }
    }

    public void setPrivacyBitmap(Bitmap bitmap) {
        mPrivacyTexture.setBitmap(bitmap);
    }

    /**
     * If the SurfaceTexture already exists, its buffer is resized to the new input size.
     */
    void setScreenRectInfo(RenderRect rect) {
        mScreenRenderRect = rect;
        if (mScreenTexture != null) {
            mScreenTexture.setDefaultBufferSize(mScreenRenderRect.getInputWidth(), mScreenRenderRect.getInputHeight());
        }
    }

    /**
     * These sizes are also the region getScreen reads back.
     */
    void setVideoSize(int videoWidth, int videoHeight) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        mScreenFBO.setOutputSize(videoWidth, videoHeight);
        mPrivacyTexture.setOutputSize(videoWidth, videoHeight);
    }

    /**
     * In FBO mode the FBO keeps the last image, so it is redrawn only for a new frame or a mode
     * change. The default framebuffer is redrawn on every call. A capture is checked either way.
     */
    void updateImage(RenderRectMgr contentRenderRectMgr) {

        boolean bNewImage = awaitNewImage();

        if (mbRender2FBO)
        {
            if (bNewImage || mbModeChange) {
                drawImage(contentRenderRectMgr);
                mbModeChange = false;
            }
        }
        else
        {
            drawImage(contentRenderRectMgr);
        }
        checkCapture();
    }
}
