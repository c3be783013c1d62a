/*
 * Holds a still image that is shown in place of the screen, letterboxed into the output size.
 * setBitmap copies the image and computes a pending quad, and setOutputSize recomputes that quad.
 * On the GL thread, updateTexture uploads the pending bitmap and copies the pending quad into
 * mFbVertex; each is dropped once used. init must have created the buffers before updateTexture
 * runs.
 */
package com.netease.cc.mlive.screenrecorder;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.netease.cc.mlive.opengl.OpenGlUtils;
import com.netease.cc.mlive.opengl.Rotation;
import com.netease.cc.mlive.opengl.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class PrivacyTexture {

    private int mTextureId = -1;
    private FloatBuffer mFbVertex = null;
    private FloatBuffer mFbTexture = null;
    private Bitmap mBitmap = null;
    /**
     * The pending quad is non-null only between a size change and the next updateFBVertex.
     */
    private float[] vertexArr = null;

    private int outputWidth = 0;
    private int outputHeight = 0;
    private int mInputWidth = 0;
    private int mInputHeight = 0;

    /**
     * Skipped while any size is not positive. Example: a 1920x1080 input (ratio 1.78) into
     * 720x1280 output (ratio 0.5625) is wider, so y = 0.5625 / 1.78 ≈ 0.316, and the quad spans
     * the full width by ±0.316 in height.
     */
    private void updateVertexArr() {
        if (!(mInputWidth <= 0 || mInputHeight <= 0 || outputHeight <= 0 || outputWidth <= 0)) {
            float inputRatio = mInputWidth / (float) mInputHeight;
            float outputRatio = outputWidth / (float) outputHeight;

            vertexArr = new float[8];
            if (inputRatio > outputRatio) {
                float y = outputRatio / inputRatio;
                vertexArr[0] = -1;
                vertexArr[1] = y;

                vertexArr[2] = 1;
                vertexArr[3] = y;

                vertexArr[4] = -1;
                vertexArr[5] = -y;

                vertexArr[6] = 1;
                vertexArr[7] = -y;
            }
            else {
                float x = inputRatio / outputRatio;
                vertexArr[0] = -x;
                vertexArr[1] = 1;

                vertexArr[2] = x;
                vertexArr[3] = 1;

                vertexArr[4] = -x;
                vertexArr[5] = -1;

                vertexArr[6] = x;
                vertexArr[7] = -1;
            }
        }
    }

    public FloatBuffer getFBTexture() {
        return mFbTexture;
    }

    public FloatBuffer getRBVertex() {
        return mFbVertex;
    }

    public int getTextureId() {
        if (mTextureId == -1){
            updateTexture();
        }
        return mTextureId;
    }

    /**
     * 32 bytes holds eight floats. The vertex buffer starts as the full-screen quad, and the
     * texture coordinates depend on whether output goes to an FBO.
     */
    public void init(boolean bRender2FBO) {
        if (mFbVertex == null) {
            mFbVertex = ByteBuffer.allocateDirect(32)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            mFbVertex.put(TextureRotationUtil.CUBE).position(0);
        }

        if (mFbTexture == null)
        {
            mFbTexture = ByteBuffer.allocateDirect(32)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            mFbTexture.put(TextureRotationUtil.getRotation(
                    Rotation.NORMAL, false, !bRender2FBO)).position(0);
        }
    }

    /**
     * The pending bitmap is uploaded into mTextureId, or into a new texture when that is -1. It is
     * then dropped, so later calls do not upload it again.
     */
    public void initTexture()
    {
        if (mBitmap != null)
        {

            mTextureId = OpenGlUtils.loadTexture(mBitmap, mTextureId, true);
            mBitmap = null;
        }
    }

    public void release()
    {
        if (mBitmap != null)
        {
            if (!mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            mBitmap = null;
        }

        resetOpenGlData();
    }

    /**
     * Both buffers are nulled, so init must run again before updateFBVertex writes into mFbVertex.
     */
    public void resetOpenGlData()
    {
        if (mTextureId != -1)
        {
            GLES20.glDeleteTextures(1, new int[] {mTextureId}, 0);
            mTextureId = -1;
        }

        mFbTexture = null;
        mFbVertex = null;
    }

    public void setBitmap(Bitmap bitmap)
    {
        // Width and height come from the copy, and they set the input ratio for the quad.
        if (bitmap != null) {

            // Keeps a copy of the bitmap rather than the argument. A null argument is
            // ignored.
            mBitmap = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig()
                    : Bitmap.Config.ARGB_8888, false);
            mInputWidth = mBitmap.getWidth();
            mInputHeight = mBitmap.getHeight();
            updateVertexArr();
        }
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
        updateVertexArr();
    }

    /**
     * Copies the pending quad only once; without one, the buffer keeps its previous vertices.
     */
    public void updateFBVertex() {
        if (vertexArr != null) {
            mFbVertex.clear();
            mFbVertex.put(vertexArr).position(0);
            vertexArr = null;
        }
    }

    /**
     * The upload comes before the vertex update, and the texture id is returned for the caller to
     * draw.
     */
    public int updateTexture() {

        initTexture();
        updateFBVertex();

        return mTextureId;
    }
}
