/*
 * Runs a frame through a fixed input filter and then an ordered chain of added filters, writing
 * the result into a target frame buffer. It can also read that buffer, or a separate grayscale
 * buffer, back as pixels. The filter list is guarded by locking on the list itself. initInputSize
 * sizes the buffers and filters, init prepares every filter on the GL thread, and renderToTexture
 * passes intermediate images through a CCFboPool supplied by the caller. Beauty settings are
 * cached in a four-slot array and forwarded to the first CameraBeautyFilter in the chain.
 */
package com.netease.cc.mlive.render.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.netease.cc.mlive.opengl.CCFboPool;
import com.netease.cc.mlive.opengl.CCVImageFBO;
import com.netease.cc.mlive.opengl.CCVImageRender;
import com.netease.cc.mlive.opengl.CCVProgram;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup {

    private List<GPUImageFilter> filters;
    private GPUImageFilter inputFilter;
    private int mInputWidth;
    private int mInputHeight;

    private int mOutputWidth;
    private int mOutputHeight;

    private CCVImageRender ccRender;
    private CCVProgram ccProgram;

    private CCVImageFBO grayFBO; //输出当前帧为灰度图
    private CCVImageFBO targetFBO; //输出当前帧为指定格式图

    private int mLogoTexture;
    /**
     * Cached beauty values. Slot type-1 holds type 1 smoothing, 2 whitening, 3 brightness and 4
     * saturation, as setBeautyParam maps them.
     */
    private float[] mBeautyParams = new float[]{0.0f, 0.0f, 0.0f, 0.0f};

    public GPUImageFilterGroup() {
        super();

        filters = new ArrayList<GPUImageFilter>();
        inputFilter = new GPUImageFilter();
        ccRender = new CCVImageRender();
        ccProgram = new CCVProgram();
        grayFBO = new CCVImageFBO();
        targetFBO = new CCVImageFBO();

    }

    /**
     * Sizes the target buffer as RGBA and the gray buffer as luminance at the input size, then
     * tells every filter. The null checks let this run after clear has dropped the buffers.
     */
    private void updateInputSize() {
        if (targetFBO != null)
            targetFBO.Init(mInputWidth, mInputHeight, GLES20.GL_RGBA);
        if (grayFBO != null) {
            grayFBO.Init(mInputWidth, mInputHeight, GLES20.GL_LUMINANCE);
        }

        if (inputFilter != null) {
            inputFilter.onInputSizeChanged(mInputWidth, mInputHeight);
        }

        synchronized (filters) {
            for (GPUImageFilter filter : filters) {
                filter.onInputSizeChanged(mInputWidth, mInputHeight);
            }
        }
    }

    public void addFilter(GPUImageFilter filter) {
        synchronized(filters) {
            filters.add(filter);
        }
    }

    /**
     * Reads the target buffer as one int per pixel holding its four RGBA bytes. It copies them
     * into an ARGB_8888 bitmap of the same size, then rebinds the default frame buffer.
     */
    public Bitmap captureFrame() {

        int w = targetFBO.ImageWidth();
        int h = targetFBO.ImageHeight();
        targetFBO.Bind();
        IntBuffer intbuff = IntBuffer.allocate(w * h);
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, intbuff);

        Bitmap cbmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        IntBuffer intbuff2 = IntBuffer.wrap(intbuff.array());
        cbmp.copyPixelsFromBuffer(intbuff2);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        return cbmp;
    }

    /**
     * Destroys and drops every added filter, then frees the target buffer, gray buffer and
     * program. inputFilter and ccRender stay.
     */
    public void clear() {
        synchronized (filters) {
            for (GPUImageFilter filter : filters) {
                filter.destroy();
            }
            filters.clear();

            targetFBO.Clear();
            grayFBO.Clear();
            ccProgram.Reset();

            targetFBO = null;
            grayFBO = null;
            ccProgram = null;
        }
    }

    /**
     * Matches by identity and only unlinks the filter. The filter is not destroyed.
     */
    public void delFilter(GPUImageFilter filter) {
        synchronized (filters) {
            for (int i = 0; i < filters.size(); ++i) {
                if (filters.get(i) == filter) {
                    filters.remove(i);
                }
            }
        }
    }


    /**
     * Null when the chain holds no beauty filter.
     */
    public float[] getBeautyDefauleParam() {
        CameraBeautyFilter beautyFilter = getBeautyFilter();
        if (beautyFilter != null) {
            return beautyFilter.getSkinDefaultParameter();
        }
        return null;
    }

    /**
     * Returns the first beauty filter in chain order, or null.
     */
    public CameraBeautyFilter getBeautyFilter() {
        synchronized (filters) {
            if (getFilterCount() != 0) {
                for (GPUImageFilter filter : filters) {
                    if (filter instanceof CameraBeautyFilter) {
                        return (CameraBeautyFilter) filter;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the cached array itself, so writes by the caller change the stored values.
     */
    public float[] getBeautyParams() {
        return mBeautyParams;
    }

    /**
     * Null for an index at or past the end. The list is read without its lock.
     */
    public GPUImageFilter getFilter(int index) {
        if (filters.size() > 0 && index < filters.size()) {
            return filters.get(index);
        }
        return null;
    }

    public int getFilterCount() {
        return filters.size();
    }

    public CCVImageFBO getTargetFBO() {
        return targetFBO;
    }

    /**
     * Initialize the filter and other resources needed
     * This method is invoked within the GL thread
     */
    public void init() {
        synchronized (filters) {
            inputFilter.init();
            for (GPUImageFilter filter : filters) {
                filter.init();
            }
        }
    }

    /**
     * Must precede rendering, since it sizes both buffers and all filters.
     */
    public void initInputSize(int width, int height) {
        mInputWidth = width;
        mInputHeight = height;
        updateInputSize();
    }

    /**
     * Used only as the viewport in renderToFrame.
     */
    public void initOutputSize(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }


    /**
     * Reads the target buffer, not the gray one, at 4 bytes per pixel, so 640 x 480 gives
     * 1,228,800 bytes. The target stays bound afterwards.
     */
    public ByteBuffer readGray() {
        int w = targetFBO.ImageWidth();
        int h = targetFBO.ImageHeight();
        targetFBO.Bind();
        ByteBuffer byteBuffer = ByteBuffer.allocate(w * h * 4);
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, byteBuffer);

        return byteBuffer;
    }

    public ByteBuffer readGrayData(int textureId, FloatBuffer vb, FloatBuffer tb) {

        renderYuv2Gray(textureId, vb, tb);

        int w = grayFBO.ImageWidth();
        int h = grayFBO.ImageHeight();
        grayFBO.Bind();
        IntBuffer byteBuffer = IntBuffer.allocate(w * h);
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, byteBuffer);

        return null;
    }

    /**
     * Draws the target buffer's image into whatever frame buffer is bound, at the output size.
     */
    public void renderToFrame(FloatBuffer vb, FloatBuffer tb) {
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        ccRender.Render(targetFBO, null, ccProgram, vb, tb);
    }

    public CCVImageFBO renderToTexture(int textureId, FloatBuffer vb, FloatBuffer tb, CCFboPool ccFboPool) {
        synchronized(filters) {
            // A target buffer id of 0 or less means it was never created. It is then created at
            // the input size with render state saved around it, and every filter is told the size.
            if (targetFBO.FboId() <= 0) {
                ccRender.PushAttrib();
                targetFBO.Init(mInputWidth, mInputHeight);
                ccRender.PopAttrib();
                inputFilter.onInputSizeChanged(mInputWidth, mInputHeight);

                for (GPUImageFilter filter : filters) {
                    filter.onInputSizeChanged(mInputWidth, mInputHeight);
                }
            }

            // Every buffer here is at the input size, so the viewport matches it.
            GLES20.glViewport(0, 0, mInputWidth, mInputHeight);
            // Without filters, the input filter writes straight into the target.
            if (filters.isEmpty()) {
                targetFBO.Bind();
                inputFilter.onDrawFrame(textureId, vb, tb);
            } else {
                // The input filter writes into the pool's next buffer. After each transpose, the
                // buffer just written becomes current and is sampled by the following filter. With
                // two filters, the input goes to a pool buffer; filter 0 reads it and writes
                // another pool buffer; filter 1 reads that and writes the target.
                ccFboPool.getNextFBO().Bind();
                inputFilter.onDrawFrame(textureId, vb, tb);
                ccFboPool.transpose(); //此时current 指向inputfilter 输出的fbo
                for (int i = 0; i < filters.size(); ++i) {
                    if (i != filters.size() - 1) {
                        ccFboPool.getNextFBO().Bind();
                    } else {
                        targetFBO.Bind();
                    }

                    filters.get(i).onDrawFrame(ccFboPool.getCurFBO().TextureID());

                    ccFboPool.transpose();
                }
            }

            // Rebinds the default frame buffer before returning the target.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            return targetFBO;
        }
    }

    /**
     * Draws only the input filter into the gray buffer and leaves it bound.
     */
    public CCVImageFBO renderYuv2Gray(int textureId, FloatBuffer vb, FloatBuffer tb) {
        grayFBO.Bind();

        inputFilter.onDrawFrame(textureId, vb, tb);

        return grayFBO;
    }

    public void setBeautyDefaultParam() {
        CameraBeautyFilter beautyFilter = getBeautyFilter();
        if (beautyFilter != null) {
            beautyFilter.setSkinDefaultParameter();
        }

    }

    /**
     * Sets the level on every beauty filter in the chain. The cached parameter array is not
     * touched.
     */
    public void setBeautyLevel(int level) {
        synchronized (filters) {
            for (GPUImageFilter filter : filters) {
                if (filter instanceof CameraBeautyFilter) {
                    CameraBeautyFilter f = (CameraBeautyFilter) filter;
                    f.setBeautyLevel(level);
                }
            }
        }
    }

    public void setBeautyParam(int type, float param) {
        // type 取 1..4，参数须在 [0, 1] 内且与当前值不同
        boolean canSet = 1 <= type && type <= 4 && (mBeautyParams[type - 1] != param) && (param >= 0.0f) && (param <= 1.0f);
        // The value is cached only when a beauty filter exists. setBeautyParam(2, 0.5f) stores
        // slot 1 and calls setSkinWhite, and repeating the same call does nothing because the
        // value already matches.
        if (canSet) {
            CameraBeautyFilter beautyFilter = getBeautyFilter();
            if (beautyFilter != null) {
                mBeautyParams[type - 1] = param;
                switch (type) {
                    case 1://磨皮度
                        beautyFilter.setSkinSmooth(param);
                        break;
                    case 2://美白度
                        beautyFilter.setSkinWhite(param);
                        break;
                    case 3://亮度
                        beautyFilter.setSkinBrightness(param);
                        break;
                    case 4://饱和度
                        beautyFilter.setSkinSaturation(param);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public void setBeautyParams(float[] params) {
        // An array of any length other than 4 is ignored, but the cached values are still pushed
        // to the beauty filter.
        if (params != null && params.length == mBeautyParams.length) {
            System.arraycopy(params, 0, mBeautyParams, 0, mBeautyParams.length);
        }
        CameraBeautyFilter beautyFilter = getBeautyFilter();
        if (beautyFilter != null) {
            beautyFilter.setSkinParameter(mBeautyParams[0], mBeautyParams[1], mBeautyParams[2], mBeautyParams[3]);
        }
    }


}
