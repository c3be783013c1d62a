/*
 * Robolectric test for CacheController. It writes a 1 MiB file under the images directory and a
 * 512 KiB file under the update directory. It then checks that loadCacheSize reports their total
 * and that clearCache deletes both and reports zero. Both results come back through callbacks, so
 * waitFor runs the main looper and polls until a value is set.
 */
package com.netease.ccrecordlive.controller.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.ccrecordlive.constants.CcDirectories;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheControllerTest {

    @Test
    public void sizeCountsImagesAndUpdatesAndClearingDeletesThem() throws Exception {
        File image = write(new File(CcDirectories.rootDir + "/images/a.jpg"), 1024 * 1024);
        File apk = write(new File(CcDirectories.updateDir + "/b.apk"), 512 * 1024);
        CacheController controller = new CacheController();

        AtomicReference<String> size = new AtomicReference<>();
        controller.loadCacheSize(size::set);
        waitFor(size);
        // 1,048,576 plus 524,288 bytes is 1,572,864 bytes, which is 1.5 MiB, shown with two
        // decimals as 1.50M.
        assertEquals("1.50M", size.get());

        AtomicReference<String> cleared = new AtomicReference<>();
        controller.clearCache(cleared::set);
        waitFor(cleared);
        assertEquals("0.00M", cleared.get());
        assertFalse(image.exists());
        assertFalse(apk.exists());
    }

    private static File write(File file, int length) throws Exception {
        // Creates the parent directories when missing, and fails the test if they cannot be made.
        assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bytes are all zero, since only the file length matters to the size count.
            out.write(new byte[length]);
        }
        return file;
    }

    private static void waitFor(AtomicReference<String> value) throws InterruptedException {
        // Waits up to five seconds and returns quietly on timeout, so the next assertion then
        // fails on a null value.
        long end = System.currentTimeMillis() + 5000;
        while (value.get() == null && System.currentTimeMillis() < end) {
            // idle runs callbacks posted to the main thread, and the short sleep gives any
            // background work real time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
