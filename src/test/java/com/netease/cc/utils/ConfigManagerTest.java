/*
 * Checks that ConfigManager.loadConfig fetches settings from the local server's /meta/kv/ path,
 * reads the "data" object into values that getValue returns by key, and merges later replies into
 * what it already holds. The handler answers with whatever reply holds at that moment and counts
 * each request it has served.
 */
package com.netease.cc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.ccrecordlive.constants.ServerUrls;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    private HttpServer server;
    /**
     * Must be set before a load; a null reply makes the handler throw on getBytes.
     */
    private final AtomicReference<String> reply = new AtomicReference<>();
    /**
     * Incremented only after the response body is written, so a count of n means n full replies
     * were sent.
     */
    private final AtomicInteger served = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/meta/kv/", exchange -> {
            byte[] bytes = reply.get().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            served.incrementAndGet();
        });
        server.start();
        ServerUrls.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        ServerUrls.setBaseUrl("");
        server.stop(0);
    }

    /** Runs the main looper until the request count reaches count and its callback ran. */
    private void loadAndWait(int count) throws InterruptedException {
        // served counts across the whole test, so the second load waits for 2. The later looper
        // passes give the callback, posted after the response arrives, time to run.
        ConfigManager.getInstance().loadConfig();
        long end = System.currentTimeMillis() + 5000;
        while (served.get() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void settingsFromTheServerAreReadByKeyAndKeptAcrossLoads() throws Exception {
        // Before any load, an unknown key reads as null.
        assertNull(ConfigManager.getInstance().getValue("setting-sign"));

        reply.set("{\"data\":{\"setting-sign\":\"1\",\"setting-livedata\":\"0\"}}");
        loadAndWait(1);
        assertEquals("1", ConfigManager.getInstance().getValue("setting-sign"));
        assertEquals("0", ConfigManager.getInstance().getValue("setting-livedata"));

        // A later reply overwrites the keys it names and keeps the others.
        reply.set("{\"data\":{\"setting-livedata\":\"1\"}}");
        // The second reply names only setting-livedata, so setting-sign must survive from the
        // first load.
        loadAndWait(2);
        assertEquals("1", ConfigManager.getInstance().getValue("setting-livedata"));
        assertEquals("1", ConfigManager.getInstance().getValue("setting-sign"));
    }
}
