/*
 * Wraps one EGL display, config and context. The constructor makes a GLES3 context when
 * FLAG_TRY_GLES3 is set and creation succeeds, otherwise a GLES2 one, sharing sharedContext when
 * given. Surfaces are then created from the chosen config and bound with makeCurrent. release()
 * unbinds, destroys the context and terminates the display, leaving the fields at their empty
 * values.
 */
package com.netease.cc.newlive.egl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import com.netease.cc.newlive.utils.Logger;

/**
 * EGL 显示与上下文。flags：1 可录制（编码器输入 surface），2 尝试 GLES3。
 */
public class EglCore {
    public static final int FLAG_RECORDABLE = 0x01;
    public static final int FLAG_TRY_GLES3 = 0x02;
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLConfig config = null;

    public EglCore(EGLContext sharedContext, int flags) {
        // A null share context becomes EGL_NO_CONTEXT, meaning no sharing.
        if (sharedContext == null) {
            sharedContext = EGL14.EGL_NO_CONTEXT;
        }
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // Failure to initialize throws; the major and minor versions land in version[0] and
        // version[1].
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        if ((flags & FLAG_TRY_GLES3) != 0) {
            EGLConfig c3 = chooseConfig(flags, 3);
            if (c3 != null) {
                int[] attribs3 = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE};
                EGLContext ctx = EGL14.eglCreateContext(display, c3, sharedContext, attribs3, 0);
                // The GLES3 context is kept only if creation raised no EGL error; otherwise
                // context stays EGL_NO_CONTEXT and the GLES2 path below runs.
                if (EGL14.eglGetError() == EGL14.EGL_SUCCESS && ctx != null) {
                    config = c3;
                    context = ctx;
                }
            }
        }
        if (context == EGL14.EGL_NO_CONTEXT) {
            config = chooseConfig(flags, 2);
            context = EGL14.eglCreateContext(display, config, sharedContext, contextAttribs, 0);
        }
        Logger.debug("EglCore", "egl context created " + context);
    }

    private EGLConfig chooseConfig(int flags, int version) {
        int renderableType = EGL14.EGL_OPENGL_ES2_BIT;
        if (version >= 3) {
            renderableType |= EGLExt.EGL_OPENGL_ES3_BIT_KHR;
        }
        // The EGL_NONE, 0 pair is a spare slot: the recordable flag overwrites it, and the final
        // EGL_NONE still ends the list.
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, renderableType,
                EGL14.EGL_NONE, 0,
                EGL14.EGL_NONE
        };
        if ((flags & FLAG_RECORDABLE) != 0) {
            attribList[attribList.length - 3] = EGL_RECORDABLE_ANDROID;
            attribList[attribList.length - 2] = 1;
        }
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Only the first matching config is requested and used.
        if (!EGL14.eglChooseConfig(display, attribList, 0, configs, 0, configs.length, numConfigs, 0)) {
            return null;
        }
        return configs[0];
    }

    public EGLContext getContext() {
        return context;
    }

    public EGLSurface createWindowSurface(Object surface) {
        // Only a Surface or SurfaceTexture is accepted as a window; anything else throws before
        // EGL is called.
        if (!(surface instanceof Surface) && !(surface instanceof android.graphics.SurfaceTexture)) {
            throw new RuntimeException("invalid surface: " + surface);
        }
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        return EGL14.eglCreateWindowSurface(display, config, surface, surfaceAttribs, 0);
    }

    public EGLSurface createOffscreenSurface(int width, int height) {
        // Pbuffer surface of the given size for use without a window; ScreenCapture creates a 1x1
        // one.
        int[] surfaceAttribs = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
        return EGL14.eglCreatePbufferSurface(display, config, surfaceAttribs, 0);
    }

    public void makeCurrent(EGLSurface surface) {
        // Binds the same surface for drawing and reading, on the calling thread.
        EGL14.eglMakeCurrent(display, surface, surface, context);
    }

    public boolean swapBuffers(EGLSurface surface) {
        return EGL14.eglSwapBuffers(display, surface);
    }

    public void setPresentationTime(EGLSurface surface, long nsecs) {
        // Sets the timestamp, in nanoseconds, attached to the next buffer swapped to this surface.
        EGLExt.eglPresentationTimeANDROID(display, surface, nsecs);
    }

    public void releaseSurface(EGLSurface surface) {
        EGL14.eglDestroySurface(display, surface);
    }

    public void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            // Unbinds first, since a context that is still current is not destroyed right away;
            // then releases the thread's EGL state and terminates the display.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        // The fields are reset even when no display was set, so release can be called twice.
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        config = null;
    }
}
