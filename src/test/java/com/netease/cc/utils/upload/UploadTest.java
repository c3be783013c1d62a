/*
 * Checks the log upload and a refused file upload against a Backend started for each test. After
 * LogFileUploader.uploadLogs, the Backend must hold a report of type debug whose url names a
 * stored zip by key, and that zip must contain the earlier log unchanged. A second test hands
 * FileUploadTask a path that does not exist and expects onError with type 5 straight away.
 */
package com.netease.cc.utils.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.constants.CcDirectories;
import com.netease.ccrecordlive.constants.ServerUrls;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.Backend;

/** The log upload against the backend stand-in, and an upload refused before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0, 0);
        ServerUrls.setBaseUrl(backend.httpBaseUrl());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Waits up to eight seconds, sleeping before each idle of the main looper, and returns
        // without failing on timeout.
        long deadline = System.currentTimeMillis() + 8000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void logsAreZippedUploadedAndReported() throws Exception {
        // The log an earlier run left in the log folder, which the app works out once per process
        // (CcDirectories): the archive holds the earlier logs, not the one being written.
        File earlier = new File(CcDirectories.logDir, "log_20240101_080000.log");
        // mkdirs covers a first run in which the log folder does not exist yet.
        earlier.getParentFile().mkdirs();
        Files.write(earlier.toPath(), "a line of an earlier run\n".getBytes(StandardCharsets.UTF_8));

        LogFileUploader.uploadLogs();
        waitFor(() -> !backend.webApi.reports().isEmpty());
        Map<String, String> report = backend.webApi.reports().get(0);
        assertEquals("debug", report.get("type"));
        String url = report.get("url");
        // The object's key is the text after the first "key=" in the report url.
        byte[] archive = backend.webApi.object(url.substring(url.indexOf("key=") + "key=".length()));
        // The url is passed as the failure message, so a missing object shows which url was used.
        assertNotNull(url, archive);
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(archive))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // Entries are matched by name suffix, so the earlier log is found whatever folder
                // prefix the archive gives it.
                if (entry.getName().endsWith(earlier.getName())) {
                    assertEquals("a line of an earlier run\n", new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                    return;
                }
            }
        }
        // This line is reached only when no entry's name ends with the earlier log's name.
        throw new AssertionError("the earlier log is not in the archive");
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
        // The check runs right after startUpload with no wait, so the missing file must be
        // reported synchronously.
        assertEquals(5, error[0]);
    }
}
