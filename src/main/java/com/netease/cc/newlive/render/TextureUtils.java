/*
 * Uploads Bitmaps into GL_TEXTURE_2D textures on the current GL thread. It either creates a new
 * texture with linear filtering and edge clamping, or overwrites an existing texture in place.
 */
package com.netease.cc.newlive.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class TextureUtils {
    /**
     * NO_TEXTURE is -1, so passing it makes uploadTexture create a new texture.
     */
    public static final int NO_TEXTURE = -1;

    public static int loadTexture(Bitmap bitmap, int usedTexId) {
        return uploadTexture(bitmap, usedTexId, false);
    }

    /**
     * 上传到 GL_TEXTURE_2D：没有可用纹理时新建，否则更新原纹理。recycle 为 true 时上传后回收位图。
     */
    public static int uploadTexture(Bitmap bitmap, int usedTexId, boolean recycle) {
        // A null or recycled bitmap changes nothing and returns the incoming id, which may be
        // NO_TEXTURE.
        if (bitmap == null || bitmap.isRecycled()) {
            return usedTexId;
        }
        int[] textures = new int[1];
        if (usedTexId <= 0) {
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
            // texSubImage2D writes into the existing storage, so the bitmap must fit within the
            // size the texture was created with.
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
            textures[0] = usedTexId;
        }
        // Recycling comes after the upload because GL reads the pixels during the call.
        if (recycle) {
            bitmap.recycle();
        }
        return textures[0];
    }
}
