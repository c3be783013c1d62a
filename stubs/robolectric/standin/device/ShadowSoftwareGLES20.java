/*
 * Stand-in for the device's OpenGL ES 2.0 drawing (android.opengl.GLES20), extending Robolectric's
 * GLES20 shadow (which hands out texture, framebuffer, shader and program names): the calls the
 * engine draws with are carried out in software by SoftwareGl.
 */
package standin.device;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;

@Implements(GLES20.class)
public class ShadowSoftwareGLES20 extends ShadowGLES20 {

    @Implementation
    protected static void glBindTexture(int target, int texture) {
        SoftwareGl.bindTexture(texture);
    }

    @Implementation
    protected static void glTexImage2D(int target, int level, int internalformat, int width, int height, int border,
                                       int format, int type, Buffer pixels) {
        // The pixels, format and type are ignored here, so the texture only gets its size, whereas
        // real glTexImage2D also uploads the given pixels.
        SoftwareGl.allocateBoundTexture(width, height);
    }

    @Implementation
    protected static void glDeleteTextures(int n, int[] textures, int offset) {
        for (int i = 0; i < n; i++) {
            SoftwareGl.deleteTexture(textures[offset + i]);
        }
    }

    @Implementation
    protected static void glBindFramebuffer(int target, int framebuffer) {
        SoftwareGl.bindFramebuffer(framebuffer);
    }

    @Implementation
    protected static void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
        SoftwareGl.attachTexture(texture);
    }

    @Implementation
    protected static void glDeleteFramebuffers(int n, int[] framebuffers, int offset) {
        for (int i = 0; i < n; i++) {
            SoftwareGl.deleteFramebuffer(framebuffers[offset + i]);
        }
    }

    @Implementation
    protected static void glViewport(int x, int y, int width, int height) {
        SoftwareGl.viewport(x, y, width, height);
    }

    @Implementation
    protected static void glClearColor(float red, float green, float blue, float alpha) {
        SoftwareGl.clearColor(red, green, blue, alpha);
    }

    @Implementation
    protected static void glClear(int mask) {
        SoftwareGl.clear(mask);
    }

    @Implementation
    protected static void glEnable(int cap) {
        if (cap == GLES20.GL_BLEND) {
            SoftwareGl.setBlend(true);
        }
    }

    @Implementation
    protected static void glDisable(int cap) {
        if (cap == GLES20.GL_BLEND) {
            SoftwareGl.setBlend(false);
        }
    }

    /** "position" is attribute 0 and the texture coordinate attribute 1 */
    @Implementation
    protected static int glGetAttribLocation(int program, String name) {
        // The program is ignored and every name gets 0 or 1, whereas real GLES20 looks the name up
        // in the linked program and gives -1 for a name it lacks.
        return name.toLowerCase(java.util.Locale.US).contains("position") ? 0 : 1;
    }

    @Implementation
    protected static void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, Buffer ptr) {
        SoftwareGl.vertexAttribPointer(indx, ptr);
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        SoftwareGl.drawQuad(mode, first, count);
    }

    @Implementation
    protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        SoftwareGl.readPixels(x, y, width, height, pixels);
    }
}
