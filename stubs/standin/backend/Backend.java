/*
 * Stand-in for the app's backend (its TCP server, its HTTP API and the login SDK's server), run
 * in-process on loopback by the tests and the start command. Backend.start(0, 0) listens on two
 * free ports (tcpPort(), httpPort()); stop() closes both.
 *
 * TCP: frames as TcpFrame describes, each packet a MessageHeader (sid, cid, msgpack body) read into
 * JSON. A handler is registered per request id with onTcp(sid, cid, handler) and answers through
 * the TcpSession it is given (reply, or push to other sessions). HTTP: one handler per path with
 * onHttp(path, handler); it gets the request (the query, form and JSON body fields as one map, the
 * raw body and the headers) and returns the reply body (a JSONObject, text or bytes), or an
 * HttpReply to give a status other than 200. Unknown ids are logged and left unanswered; unknown
 * paths get 404. State lives in store; each area's handlers are installed by a class of their own
 * (LoginApi for the connection, login and user data).
 */
package standin.backend;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.MessageHeader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.Inflater;

public class Backend {

    public interface TcpHandler {
        void handle(TcpSession session, JSONObject request) throws Exception;
    }

    public interface HttpHandler {
        /** Returns the reply body (a JSONObject, text or bytes), or an HttpReply. */
        Object handle(HttpRequest request) throws Exception;
    }

    public static class HttpRequest {
        public final Map<String, String> params;
        /** The request body as sent (an uploaded file's bytes). */
        public final byte[] body;
        private final HttpExchange exchange;

        HttpRequest(Map<String, String> params, byte[] body, HttpExchange exchange) {
            this.params = params;
            this.body = body;
            this.exchange = exchange;
        }

        /** The field's value, or "" when the request has none. */
        public String param(String name) {
            return params.getOrDefault(name, "");
        }

        /** The header's value, or "" when the request has none. */
        public String header(String name) {
            String value = exchange.getRequestHeaders().getFirst(name);
            return value == null ? "" : value;
        }
    }

    /** A reply with its own HTTP status. */
    public static class HttpReply {
        final int status;
        final Object body;

        public HttpReply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    public final Store store = new Store();
    /** The version check, the app's downloads, log storage, debug reports and web pages. */
    public WebApi webApi;
    /** The live-room services (chat, mic queue, viewers, managers, chat ban, ranks). */
    public RoomApi roomApi;
    /** The channel-choice services (rooms, channels, room entry, game categories). */
    public ChooseApi chooseApi;
    /** The live start and the engine's cover upload. */
    public LiveApi liveApi;
    /** The identity services (face verification). */
    public AuthApi authApi;
    /** The real-name records. */
    RealNameAuthApi realNameApi;

    private final Map<Integer, TcpHandler> tcpHandlers = new ConcurrentHashMap<>();
    private final Map<String, HttpHandler> httpHandlers = new ConcurrentHashMap<>();
    private final List<TcpSession> sessions = new CopyOnWriteArrayList<>();
    private ServerSocket tcpServer;
    private HttpServer httpServer;
    private ExecutorService httpThreads;

    /** Starts a backend with the handlers of every area; a port of 0 takes a free one. */
    public static Backend start(int tcpPort, int httpPort) throws IOException {
        Backend backend = new Backend();
        backend.webApi = WebApi.install(backend);
        LoginApi.install(backend);
        UCenterApi.install(backend);
        backend.roomApi = RoomApi.install(backend);
        backend.chooseApi = ChooseApi.install(backend);
        backend.liveApi = LiveApi.install(backend);
        backend.authApi = AuthApi.install(backend);
        backend.realNameApi = RealNameAuthApi.install(backend);
        backend.listen(tcpPort, httpPort);
        return backend;
    }

    public void onTcp(int sid, int cid, TcpHandler handler) {
        tcpHandlers.put(key(sid, cid), handler);
    }

    public void onHttp(String path, HttpHandler handler) {
        httpHandlers.put(path, handler);
    }

    public int tcpPort() {
        return tcpServer.getLocalPort();
    }

    public int httpPort() {
        return httpServer.getAddress().getPort();
    }

    /** The scheme, host and port the app's HTTP base-URL settings point at. */
    public String httpBaseUrl() {
        return "http://127.0.0.1:" + httpPort();
    }

    /** The connections open now. */
    public List<TcpSession> sessions() {
        return new ArrayList<>(sessions);
    }

    /** Sends a packet to every connection logged in as uid. */
    public void pushToUser(int uid, int sid, int cid, JSONObject body) {
        for (TcpSession session : sessions) {
            if (session.uid == uid) {
                session.send(sid, cid, body);
            }
        }
    }

