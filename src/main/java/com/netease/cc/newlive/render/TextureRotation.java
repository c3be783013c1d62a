/*
 * Lists the four quarter-turn rotations that GlVertexData.getRotation maps to texture coordinate
 * tables.
 */
package com.netease.cc.newlive.render;

public enum TextureRotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
