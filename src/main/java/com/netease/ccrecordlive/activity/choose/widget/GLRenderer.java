/*
 * Renderer whose only work is to read the GL driver strings when the surface is created. It logs
 * renderer, vendor, version and extensions, saves a non-empty renderer string through AppSettings,
 * then notifies the OnSurfaceCreatedListener. Nothing is drawn, and the resize and frame callbacks
 * are empty.
 */
package com.netease.ccrecordlive.activity.choose.widget;

import android.opengl.GLSurfaceView;
import android.util.Log;

import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.config.AppSettings;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer {
    private SettingGLSurfaceView.OnSurfaceCreatedListener readyListener;

    public GLRenderer(SettingGLSurfaceView.OnSurfaceCreatedListener listener) {
        readyListener = listener;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d("SystemInfo","GL_RENDERER = " + gl.glGetString(GL10.GL_RENDERER));
        if (StringUtils.isNotEmpty(gl.glGetString(GL10.GL_RENDERER))) {
            AppSettings.setConfigString(gl.glGetString(GL10.GL_RENDERER));
        }
        Log.d("SystemInfo","GL_VENDOR = " + gl.glGetString(GL10.GL_VENDOR));
        Log.d("SystemInfo","GL_VERSION = " +gl.glGetString(GL10.GL_VERSION));
        Log.d("SystemInfo","GL_EXTENSIONS = " + gl.glGetString(GL10.GL_EXTENSIONS));

        // The listener runs on GLSurfaceView's rendering thread, not the main thread, and only
        // after the renderer string has been stored.
        if (readyListener != null) {
            readyListener.onSurfaceCreated();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

    }

    @Override
    public void onDrawFrame(GL10 gl) {

    }
}
