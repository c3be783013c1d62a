/*
 * Computes where one textured layer is drawn inside the video frame and keeps the vertex and
 * texture coordinate buffers that are handed to OpenGL. Position is a rectangle in normalized
 * device coordinates from -1 to 1. updateLayout derives the output pixel size from that rectangle
 * and the video size, then rebuilds pending vertex and texture arrays according to the scale mode.
 * Setters only store these pending arrays; uploadBuffers, which calls GLES20 and so needs a
 * current GL context, later copies them into direct float buffers and creates textures for the
 * layer bitmap or for a corner-anchored overlay held in BitmapSource.
 */
package com.netease.cc.newlive;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import com.netease.cc.newlive.render.GlVertexData;
import com.netease.cc.newlive.render.TextureRotation;
import com.netease.cc.newlive.render.TextureUtils;
import com.netease.cc.newlive.utils.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Locale;

/**
 * A RenderLayer is positioned and scaled in videoWidth*videoHeight space.
 */
public class RenderLayer {

    /**
     * Shared counter that gives each new layer the next id, starting at 1; copyFrom may later
     * replace the id for types other than 1 and 2.
     */
    private static int instanceCounter = 1;
    private int id = 0;
    private int type = 0;
    private int zOrder = 0;
    /**
     * Value 2 makes copyFrom flip the source's top and bottom across the horizontal axis; any
     * other value copies them as they are.
     */
    private int previewMode = 1; //rect 位置是否需要反转

    private boolean enabled = true;

    /**
     * Pixel size of the content drawn into this layer; a zero makes updateVertexArray and
     * updateTextureArray skip their work.
     */
    private int inputWidth = 0;
    private int inputHeight = 0;
    /**
     * Pixel size of the layer's rectangle within the video, derived in updateOutputSize.
     */
    private int outputWidth = 0;
    private int outputHeight = 0;
    /**
     * Rectangle in normalized device coordinates; the defaults cover the whole frame.
     */
    private float left = -1.0f;
    private float right = 1.0f;
    private float top = 1.0f;
    private float bottom = -1.0f;
    private int videoWidth = 0;
    private int videoHeight = 0;

    /**
     * -1 means no texture; updateTexture deletes only ids above zero.
     */
    private int textureId = -1;

    /**
     * 顶点坐标 (x,y)
     */
    private FloatBuffer vertexBuffer = null;
    /**
     * 纹理坐标 (s,t)
     */
    private FloatBuffer textureBuffer = null;

    /**
     * Both arrays are read as interleaved pairs, even indices as x and odd as y; the computed
     * arrays have eight slots, so four vertices.
     */
    private float[] defaultVertexCoords = GlVertexData.DEFAULT_VERTEX;
    private float[] textureCoords = GlVertexData.DEFAULT_TEXTURE;

    /**
     * Pending arrays waiting for uploadBuffers; null means there is nothing new to upload.
     */
    private float[] vertexArray = null;
    private float[] textureArray = null;

    /**
     * Modes 0 and 1 stretch the vertices over the rectangle and mode 2 shrinks them to keep the
     * input's aspect; for texture coordinates, mode 1 crops and mode 2 uses them unchanged.
     */
    private int scaleMode = 1;
    /**
     * Only positive values take effect, through applyZoom.
     */
    private float zoom = 0; //缩放因子

    /**
     * Used only by type-3 layers in uploadBuffers, then dropped.
     */
    private Bitmap bitmap = null;
    public BitmapSource source = null;

    /**
     * setScaleMode already runs updateLayout here; while the sizes are zero the coordinate arrays
     * stay null.
     */
    private RenderLayer(RenderLayerBuilder builder) {
        this.id = instanceCounter++;
        this.type = builder.type;
        this.zOrder = builder.zOrder;

        this.inputWidth = builder.inputWidth;
        this.inputHeight = builder.inputHeight;
        this.outputWidth = builder.outputWidth;
        this.outputHeight = builder.outputHeight;
        this.left = builder.left;
        this.right = builder.right;
        this.top = builder.top;
        this.bottom = builder.bottom;

        this.videoWidth = builder.videoWidth;
        this.videoHeight = builder.videoHeight;

        this.bitmap = builder.bitmap;
        this.setScaleMode(builder.scaleMode);

        this.source = new BitmapSource();
    }

