/*
 * Turns GL textures into H.264 or HEVC bitstream through a MediaCodec input surface, with all
 * codec and GL work run on one HandlerThread. start creates the thread and posts a start message,
 * and handleStart then configures the codec, seeds the DTS queue, builds an EGL window on the
 * codec surface that shares the caller's context, and sets recordStartTime from the audio start.
 * queueFrame stamps each texture with a wall-clock PTS and posts it; handleFrame queues its DTS,
 * drains finished output to the callback and then draws the texture. Bitrate changes from
 * VbrController and the stop request reach the same thread as messages, and the static hevcState
 * caches codec support across instances.
 */
package com.netease.cc.newlive.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.netease.cc.newlive.config.EncoderConfig;
import com.netease.cc.newlive.egl.EglCore;
import com.netease.cc.newlive.egl.FrameRenderer;
import com.netease.cc.newlive.render.GlDrawer;
import com.netease.cc.newlive.render.ShaderProgram;
import com.netease.cc.newlive.render.GlVertexData;
import com.netease.cc.newlive.utils.FrameClock;
import com.netease.cc.newlive.utils.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class VideoEncoder implements Handler.Callback, VbrController.BitrateListener {
    private MediaCodec codec;
    /**
     * Message codes handled by handleMessage; posting them keeps every codec and GL call on
     * handlerThread.
     */
    private final int msgStart = 0x65;  //start
    private final int msgEncode = 0x66;  //run
    private final int msgStop = 0x67;  //stop
    private final int msgBitrate = 0x68;  //vbr



    private FrameClock clock;

    private EncoderCallback callback;
    private boolean baseLayerOnly;

    private boolean dtsEnabled = true;
    /**
     * DTS values in microseconds, added when a frame is submitted and removed as each encoded
     * frame comes out.
     */
    private List<Long> dtsQueue = new ArrayList<>();
    /**
     * Last DTS handed out, used to keep DTS strictly increasing.
     */
    private long lastPts;


    private MediaCodec.BufferInfo bufferInfo;
    private Surface inputSurface = null;

    /**
     * Reused copy of each output buffer; it only grows, when a buffer is larger than any seen so
     * far.
     */
    private byte[] outBuffer = null;
    private boolean spsPpsSent = false;

    private int width;
    private int height;


    /**
     * Wall-clock milliseconds that PTS is measured from; it is volatile because the encoder thread
     * sets it while the caller thread reads it, and queueFrame drops frames while it is zero.
     */
    private volatile long recordStartTime = 0;
    private volatile Handler handler;
    private HandlerThread handlerThread;

    private volatile boolean encoderStarted = false;
    private EglCore eglCore = null;
    private FrameRenderer renderer = null;
    private GlDrawer drawer = null;
    private ShaderProgram program = null;
    /**
     * Static support state: -1 not probed, 0 unsupported, 1 supported, -2 an encoder failed at
     * start or output.
     */
    private static int hevcState = -1;
    private boolean useHevc = false;

    /**
     * Probes only while the state is -1 by creating an HEVC encoder, then keeps the answer; below
     * API 21 it always returns false.
     */
    public static boolean isHevcSupported(){
        if (Build.VERSION.SDK_INT < 21) {
            hevcState = 0;
            return false;
        }
        if (hevcState == -1) {
            MediaCodec encoder = null;
            try {
                encoder = MediaCodec.createEncoderByType("video/hevc");
                hevcState = 1;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.info("VideoEncoder",e.toString());
                hevcState = 0;
            } finally {
                try {
                    try {
                        encoder.stop();
                    } finally {
                        encoder.release();
                    }
                } catch (Exception e) {
                    Logger.info("VideoEncoder",e.toString());
                }
            }
        }
        Logger.debug("VideoEncoder",
                "hevc support " + hevcState);
        return hevcState == 1;
    }

    /**
     * Called before each start: a failure mark (-2) is cleared so the device is probed again.
     */
    public static void reset() {
        if (hevcState == -2) {
            hevcState = -1;
        }
        isHevcSupported();
    }

    /**
     * Reads the cached state without probing.
     */
    public static boolean isHevcReady() {
        return hevcState == 1;
    }

    public VideoEncoder(
            EncoderCallback callback,
            boolean forceBaseLayer,
            FrameClock clock){
        this.clock = clock;
        this.callback = callback;
        this.baseLayerOnly = forceBaseLayer;
    }

    /**
     * The size is stored on the caller thread before the message is posted, so handleStart reads
     * it; fps and bitrate travel in arg1 and arg2, and the audio start time and EGL context in an
     * Object array.
     */
    public void start(final int width,final int height,final int fps,final  int maxBitrate,  boolean useHevc, long audiostartTime, EGLContext eglContext){
        handlerThread = new HandlerThread("VideoEncoder");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(),this);
        this.width = width;
        this.height = height;
        this.useHevc = useHevc;
        handler.obtainMessage(msgStart,fps,maxBitrate,new Object[]{audiostartTime, eglContext}).sendToTarget();
    }

    /**
     * The codec comes first because setupEgl needs its input surface; any exception marks HEVC as
     * failed (-2) so the next reset probes again, and reports event -4009.
     */
    private void handleStart(int arg1, int arg2, Object object) {
        try {
            int width = this.width;
            int height = this.height;
            int fps = arg1;
            int maxBitrate = arg2;
            configureCodec(width, height, fps, maxBitrate);
            initDtsQueue();
            EGLContext eglContext = (EGLContext) ((Object[]) object)[1];
            setupEgl(eglContext);
            setupRenderer();
            long audiostartTime = (long) ((Object[]) object)[0];
            setRecordStartTime(audiostartTime);
        } catch (Exception e) {
            Logger.info("VideoEncoder", "start encoder fail " + e.toString());
            hevcState = -2;
            callback.onEncoderEvent(-4009);
        }
    }

    /**
     * The audio start is in nanoTime milliseconds, so its age is subtracted from the wall clock:
     * wall 1,000,000, nanoTime 5,000 and audio 4,800 give 999,800, which makes video PTS count
     * from the audio start.
     */
    private void setRecordStartTime(long audiostartTime) {
        long videostartTime = System.currentTimeMillis(); //当前时间
        long timems = System.nanoTime()/1000000;
        recordStartTime = videostartTime - (timems - audiostartTime);
        Log.i("VideoEncoder", "handleStartRecording record video start time is : " + recordStartTime  +" audio start time is:" + audiostartTime + " dif:"+(timems-audiostartTime));
    }

    /**
     * The three small seed values (0, 1, 2 µs) make the DTS taken by each encoded frame lag the
     * submitted PTS by three entries.
     */
    private void initDtsQueue() {
        dtsQueue = new ArrayList<Long>() {
            {
                add(0L);
                add(1L);
                add(2L);
            }
        };
    }

    private void configureCodec(int width, int height, int fps, int maxBitrate) throws IOException {
        String mime = useHevc ? "video/hevc" : "video/avc";
        MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // The bitrate arrives in kbps, so 2000 becomes 2,000,000 bps.
        format.setInteger(MediaFormat.KEY_BIT_RATE, maxBitrate * 1000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, EncoderConfig.I_FRAME_INTERVAL);
        // Baseline profile is forced for AVC when base-layer only or below API 24. DTS is then not
        // queued for base-layer AVC or below API 24, and each frame's DTS equals its PTS.
        if ((!useHevc && baseLayerOnly) || Build.VERSION.SDK_INT < 24) {
            if (!useHevc) {
                format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
            }

            dtsEnabled = false;
        }


        Logger.info("VideoEncoder", "format: " + format + " force base(" + baseLayerOnly + ") dts(" + dtsEnabled + ")");

        // The input surface must be made after configure and before start.
        codec = MediaCodec.createEncoderByType(mime);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = codec.createInputSurface();
        codec.start();
        bufferInfo = new MediaCodec.BufferInfo();
        encoderStarted = true;
    }

    private void setupEgl(EGLContext eglContext) {
        // Sharing the caller's context lets the texture ids passed to queueFrame be drawn on this
        // thread.
        eglCore = new EglCore(eglContext, 3);
        renderer = new FrameRenderer(eglCore, inputSurface, true);
        renderer.makeCurrent();
    }

    private void setupRenderer() {
        drawer = new GlDrawer();
        program = new ShaderProgram();
        program.setVertexCoords(GlVertexData.VERTEX_COORDS);
        program.setTextureCoords(GlVertexData.TEXTURE_COORDS);

    }

    /**
     * Runs on the caller's thread; 40 ms after recordStartTime gives a PTS of 40,000,000 ns, and
     * the clock gets 40,000 µs.
     */
    public void queueFrame(int textureId){


        Handler h = handler;
        if (!encoderStarted || recordStartTime <= 0 || h == null) {
            return;
        }

        long pts_ns = (System.currentTimeMillis() - recordStartTime) * 1000L * 1000L;
        clock.onFrameQueued(pts_ns / 1000);

        h.obtainMessage(msgEncode, textureId,0,pts_ns).sendToTarget();

    }

    /**
     * The DTS is queued before drawing so the queue keeps submission order; draining first means
     * output for this frame is collected on a later message.
     */
    private void handleFrame(int textureId, long pts_ns) {


        addDts(pts_ns/1000);
        drainEncoder();
        drawFrame(textureId, pts_ns);
    }

    private void addDts(long dts){
        if (dtsEnabled) {
            dtsQueue.add(dts);
        }
    }

    private void drainEncoder(){
        ByteBuffer[] encoderOutputBuffers = codec.getOutputBuffers();


        // The first dequeue waits up to 10 ms, later ones take only ready buffers; any negative
        // status ends the loop.
        int encoderStatus = codec.dequeueOutputBuffer(bufferInfo, 10000);
        while (encoderStatus >= 0) {
            ByteBuffer outputBuffer = encoderOutputBuffers[encoderStatus];
            if (outBuffer == null || outBuffer.length < bufferInfo.size) {
                outBuffer = new byte[bufferInfo.size];
                Logger.warn("new alloc out data");
            }

            outputBuffer.get(outBuffer, 0, bufferInfo.size);

            // Until codec config data has been seen, each output is checked as config instead of
            // being sent as a frame.
            if (spsPpsSent) {


                long enc_pts_us = bufferInfo.presentationTimeUs;
                long dts_us;

                // Example: lastPts 66,000 and queued 33,000 give 66,001; with PTS 100,000 that
                // stands, and lastPts becomes 66,001, but a PTS below the DTS would also force
                // lastPts + 1.
                if (dtsEnabled) {
                    if (!dtsQueue.isEmpty()) {
                        dts_us = dtsQueue.remove(0);
                    } else {
                        dts_us = enc_pts_us;
                    }
                    if (dts_us < lastPts) {
                        dts_us = lastPts + 1;
                    }

                    if (enc_pts_us < dts_us) {
                        dts_us = lastPts + 1;
                    }
                    lastPts = dts_us;
                } else {
                    dts_us = enc_pts_us;
                }

                clock.onFrameEncoded(enc_pts_us);

                // PTS and DTS are passed on in milliseconds.
                callback.onEncodedData(outBuffer,bufferInfo.size,enc_pts_us / 1000, dts_us / 1000);

            } else {

                //check sps
                ByteBuffer SPS = ByteBuffer.wrap(outBuffer);
                // The first four bytes read as a big-endian int must equal 1; config is then sent
                // with cpts -1 and dts 0, otherwise the buffer is dropped, HEVC marked failed and
                // -4009 reported, and the next output is checked again.
                int Magic = SPS.getInt();
                if (Magic == 0x01) {
                    spsPpsSent = true;
                    Logger.debug("VideoEncoder", "sending spspps length " + bufferInfo.size);
                    callback.onEncodedData(outBuffer, bufferInfo.size, -1, 0);
                } else {
                    hevcState = -2;
                    callback.onEncoderEvent(-4009);
                    Logger.warn( "VideoEncoder", "MediaCodec Drop Video");
                }
            }

            // Each buffer is released after copying so the codec can reuse it.
            codec.releaseOutputBuffer(encoderStatus, false);
            encoderStatus = codec.dequeueOutputBuffer(bufferInfo, 0);
        }
    }

    private void drawFrame(int textureId, long pts_ns) {
        // The PTS in nanoseconds is set on the window before the swap so the submitted frame
        // carries it.
        GLES20.glViewport(0, 0, width, height);
        drawer.draw(textureId, null, program, null, null);
        renderer.setPresentationTime(pts_ns);
        renderer.swapBuffers();
    }

    public long getRecordStartTime(){
        return recordStartTime;
    }

    /**
     * Zeroing recordStartTime first makes queueFrame drop new frames; quitSafely lets messages
     * already posted, doStop included, run before the loop ends, and join blocks the caller until
     * then.
     */
    public void stop(){
        Logger.info("VideoEncoder", "stop start " + encoderStarted + " handle-" + handler);
        if(handler == null) {
            return;
        }
        recordStartTime = 0;
        handler.obtainMessage(msgStop).sendToTarget();
        try{
            //等待线程结束
            handlerThread.quitSafely();
            handlerThread.join();
            if(handler != null) {
               handler.removeCallbacksAndMessages(null);
               handler = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.info("VideoEncoder", "stop end");
        Logger.info("VideoEncoder", "stop");
    }

    /**
     * Applies only on API 19 and up; a failed setParameters is logged and the old bitrate stays.
     */
    private void changeBitrate(int bitrate) {

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            Logger.info("VideoEncoder", "change vbr " + bitrate);

            Bundle b = new Bundle();
            // The value is multiplied by 1000 here, as at configure time.
            b.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate * 1000);

            try {
                codec.setParameters(b);
            } catch (Exception e) {
                Logger.info("VideoEncoder", "change vbr fail " + e.toString());
            }
        }
    }

    /**
     * The codec is shut down in its own try, so GL objects are still released if it throws; the
     * input surface reference is only dropped.
     */
    private void doStop(){
        Logger.info("VideoEncoder", "do stop");

        try {
            if (codec != null) {
                try {
                    codec.stop();
                } finally {
                    codec.release();
                }
            }
            outBuffer = null;
        } catch (Exception e) {
            Logger.info("VideoEncoder","stop exception:" + e.toString());
        }
        try{
            if (inputSurface != null) {
                inputSurface = null;
            }
            if (program != null) {
                program.release();
                program = null;
            }
            if (drawer != null) {
                drawer.release();
                drawer = null;
            }
            if (renderer != null) {
                renderer.release();
                renderer = null;
            }
            if (eglCore != null) {
                eglCore.release();
                eglCore = null;
            }
            Logger.info("VideoEncoder","video encoder doStop end");
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false leaves the message to the Handler's own handleMessage as well.
        switch (msg.what){
            case msgStart:
                handleStart( msg.arg1,msg.arg2,msg.obj);
                break;
            case msgBitrate:
                changeBitrate(msg.arg1);
                break;
            case msgStop:
                doStop();
                break;
            case msgEncode:
                try {
                    handleFrame(msg.arg1, (long) msg.obj);
                }catch (Exception e){
                    Logger.info("VideoEncoder", "encoder run fail " + e.toString());
                    callback.onEncoderEvent(-4016);
                }
                break;
        }
        return false;
    }

    /**
     * Only clears the codec reference; shutting the codec down is left to doStop.
     */
    public void release() {
        clearCodec();
    }

    private void clearCodec() {

        try {
            if (codec != null) {
                codec = null;
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public interface EncoderCallback {
        void onEncoderEvent(int e);

        void onEncodedData(byte[] outBuffer,int size, long cpts, long dts);
    }

    @Override
    public void onBitrateChanged(int bitrate) {
        if(handler != null) {
            handler.obtainMessage(msgBitrate, bitrate, 0, null).sendToTarget();
        }
    }
}
