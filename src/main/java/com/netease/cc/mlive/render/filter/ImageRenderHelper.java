/*
 * Draws named image overlays, each an ImageRenderInfo, with one shared program and renderer.
 * Entries compute their coordinates against the current output size when added and again whenever
 * updateOutPutSize runs. Each draw copies the entry's vertex and texture arrays through two
 * reusable direct buffers into the program's arrays, then renders the entry's texture.
 */
package com.netease.cc.mlive.render.filter;

import com.netease.cc.mlive.opengl.CCVImageRender;
import com.netease.cc.mlive.opengl.CCVProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

/**
 * 图片显示在显示和推流上
 *
 */
public class ImageRenderHelper {
    private int mOutputWidth = 0;
    private int mOutputHeight = 0;
    private Vector<ImageRenderInfo> mRenderImgs = new Vector<ImageRenderInfo>();

    private CCVProgram mRenderProgram = null;
    private CCVImageRender mRender = null;

    private FloatBuffer mFbVertex = null;
    private FloatBuffer mFbTexture = null;


    public ImageRenderHelper() {
        mRenderProgram = new CCVProgram();
        mRender = new CCVImageRender();
    }

    /**
     * Coordinates use the output size held now, which is 0 x 0 before updateOutPutSize. Names need
     * not be unique.
     */
    public void addRenderImage(ImageRenderInfo imgInfo) {
        imgInfo.updateCoord(mOutputWidth, mOutputHeight);
        mRenderImgs.add(imgInfo);
    }

    /**
     * Toggles every entry with this name, not only the first.
     */
    public void enableRenderImg(String name, boolean bEnable) {
        for (ImageRenderInfo iinfo : mRenderImgs) {
            if (iinfo.getName().equals(name)) {
                iinfo.enableRender(bEnable);
            }
        }
    }

    /**
     * Returns the first entry with this name, or null.
     */
    private ImageRenderInfo getImageRender(String name) {
        for (ImageRenderInfo imageRenderInfo : mRenderImgs) {
            if (imageRenderInfo.getName().equals(name)) {
                return imageRenderInfo;
            }
        }
        return null;
    }

    /**
     * False when no entry has the name or the first such entry cannot render.
     */
    public boolean isRender(String name) {
        boolean isRender = false;
        ImageRenderInfo imageRenderInfo = getImageRender(name);
        if (imageRenderInfo != null && imageRenderInfo.canRender()) {

            isRender = true;
        }
        return isRender;
    }

    public void release() {
        if (mRenderImgs != null) {
            mRenderImgs.clear();
            mRenderImgs = null;
        }
        if (mRenderProgram != null) {
            mRenderProgram.Reset();
            mRenderProgram = null;
        }

        if (mRender != null) {
            mRender.Reset();
            mRender = null;
        }
        if (mFbVertex != null) {
            mFbVertex.clear();
            mFbVertex = null;
        }
        if (mFbTexture != null) {
            mFbTexture.clear();
            mFbTexture = null;
        }
    }

    /**
     * Draws the first entry with this name without checking canRender, unlike renderImages.
     */
    public void renderImage(String name) {
        ImageRenderInfo imageRenderInfo = getImageRender(name);
        if (imageRenderInfo != null && imageRenderInfo.getName().equals(name)) {
            // render image
            float[] vertexArr = imageRenderInfo.getVertexArr();
            float[] textureArr = imageRenderInfo.getTextureArr();
            updateCordFB(vertexArr, textureArr);
            mRender.Render(imageRenderInfo.getTextureId(), null, mRenderProgram);
        }
    }

    public void renderImages() {
        // Draws each renderable entry in insertion order.
        for (ImageRenderInfo iinfo : mRenderImgs) {
            if (iinfo.canRender()) {
                //render image
                updateCordFB(iinfo.getVertexArr(), iinfo.getTextureArr());
                mRender.Render(iinfo.getTextureId(), null, mRenderProgram);
            }
        }
    }

    public void updateOutPutSize(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
        // update image coord
        for (ImageRenderInfo iinfo : mRenderImgs) {
            iinfo.updateCoord(mOutputWidth, mOutputHeight);
        }
    }

    /**
     * Both buffers are sized from the first call's arrays, at 4 bytes per float, and then reused,
     * so later arrays must be no longer. For example, 8 floats give a 32-byte buffer.
     */
    private void updateCordFB(float[] vertex, float[] texture) {
        if (mFbVertex == null) {
            mFbVertex = ByteBuffer.allocateDirect(4 * vertex.length)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        if (mFbTexture == null) {
            mFbTexture = ByteBuffer.allocateDirect(4 * texture.length)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        // put advances the position, so it is reset to 0 before the values are read back.
        mFbVertex.put(vertex).position(0);
        mFbTexture.put(texture).position(0);

        // Copies the buffers into the arrays the program returns, filling each up to its length,
        // and rewinds again for the next call.
        mFbVertex.get(mRenderProgram.GetVerTexData()).position(0);
        mFbTexture.get(mRenderProgram.GetTextureCordLocation()).position(0);
    }

}
