/*
 * Stand-in for the face SDK's verification service (an outside server) and the NOS object store it
 * hands upload tokens for, run in-process on loopback by the tests and the start command: the SDK's
 * HTTPS API (real-name info, procedure check, bio-detect init and check, NOS token, face validate)
 * with a test certificate (test-server.p12 from the tests' resources, for 127.0.0.1) that the
 * process trusts, and the NOS store (plain HTTP PUT, as the upload SDK stand-in sends it). Replies
 * are computed from the requests and the in-memory state: the accounts by token, the upload tokens
 * handed out and the objects stored. start() points the SDK (ApiUrls' base URL property) and the
 * upload SDK at it.
 */
package standin.faceverify;

import com.netease.cloud.nos.android.task.h;
import com.netease.glfacedetect.http.ApiUrls;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class FaceVerifyServer {

    private static final String PASSWORD = "testpass";
    private static final String SLIM = "/v1/certification/sdk/slim";

    /** An account known by its verification token. */
    public static class Account {
        final String name;
        final String idNumber;

        public Account(String name, String idNumber) {
            this.name = name;
            this.idNumber = idNumber;
        }
    }

    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Where a token not in accounts is looked up (the host: the backend stand-in's face tokens). */
    public java.util.function.Function<String, Account> accountSource;
    /** Upload tokens handed out: "<bucket>/<object name>" to token. */
    private final Map<String, String> uploadTokens = new ConcurrentHashMap<>();
    /** Stored objects: "<bucket>/<object name>" to bytes. */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    public final List<String> paths = new ArrayList<>();
    /** The colour steps bio-detect/init hands out: {r, g, b, time, step_time}. */
    public JSONArray colourSteps = new JSONArray();
    public int topK = 2;

    private HttpsServer https;
    private HttpServer nos;

    public void start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = FaceVerifyServer.class.getResourceAsStream("/glfacedetect/test-server.p12")) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        // The test trust: HTTPS clients in this process accept the test certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

        InetAddress loopback = InetAddress.getLoopbackAddress();
        https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        https.createContext("/", this::handleApi);
        https.start();
        nos = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        nos.createContext("/nos/", this::handleNos);
        nos.start();
        System.setProperty(ApiUrls.BASE_URL_PROPERTY, "https://127.0.0.1:" + https.getAddress().getPort());
        System.setProperty(h.URL_PROPERTY, "http://127.0.0.1:" + nos.getAddress().getPort() + "/nos");
    }

    public void stop() {
        System.clearProperty(ApiUrls.BASE_URL_PROPERTY);
        System.clearProperty(h.URL_PROPERTY);
        if (https != null) {
            https.stop(0);
        }
        if (nos != null) {
            nos.stop(0);
        }
    }

    public static JSONObject step(int r, int g, int b, long time, long stepTime) throws Exception {
        return new JSONObject().put("r", r).put("g", g).put("b", b).put("time", time).put("step_time", stepTime);
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (paths) {
            paths.add(path);
        }
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            String token = String.valueOf(exchange.getRequestHeaders().getFirst("Cer-Token"));
            Account account = accounts.get(token);
            if (account == null && accountSource != null) {
                account = accountSource.apply(token);
            }
            JSONObject reply;
            if (!"POST".equals(exchange.getRequestMethod()) || !path.startsWith(SLIM)) {
                send(exchange, 404, "");
                return;
            } else if (account == null) {
                reply = new JSONObject().put("code", 804).put("errmsg", "验证已过期，请重新发起");
            } else {
                Object result = answer(path.substring(SLIM.length()), request, account);
                if (result == null) {
                    send(exchange, 404, "");
                    return;
                }
                reply = new JSONObject().put("code", 200).put("errmsg", "").put("result", result);
            }
            send(exchange, 200, reply.toString());
        } catch (Exception e) {
            send(exchange, 500, e.toString());
        }
    }

    private Object answer(String path, JSONObject request, Account account) throws Exception {
        switch (path) {
            case "/real-name/info":
                return new JSONObject()
                        .put("nameMask", "*" + account.name.substring(account.name.length() - 1))
                        .put("idNumMask", account.idNumber.charAt(0) + "****************"
                                + account.idNumber.charAt(account.idNumber.length() - 1));
            case "/procedure/check":
                return new JSONObject();
            case "/bio-detect/init":
                JSONObject action = new JSONObject().put("currentFaceAction", 0).put("sendImageTopK", topK)
                        .put("faceActionMaxTime", 30).put("SDKParams", new JSONArray()).put("uploadVideo", true);
                return new JSONObject().put("token", UUID.randomUUID().toString()).put("mask", true)
                        .put("actionValue", action).put("rgbGValue", colourSteps);
            case "/nos/awarded":
                JSONArray list = new JSONArray();
                JSONArray wanted = request.getJSONArray("tokenRequestList");
                for (int i = 0; i < wanted.length(); i++) {
                    String suffix = wanted.getJSONObject(i).optString("suffix", "bin");
                    String object = "face/" + UUID.randomUUID() + "." + suffix;
                    String token = UUID.randomUUID().toString();
                    uploadTokens.put("face-video/" + object, token);
                    list.put(new JSONObject().put("bucket", "face-video").put("objectName", object)
                            .put("token", token).put("previewUrl", System.getProperty(h.URL_PROPERTY) + "/face-video/" + object));
                }
                return list;
            case "/bio-detect/check":
                byte[] video = objects.get(request.optString("nosBucket") + "/" + request.optString("videoNosKey"));
                byte[] zip = objects.get(request.optString("nosBucket") + "/" + request.optString("faceInfoKey"));
                boolean ok = video != null && video.length > 0 && zip != null && report(zip) != null;
                return new JSONObject().put("checkResult", ok);
            case "/face-recognition/face-validate":
                JSONObject valid = null;
                for (Map.Entry<String, byte[]> object : objects.entrySet()) {
                    if (object.getKey().endsWith("/" + request.optString("faceInfoKey"))) {
                        valid = report(object.getValue());
                    }
                }
                boolean passed = valid != null && valid.optJSONArray("optimal_frame_num") != null
                        && valid.optJSONArray("optimal_frame_num").length() > 0;
                return new JSONObject().put("valid", passed).put("msg", passed ? "认证通过" : "人脸比对不一致");
            default:
                return null;
        }
    }

    /** The face_infos.json of an uploaded zip, or null when it has none. */
    public static JSONObject report(byte[] zip) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (entry.getName().endsWith("face_infos.json")) {
                    return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
                }
            }
        }
        return null;
    }

    private void handleNos(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().substring("/nos/".length());
        byte[] body = readAll(exchange.getRequestBody());
        String token = uploadTokens.get(key);
        if (!"PUT".equals(exchange.getRequestMethod()) || token == null
                || !token.equals(exchange.getRequestHeaders().getFirst("x-nos-token"))) {
            send(exchange, 403, "{}");
            return;
        }
        objects.put(key, body);
        send(exchange, 200, "{}");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
