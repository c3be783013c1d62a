/*
 * Stand-in for the device's EGL window surfaces on an encoder input Surface (android.opengl.EGL14),
 * extending Robolectric's EGL14 shadow: the surface made current is where SoftwareGl draws
 * framebuffer 0, and a window surface made on a ShadowSurfaceMediaCodec input Surface hands each
 * eglSwapBuffers to that encoder as one presented frame (its pixels), at the time last set with
 * eglPresentationTimeANDROID (ShadowEGLExt).
 */
package standin.device;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;

import java.util.IdentityHashMap;
import java.util.Map;

@Implements(EGL14.class)
public class ShadowEncoderEGL14 extends ShadowEGL14 {
    private static final Map<EGLSurface, ShadowSurfaceMediaCodec> ENCODER_SURFACES = new IdentityHashMap<>();
    private static final Map<EGLSurface, Long> PRESENTATION_TIMES = new IdentityHashMap<>();

    @Implementation
    protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object win, int[] attribs, int offset) {
        EGLSurface surface = ShadowEGL14.eglCreateWindowSurface(display, config, win, attribs, offset);
        ShadowSurfaceMediaCodec codec = ShadowSurfaceMediaCodec.forSurface(win);
        if (codec != null) {
            synchronized (ENCODER_SURFACES) {
                ENCODER_SURFACES.put(surface, codec);
            }
        }
        return surface;
    }

    @Implementation
    protected static boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        SoftwareGl.makeCurrent(draw);
        return ShadowEGL14.eglMakeCurrent(display, draw, read, context);
    }

    @Implementation
    protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        ShadowSurfaceMediaCodec codec;
        Long pts;
        synchronized (ENCODER_SURFACES) {
            codec = ENCODER_SURFACES.get(surface);
            pts = PRESENTATION_TIMES.get(surface);
        }
        if (codec != null) {
            codec.onFramePresented(pts != null ? pts : System.nanoTime(), SoftwareGl.windowImage(surface));
        }
        return true;
    }

    @Implementation
    protected static boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        synchronized (ENCODER_SURFACES) {
            ENCODER_SURFACES.remove(surface);
            PRESENTATION_TIMES.remove(surface);
        }
        SoftwareGl.releaseWindow(surface);
        return true;
    }

    static void setPresentationTime(EGLSurface surface, long nsecs) {
        synchronized (ENCODER_SURFACES) {
            PRESENTATION_TIMES.put(surface, nsecs);
        }
    }
}
