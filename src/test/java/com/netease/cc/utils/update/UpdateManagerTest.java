/*
 * Runs the update flow against a Backend started for each test, with ServerUrls pointed at it. A
 * loopback HttpServer adds one handler that cuts its body short and one that ignores ranges. One
 * test checks that UpdateManager.checkUpdate shows a dialog carrying the release log. The others
 * drive ApkDownloader.startDownload into a per-test cache folder, then check which files remain
 * and whether an install activity was started.
 */
package com.netease.cc.utils.update;

import static org.junit.Assert.assertArrayEquals;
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
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.Backend;
import standin.backend.WebApi;

/**
 * Update check, download and install against the backend stand-in, which offers a newer release
 * than the app's. A loopback server of the test's own breaks a download off.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    /**
     * The 20-byte body served by the loopback handlers; the broken handler sends only its first 5
     * bytes.
     */
    private static final byte[] APK = "PK-not-really-an-apk".getBytes(StandardCharsets.UTF_8);

    private Backend backend;
    private HttpServer server;
    private String base;
    private Activity activity;
    private File dir;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0, 0);
        // Setting the base URL here makes the update check resolve against this Backend.
        ServerUrls.setBaseUrl(backend.httpBaseUrl());
        // Port 0 lets the system choose a free port, which base then reads back after start.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Promises 1000 bytes and closes after a few.
        server.createContext("/apk/broken.apk", exchange -> {
            // Declaring a length of 1000 but writing only 5 bytes means the client sees the stream
            // end 995 bytes early.
            exchange.sendResponseHeaders(200, 1000);
            OutputStream out = exchange.getResponseBody();
            out.write(APK, 0, 5);
            out.flush();
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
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
        // sCache is a private static field, so it is reached by reflection, and setAccessible
        // lifts the private check.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        // stop(0) closes the loopback server without waiting for open exchanges to finish.
        server.stop(0);
        backend.stop();
        forgetFileProviderRoots();
    }

    /**
     * Alternates sleeping and idling the main looper until done holds or five seconds pass; on
     * timeout it returns quietly and the caller's asserts fail.
     */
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
            // Waiting for the update-log view, rather than for any dialog, makes sure the latest
            // dialog is the offer itself.
            return d != null && d.findViewById(R.id.txt_update_log) != null;
        });
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // The expected log text is the one the Backend returns for its newer release.
        assertEquals("修复了一些问题", ((TextView) offer.findViewById(R.id.txt_update_log)).getText().toString());
    }

    /**
     * Records only completion and the failure message, which are the two conditions the waits
     * below stop on.
     */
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
        // Registering a release named 1.0.2 makes the Backend serve its content at the download
        // URL below, so the file can be compared with it byte for byte.
        WebApi.Release release = backend.webApi.release(3, "1.0.2", "新版本");
        new ApkDownloader().startDownload(backend.httpBaseUrl() + "/download/apk?versionname=1.0.2", dir.getPath(), "1.0.2", false, outcome);
        waitFor(() -> outcome.complete || outcome.failed != null);
        assertTrue(outcome.complete);
        File apk = new File(dir, "1.0.2.apk");
        assertArrayEquals(release.content, Files.readAllBytes(apk.toPath()));
        // Once the download completes, the .tmp name must be gone, leaving only the .apk.
        assertFalse(new File(dir, "1.0.2.tmp").exists());
        // Completion must go on to start an install activity: a VIEW intent with the
        // package-archive MIME type.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void brokenDownloadIsNeitherRenamedNorInstalled() throws Exception {
        Outcome outcome = new Outcome();
        // A failure message, no .apk file and no started activity together show that a short body
        // stops the flow before the rename and the install.
        new ApkDownloader().startDownload(base + "/apk/broken.apk", dir.getPath(), "9.9.8", false, outcome);
        waitFor(() -> outcome.complete || outcome.failed != null);
        assertNotNull(outcome.failed);
        assertFalse(outcome.complete);
        assertFalse(new File(dir, "9.9.8.apk").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aDownloadResumedFromAServerWithoutRangesIsWhole() throws Exception {
        // This handler ignores any Range header and always answers 200 with the whole body.
        server.createContext("/apk/whole.apk", exchange -> {
            exchange.sendResponseHeaders(200, APK.length);
            exchange.getResponseBody().write(APK);
            exchange.close();
        });
        // What an earlier, broken download left.
        Files.write(new File(dir, "9.9.7.tmp").toPath(), Arrays.copyOf(APK, 5));
        Outcome outcome = new Outcome();
        // With true here and a 5-byte .tmp already in place, appending the full response would
        // leave 25 bytes; the assert demands exactly the 20 bytes of APK.
        new ApkDownloader().startDownload(base + "/apk/whole.apk", dir.getPath(), "9.9.7", true, outcome);
        waitFor(() -> outcome.complete || outcome.failed != null);
        assertTrue(outcome.complete);
        assertArrayEquals(APK, Files.readAllBytes(new File(dir, "9.9.7.apk").toPath()));
    }
}
