/*
 * Turns NV21 camera frames into an H.264 stream in an MPEG-4 file. The constructor configures and
 * starts the encoder and opens the muxer. encode() converts each frame to NV12, queues it with a
 * timestamp relative to the first frame and takes whatever output is ready. finish() sends end of
 * stream, drains to the end and releases both. The muxer track is added, and the muxer started,
 * only when the encoder reports its output format, so no sample is written before that.
 */
package com.netease.glfacedetect.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes NV21 camera frames to an H.264 MP4 file with the device's encoder (MediaCodec, input
 * NV12) and MediaMuxer. Under Robolectric the encoder is ShadowMediaCodec's: a test registers one
 * for "video/avc" with ShadowMediaCodec.addEncoder.
 */
class VideoEncoder {

    private static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * How long, in microseconds, to wait for a free buffer: 10 ms per poll.
     */
    private static final long TIMEOUT_US = 10000;

    private final MediaCodec codec;
    private final MediaMuxer muxer;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private final int width;
    private final int height;
    /**
     * Reused for every frame; its size is width*height*3/2, e.g. 640x480 gives 307200 luma plus
     * 153600 chroma = 460800 bytes.
     */
    private final byte[] nv12;
    /**
     * Stays -1 until the encoder reports its output format; finish() stops the muxer only once
     * this is set, since only then was it started.
     */
    private int track = -1;
    private long firstFrameMs = -1;
    private long lastPtsUs;
    private int frameCount;

    VideoEncoder(String path, int width, int height, int bitRate, int orientation) throws IOException {
        this.width = width;
        this.height = height;
        this.nv12 = new byte[width * height * 3 / 2];
        MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        // Asks for a key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType(MIME);
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            muxer.setOrientationHint(orientation);
        } catch (IOException | RuntimeException e) {
            // The object is never built when this throws, so the codec is released here or nobody
            // could release it.
            codec.release();
            throw e;
        }
    }

    void encode(byte[] nv21, long timeMs) {
        // A frame too short to fill the NV12 buffer is dropped without counting and without
        // setting the first-frame time.
        if (nv21.length < nv12.length) {
            return;
        }
        if (firstFrameMs < 0) {
            firstFrameMs = timeMs;
        }
        // If no input buffer frees within 10 ms the frame is dropped, but ready output is still
        // drained below.
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            // NV21 keeps V before U in each chroma pair, NV12 U before V.
            int luma = width * height;
            System.arraycopy(nv21, 0, nv12, 0, luma);
            for (int i = luma; i + 1 < nv12.length; i += 2) {
                nv12[i] = nv21[i + 1];
                nv12[i + 1] = nv21[i];
            }
            ByteBuffer input = codec.getInputBuffer(index);
            input.clear();
            input.put(nv12);
            // Example: first frame at 1000 ms and this one at 1033 ms gives 33000 µs.
            lastPtsUs = (timeMs - firstFrameMs) * 1000;
            codec.queueInputBuffer(index, 0, nv12.length, lastPtsUs, 0);
            frameCount++;
        }
        // Non-blocking, so frames keep flowing while output buffers are freed.
        drain(false);
    }

    int getFrameCount() {
        return frameCount;
    }

    void finish() {
        try {
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                // End of stream is stamped one microsecond after the last frame; if no input
                // buffer frees, the final drain is skipped.
                codec.queueInputBuffer(index, 0, 0, lastPtsUs + 1, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                drain(true);
            }
            codec.stop();
        } finally {
            codec.release();
            try {
                if (track >= 0) {
                    muxer.stop();
                }
            } finally {
                muxer.release();
            }
        }
    }

    private void drain(boolean toEnd) {
        int idle = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(info, toEnd ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // drain(false) returns at the first empty poll; drain(true) gives up after 100
                // empty 10 ms polls, about one second.
                if (!toEnd || ++idle > 100) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                ByteBuffer output = codec.getOutputBuffer(index);
                // Codec config data goes to the muxer through the output format, so such a buffer
                // is not written as a sample.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    info.size = 0;
                }
                if (info.size > 0 && track >= 0 && output != null) {
                    output.position(info.offset);
                    output.limit(info.offset + info.size);
                    muxer.writeSampleData(track, output, info);
                }
                codec.releaseOutputBuffer(index, false);
                // The end-of-stream buffer is released like any other before the loop stops.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }
}
