/*
 * Keeps one offscreen RGBA texture attached as the color target of one framebuffer, so a GL thread
 * can render into it and then hand the texture id onward. setOutputSize only records the size and
 * flags a rebuild. The next bindFrameBuffer(true) then deletes the pair and creates it again at
 * that size, binds it, sets the viewport and clears to opaque black. Every call issues GL
 * commands, so it needs a GL context that is current on the calling thread.
 */
package com.netease.cc.mlive.screenrecorder;

import static android.opengl.GLES20.*;

public class ScreenFBO {

    private int[] mFrameBuffers   = null;
    private int[] mTextureIds     = null;
    private int mOutputWidth      = 0;
    private int mOutputHeight     = 0;
    private boolean resetFrameBuffer = false;
    /**
     * Rebuilds only when a framebuffer already exists and either the size differs or a reset is
     * pending. For example, a 720x1280 framebuffer followed by setOutputSize(1080, 1920) is
     * deleted and recreated at 1080x1920. When no framebuffer exists, it is simply created.
     */
    private void initFrameBuffer(int width, int height) {
        if (mFrameBuffers != null && (mOutputWidth != width || mOutputHeight != height || resetFrameBuffer)) {
            destroyFramebuffers();
        }
        if (mFrameBuffers == null) {
            mOutputWidth = width;
            mOutputHeight = height;

            mFrameBuffers = new int[1];
            mTextureIds = new int[1];
            glGenFramebuffers(1, mFrameBuffers, 0);
            glGenTextures(1,mTextureIds,0);

            glBindTexture(GL_TEXTURE_2D,mTextureIds[0]);
            // Passing null data allocates the texture's storage without uploading any pixels; the
            // texture gets its content when something renders into the framebuffer.
            glTexImage2D(GL_TEXTURE_2D,0, GL_RGBA,width,
                    height,0,GL_RGBA,GL_UNSIGNED_BYTE,null);
            glTexParameterf(GL_TEXTURE_2D,GL_TEXTURE_MAG_FILTER,GL_LINEAR);
            glTexParameterf(GL_TEXTURE_2D,GL_TEXTURE_MIN_FILTER,GL_LINEAR);
            glTexParameterf(GL_TEXTURE_2D,GL_TEXTURE_WRAP_S,GL_CLAMP_TO_EDGE);
            glTexParameterf(GL_TEXTURE_2D,GL_TEXTURE_WRAP_T,GL_CLAMP_TO_EDGE);

            glBindFramebuffer(GL_FRAMEBUFFER, mFrameBuffers[0]);
            glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, mTextureIds[0], 0);
            // Unbinding the texture and the framebuffer afterwards leaves the default targets
            // bound, so creating the pair does not redirect the caller's drawing.
            glBindTexture(GL_TEXTURE_2D,0);

            glBindFramebuffer(GL_FRAMEBUFFER, 0);
        }
        resetFrameBuffer = false;
    }

    public void bindFrameBuffer(boolean bBinding) {
        if (bBinding) {
            if (mFrameBuffers == null || resetFrameBuffer) {
                initFrameBuffer(mOutputWidth, mOutputHeight);
            }
            BindFrameBuffer();
            // Without a framebuffer there is nothing to size or clear, so the viewport and clear
            // steps are skipped.
            if (mFrameBuffers == null) return;
        }
        else {
            glBindFramebuffer(GL_FRAMEBUFFER,0);
        }

        glViewport(0, 0, mOutputWidth, mOutputHeight);
        glClearColor(0,0,0,1);
        glClear(GL_COLOR_BUFFER_BIT);
    }

    public void BindFrameBuffer(){
        if(mFrameBuffers != null){
            glBindFramebuffer(GL_FRAMEBUFFER,mFrameBuffers[0]);
        }
    }

    public void destroyFramebuffers() {
        if (mTextureIds != null) {
            glDeleteTextures(1, mTextureIds,0);
            mTextureIds = null;
        }
        if (mFrameBuffers != null){
            glDeleteFramebuffers(1, mFrameBuffers,0);
            mFrameBuffers = null;
        }

        mOutputWidth = -1;
        mOutputHeight = -1;
    }

    public int getTextureId(){
        // -1 signals that no texture exists, as before the first bind or after
        // destroyFramebuffers.
        return (mTextureIds!=null) ?mTextureIds[0]: -1;
    }

    public void release(){
        resetOpenGLData();
    }

    public void resetOpenGLData() {
        destroyFramebuffers();
    }

    public void setOutputSize(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
        resetFrameBuffer = true;
    }

}
