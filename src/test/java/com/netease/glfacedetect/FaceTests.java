package com.netease.glfacedetect;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * What the face SDK's tests share: waiting for work that runs on other threads (HTTP, uploads,
 * file work) while the main looper runs what they post back, and a face before the front camera.
 */
public final class FaceTests {

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A front camera's NV21 frame of a face: light and dark stripes, moved on by shift pixels. */
    public static byte[] face(int width, int height, int shift) {
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                frame[y * width + x] = (byte) (((x + shift) / 16) % 2 == 0 ? 70 : 190);
            }
        }
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        return frame;
    }

    private FaceTests() {
    }
}
