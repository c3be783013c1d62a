/*
 * A GLSurfaceView subclass that declares itself a renderer and a SurfaceTexture frame listener,
 * but its constructor only calls super and every callback body is empty, so as shown it neither
 * draws nor reacts to frames.
 */
package com.netease.cc.mlive.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraView extends GLSurfaceView implements SurfaceTexture.OnFrameAvailableListener,
            GLSurfaceView.Renderer
{

    public CameraView(Context context)
    {
        super(context);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

    }

    @Override
    public void onDrawFrame(GL10 gl) {

    }
}
