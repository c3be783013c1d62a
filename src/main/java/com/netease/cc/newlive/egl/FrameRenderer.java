/*
 * Wraps one EGL window surface, created on a given Surface through a shared EglCore, and forwards
 * make-current, presentation-time and swap calls for that surface to the core. release tears down
 * the EGL surface before the Surface itself, and a second call does nothing.
 */
package com.netease.cc.newlive.egl;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * 建在编码器输入 Surface 上的 EGL 窗口 surface。
 */
public class FrameRenderer {
    private EglCore eglCore;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private Surface surface;
    private final boolean releaseSurface;

    public FrameRenderer(EglCore eglCore, Surface surface, boolean releaseSurface) {
        this.eglCore = eglCore;
        this.surface = surface;
        this.releaseSurface = releaseSurface;
        this.eglSurface = eglCore.createWindowSurface(surface);
    }

    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    public void setPresentationTime(long nsecs) {
        eglCore.setPresentationTime(eglSurface, nsecs);
    }

    public boolean swapBuffers() {
        return eglCore.swapBuffers(eglSurface);
    }

    public void release() {
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            eglCore.releaseSurface(eglSurface);
            eglSurface = EGL14.EGL_NO_SURFACE;
        }
        if (surface != null) {
            // The Surface is released only when the constructor was told this object owns it;
            // either way the reference is dropped.
            if (releaseSurface) {
                surface.release();
            }
            surface = null;
        }
    }
}
