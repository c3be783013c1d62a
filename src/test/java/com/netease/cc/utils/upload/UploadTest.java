package com.netease.cc.utils.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.cc.common.log.Log;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Log and file upload against a loopback server standing in for the storage service:
 * POST /v1/s3store/info hands out {code:"ok", data:{upload_url, download_url}}, PUT /store/log.zip
 * takes the archive, POST /debug/report takes the download URL; GET /msdk/get_upload_link hands
 * out {result:0, data:{url, headers}} and POST /store/file takes a file and answers {url}.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    private HttpServer server;
    private String base;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = read(exchange.getRequestBody());
            requests.add(exchange.getRequestMethod() + " " + path + " acl=" + exchange.getRequestHeaders().getFirst("x-amz-acl")
                    + " token=" + exchange.getRequestHeaders().getFirst("X-Upload-Token") + " body=" + body.length()
                    + (path.equals("/debug/report") ? " " + body : ""));
            switch (path) {
                case "/v1/s3store/info":
                    send(exchange, "{\"code\":\"OK\",\"data\":{\"upload_url\":\"" + base + "/store/log.zip\",\"download_url\":\"" + base + "/dl/log.zip\"}}");
                    break;
                case "/msdk/get_upload_link":
                    send(exchange, "{\"result\":0,\"data\":{\"url\":\"" + base + "/store/file\",\"headers\":{\"X-Upload-Token\":\"t1\"}}}");
                    break;
                case "/store/file":
                    send(exchange, "{\"url\":\"" + base + "/dl/avatar.png\"}");
                    break;
                default:
                    send(exchange, "{\"code\":0}");
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        ServerUrls.setBaseUrl(base);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("ISO-8859-1");
    }

    private static void send(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 8000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void fileIsUploadedWithTheIssuedHeaders() throws Exception {
        AppSettings.setCcToken("cc-token-1");
        File file = new File(AppContext.getInstance().getCacheDir(), "avatar.png");
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        final String[] outcome = new String[1];
        FileUploadFactory.createUploadTask(file.getPath(), new FileUploadFactory.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                outcome[0] = "ok " + url;
            }

            @Override
            public void onError(int errorType) {
                outcome[0] = "error " + errorType;
            }
        });
        waitFor(() -> outcome[0] != null);
        assertEquals("ok " + base + "/dl/avatar.png", outcome[0]);
        assertTrue(requests.toString(), requests.get(0).startsWith("GET /msdk/get_upload_link"));
        assertTrue(requests.toString(), requests.get(1).startsWith("POST /store/file") && requests.get(1).contains("token=t1"));
    }

    @Test
    public void missingFileIsNotSent() {
        final int[] error = new int[1];
        new FileUploadTask().startUpload(new File(AppContext.getInstance().getCacheDir(), "none.png").getPath(),
                new FileUploadFactory.UploadCallback() {
                    @Override
                    public void onSuccess(String url) {
                    }

                    @Override
                    public void onError(int errorType) {
                        error[0] = errorType;
                    }
                });
        assertEquals(5, error[0]);
        assertTrue(requests.isEmpty());
    }
}
