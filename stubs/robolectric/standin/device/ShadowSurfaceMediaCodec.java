/*
 * Stand-in for the device's hardware video encoder fed from a Surface (android.media.MediaCodec
 * with createInputSurface), as a Robolectric shadow replacing Robolectric's buffer-only one.
 * Each frame presented on the input surface (eglSwapBuffers, see ShadowEncoderEGL14, with the time
 * set by eglPresentationTimeANDROID) comes out as one Annex-B access unit: first the codec config
 * (SPS/PPS built from the configured size), then an IDR every KEY_I_FRAME_INTERVAL seconds and
 * P slices between, each sized from the configured bitrate and frame rate (setParameters changes
 * the bitrate). The picture is not compressed: each slice carries an 8x8 RGB thumbnail of the
 * presented pixels (drawn by SoftwareGl), which the sink can read back (StreamPacket.thumbnail).
 * Without an input surface it takes raw frames in input buffers instead (the face SDK's recorder):
 * the output format comes first, then one access unit per queued frame, each carrying the frame's
 * first bytes, and the end of stream when it is queued.
 */
package standin.device;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.Surface;
import android.graphics.SurfaceTexture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.IdentityHashMap;
import java.util.Map;

@Implements(MediaCodec.class)
public class ShadowSurfaceMediaCodec {
    private static final Map<Surface, ShadowSurfaceMediaCodec> INPUT_SURFACES = new IdentityHashMap<>();
    private static final int BUFFER_COUNT = 4;

    private String mime = MediaFormat.MIMETYPE_VIDEO_AVC;
    private int width;
    private int height;
    private int fps = 30;
    private int bitrate = 1000000;
    private int iFrameInterval = 1;
    private Surface inputSurface;
    private boolean started = false;
    /** Buffer input: the frame buffer, and whether the output format is still to be announced. */
    private ByteBuffer inputBuffer;
    private boolean formatPending;
    private long frameIndex = 0;

    private final ArrayDeque<Object[]> pending = new ArrayDeque<>(); // {byte[] au, Long ptsUs, Integer flags}
    private final ByteBuffer[] outputBuffers = new ByteBuffer[BUFFER_COUNT];
    private final boolean[] dequeued = new boolean[BUFFER_COUNT];

