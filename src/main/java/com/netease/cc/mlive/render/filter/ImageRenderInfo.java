/*
 * Holds one overlay bitmap and places it as a quad in normalized device coordinates on a target
 * video frame. updateCoord turns the pixel offset and the corner anchor into the eight values in
 * mVertexArr, and it clears mbInited. canRender then reloads the GL texture on its next call, so
 * canRender and getTextureId must run on the thread that owns the GL context. Drawing is only
 * ready after updateCoord has run with non-zero sizes and the bitmap has been uploaded.
 */
package com.netease.cc.mlive.render.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.netease.cc.mlive.opengl.CCVProgram;
import com.netease.cc.mlive.opengl.OpenGlUtils;
import com.netease.cc.mlive.utils.LogUtil;

public class ImageRenderInfo
{
    private static final String TAG = "ImageRenderInfo";

    private String mName = "";
    // 0: left-top, 1: left-bottom, 2: right-top, 3: right-bottom
    private short mAlignParentType = 0;
    private int x = 0;
    private int y = 0;

    private Bitmap mBitmap;
    private boolean mbEnableRender = false;
    private boolean mbInited = false;
    /**
     * -1 means no texture has been uploaded yet; initTextureId and getTextureId test for it.
     */
    private int mImgTexture = -1;

    private int mTargetVideoWidth = 0;
    private int mTargetVideoHeight = 0;

    /**
     * Stays null until updateCoord runs with both target sizes non-zero.
     */
    private float[] mVertexArr = null;
    private final float[] mTextureArr = CCVProgram.CCVideo_VerticalFlip_TextureCords;

    public ImageRenderInfo (final Bitmap bitmap, int x, int y, short alignParentType, boolean enable, String name)
    {
        mBitmap = bitmap;
        this.x = x;
        this.y = y;
        mAlignParentType = alignParentType;
        mbEnableRender = true;
        mbEnableRender = enable;
        mName = name;
    }

    private void initInOpenGlCtx ()
    {
        if (!mbInited)
        {
            initTextureId();
            mbInited = true;
        }
    }

    /**
     * If mBitmap is null nothing changes and mImgTexture keeps its old value. The old texture is
     * deleted before reloading, so each call after updateCoord replaces it rather than adding
     * another.
     */
    private void initTextureId()
    {
        if (mBitmap != null)
        {
            if (mImgTexture != -1)
            {
                GLES20.glDeleteTextures(1, new int[]{mImgTexture}, 0);
            }
            mImgTexture = OpenGlUtils.loadTexture(mBitmap, -1);
        }
    }

    /**
     * Loads the texture at most once per updateCoord call. The result is true only when rendering
     * is enabled, a texture exists and updateCoord has built the vertices.
     */
    public boolean canRender()
    {
        if (!mbInited)
        {
            initInOpenGlCtx();
        }
         return mbEnableRender && (mImgTexture != -1 && mVertexArr != null && mTextureArr != null);
    }

    public void enableRender(boolean enable)
    {
        mbEnableRender = enable;
    }

    public String getName() {
        return mName;
    }

    public float[] getTextureArr() {
        return mTextureArr;
    }

    /**
     * Loads the texture on demand without touching mbInited, so a later canRender may still reload
     * it.
     */
    public int getTextureId()
    {
        if (mImgTexture != -1)
        {
            return mImgTexture;
        }
        if (mBitmap != null)
        {
            initTextureId();
        }
        return mImgTexture;
    }

    public float[] getVertexArr() {
        return mVertexArr;
    }

    // 输入位置
    // 输出画布大小
    public void updateCoord(int targetWidth, int targetHeight)
    {
        // Recomputes only when the size changes. A zero size is still stored, so repeating that
        // same zero size returns here without logging again.
        if (mTargetVideoWidth != targetWidth || mTargetVideoHeight != targetHeight)
        {
            mTargetVideoWidth = targetWidth;
            mTargetVideoHeight = targetHeight;
            if (mTargetVideoWidth == 0 || mTargetVideoHeight == 0)
            {
                LogUtil.LOGE(TAG, "targetWidth " + mTargetVideoWidth + " targetHeight " + mTargetVideoHeight);
                return;
            }

            float bitmapWidth = mBitmap.getWidth();
            float bitmapHeight = mBitmap.getHeight();

            // Offsets and bitmap sizes are measured against a reference of 360 units on the
            // shorter side. Example for 1280x720: xScale = 720 * (1/360) / 1280 = 0.0015625 and
            // yScale = 1/360 ≈ 0.00278, so one bitmap pixel covers one target pixel.
            float xScale = 1.0f / 360.f;
            float yScale = 1.0f / 360.f;

            if (mTargetVideoHeight < mTargetVideoWidth)
            {
                xScale = mTargetVideoHeight * xScale / mTargetVideoWidth;
            }
            else
            {
                yScale = mTargetVideoWidth * yScale / mTargetVideoHeight;
            }

            // With the 1280x720 scales above, a 100x50 bitmap spans 0.15625 by about 0.139 in
            // normalized coordinates.
            float nRealBitmapWidth = bitmapWidth * xScale;
            float nRealBitmapHeight = bitmapHeight * yScale;

            // 水印的坐标偏移量
            float x = 0.0f;
            float y = 0.0f;

            switch (mAlignParentType)
            {
                // Left-top: the offset is measured from the top-left corner, and the bitmap height
                // is subtracted so that the quad hangs down from that point. With x=10 and y=20 on
                // 1280x720, x ≈ -0.984 and y ≈ 1 - 0.0556 - 0.139 ≈ 0.806.
                case 0:
                    x = -1.0f + xScale * this.x;
                    y = 1.0f - yScale * this.y - nRealBitmapHeight;
                    break;
                case 1:
                    x = -1.0f + xScale * this.x;
                    y = -1.0f + yScale * this.y;
                    break;
                // The right-hand cases subtract the bitmap width so that the quad's right edge
                // sits at the offset.
                case 2:
                    x = 1.0f - xScale * this.x - nRealBitmapWidth;
                    y = 1.0f - yScale * this.y - nRealBitmapHeight;
                    break;
                case 3:
                    x = 1.0f - xScale * this.x - nRealBitmapWidth;
                    y = -1.0f + yScale * this.y;
                    break;
            }

            if (mVertexArr == null)
            {
                mVertexArr = new float[8];
            }

            // Vertex order is bottom-left, bottom-right, top-left, top-right, where (x, y) is the
            // lower-left corner.
            mVertexArr[0] = x;
            mVertexArr[1] = y;

            mVertexArr[2] = x + nRealBitmapWidth;
            mVertexArr[3] = y;

            mVertexArr[4] = x;
            mVertexArr[5] = y + nRealBitmapHeight;

            mVertexArr[6] = x + nRealBitmapWidth;
            mVertexArr[7] = y + nRealBitmapHeight;

            // Forces canRender to upload the texture again on its next call.
            mbInited = false;
        }
    }
}
