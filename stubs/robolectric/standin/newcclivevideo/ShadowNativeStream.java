/*
 * Stand-in for the stream publisher of the native library libnewcclivevideo (the natives of
 * com.netease.cc.newlive.stream.NativeStream, base class of LiveTask), as a Robolectric shadow.
 * init(json) reads the push URL and video parameters; startStream() connects to the URL's host and
 * port (a LoopbackStreamSink here) and posts 1002 (connected, obj = URL); the encoded frames given
 * to addVideoFrame go out framed as StreamPacket, and the first video frame sent posts 1003
 * (metadata sent, "stream up"); a failed send posts -4004 (disconnected). getStreamInfo() reports
 * the bytes sent in the last second and the mean send time. The real library also captures and
 * encodes the microphone: this stand-in sends no audio, only the mute state.
 */
package standin.newcclivevideo;

import android.net.Uri;

import com.netease.cc.newlive.stream.NativeStream;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

@Implements(NativeStream.class)
public class ShadowNativeStream {
    private static final int EVENT_CONNECTED = 1002;
    private static final int EVENT_METADATA_SENT = 1003;
    private static final int ERROR_DISCONNECTED = -4004;

    @RealObject
    private NativeStream realStream;

    private String pushUrl = "";
    private String streamName = "";
    private Socket socket;
    private DataOutputStream out;
    private boolean firstFrameSent = false;
    private boolean muted = false;
    private boolean failed = false;

    private long windowStart = 0;
    private long windowBytes = 0;
    private long windowSendNanos = 0;
    private int windowPackets = 0;
    private int lastSpeed = 0;
    private int lastLatencyMs = 0;

    @Implementation
    protected void initContext() {
        realStream.nativeStream = System.identityHashCode(this);
    }

    @Implementation
    protected void destroyNative() {
        closeSocket();
        realStream.nativeStream = 0;
    }

    @Implementation
    protected String init(String jsonParam) {
        try {
            JSONObject json = new JSONObject(jsonParam);
            pushUrl = json.optString("pushurl", "");
            streamName = json.optString("pushkey", "");
            if (streamName.isEmpty()) {
                JSONObject user = json.optJSONObject("userinfo");
                streamName = user != null ? String.valueOf(user.optInt("ccid")) : "";
            }
            JSONObject audio = json.optJSONObject("audioparam");
            muted = audio != null && audio.optInt("audio_mute") == 1;
        } catch (Exception e) {
            pushUrl = "";
        }
        return pushUrl;
    }

    /** {tv_sec, tv_nsec} of the audio start on the System.nanoTime() clock, or an error code */
    @Implementation
    protected long[] startStream() {
        Uri uri = Uri.parse(pushUrl);
        if (uri.getHost() == null) {
            return errorTime(ERROR_DISCONNECTED);
        }
        int port = uri.getPort() > 0 ? uri.getPort() : 1935;
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(uri.getHost(), port), 3000);
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            byte[] hello = (streamName.isEmpty() ? uri.getPath() : streamName).getBytes(StandardCharsets.UTF_8);
            StreamPacket.write(out, StreamPacket.HELLO, 0, 0, hello, hello.length);
            sendAudioState();
        } catch (IOException e) {
            closeSocket();
            return errorTime(ERROR_DISCONNECTED);
        }
        realStream.postMsg(EVENT_CONNECTED, 0, 0, pushUrl);
        long now = System.nanoTime();
        return new long[]{now / 1000000000L, now % 1000000000L};
    }

    private static long[] errorTime(int code) {
        return new long[]{code / 1000, (code % 1000) * 1000000L};
    }

    @Implementation
    protected void stopStream() {
        closeSocket();
    }

    @Implementation
    protected void addVideoFrame(byte[] data, int len, long pts, long dts) {
        boolean config = pts < 0;
        if (send(config ? StreamPacket.CODEC_CONFIG : StreamPacket.VIDEO, pts, dts, data, len)
                && !config && !firstFrameSent) {
            firstFrameSent = true;
            realStream.postMsg(EVENT_METADATA_SENT, 0, 0, null);
        }
    }

    @Implementation
    protected void addUserFrame(byte[] data, int length, long pts) {
        send(StreamPacket.USER_FRAME, pts, pts, data, length);
    }

    @Implementation
    protected void addUserData(byte[] data, int length, long pts) {
        send(StreamPacket.USER_DATA, pts, pts, data, length);
    }

    @Implementation
    protected void updateStreamStat(int fps, int networkCacheSizeByte, int videoBps) {
    }

    /** [0] upload speed B/s over the last second, [1] mean time to send a packet, ms */
    @Implementation
    protected synchronized int[] getStreamInfo() {
        rollWindow(System.nanoTime());
        return new int[]{lastSpeed, lastLatencyMs};
    }

    @Implementation
    protected void nativeMuteAudio(boolean mute) {
        muted = mute;
        sendAudioState();
    }

    @Implementation
    protected void enableBackgroundMusic(boolean enable) {
    }

    @Implementation
    protected void setNsMode(boolean enable, int mode) {
    }

    @Implementation
    protected void setGcMode(boolean enable, int mode) {
    }

    @Implementation
    protected void setAudioConnectMicMode(boolean useAudioConnectMic) {
    }

    @Implementation
    protected void setEchoCancelEnable(boolean enable) {
    }

    private void sendAudioState() {
        byte[] state = new byte[]{(byte) (muted ? 1 : 0)};
        send(StreamPacket.AUDIO_STATE, 0, 0, state, 1);
    }

    private synchronized boolean send(byte type, long pts, long dts, byte[] data, int len) {
        if (out == null) {
            return false;
        }
        long begin = System.nanoTime();
        try {
            StreamPacket.write(out, type, pts, dts, data, len);
        } catch (IOException e) {
            closeSocket();
            if (!failed) {
                failed = true;
                realStream.postMsg(ERROR_DISCONNECTED, 0, 0, null);
            }
            return false;
        }
        long end = System.nanoTime();
        rollWindow(end);
        windowBytes += len + 21;
        windowSendNanos += end - begin;
        windowPackets++;
        return true;
    }

    private void rollWindow(long now) {
        if (windowStart == 0) {
            windowStart = now;
            return;
        }
        long elapsed = now - windowStart;
        if (elapsed >= 1000000000L) {
            lastSpeed = (int) (windowBytes * 1000000000L / elapsed);
            lastLatencyMs = windowPackets > 0 ? (int) (windowSendNanos / windowPackets / 1000000L) : 0;
            windowStart = now;
            windowBytes = 0;
            windowSendNanos = 0;
            windowPackets = 0;
        }
    }

    private synchronized void closeSocket() {
        out = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignore) {
            }
            socket = null;
        }
    }
}