    /**
     * Takes position, zOrder, the enabled flag, scale mode and a bitmap copy from the given layer.
     * The video size stays this layer's own, so the output size is recomputed against it.
     */
    public void copyFrom(RenderLayer layer) {
        if (layer == null) return;

        //if target rect is different, considered as improper invoked
        if (this.type != layer.type) return;

        this.zOrder = layer.zOrder;
        // Layers of type 1 and 2 keep their own input size and id; other types adopt the source's.
        if (this.type != 2 && this.type != 1) {
            this.inputWidth = layer.inputWidth;
            this.inputHeight = layer.inputHeight;
            this.id = layer.id;
        }

        this.enabled = layer.enabled;
        this.left = layer.left;
        this.right = layer.right;

        // In preview mode 2 the rectangle is mirrored vertically: a source top of 1 and bottom of
        // 0.5 becomes top -0.5 and bottom -1.
        boolean isPreviewMode = this.previewMode == 2;
        this.top = isPreviewMode ? layer.bottom * -1 : layer.top;
        this.bottom = isPreviewMode ? layer.top * -1 : layer.bottom;

        Bitmap sBitmap = layer.bitmap;
        if (sBitmap != null) {
            // A mutable copy, so this layer's bitmap is independent of the source's.
            this.bitmap = sBitmap.copy(sBitmap.getConfig(), true);
        }

        this.setScaleMode(layer.scaleMode);

        this.updateLayout();
    }

    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
        updateLayout();
    }

    /**
     * Rebuilds the layout only when the size actually changes.
     */
    public void setInputSize(int inputWidth, int inputHeight) {
        if (this.inputWidth != inputWidth || this.inputHeight != inputHeight) {
            this.inputWidth = inputWidth;
            this.inputHeight = inputHeight;
            updateLayout();
        }
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public int getTextureId() {
        return this.textureId;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return this.id;
    }

    public int getZOrder() {
        return this.zOrder;
    }

    public FloatBuffer getVertexBuffer() {
        return this.vertexBuffer;
    }

    public FloatBuffer getTextureBuffer() {
        return this.textureBuffer;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        // Logs the previous size before replacing it.
        Logger.log("type=" + this.type + " id=" + this.id + " videoWidth=" + this.videoWidth + " videoHeight=" + this.videoHeight);
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        updateLayout();
    }

    /**
     * 更新输出尺寸及顶点、纹理坐标
     */
    public void updateLayout() {
        updateOutputSize();
        updateVertexArray();
        updateTextureArray();
    }

    /**
     * Output size is the rectangle's share of the video: half the coordinate span times the video
     * dimension, truncated to an int. E.g. left 0 and right 1 on a 720-wide video gives 360. It is
     * left unchanged while either video dimension is not positive.
     */
    public void updateOutputSize() {
        if (this.videoWidth > 0 && this.videoHeight > 0) {
            this.outputWidth = (int) (0.5f * (this.right - this.left) * this.videoWidth);
            this.outputHeight = (int) (0.5f * (this.top - this.bottom) * this.videoHeight);
            Log.i("updateOutputSize", "type=" + this.type + " id=" + this.id + " videoWidth=" + this.videoWidth + " videoHeight=" + this.videoHeight + " outputWidth" + this.outputWidth + " outputHeight=" + this.outputHeight);
        }
    }

    /**
     * A null array is ignored; the reference is kept, not copied. Mode-1 cropping checks each
     * entry only for 0 or not 0, so the coordinates should be 0 or 1.
     */
    public void setTextureCoords(float[] coords) {
        if (coords != null) {
            this.textureCoords = coords;
            updateLayout();
        }
    }

    /**
     * Only records the bitmap and marks the source dirty; the texture and overlay vertices are
     * built in the next uploadBuffers. Texture coordinates return to the default set.
     */
    public void setBitmap(Bitmap bitmap, int x, int y, int corner) {
        Logger.i("[renderrect]", "set rect bmp " + getId());

        this.textureCoords = GlVertexData.DEFAULT_TEXTURE;
        this.textureArray = GlVertexData.DEFAULT_TEXTURE;
        source.set(bitmap, x, y, corner);

    }


    /**
     * Runs only with a positive video size; otherwise the source stays dirty and the next
     * uploadBuffers tries again.
     */
    private void updateTexture() {
        if (this.videoWidth > 0 && this.videoHeight > 0) {
            //删除原来的。
            int tempTex = textureId;
            // Deletes the previous overlay texture before loading the new one.
            if (tempTex > 0) {
                GLES20.glDeleteTextures(1, new int[]{tempTex}, 0);
                textureId = -1;
            }
            //区分长宽的计算
            if (source.bitmap == null) {
                // With no bitmap the old texture is already gone, and clearing dirty stops further
                // attempts.
                source.dirty = false;
                return;
            }
            textureId = TextureUtils.loadTexture(source.bitmap, -1);

            float bitmapW = source.bitmap.getWidth();
            float bitmapH = source.bitmap.getHeight();
            //每像素对应的归一化长度 (2/720), 短边方向按宽高比修正
            float h = videoWidth * 0.0027777778f / videoHeight;
            float w;
            // E.g. a 720x1280 portrait video gives w = 2/720 and h = 720 * (2/720) / 1280 =
            // 0.0015625; a landscape video keeps h at 2/720 and scales w instead.
            if (videoHeight < videoWidth) {
                w = videoHeight * 0.0027777778f / videoWidth;
                h = 0.0027777778f;
            } else {
                w = 0.0027777778f;
            }

            // Overlay size in coordinates; a 100x50 bitmap on 720x1280 gives about 0.278 by 0.078.
            float realWidth = bitmapW * w;
            float realHeight = bitmapH * h;

            //(x, y) 为相对 corner 指定角的偏移, 求出左下角顶点 (x0, y0)
            float x0;
            float y0;

            // Offsets run inward from the chosen corner; e.g. corner 1 with x 10 and y 20 on
            // 720x1280 puts the lower-left corner at about (-0.972, -0.969).
            switch (source.corner) {
                case 1:
                    x0 = source.x * w - 1;
                    y0 = source.y * h - 1;
                    break; //left bottom

                case 2:
                    x0 = 1 - source.x * w - realWidth;
                    y0 = source.y * h - 1;
                    break; //right bottom

                case 3:
                    x0 = 1 - source.x * w - realWidth;
                    y0 = 1 - source.y * h - realHeight;
                    break; //right top

                default:
                    x0 = source.x * w - 1;
                    y0 = 1 - source.y * h - realHeight;
                    break; //left top
            }
            float x1 = x0 + realWidth;
            float y1 = y0 + realHeight;

            // Vertex order is lower-left, lower-right, upper-left, upper-right. This replaces any
            // pending layout vertices, and a later updateLayout would replace these in turn.
            float[] vertices = new float[]{x0, y0, x1, y0, x0, y1, x1, y1};
            vertexArray = vertices;

            // The bitmap given to setBitmap is recycled here once uploaded, so callers must not
            // use it afterwards.
            if (source != null) {
                source.release();
            }

        }
    }

    public void setPreviewMode(int mode){
        this.previewMode = mode;
    }

    /**
     * Builds four vertices centered on the rectangle's center by scaling the default coordinates
     * by the half spans; returning on zero sizes also avoids dividing by zero in the ratios.
     */
    private void updateVertexArray() {
        Log.i("Rect-updateVertexArr", "type=" + this.type + " id=" + this.id + " mInputWidth=" + inputWidth + " mInputHeight=" + inputHeight + " mOutputWidth=" + outputWidth + " mOutputHeight=" + outputHeight + " isPreview:"+previewMode);

        if (this.inputWidth == 0 || this.inputHeight == 0 || this.outputWidth == 0 || this.outputHeight == 0)
            return;

        float finputratio = (float) inputWidth / (float) inputHeight;
        float foutputratio = (float) outputWidth / (float) outputHeight;

        float fWidthHalf = (this.right - this.left) / 2;
        float fHeightHalf = (this.top - this.bottom) / 2;
        float fCenterX = (this.right + this.left) / 2;
        float fCenterY = (this.top + this.bottom) / 2;

        Logger.d("Rect-updateVertexArr", "foutRight:" + this.right + " foutLeft:" + this.left + " foutTop:" + this.top + " fOutBottom:" + this.bottom + "\nfWidthHalf:" + fWidthHalf + " fHeightHalf:" + fHeightHalf + " fCenterX:" + fCenterX + " fCenterY:" + fCenterY);

        String ss = "vertex:\n";
        float[] array = new float[8];

        switch (scaleMode) {
            case 2: {

                //  输入比输出的大，则以宽对其且缩放，输出比输入大则以高对齐且缩放
                if (finputratio > foutputratio) {
                    float fac = foutputratio / finputratio;
                    for (int idxVert = 0; idxVert < defaultVertexCoords.length; ++idxVert) {
                        if (idxVert % 2 == 0) {
                            float x = defaultVertexCoords[idxVert] * fWidthHalf;
                            //保证居中显示
                            array[idxVert] = fCenterX + x;
                        } else {
                            //根据宽高比修改高的位置。
                            float y = defaultVertexCoords[idxVert] * fac * fHeightHalf;

                            array[idxVert] = fCenterY + y;
                        }
                    }
                } else {
                    // Otherwise the width shrinks by the inverse ratio, leaving bands at the
                    // sides; equal ratios give fac 1 and fill the rectangle.
                    float fac = finputratio / foutputratio;
                    for (int idxVert = 0; idxVert < defaultVertexCoords.length; ++idxVert) {
                        if (idxVert % 2 == 0) {
                            float x = defaultVertexCoords[idxVert] * fac * fWidthHalf;
                            //保证居中显示
                            array[idxVert] = fCenterX + x;
                        } else {
                            //根据宽高比修改高的位置。
                            float y = defaultVertexCoords[idxVert] * fHeightHalf;
                            array[idxVert] = fCenterY + y;
                        }
                    }
                }
                break;
            }
            // Modes 0 and 1 stretch the default coordinates over the whole rectangle.
            case 0: {
                for (int idxVert = 0; idxVert < defaultVertexCoords.length; ++idxVert) {
                    if (idxVert % 2 == 0) {
                        float x = defaultVertexCoords[idxVert] * fWidthHalf;
                        //保证居中显示
                        array[idxVert] = fCenterX + x;
                    } else {
                        float y = defaultVertexCoords[idxVert] * fHeightHalf;
                        array[idxVert] = fCenterY + y;
                    }
                }
                break;
            }
            case 1:
            default: {
                for (int idxVert = 0; idxVert < defaultVertexCoords.length; ++idxVert) {
                    if (idxVert % 2 == 0) {
                        float x = defaultVertexCoords[idxVert] * fWidthHalf;
                        //保证居中显示
                        array[idxVert] = fCenterX + x;
                    } else {
                        float y = defaultVertexCoords[idxVert] * fHeightHalf;
                        array[idxVert] = fCenterY + y;
                    }
                }
                break;
            }
        }

        // Zoom scales every coordinate about the origin (0,0), not about the rectangle's center.
        applyZoom(array); //设置缩放因子

        for (int iV = 0; iV < array.length; iV += 2) {
            float x = array[iV];
            float y = array[iV + 1];
            ss += x + " " + y + "\n";
        }
        this.vertexArray = array;
        Logger.d("updateVertexArr", ss);
    }

    /**
     * 即无论如何都不会对纹理做拉伸操作，当比例不同时只按照最短边来自动缩放。
     */
    private void updateTextureArray() {
        // Mode 1 crops the texture to the output's aspect by keeping the central part; mode 2
        // copies the coordinates; other modes leave the array all zeros, and it is still stored.
        Logger.d("Rect-updateTextureArr", "type=" + this.type + " id=" + this.id + " mInputWidth=" + inputWidth + " mInputHeight=" + inputHeight + " mOutputWidth=" + outputWidth + " mOutputHeight=" + outputHeight + " isPreview:"+previewMode);
        if (this.inputWidth == 0 || this.inputHeight == 0 || this.outputWidth == 0 || this.outputHeight == 0)
            return;

        float finputratio = (float) inputWidth / (float) inputHeight;
        float foutputratio = (float) outputWidth / (float) outputHeight;

        String ss = "texture:\n";
        float[] array = new float[8];

        switch (scaleMode) {
            case 1: {
                //转换OutputRect唯一比例的坐标
                if (finputratio > foutputratio) {
                    // E.g. a 1.778 input into a square output gives fac 0.5625 and xdec 0.21875,
                    // so s values become 0.21875 and 0.78125; any s that is not exactly 0 maps to
                    // 1 - xdec.
                    float fac = foutputratio / finputratio;
                    float xdec = (1.0f - fac) / 2.0f;
                    for (int idxTex = 0; idxTex < textureCoords.length; ++idxTex) {

                        if (idxTex % 2 == 0) {
                            array[idxTex] = textureCoords[idxTex] == 0 ? xdec : 1 - xdec;
                        } else {
                            array[idxTex] = textureCoords[idxTex];
                        }
                    }
                } else {
                    // A taller input is cropped at top and bottom in the same way, on t.
                    float fac = finputratio / foutputratio;
                    float ydec = (1.0f - fac) / 2.0f;
                    for (int idxTex = 0; idxTex < textureCoords.length; ++idxTex) {
                        if (idxTex % 2 != 0) {
                            array[idxTex] = textureCoords[idxTex] == 0 ? ydec : 1 - ydec;
                        } else {
                            array[idxTex] = textureCoords[idxTex];
                        }
                    }
                }
                break;
            }
            case 2:
                //纹理不需要适配。
                for (int idxTex = 0; idxTex < textureCoords.length; ++idxTex) {
                    array[idxTex] = textureCoords[idxTex];
                }
                break;
            case 0:
            default:
                //这里预留
                break;
        }

        for (int iT = 0; iT < array.length; iT += 2) {
            float x = array[iT];
            float y = array[iT + 1];
            ss += x + " " + y + "\n";
        }

        textureArray = array;
        Logger.d("updateTextureArr", ss);
    }

    /**
     * factor is 1 + 4 * zoom, so zoom 0.25 doubles every coordinate; zero or negative zoom leaves
     * the array as it is. The array must have at least eight entries.
     */
    private void applyZoom(float[] vertex){
        if(zoom > 0){
            float factor = 1.0f + 4*zoom;
            for(int idx=0; idx<8; idx++){
                vertex[idx] *= factor;
            }
        }
    }

    /**
     * 更新顶点、纹理缓冲及纹理
     */
    public void uploadBuffers() {

        // Buffers are created once, four bytes per float in native byte order as OpenGL needs, and
        // start with the full-frame cube and unrotated texture coordinates.
        if (vertexBuffer == null) {
            vertexBuffer = ByteBuffer.allocateDirect(GlVertexData.CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            vertexBuffer.put(GlVertexData.CUBE).position(0);
        }

        if (textureBuffer == null) {
            textureBuffer = ByteBuffer.allocateDirect(GlVertexData.TEXTURE_NO_ROTATION.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            textureBuffer.put(GlVertexData.getRotation(TextureRotation.NORMAL, false, false)).position(0);
        }

        // Only type-3 layers upload the layer bitmap, and the reference is then dropped so each
        // bitmap is uploaded once.
        if (bitmap != null && type == 3) {
            textureId = TextureUtils.uploadTexture(bitmap, textureId, true);
            bitmap = null;
        }

        // Runs before the array upload, so the overlay vertices made by updateTexture reach the
        // buffer in this same call.
        if (source != null && source.dirty) {
            updateTexture();
        }

        // Each pending array is copied once and then cleared, so later calls with an unchanged
        // layout upload nothing.
        if (vertexArray != null && vertexBuffer != null) {
            vertexBuffer.clear();
            vertexBuffer.put(vertexArray).position(0);
            vertexArray = null;
        }

        if (textureArray != null && textureBuffer != null) {
            textureBuffer.clear();
            textureBuffer.put(textureArray).position(0);
            textureArray = null;
        }

    }

    @Override
    public String toString() {
        return String.format(Locale.US, "type=%d enable=%d left=%f right=%f top=%f bottom=%f videoW=%d videoH=%d scale_mode=%d",
                type, enabled ? 1 : 0, left, right, top, bottom, videoWidth, videoHeight, scaleMode);
    }

    /**
     * 待上传的位图及其相对 corner 指定角的偏移
     */
    public class BitmapSource {
        public Bitmap bitmap;
        public int x;
        public int y;
        public int corner;
        /**
         * Set by set, and cleared by release or by updateTexture when no bitmap is present.
         */
        public boolean dirty = false;

        public void set(Bitmap bitmap, int x, int y, int corner) {
            this.bitmap = bitmap;
            this.x = x;
            this.y = y;
            this.corner = corner;
            this.dirty = true;
        }

        /**
         * Recycles the bitmap unless it is already recycled, then drops it and clears dirty.
         */
        public void release() {
            this.dirty = false;
            if (this.bitmap != null && !this.bitmap.isRecycled()) {
                this.bitmap.recycle();
            }
            this.bitmap = null;
        }

    }

    /**
     * Defaults give a full-frame rectangle, scale mode 1 and zero sizes; type and zOrder are the
     * values with setters.
     */
    public static final class RenderLayerBuilder {
        private int type = 0;
        private int zOrder = 0;
        private int inputWidth = 0;
        private int inputHeight = 0;
        private int outputWidth = 0;
        private int outputHeight = 0;
        private float left = -1.0f;
        private float right = 1.0f;
        private float top = 1.0f;
        private float bottom = -1.0f;
        private int videoWidth = 0;
        private int videoHeight = 0;
        private int scaleMode = 1;
        private Bitmap bitmap = null;

        public RenderLayerBuilder() {
        }

        public RenderLayerBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public RenderLayerBuilder setZOrder(int zOrder) {
            this.zOrder = zOrder;
            return this;
        }

        /**
         * Each build takes the next instance id.
         */
        public RenderLayer build() {
            return new RenderLayer(this);
        }
    }
}
