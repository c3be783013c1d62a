/*
 * Stand-in for the native TCP library csimpletcp (the natives of
 * com.netease.cc.common.tcp.TCPNativeInterface, loaded by com.netease.cc.tcp.TcpClient), as a
 * Robolectric shadow. connect(ip, port, timeout) opens a real socket on a thread of its own
 * (timeout in seconds) and reports through onStatusChange(status, error, errorcode): 0 connected,
 * 2 connect failed, 3 connect timed out, 1 an open connection lost (a disconnect() asked for by the
 * Java is not reported). send(data, length) writes the packet as one frame (TcpFrame); each frame
 * read back is handed to handleMessage(packet, length), the first register reply (6144/105) of a
 * connection to handleRc4KeyMessage before that, whose setRc4Key starts the RC4 encryption of
 * both directions.
 */
package standin.csimpletcp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import standin.backend.TcpFrame;

@Implements(className = "com.netease.cc.common.tcp.TCPNativeInterface")
public class ShadowTCPNativeInterface {
    private static final int STATUS_CONNECTED = 0;
    private static final int STATUS_LOST = 1;
    private static final int STATUS_FAILED = 2;
    private static final int STATUS_TIMEOUT = 3;
    private static final int DEFAULT_TIMEOUT_SECONDS = 10;

    @RealObject
    private Object real;

    private final Object writeLock = new Object();
    private Socket socket;
    private OutputStream out;
    private volatile boolean connected;
    private boolean keyAsked;
    private TcpFrame.Rc4 sendCipher;
    private volatile TcpFrame.Rc4 receiveCipher;

    @Implementation
    protected void connect(String ip, int port, int timeout) {
        disconnect();
        final Socket s = new Socket();
        synchronized (this) {
            socket = s;
            keyAsked = false;
        }
        final int timeoutMs = (timeout > 0 ? timeout : DEFAULT_TIMEOUT_SECONDS) * 1000;
        Thread reader = new Thread(() -> run(s, ip, port, timeoutMs), "csimpletcp " + ip + ":" + port);
        reader.setDaemon(true);
        reader.start();
    }

    @Implementation
    protected synchronized void disconnect() {
        Socket s = socket;
        socket = null;
        out = null;
        connected = false;
        sendCipher = null;
        receiveCipher = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }

    @Implementation
    protected boolean isConnected() {
        return connected;
    }

    /**
     * Writes hold writeLock, not this, so that a write blocked on a full socket does not hold up
     * the reader or disconnect(), whose close ends the write.
     */
    @Implementation
    protected void send(byte[] data, int length) {
        synchronized (writeLock) {
            Socket s;
            OutputStream o;
            TcpFrame.Rc4 cipher;
            synchronized (this) {
                s = socket;
                o = out;
                cipher = sendCipher;
            }
            if (o == null) {
                return;
            }
            try {
                TcpFrame.write(o, data, Math.min(length, data.length), cipher);
            } catch (IOException e) {
                // The reader sees the closed socket and reports the connection lost.
                try {
                    s.close();
                } catch (IOException ignored) {
                    // closing anyway
                }
            }
        }
    }

    /** A write under way keeps the cipher it started with; the next one takes this key. */
    @Implementation
    protected synchronized void setRc4Key(byte[] data, int length) {
        if (length > 0) {
            sendCipher = new TcpFrame.Rc4(data, length);
            receiveCipher = new TcpFrame.Rc4(data, length);
        }
    }

    private void run(Socket s, String ip, int port, int timeoutMs) {
        try {
            s.connect(new InetSocketAddress(ip, port), timeoutMs);
            s.setTcpNoDelay(true);
            synchronized (this) {
                if (s != socket) {
                    s.close();
                    return;
                }
                out = s.getOutputStream();
                connected = true;
            }
        } catch (SocketTimeoutException e) {
            reportFailure(s, STATUS_TIMEOUT);
            return;
        } catch (IOException e) {
            reportFailure(s, STATUS_FAILED);
            return;
        }
        call("onStatusChange", new Class<?>[]{int.class, int.class, int.class}, STATUS_CONNECTED, 0, 0);
        try {
            InputStream in = s.getInputStream();
            for (byte[] packet; (packet = TcpFrame.read(in, receiveCipher)) != null; ) {
                if (isFirstRegisterReply(packet)) {
                    call("handleRc4KeyMessage", new Class<?>[]{byte[].class, int.class}, packet, packet.length);
                }
                call("handleMessage", new Class<?>[]{byte[].class, int.class}, packet, packet.length);
            }
        } catch (IOException e) {
            // the connection is gone
        }
        reportFailure(s, STATUS_LOST);
    }

    private synchronized boolean isFirstRegisterReply(byte[] packet) {
        if (keyAsked || packet.length < 4) {
            return false;
        }
        int sid = (packet[0] & 0xff) | (packet[1] & 0xff) << 8;
        int cid = (packet[2] & 0xff) | (packet[3] & 0xff) << 8;
        keyAsked = sid == 6144 && cid == 105;
        return keyAsked;
    }

    /** Reports a failure of the current socket; one that disconnect() replaced is not reported. */
    private void reportFailure(Socket s, int status) {
        synchronized (this) {
            if (s != socket) {
                return;
            }
            disconnect();
        }
        call("onStatusChange", new Class<?>[]{int.class, int.class, int.class}, status, 0, 0);
    }

    private void call(String method, Class<?>[] types, Object... args) {
        try {
            real.getClass().getMethod(method, types).invoke(real, args);
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
