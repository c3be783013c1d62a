/*
 * Describes one rectangle that a texture is drawn into. It records where the rectangle sits in
 * normalized device coordinates (-1 to 1 on each axis), how its input is scaled to fit that area,
 * and the vertex and texture-coordinate buffers handed to OpenGL. The setters for input size,
 * video size, base arrays and scale mode call updateRenderRect. That method derives the output
 * pixel size from the video size and the rect's span, then computes new vertex and texture arrays.
 * Those arrays stay pending until updateFB writes them into direct FloatBuffers, loads any pending
 * bitmap through OpenGlUtils.loadTexture, and drops them. Each instance takes a sequence id from a
 * static counter when it is built.
 */
package com.netease.cc.mlive;

import android.graphics.Bitmap;
import android.util.Log;

import com.netease.cc.mlive.opengl.OpenGlUtils;
import com.netease.cc.mlive.opengl.Rotation;
import com.netease.cc.mlive.opengl.TextureRotationUtil;
import com.netease.cc.mlive.utils.LogUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class RenderRect {

    /**
     * Render types are bit flags, and RENDER_TYPE_ALL is PREVIEW | STREAM. copy() compares
     * renderType with ==, so only a rect set to exactly RENDER_TYPE_STREAM gets its top and bottom
     * flipped.
     */
    public static final int RENDER_TYPE_PREVIEW = 0x01;
    public static final int RENDER_TYPE_STREAM = 0x02;
    public static final int RENDER_TYPE_ALL = 0x03;

    /**
     * In copy(), MAIN and RTMP_BRIDGE rects keep their own id and input size. In updateFB, only
     * BITMAP rects have their bitmap uploaded.
     */
    public static final int RECT_TYPE_MAIN = 0x01;
    public static final int RECT_TYPE_RTMP_BRIDGE = 0x02;
    public static final int RECT_TYPE_BITMAP = 0x03;

    /**
     * Next id to hand out; it starts at 1, so 0 is never the id of a built rect.
     */
    private static int idCnt = 1;

    /**
     * Clip the input video to fit the target area
     */
    public final static int ASPECT_TO_FILL = 1;
    /**
     * Scale the input video according to the target area
     */
    public final static int ASPECT_TO_FIT = 2;

    private int id = 0;
    private int type = 0;
    private int weight = 0;
    private int renderType = RENDER_TYPE_PREVIEW;
    private boolean enable = true;

    private int inputWidth = 0;
    private int inputHeight = 0;

    private int outputWidth = 0;
    private int outputHeight = 0;

    /**
     * Target area in normalized device coordinates, with top above bottom; the defaults cover the
     * whole surface.
     */
    private float foutLeft = -1.0f;
    private float foutRight = 1.0f;
    private float foutTop = 1.0f;
    private float fOutBottom = -1.0f;

    /**
     * Pixel size of the whole output surface; updateOutputSize converts the rect's span into
     * pixels against it.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    /**
     * -1 until set directly or filled by loadTexture in updateFB.
     */
    private int textureId = -1;
    private FloatBuffer fbVertex = null;
    private FloatBuffer fbTexture = null;
    /**
     * Each array holds four x,y pairs. updateTextureArr maps every texture coordinate equal to
     * 0.0f to the crop edge and every other value to 1 - crop, so the texture array is expected to
     * hold only 0 and 1.
     */
    private float[] baseVertexArr = TextureRotationUtil.VERTEXT_LEFT_BOTTOM_Z_REVERSE;
    private float[] baseTextureArr = TextureRotationUtil.CAMERA_TEXTURE_NORMAL;
    /**
     * Results of the last recompute, waiting for updateFB; null means there is nothing new to
     * upload.
     */
    private float[] vertexArr = null;
    private float[] textureArr = null;

    private int scaleMode = ASPECT_TO_FILL;

    private Bitmap mBitmap = null;

    /**
     * setScaleMode at the end runs the first updateRenderRect from the builder's values.
     */
    private RenderRect(Builder builder) {
        id = idCnt++;
        type = builder.type;
        weight = builder.weight;

        this.inputWidth = builder.inputWidth;
        this.inputHeight = builder.inputHeight;
        this.outputWidth = builder.outputWidth;
        this.outputHeight = builder.outputHeight;

        this.foutLeft = builder.foutLeft;
        this.foutRight = builder.foutRight;
        this.foutTop = builder.fOutTop;
        this.fOutBottom = builder.fOutBottom;

        this.videoWidth = builder.videoWidth;
        this.videoHeight = builder.videoHeight;

        this.mBitmap = builder.bitmap;

        setScaleMode(builder.scaleMode);
    }

    /**
     * For ASPECT_TO_FILL, trims the texture evenly on the axis where the input is relatively
     * wider. Example: input 1920x1080 (ratio 1.778) into output 1080x1080 (ratio 1.0) gives crop =
     * (1 - 1.0/1.778)/2 ≈ 0.219, so x runs 0.219 to 0.781 and y stays full. ASPECT_TO_FIT keeps
     * the base coordinates and leaves shrinking to updateVertexArr. Any zero size returns early
     * and keeps the previous pending array.
     */
    private void updateTextureArr() {
        LogUtil.LOGI("Rect-updateTextureArr", "type=" + type + " id=" + id + " mInputWidth=" + inputWidth + " mInputHeight=" + inputHeight + " mOutputWidth=" + outputWidth
                + " mOutputHeight=" + outputHeight + " isPreview:" + renderType);
        if ((inputWidth == 0) || (inputHeight == 0) || (outputWidth == 0) || (outputHeight == 0)) {
            return;
        }
        float fInputRatio = (float) inputWidth / inputHeight;
        float fOutPutRatio = (float) outputWidth / outputHeight;

        textureArr = new float[8];
        if (scaleMode == ASPECT_TO_FILL) {
            if (fInputRatio > fOutPutRatio) {
                // video ratio > output ratio : crop left and right
                float crop = (1.0f - fOutPutRatio / fInputRatio) / 2.0f;
                for (int i = 0; i < baseTextureArr.length; i++) {
                    if (i % 2 == 0) { // x coordinate
                        textureArr[i] = (baseTextureArr[i] == 0.0f ? crop : 1.0f - crop);
                    } else { // y coordinate
                        textureArr[i] = baseTextureArr[i];
                    }
                }
            } else { // crop top and bottom
                // Example: input 720x1280 (ratio 0.5625) into 1080x1080 gives crop = (1 -
                // 0.5625)/2 ≈ 0.219 on y, and x stays full.
                float crop = (1.0f - fInputRatio / fOutPutRatio) / 2.0f;
                for (int i = 0; i < baseTextureArr.length; i++) {
                    if (i % 2 == 1) { // y coordinate
                        textureArr[i] = (baseTextureArr[i] == 0.0f ? crop : 1.0f - crop);
                    } else { // x coordinate
                        textureArr[i] = baseTextureArr[i];
                    }
                }
            }
        } else if (scaleMode == ASPECT_TO_FIT) {
            for (int i = 0; i < baseTextureArr.length; i++) {
                textureArr[i] = baseTextureArr[i];
            }
        }

        String texture = "texture:\n";
        for (int i = 0; i < textureArr.length; i = i + 2) {
            texture += textureArr[i] + " " + textureArr[i + 1] + "\n";
        }
        LogUtil.LOGI("updateTextureArr", texture);
    }

    /**
     * Maps each base vertex into the target area by scaling it with half the area's width or
     * height and shifting it by the area's centre. Example: left -1, right 0, top 1, bottom 0 give
     * half-sizes 0.5 and 0.5 and centre (-0.5, 0.5), so a base x of 1 lands at 0. ASPECT_TO_FIT
     * then shrinks one axis; every other mode fills the whole area.
     */
    private void updateVertexArr() {
        Log.i("Rect-updateVertexArr", "type=" + type + " id=" + id + " mInputWidth=" + inputWidth + " mInputHeight=" + inputHeight + " mOutputWidth=" + outputWidth
                + " mOutputHeight=" + outputHeight + " isPreview:" + renderType);
        if ((inputWidth == 0) || (inputHeight == 0) || (outputWidth == 0) || (outputHeight == 0)) {
            return;
        }
        float fInputRatio = (float) inputWidth / inputHeight;
        float fOutPutRatio = (float) outputWidth / outputHeight;

        float fWidthHalf = (foutRight - foutLeft) / 2.f;
        float fHeightHalf = (foutTop - fOutBottom) / 2.f;
        float fCenterX = (foutRight + foutLeft) / 2.f;
        float fCenterY = (foutTop + fOutBottom) / 2.f;

        LogUtil.LOGI("Rect-updateVertexArr", "foutRight:" + foutRight + " foutLeft:" + foutLeft + " foutTop:" + foutTop + " fOutBottom:" + fOutBottom + "\n" + "fWidthHalf:"
                + fWidthHalf + " fHeightHalf:" + fHeightHalf + " fCenterX:" + fCenterX + " fCenterY:" + fCenterY);

        vertexArr = new float[8];
        if (scaleMode == ASPECT_TO_FIT) {
            if (fInputRatio > fOutPutRatio) {
                // shrink vertically
                float scale = fOutPutRatio / fInputRatio;
                for (int i = 0; i < baseVertexArr.length; i++) {
                    if (i % 2 == 0) { // x coordinate
                        vertexArr[i] = baseVertexArr[i] * fWidthHalf + fCenterX;
                    } else { // y coordinate
                        vertexArr[i] = baseVertexArr[i] * scale * fHeightHalf + fCenterY;
                    }
                }
            } else { // shrink horizontally
                float scale = fInputRatio / fOutPutRatio;
                for (int i = 0; i < baseVertexArr.length; i++) {
                    if (i % 2 == 0) { // x coordinate
                        vertexArr[i] = baseVertexArr[i] * scale * fWidthHalf + fCenterX;
                    } else { // y coordinate
                        vertexArr[i] = baseVertexArr[i] * fHeightHalf + fCenterY;
                    }
                }
            }
        } else {
            for (int i = 0; i < baseVertexArr.length; i++) {
                if (i % 2 == 0) { // x coordinate
                    vertexArr[i] = baseVertexArr[i] * fWidthHalf + fCenterX;
                } else { // y coordinate
                    vertexArr[i] = baseVertexArr[i] * fHeightHalf + fCenterY;
                }
            }
        }

        String vertex = "vertex:\n";
        for (int i = 0; i < vertexArr.length; i = i + 2) {
            vertex += vertexArr[i] + " " + vertexArr[i + 1] + "\n";
        }
        LogUtil.LOGI("updateVertexArr", vertex);
    }

    /**
     * Applies only when rr has the same type; a null rect or one of another type is ignored. Main
     * and RTMP bridge rects keep their own input size and id, while other types take both from rr.
     */
    public void copy(RenderRect rr) {
        if (rr != null && type == rr.type) {
            weight = rr.weight;
            if (type != RECT_TYPE_RTMP_BRIDGE && type != RECT_TYPE_MAIN) {
                this.inputWidth = rr.inputWidth;
                this.inputHeight = rr.inputHeight;
                id = rr.id;
            }

            enable = rr.enable;

            foutLeft = rr.foutLeft;
            foutRight = rr.foutRight;
            // Depends on this rect's renderType, not on rr's. A stream rect stores top and bottom
            // negated and swapped, which flips the area vertically: rr top 1 and bottom 0.5 become
            // top -0.5 and bottom -1.
            boolean isStream = (renderType == RENDER_TYPE_STREAM);
            this.foutTop = (isStream) ? (-1 * rr.fOutBottom) : rr.foutTop;
            this.fOutBottom = (isStream) ? (-1 * rr.foutTop) : rr.fOutBottom;

            // A non-null bitmap is duplicated as a new mutable Bitmap, so the two rects do not
            // share pixels; a null bitmap in rr keeps this rect's current one.
            if (rr.mBitmap != null) {
                mBitmap = rr.mBitmap.copy(rr.mBitmap.getConfig(), true);
            }
            // setScaleMode and updateRenderRect both recompute, so the pending arrays reflect
            // every value copied above.
            setScaleMode(rr.scaleMode);
            updateRenderRect();

        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public FloatBuffer getFBTexture() {
        return fbTexture;
    }

    public FloatBuffer getFBVertex() {
        return fbVertex;
    }

    public float getFoutLeft() {
        return foutLeft;
    }

    public float getFoutRight() {
        return foutRight;
    }

    public float getFoutTop() {
        return foutTop;
    }

    public int getId() {
        return id;
    }

    public int getInputHeight() {
        return inputHeight;
    }

    public int getInputWidth() {
        return inputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getTextureId() {
        return textureId;
    }

    public int getType() {
        return type;
    }

    public int getWeight() {
        return weight;
    }

    public float getfOutBottom() {
        return fOutBottom;
    }

    public boolean isEnable() {
        return enable;
    }

    /**
     * The array is kept by reference, so later edits to it take effect on the next recompute.
     */
    public void setBaseTextureArr(float[] srcArr) {
        if (srcArr != null) {
            baseTextureArr = srcArr;
            updateRenderRect();
        }
    }

    public void setBaseVertexArr(float[] srcArr) {
        if (srcArr != null) {
            baseVertexArr = srcArr;
            updateRenderRect();
        }
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setInputSize(int width, int height) {
        this.inputWidth = width;
        this.inputHeight = height;
        updateRenderRect();
    }

    /**
     * Unlike the builder's version, this neither clamps to -1..1 nor recomputes; the buffers
     * change only after a later updateRenderRect.
     */
    public void setOutputRatio(float left, float right, float top, float bottom) {
        this.foutLeft = left;
        this.foutRight = right;
        this.foutTop = top;
        this.fOutBottom = bottom;
    }

    public void setRenderType(int flag) {
        renderType = flag;
    }

    public void setScaleMode(int flag) {
        scaleMode = flag;
        updateRenderRect();
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        // Runs before the assignment, so it logs the previous video size.
        LogUtil.LOGI("type=" + type + " id=" + id + " videoWidth=" + this.videoWidth + " videoHeight=" + this.videoHeight);
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        updateRenderRect();
    }

    /**
     * On the first call, allocates two direct native-order float buffers (4 bytes per float),
     * seeded with CUBE and the NORMAL unflipped texture mapping. Arrays written in later must fit
     * those lengths. Pending arrays are then written in and set to null, so each recompute is
     * uploaded once.
     */
    public void updateFB() {
        if (fbVertex == null) {
            fbVertex = ByteBuffer.allocateDirect(TextureRotationUtil.CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            ((Buffer) fbVertex.put(TextureRotationUtil.CUBE)).position(0);
        }
        if (fbTexture == null) {
            fbTexture = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            ((Buffer) fbTexture.put(TextureRotationUtil.getRotation(Rotation.NORMAL, false, false))).position(0);
        }

        if (mBitmap != null && type == RECT_TYPE_BITMAP) {
            // Passes the current id so the existing texture can be reused, then drops the bitmap;
            // another upload needs a new bitmap, for example from copy().
            textureId = OpenGlUtils.loadTexture(mBitmap, textureId, true);
            mBitmap = null;
        }
        if (vertexArr != null && fbVertex != null) {
            ((Buffer) fbVertex).clear();
            ((Buffer) fbVertex.put(vertexArr)).position(0);
            vertexArr = null;
        }
        if (textureArr != null && fbTexture != null) {
            ((Buffer) fbTexture).clear();
            ((Buffer) fbTexture.put(textureArr)).position(0);
            textureArr = null;
        }
    }

    /**
     * A rect's span divided by 2 is its share of the surface. Example: video 1280x720 with left
     * -1, right 0, top 1, bottom -1 gives 1280*0.5*1 = 640 by 720*0.5*2 = 720. A zero or negative
     * video size leaves the previous output size.
     */
    public void updateOutputSize() {
        if (videoWidth > 0 && videoHeight > 0) {
            outputWidth = (int) (videoWidth * 0.5f * (foutRight - foutLeft));
            outputHeight = (int) (videoHeight * 0.5f * (foutTop - fOutBottom));
            Log.i("updateOutputSize", "type=" + type + " id=" + id + " videoWidth=" + videoWidth + " videoHeight=" + videoHeight + " outputWidth" + outputWidth + " outputHeight="
                    + outputHeight);
        }
    }

    /**
     * The output size must be refreshed first, because both array updates compare the input aspect
     * ratio with the output one.
     */
    public void updateRenderRect() {
        updateOutputSize();
        updateVertexArr();
        updateTextureArr();
    }

    /**
     * Output and video size have no builder setter and stay 0. The constructor's first recompute
     * therefore builds no arrays until those sizes are set on the rect.
     */
    public static final class Builder {

        private int type = 0;
        private int weight = 0;

        private int inputWidth = 0;
        private int inputHeight = 0;

        private int outputWidth = 0;
        private int outputHeight = 0;

        private float foutLeft = -1.0f;
        private float foutRight = 1.0f;
        private float fOutTop = 1.0f;
        private float fOutBottom = -1.0f;

        private int videoWidth = 0;
        private int videoHeight = 0;

        private int scaleMode = ASPECT_TO_FILL;

        private Bitmap bitmap = null;

        public RenderRect build() {
            return new RenderRect(this);
        }

        /**
         * Also takes the input size from the bitmap; a later withInputSize call overrides it.
         */
        public Builder withBitmap(Bitmap bm) {
            bitmap = bm;
            if (bitmap != null) {
                this.inputWidth = bitmap.getWidth();
                this.inputHeight = bitmap.getHeight();
            }
            return this;
        }

        public Builder withInputSize(int width, int height) {
            this.inputWidth = width;
            this.inputHeight = height;
            return this;
        }

        /**
         * Clamps each edge to -1..1; for example, left -1.5 becomes -1 and top 2 becomes 1.
         */
        public Builder withOutputRatio(float left, float right, float top, float bottom) {
            left = (left < -1.0f) ? -1.0f : ((left > 1.0f) ? 1.0f : left);
            this.foutLeft = left;
            right = (right < -1.0f) ? -1.0f : ((right > 1.0f) ? 1.0f : right);
            this.foutRight = right;
            top = (top < -1.0f) ? -1.0f : ((top > 1.0f) ? 1.0f : top);
            this.fOutTop = top;
            bottom = (bottom < -1.0f) ? -1.0f : ((bottom > 1.0f) ? 1.0f : bottom);
            this.fOutBottom = bottom;
            return this;
        }

        public Builder withScaleMode(int flag) {
            scaleMode = flag;
            return this;
        }

        /**
         * The type decides which rects copy() will accept and whether updateFB uploads a bitmap.
         */
        public Builder withType(int inType) {
            type = inType;
            return this;
        }

        public Builder withWeight(int inWeight) {
            return this;
        }

    }

}
