package com.netease.ccrecordlive.activity.choose;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/**
 * For the channel-choice tests: TCP replies fed to the app's TCP helper as if they came from the
 * server, a loopback HTTP server answering fixed paths, and waiting with the main looper idled.
 */
public final class ChooseTestSupport {

    private ChooseTestSupport() {
    }

    public static void reply(int sid, int cid, String json) throws Exception {
        JsonData data = new JsonData();
        data.mJsonData = new JSONObject(json);
        TcpHelper.getInstance().processTcpRecv((short) sid, (short) cid, data);
    }

    /** Replies and requests are handled on background threads, then on the main looper. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A loopback HTTP server; every path the app asks for that starts with a key of replies gets
     * that JSON. The app's addresses are pointed at it.
     */
    public static HttpServer startServer(Map<String, String> replies, Map<String, String> requests) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            String query = exchange.getRequestURI().getRawQuery();
            requests.put(path, (query == null ? "" : query) + "|" + new String(body, StandardCharsets.UTF_8));
            String json = null;
            for (Map.Entry<String, String> entry : replies.entrySet()) {
                if (path.startsWith(entry.getKey())) {
                    json = entry.getValue();
                }
            }
            byte[] out = (json == null ? "{}" : json).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(json == null ? 404 : 200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        ServerUrls.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    public static Map<String, String> map(String... keyValues) {
        Map<String, String> map = new ConcurrentHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