    public void stop() {
        try {
            tcpServer.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        for (TcpSession session : sessions) {
            session.close();
        }
        httpServer.stop(0);
        httpThreads.shutdownNow();
    }

    private static int key(int sid, int cid) {
        return (sid & 0xffff) << 16 | (cid & 0xffff);
    }

    private void listen(int tcpPort, int httpPort) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        tcpServer = new ServerSocket(tcpPort, 50, loopback);
        Thread acceptor = new Thread(this::accept, "backend tcp " + tcpServer.getLocalPort());
        acceptor.setDaemon(true);
        acceptor.start();

        httpServer = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        httpThreads = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend http");
            thread.setDaemon(true);
            return thread;
        });
        httpServer.setExecutor(httpThreads);
        httpServer.createContext("/", this::serveHttp);
        httpServer.start();
    }

    private void accept() {
        while (!tcpServer.isClosed()) {
            try {
                Socket socket = tcpServer.accept();
                socket.setTcpNoDelay(true);
                TcpSession session = new TcpSession(socket);
                sessions.add(session);
                Thread reader = new Thread(() -> serve(session), "backend tcp session " + socket.getPort());
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                // closed by stop(), or a failed accept: the loop condition decides
            }
        }
    }

    private void serve(TcpSession session) {
        try {
            InputStream in = session.socket.getInputStream();
            for (byte[] packet; (packet = TcpFrame.read(in, session.receiveCipher)) != null; ) {
                MessageHeader header = new MessageHeader();
                JSONObject request = unmarshal(header, packet);
                TcpHandler handler = tcpHandlers.get(key(header.mSid, header.mCid));
                if (handler == null) {
                    System.out.println("[backend] no handler for " + header.mSid + "/" + header.mCid + " " + request);
                    continue;
                }
                try {
                    handler.handle(session, request);
                } catch (Exception e) {
                    System.out.println("[backend] " + header.mSid + "/" + header.mCid + " failed: " + e);
                }
            }
        } catch (Throwable e) {
            // a bad frame or a lost connection ends the session
        } finally {
            sessions.remove(session);
            session.close();
        }
    }

    /**
     * Reads a packet as MessageHeader lays it out. Compressed bodies are inflated here, into a
     * buffer of their own: MessageHeader inflates into one static buffer, which the app's receive
     * thread uses in this same process.
     */
    private static JSONObject unmarshal(MessageHeader header, byte[] packet) throws Throwable {
        ByteBuffer body = header.unmarshalHeader(packet);
        if ((header.mComposite & 1) == 0) {
            header.unmarshal(body);
            return header.mData.mJsonData;
        }
        byte[] compressed = new byte[body.getInt()];
        body.get(compressed);
        Inflater inflater = new Inflater();
        inflater.setInput(compressed);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        while (!inflater.finished()) {
            int n = inflater.inflate(chunk);
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                break;
            }
            plain.write(chunk, 0, n);
        }
        inflater.end();
        return JsonData.unmarshal(plain.toByteArray()).mJsonData;
    }

    private void serveHttp(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        HttpHandler handler = httpHandlers.get(path);
        int status = 200;
        String reply;
        byte[] bytes = null;
        if (handler == null) {
            status = 404;
            reply = "no such path: " + path;
        } else {
            try {
                byte[] raw = exchange.getRequestBody().readAllBytes();
                Object body = handler.handle(new HttpRequest(params(exchange, raw), raw, exchange));
                if (body instanceof HttpReply) {
                    status = ((HttpReply) body).status;
                    body = ((HttpReply) body).body;
                }
                if (body instanceof byte[]) {
                    bytes = (byte[]) body;
                }
                reply = String.valueOf(body);
            } catch (Exception e) {
                status = 500;
                reply = String.valueOf(e);
            }
        }
        if (bytes == null) {
            bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", reply.startsWith("{")
                    ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The query fields, then the form fields or the top-level fields of a JSON body. */
    private static Map<String, String> params(HttpExchange exchange, byte[] raw) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String body = new String(raw, StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(body);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String name = keys.next();
                    params.put(name, json.optString(name));
                }
            } catch (org.json.JSONException e) {
                throw new IOException("bad JSON body", e);
            }
        } else {
            parseForm(body, params);
        }
        return params;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                // no form text (an uploaded file's bytes): no field
            }
        }
    }

    /** One app connection: its device, its login and its RC4 streams. */
    public static class TcpSession {
        final Socket socket;
        private final OutputStream out;
        private TcpFrame.Rc4 sendCipher;
        volatile TcpFrame.Rc4 receiveCipher;
        /** The register request (6144/105) as the device sent it; null before. */
        public volatile JSONObject device;
        /** The uid logged in on this connection; 0 when none. */
        public volatile int uid;

        TcpSession(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        /** Sends one packet; a connection that fails is closed. */
        public synchronized void send(int sid, int cid, JSONObject body) {
            try {
                JsonData data = new JsonData();
                data.mJsonData = body;
                byte[] packet = new MessageHeader((short) sid, (short) cid, 0, data).marshal();
                TcpFrame.write(out, packet, packet.length, sendCipher);
            } catch (IOException e) {
                close();
            }
        }

        /** From now on both directions are RC4 encrypted with key. */
        public synchronized void startEncryption(byte[] key) {
            sendCipher = new TcpFrame.Rc4(key, key.length);
            receiveCipher = new TcpFrame.Rc4(key, key.length);
        }

        public void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }
}
