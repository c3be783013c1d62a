/*
 * Runs the HTTP client against a local server that is started before each test and stopped after
 * it. Each test builds a request and passes a callback that stores its outcome in a small Object
 * array. waitForMain then spins the main looper until slot 0 is filled, and the test asserts on
 * what came back. The /echo endpoint reports the method, raw query, body and two headers as JSON,
 * so the assertions check what the client actually sent. The /fail endpoint answers with 403, and
 * stopping the server early produces a connection failure.
 */
package com.netease.cc.common.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.common.okhttp.callback.HttpCallback;
import com.netease.cc.common.okhttp.utils.HttpException;
import com.netease.ccrecordlive.application.AppContext;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app's own Application: the User-Agent header is built from it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class HttpClientTest {

    /**
     * Recreated for every test by startServer.
     */
    private HttpServer server;
    /**
     * Built from the port that was assigned at bind time, because the server asks for port 0.
     */
    private String baseUrl;

    /** Answers /echo with the request's method, query, body and User-Agent; /fail with 403. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port. A backlog of 0 makes HttpServer use the system
        // default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Drains the whole request body so it can be echoed back. For a GET the body is empty,
            // and the body field becomes an empty string.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            JSONObject json = new JSONObject();
            try {
                json.put("method", exchange.getRequestMethod());
                // String.valueOf turns a missing query or header into the text "null".
                // JSONObject.put would drop a null value, so this keeps every key present and
                // getString in the tests never fails for a missing key.
                json.put("query", String.valueOf(exchange.getRequestURI().getRawQuery()));
                json.put("body", body.toString("UTF-8"));
                json.put("ua", String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent")));
                json.put("clienttype", String.valueOf(exchange.getRequestHeaders().getFirst("clienttype")));
            } catch (Exception e) {
                // The handler lambda cannot throw the checked JSONException, so the exception is
                // wrapped in a RuntimeException.
                throw new RuntimeException(e);
            }
            send(exchange, 200, json.toString());
        });
        // Answers every request with 403 and a JSON body, so a test can see whether error bodies
        // reach the exception.
        server.createContext("/fail", exchange -> send(exchange, 403, "{\"code\":\"JWT_CLAIM_EXPIRED\"}"));
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * sendResponseHeaders must get the exact content length before the body is written. Closing
     * the stream in try-with-resources completes the exchange.
     */
    private static void send(com.sun.net.httpserver.HttpExchange exchange, int code, String text) throws java.io.IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    /** Callbacks arrive on the main looper: run it until one came or 5 s passed. */
    private static void waitForMain(Object[] box) throws InterruptedException {
        // Polls every 10 ms. On timeout it returns silently, and the caller's next assertion then
        // fails with the slot printed as null.
        long end = System.currentTimeMillis() + 5000;
        while (box[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void formPostReturnsJsonWithStatusAndAppHeaders() throws Exception {
        // Slot 0 holds the response or the exception and also signals completion. Slot 1 holds the
        // id. onResponse writes slot 1 first, so the id is already set when waitForMain sees slot
        // 0.
        final Object[] box = new Object[2];
        HttpClient.post().url(baseUrl + "/echo").params("gametype", 5).params("name", "直播").build()
                .enqueue(new BaseHttpCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        box[1] = id;
                        box[0] = response;
                    }

                    @Override
                    public void onError(Exception e, int id) {
                        box[0] = e;
                    }
                });
        waitForMain(box);

        assertTrue(String.valueOf(box[0]), box[0] instanceof JSONObject);
        JSONObject echo = (JSONObject) box[0];
        // The id passed to onResponse carries the HTTP status, here 200.
        assertEquals(200, box[1]);
        assertEquals("POST", echo.getString("method"));
        // Parameters are form-encoded in the order they were added. The int 5 becomes the text 5,
        // and the second value is sent as its percent-encoded UTF-8 bytes.
        assertEquals("gametype=5&name=%E7%9B%B4%E6%92%AD", echo.getString("body"));
        // Checked with contains because the header carries more than the app marker.
        assertTrue(echo.getString("ua"), echo.getString("ua").contains("app/cc_record"));
        assertEquals("1006", echo.getString("clienttype"));
    }

    @Test
    public void getBuilderPutsParamsInTheQuery() throws Exception {
        // Uses execute with a plain HttpCallback, and the response arrives as the raw body string
        // rather than as parsed JSON, hence the String cast below.
        final Object[] box = new Object[1];
        HttpClient.newRequest().url(baseUrl + "/echo").addParam("roomid", 12).build()
                .execute(new HttpCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        box[0] = response;
                    }

                    @Override
                    public void onError(Exception e, int id) {
                        box[0] = e;
                    }
                });
        waitForMain(box);

        JSONObject echo = new JSONObject((String) box[0]);
        assertEquals("GET", echo.getString("method"));
        // With no request body, the added parameter goes into the URL query.
        assertEquals("roomid=12", echo.getString("query"));
    }

    @Test
    public void errorStatusComesAsHttpExceptionWithBody() throws Exception {
        final Object[] box = new Object[2];
        HttpClient.post().url(baseUrl + "/fail").build().enqueue(new BaseHttpCallback() {
            @Override
            public void onResponse(Object response, int id) {
                box[0] = response;
            }

            @Override
            public void onError(Exception e, int id) {
                box[1] = id;
                box[0] = e;
            }
        });
        waitForMain(box);

        assertTrue(String.valueOf(box[0]), box[0] instanceof HttpException);
        // For an HTTP error status, the id passed to onError is the status code.
        assertEquals(403, box[1]);
        // The server's error body is kept on the exception, so callers can read the error code it
        // carries.
        assertTrue(((HttpException) box[0]).body().contains("JWT_CLAIM_EXPIRED"));
    }

    @Test
    public void networkFailureGivesMinusOne() throws Exception {
        // The port is saved before stopping, so the request targets a port where nothing listens.
        int port = server.getAddress().getPort();
        server.stop(0);
        final Object[] box = new Object[2];
        HttpClient.get().url("http://127.0.0.1:" + port + "/echo").build().enqueue(new HttpCallback() {
            @Override
            public void onResponse(Object response, int id) {
                box[0] = response;
            }

            @Override
            public void onError(Exception e, int id) {
                box[1] = id;
                box[0] = e;
            }
        });
        waitForMain(box);

        assertTrue(String.valueOf(box[0]), box[0] instanceof java.io.IOException);
        // With no HTTP response at all, the id passed to onError is -1.
        assertEquals(-1, box[1]);
    }
}
