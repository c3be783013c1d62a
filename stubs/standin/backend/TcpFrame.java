/*
 * Stand-in for the stream framing of the native TCP library csimpletcp (the natives of
 * com.netease.cc.common.tcp.TCPNativeInterface), shared by its stand-in (ShadowTCPNativeInterface)
 * and the backend stand-in, so that both read the stream the same way.
 *
 * The Java side hands the library one packet at a time, as MessageHeader marshals it (little-endian
 * short sid, short cid, int composite; if composite & 1, int length + zlib block; then the
 * MessagePack body). A packet holds no length of its own, so on the stream each one is preceded by
 * a 4-byte little-endian head: bits 0-30 the packet length, bit 31 set when the packet is RC4
 * encrypted. Encryption starts once the key is known: the server sends it in the register reply
 * (6144/105, "key", each char + 1); the client hands it to setRc4Key. Each direction keeps one RC4
 * stream over all the encrypted packets it sends, in order.
 */
package standin.backend;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TcpFrame {

    private static final int ENCRYPTED = 0x80000000;
    private static final int MAX_LENGTH = 16 * 1024 * 1024;

    private TcpFrame() {
    }

    /** Reads one packet; null at the end of the stream before a new head. */
    public static byte[] read(InputStream in, Rc4 cipher) throws IOException {
        byte[] head = new byte[4];
        int got = 0;
        while (got < 4) {
            int n = in.read(head, got, 4 - got);
            if (n < 0) {
                if (got == 0) {
                    return null;
                }
                throw new EOFException("stream ended inside a frame head");
            }
            got += n;
        }
        int value = (head[0] & 0xff) | (head[1] & 0xff) << 8 | (head[2] & 0xff) << 16 | (head[3] & 0xff) << 24;
        int length = value & ~ENCRYPTED;
        if (length > MAX_LENGTH) {
            throw new IOException("frame of " + length + " bytes");
        }
        byte[] packet = new byte[length];
        for (int off = 0; off < length; ) {
            int n = in.read(packet, off, length - off);
            if (n < 0) {
                throw new EOFException("stream ended inside a frame");
            }
            off += n;
        }
        if ((value & ENCRYPTED) != 0) {
            if (cipher == null) {
                throw new IOException("encrypted frame before a key");
            }
            cipher.apply(packet, length);
        }
        return packet;
    }

    /** Writes the first length bytes of packet as one frame, encrypted when a cipher is given. */
    public static void write(OutputStream out, byte[] packet, int length, Rc4 cipher) throws IOException {
        byte[] frame = new byte[4 + length];
        System.arraycopy(packet, 0, frame, 4, length);
        int value = length;
        if (cipher != null) {
            byte[] body = new byte[length];
            System.arraycopy(packet, 0, body, 0, length);
            cipher.apply(body, length);
            System.arraycopy(body, 0, frame, 4, length);
            value |= ENCRYPTED;
        }
        frame[0] = (byte) value;
        frame[1] = (byte) (value >>> 8);
        frame[2] = (byte) (value >>> 16);
        frame[3] = (byte) (value >>> 24);
        out.write(frame);
        out.flush();
    }

    /** The RC4 stream of one direction. */
    public static final class Rc4 {
        private final int[] s = new int[256];
        private int i;
        private int j;

        public Rc4(byte[] key, int keyLength) {
            for (int k = 0; k < 256; k++) {
                s[k] = k;
            }
            for (int k = 0, m = 0; k < 256; k++) {
                m = (m + s[k] + (key[k % keyLength] & 0xff)) & 0xff;
                int t = s[k];
                s[k] = s[m];
                s[m] = t;
            }
        }

        void apply(byte[] data, int length) {
            for (int k = 0; k < length; k++) {
                i = (i + 1) & 0xff;
                j = (j + s[i]) & 0xff;
                int t = s[i];
                s[i] = s[j];
                s[j] = t;
                data[k] ^= (byte) s[(s[i] + s[j]) & 0xff];
            }
        }
    }
}
