package com.netease.cc.utils.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.netease.cc.utils.update.download.ApkDownloader;
import com.netease.cc.utils.update.download.DownloadListener;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Update check, download and install against a loopback server standing in for the version
 * service: POST /mliveanversion answers {code:1, data:{versionname, downloadurl, updatelog,
 * notify}}; the download url serves the package.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    private static final byte[] APK = "PK-not-really-an-apk".getBytes(StandardCharsets.UTF_8);

    private HttpServer server;
    private String base;
    private Activity activity;
    private File dir;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/mliveanversion", exchange -> send(exchange, ("{\"code\":1,\"data\":{\"versionname\":\"9.9.9\","
                + "\"downloadurl\":\"" + base + "/apk/9.9.9.apk\",\"updatelog\":\"修复了一些问题\",\"notify\":1}}").getBytes(StandardCharsets.UTF_8)));
        server.createContext("/apk/9.9.9.apk", exchange -> send(exchange, APK));
        // Promises 1000 bytes and closes after a few.
        server.createContext("/apk/broken.apk", exchange -> {
            exchange.sendResponseHeaders(200, 1000);
            OutputStream out = exchange.getResponseBody();
            out.write(APK, 0, 5);
            out.flush();
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        ServerUrls.setBaseUrl(base);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "update-test");
        dir.mkdirs();
        forgetFileProviderRoots();
    }

    /**
     * FileProvider keeps the roots of the first app data dir it saw in a static cache, while each
     * test has a data dir of its own.
     */
    private static void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        forgetFileProviderRoots();
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void userCheckOffersTheNewVersion() throws Exception {
        UpdateManager.checkUpdate(2);
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.findViewById(R.id.txt_update_log) != null;
        });
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("修复了一些问题", ((TextView) offer.findViewById(R.id.txt_update_log)).getText().toString());
    }

    static class Outcome implements DownloadListener {
        boolean complete;
        String failed;

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(float progress, long total) {
        }

        @Override
        public void onComplete() {
            complete = true;
        }

        @Override
        public void onFailed(String message) {
            failed = message;
        }

        @Override
        public void onCancel() {
        }
    }

    @Test
    public void downloadedPackageIsRenamedAndInstalled() throws Exception {
        Outcome outcome = new Outcome();
        new ApkDownloader().startDownload(base + "/apk/9.9.9.apk", dir.getPath(), "9.9.9", false, outcome);
        waitFor(() -> outcome.complete || outcome.failed != null);
        assertTrue(outcome.complete);
        File apk = new File(dir, "9.9.9.apk");
        assertEquals(new String(APK, StandardCharsets.UTF_8), new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(dir, "9.9.9.tmp").exists());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void brokenDownloadIsNeitherRenamedNorInstalled() throws Exception {
        Outcome outcome = new Outcome();
        new ApkDownloader().startDownload(base + "/apk/broken.apk", dir.getPath(), "9.9.8", false, outcome);
        waitFor(() -> outcome.complete || outcome.failed != null);
        assertNotNull(outcome.failed);
        assertFalse(outcome.complete);
        assertFalse(new File(dir, "9.9.8.apk").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
