package com.netease.glfacedetect.video;

/**
 * A full-viewport quad drawn as a triangle strip, and the texture coordinates of its corners.
 */
public class QuadGeometry {

    public static final float[] vertexCoords = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    public static final float[] textureCoords = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };
}
