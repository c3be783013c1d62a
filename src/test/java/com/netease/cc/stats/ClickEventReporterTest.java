/*
 * Starts a JDK HttpServer on a free loopback port and points ServerUrls at it to check what
 * ClickEventReporter sends. buildAndPostLog returns a ",,"-separated key=value record, and the
 * posted request carries c=CLICK and, as data, the Base64 of that record with platform_key
 * appended. The handler queues each request, and awaitRequest polls that queue while idling the
 * main looper. A second test checks that debug mode posts nothing.
 */
package com.netease.cc.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.netease.ccrecordlive.constants.ServerUrls;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClickEventReporterTest {

    private HttpServer server;
    /**
     * Holds at most four unread requests; a fifth add throws inside the server's handler thread.
     */
    private final BlockingQueue<String> requests = new ArrayBlockingQueue<>(4);

    /** Records each /query request as its query string plus body. */
    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/query", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Reads the request body to its end, where read returns -1 and stops the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            String query = exchange.getRequestURI().getRawQuery();
            // Query and body are joined with "&" so form() can parse both as one form. A null
            // query becomes "", which leaves a leading empty pair that form() skips.
            requests.add((query == null ? "" : query) + "&" + body.toString("UTF-8"));
            byte[] ok = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, ok.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(ok);
            }
        });
        server.start();
        // Debug mode is off by default for these tests, so reports are actually posted.
        ServerUrls.debugMode = false;
        ServerUrls.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        // Cleared so later tests do not send to this stopped server.
        ServerUrls.setBaseUrl("");
        server.stop(0);
    }

    /**
     * Parses "a=b&c=d" text into a map, URL-decoding the values but not the names. Pairs with no
     * name before '=' are skipped, and a repeated name keeps its last value. For example,
     * "c=CLICK&data=YQ%3D%3D" gives c to CLICK and data to "YQ==".
     */
    private static Map<String, String> form(String text) throws Exception {
        Map<String, String> values = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    /**
     * Alternates idling the main looper with 20 ms polls for up to 5 seconds of real time, and
     * returns null if no request arrived.
     */
    private String awaitRequest() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        String request = null;
        while (request == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            request = requests.poll(20, TimeUnit.MILLISECONDS);
        }
        return request;
    }

    @Test
    public void clickIsSentAsBase64FieldsToTheLogServer() throws Exception {
        // The -2 fields are the values filled in when the second argument is null, as asserted
        // below.
        String built = ClickEventReporter.buildAndPostLog("clk_mob_12_2", null, "live_entry");
        assertTrue(built, built.startsWith("id=clk_mob_12_2,,time="));
        assertTrue(built, built.contains(",,client_type=1001,,"));
        assertTrue(built, built.contains(",,template1=-2,,room1_id=-2,,sub1_id=-2,,"));
        assertTrue(built, built.endsWith(",,info=-2,,log_from=live_entry"));

        String request = awaitRequest();
        assertNotNull("no click log request", request);
        Map<String, String> params = form(request);
        assertEquals("CLICK", params.get("c"));
        String data = new String(Base64.decode(params.get("data"), Base64.NO_WRAP), StandardCharsets.UTF_8);
        // The sent data is the returned record plus one extra field, so the caller's string and
        // the wire content match exactly.
        assertEquals(built + ",,platform_key=cc_record", data);
    }

    @Test
    public void debugModeSendsNothing() throws Exception {
        ServerUrls.debugMode = true;
        try {
            ClickEventReporter.reportInfo("clk_mob_12_2", "x");
            shadowOf(Looper.getMainLooper()).idle();
            // Nothing arriving within the 300 ms window counts as nothing sent.
            assertEquals(null, requests.poll(300, TimeUnit.MILLISECONDS));
        } finally {
            ServerUrls.debugMode = false;
        }
    }
}