    @Implementation
    protected static MediaCodec createEncoderByType(String type) throws IOException {
        if (!MediaFormat.MIMETYPE_VIDEO_AVC.equals(type) && !MediaFormat.MIMETYPE_VIDEO_HEVC.equals(type)) {
            throw new IOException("no encoder for " + type);
        }
        MediaCodec codec = org.robolectric.util.ReflectionHelpers.callConstructor(MediaCodec.class,
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, type),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true));
        ShadowSurfaceMediaCodec shadow = org.robolectric.shadow.api.Shadow.extract(codec);
        shadow.mime = type;
        return codec;
    }

    /**
     * Empty body: no native codec is set up, unlike on a device.
     */
    @Implementation
    protected void native_setup(String name, boolean nameIsType, boolean encoder, int pid, int uid) {
    }

    /**
     * Surface, crypto and flags are ignored here, and no codec state is checked, unlike on a
     * device.
     */
    @Implementation
    protected void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        width = format.getInteger(MediaFormat.KEY_WIDTH);
        height = format.getInteger(MediaFormat.KEY_HEIGHT);
        if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            fps = Math.max(1, format.getInteger(MediaFormat.KEY_FRAME_RATE));
        }
        if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
            bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
        }
        if (format.containsKey(MediaFormat.KEY_I_FRAME_INTERVAL)) {
            iFrameInterval = Math.max(1, format.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL));
        }
    }

    /**
     * Works in any state here; a device allows it only after configure and before start, and
     * otherwise throws IllegalStateException.
     */
    @Implementation
    protected Surface createInputSurface() {
        inputSurface = new Surface(new SurfaceTexture(0));
        synchronized (INPUT_SURFACES) {
            INPUT_SURFACES.put(inputSurface, this);
        }
        return inputSurface;
    }

    @Implementation
    protected void start() {
        started = true;
        frameIndex = 0;
        // With surface input this never reports INFO_OUTPUT_FORMAT_CHANGED, whereas a device
        // encoder reports it before its first output buffer in either input mode.
        formatPending = inputSurface == null;
        enqueue(codecConfig(), 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
    }

    @Implementation
    protected void stop() {
        started = false;
        synchronized (this) {
            pending.clear();
            notifyAll();
        }
    }

    @Implementation
    protected void release() {
        stop();
        if (inputSurface != null) {
            synchronized (INPUT_SURFACES) {
                INPUT_SURFACES.remove(inputSurface);
            }
            inputSurface = null;
        }
    }

    /**
     * Only the video bitrate is read; other keys, such as a sync-frame request, are ignored,
     * though a device encoder honours them.
     */
    @Implementation
    protected void setParameters(Bundle params) {
        if (params != null && params.containsKey(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE)) {
            bitrate = params.getInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE);
        }
    }

    @Implementation
    protected ByteBuffer[] getOutputBuffers() {
        return outputBuffers;
    }

    /**
     * The timeout is ignored and index 0 comes back at once on each call, whether or not it was
     * queued back; a device hands out only free buffers and returns INFO_TRY_AGAIN_LATER when none
     * is free.
     */
    @Implementation
    protected int dequeueInputBuffer(long timeoutUs) {
        if (!started || inputSurface != null) {
            return MediaCodec.INFO_TRY_AGAIN_LATER;
        }
        if (inputBuffer == null) {
            inputBuffer = ByteBuffer.allocateDirect(width * height * 3 / 2);
        }
        return 0;
    }

    @Implementation
    protected ByteBuffer getInputBuffer(int index) {
        return inputBuffer;
    }

    /**
     * The index is ignored; only the one input buffer exists.
     */
    @Implementation
    protected void queueInputBuffer(int index, int offset, int size, long ptsUs, int flags) {
        if ((flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            enqueue(new byte[0], ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return;
        }
        boolean key = frameIndex % ((long) fps * iFrameInterval) == 0;
        byte[] au = new byte[5 + Math.min(size, 64)];
        au[3] = 1;
        au[4] = (byte) (key ? 0x65 : 0x41);
        for (int i = 5; i < au.length; i++) {
            au[i] = inputBuffer.get(offset + i - 5);
        }
        frameIndex++;
        enqueue(au, ptsUs, key ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
    }

    /**
     * Both SPS and PPS go into csd-0 here; a device AVC encoder reports the SPS as csd-0 and the
     * PPS as csd-1.
     */
    @Implementation
    protected MediaFormat getOutputFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
        format.setByteBuffer("csd-0", ByteBuffer.wrap(codecConfig()));
        return format;
    }

    @Implementation
    protected ByteBuffer getOutputBuffer(int index) {
        return index >= 0 && index < BUFFER_COUNT ? outputBuffers[index] : null;
    }

    @Implementation
    protected synchronized int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        if (formatPending && started) {
            formatPending = false;
            return MediaCodec.INFO_OUTPUT_FORMAT_CHANGED;
        }
        // A negative timeout is treated as zero here; on a device it waits indefinitely.
        long deadline = System.nanoTime() + Math.max(0, timeoutUs) * 1000L;
        while (pending.isEmpty() && started) {
            long waitNs = deadline - System.nanoTime();
            if (waitNs <= 0) {
                return MediaCodec.INFO_TRY_AGAIN_LATER;
            }
            try {
                wait(waitNs / 1000000L, (int) (waitNs % 1000000L));
            } catch (InterruptedException e) {
                return MediaCodec.INFO_TRY_AGAIN_LATER;
            }
        }
        if (pending.isEmpty()) {
            return MediaCodec.INFO_TRY_AGAIN_LATER;
        }
        int index = -1;
        for (int i = 0; i < BUFFER_COUNT; i++) {
            if (!dequeued[i]) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return MediaCodec.INFO_TRY_AGAIN_LATER;
        }
        Object[] au = pending.poll();
        byte[] data = (byte[]) au[0];
        if (outputBuffers[index] == null || outputBuffers[index].capacity() < data.length) {
            outputBuffers[index] = ByteBuffer.allocateDirect(data.length);
        }
        ByteBuffer buf = outputBuffers[index];
        buf.clear();
        buf.put(data);
        buf.flip();
        dequeued[index] = true;
        info.set(0, data.length, (Long) au[1], (Integer) au[2]);
        return index;
    }

    @Implementation
    protected synchronized void releaseOutputBuffer(int index, boolean render) {
        if (index >= 0 && index < BUFFER_COUNT) {
            dequeued[index] = false;
        }
    }

    /** A frame was presented on the input surface at ptsNs */
    void onFramePresented(long ptsNs, SoftwareGl.Image picture) {
        if (!started) {
            return;
        }
        boolean key = frameIndex % ((long) fps * iFrameInterval) == 0;
        int size = Math.max(32, bitrate / 8 / fps);
        ByteArrayOutputStream au = new ByteArrayOutputStream(size);
        au.write(0); au.write(0); au.write(0); au.write(1);
        if (isHevc()) {
            au.write((key ? 19 : 1) << 1);
            au.write(1);
        } else {
            au.write(key ? 0x65 : 0x41);
        }
        // slice payload: the frame number and time, then filler up to the bitrate's share
        for (int shift = 56; shift >= 0; shift -= 8) {
            au.write((int) (frameIndex >> shift) & 0xff);
        }
        for (int shift = 56; shift >= 0; shift -= 8) {
            au.write((int) (ptsNs >> shift) & 0xff);
        }
        byte[] thumb = thumbnail(picture);
        au.write(thumb.length > 0 ? 1 : 0);
        au.write(thumb, 0, thumb.length);
        while (au.size() < size) {
            au.write(0x80);
        }
        frameIndex++;
        enqueue(au.toByteArray(), ptsNs / 1000L, key ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
    }

    /** 8x8 cells, top row first, each the mean RGB of its part of the picture */
    private static byte[] thumbnail(SoftwareGl.Image img) {
        if (img == null || img.width < 8 || img.height < 8) {
            return new byte[0];
        }
        byte[] out = new byte[8 * 8 * 3];
        for (int cy = 0; cy < 8; cy++) {
            for (int cx = 0; cx < 8; cx++) {
                long r = 0, g = 0, b = 0, n = 0;
                int ys = cy * img.height / 8, ye = (cy + 1) * img.height / 8;
                int xs = cx * img.width / 8, xe = (cx + 1) * img.width / 8;
                for (int y = ys; y < ye; y++) {
                    int row = img.height - 1 - y; // GL rows are bottom-up
                    for (int x = xs; x < xe; x++) {
                        int c = img.argb[row * img.width + x];
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                        n++;
                    }
                }
                int i = (cy * 8 + cx) * 3;
                out[i] = (byte) (r / Math.max(1, n));
                out[i + 1] = (byte) (g / Math.max(1, n));
                out[i + 2] = (byte) (b / Math.max(1, n));
            }
        }
        return out;
    }

    private synchronized void enqueue(byte[] data, long ptsUs, int flags) {
        pending.add(new Object[]{data, ptsUs, flags});
        notifyAll();
    }

    private boolean isHevc() {
        return MediaFormat.MIMETYPE_VIDEO_HEVC.equals(mime);
    }

    /** Annex-B parameter sets for the configured size */
    private byte[] codecConfig() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // For HEVC each of the three NAL units carries just the width and height as 32-bit values,
        // not the VPS, SPS and PPS syntax a device encoder writes.
        if (isHevc()) {
            for (int type : new int[]{32, 33, 34}) {
                out.write(0); out.write(0); out.write(0); out.write(1);
                out.write(type << 1); out.write(1);
                writeInt(out, width);
                writeInt(out, height);
            }
            return out.toByteArray();
        }
        int mbW = (width + 15) / 16;
        int mbH = (height + 15) / 16;
        BitWriter sps = new BitWriter();
        sps.bits(66, 8);        // profile_idc: baseline
        sps.bits(0xC0, 8);      // constraint flags
        sps.bits(31, 8);        // level_idc 3.1
        sps.ue(0);              // seq_parameter_set_id
        sps.ue(0);              // log2_max_frame_num_minus4
        sps.ue(2);              // pic_order_cnt_type
        sps.ue(1);              // max_num_ref_frames
        sps.bits(0, 1);         // gaps_in_frame_num_value_allowed_flag
        sps.ue(mbW - 1);        // pic_width_in_mbs_minus1
        sps.ue(mbH - 1);        // pic_height_in_map_units_minus1
        sps.bits(1, 1);         // frame_mbs_only_flag
        sps.bits(1, 1);         // direct_8x8_inference_flag
        int cropRight = (mbW * 16 - width) / 2;
        int cropBottom = (mbH * 16 - height) / 2;
        boolean crop = cropRight > 0 || cropBottom > 0;
        sps.bits(crop ? 1 : 0, 1);
        if (crop) {
            sps.ue(0);
            sps.ue(cropRight);
            sps.ue(0);
            sps.ue(cropBottom);
        }
        sps.bits(0, 1);         // vui_parameters_present_flag
        sps.trailing();
        BitWriter pps = new BitWriter();
        pps.ue(0);              // pic_parameter_set_id
        pps.ue(0);              // seq_parameter_set_id
        pps.bits(0, 1);         // entropy_coding_mode_flag
        pps.bits(0, 1);         // bottom_field_pic_order_in_frame_present_flag
        pps.ue(0);              // num_slice_groups_minus1
        pps.ue(0);              // num_ref_idx_l0_default_active_minus1
        pps.ue(0);              // num_ref_idx_l1_default_active_minus1
        pps.bits(0, 1);         // weighted_pred_flag
        pps.bits(0, 2);         // weighted_bipred_idc
        pps.se(0);              // pic_init_qp_minus26
        pps.se(0);              // pic_init_qs_minus26
        pps.se(0);              // chroma_qp_index_offset
        pps.bits(1, 1);         // deblocking_filter_control_present_flag
        pps.bits(0, 1);         // constrained_intra_pred_flag
        pps.bits(0, 1);         // redundant_pic_cnt_present_flag
        pps.trailing();
        out.write(0); out.write(0); out.write(0); out.write(1);
        out.write(0x67);
        out.write(sps.bytes(), 0, sps.bytes().length);
        out.write(0); out.write(0); out.write(0); out.write(1);
        out.write(0x68);
        out.write(pps.bytes(), 0, pps.bytes().length);
        return out.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >> 24); out.write(v >> 16); out.write(v >> 8); out.write(v);
    }

    static ShadowSurfaceMediaCodec forSurface(Object surface) {
        synchronized (INPUT_SURFACES) {
            return INPUT_SURFACES.get(surface);
        }
    }

    @Resetter
    public static void reset() {
        synchronized (INPUT_SURFACES) {
            INPUT_SURFACES.clear();
        }
    }

    private static class BitWriter {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current = 0;
        private int count = 0;

        void bits(int value, int n) {
            for (int i = n - 1; i >= 0; i--) {
                current = (current << 1) | ((value >> i) & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
        }

        void ue(int v) {
            int x = v + 1;
            int len = 32 - Integer.numberOfLeadingZeros(x);
            bits(0, len - 1);
            bits(x, len);
        }

        void se(int v) {
            ue(v <= 0 ? -2 * v : 2 * v - 1);
        }

        void trailing() {
            bits(1, 1);
            while (count != 0) {
                bits(0, 1);
            }
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }
}
