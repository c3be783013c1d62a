/*
 * Stand-in for the receiving end of a live stream: the CDN ingest that libnewcclivevideo's vlink
 * task publishes to, and the PC client that a LAN projection pushes to. It is a plain TCP server on
 * loopback that reads the stand-in publisher's framing (see StreamPacket) and keeps what arrived:
 * codec config, video frame count and bytes, user frames, user data, the audio mute state. Also
 * the sink the stand-in upload speed test sends to. Started in-process by the tests and the start
 * command; the stand-ins find it through LoopbackStreamSink.getDefault() (no fixed address).
 */
package standin.newcclivevideo;

import android.net.Uri;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoopbackStreamSink {
    /** The ccid of the account logged in on the PC client. */
    public static final int PC_CCID = 200001;
    private static LoopbackStreamSink defaultSink;

    private final ServerSocket server;
    private final Thread acceptThread;

    private volatile String streamName = null;
    private volatile int connections = 0;
    private volatile int codecConfigs = 0;
    private volatile int videoFrames = 0;
    private volatile int keyFrames = 0;
    private volatile long videoBytes = 0;
    private volatile long speedTestBytes = 0;
    private volatile boolean audioMuted = false;
    private volatile int[] lastThumbnail = null;
    private volatile int closedStreams = 0;
    private final List<String> userFrames = Collections.synchronizedList(new ArrayList<String>());
    private final List<byte[]> userData = Collections.synchronizedList(new ArrayList<byte[]>());
    private final List<Socket> open = Collections.synchronizedList(new ArrayList<Socket>());

    public static synchronized LoopbackStreamSink getDefault() {
        if (defaultSink == null) {
            try {
                defaultSink = new LoopbackStreamSink(0);
            } catch (IOException e) {
                throw new IllegalStateException("cannot open loopback sink", e);
            }
        }
        return defaultSink;
    }

    public LoopbackStreamSink(int port) throws IOException {
        server = new ServerSocket(port, 8, InetAddress.getLoopbackAddress());
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "LoopbackStreamSink");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** rtmp URL of this sink for the given application path ("live/123", "game", ...) */
    public String url(String path) {
        return "rtmp://127.0.0.1:" + getPort() + "/" + path;
    }

    /**
     * The code the PC client shows for a LAN projection: its address, the Wi-Fi network it is on
     * and the ccid of the account logged in on it, under which it takes the stream.
     */
    public String projectionCode(String wifi) {
        return "rtmp://127.0.0.1:" + getPort() + "?wifi=" + Uri.encode(wifi) + "&ccid=" + PC_CCID;
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                open.add(s);
                connections++;
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        read(s);
                    }
                }, "LoopbackStreamSink-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void read(Socket s) {
        String name = null;
        int frames = 0;
        try (DataInputStream in = new DataInputStream(s.getInputStream())) {
            while (true) {
                StreamPacket p = StreamPacket.read(in);
                switch (p.type) {
                    case StreamPacket.HELLO:
                        streamName = new String(p.data, StandardCharsets.UTF_8);
                        name = streamName;
                        System.out.println("[stream] " + name + ": publisher connected");
                        break;
                    case StreamPacket.CODEC_CONFIG:
                        codecConfigs++;
                        break;
                    case StreamPacket.VIDEO:
                        videoFrames++;
                        if (++frames == 30) {
                            System.out.println("[stream] " + name + ": receiving video (" + frames + " frames)");
                        }
                        videoBytes += p.data.length;
                        if (StreamPacket.isKeyFrame(p.data)) {
                            keyFrames++;
                        }
                        int[] thumb = StreamPacket.thumbnail(p.data);
                        if (thumb != null) {
                            lastThumbnail = thumb;
                        }
                        break;
                    case StreamPacket.USER_FRAME:
                        userFrames.add(new String(p.data, StandardCharsets.UTF_8));
                        break;
                    case StreamPacket.USER_DATA:
                        userData.add(p.data);
                        break;
                    case StreamPacket.AUDIO_STATE:
                        audioMuted = p.data.length > 0 && p.data[0] == 1;
                        break;
                    case StreamPacket.SPEED_TEST:
                        speedTestBytes += p.data.length;
                        break;
                    default:
                        break;
                }
            }
        } catch (EOFException e) {
            closedStreams++;
        } catch (IOException e) {
            closedStreams++;
        }
        if (name != null) {
            System.out.println("[stream] " + name + ": closed after " + frames + " video frames");
        }
    }

    public String getStreamName() { return streamName; }
    public int getConnections() { return connections; }
    public int getCodecConfigs() { return codecConfigs; }
    public int getVideoFrames() { return videoFrames; }
    public int getKeyFrames() { return keyFrames; }
    public long getVideoBytes() { return videoBytes; }
    public long getSpeedTestBytes() { return speedTestBytes; }
    public boolean isAudioMuted() { return audioMuted; }
    /** 8x8 picture of the last video frame received (ARGB, top row first), or null */
    public int[] getLastThumbnail() { return lastThumbnail; }
    public int getClosedStreams() { return closedStreams; }

    public List<String> getUserFrames() {
        synchronized (userFrames) {
            return new ArrayList<>(userFrames);
        }
    }

    public List<byte[]> getUserData() {
        synchronized (userData) {
            return new ArrayList<>(userData);
        }
    }

    /** Drops every open connection, as an ingest going away does */
    public void dropConnections() {
        synchronized (open) {
            for (Socket s : open) {
                try {
                    s.close();
                } catch (IOException ignore) {
                }
            }
            open.clear();
        }
    }

    public void close() throws IOException {
        server.close();
    }
}
