/*
 * Draws an external OES texture into one of two offscreen textures, each backed by its own
 * framebuffer, alternating between them on every call and returning the one just written.
 * drawFrame drives everything: updateParams stores size and mode, then the program, framebuffers
 * and vertex buffers are created lazily on first use. All calls therefore need a thread with a
 * current GL context. getOutputTextures reports the current and previous outputs, and release
 * deletes the GL objects, which the next drawFrame recreates.
 */
package com.netease.glfacedetect.utils;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.netease.aoe.ShaderUtils;
import com.netease.glfacedetect.video.QuadGeometry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class OesTextureRenderer {


    protected Context context = null;

    private int width = 0;
    private int height = 0;
    private int mode = 0;
    private boolean mirror = false;
    private boolean sizeChanged = false;
    private boolean initialized = false;

    /**
     * framebuffers[i] renders into textures[i]. Both arrays are bufferCount long and are null
     * before the first draw and after releaseFramebuffers.
     */
    protected int[] framebuffers = null;
    protected int[] textures = null;

    private int program = 0;


    private int positionHandle, texCoordHandle, textureHandle;

    private FloatBuffer vertexBuffer = null;
    private FloatBuffer texCoordBuffer = null;

    private float[] pendingVertices = null;
    private float[] pendingTexCoords = null;

    /**
     * With two targets, the previous frame stays readable while the next one is drawn.
     */
    private int bufferCount = 2;
    /**
     * Starts at -1, so the first draw uses index 0.
     */
    private int currentIndex = -1;

    /**
     * Becomes true once every target has received a frame, so outputTextures[0] never names an
     * undrawn texture.
     */
    private boolean ready = false;

    /**
     * This array is reused, and each getOutputTextures call overwrites it, so callers holding it
     * see later values.
     */
    private int[] outputTextures = {-1, -1};


    private String fragmentShaderSource = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}";

    private String vertexShaderSource = "" +
            "attribute vec4 aPosition;\n" +
            "precision mediump float;\n" +
            "attribute vec2 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "    vTexCoord = aTexCoord;\n" +
            "    gl_Position = aPosition;\n" +
            "}";


    public OesTextureRenderer(Context context) {
        this.context = context;
    }

    private void initProgram() {
        // A program value of 0 means not yet built or released. Attribute and uniform locations
        // are looked up only for a fresh program.
        if (program <= 0) {
            program = ShaderUtils.createProgram(this.vertexShaderSource,this.fragmentShaderSource);
            this.positionHandle = GLES20.glGetAttribLocation(this.program, "aPosition");
            this.texCoordHandle = GLES20.glGetAttribLocation(this.program, "aTexCoord");
            this.textureHandle = GLES20.glGetUniformLocation(this.program, "sTexture");
        }
    }

    private void initFramebuffers() {
        // A new size needs new texture storage, so the old targets are deleted and reallocated at
        // the new size below.
        if (this.sizeChanged) {
            releaseFramebuffers();
        }
        if (this.framebuffers == null) {
            this.framebuffers = new int[this.bufferCount];
            this.textures = new int[this.bufferCount];


            GLES20.glGenFramebuffers(this.bufferCount, this.framebuffers, 0);
            GLES20.glGenTextures(this.bufferCount, this.textures, 0);

            for (int i = 0; i < this.bufferCount; i++) {
                GLES20.glBindTexture(3553, this.textures[i]);
                // Storage is allocated with null data at the current width and height; its
                // contents are undefined until drawn.
                GLES20.glTexImage2D(3553, 0, 6408, this.width, this.height, 0, 6408, 5121, null);
                GLES20.glTexParameterf(3553, 10241, 9729.0f);
                GLES20.glTexParameterf(3553, 10240, 9729.0f);
                GLES20.glTexParameteri(3553, 10242, 33071);
                GLES20.glTexParameteri(3553, 10243, 33071);



                GLES20.glBindFramebuffer(36160, this.framebuffers[i]);
                GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.textures[i], 0);



                GLES20.glBindTexture(3553, 0);
                GLES20.glBindFramebuffer(36160, 0);
            }
        }
    }

    public void updateParams(int width, int height, int mode, boolean mirror) {

        // the dimensions are swapped unless mode is 1
        int width2 = ((mode == 1) ? width : height);
        int height2 = ((mode == 1) ? height : width);
        // Example: 1280x720 with mode 0 is stored as 720x1280, while the same size with mode 1
        // stays 1280x720.
        if (this.width != width2 || this.height != height2 || this.mode != mode || this.mirror != mirror) {
            // Only a size change forces new framebuffers; a change of mode or mirror alone just
            // updates the fields.
            this.sizeChanged = (this.width != width2 || this.height != height2);
            this.width = width2;
            this.height = height2;
            this.mode = mode;
            this.mirror = mirror;
        }
    }

    private void updateBuffers() {
        if (this.vertexBuffer == null) {
            // Quad coordinates are copied once into direct, native-order buffers, the form
            // glVertexAttribPointer reads from on Android.
            this.vertexBuffer = ByteBuffer.allocateDirect(QuadGeometry.vertexCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            this.vertexBuffer.put(QuadGeometry.vertexCoords).position(0);
        }

        if (this.texCoordBuffer == null) {
            this.texCoordBuffer = ByteBuffer.allocateDirect(QuadGeometry.textureCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            this.texCoordBuffer.put(QuadGeometry.textureCoords).position(0);
        }

        if (this.pendingVertices != null && this.texCoordBuffer != null) {
            this.texCoordBuffer.clear();
            this.texCoordBuffer.put(this.pendingVertices).position(0);
            this.pendingVertices = null;
        }

        if (this.pendingTexCoords != null && this.vertexBuffer != null) {
            this.vertexBuffer.clear();
            this.vertexBuffer.put(this.pendingTexCoords).position(0);
            this.pendingTexCoords = null;
        }
    }

    public int[] getOutputTextures() {
        // Example: draws one, two and three set currentIndex to 0, 1 and 0, giving outputs [-1,
        // t0], [t0, t1] and [t1, t0]. With two buffers, (currentIndex + 1) % 2 is the previous
        // frame's index.
        this.outputTextures[0] = this.ready ? this.textures[(this.currentIndex + 1) % this.bufferCount] : -1;
        this.outputTextures[1] = (this.currentIndex >= 0) ? this.textures[this.currentIndex] : -1;
        return this.outputTextures;
    }

    public int drawFrame(int texture, int width, int height, int mode, boolean mirror) {
        updateParams(width, height, mode, mirror);
        // Returns -1 without touching GL when either dimension is not positive, for example before
        // a real size is known.
        if (this.width <= 0 || this.height <= 0) {
            return -1;
        }
        initProgram();
        initFramebuffers();
        updateBuffers();
        // currentIndex is advanced before drawing, so it names the target that receives this
        // frame.
        this.currentIndex = (this.currentIndex + 1) % this.bufferCount;
        GLES20.glViewport(0, 0, this.width, this.height);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

        GLES20.glClear(16640);


        GLES20.glBindFramebuffer(36160, this.framebuffers[this.currentIndex]);
        GLES20.glUseProgram(this.program);
        GLES20.glEnableVertexAttribArray(this.positionHandle);
        // The position is reset on each draw because the pointer reads from the buffer's current
        // position.
        this.vertexBuffer.position(0);
        // Each vertex has two floats.
        GLES20.glVertexAttribPointer(this.positionHandle, 2, 5126, false, 0, this.vertexBuffer);
        GLES20.glEnableVertexAttribArray(this.texCoordHandle);
        this.texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(this.texCoordHandle, 2, 5126, false, 0, this.texCoordBuffer);
        // With texture -1, no source texture is bound here and the draw uses whatever binding is
        // already in place.
        if (texture != -1) {
            GLES20.glActiveTexture(33984);
            GLES20.glBindTexture(36197, texture);
            GLES20.glUniform1i(this.textureHandle, 0);
        }
        GLES20.glDrawArrays(5, 0, 4);
        GLES20.glDisableVertexAttribArray(this.positionHandle);
        GLES20.glDisableVertexAttribArray(this.texCoordHandle);


        // Unbinding afterwards leaves no external texture, framebuffer or program bound for the
        // caller's own drawing.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(0);
        // currentIndex first reaches 1 on the second draw, when both targets hold a frame.
        if (!this.ready && this.currentIndex >= 1) {
            this.ready = true;
        }
        return getOutputTextures()[1];
    }

    public void releaseProgram() {
        if (this.program > 0) {
            GLES20.glDeleteProgram(this.program);
            this.program = 0;
        }
        // The next drawFrame rebuilds the program and looks up its locations again.
        this.initialized = false;
    }

    public void releaseFramebuffers() {
        if (this.textures != null) {
            GLES20.glDeleteTextures(this.bufferCount, this.textures, 0);
            this.textures = null;
        }
        if (this.framebuffers != null) {
            GLES20.glDeleteFramebuffers(this.bufferCount, this.framebuffers, 0);
            this.framebuffers = null;
        }
        // Cleared so a later initFramebuffers does not release again; the null arrays make the
        // next draw allocate new targets at the stored size.
        this.sizeChanged = false;
    }

    public void release() {
        releaseFramebuffers();
        releaseProgram();
    }

}
