/*
 * Checks that recording a crash stores a flag and the crash time in app settings and also posts an
 * error report. The server base URL is pointed at a local HTTP server whose report endpoint queues
 * each URL-decoded form body. The test runs the main looper and polls that queue until a report
 * arrives or five seconds pass, then looks for key fields in it.
 */
package com.netease.cc.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashUtilTest {

    private HttpServer server;
    /**
     * Hands report bodies from the server thread to the test thread. With capacity 4, add would
     * throw only after a fifth report.
     */
    private final BlockingQueue<String> reports = new ArrayBlockingQueue<>(4);

    /** Records the decoded form body of each error report. */
    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/error/report", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            // The whole body is decoded at once, so the assertions can match separators and values
            // as plain text.
            reports.add(URLDecoder.decode(body.toString("UTF-8"), "UTF-8"));
            // A length of 2 matches the two bytes of ok written below.
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("ok".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        // Redirects the app's server base URL, so the crash report is posted to this server.
        ServerUrls.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        // Resets the shared base URL so that later code does not post to a server that has
        // stopped.
        ServerUrls.setBaseUrl("");
        server.stop(0);
    }

    @Test
    public void aCrashIsKeptForTheNextStartAndReported() throws Exception {
        CrashUtil.recordCrash("2026-12-17 10:00:00");

        // The log upload of the next start looks for these.
        assertTrue(AppSettings.hasCrashLogFlag());
        assertEquals("2026-12-17 10:00:00", AppSettings.getLastCrashTime());

        String report = null;
        long end = System.currentTimeMillis() + 5000;
        // Runs queued main-thread work, then waits up to 20 ms for a report, and repeats until one
        // arrives or the deadline passes.
        while (report == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            report = reports.poll(20, TimeUnit.MILLISECONDS);
        }
        assertNotNull("no crash report sent", report);
        // The info field holds the id first and crash_time later, with a double comma as
        // separator.
        assertTrue(report, report.contains("info=id=client_crash_1,,"));
        assertTrue(report, report.contains(",,crash_time=2026-12-17 10:00:00"));
        assertTrue(report, report.contains("app=cc_record"));
    }
}
