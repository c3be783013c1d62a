/*
 * Encodes frames to H.264 with a MediaCodec whose input is a surface. startEncode creates an EGL
 * core, configures and starts the codec, wraps its input surface as an EGL window surface and
 * makes it current, so the caller's GL drawing lands in the encoder. Each frameAvailable first
 * drains finished output to the TextureEncoderListener, then stamps the drawn frame with
 * wall-clock time since a start aligned to the audio clock and swaps it into the codec. While
 * draining, the send backlog feeds BitrateMgr, which can set a new codec bitrate. stopEncode
 * signals end of stream and frees the codec and surfaces; release also drops the listeners.
 */
package com.netease.cc.mlive.screenrecorder;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import com.netease.cc.mlive.ccliveengine.InnerCCEngineListener;
import com.netease.cc.mlive.config.EncoderConfig;
import com.netease.cc.mlive.egl.EglCore;
import com.netease.cc.mlive.egl.WindowSurface;
import com.netease.cc.mlive.encoder.BitrateMgr;
import com.netease.cc.mlive.encoder.FrameListener;
import com.netease.cc.mlive.encoder.TextureEncoderListener;
import com.netease.cc.mlive.utils.Constants;
import com.netease.cc.mlive.utils.HttpUtils;
import com.netease.cc.mlive.utils.LogUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;

