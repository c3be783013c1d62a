package com.netease.cc.utils.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {

    @After
    public void stopLoader() {
        // destroy clears the singleton's configuration, so the next test's init call takes effect
        // instead of being ignored as a repeat.
        ImageLoader.getInstance().destroy();
    }

    @Test
    public void twoRequestsForOneImageShareOneLoad() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        File png = new File(context.getFilesDir(), "cover.png");
        // An 8 by 6 ARGB bitmap makes a small, valid PNG; the quality value of 100 does not matter
        // for the lossless PNG format.
        Bitmap source = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        final List<Bitmap> received = new ArrayList<>();
        SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                received.add(loadedImage);
            }
        };
        String url = "file://" + png.getAbsolutePath();
        // Both calls are made before the main looper is idled, so neither listener has been called
        // when the second request starts.
        BitmapLoader.loadImage(url, listener);
        BitmapLoader.loadImage(url, listener);

        long end = System.currentTimeMillis() + 5000;
        // Each pass idles the main looper so that delivered callbacks run, and the sleep gives the
        // loader's background threads time to decode.
        while (received.size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(2, received.size());
        assertNotNull(received.get(0));
        // Both callers got the bitmap of the one load.
        assertEquals(received.get(0), received.get(1));
    }

    @Test
    public void anImageThatFailedToLoadLoadsWhenAskedForAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        File png = new File(context.getFilesDir(), "late.png");
        final List<String> outcomes = new ArrayList<>();
        SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                outcomes.add("loaded");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                outcomes.add("failed");
            }
        };
        String url = "file://" + png.getAbsolutePath();
        // The file has not been written yet, so this first load must end in onLoadingFailed.
        BitmapLoader.loadImage(url, listener);
        waitForOutcomes(outcomes, 1);
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This request must read the disk again rather than reuse the earlier failure; that is
        // what turns the second outcome into "loaded".
        BitmapLoader.loadImage(url, listener);
        waitForOutcomes(outcomes, 2);
        assertEquals(Arrays.asList("failed", "loaded"), outcomes);
    }

    /**
     * Returns once count outcomes have arrived or five seconds have passed, and leaves it to the
     * assertion to report a timeout.
     */
    private static void waitForOutcomes(List<String> outcomes, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (outcomes.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
