/*
 * Stand-in for the wire format of libnewcclivevideo's publisher (RTMP in the real library): the
 * framing the stand-in publisher (ShadowNativeStream) and speed test write and LoopbackStreamSink
 * reads. One packet = type (1 byte), pts (8), dts (8), length (4), payload.
 */
package standin.newcclivevideo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class StreamPacket {
    public static final byte HELLO = 'H';
    public static final byte CODEC_CONFIG = 'C';
    public static final byte VIDEO = 'V';
    public static final byte USER_FRAME = 'U';
    public static final byte USER_DATA = 'D';
    public static final byte AUDIO_STATE = 'A';
    public static final byte SPEED_TEST = 'S';

    public final byte type;
    public final long pts;
    public final long dts;
    public final byte[] data;

    public StreamPacket(byte type, long pts, long dts, byte[] data) {
        this.type = type;
        this.pts = pts;
        this.dts = dts;
        this.data = data;
    }

    public static void write(DataOutputStream out, byte type, long pts, long dts, byte[] data, int len) throws IOException {
        out.writeByte(type);
        out.writeLong(pts);
        out.writeLong(dts);
        out.writeInt(len);
        out.write(data, 0, len);
        out.flush();
    }

    public static StreamPacket read(DataInputStream in) throws IOException {
        byte type = in.readByte();
        long pts = in.readLong();
        long dts = in.readLong();
        int len = in.readInt();
        byte[] data = new byte[len];
        in.readFully(data);
        return new StreamPacket(type, pts, dts, data);
    }

    /**
     * The 8x8 thumbnail (ARGB, top row first) the encoder stand-in puts in each slice after the
     * NAL header, the frame number and the time; null when the frame carries none.
     */
    public static int[] thumbnail(byte[] au) {
        int nal = -1;
        for (int i = 0; i + 4 < au.length; i++) {
            if (au[i] == 0 && au[i + 1] == 0 && au[i + 2] == 0 && au[i + 3] == 1) {
                nal = i + 4;
                break;
            }
        }
        if (nal < 0) {
            return null;
        }
        boolean hevc = ((au[nal] >> 1) & 0x3f) == 19 || ((au[nal] >> 1) & 0x3f) == 1;
        int p = nal + (hevc ? 2 : 1) + 16;
        if (p >= au.length || au[p] != 1 || p + 1 + 192 > au.length) {
            return null;
        }
        int[] out = new int[64];
        for (int i = 0; i < 64; i++) {
            int o = p + 1 + i * 3;
            out[i] = 0xFF000000 | ((au[o] & 0xff) << 16) | ((au[o + 1] & 0xff) << 8) | (au[o + 2] & 0xff);
        }
        return out;
    }

    /** Annex-B access unit whose first NAL is an IDR slice (H.264 type 5, HEVC types 19/20) */
    public static boolean isKeyFrame(byte[] au) {
        int i = 0;
        while (i + 4 < au.length) {
            if (au[i] == 0 && au[i + 1] == 0 && au[i + 2] == 0 && au[i + 3] == 1) {
                int h264 = au[i + 4] & 0x1f;
                int hevc = (au[i + 4] >> 1) & 0x3f;
                return h264 == 5 || hevc == 19 || hevc == 20;
            }
            i++;
        }
        return false;
    }
}