public class VideoHardEncoder implements
        FrameListener {
    private static final String TAG = "VideoHardEncoder";

    private static final String MIME_TYPE = "video/avc";    // H.264 Advanced Video

    private EglCore mEglCore                = null;
    private WindowSurface mInputWindowSurface = null;
    private Surface mInputSurface           = null;
    private MediaCodec mMediaCodec          = null;
    private InnerCCEngineListener mInnerCCEngineListener = null;
    private TextureEncoderListener mEncoderListener = null;

    /**
     * The first output buffer whose leading four bytes read as the int 1. Until it is set, other
     * buffers are dropped; once it is set, every buffer is passed on as a frame.
     */
    private byte[] mInfo                        = null;
    /**
     * Reused copy buffer that grows only when an output is larger than it, so steady-state
     * draining allocates nothing.
     */
    private byte[] mOutData                     = null;
    private MediaCodec.BufferInfo mBufferInfo   = null; // allocate one of these up front so we don't need to do it every time
    /**
     * Wall-clock ms from which presentation times count; 0 means not started and makes
     * frameAvailable do nothing.
     */
    private long mEncoderStartTime              = 0;
    private boolean    mbRecording              = false;
    private BitrateMgr mBitrateMgr              = null;

    public VideoHardEncoder(InnerCCEngineListener innerCCEngineListener, TextureEncoderListener textureEncoderListener) {
        mEncoderListener = textureEncoderListener;
        mInnerCCEngineListener = innerCCEngineListener;
        mBufferInfo = new MediaCodec.BufferInfo();
    }

    /**
     * Returns 0 after draining or after signalling end of stream, and -1 if the codec throws
     * IllegalStateException. frameAvailable submits a frame only when the result is 0.
     */
    private int drainEncoder(boolean endOfStream) {
        final int TIMEOUT_USEC = 10000; // this cad be 0 at live-streaming
        ByteBuffer[] encoderOutputBuffers = null;
        ByteBuffer outputBuffer = null;
        int encoderStatus = -1;

        try {
            if (endOfStream) {
                LogUtil.LOGI("signalEndOfInputStream");
                mMediaCodec.signalEndOfInputStream();
                encoderStatus = 0;
            } else {
                encoderOutputBuffers = mMediaCodec.getOutputBuffers();
                // The first dequeue waits up to 10 ms for output; later dequeues in the loop use
                // 0, so the loop ends as soon as nothing is ready.
                encoderStatus = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
                // mbRecording is checked on every pass, so draining stops once recording is
                // switched off.
                while (mbRecording && encoderStatus >= 0) {
                    if (mBufferInfo.size <= 0) {
                        LogUtil.LOGE("[[mBufferInfo.size]] " + mBufferInfo.size);
                    }
                    outputBuffer = encoderOutputBuffers[encoderStatus];

                    if (mOutData == null || mOutData.length < mBufferInfo.size) {
                        mOutData = new byte[mBufferInfo.size];
                        LogUtil.LOGE("new alloc out data");
                    }

                    // Copies exactly size bytes. mOutData may be longer, so size is passed on for
                    // frames rather than the array length.
                    outputBuffer.get(mOutData, 0, mBufferInfo.size);

                    if (mInfo != null) {
                        // Presentation time is converted from microseconds to milliseconds, so
                        // 2,500,000 becomes 2500.
                        mEncoderListener.onFrameNew(mOutData, mBufferInfo.size, mBufferInfo.presentationTimeUs / 1000);
                    } else if (1 == ByteBuffer.wrap(mOutData).getInt()) {
                        if (mInfo == null || mInfo.length != mOutData.length) {
                            mInfo = new byte[mOutData.length];
                        }
                        System.arraycopy(mOutData, 0, mInfo, 0, mOutData.length);
                        LogUtil.LOGI("sending spspps length " + mInfo.length);
                        mEncoderListener.onFrameNew(mInfo, mInfo.length,-1);
                    }

                    // Returning the buffer before the next dequeue lets the codec reuse it; false
                    // means it is not rendered to a surface.
                    mMediaCodec.releaseOutputBuffer(encoderStatus, false);
                    encoderStatus = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 0);

                    // adjust the bitrate according to the pending send backlog
                    if (mBitrateMgr != null && mEncoderListener != null) {
                        // Checked after each drained buffer. A positive result is applied as the
                        // new bitrate in bps through updateVbr; zero or less leaves the bitrate as
                        // it is.
                        int add = mBitrateMgr.checkBitrate(mEncoderListener.getWaitSend());
                        if (add > 0) {
                            updateVbr(add);
                        }
                    }
                }
            }
        } catch(IllegalStateException e) {
            e.printStackTrace();
            return -1;
        }

        return 0;
    }

    /**
     * Configures only when no codec exists. vbr is in kbps and is multiplied by 1000, so 2500
     * becomes 2,500,000 bps. An IOException from creation is only logged, which leaves mMediaCodec
     * and mInputSurface null.
     */
    private void initMediaCodec(int width, int height, int fps, int vbr) {
        if (mMediaCodec == null) {
            try {
                MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                format.setInteger(MediaFormat.KEY_BIT_RATE, vbr * 1000);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, EncoderConfig.IFRAME_INTERVAL);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        && mEncoderListener != null && mEncoderListener.useVbrMode()) {
                    format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
                }

                // high profile only for bitrates above 3000 kbps
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        && vbr > 3000
                        && mEncoderListener != null
                        && mEncoderListener.useProfile())
                {
                    format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);
                    format.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel4);
                }

                LogUtil.LOGD("format: " + format);
                mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
                mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                // createInputSurface has to come after configure and before start. With
                // COLOR_FormatSurface, input arrives through this surface rather than through byte
                // buffers.
                mInputSurface = mMediaCodec.createInputSurface();
                LogUtil.LOGI("MediaCodec start time");
                mMediaCodec.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Frees things in order: codec, then the EGL window surface, the codec's input surface and
     * finally the EGL core. If stop throws IllegalStateException, release still runs. Resetting
     * the start time to 0 turns later frameAvailable calls into no-ops.
     */
    private void releaseEncoder() {
        try {
            mbRecording = false;
            mEncoderStartTime = 0;
            if (mMediaCodec != null) {
                try {
                    mMediaCodec.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                mMediaCodec.release();
                mMediaCodec = null;
            }

            if (mInputWindowSurface != null) {
                mInputWindowSurface.release();
                mInputWindowSurface = null;
            }

            if (mInputSurface != null) {
                mInputSurface.release();
                mInputSurface = null;
            }

            if (mEglCore != null) {
                mEglCore.release();
                mEglCore = null;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Any failure is caught and only logged, so reporting cannot interrupt encoding.
     */
    private void reportChangeBitrate(int newBitrate) {
        try {
            HttpUtils.httpGet(String.format(Locale.US, "%s?type=video&t=%d&content=MLIVE EVENT ccid=%d : [TRACE](CHANGE_BITRATE) new_bitrate=%d",
                    (Constants.DEV_MODE ? "http://203.0.113.10:18899" : "http://stats.example/query"),
                    System.currentTimeMillis(),
                    (mEncoderListener != null ? mEncoderListener.getUserInfo().mCCid : 0),
                    newBitrate),
                    null
                    );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Backdates the start so that video timestamps share the audio origin. The audio start is
     * treated as ms on the nanoTime clock, and the time elapsed since it is subtracted from wall
     * time. For example, wall time 1,000,000, video timer 5,000 and audio start 3,000 give a start
     * of 998,000, so a frame drawn now gets 2,000 ms.
     */
    private void setStartTime() {
        final long nowWallClock = System.currentTimeMillis();
        final long nanoTime = System.nanoTime();
        final long nowVideoTimer = nanoTime / 1000000;
        long audioStartTime = 0;
        if (mEncoderListener != null) {
            audioStartTime = mEncoderListener.getAudioStartTime();
            final long wallClockStart = nowWallClock - (nowVideoTimer - audioStartTime);
            mEncoderStartTime = wallClockStart;
        } else {
            mEncoderStartTime = nowWallClock;
        }
        Log.i(TAG,"handleStartRecording record video start time is : " + mEncoderStartTime + " audio start time is:" + audioStartTime);
    }

    @Override
    public void frameAvailable(int textureId, SurfaceTexture st) {
        // Nothing is encoded until setStartTime has run. Frames are skipped before draining when
        // there is no engine listener or when it asks to drop them.
        if (mEncoderStartTime > 0) {
            if (mInnerCCEngineListener == null || mInnerCCEngineListener.checkDropFrame())
                return;

            int drainEncoderRet = drainEncoder(false);

            if (drainEncoderRet == 0) {
                long currentUnixTime = System.currentTimeMillis();
                // Elapsed ms since the start, scaled to ns; for example, 2,000 ms becomes
                // 2,000,000,000.
                long realTimeStampNs = (currentUnixTime - mEncoderStartTime) * 1000 * 1000;
                mInputWindowSurface.setPresentationTime(realTimeStampNs);
                mInputWindowSurface.swapBuffers();
            }
        }
    }

    @Override
    public void onSurfaceCreated() {
        // nothing todo
    }

    @Override
    public void startEncode() {
        // nothing todo
    }

    /**
     * Rebinds the encoder's EGL surface on the calling thread; startEncode does this once itself.
     */
    public void makeEncoderSurfaceCurrent() {
        mInputWindowSurface.makeCurrent();
    }

    @Override
    public boolean startEncode(int vWidth, int vHeight, int vFrameRate, int vBitRate) {
        boolean success = true;

        try {
            mbRecording = true;
            mEglCore  = new EglCore(null, 1);

            setStartTime();
            initMediaCodec(vWidth, vHeight, vFrameRate, vBitRate);
            mInputWindowSurface = new WindowSurface(mEglCore, mInputSurface, true);

            makeEncoderSurfaceCurrent();

            // Created once and kept across restarts; only its target is updated, in bps.
            if (mBitrateMgr == null) {
                mBitrateMgr = new BitrateMgr(mEncoderListener.getUserInfo());
            }
            mBitrateMgr.setTargetBitrate(vBitRate * 1000);
        }
        catch (Exception e) {
            mbRecording = false;
            e.printStackTrace();
            releaseEncoder();
            Log.e(TAG, "start encoder failed! width(" + vWidth + ") height(" + vHeight + ") fps(" + vFrameRate + ") vbr(" + vBitRate + ")");
            success = false;
        }

        return success;
    }

    @Override
    public void stopEncode() {
        mbRecording = false;    // must set
        if (mMediaCodec != null) {
            // Because mbRecording is already false, drainEncoder only signals end of input here
            // and does not drain output.
            drainEncoder(true);
        }
        releaseEncoder();
        // Clearing mInfo makes the next session wait again for its own leading buffer and resend
        // it.
        mInfo = null;
    }

    @Override
    public void release() {
        releaseEncoder();
        mInfo = null;
        mBufferInfo = null;
        mEncoderListener = null;
        mBitrateMgr = null;
        mInnerCCEngineListener = null;
    }

    /**
     * newBitrate is in bps. Below API 19 the call is ignored; otherwise each change is also
     * reported over HTTP.
     */
    public void updateVbr(int newBitrate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Bundle bitrate = new Bundle();
            bitrate.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, newBitrate);
            mMediaCodec.setParameters(bitrate);
            Log.e("[bitrate]", "update vbr:" + newBitrate);

            reportChangeBitrate(newBitrate);
        }
    }
}
