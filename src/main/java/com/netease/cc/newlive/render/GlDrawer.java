/*
 * Draws one texture with a ShaderProgram as a four-vertex triangle strip, using caller buffers or
 * the program's own coordinates, then disables the attributes and unbinds the texture so later GL
 * calls start from that state.
 */
package com.netease.cc.newlive.render;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * 用 ShaderProgram 把一个纹理画到当前绑定的 surface / FBO。
 */
public class GlDrawer {

    /**
     * @param mvpMatrix     预留（为空）
     * @param vertexBuffer  为空时用 program 的顶点坐标
     * @param textureBuffer 为空时用 program 的纹理坐标
     */
    public void draw(int textureId, float[] mvpMatrix, ShaderProgram program, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // A null program, or a texture id of zero or below, draws nothing.
        if (program == null || textureId <= 0) {
            return;
        }
        FloatBuffer vb = vertexBuffer != null ? vertexBuffer : program.getVertexBuffer();
        FloatBuffer tb = textureBuffer != null ? textureBuffer : program.getTextureBuffer();
        program.use();
        // glVertexAttribPointer reads from the buffer's current position, so it is rewound first;
        // each vertex is 2 floats.
        vb.position(0);
        GLES20.glVertexAttribPointer(program.getPositionLoc(), 2, GLES20.GL_FLOAT, false, 0, vb);
        GLES20.glEnableVertexAttribArray(program.getPositionLoc());
        tb.position(0);
        GLES20.glVertexAttribPointer(program.getTexCoordLoc(), 2, GLES20.GL_FLOAT, false, 0, tb);
        GLES20.glEnableVertexAttribArray(program.getTexCoordLoc());
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(program.getTextureTarget(), textureId);
        // Points the sampler at texture unit 0, matching the unit activated just above.
        GLES20.glUniform1i(program.getTextureLoc(), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(program.getPositionLoc());
        GLES20.glDisableVertexAttribArray(program.getTexCoordLoc());
        GLES20.glBindTexture(program.getTextureTarget(), 0);
    }

    public void release() {
    }
}
