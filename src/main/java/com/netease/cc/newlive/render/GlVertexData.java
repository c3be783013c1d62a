/*
 * Holds a full-screen quad and four texture coordinate tables, all in triangle-strip order. It
 * also builds coordinates for a rotation plus optional mirroring.
 */
package com.netease.cc.newlive.render;

/**
 * 顶点与纹理坐标（顶点顺序：左下、右下、左上、右上）。
 */
public class GlVertexData {
    public static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    public static final float[] TEXTURE_NO_ROTATION = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    public static final float[] TEXTURE_ROTATED_90 = {
            1.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            0.0f, 1.0f,
    };

    public static final float[] TEXTURE_ROTATED_180 = {
            1.0f, 1.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 0.0f,
    };

    public static final float[] TEXTURE_ROTATED_270 = {
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            1.0f, 0.0f,
    };

    /**
     * These aliases refer to the same arrays as CUBE and TEXTURE_NO_ROTATION, so writing into any
     * of them changes all of them.
     */
    public static final float[] DEFAULT_VERTEX = CUBE;
    public static final float[] DEFAULT_TEXTURE = TEXTURE_NO_ROTATION;
    public static final float[] VERTEX_COORDS = CUBE;
    public static final float[] TEXTURE_COORDS = TEXTURE_NO_ROTATION;

    /**
     * Picks the table for the rotation and clones it so the shared static arrays stay unchanged. A
     * horizontal flip maps u to 1-u and a vertical flip maps v to 1-v. Example: ROTATION_90 with
     * flipHorizontal turns the first pair (1,0) into (0,0).
     */
    public static float[] getRotation(TextureRotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] rotated;
        switch (rotation) {
            case ROTATION_90:
                rotated = TEXTURE_ROTATED_90;
                break;
            case ROTATION_180:
                rotated = TEXTURE_ROTATED_180;
                break;
            case ROTATION_270:
                rotated = TEXTURE_ROTATED_270;
                break;
            case NORMAL:
            default:
                rotated = TEXTURE_NO_ROTATION;
                break;
        }
        rotated = rotated.clone();
        for (int i = 0; i < rotated.length; i += 2) {
            if (flipHorizontal) {
                rotated[i] = 1.0f - rotated[i];
            }
            if (flipVertical) {
                rotated[i + 1] = 1.0f - rotated[i + 1];
            }
        }
        return rotated;
    }
}
