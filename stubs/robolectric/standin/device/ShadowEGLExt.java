/*
 * Stand-in for the device's eglPresentationTimeANDROID (android.opengl.EGLExt): records the time of
 * the next frame presented on a window surface, read by ShadowEncoderEGL14 on eglSwapBuffers.
 */
package standin.device;

import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EGLExt.class)
public class ShadowEGLExt {
    @Implementation
    protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long nsecs) {
        ShadowEncoderEGL14.setPresentationTime(surface, nsecs);
        return true;
    }
}
