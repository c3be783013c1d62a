/*
 * Builds a pass-through GLSL program that copies each texel's colour, using a sampler2D or an
 * external OES shader chosen at construction. Coordinate buffers are created at once. The GL
 * program is compiled and linked lazily in use(), on whichever thread holds the current context,
 * and the attribute and uniform locations are cached then. GlDrawer reads the locations and
 * buffers through package-private getters, so they are only meaningful after use(). After release,
 * the next use() builds the program again.
 */
package com.netease.cc.newlive.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 直通着色器：sampler2D（或外部 OES 纹理）按顶点/纹理坐标绘制。
 */
public class ShaderProgram {
    private static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}\n";
    private static final String FRAGMENT_SHADER_2D =
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}\n";
    private static final String FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}\n";

    /**
     * Chooses both the fragment shader and the texture target, so an OES texture has to be drawn
     * by a program built with true.
     */
    private final boolean external;
    private int program = 0;
    private int positionLoc;
    private int texCoordLoc;
    private int textureLoc;
    private FloatBuffer vertexBuffer;
    private FloatBuffer textureBuffer;

    public ShaderProgram() {
        this(false);
    }

    public ShaderProgram(boolean externalOes) {
        this.external = externalOes;
        setVertexCoords(GlVertexData.VERTEX_COORDS);
        setTextureCoords(GlVertexData.TEXTURE_COORDS);
    }

    /**
     * Replaces the buffer with a new one; GlDrawer reads 2 floats per vertex, so the coordinates
     * must be x,y pairs.
     */
    public void setVertexCoords(float[] coords) {
        vertexBuffer = toBuffer(coords);
    }

    public void setTextureCoords(float[] coords) {
        textureBuffer = toBuffer(coords);
    }

    FloatBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    FloatBuffer getTextureBuffer() {
        return textureBuffer;
    }

    int getTextureTarget() {
        return external ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
    }

    /** 首次使用时在当前 GL 线程编译链接 */
    void use() {
        // Zero means not yet built or already released; the check builds once per lifetime in the
        // current context.
        if (program == 0) {
            program = link(VERTEX_SHADER, external ? FRAGMENT_SHADER_OES : FRAGMENT_SHADER_2D);
            positionLoc = GLES20.glGetAttribLocation(program, "position");
            texCoordLoc = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
            textureLoc = GLES20.glGetUniformLocation(program, "inputImageTexture");
        }
        GLES20.glUseProgram(program);
    }

    int getPositionLoc() {
        return positionLoc;
    }

    int getTexCoordLoc() {
        return texCoordLoc;
    }

    int getTextureLoc() {
        return textureLoc;
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    private static FloatBuffer toBuffer(float[] coords) {
        // Each float is 4 bytes; native byte order lets GL read the direct buffer as floats.
        FloatBuffer fb = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinding lets readers start at the first coordinate.
        fb.put(coords).position(0);
        return fb;
    }

    private static int link(String vs, String fs) {
        int v = compile(GLES20.GL_VERTEX_SHADER, vs);
        int f = compile(GLES20.GL_FRAGMENT_SHADER, fs);
        int p = GLES20.glCreateProgram();
        GLES20.glAttachShader(p, v);
        GLES20.glAttachShader(p, f);
        GLES20.glLinkProgram(p);
        // Deleting attached shaders only flags them; GL frees them when the program is deleted.
        GLES20.glDeleteShader(v);
        GLES20.glDeleteShader(f);
        return p;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
