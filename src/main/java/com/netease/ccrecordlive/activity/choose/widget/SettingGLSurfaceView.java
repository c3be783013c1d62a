/*
 * GLSurfaceView set up to create an OpenGL ES 1 context with 8-bit RGBA and no depth or stencil
 * buffer, driving a GLRenderer that reports surface creation to the given listener.
 */
package com.netease.ccrecordlive.activity.choose.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class SettingGLSurfaceView extends GLSurfaceView {

    public interface OnSurfaceCreatedListener {
        public void onSurfaceCreated();
    }

    GLRenderer renderer = null;

    public SettingGLSurfaceView(Context context, OnSurfaceCreatedListener listener) {
        super(context);
        setEGLContextClientVersion(1);
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        renderer = new GLRenderer(listener);
        setRenderer(renderer);
    }
}
